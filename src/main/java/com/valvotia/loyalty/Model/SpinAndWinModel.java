/*
 * Gson-mapped holders for two spin-and-win responses. The outer class's "data" array lists spin
 * entries, each with a point value, an image and an active window. SpinDetailModel has its own
 * success flag and code, and its "data" array lists option rows. Gson fills each field directly by
 * its @SerializedName key, and nothing here checks or converts values. A key missing from the JSON
 * leaves null for objects, false for booleans and 0 for ints. No class has setters, so the values
 * come only from the parsed response.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SpinAndWinModel {

    @SerializedName("data")
    private ArrayList<SpinAndWin> data;

    /**
     * Returns null, not an empty list, when the response has no "data" key, so callers must check
     * before iterating.
     */
    public ArrayList<SpinAndWin> getData() {
        return data;
    }

    /**
     * Static nested, so Gson can create it without an enclosing SpinAndWinModel instance.
     */
    public static class SpinAndWin {

        @SerializedName("SpinAndWinID")
        private String spinAndWinId;
        @SerializedName("SpinAndWinName")
        private String spinAndWinName;
        @SerializedName("SpinImage")
        private String spinImage;
        /**
         * The point value arrives as a string, so any arithmetic needs a parse that handles null
         * or non-numeric text.
         */
        @SerializedName("ActivePointValue")
        private String activePointValue;
        /**
         * Dates and times are kept as the raw server strings, and no parsing happens in this
         * class.
         */
        @SerializedName("StartDate")
        private String startDate;
        @SerializedName("EndDate")
        private String endDate;
        @SerializedName("StartTime")
        private String startTime;
        @SerializedName("EndTime")
        private String endTime;
        @SerializedName("SpinActiveType")
        private String spinActiveType;
        /**
         * Defaults to false when the key is missing, so an entry without IsActive reads as
         * inactive.
         */
        @SerializedName("IsActive")
        private boolean isActive;
        @SerializedName("PointType")
        private String pointType;
        @SerializedName("PointTypeID")
        private String pointTypeId;

        public String getSpinAndWinId() {
            return spinAndWinId;
        }

        public String getSpinAndWinName() {
            return spinAndWinName;
        }

        public String getSpinImage() {
            return spinImage;
        }

        public String getActivePointValue() {
            return activePointValue;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getSpinActiveType() {
            return spinActiveType;
        }

        public boolean isActive() {
            return isActive;
        }

        public String getPointTypeId() {
            return pointTypeId;
        }

        public String getPointType() {
            return pointType;
        }
    }

    /**
     * A separate response shape with its own success flag and int code; code reads 0 when absent.
     */
    public static class SpinDetailModel {
        @SerializedName("success")
        private boolean success;
        @SerializedName("code")
        private int code;
        @SerializedName("data")
        private ArrayList<SpinDetail> data;

        public boolean isSuccess() {
            return success;
        }

        public int getCode() {
            return code;
        }

        public ArrayList<SpinDetail> getData() {
            return data;
        }

        public static class SpinDetail {

            /**
             * Carries the same SpinAndWinID key as SpinAndWin, the value that ties an option row
             * to its spin entry.
             */
            @SerializedName("SpinAndWinID")
            private String spinAndWinId;
            @SerializedName("SpinAndWinDetailID")
            private String spinAndWinDetailId;
            @SerializedName("SpinAndWinName")
            private String spinAndWinName;
            @SerializedName("OptionName")
            private String optionName;
            @SerializedName("OptionValue")
            private String optionValue;
            /**
             * An int field, so a missing SpinCnt reads as 0, and a non-integer value makes Gson
             * fail the whole parse.
             */
            @SerializedName("SpinCnt")
            private int spinCnt;
            @SerializedName("IsActive")
            private boolean isActive;
            /**
             * The JSON key is PerUserOptionCall while the field and getter say ActionCall; Gson
             * matches only the key.
             */
            @SerializedName("PerUserOptionCall")
            private String perUserActionCall;

            public String getSpinAndWinId() {
                return spinAndWinId;
            }

            public String getSpinAndWinDetailId() {
                return spinAndWinDetailId;
            }

            public String getSpinAndWinName() {
                return spinAndWinName;
            }

            public String getOptionName() {
                return optionName;
            }

            public String getOptionValue() {
                return optionValue;
            }

            public String getPerUserActionCall() {
                return perUserActionCall;
            }

            public boolean isActive() {
                return isActive;
            }

            public int getSpinCnt() {
                return spinCnt;
            }
        }
    }
}
