package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

public class PopupsBubblesEnvelope extends Envelope {
    @Expose
    @SerializedName("items")
    public ArrayList<BubblesInfo> items;
    @Expose
    @SerializedName("popup_url")
    public String popupUrl;
    @Expose
    @SerializedName("show_red_dot")
    public int showRedDot;

    public static class BubblesInfo {
        @Expose
        @SerializedName("bubble_type")
        public int bubbleType;
        @Expose
        @SerializedName("tips")
        public String tips;
        @Expose
        @SerializedName("url")
        public String url;
    }
}
