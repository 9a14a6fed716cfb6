/*
 * Holds one listener per kind of game-facing result (login, pay, global events, quit, web
 * verification, privacy) and forwards results to it, all on the UI thread. The setters store a
 * listener. Every dispatch method except dispatchLogout takes its listener out of the field before
 * calling it, so each registration is answered once and a later dispatch only logs a warning. The
 * global event listener stays in place until clearCallbacks, which drops all six at once. With no
 * listener set, each dispatch logs and returns.
 */
package com.obbedex.services.core;

import android.support.annotation.UiThread;

import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.login.WebVerifyFragment;
import com.obbedex.services.util.Logger;

public class CallbackDispatcher {
    private MuMuLoginCallback loginCallback = null;
    private MuMuPayCallback payCallback = null;
    private MuMuGlobalEventCallback eventCallback = null;
    private MuMuQuitCallback quitCallback = null;
    private WebVerifyFragment.WebVerifyNavigation verifyCallback = null;
    private WebVerifyFragment.VerifyCallback privacyCallback = null;


    @UiThread
    void setLoginCallback(MuMuLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @UiThread
    void setPayCallback(MuMuPayCallback payCallback) {
        this.payCallback = payCallback;
    }

    @UiThread
    void setEventCallback(MuMuGlobalEventCallback callback) {
        this.eventCallback = callback;
    }

    @UiThread
    void setQuitCallback(MuMuQuitCallback callback) {
        this.quitCallback = callback;
    }

    @UiThread
    public void setVerifyCallback(WebVerifyFragment.WebVerifyNavigation callback) {
        this.verifyCallback = callback;
    }

    @UiThread
    public void setPrivacyCallback(WebVerifyFragment.VerifyCallback callback) {
        this.privacyCallback = callback;
    }

    @UiThread
    public void clearCallbacks() {
        this.loginCallback = null;
        this.payCallback = null;
        this.eventCallback = null;
        this.quitCallback = null;
        this.verifyCallback = null;
        this.privacyCallback = null;
    }

    @UiThread
    public void dispatchLogin(MuMuLoginInfo muMuLoginInfo) {
        if (null == this.loginCallback) {
            Logger.warn("fail to call onLogin with info" + muMuLoginInfo.getCode() + muMuLoginInfo.getUid());
            return;
        }

        // The field is cleared before the callback runs. A listener that registers a new one from
        // inside onEvent therefore keeps it, and a re-entrant dispatch cannot deliver the same
        // result twice.
        MuMuLoginCallback localCallback = this.loginCallback;
        this.loginCallback = null;
        localCallback.onEvent(muMuLoginInfo);
    }

    @UiThread
    public void dispatchPay(int code) {

        if (null == this.payCallback) {
            Logger.warn("fail to call onPay with code:" + code);
            return;
        }

        MuMuPayCallback localCallback = this.payCallback;
        this.payCallback = null;
        localCallback.onFinished(code);
    }

    @UiThread
    public void dispatchLogout() {
        if (null == this.eventCallback) {
            Logger.warn("fail to call Logout");
            return;
        }

        // Unlike the other dispatches, this leaves the listener in place, so every logout reaches
        // it.
        this.eventCallback.onLogout();
    }

    @UiThread
    public void dispatchQuit(boolean intention) {
        if (null == this.quitCallback) {
            Logger.warn("fail to call quit with intention:" + intention);
            return;
        }

        MuMuQuitCallback localCallback = this.quitCallback;
        this.quitCallback = null;

        // true maps to onConfirm and false to onCancel. The listener is already cleared, so a
        // second quit dispatch only logs.
        if (intention) {
            localCallback.onConfirm();
        } else {
            localCallback.onCancel();
        }
    }

    @UiThread
    public void dispatchVerify(boolean status, String url) {
        if (null == this.verifyCallback) {
            Logger.warn("fail to call Verify:" + status + url);
            return;
        }

        WebVerifyFragment.WebVerifyNavigation localCallback = this.verifyCallback;
        this.verifyCallback = null;
        // A true status forwards the new url to onUrlChanged. False calls onClose and ignores the
        // url.
        if (status)
            localCallback.onUrlChanged(url);
        else
            localCallback.onClose();
    }

    @UiThread
    public void dispatchPrivacy(boolean success, String url) {
        if (this.privacyCallback == null) {
            Logger.warn("fail to call onPrivacyResult:" + success + url);
            return;
        }

        WebVerifyFragment.VerifyCallback localCallback = this.privacyCallback;
        this.privacyCallback = null;

        // success picks onSuccess, otherwise onFailure; both receive the url.
        if (success)
            localCallback.onSuccess(url);
        else
            localCallback.onFailure(url);
    }

    /**
     * A pay found the stored login invalid (LaunchActivity): the game is told as for a logout,
     * so it can log in again.
     */
    @UiThread
    public void notifyLoginInvalid() {
        dispatchLogout();
    }

    /**
     * Returns the pending login listener without consuming it. After dispatchLogin or
     * clearCallbacks it is null.
     */
    public MuMuLoginCallback getLoginCallback() {
        return loginCallback;
    }

}
