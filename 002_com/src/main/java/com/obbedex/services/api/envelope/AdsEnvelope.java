/*
 * The ads reply: a list of ads under the key ads, each with an image and a url string, on top of
 * the common code and msg.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

public class AdsEnvelope extends Envelope {
    @Expose
    @SerializedName("ads")
    public ArrayList<Ad> ads;

    public ArrayList<Ad> getAds() {
        return ads;
    }

    public static class Ad {
        @Expose
        @SerializedName("image")
        public String image;
        @Expose
        @SerializedName("url")
        public String url;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
