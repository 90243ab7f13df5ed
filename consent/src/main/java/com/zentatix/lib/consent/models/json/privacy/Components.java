/*
 * Holds two optional lists of strings, one for the first layer and one for the second, plus a map
 * of extra named values; each list stays null until its setter runs.
 */
package com.zentatix.lib.consent.models.json.privacy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Components {

    private List<String> firstLayerButton = null;
    private List<String> secondLayerButton = null;
    /**
     * Starts empty so setAdditionalProperty can put into it at once; the getter hands out this
     * same map, so changes made through it show here.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public List<String> getFirstLayerButton() {
        return firstLayerButton;
    }

    public void setFirstLayerButton(List<String> firstLayerButton) {
        this.firstLayerButton = firstLayerButton;
    }

    public List<String> getSecondLayerButton() {
        return secondLayerButton;
    }

    public void setSecondLayerButton(List<String> secondLayerButton) {
        this.secondLayerButton = secondLayerButton;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
