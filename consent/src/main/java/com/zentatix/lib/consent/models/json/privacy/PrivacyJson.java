/*
 * Root of the privacy configuration: it links the information, texts, customisation and components
 * sections, the custom vendors and categories, and the consent-mode settings. Most members only
 * store and return references, but setCategories also walks the given categories and points each
 * direct subcategory back at its parent. TCCustomCategory.isSubCategory and getParentCategory
 * later read that link, so categories must arrive through setCategories for it to exist.
 */
package com.zentatix.lib.consent.models.json.privacy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivacyJson {
    private Information information;
    private Texts texts;
    private Customisation customisation;
    private Components components;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    private List<TCCustomVendor> vendors;
    private List<TCCustomCategory> categories;
    private GoogleConsentModeJson google_consent_mode;

    public Information getInformation() {
        return information;
    }

    public void setInformation(Information information) {
        this.information = information;
    }

    public Texts getTexts() {
        return texts;
    }

    public void setTexts(Texts texts) {
        this.texts = texts;
    }

    public Customisation getCustomisation() {
        return customisation;
    }

    public void setCustomisation(Customisation customisation) {
        this.customisation = customisation;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * Replaces the map outright; passing null makes getAdditionalProperties return null.
     */
    public void setAdditionalProperties(Map<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    public Components getComponents() {
        return components;
    }

    public void setComponents(Components components) {
        this.components = components;
    }

    public List<TCCustomCategory> getCustomCategories() {
        return categories;
    }

    /**
     * The list must not be null, since the loop reads it at once; only one level is linked, so a
     * subcategory's own subcategories get no parent here.
     */
    public void setCategories(List<TCCustomCategory> categories) {
        this.categories = categories;
        for (TCCustomCategory customCategory : this.categories) {
            if (customCategory.getSubcategories() != null && !customCategory.getSubcategories().isEmpty()) {
                for (TCCustomCategory subCat : customCategory.getSubcategories()) {
                    subCat.setParentCategory(customCategory);
                }
            }
        }
    }

    public List<TCCustomVendor> getCustomVendors() {
        return vendors;
    }

    public void setVendors(List<TCCustomVendor> vendors) {
        this.vendors = vendors;
    }

    public GoogleConsentModeJson getGoogle_consent_mode() {
        return google_consent_mode;
    }

    public void setGoogle_consent_mode(GoogleConsentModeJson google_consent_mode) {
        this.google_consent_mode = google_consent_mode;
    }
}
