/*
 * Holds a badge list response read from JSON: a success flag, a numeric code and, under the "data"
 * key, a list of BadgeData rows. Each row ties a user id to a badge id, name, image and flag
 * status. Objects are filled by the constructors or by Gson through the @SerializedName keys, and
 * since only getters are offered, the values stay as they were first set.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BadgesModel implements Serializable {

    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("data")
    private ArrayList<BadgeData> badgeData;

    /**
     * Stores the list reference as given, so later changes to the caller's list show through
     * getBadgeData.
     */
    public BadgesModel(boolean success, int code, ArrayList<BadgeData> badgeData) {
        this.success = success;
        this.code = code;
        this.badgeData = badgeData;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public ArrayList<BadgeData> getBadgeData() {
        return badgeData;
    }

    /**
     * An inner class rather than a static one, so code that builds one directly needs an enclosing
     * instance, as in model.new BadgeData(...). All five values, ids included, are kept as
     * strings.
     */
    public class BadgeData implements Serializable {

        @Expose
        @SerializedName("UserID")
        private String userId;
        @Expose
        @SerializedName("BadgeID")
        private String badgeId;
        @Expose
        @SerializedName("BadgeName")
        private String badgeName;
        @Expose
        @SerializedName("BadgeImage")
        private String badgeImage;
        @Expose
        @SerializedName("FlagStatus")
        private String flagStatus;

        public BadgeData(String userId, String badgeId, String badgeName, String badgeImage, String flagStatus) {
            this.userId = userId;
            this.badgeId = badgeId;
            this.badgeName = badgeName;
            this.badgeImage = badgeImage;
            this.flagStatus = flagStatus;
        }

        public String getUserId() {
            return userId;
        }

        public String getBadgeId() {
            return badgeId;
        }

        public String getBadgeName() {
            return badgeName;
        }

        public String getBadgeImage() {
            return badgeImage;
        }

        public String getFlagStatus() {
            return flagStatus;
        }
    }
}
