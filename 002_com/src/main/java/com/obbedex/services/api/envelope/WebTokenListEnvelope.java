package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

public class WebTokenListEnvelope extends Envelope {
    @Expose
    @SerializedName("web_tokens")
    public ArrayList<WebTokenEnvelope> web_tokens;

    public static class WebTokenEnvelope {
        @Expose
        @SerializedName("domain")
        public String domain;
        @Expose
        @SerializedName("all")
        public String all;
    }
}
