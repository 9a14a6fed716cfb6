/*
 * Stand-in for the QuickSDK framework's error-report places (outside code, not served by a
 * registry): the places the project's adapters report from.
 */
package com.quicksdk.ex;

public enum ExNode {
    INIT, LOGIN, LOGOUT, PAY, EXIT
}
