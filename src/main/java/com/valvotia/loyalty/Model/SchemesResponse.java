package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Loyalty schemes from the content API: "status_code" (200 when the list is good),
 * "message" and the schemes under "data".
 */
public class SchemesResponse implements Serializable {

    @SerializedName("status_code")
    private int statusCode;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ArrayList<SchemeData> schemeDataArrayList;

    /**
     * One scheme: the product it covers, its reward and the dates it runs between, all as text.
     */
    public static class SchemeData implements Serializable {
        @SerializedName("productCode")
        private String productCode;
        @SerializedName("productName")
        private String productName;
        @SerializedName("productRange")
        private String productRange;
        @SerializedName("rewards")
        private String rewards;
        @SerializedName("validFrom")
        private String validFrom;
        @SerializedName("validTill")
        private String validTill;

        public String getProductCode() {
            return productCode;
        }

        public String getProductName() {
            return productName;
        }

        public String getProductRange() {
            return productRange;
        }

        public String getRewards() {
            return rewards;
        }

        public String getValidFrom() {
            return validFrom;
        }

        public String getValidTill() {
            return validTill;
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<SchemeData> getSchemeDataArrayList() {
        return schemeDataArrayList;
    }
}
