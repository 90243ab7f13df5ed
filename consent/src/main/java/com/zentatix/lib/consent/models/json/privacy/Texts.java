/*
 * Groups the text sections (generic labels, pop-up, purposes, vendors and custom-category texts),
 * each null until set, plus a map of extra named values.
 */
package com.zentatix.lib.consent.models.json.privacy;

import java.util.HashMap;
import java.util.Map;

public class Texts {

    private Generic generic;
    private JsonPopUpField popup;
    private Purposes purposes;
    private Vendors vendors;
    private CustomCategoriesTexts others;
    /**
     * Starts as an empty HashMap so puts work before any other map is supplied.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Generic getGeneric() {
        return generic;
    }

    public void setGeneric(Generic generic) {
        this.generic = generic;
    }

    public JsonPopUpField getPopup() {
        return popup;
    }

    public void setPopup(JsonPopUpField popup) {
        this.popup = popup;
    }

    public Purposes getPurposes() {
        return purposes;
    }

    public void setPurposes(Purposes purposes) {
        this.purposes = purposes;
    }

    public Vendors getVendors() {
        return vendors;
    }

    public void setVendors(Vendors vendors) {
        this.vendors = vendors;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Puts into whichever map is current, so after setAdditionalProperties(null) this call throws
     * NullPointerException.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public CustomCategoriesTexts getOthers() {
        return others;
    }

    public void setOthers(CustomCategoriesTexts others) {
        this.others = others;
    }

    /**
     * Swaps in the caller's map itself; later puts from setAdditionalProperty go into that map.
     */
    public void setAdditionalProperties(Map<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

}
