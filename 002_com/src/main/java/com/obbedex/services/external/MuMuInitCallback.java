/*
 * Two-outcome callback for SDK initialization: success or failure, with no details.
 */
package com.obbedex.services.external;

public interface MuMuInitCallback {

    void onSuccess();

    void onFailed();
}
