/*
 * Stand-in for the QQ wallet open API factory (billing client, not in the tree). Its API answers
 * as when QQ is not installed: no API is supported and none runs.
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Context;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class OpenApiFactory {

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                return false;
            }

            @Override
            public boolean execApi(PayApi api) {
                return false;
            }
        };
    }
}
