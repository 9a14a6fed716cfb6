/*
 * Caches one user's message list. convert maps a server envelope into cached items field by field.
 * It never sets the uid, so the uid must be set separately before storing, because the file cache
 * finds entries by it.
 */
package com.obbedex.services.data.bean;

import com.obbedex.services.api.envelope.MessageEnvelop;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The cached message list of one user (uid).
 */
public class MessageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int uid;
    private ArrayList<MessageItem> items;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public ArrayList<MessageItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<MessageItem> items) {
        this.items = items;
    }

    /** The envelope's items as cached items, in the same order; no uid is set. */
    public static MessageInfo convert(MessageEnvelop envelop) {
        MessageInfo info = new MessageInfo();
        // A null envelope or a null item list leaves items null rather than empty, so readers of
        // getItems must handle null.
        if (envelop != null && envelop.getItems() != null) {
            ArrayList<MessageItem> items = new ArrayList<>();
            for (MessageEnvelop.Item source : envelop.getItems()) {
                MessageItem item = new MessageItem();
                // Only these five fields are copied; anything else on the envelope item is
                // dropped.
                item.setId(source.id);
                item.setTitle(source.title);
                item.setMsgType(source.msgType);
                item.setRedot(source.redot);
                item.setCreatedTime(source.createdTime);
                items.add(item);
            }
            info.setItems(items);
        }
        return info;
    }
}
