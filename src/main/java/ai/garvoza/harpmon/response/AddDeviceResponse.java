/*
 * Holds three strings that Gson maps from the JSON keys header, firmware and product, exposed
 * through plain getters and setters.
 */
package ai.garvoza.harpmon.response;

import com.google.gson.annotations.SerializedName;

public class AddDeviceResponse {
    /**
     * The annotation fixes the JSON key, so renaming this field leaves parsing unchanged.
     */
    @SerializedName("header")
    private String header;


    public String getHeader() {
        return header;
    }

    /**
     * A key absent from the JSON leaves its field null.
     */
    @SerializedName("firmware")
    private String firmware;

    @SerializedName("product")
    private String product;

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

}
