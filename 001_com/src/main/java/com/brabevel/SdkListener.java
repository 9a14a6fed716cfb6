package com.brabevel;

/**
 * Listener registered with a ListenerRegistry: it hears the device log and user info uploads.
 */
public interface SdkListener extends UploadListener {
}
