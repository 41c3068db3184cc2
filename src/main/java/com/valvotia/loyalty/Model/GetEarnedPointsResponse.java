/*
 * Maps a points-history response: code, success and message at the top, and under "data" an
 * EarnedPointData bundling three parts. These are a list of TotalPoints balances, an EarnedPoints
 * page of earning entries and a TransferPoints page of transfer entries, and each page pairs a
 * "result" list with an int totalRecord. No constructor is declared anywhere, so objects start
 * with null, 0 or false and get their values from Gson or the setters. TotalPoints, EarnedPoints
 * and TransferPoints are inner classes of the response itself, not of EarnedPointData, while the
 * two entry classes are inner to their page classes.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetEarnedPointsResponse implements Serializable {

    /**
     * A missing "code" reads as 0 and a missing "success" as false, so these defaults can't be
     * told apart from sent values.
     */
    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("data")
    private EarnedPointData earnedPointData;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns null when the response carries no "data" key, so reaching into the three parts
     * through it needs a null check first.
     */
    public EarnedPointData getEarnedPointData() {
        return earnedPointData;
    }

    public void setEarnedPointData(EarnedPointData earnedPointData) {
        this.earnedPointData = earnedPointData;
    }


    /**
     * Read from the response's "data" key; each of its three fields stays null when its own key is
     * absent.
     */
    public  class EarnedPointData implements Serializable {

        @SerializedName("totalPoints")
        private ArrayList<TotalPoints> totalPoints;

        @SerializedName("earnedPoints")
        private EarnedPoints earnedPoints;

        @SerializedName("transferPoints")
        private TransferPoints transferPoints;

        /**
         * Returns the stored list itself rather than a copy, so changes made through it alter this
         * response.
         */
        public ArrayList<TotalPoints> getTotalPoints() {
            return totalPoints;
        }

        public void setTotalPoints(ArrayList<TotalPoints> totalPoints) {
            this.totalPoints = totalPoints;
        }

        public EarnedPoints getEarnedPoints() {
            return earnedPoints;
        }

        public void setEarnedPoints(EarnedPoints earnedPoints) {
            this.earnedPoints = earnedPoints;
        }

        public TransferPoints getTransferPoints() {
            return transferPoints;
        }

        public void setTransferPoints(TransferPoints transferPoints) {
            this.transferPoints = transferPoints;
        }

    }

    /**
     * A balance row in which userId and point are strings. Any arithmetic must parse each point
     * first, e.g. Integer.parseInt("120") + Integer.parseInt("30") gives 150.
     */
    public class TotalPoints implements Serializable {

        @SerializedName("userId")
        private String userId;

        @SerializedName("typeName")
        private String typeName;

        /**
         * The key keeps the spelling isReedemable. A JSON key spelled any other way would not
         * match, and the field would stay false.
         */
        @SerializedName("isReedemable")
        private boolean isReedemable;

        @SerializedName("point")
        private String point;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public boolean isReedemable() {
            return isReedemable;
        }

        /**
         * Writes the same field that isReedemable() reads, with the "is" dropped from the setter's
         * name only.
         */
        public void setReedemable(boolean reedemable) {
            isReedemable = reedemable;
        }

        public String getPoint() {
            return point;
        }

        public void setPoint(String point) {
            this.point = point;
        }
    }

    /**
     * A page of earning entries: "result" is the list, and "totalRecord" is a separate int read as
     * sent, never derived here from the list size.
     */
    public class EarnedPoints implements Serializable {


        @SerializedName("result")
        private ArrayList<EarnPointsList> earnPointsListArrayList;

        /**
         * A missing or null key reads as 0.
         */
        @SerializedName("totalRecord")
        private int totalRecord;

        public ArrayList<EarnPointsList> getEarnPointsListArrayList() {
            return earnPointsListArrayList;
        }

        public void setEarnPointsListArrayList(ArrayList<EarnPointsList> earnPointsListArrayList) {
            this.earnPointsListArrayList = earnPointsListArrayList;
        }

        public int getTotalRecord() {
            return totalRecord;
        }

        public void setTotalRecord(int totalRecord) {
            this.totalRecord = totalRecord;
        }

        /**
         * Inner to EarnedPoints, so direct construction needs a page instance, as in page.new
         * EarnPointsList().
         */
        public class EarnPointsList implements Serializable {

            @SerializedName("UserWiseReedemPointId")
            private String userWiseReedemPointId;

            /**
             * date is kept as a string and never parsed here, so its format is whatever the server
             * sends.
             */
            @SerializedName("date")
            private String date;

            @SerializedName("narration")
            private String narration;

            /**
             * point, closingBalance and transactionAmount are strings; a missing key leaves null,
             * not 0.
             */
            @SerializedName("point")
            private String point;

            @SerializedName("closingBalance")
            private String closingBalance;

            @SerializedName("scanCode")
            private String scanCode;

            @SerializedName("skuName")
            private String skuName;

            /**
             * Gson matches keys case-sensitively, so "sChemeName" and "STATUS" must arrive with
             * exactly this casing.
             */
            @SerializedName("sChemeName")
            private String schemeName;

            /**
             * A missing key leaves false, the same as an explicit false.
             */
            @SerializedName("isContainerScan")
            private boolean isContainerScan;

            @SerializedName("transactionAmount")
            private String transactionAmount;

            @SerializedName("STATUS")
            private String status;

            @SerializedName("senderUserName")
            private String senderUserName;

            @SerializedName("receiverUserName")
            private String receiverUserName;

            /**
             * The SkuUniqueId key is read into skuCode. This key exists only on earning entries,
             * not on transfer entries.
             */
            @SerializedName("SkuUniqueId")
            private String skuCode;

            public String getUserWiseReedemPointId() {
                return userWiseReedemPointId;
            }

            public void setUserWiseReedemPointId(String userWiseReedemPointId) {
                this.userWiseReedemPointId = userWiseReedemPointId;
            }

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public String getNarration() {
                return narration;
            }

            public void setNarration(String narration) {
                this.narration = narration;
            }

            public String getPoint() {
                return point;
            }

            public void setPoint(String point) {
                this.point = point;
            }

            public String getClosingBalance() {
                return closingBalance;
            }

            public void setClosingBalance(String closingBalance) {
                this.closingBalance = closingBalance;
            }

            public String getScanCode() {
                return scanCode;
            }

            public void setScanCode(String scanCode) {
                this.scanCode = scanCode;
            }

            public String getSkuName() {
                return skuName;
            }

            public void setSkuName(String skuName) {
                this.skuName = skuName;
            }

            public String getSchemeName() {
                return schemeName;
            }

            public void setSchemeName(String schemeName) {
                this.schemeName = schemeName;
            }

            public boolean isContainerScan() {
                return isContainerScan;
            }

            public void setContainerScan(boolean containerScan) {
                isContainerScan = containerScan;
            }

            public String getTransactionAmount() {
                return transactionAmount;
            }

            public void setTransactionAmount(String transactionAmount) {
                this.transactionAmount = transactionAmount;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getSenderUserName() {
                return senderUserName;
            }

            public void setSenderUserName(String senderUserName) {
                this.senderUserName = senderUserName;
            }

            public String getReceiverUserName() {
                return receiverUserName;
            }

            public void setReceiverUserName(String receiverUserName) {
                this.receiverUserName = receiverUserName;
            }

            public String getSkuCode() {
                return skuCode;
            }

            public void setSkuCode(String skuCode) {
                this.skuCode = skuCode;
            }
        }
    }

    /**
     * Mirrors EarnedPoints with its own "result" list and "totalRecord"; the two pages are filled
     * independently from their own keys.
     */
    public class TransferPoints implements Serializable {

        @SerializedName("result")
        private ArrayList<TransferPointList> transferPointListArrayList;

        /**
         * Reads as 0 when the key is absent or null.
         */
        @SerializedName("totalRecord")
        private int totalRecord;

        public ArrayList<TransferPointList> getTransferPointListArrayList() {
            return transferPointListArrayList;
        }

        public void setTransferPointListArrayList(ArrayList<TransferPointList> transferPointListArrayList) {
            this.transferPointListArrayList = transferPointListArrayList;
        }

        public int getTotalRecord() {
            return totalRecord;
        }

        public void setTotalRecord(int totalRecord) {
            this.totalRecord = totalRecord;
        }

        /**
         * Carries the same keys as EarnPointsList except SkuUniqueId, but it is a separate class,
         * so an entry of one type can't be placed in the other's list.
         */
        public class TransferPointList implements Serializable {


            @SerializedName("UserWiseReedemPointId")
            private String userWiseReedemPointId;

            @SerializedName("date")
            private String date;

            @SerializedName("narration")
            private String narration;

            @SerializedName("point")
            private String point;

            @SerializedName("closingBalance")
            private String closingBalance;

            @SerializedName("scanCode")
            private String scanCode;

            @SerializedName("skuName")
            private String skuName;

            @SerializedName("sChemeName")
            private String schemeName;

            @SerializedName("isContainerScan")
            private boolean isContainerScan;

            @SerializedName("transactionAmount")
            private String transactionAmount;

            @SerializedName("STATUS")
            private String status;

            /**
             * senderUserName and receiverUserName appear on both entry types, read as plain
             * strings.
             */
            @SerializedName("senderUserName")
            private String senderUserName;

            @SerializedName("receiverUserName")
            private String receiverUserName;

            public String getUserWiseReedemPointId() {
                return userWiseReedemPointId;
            }

            public void setUserWiseReedemPointId(String userWiseReedemPointId) {
                this.userWiseReedemPointId = userWiseReedemPointId;
            }

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public String getNarration() {
                return narration;
            }

            public void setNarration(String narration) {
                this.narration = narration;
            }

            public String getPoint() {
                return point;
            }

            public void setPoint(String point) {
                this.point = point;
            }

            public String getClosingBalance() {
                return closingBalance;
            }

            public void setClosingBalance(String closingBalance) {
                this.closingBalance = closingBalance;
            }

            public String getScanCode() {
                return scanCode;
            }

            public void setScanCode(String scanCode) {
                this.scanCode = scanCode;
            }

            public String getSkuName() {
                return skuName;
            }

            public void setSkuName(String skuName) {
                this.skuName = skuName;
            }

            public String getSchemeName() {
                return schemeName;
            }

            public void setSchemeName(String schemeName) {
                this.schemeName = schemeName;
            }

            public boolean isContainerScan() {
                return isContainerScan;
            }

            public void setContainerScan(boolean containerScan) {
                isContainerScan = containerScan;
            }

            public String getTransactionAmount() {
                return transactionAmount;
            }

            public void setTransactionAmount(String transactionAmount) {
                this.transactionAmount = transactionAmount;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getSenderUserName() {
                return senderUserName;
            }

            public void setSenderUserName(String senderUserName) {
                this.senderUserName = senderUserName;
            }

            public String getReceiverUserName() {
                return receiverUserName;
            }

            public void setReceiverUserName(String receiverUserName) {
                this.receiverUserName = receiverUserName;
            }

        }
    }
}
