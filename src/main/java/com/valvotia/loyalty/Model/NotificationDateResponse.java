/*
 * Groups notifications under one date: the "date" string and the "notifications" list, whose rows
 * reuse NotificationResponse.NotificationData. With no constructor, both fields start null and are
 * set either by Gson from those keys or by the setters.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationDateResponse implements Serializable {

    @SerializedName("date")
    private String date;

    @SerializedName("notifications")
    private ArrayList<NotificationResponse.NotificationData> notificationDataArrayList;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<NotificationResponse.NotificationData> getNotificationDataArrayList() {
        return notificationDataArrayList;
    }

    public void setNotificationDataArrayList(ArrayList<NotificationResponse.NotificationData> notificationDataArrayList) {
        this.notificationDataArrayList = notificationDataArrayList;
    }


}
