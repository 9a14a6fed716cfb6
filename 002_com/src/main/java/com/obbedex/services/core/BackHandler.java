package com.obbedex.services.core;

/**
 * The older LaunchActivity-fragment name of BackPressHandler: BaseActivity.onBackPressed asks these
 * fragments too, and true means the back key was consumed.
 */
public interface BackHandler extends BackPressHandler {
}
