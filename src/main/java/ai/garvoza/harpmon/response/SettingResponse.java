package ai.garvoza.harpmon.response;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a FUNC message: "SUCCESS" and the function id it now runs.
 */
public class SettingResponse {
    @SerializedName("header")
    private String header;

    @SerializedName("id")
    private int id;

    public String getHeader() {
        return header;
    }

    public int getId() {
        return id;
    }
}
