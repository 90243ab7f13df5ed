package com.zentatix.lib.consent.models.json.privacy;

/**
 * The content colours, as colour strings.
 */
public class JsonContentField {

    private String backgroundcolor;
    private String fontcolor;
    private String bordercolor;

    public String getBackgroundcolor() {
        return backgroundcolor;
    }

    public String getFontcolor() {
        return fontcolor;
    }

    public String getBordercolor() {
        return bordercolor;
    }
}
