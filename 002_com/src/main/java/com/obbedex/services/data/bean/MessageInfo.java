package com.obbedex.services.data.bean;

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
}
