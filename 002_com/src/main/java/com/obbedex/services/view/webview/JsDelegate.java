/*
 * Every method takes the page's arguments as one String varargs array, so a dispatcher that looks
 * methods up by name can call any of them with the same argument shape. A method must therefore
 * check how many values it was given before reading them.
 */
package com.obbedex.services.view.webview;

/**
 * Methods that a page calls through alert(JSON{method, arg1, arg2}); DelegateDispatcher finds them by name.
 */
public interface JsDelegate {
    /**
     * Lookup is by name, so renaming or removing any method here changes what a page has to send
     * in its method field.
     */
    void onPayFinished(String... params);

    void onPayRedirect(String... params);

    void onMobileChanged(String... params);

    void onUrsMobileLogin(String... params);

    void onMobileBindRelatedAccount(String... params);

    void onVerifyRelatedMobile(String... params);

    void jumpToMobileChangePage(String... params);

    void changeNavigationTitle(String... params);

    void closeWindow(String... params);

    void toast(String... params);

    void alert(String... params);

    void setBackButton(String... params);

    void openLinkInNativeBrowser(String... params);

    void onQRCodeLogin(String... params);

    void onUserLogin(String... params);

    void onTokenRefresh(String... params);

    void onVerify(String... params);

    void onUserLogout(String... params);

    void onCopy(String... params);

    void onError(String... params);

    void userCenter(String... params);

    void jumpLink(String... params);

    void noMoreDisplay(String... params);
}
