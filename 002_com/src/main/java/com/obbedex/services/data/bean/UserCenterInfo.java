/*
 * Turns a user-center server envelope into a serializable bean and decides whether the user center
 * needs a red dot. convert copies the account flags and rebuilds the item list, dropping password
 * items on the way. isRedDot compares two converted snapshots, one held from before and one just
 * converted, through getItems, which never returns null.
 */
package com.obbedex.services.data.bean;

import android.support.annotation.Nullable;

import com.obbedex.services.api.envelope.UserCenterEnvelope;

import java.io.Serializable;
import java.util.ArrayList;

public class UserCenterInfo implements Serializable {

    private int uid;
    private String nickName;
    /**
     * Null until convert or setItems assigns it; readers go through getItems, which substitutes an
     * empty list.
     */
    private ArrayList<UserCenterItem> items;
    private boolean bindMobile;
    private String mobile;
    private boolean bindWechat;
    private boolean setPsw;
    private boolean setPayPsw;
    private boolean bindMobileAfterPay;

    @Nullable
    public static UserCenterInfo convert(UserCenterEnvelope result) {
        if (result == null) {
            return null;
        }
        UserCenterInfo info = new UserCenterInfo();
        info.setUid(result.getUid());
        info.setNickName(result.getNickName());
        info.bindMobile = result.isBindMobile();
        info.mobile = result.getMobile();
        info.bindWechat = result.isBindWechat();
        info.setPsw = result.isSetPsw();
        info.setPayPsw = result.isSetPayPsw();
        info.bindMobileAfterPay = result.isBindMobileAfterPay();

        ArrayList<UserCenterEnvelope.UserCenterItem> originalItems = result.getItems();
        if (originalItems != null) {
            ArrayList<UserCenterItem> items = new ArrayList<>();
            for (UserCenterEnvelope.UserCenterItem originalItem : originalItems) {
                // Items whose action is set_psw or change_psw never reach the bean. For example,
                // five envelope items with one change_psw give four items. Whether a password is
                // set still arrives through setPsw.
                if ("set_psw".equals(originalItem.getAction())
                        || "change_psw".equals(originalItem.getAction())) { // filter item here
                    continue;
                }
                // Each kept item is copied field by field into the bean's own item type, so the
                // result holds no envelope item objects.
                UserCenterItem item = new UserCenterItem();
                item.setIcon(originalItem.getIcon());
                item.setAction(originalItem.getAction());
                item.setActionType(originalItem.getActionType());
                item.setUrl(originalItem.getUrl());
                item.setDisplayName(originalItem.getDisplayName());
                item.setCount(originalItem.getCount());
                items.add(item);
            }
            info.setItems(items);
        }
        return info;
    }

    public static boolean isRedDot(@Nullable UserCenterInfo oldInfo, @Nullable UserCenterInfo newInfo) {
        // red dot if any new item has a count, or the new info has an item the old info lacks
        if (newInfo == null || newInfo.getItems().isEmpty()) { return false; }
        ArrayList<UserCenterItem> newItems = newInfo.getItems();
        for (UserCenterItem item : newItems) {
            if (item.getCount() > 0) {
                return true;
            }
        }
        // Without an old snapshot, only the count check above can raise the dot.
        if (oldInfo != null) {
            ArrayList<UserCenterItem> oldItems = oldInfo.getItems();
            // More items than before means at least one must be new. For example, old 3 and new 4
            // returns true without matching actions.
            if (newItems.size() > oldItems.size()) {
                return true;
            }
            for (UserCenterItem newItem : newItems) {
                boolean missed = true;
                for (UserCenterItem oldItem : oldItems) {
                    // Actions are compared null-safely, so two items that both lack an action
                    // count as the same. List order plays no part.
                    if (newItem.getAction() == null ? oldItem.getAction() == null
                            : newItem.getAction().equals(oldItem.getAction())) {
                        missed = false;
                        break;
                    }
                }
                if (missed) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public ArrayList<UserCenterItem> getItems() {
        // A fresh empty list is returned when unset. Callers can iterate without null checks, but
        // anything added to that list is not stored in the bean.
        return items == null ? new ArrayList<UserCenterItem>(0) : items;
    }

    public void setItems(ArrayList<UserCenterItem> items) {
        this.items = items;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    public void setSetPsw(boolean setPsw) {
        this.setPsw = setPsw;
    }

    public boolean isSetPayPsw() {
        return setPayPsw;
    }

    public void setSetPayPsw(boolean setPayPsw) {
        this.setPayPsw = setPayPsw;
    }

    public boolean isBindMobileAfterPay() {
        return bindMobileAfterPay;
    }
}
