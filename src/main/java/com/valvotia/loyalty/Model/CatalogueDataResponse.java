/*
 * Gson fills this holder from a catalogue reply, taking only the "data" array; any other keys are
 * ignored.
 */
package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Catalogue entries from the content API, listed under "data".
 */
public class CatalogueDataResponse implements Serializable {

    @SerializedName("data")
    private ArrayList<CatalogueResponse> catalogueResponseArrayList;

    /**
     * Returns the list Gson built, or null when the reply had no "data" key.
     */
    public ArrayList<CatalogueResponse> getCatalogueResponseArrayList() {
        return catalogueResponseArrayList;
    }
}
