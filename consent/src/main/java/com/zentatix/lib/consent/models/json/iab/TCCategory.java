/*
 * Holds the id, texts and illustrations shared by every category kind, leaving only
 * getCategoryType to each subclass; isIabCategory, isCustomCategory and the ordering build on that
 * type and on the id.
 */
package com.zentatix.lib.consent.models.json.iab;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the IAB categories and of the custom categories. The category type tells them apart: 0
 * purpose, 1 special purpose, 2 feature, 3 special feature, 4 custom category.
 */
public abstract class TCCategory implements Comparable<TCCategory> {

    private Integer id;
    protected String name;
    protected String description;
    private String descriptionLegal;
    private List<String> illustrations;

    /**
     * Leaves every field null; only name and description are open to subclasses, so getId returns
     * null unless something else sets it.
     */
    protected TCCategory() {
    }

    protected TCCategory(Integer id, String name, String description, String descriptionLegal, JSONArray illustrations) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.descriptionLegal = descriptionLegal;
        // A null array leaves illustrations null rather than empty; optString turns each entry
        // into a string, whatever its JSON type.
        if (illustrations != null) {
            this.illustrations = new ArrayList<>();
            for (int i = 0; i < illustrations.length(); i++) {
                this.illustrations.add(illustrations.optString(i));
            }
        }
    }

    public abstract int getCategoryType();

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionLegal() {
        return descriptionLegal;
    }

    public List<String> getIllustrations() {
        return illustrations;
    }

    public boolean isIabCategory() {
        return getCategoryType() < 4;
    }

    public boolean isCustomCategory() {
        return getCategoryType() == 4;
    }

    @Override
    public int compareTo(TCCategory o) {
        // Ids are unboxed, so a category whose id was never set throws NullPointerException when
        // sorted; an IAB and a custom category with the same id compare as equal.
        return getId().compareTo(o.getId());
    }
}
