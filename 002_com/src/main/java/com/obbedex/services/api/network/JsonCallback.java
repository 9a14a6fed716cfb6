package com.obbedex.services.api.network;

import android.app.Activity;

/** The name some callers use for {@link ApiErrorCallback}. */
public class JsonCallback<T> extends ApiErrorCallback<T> {
    public JsonCallback(Activity activity) {
        super(activity);
    }
}
