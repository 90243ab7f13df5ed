/*
 * A header row of the settings list: it holds a category title, possibly null, as its name and
 * reports view type 0.
 */
package com.zentatix.lib.privacy.models.ui;

import com.zentatix.lib.consent.models.ui.TCSettingsViewElement;

/**
 * Immutable once built; the title becomes the name.
 */
public class TCCategoryElement extends TCSettingsViewElement {

    private final String name;

    public TCCategoryElement(String title) {
        this.name = title;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
