/*
 * Holds a button's colors as strings (font, background, disabled background and link) plus a map
 * of extra named values; each color is null until set.
 */
package com.zentatix.lib.consent.models.json.privacy;

import java.util.HashMap;
import java.util.Map;

public class JsonButtonField {

    private String fontcolor;
    private String backgroundcolor;
    private String disabledBackground;
    /**
     * Starts empty so setAdditionalProperty can add to it at once; getAdditionalProperties returns
     * this same map.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    private String linkcolor;

    public String getFontcolor() {
        return fontcolor;
    }

    public void setFontcolor(String fontcolor) {
        this.fontcolor = fontcolor;
    }

    public String getBackgroundcolor() {
        return backgroundcolor;
    }

    public void setBackgroundcolor(String backgroundcolor) {
        this.backgroundcolor = backgroundcolor;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public String getLinkcolor() {
        return linkcolor;
    }

    /**
     * A repeated name overwrites its earlier value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public String getDisabledBackground() {
        return disabledBackground;
    }

    public void setDisabledBackground(String disabledBackground) {
        this.disabledBackground = disabledBackground;
    }

}
