/*
 * Holds the title of a category header row in a settings list; it reports view type 0, where
 * consent rows report 1.
 */
package com.zentatix.lib.privacy.models;

import com.zentatix.lib.consent.models.ui.TCSettingsViewElement;

/**
 * Settings list element representing a category container header.
 * */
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
