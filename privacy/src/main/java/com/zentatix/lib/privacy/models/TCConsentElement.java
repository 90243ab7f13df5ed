package com.zentatix.lib.privacy.models;

import com.zentatix.lib.consent.models.ui.TCSettingsViewElement;
import com.zentatix.lib.privacy.models.json.iab.IABCategory;

/**
 * Settings list element representing a single category inside a categories container.
 */
public class TCConsentElement extends TCSettingsViewElement {

    /**
     * Child consent category.
     */
    private IABCategory cat;
    /**
     * If true, displays a consent status switch
     */
    private boolean hasConsentSwitch;
    /**
     * If true, user has given consent for the category
     */
    private boolean isConsentSwitchChecked;

    /**
     * The switch state is not set here, so it starts unchecked (false) until
     * setConsentSwitchChecked is called.
     */
    public TCConsentElement(IABCategory cat, boolean hasConsentSwitch) {
        this.hasConsentSwitch = hasConsentSwitch;
        this.cat = cat;
    }

    public boolean doesHaveConsentSwitch() {
        return hasConsentSwitch;
    }

    @Override
    public int getViewType() {
        // Type 1 marks a category row and must stay distinct from the header's 0.
        return 1;
    }

    public IABCategory getCategory() {
        return cat;
    }


    public boolean isConsentSwitchChecked() {
        return isConsentSwitchChecked;
    }

    public void setConsentSwitchChecked(boolean consentSwitchChecked) {
        isConsentSwitchChecked = consentSwitchChecked;
    }

}
