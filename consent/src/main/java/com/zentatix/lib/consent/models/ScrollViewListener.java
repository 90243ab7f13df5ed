package com.zentatix.lib.consent.models;

/**
 * Told by TCScrollView when its content is scrolled to the end.
 */
public interface ScrollViewListener {

    void onBottomReached();
}
