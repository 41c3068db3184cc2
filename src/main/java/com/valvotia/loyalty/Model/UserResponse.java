/*
 * Gson-mapped user profile. It covers identity, contact and address details, social handles,
 * ID-document numbers and image paths, payout setup, verification flags and point totals, each
 * filled from its @SerializedName key. Most accessors pass values through untouched. The
 * exceptions are getAnniversary and getDateOfBirth, which parse the stored server timestamp and
 * return a display date on every call while the field keeps the raw string. Gson reads and writes
 * the fields directly, so the key, not the accessor name, fixes the JSON name, and several Java
 * names differ from their keys.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class UserResponse implements Serializable {



    @SerializedName("userId")
    private String userId;
    @SerializedName("mobileNumber")
    private String mobileNumber;
    @SerializedName("callverification")
    private boolean callverification;
    @SerializedName("profilePhotoPath")
    private String profilePhotoPath;
    @SerializedName("address")
    private String address;
    /**
     * The key is "aniversary" with one n, and Gson matches only that spelling. The field keeps the
     * raw timestamp that getAnniversary reformats.
     */
    @SerializedName("aniversary")
    private String anniversary;
    @SerializedName("gender")
    private String gender;
    /**
     * Like every boolean here, it defaults to false when the server omits it, so an absent flag
     * reads the same as an explicit false.
     */
    @SerializedName("isRegistrationCompleted")
    private boolean registrationCompleted;
    /**
     * Raw server timestamp, turned into display form by getDateOfBirth.
     */
    @SerializedName("dateOfBirth")
    private String dateOfBirth;
    @SerializedName("pinCode")
    private String pinCode;
    /**
     * city and cityId are filled from the districtName and districtId keys, not from city keys.
     */
    @SerializedName("districtName")
    private String city;
    @SerializedName("districtId")
    private String cityId;
    /**
     * fullName is stored separately from firstName, middleName and lastName, and nothing here
     * joins them or keeps them in step.
     */
    @SerializedName("fullName")
    private String fullName;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("Salutation")
    private String salutation;
    @SerializedName("DeviceId")
    private String deviceId;
    @SerializedName("Email")
    private String email;
    @SerializedName("userName")
    private String userName;
    /**
     * Filled from the roleName key; the field and its getter are named rollName.
     */
    @SerializedName("roleName")
    private String rollName;
    @SerializedName("active")
    private boolean active;
    @SerializedName("isPaytmAdded")
    private boolean isPaytmAdded;
    @SerializedName("isBankDetailsAdded")
    private boolean isBankDetailsAdded;
    @SerializedName("salesManagerVerification")
    private boolean salesManagerVerification;
    @SerializedName("PrimaryMobile")
    private String primaryMobile;
    @SerializedName("SecondaryMobile")
    private String secondaryMobile;
    @SerializedName("FacebookId")
    private String facebookId;
    /**
     * The key is spelled TwittterHandle with three t's, and Gson matches only that exact form.
     */
    @SerializedName("TwittterHandle")
    private String twittterHandle;
    @SerializedName("InstagramId")
    private String instagramId;
    @SerializedName("LinkedInProfile")
    private String linkedInProfile;
    /**
     * The PAN and Aadhaar numbers and image paths are stored as received, with no format check
     * here.
     */
    @SerializedName("PancardNumber")
    private String pancardNumber;
    @SerializedName("PancardFrontimage")
    private String pancardFrontimage;
    @SerializedName("Aadharcardnumber")
    private String aadharcardNumber;
    @SerializedName("Aadharcardfrontimage")
    private String aadharcardfrontimage;
    @SerializedName("Aadharcardbackimage")
    private String aadharcardbackimage;
    @SerializedName("IsUserSelfVerified")
    private boolean isUserSelfVerified;
    @SerializedName("MiddleName")
    private String middleName;
    @SerializedName("Address2")
    private String address2;
    @SerializedName("Address3")
    private String address3;
    /**
     * A nested object, null when its key is absent.
     */
    @SerializedName("paytmDetails")
    private PaytmDetails paytmDetails;

    /**
     * A nested object, null when its key is absent.
     */
    @SerializedName("beneficiaryDetail")
    private BeneficiaryDetail beneficiaryDetail;

    /**
     * The field name is capitalised, so setUpiId assigns it without this. because the lower-case
     * parameter upiId does not shadow it.
     */
    @SerializedName("UpiId")
    private String UpiId;
    @SerializedName("StateName")
    private String stateName;
    /**
     * Point totals arrive as strings, so parse them before arithmetic and expect null when a key
     * is absent.
     */
    @SerializedName("TotalEarnedPoints")
    private String totalEarnedPoints;
    /**
     * The keys are totalReedemPoint and totalReedemablePoint, lower-case and singular, unlike
     * TotalEarnedPoints. Only this redeemed total has no setter.
     */
    @SerializedName("totalReedemPoint")
    private String totalReedemedPoints;
    @SerializedName("totalReedemablePoint")
    private String totalReedemablePoint;
    @SerializedName("isPendingRedeemRequest")
    private boolean isPendingRedeemRequest;
    @SerializedName("UserLevel")
    private String userLevel;

    @SerializedName("ReferalCode")
    private String referalCode;
    @SerializedName("ReferedBy")
    private String referedBy;
    @SerializedName("CancelledCheaquePhoto")
    private String cancelledCheaquePhoto;

    /**
     * Capital-I field names; they are read through isAadharVerified and isPanVerified and set
     * through setIsAadharVerified and setIsPanVerified.
     */
    @SerializedName("IsAadharVerified")
    private boolean IsAadharVerified;
    @SerializedName("IsPanVerified")
    private boolean IsPanVerified;


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getRollName() {
        return rollName;
    }

    public void setRollName(String rollName) {
        this.rollName = rollName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isCallverification() {
        return callverification;
    }

    public void setCallverification(boolean callverification) {
        this.callverification = callverification;
    }

    public boolean isRegistrationCompleted() {
        return registrationCompleted;
    }

    public void setRegistrationCompleted(boolean registrationCompleted) {
        this.registrationCompleted = registrationCompleted;
    }

    /**
     * Null and empty values come back unchanged. Any other value is parsed as
     * yyyy-MM-dd'T'HH:mm:ss and formatted as dd MMM, yyyy, so 2015-02-09T00:00:00 becomes 09 Feb,
     * 2015 under an English default locale. parse reads from the start and ignores trailing text,
     * so a value with fractional seconds still converts.
     */
    public String getAnniversary() {
        if (anniversary != null && !anniversary.isEmpty()) {

            // Both formatters are created per call, because SimpleDateFormat holds mutable state.
            // They use the default locale and time zone, so month names follow the device locale
            // and the calendar date is preserved.
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat outputDate = new SimpleDateFormat("dd MMM, yyyy");
            // Stays null if parsing throws, and the caller then receives null after the stack
            // trace is printed.
            String anniversaryFinal = null;
            try {
                anniversaryFinal = outputDate.format(input.parse(anniversary));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return anniversaryFinal;
        } else
            return anniversary;
    }

    /**
     * Expects the server's timestamp form. A value already in dd MMM, yyyy form will not parse,
     * and the getter then returns null.
     */
    public void setAnniversary(String anniversary) {
        this.anniversary = anniversary;
    }

    public String getProfilePhotoPath() {
        return profilePhotoPath;
    }

    public void setProfilePhotoPath(String profilePhotoPath) {
        this.profilePhotoPath = profilePhotoPath;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    /**
     * Follows the same path as getAnniversary: 1990-12-31T00:00:00 gives 31 Dec, 1990, null or
     * empty passes through, and unparseable text gives null.
     */
    public String getDateOfBirth() {
        // Reformat the server date as dd MMM, yyyy

        if (dateOfBirth != null && !dateOfBirth.isEmpty()) {

            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat outputDate = new SimpleDateFormat("dd MMM, yyyy");
            // Left null when parse throws, so a malformed stored value surfaces as null rather
            // than as the raw text.
            String dateofBirthFinal = null;
            try {
                dateofBirthFinal = outputDate.format(input.parse(dateOfBirth));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return dateofBirthFinal;
        } else
            return dateOfBirth;
    }

    /**
     * Takes the server timestamp form; storing an already formatted date makes getDateOfBirth
     * return null.
     */
    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public boolean isPaytmAdded() {
        return isPaytmAdded;
    }

    public void setPaytmAdded(boolean paytmAdded) {
        isPaytmAdded = paytmAdded;
    }

    public boolean isBankDetailsAdded() {
        return isBankDetailsAdded;
    }

    public void setBankDetailsAdded(boolean bankDetailsAdded) {
        isBankDetailsAdded = bankDetailsAdded;
    }

    public boolean isSalesManagerVerification() {
        return salesManagerVerification;
    }

    public void setSalesManagerVerification(boolean salesManagerVerification) {
        this.salesManagerVerification = salesManagerVerification;
    }

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getPrimaryMobile() {
        return primaryMobile;
    }

    public void setPrimaryMobile(String primaryMobile) {
        this.primaryMobile = primaryMobile;
    }

    public String getSecondaryMobile() {
        return secondaryMobile;
    }

    public void setSecondaryMobile(String secondaryMobile) {
        this.secondaryMobile = secondaryMobile;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getTwittterHandle() {
        return twittterHandle;
    }

    public void setTwittterHandle(String twittterHandle) {
        this.twittterHandle = twittterHandle;
    }

    public String getInstagramId() {
        return instagramId;
    }

    public void setInstagramId(String instagramId) {
        this.instagramId = instagramId;
    }

    public String getLinkedInProfile() {
        return linkedInProfile;
    }

    public void setLinkedInProfile(String linkedInProfile) {
        this.linkedInProfile = linkedInProfile;
    }

    public String getPancardNumber() {
        return pancardNumber;
    }

    public void setPancardNumber(String pancardNumber) {
        this.pancardNumber = pancardNumber;
    }

    public String getPancardFrontimage() {
        return pancardFrontimage;
    }

    public void setPancardFrontimage(String pancardFrontimage) {
        this.pancardFrontimage = pancardFrontimage;
    }

    public String getAadharcardNumber() {
        return aadharcardNumber;
    }

    public void setAadharcardNumber(String aadharcardNumber) {
        this.aadharcardNumber = aadharcardNumber;
    }

    public String getAadharcardfrontimage() {
        return aadharcardfrontimage;
    }

    public void setAadharcardfrontimage(String aadharcardfrontimage) {
        this.aadharcardfrontimage = aadharcardfrontimage;
    }

    public String getAadharcardbackimage() {
        return aadharcardbackimage;
    }

    public void setAadharcardbackimage(String aadharcardbackimage) {
        this.aadharcardbackimage = aadharcardbackimage;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }


    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public boolean isUserSelfVerified() {
        return isUserSelfVerified;
    }

    public void setUserSelfVerified(boolean userSelfVerified) {
        isUserSelfVerified = userSelfVerified;
    }

    public PaytmDetails getPaytmDetails() {
        return paytmDetails;
    }

    public void setPaytmDetails(PaytmDetails paytmDetails) {
        this.paytmDetails = paytmDetails;
    }

    public BeneficiaryDetail getBeneficiaryDetail() {
        return beneficiaryDetail;
    }

    public void setBeneficiaryDetail(BeneficiaryDetail beneficiaryDetail) {
        this.beneficiaryDetail = beneficiaryDetail;
    }

    public String getUpiId() {
        return UpiId;
    }

    public void setUpiId(String upiId) {
        UpiId = upiId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTotalReedemablePoint() {
        return totalReedemablePoint;
    }

    public void setTotalReedemablePoint(String totalReedemablePoint) {
        this.totalReedemablePoint = totalReedemablePoint;
    }

    public boolean isPendingRedeemRequest() {
        return isPendingRedeemRequest;
    }

    public void setPendingRedeemRequest(boolean pendingRedeemRequest) {
        isPendingRedeemRequest = pendingRedeemRequest;
    }

    public String getCancelledCheaquePhoto() {
        return cancelledCheaquePhoto;
    }

    public void setCancelledCheaquePhoto(String cancelledCheaquePhoto) {
        this.cancelledCheaquePhoto = cancelledCheaquePhoto;
    }

    public String getReferalCode() {
        return referalCode;
    }

    public void setReferalCode(String referalCode) {
        this.referalCode = referalCode;
    }

    public String getReferedBy() {
        return referedBy;
    }

    public void setReferedBy(String referedBy) {
        this.referedBy = referedBy;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getTotalEarnedPoints() {
        return totalEarnedPoints;
    }

    /**
     * Read-only in this class, since no setter is declared for the redeemed total.
     */
    public String getTotalReedemedPoints() {
        return totalReedemedPoints;
    }

    public void setTotalEarnedPoints(String totalEarnedPoints) {
        this.totalEarnedPoints = totalEarnedPoints;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setIsAadharVerified(boolean isAadharVerified) {
        this.IsAadharVerified = isAadharVerified;
    }

    public boolean isAadharVerified() {
        return IsAadharVerified;
    }

    public boolean isPanVerified() {
        return IsPanVerified;
    }

    public void setIsPanVerified(boolean isPanVerified) {
        this.IsPanVerified = isPanVerified;
    }
}
