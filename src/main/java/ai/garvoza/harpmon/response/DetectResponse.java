package ai.garvoza.harpmon.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer to an IMAGE message: the function id that made it and what it found.
 */
public class DetectResponse {
    @SerializedName("id")
    private int id;

    @SerializedName("objects")
    private List<Objects> objects;

    public int getId() {
        return id;
    }

    public List<Objects> getObjects() {
        return objects;
    }

    /**
     * One detection: its box in frame pixels (x, y, w, h), its type code and, for some functions,
     * a confidence and a label.
     */
    public static class Objects {
        @SerializedName("type")
        private String type;

        @SerializedName("x")
        private Float x;

        @SerializedName("y")
        private Float y;

        @SerializedName("w")
        private Float w;

        @SerializedName("h")
        private Float h;

        @SerializedName("confidence")
        private Double confidence;

        @SerializedName("label")
        private String label;

        public String getType() {
            return type;
        }

        public Float getX() {
            return x;
        }

        public Float getY() {
            return y;
        }

        public Float getW() {
            return w;
        }

        public Float getH() {
            return h;
        }

        public Double getConfidence() {
            return confidence;
        }

        public String getLabel() {
            return label;
        }
    }
}
