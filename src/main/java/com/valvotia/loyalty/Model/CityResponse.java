/*
 * Gson fills this holder from the reply to a district lookup for one state. Each entry of "data"
 * becomes a CityData, and the getters hand back the parsed values as they are, with no checks or
 * defaults added.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Districts of one state, listed under "data" of the mobile API wrapper.
 */
public class CityResponse implements Serializable {

    /**
     * Left at 0 by Gson when the reply has no "code" key.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * Null rather than empty when the reply has no "data" key, so callers must check before
     * iterating.
     */
    @SerializedName("data")
    private ArrayList<CityData> cityDataArrayList;

    /**
     * One district: its id and its name.
     */
    public static class CityData implements Serializable {
        /**
         * Kept as text even though it is an id, because it is read from the JSON as a string.
         */
        @SerializedName("districtId")
        private String districtId;
        @SerializedName("districtName")
        private String districtName;

        public String getDistrictId() {
            return districtId;
        }

        public String getDistrictName() {
            return districtName;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<CityData> getCityDataArrayList() {
        return cityDataArrayList;
    }
}
