/*
 * Holds one user center entry as a serializable bean with no logic. Whether action or url applies
 * depends on actionType.
 */
package com.obbedex.services.data.bean;

import java.io.Serializable;

/**
 * One user center entry. actionType 2 opens url; otherwise action names the screen.
 */
public class UserCenterItem implements Serializable {
    /**
     * Fixed at 1; Java serialization rejects stored objects written under another value.
     */
    private static final long serialVersionUID = 1L;

    private String icon;
    private String action;
    private int actionType;
    private String url;
    private String displayName;
    /**
     * A plain int with no range check; nothing here decides how it is shown.
     */
    private int count;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
