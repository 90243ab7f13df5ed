/*
 * A custom category that reuses the name and description fields inherited from TCCategory but
 * keeps its own ID, policy link and text, related vendor IDs, nested subcategories, parent link
 * and mandatory flag. The parent link is filled in from outside through setParentCategory, and
 * isSubCategory only reads it. isMandatory combines the category's own flag with those of its
 * subcategories, recursing through any depth of nesting.
 */
package com.zentatix.lib.consent.models.json.privacy;

import com.zentatix.lib.consent.TCPrivacyConfiguration;
import com.zentatix.lib.consent.models.json.iab.TCCategory;

import java.util.List;

public class TCCustomCategory extends TCCategory {

    private Integer ID;
    private String privacy_policy_url;
    private String privacy_policy_text;
    private List<TCCustomCategory> subcategories;
    private List<Integer> related_vendors;
    private TCCustomCategory parentCategory;
    private String isMandatory;

    public List<Integer> getRelated_vendors() {
        return related_vendors;
    }

    public void setRelated_vendors(List<Integer> related_vendors) {
        this.related_vendors = related_vendors;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Integer getId() {
        // Returns this class's private ID field, which setID sets, not any ID held by TCCategory.
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getCategoryType() {
        // Returns the constant 4 for every instance, whatever its fields hold.
        return 4;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrivacy_policy_url() {
        return privacy_policy_url;
    }

    public void setPrivacy_policy_url(String privacy_policy_url) {
        this.privacy_policy_url = privacy_policy_url;
    }

    public String getPrivacy_policy_text() {
        return privacy_policy_text;
    }

    public void setPrivacy_policy_text(String privacy_policy_text) {
        this.privacy_policy_text = privacy_policy_text;
    }

    public List<TCCustomCategory> getSubcategories() {
        return subcategories;
    }

    public boolean isSubCategory() {
        return parentCategory != null;
    }

    public TCCustomCategory getParentCategory() {
        return parentCategory;
    }

    public void setParentCategory(TCCustomCategory parentCategory) {
        this.parentCategory = parentCategory;
    }

    public void setIsMandatory(String isMandatory) {
        this.isMandatory = isMandatory;
    }

    public void setIsMandatory(int isMandatory) {
        // Stores the number as decimal text, so 1 becomes "1" and is later judged by
        // TCPrivacyConfiguration.testIfTrue like any string flag.
        this.isMandatory = isMandatory + "";
    }

    public boolean isMandatory() {
        // A leaf category's own flag counts only when it is non-null and testIfTrue accepts it, so
        // a leaf with a null flag gives false.
        boolean isMandatoryByClientJson =  isMandatory != null && (subcategories == null || subcategories.isEmpty()) && TCPrivacyConfiguration.testIfTrue(isMandatory);
        boolean isMandatoryByItsSubCategory = false;
        //a category with subcategories ignores its own flag and is mandatory if any subcategory is
        if (subcategories != null && !subcategories.isEmpty()) {
            for (TCCustomCategory subCat : subcategories) {
                if (subCat.isMandatory()) {
                    isMandatoryByItsSubCategory = true;
                    break;
                }
            }
        }
        return isMandatoryByClientJson || isMandatoryByItsSubCategory;
    }
    
}
