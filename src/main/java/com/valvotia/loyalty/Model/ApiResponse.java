package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Common response of the mobile API calls. Each call fills only the keys it has: the login calls
 * send token and isProfileCreated, the profile calls a user under "data", the upload fileUrl and
 * the scan totalPoints or a list of errors. Absent keys read null, 0 or false.
 */
public class ApiResponse implements Serializable {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("success")
    private boolean success;
    @SerializedName("token")
    private String token;
    @SerializedName("isProfileCreated")
    private boolean isProfileCreated;
    @SerializedName("data")
    private UserResponse userData;
    @SerializedName("fileUrl")
    private String fileUrl;
    @SerializedName("totalPoints")
    private String totalPoints;
    @SerializedName("errors")
    private ArrayList<ErrorMessage> errorMessageArrayList;

    /**
     * One entry of "errors", carrying its text under "msg".
     */
    public static class ErrorMessage implements Serializable {
        @SerializedName("msg")
        private String msg;

        public String getMsg() {
            return msg;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getToken() {
        return token;
    }

    public boolean isProfileCreated() {
        return isProfileCreated;
    }

    public UserResponse getUserData() {
        return userData;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    public ArrayList<ErrorMessage> getErrorMessageArrayList() {
        return errorMessageArrayList;
    }
}
