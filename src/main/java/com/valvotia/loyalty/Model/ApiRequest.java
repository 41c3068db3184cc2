/*
 * Request body for the mobile API, written only through setters and read by Gson, which finds the
 * private fields by reflection and takes each JSON key from its @SerializedName. Every field is an
 * object type, so each starts null. Nested PaytmDetails and BeneficiaryDetail values become nested
 * JSON objects under their keys. Being Serializable, the object can go through Java serialization
 * as long as the nested objects it holds can too.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request body of the mobile API calls. Each caller sets only the fields its call needs; fields left
 * unset stay null and Gson leaves them out of the JSON, so a partial editProfile body changes only
 * what it carries.
 */
public class ApiRequest implements Serializable {

    @SerializedName("phoneNumber")
    private String phoneNumber;
    @SerializedName("userType")
    private String userType;
    @SerializedName("otp")
    private String otp;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("middleName")
    private String middleName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("name")
    private String name;
    @SerializedName("secondaryContact")
    private String secondaryContact;
    @SerializedName("email")
    private String email;
    @SerializedName("gender")
    private String gender;
    @SerializedName("dob")
    private String dob;
    @SerializedName("anniversary")
    private String anniversary;
    @SerializedName("district")
    private String district;
    @SerializedName("state")
    private String state;
    @SerializedName("pinCode")
    private String pinCode;
    @SerializedName("address1")
    private String address1;
    @SerializedName("address2")
    private String address2;
    @SerializedName("aadharCard")
    private String aadharCard;
    @SerializedName("aadharFront")
    private String aadharFront;
    @SerializedName("aadharBack")
    private String aadharBack;
    @SerializedName("panCardImage")
    private String panCardImage;
    @SerializedName("cancelledCheque")
    private String cancelledCheque;
    @SerializedName("address3")
    private String address3;
    @SerializedName("profilePic")
    private String profilePic;
    @SerializedName("instagram")
    private String instagram;
    @SerializedName("facebook")
    private String facebook;
    @SerializedName("linkedin")
    private String linkedin;
    @SerializedName("twitter")
    private String twitter;
    @SerializedName("salutation")
    private String salutation;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("referralCode")
    private String referralCode;
    /**
     * Integer rather than int, so an unset flag stays null and is left out; with int, every
     * request would carry 0 for both flags.
     */
    @SerializedName("isaadharverify")
    private Integer isaadharverify;
    @SerializedName("ispanverify")
    private Integer ispanverify;
    @SerializedName("panCard")
    private String panCard;
    /**
     * JSON keys are case-sensitive, so this capitalised key is distinct from a "qrCode" or
     * "QRcode" key.
     */
    @SerializedName("QRCode")
    private String QRCode;
    /**
     * Coordinates are text: Gson writes them as quoted strings, so a double must be turned into a
     * String before setLatitude or setLongitude, e.g. 12.5 is sent as "12.5".
     */
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("mobileNumber")
    private String mobileNumber;
    /**
     * point and points are two separate keys; setting one leaves the other null, so only the one
     * that was set appears in the body.
     */
    @SerializedName("point")
    private String point;
    @SerializedName("points")
    private String points;
    @SerializedName("transfertype")
    private String transfertype;
    /**
     * Gson walks into this object and writes its own fields as a nested object under
     * "paytmDetails"; if left null, the key is omitted.
     */
    @SerializedName("paytmDetails")
    private PaytmDetails paytmDetails;
    @SerializedName("beneficiaryDetail")
    private BeneficiaryDetail beneficiaryDetail;
    @SerializedName("upiId")
    private String upiId;
    @SerializedName("message")
    private String message;
    @SerializedName("subject")
    private String subject;

    /**
     * The setters only assign and return void, so they cannot be chained; a request is built with
     * one statement per value, and the class has no getters.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSecondaryContact(String secondaryContact) {
        this.secondaryContact = secondaryContact;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setAnniversary(String anniversary) {
        this.anniversary = anniversary;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setAadharCard(String aadharCard) {
        this.aadharCard = aadharCard;
    }

    public void setAadharFront(String aadharFront) {
        this.aadharFront = aadharFront;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    /**
     * The int is autoboxed into the Integer field, so after this call the flag is always sent,
     * even when 0, and no setter can make it null again.
     */
    public void setIsaadharverify(int isaadharverify) {
        this.isaadharverify = isaadharverify;
    }

    /**
     * Same boxing as setIsaadharverify: once this is called, "ispanverify" is always in the body.
     */
    public void setIspanverify(int ispanverify) {
        this.ispanverify = ispanverify;
    }

    public void setPanCard(String panCard) {
        this.panCard = panCard;
    }

    public void setAadharBack(String aadharBack) {
        this.aadharBack = aadharBack;
    }

    public void setPanCardImage(String panCardImage) {
        this.panCardImage = panCardImage;
    }

    public void setCancelledCheque(String cancelledCheque) {
        this.cancelledCheque = cancelledCheque;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public void setQRCode(String QRCode) {
        this.QRCode = QRCode;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * mobileNumber and phoneNumber are separate keys; a value set here appears only under
     * "mobileNumber".
     */
    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setTransfertype(String transfertype) {
        this.transfertype = transfertype;
    }

    public void setPaytmDetails(PaytmDetails paytmDetails) {
        this.paytmDetails = paytmDetails;
    }

    public void setBeneficiaryDetail(BeneficiaryDetail beneficiaryDetail) {
        this.beneficiaryDetail = beneficiaryDetail;
    }

    public void setUpiId(String upiId) {
        this.upiId = upiId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Setting a field back to null, such as setSubject(null), removes its key from the next
     * serialized body.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }
}
