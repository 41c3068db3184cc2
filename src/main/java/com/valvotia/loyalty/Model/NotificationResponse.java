/*
 * Gson fills this holder from the notification reply: the "code" and "message" of the wrapper, and
 * the "data" array parsed as NotificationDateResponse items. The nested NotificationData type is
 * not used directly by this class's fields. It holds the fields of a single notification, and each
 * instance can travel whole inside an intent because it is Serializable.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Notifications of the user under "data" of the mobile API wrapper, grouped by date
 * (see NotificationDateResponse).
 */
public class NotificationResponse implements Serializable {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * The entries are NotificationDateResponse objects, not NotificationData, so a reader of one
     * notification has to go through that wrapper first.
     */
    @SerializedName("data")
    private ArrayList<NotificationDateResponse> notificationDataArrayList;

    /**
     * One notification. Static and Serializable, as it is put into the intent that opens
     * NotificationDetailActivity.
     */
    public static class NotificationData implements Serializable {
        @SerializedName("title")
        private String title;
        @SerializedName("msg")
        private String msg;
        /**
         * Both dates arrive as the server's own text and are not parsed here, so any formatting
         * happens wherever they are shown.
         */
        @SerializedName("createdOn")
        private String createdOn;
        @SerializedName("createdOnDate")
        private String createdOnDate;
        /**
         * Null when the key is absent, so a view showing it has to allow for a notification
         * without an image.
         */
        @SerializedName("notificationImage")
        private String notificationImage;

        public String getTitle() {
            return title;
        }

        public String getMsg() {
            return msg;
        }

        public String getCreatedOn() {
            return createdOn;
        }

        public String getCreatedOnDate() {
            return createdOnDate;
        }

        public String getNotificationImage() {
            return notificationImage;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<NotificationDateResponse> getNotificationDataArrayList() {
        return notificationDataArrayList;
    }
}
