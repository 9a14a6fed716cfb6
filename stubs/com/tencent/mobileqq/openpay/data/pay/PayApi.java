/*
 * Stand-in for the QQ wallet pay request (billing client, not in the tree): the fields the
 * project fills and checkParams.
 */
package com.tencent.mobileqq.openpay.data.pay;

public class PayApi {
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    /**
     * All fields but the optional public-account ones must be set.
     */
    public boolean checkParams() {
        return filled(appId) && filled(serialNumber) && filled(callbackScheme) && filled(tokenId) && filled(nonce)
                && timeStamp > 0 && filled(bargainorId) && filled(sig) && filled(sigType);
    }

    private static boolean filled(String value) {
        return value != null && value.length() > 0;
    }
}
