/*
 * Stand-in for the QQ wallet open API (billing client, not in the tree): the members the project
 * calls.
 */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    boolean isMobileQQSupportApi(String apiName);

    boolean execApi(PayApi api);
}
