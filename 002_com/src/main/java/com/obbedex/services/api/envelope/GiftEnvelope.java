package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

public class GiftEnvelope extends Envelope {
    @Expose
    @SerializedName("gifts")
    public ArrayList<Item> gifts;

    public ArrayList<Item> getGiftList() {
        return gifts;
    }

    public static class Item {

        /** Layout state of the row: 0 not measured yet, then set by the list. */
        private byte more;

        public byte getMore() {
            return more;
        }

        public void setMore(byte more) {
            this.more = more;
        }
    }
}
