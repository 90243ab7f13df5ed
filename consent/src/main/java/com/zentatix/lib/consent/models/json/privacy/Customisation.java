package com.zentatix.lib.consent.models.json.privacy;

import java.util.List;

/**
 * The colours of the content and the buttons, and the order of the IAB and custom blocks
 * ("custom" first puts the custom categories and vendors first).
 */
public class Customisation {

    private JsonContentField content;
    private JsonButtonField button;
    private List<String> order;

    public JsonContentField getContent() {
        return content;
    }

    public JsonButtonField getButton() {
        return button;
    }

    public List<String> getOrder() {
        return order;
    }
}
