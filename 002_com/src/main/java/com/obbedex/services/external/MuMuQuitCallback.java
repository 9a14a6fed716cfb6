/*
 * Reports whether the user confirmed or cancelled quitting.
 */
package com.obbedex.services.external;

public interface MuMuQuitCallback {

    void onConfirm();

    void onCancel();
}
