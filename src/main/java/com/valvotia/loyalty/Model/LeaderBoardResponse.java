package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Leader board rows, listed under "data" of the mobile API wrapper.
 */
public class LeaderBoardResponse implements Serializable {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ArrayList<LeaderBoardData> leaderBoardDataArrayList;

    /**
     * One row: rank, name and points as text, the profile image address, and whether
     * the row is the signed-in user (false when "isMe" is absent).
     */
    public static class LeaderBoardData implements Serializable {
        @SerializedName("rank")
        private String rank;
        @SerializedName("name")
        private String name;
        @SerializedName("points")
        private String points;
        @SerializedName("profileImage")
        private String profileImage;
        @SerializedName("isMe")
        private boolean isMe;

        public String getRank() {
            return rank;
        }

        public String getName() {
            return name;
        }

        public String getPoints() {
            return points;
        }

        public String getProfileImage() {
            return profileImage;
        }

        public boolean isMe() {
            return isMe;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<LeaderBoardData> getLeaderBoardDataArrayList() {
        return leaderBoardDataArrayList;
    }
}
