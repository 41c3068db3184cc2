/*
 * Wraps a "result" list of ScratchCardModel.goals.incentives entries, so each row is read with
 * that class's keys, including Points and a JsonData list whose URL is an object; getResult
 * returns the stored list.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ComputeScratchBonusModel implements Serializable {

    @Expose
    @SerializedName("result")
    ArrayList<ScratchCardModel.goals.incentives> result;

    public ComputeScratchBonusModel(ArrayList<ScratchCardModel.goals.incentives> result) {
        this.result = result;
    }

    public ArrayList<ScratchCardModel.goals.incentives> getResult() {
        return result;
    }


}
