package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Paytm account of a user: the mobile number it is registered to. Sent in ApiRequest and read
 * back inside UserResponse.
 */
public class PaytmDetails implements Serializable {

    @SerializedName("mobile")
    private String mobile;

    public PaytmDetails(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }
}
