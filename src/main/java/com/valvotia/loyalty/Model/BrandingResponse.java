package com.valvotia.loyalty.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Branding banners from the content API: "status_code" (200 when the list is good),
 * "message" and the banners under "data".
 */
public class BrandingResponse implements Serializable {

    @SerializedName("status_code")
    private int statusCode;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ArrayList<BrandingImages> brandingImagesArrayList;

    /**
     * One banner: its image address and the page it links to, null when it links nowhere.
     */
    public static class BrandingImages implements Serializable {
        @SerializedName("image")
        private String image;
        @SerializedName("redirectUrl")
        private String redirectUrl;

        public String getImage() {
            return image;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<BrandingImages> getBrandingImagesArrayList() {
        return brandingImagesArrayList;
    }
}
