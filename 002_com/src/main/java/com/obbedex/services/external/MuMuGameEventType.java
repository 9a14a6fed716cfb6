/*
 * Names three game progress events: login success, role creation success and role upgrade.
 */
package com.obbedex.services.external;

public enum MuMuGameEventType {
    LOGIN_SUCCESS,
    ROLE_CREATE_SUCCESS,
    ROLE_UPGRADE
}
