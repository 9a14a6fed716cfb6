/*
 * Reports a finished payment with only an int result code.
 */
package com.obbedex.services.external;

public interface MuMuPayCallback {

    void onFinished(int code);
}
