/*
 * Base for consent categories holding an id, name and plain and legal descriptions; subclasses
 * supply their own category type, and sorting orders categories by ascending id.
 */
package com.zentatix.lib.privacy.models.json.iab;

public abstract class IABCategory implements Comparable<IABCategory> {

    private Integer id;

    private String name;

    private String description;

    private String descriptionLegal;

    protected IABCategory(Integer id, String name, String description, String descriptionLegal){
        this.id = id;
        this.name = name;
        this.description = description;
        this.descriptionLegal = descriptionLegal;
    }

    public abstract int getCategoryType();

    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDescriptionLegal() {
        return descriptionLegal;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int compareTo(IABCategory o) {
        // This compares the boxed ids, so a null id on either side throws NullPointerException,
        // and equal ids give 0.
        return getId().compareTo(o.getId());
    }
}
