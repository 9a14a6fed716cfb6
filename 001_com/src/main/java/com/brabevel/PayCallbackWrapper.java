/*
 * Passes close and failure on to the wrapped callback and sends verification data, together with
 * the stored order bean, to the owner's onVerifyResult. A successful payment is not passed on.
 */
package com.brabevel;

import com.brabevel.yysdk.bean.UserDataBean;
import com.brabevel.yysdk.callback.PayStatusCallBack;

public class PayCallbackWrapper implements PayStatusCallBack {
    public final BrabeVelChannel owner;
    public final PayStatusCallBack callback;
    public final UserDataBean bean;

    public PayCallbackWrapper(BrabeVelChannel owner, PayStatusCallBack callback, UserDataBean bean) {
        this.owner = owner;
        this.callback = callback;
        this.bean = bean;
    }

    @Override
    public void closePay() {
        callback.closePay();
    }

    @Override
    public void payFailed() {
        callback.payFailed();
    }

    /**
     * 支付成功不转发
     */
    @Override
    public void paySuccessful() {
    }

    @Override
    public void verificationData(int status, String data) {
        // The bean goes along so that onVerifyResult can fall back to its order id.
        owner.onVerifyResult(status, data, bean);
    }
}
