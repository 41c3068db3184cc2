/*
 * Wraps a "result" list of GamifyModel.goals.achieved entries, reusing that type rather than its
 * own, so each JSON row is read with that class's keys; getResult returns the list as stored.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ComputeLevelModel implements Serializable {

    @Expose
    @SerializedName("result")
    ArrayList<GamifyModel.goals.achieved> result;

    public ComputeLevelModel(ArrayList<GamifyModel.goals.achieved> result) {
        this.result = result;
    }

    public ArrayList<GamifyModel.goals.achieved> getResult() {
        return result;
    }


}
