package com.obbedex.services.api.network;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.obbedex.services.api.envelope.Envelope;

/**
 * A callback that takes the raw envelope: the outcome is moved to the activity's UI thread, an
 * envelope whose code is 0 goes down onResponse → handleEnvelope → onResult → onSuccess, any other
 * code or a network failure down onError → onFailure → handleErrorMessage → handleCustomMessage,
 * which shows the message. Overriding a step without calling super ends its chain there. Nothing
 * is reported once the activity is null or finishing.
 */
public class ApiErrorCallback<T> implements ResponseCallback<T> {
    protected final Activity activity;

    public ApiErrorCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final Object response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleEnvelope(response);
            }
        });
    }

    @Override
    public void onNetworkError(final Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onError(e.getMessage());
            }
        });
    }

    public void handleEnvelope(Object envelope) {
        if (envelope instanceof Envelope && !((Envelope) envelope).isSuccess()) {
            onError(((Envelope) envelope).getMsg());
        } else {
            onResult(envelope);
        }
    }

    @SuppressWarnings("unchecked")
    public void onResult(Object result) {
        onSuccess((T) result);
    }

    public void onSuccess(T result) {
    }

    public void onError(String message) {
        onFailure(message);
    }

    public void onFailure(String message) {
        handleErrorMessage(message);
    }

    public void handleErrorMessage(String message) {
        handleCustomMessage(message);
    }

    public void handleCustomMessage(String message) {
        if (activity != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void runOnUiThread(Runnable r) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(r);
        }
    }
}
