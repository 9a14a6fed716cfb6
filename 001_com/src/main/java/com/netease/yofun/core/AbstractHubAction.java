/*
 * Gives every HubAction callback an empty body, so a listener can subclass this and override only
 * the events it needs, as the splash activity does with onSplash alone.
 */
package com.netease.yofun.core;

import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

public abstract class AbstractHubAction implements HubAction {

    @Override
    public void onInit(int retCode, String msg) {

    }

    @Override
    public void onLogin(int retCode, String msg, UserInfo info) {

    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onPay(int retCode, String msg, PayInfo info) {

    }

    @Override
    public void onQuit(boolean exit) {

    }

    @Override
    public void onSplash() {

    }

}
