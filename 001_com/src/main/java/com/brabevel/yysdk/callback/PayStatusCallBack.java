package com.brabevel.yysdk.callback;

/**
 * The game's pay callback; verificationData carries a channel SDK's pay result for checking.
 */
public interface PayStatusCallBack {
    void paySuccessful();

    void closePay();

    void payFailed();

    void verificationData(int status, String data);
}
