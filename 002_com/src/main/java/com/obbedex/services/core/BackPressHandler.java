package com.obbedex.services.core;

/**
 * A fragment hosted by BaseActivity that wants the back key first. BaseActivity.onBackPressed asks
 * the current fragment; true means it consumed the key.
 */
public interface BackPressHandler {
    boolean onBackPressed();
}
