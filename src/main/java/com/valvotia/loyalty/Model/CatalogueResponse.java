package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One catalogue entry: its category, title, sub title, thumbnail address and the page
 * WebViewActivity opens for it. Serializable, as it is put into intents.
 */
public class CatalogueResponse implements Serializable {

    @SerializedName("category")
    private String category;
    @SerializedName("title")
    private String title;
    @SerializedName("subTitle")
    private String subTitle;
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("url")
    private String url;

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }
}
