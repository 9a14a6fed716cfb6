/*
 * Stand-in for the Weixin open API (billing client, not in the tree): only sendReq.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    /**
     * @return whether Weixin took the request
     */
    boolean sendReq(PayReq req);
}
