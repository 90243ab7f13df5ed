/*
 * Models one row in a consent settings list: it wraps a category and holds child rows that callers
 * add through addSubElement. Consent is set either directly or from a stored string, where "1"
 * means on and "0" means off. Any other value, including null, falls back to the switch default on
 * the TCConsent singleton. Mandatory status comes from the category only when it is a
 * TCCustomCategory.
 */
package com.zentatix.lib.consent.models.ui;

import com.zentatix.lib.consent.TCConsent;
import com.zentatix.lib.consent.models.json.iab.TCCategory;
import com.zentatix.lib.consent.models.json.privacy.TCCustomCategory;

import java.util.ArrayList;
import java.util.List;

public class TCConsentElement extends TCSettingsViewElement {
    private TCCategory cat;
    private List<TCConsentElement> subCategories; //if any
    private boolean hasConsentSwitch;
    private boolean isExplicitlyConsented;
    private boolean isMandatoryConsentGiven;

    public TCConsentElement(TCCategory cat, boolean hasConsentSwitch) {
        this.hasConsentSwitch = hasConsentSwitch;
        this.isMandatoryConsentGiven = false;
        this.cat = cat;
        this.subCategories = new ArrayList<>();
    }

    public List<TCConsentElement> getSubElements() {
        return subCategories;
    }

    public void addSubElement(TCConsentElement subCategory) {
        subCategories.add(subCategory);
    }

    public boolean doesHaveConsentSwitch() {
        return hasConsentSwitch;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    public TCCategory getCategory() {
        return cat;
    }

    public boolean isExplicitlyConsented() {
        return isExplicitlyConsented;
    }

    public void setExplicitlyConsented(boolean explicitlyConsented) {
        this.isExplicitlyConsented = explicitlyConsented;
    }

    /**
     * The default is read when this is called, so changing it later does not update elements that
     * were already set from a missing or unrecognised value.
     */
    public void setExplicitlyConsented(String sharedPreferenceValue) {
        if (sharedPreferenceValue != null && sharedPreferenceValue.equals("1")) {
             isExplicitlyConsented = true;
        } else if (sharedPreferenceValue != null && sharedPreferenceValue.equals("0")) {
            isExplicitlyConsented = false;
        } else {
            isExplicitlyConsented = TCConsent.getInstance().switchDefaultState;
        }
    }

    /**
     * A null category or a plain TCCategory gives false, so only custom categories can be
     * mandatory.
     */
    public boolean isMandatoryConsented() {
        if (cat != null ) {
            if (cat instanceof TCCustomCategory) {
                return ((TCCustomCategory) cat).isMandatory();
            }
        }
        return false;
    }
}
