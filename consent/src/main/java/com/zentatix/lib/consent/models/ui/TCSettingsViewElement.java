package com.zentatix.lib.consent.models.ui;

/**
 * A row of the privacy center's lists.
 */
public abstract class TCSettingsViewElement {

    public abstract int getViewType();
}
