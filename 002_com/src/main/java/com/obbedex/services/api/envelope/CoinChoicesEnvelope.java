/*
 * Reply with the coin choices, all nested under data: a long balance, an int rate, the custom
 * choice id, and a list of choices, each with an id, a coin count, a price and a label.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

public class CoinChoicesEnvelope extends Envelope {
    @Expose
    @SerializedName("data")
    public Data data;

    public static class Data {
        @Expose
        @SerializedName("balance")
        public long balance;
        @Expose
        @SerializedName("rate")
        public int rate;
        @Expose
        @SerializedName("custom_choice_id")
        public int customChoiceId;
        @Expose
        @SerializedName("choices")
        public ArrayList<CoinChoiceItem> choices;
    }

    public static class CoinChoiceItem {
        @Expose
        @SerializedName("choice_id")
        public int choiceId;
        @Expose
        @SerializedName("coins")
        public int coins;
        /**
         * price is a double and coins and choiceId are ints, the same types
         * MumuApiClient.createSdkCoinRechargeOrder takes.
         */
        @Expose
        @SerializedName("price")
        public double price;
        @Expose
        @SerializedName("label")
        public String label;

        public int getChoiceId() {
            return choiceId;
        }
    }
}
