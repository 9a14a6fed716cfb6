/*
 * A single callback the game implements to learn about a logout.
 */
package com.obbedex.services.external;

public interface MuMuGlobalEventCallback {

    void onLogout();
}
