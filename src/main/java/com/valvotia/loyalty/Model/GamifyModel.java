/*
 * Maps a gamification response: a success flag, a message and, under "data", a goals object
 * holding two lists, achieved and incentives. Each achieved row records a user's incentive with
 * ids, type, user and creation time, plus a JsonData list carrying a name, URL, description and
 * before and after URLs. Each incentives row has the same ids but no user, with a JsonData list of
 * a name, a URL string and a URLModel under "data". The nested types are inner classes, so direct
 * construction chains from the outer object, as in model.new goals(...) then goals.new
 * achieved(...). Apart from the two setUrl methods, values stay as first set.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GamifyModel implements Serializable {

    @Expose
    @SerializedName("success")
    private boolean success;
    /**
     * The JSON key is "data" but the field and getter are named goals; a response without that key
     * leaves it null.
     */
    @Expose
    @SerializedName("data")
    private goals goals;
    @Expose
    @SerializedName("message")
    private String message;

    public GamifyModel(boolean success, GamifyModel.goals goals, String message) {
        this.success = success;
        this.goals = goals;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public GamifyModel.goals getGoals() {
        return goals;
    }

    public String getMessage() {
        return message;
    }

    /**
     * goals, achieved and incentives are class names that also name fields. Java keeps type names
     * and field names apart, so the fully qualified names in the constructor and getters refer to
     * the same nested types as the short ones.
     */
    public class goals implements Serializable {

        @Expose
        @SerializedName("achieved")
        private ArrayList<achieved> achieved;
        @Expose
        @SerializedName("incentives")
        private ArrayList<incentives> incentives;

        public goals(ArrayList<com.valvotia.loyalty.Model.GamifyModel.goals.achieved> achieved, ArrayList<com.valvotia.loyalty.Model.GamifyModel.goals.incentives> incentives) {
            this.achieved = achieved;
            this.incentives = incentives;
        }

        public ArrayList<com.valvotia.loyalty.Model.GamifyModel.goals.achieved> getAchieved() {
            return achieved;
        }

        public ArrayList<com.valvotia.loyalty.Model.GamifyModel.goals.incentives> getIncentives() {
            return incentives;
        }

        /**
         * A goal already reached by a user; ComputeLevelModel reuses this type for its result
         * list.
         */
        public class achieved implements Serializable {

            @Expose
            @SerializedName("UsersIncentiveID")
            private String usersIncentiveID;
            @Expose
            @SerializedName("IncentiveID")
            private String incentiveId;
            @Expose
            @SerializedName("IncentiveType")
            private String incentiveType;
            @Expose
            @SerializedName("UserID")
            private String userId;
            @Expose
            @SerializedName("createdAt")
            private String createdAt;
            /**
             * Holds achieved.JsonData, not incentives.JsonData. The two nested JsonData classes
             * share a simple name but map different keys, so code outside must qualify which one
             * it means.
             */
            @Expose
            @SerializedName("JsonData")
            private ArrayList<achieved.JsonData> jsonData;

            /**
             * Takes the six values in declaration order and stores jsonData without copying, so
             * later changes to the caller's list show through getJsonData.
             */
            public achieved(String usersIncentiveID, String incentiveId, String incentiveType, String userId, String createdAt, ArrayList<JsonData> jsonData) {
                this.usersIncentiveID = usersIncentiveID;
                this.incentiveId = incentiveId;
                this.incentiveType = incentiveType;
                this.userId = userId;
                this.createdAt = createdAt;
                this.jsonData = jsonData;
            }

            public String getUsersIncentiveID() {
                return usersIncentiveID;
            }

            public String getIncentiveId() {
                return incentiveId;
            }

            public String getIncentiveType() {
                return incentiveType;
            }

            public String getUserId() {
                return userId;
            }

            public String getCreatedAt() {
                return createdAt;
            }

            public ArrayList<com.valvotia.loyalty.Model.GamifyModel.goals.achieved.JsonData> getJsonData() {
                return jsonData;
            }

            /**
             * The JSON keys Before_URL and After_URL are stored as beforeScratch and afterScratch.
             * Only url has a setter, so it can be replaced after parsing while the other four stay
             * as read.
             */
            public class JsonData implements Serializable {

                @Expose
                @SerializedName("Name")
                private String name;
                @Expose
                @SerializedName("URL")
                private String url;
                @Expose
                @SerializedName("Desc")
                private String desc;
                @Expose
                @SerializedName("Before_URL")
                private String beforeScratch;
                @Expose
                @SerializedName("After_URL")
                private String afterScratch;

                public JsonData(String name, String url, String desc, String beforeScratch, String afterScratch) {
                    this.name = name;
                    this.url = url;
                    this.desc = desc;
                    this.beforeScratch = beforeScratch;
                    this.afterScratch = afterScratch;
                }

                public String getName() {
                    return name;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getDesc() {
                    return desc;
                }

                public String getBeforeScratch() {
                    return beforeScratch;
                }

                public String getAfterScratch() {
                    return afterScratch;
                }
            }

        }

        /**
         * An incentive offered rather than reached, so it has neither a UsersIncentiveID nor a
         * UserID.
         */
        public class incentives implements Serializable {

            @Expose
            @SerializedName("IncentiveID")
            private String incentiveId;
            @Expose
            @SerializedName("IncentiveType")
            private String incentiveType;
            @Expose
            @SerializedName("createdAt")
            private String createdAt;
            @Expose
            @SerializedName("JsonData")
            private ArrayList<incentives.JsonData> jsonData;

            public incentives(String incentiveId, String incentiveType, String createdAt, ArrayList<JsonData> jsonData) {
                this.incentiveId = incentiveId;
                this.incentiveType = incentiveType;
                this.createdAt = createdAt;
                this.jsonData = jsonData;
            }

            public String getIncentiveId() {
                return incentiveId;
            }

            public String getIncentiveType() {
                return incentiveType;
            }

            public String getCreatedAt() {
                return createdAt;
            }

            public ArrayList<com.valvotia.loyalty.Model.GamifyModel.goals.incentives.JsonData> getJsonData() {
                return jsonData;
            }

            public class JsonData implements Serializable {

                @Expose
                @SerializedName("Name")
                private String name;
                @Expose
                @SerializedName("URL")
                private String url;
                /**
                 * Here the JSON key "data" holds an object read into URLModel, alongside the
                 * plain-string URL. The two are separate fields, and setUrl changes only the
                 * string.
                 */
                @Expose
                @SerializedName("data")
                private URLModel data;

                public JsonData(String name, String url, URLModel data) {
                    this.name = name;
                    this.url = url;
                    this.data = data;
                }

                public String getName() {
                    return name;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public URLModel getData() {
                    return data;
                }
            }

        }
    }
}
