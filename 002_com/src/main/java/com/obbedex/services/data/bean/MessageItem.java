/*
 * Holds one cached message as a serializable bean with no logic. Its fields mirror the five that
 * MessageInfo.convert copies from the server envelope.
 */
package com.obbedex.services.data.bean;

import java.io.Serializable;

/**
 * One user message as cached by MessageFileCache. redot 2 is unread; msgType 1 is a system message.
 */
public class MessageItem implements Serializable {
    /**
     * Fixed at 1; Java serialization refuses objects written under a different value.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private int msgType;
    private int redot;
    /**
     * Copied unchanged from the envelope's createdTime; nothing here fixes its unit.
     */
    private long createdTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getRedot() {
        return redot;
    }

    public void setRedot(int redot) {
        this.redot = redot;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
