package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Users the signed-in user referred, listed under "data" of the mobile API wrapper.
 */
public class UserHistoryResponse implements Serializable {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ArrayList<UserHistoryData> userHistoryDataArrayList;

    /**
     * One referred user: full name and "isApproved", "No" while the KYC is pending.
     */
    public static class UserHistoryData implements Serializable {
        @SerializedName("fullName")
        private String fullName;
        @SerializedName("isApproved")
        private String isApproved;

        public String getFullName() {
            return fullName;
        }

        public String getIsApproved() {
            return isApproved;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<UserHistoryData> getUserHistoryDataArrayList() {
        return userHistoryDataArrayList;
    }
}
