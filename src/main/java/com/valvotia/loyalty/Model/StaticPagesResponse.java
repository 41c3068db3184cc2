/*
 * Gson-mapped response whose "data" object holds three page texts (terms, about-us and privacy
 * policy) beside a numeric status_code and a message. Fields are filled by their @SerializedName
 * keys, and Serializable lets the object go through Java serialization. The setters allow one to
 * be built or changed in code.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StaticPagesResponse implements Serializable {

    /**
     * Null when the response has no "data" object, so check it before reading any page text.
     */
    @SerializedName("data")
    private StaticPageResponse staticPageResponse;
    /**
     * An int field, so it reads 0 when the key is absent.
     */
    @SerializedName("status_code")
    private int statusCode;
    @SerializedName("message")
    private String message;

    /**
     * Each page arrives as one plain string, and nothing here formats or trims it.
     */
    public class StaticPageResponse implements Serializable {
        @SerializedName("termscondition")
        private String termscondition;
        @SerializedName("aboutus")
        private String aboutus;
        @SerializedName("privacy_policy")
        private String privacyPolicy;

        public String getAboutus() {
            return aboutus;
        }

        public void setAboutus(String aboutus) {
            this.aboutus = aboutus;
        }

        public String getTermscondition() {
            return termscondition;
        }

        public void setTermscondition(String termscondition) {
            this.termscondition = termscondition;
        }

        public String getPrivacyPolicy() {
            return privacyPolicy;
        }

        public void setPrivacyPolicy(String privacyPolicy) {
            this.privacyPolicy = privacyPolicy;
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public StaticPageResponse getStaticPageResponse() {
        return staticPageResponse;
    }

    public void setStaticPageResponse(StaticPageResponse staticPageResponse) {
        this.staticPageResponse = staticPageResponse;
    }
}
