/*
 * Carries a label's text and integer view style as a settings view element whose view type is
 * fixed.
 */
package com.zentatix.lib.privacy.models.ui;

import com.zentatix.lib.consent.models.ui.TCSettingsViewElement;

public class TCSimpleLabelElement extends TCSettingsViewElement {
    // -- Members
    private String text;
    /**
     * Stays 0 when built with the text-only constructor.
     */
    private int viewStyle = 0;

    // -- Constructor
    public TCSimpleLabelElement(int viewStyle, String text) {
        this.text = text;
        this.viewStyle = viewStyle;
    }

    public TCSimpleLabelElement(String text) {
        this.text = text;
    }

    // -- Props
    public String getText() {
        return text;
    }

    public int getViewStyle() {
        return viewStyle;
    }

    // -- Override
    @Override
    public int getViewType() {
        // Constant for every instance, whatever its text or style.
        return 2;
    }
}
