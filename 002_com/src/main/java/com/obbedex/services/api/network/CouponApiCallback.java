package com.obbedex.services.api.network;

import android.app.Activity;

/** The name some callers use for {@link ApiErrorCallback}. */
public class CouponApiCallback<T> extends ApiErrorCallback<T> {
    public CouponApiCallback(Activity activity) {
        super(activity);
    }
}
