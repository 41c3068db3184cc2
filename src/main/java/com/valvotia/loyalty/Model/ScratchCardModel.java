/*
 * Maps a scratch-card response: a success flag and, under "data", a goals object with achieved and
 * incentives lists. Unlike GamifyModel, rows here carry a Points string, and each JsonData's "URL"
 * key holds an object read into URLModel rather than a string. Achieved rows also carry a
 * UserRewardData object. The outer class, goals and achieved declare no constructor, so their
 * values come from Gson or, for achieved, from its setters, and the inner classes need an
 * enclosing instance when built directly.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ScratchCardModel {

    @Expose
    @SerializedName("success")
    private boolean success;
    /**
     * Read from the "data" key; null when the response has no such key.
     */
    @Expose
    @SerializedName("data")
    private goals goals;

    /**
     * A missing "success" key reads as false, the same as an explicit false.
     */
    public boolean isSuccess() {
        return success;
    }

    public goals getGoals() {
        return goals;
    }

    /**
     * ComputeScratchBonusModel reuses this class's incentives type for its result list.
     */
    public class goals implements Serializable {

        @Expose
        @SerializedName("achieved")
        private ArrayList<achieved> achieved;
        @Expose
        @SerializedName("incentives")
        private ArrayList<incentives> incentives;

        public ArrayList<com.valvotia.loyalty.Model.ScratchCardModel.goals.achieved> getAchieved() {
            return achieved;
        }

        public ArrayList<com.valvotia.loyalty.Model.ScratchCardModel.goals.incentives> getIncentives() {
            return incentives;
        }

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
             * Points arrives as a string, so any arithmetic must parse it first, and a missing key
             * leaves null rather than 0.
             */
            @Expose
            @SerializedName("Points")
            private String points;
            /**
             * A single object, not a list, read from the UserRewardData key; null when absent.
             */
            @Expose
            @SerializedName("UserRewardData")
            private UserRewardData userRewardData;
            @Expose
            @SerializedName("JsonData")
            private ArrayList<achieved.JsonData> jsonData;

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

            public String getPoints() {
                return points;
            }

            public ArrayList<com.valvotia.loyalty.Model.ScratchCardModel.goals.achieved.JsonData> getJsonData() {
                return jsonData;
            }

            public UserRewardData getUserRewardData() {
                return userRewardData;
            }

            /**
             * Every field of achieved has a setter, so code can fill or adjust a row after
             * parsing, starting from null fields when it is built directly.
             */
            public void setUsersIncentiveID(String usersIncentiveID) {
                this.usersIncentiveID = usersIncentiveID;
            }

            public void setIncentiveId(String incentiveId) {
                this.incentiveId = incentiveId;
            }

            public void setIncentiveType(String incentiveType) {
                this.incentiveType = incentiveType;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public void setCreatedAt(String createdAt) {
                this.createdAt = createdAt;
            }

            public void setJsonData(ArrayList<achieved.JsonData> jsonData) {
                this.jsonData = jsonData;
            }

            public void setUserRewardData(UserRewardData userRewardData) {
                this.userRewardData = userRewardData;
            }

            public void setPoints(String points) {
                this.points = points;
            }

            /**
             * Its "UserId" key is read into an int, unlike the string "UserID" of the enclosing
             * row, so Gson must find a number there. isscratch is kept as a string, so any check
             * on it compares text.
             */
            public class UserRewardData implements Serializable {

                @Expose
                @SerializedName("UserId")
                private int userId;
                @Expose
                @SerializedName("isscratch")
                private String isscratch;
                @Expose
                @SerializedName("scratchcardname")
                private String scratchcardname;

                public UserRewardData(int userId, String isscratch, String scratchcardname) {
                    this.userId = userId;
                    this.isscratch = isscratch;
                    this.scratchcardname = scratchcardname;
                }

                public int getUserId() {
                    return userId;
                }

                public String getIsscratch() {
                    return isscratch;
                }

                public String getScratchcardname() {
                    return scratchcardname;
                }
            }

            /**
             * Maps the same keys as incentives.JsonData below but is a distinct class. URL is read
             * as an object into URLModel and reached through getUrlModel and setUrlModel.
             */
            public class JsonData implements Serializable {

                @Expose
                @SerializedName("Name")
                private String name;
                @Expose
                @SerializedName("URL")
                private URLModel url;

                public JsonData(String name, URLModel url) {
                    this.name = name;
                    this.url = url;
                }

                public String getName() {
                    return name;
                }

                public URLModel getUrlModel() {
                    return url;
                }

                public void setUrlModel(URLModel url) {
                    this.url = url;
                }
            }
        }

        /**
         * An incentive not yet reached. Its constructor takes points last, after jsonData, which
         * is not the order the fields are declared in.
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
            @SerializedName("Points")
            private String points;
            @Expose
            @SerializedName("JsonData")
            private ArrayList<incentives.JsonData> jsonData;

            /**
             * Stores jsonData without copying, so the caller's list and getJsonData share one
             * instance.
             */
            public incentives(String incentiveId, String incentiveType, String createdAt, ArrayList<JsonData> jsonData, String points) {
                this.incentiveId = incentiveId;
                this.incentiveType = incentiveType;
                this.createdAt = createdAt;
                this.jsonData = jsonData;
                this.points = points;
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

            public String getPoints() {
                return points;
            }

            public ArrayList<com.valvotia.loyalty.Model.ScratchCardModel.goals.incentives.JsonData> getJsonData() {
                return jsonData;
            }

            /**
             * URL here is also a URLModel object; after construction, only it can be replaced,
             * through setUrlModel.
             */
            public class JsonData implements Serializable {

                @Expose
                @SerializedName("Name")
                private String name;
                @Expose
                @SerializedName("URL")
                private URLModel url;

                public JsonData(String name, URLModel url) {
                    this.name = name;
                    this.url = url;
                }

                public String getName() {
                    return name;
                }

                public URLModel getUrlModel() {
                    return url;
                }

                public void setUrlModel(URLModel url) {
                    this.url = url;
                }
            }


        }
    }
}
