/*
 * Checks on every scroll change whether the last child's bottom edge sits at or above the visible
 * bottom, and then calls the listener set through setScrollViewListener.
 */
package com.zentatix.lib.consent.models;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its ScrollViewListener when its content is scrolled to the end.
 */
public class TCScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public TCScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View content = getChildAt(getChildCount() - 1);
        // Example: child bottom 1500, height 600, scrollY 900 gives 0, so the listener fires; it
        // fires again on each later scroll change that still ends there.
        if (scrollViewListener != null && content != null && content.getBottom() - (getHeight() + getScrollY()) <= 0) {
            scrollViewListener.onBottomReached();
        }
    }
}
