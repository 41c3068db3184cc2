package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * States a user can pick, listed under "data" of the mobile API wrapper.
 */
public class StateResponse implements Serializable {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ArrayList<States> stateArrayList;

    /**
     * One state: its id, sent back when asking for its districts, and its name.
     */
    public static class States implements Serializable {
        @SerializedName("stateId")
        private String stateId;
        @SerializedName("stateName")
        private String stateName;

        public String getStateId() {
            return stateId;
        }

        public String getStateName() {
            return stateName;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<States> getStateArrayList() {
        return stateArrayList;
    }
}
