/*
 * Holds one IAB data category's id, name and description, fixed at construction; instances sort by
 * id, ascending.
 */
package com.zentatix.lib.consent.models.json.iab;

/**
 * An IAB data category, which vendors list in their data declaration.
 */
public class IABDataCategory implements Comparable<IABDataCategory> {

    private final Integer id;
    private final String name;
    private final String description;

    public IABDataCategory(Integer id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int compareTo(IABDataCategory o) {
        // Both ids are unboxed here, so a null id on either side throws NullPointerException.
        return id.compareTo(o.id);
    }
}
