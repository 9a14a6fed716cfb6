/*
 * Config reply: under config, a contacts string and a feedback object with content; beside it at
 * the top level, a long online_interval.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

public class ConfigsEnvelop extends Envelope {
    @Expose
    @SerializedName("config")
    public Config config;
    @Expose
    @SerializedName("online_interval")
    public long onlineInterval;

    public static class Config {
        @Expose
        @SerializedName("contacts")
        public String contacts;
        @Expose
        @SerializedName("feedback")
        public Feedback feedback;
    }

    /**
     * Read from inside config, not from the top level of the reply.
     */
    public static class Feedback {
        @Expose
        @SerializedName("content")
        public String content;
    }
}
