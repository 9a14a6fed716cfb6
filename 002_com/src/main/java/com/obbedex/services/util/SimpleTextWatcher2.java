package com.obbedex.services.util;

/**
 * The name the 003 screens use for SimpleTextWatcher.
 */
public class SimpleTextWatcher2 extends SimpleTextWatcher {
}
