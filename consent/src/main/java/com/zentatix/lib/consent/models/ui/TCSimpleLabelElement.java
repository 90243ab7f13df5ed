/*
 * A text-only settings row that reports view type 2; its style code stays 0 unless the
 * two-argument constructor sets it.
 */
package com.zentatix.lib.consent.models.ui;

public class TCSimpleLabelElement extends TCSettingsViewElement {
    private String text;
    private int viewStyle = 0;

    public TCSimpleLabelElement(int style, String text) {
        this.text = text;
        viewStyle = style;
    }

    public TCSimpleLabelElement(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getViewStyle() {
        return viewStyle;
    }

    @Override
    public int getViewType() {
        return 2;
    }
}
