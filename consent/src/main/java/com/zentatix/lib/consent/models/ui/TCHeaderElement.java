/*
 * A section header row with a fixed title, reported as view type 0 among the settings elements.
 */
package com.zentatix.lib.consent.models.ui;

public class TCHeaderElement extends TCSettingsViewElement {

    private final String name;

    public TCHeaderElement(String title) {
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
