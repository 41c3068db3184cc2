/*
 * Gson-mapped response for terms content, nested two levels deep. The top object holds success,
 * code and message. Its "data" object holds a "TermsAndCondition" object, which in turn holds the
 * CMSID, CMSType and Descriptions strings. Reaching the text takes
 * getTermsDataResponse().getTermsData().getDescription(). Each link in that chain is null when its
 * key is absent, so each needs a check in turn.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TermsResponse implements Serializable {
    /**
     * False when the key is absent, so a body without success reads as a failure.
     */
    @SerializedName("success")
    private boolean success;

    /**
     * Reads 0 when the key is absent.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private TermsDataResponse termsDataResponse;

    /**
     * A wrapper with one field, needed because the JSON puts the terms object under its own
     * TermsAndCondition key.
     */
    public class TermsDataResponse implements Serializable{
        @SerializedName("TermsAndCondition")
        private TermsData termsData;

        public TermsData getTermsData() {
            return termsData;
        }
        public void setTermsData(TermsData termsData) {
            this.termsData = termsData;
        }
    }
    public class TermsData implements Serializable{
        @SerializedName("CMSID")
        private String cmsId;
        @SerializedName("CMSType")
        private String cmstype;
        /**
         * The field name is singular while the JSON key is Descriptions; it holds one string.
         */
        @SerializedName("Descriptions")
        private String description;
        public String getCmsId() {
            return cmsId;
        }

        public void setCmsId(String cmsId) {
            this.cmsId = cmsId;
        }

        public String getCmstype() {
            return cmstype;
        }

        public void setCmstype(String cmstype) {
            this.cmstype = cmstype;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public TermsDataResponse getTermsDataResponse() {
        return termsDataResponse;
    }

    public void setTermsDataResponse(TermsDataResponse termsDataResponse) {
        this.termsDataResponse = termsDataResponse;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
