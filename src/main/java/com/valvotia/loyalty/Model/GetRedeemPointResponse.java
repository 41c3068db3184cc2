package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Redeem requests of the user, listed under "data" of the mobile API wrapper.
 */
public class GetRedeemPointResponse implements Serializable {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ArrayList<RedeemPoints> redeemPoints;

    /**
     * One redeem request: when it was made, the points, its status text and where the
     * points go (Paytm, bank or UPI).
     */
    public static class RedeemPoints implements Serializable {
        @SerializedName("date")
        private String date;
        @SerializedName("point")
        private String point;
        @SerializedName("statusText")
        private String statusText;
        @SerializedName("withdrawType")
        private String withdrawType;

        public String getDate() {
            return date;
        }

        public String getPoint() {
            return point;
        }

        public String getStatusText() {
            return statusText;
        }

        public String getWithdrawType() {
            return withdrawType;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<RedeemPoints> getRedeemPoints() {
        return redeemPoints;
    }
}
