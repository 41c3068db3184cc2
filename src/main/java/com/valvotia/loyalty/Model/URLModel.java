/*
 * Pairs a description with two URL strings, keyed Before_URL and After_URL, for an item's look
 * before and after it is scratched. Every field carries @Expose, which matters only when the Gson
 * instance is built to skip fields without it; even then all three fields are read and written.
 * The constructor sets all three at once.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class URLModel implements Serializable {
    @Expose
    @SerializedName("Desc")
    private String description;
    @Expose
    @SerializedName("Before_URL")
    private String beforeScratched;
    @Expose
    @SerializedName("After_URL")
    private String afterScratched;

    /**
     * No argument is checked, so nulls are stored as given.
     */
    public URLModel(String description, String beforeScratched, String afterScratched) {
        this.description = description;
        this.beforeScratched = beforeScratched;
        this.afterScratched = afterScratched;
    }

    public String getDescription() {
        return description;
    }

    public String getBeforeScratched() {
        return beforeScratched;
    }

    public String getAfterScratched() {
        return afterScratched;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBeforeScratched(String beforeScratched) {
        this.beforeScratched = beforeScratched;
    }

    public void setAfterScratched(String afterScratched) {
        this.afterScratched = afterScratched;
    }
}
