/*
 * Gson-mapped result of an identity check. It holds a numeric code and a "data" object carrying a
 * reference id, status, message and valid flag, plus the returned name, registered name, address,
 * date of birth, PAN and gender. Values are kept exactly as received. code reads 0 and valid reads
 * false when their keys are absent.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

public class VerifyModel {
    /**
     * Null when the response has no "data" object, so check it before reading any result field.
     */
    @SerializedName("data")
    private VerifyData verifyData;
    @SerializedName("code")
    private int code;

    public static class VerifyData {
        @SerializedName("ref_id")
        private String referenceId;
        @SerializedName("status")
        private String status;
        @SerializedName("message")
        private String message;
        @SerializedName("name")
        private String name;
        @SerializedName("address")
        private String address;
        @SerializedName("dob")
        private String dob;
        /**
         * A boolean separate from the status string, and nothing here reconciles the two.
         */
        @SerializedName("valid")
        private boolean valid;
        /**
         * registered_name and name are distinct keys, and each is kept in its own field.
         */
        @SerializedName("registered_name")
        private String registeredName;
        @SerializedName("pan")
        private String pan;
        @SerializedName("gender")
        private String gender;

        public String getReferenceId() {
            return referenceId;
        }

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getDob() {
            return dob;
        }

        public boolean isValid() {
            return valid;
        }

        public String getRegisteredName() {
            return registeredName;
        }

        public String getPan() {
            return pan;
        }

        public String getGender() {
            return gender;
        }
    }

    /**
     * Lets code build a result directly from a code and a data object. VerifyData has no setters,
     * so its contents come only from parsing.
     */
    public VerifyModel(int code, VerifyData verifyData) {
        this.code = code;
        this.verifyData = verifyData;
    }

    public int getCode() {
        return code;
    }

    public VerifyData getVerifyData() {
        return verifyData;
    }
}
