/*
 * Holds one payee's four values under the JSON keys name, accountNumber, ifscNumber and bankName,
 * set once through the constructor and read by the getters.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Bank account that redeemed points are paid into. Sent in ApiRequest and read back inside
 * UserResponse.
 */
public class BeneficiaryDetail implements Serializable {

    @SerializedName("name")
    private String name;
    @SerializedName("accountNumber")
    private String accountNumber;
    @SerializedName("ifscNumber")
    private String ifscNumber;
    @SerializedName("bankName")
    private String bankName;

    /**
     * There are no setters, so changing any detail means building a new object; null arguments
     * stay null, and Gson leaves those keys out.
     */
    public BeneficiaryDetail(String name, String accountNumber, String ifscNumber, String bankName) {
        this.name = name;
        this.accountNumber = accountNumber;
        this.ifscNumber = ifscNumber;
        this.bankName = bankName;
    }

    public String getName() {
        return name;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getIfscNumber() {
        return ifscNumber;
    }

    public String getBankName() {
        return bankName;
    }
}
