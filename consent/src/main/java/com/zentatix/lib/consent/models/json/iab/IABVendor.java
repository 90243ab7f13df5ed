package com.zentatix.lib.consent.models.json.iab;

import com.zentatix.lib.consent.models.json.privacy.TCVendor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A vendor of the IAB vendor list, parsed by Gson.
 */
public class IABVendor extends TCVendor {

    /**
     * Retention in days: the standard one, and by purpose or special purpose ID.
     */
    public static class DataRetention {
        private Integer stdRetention;
        private Map<String, Integer> purposes;
        private Map<String, Integer> specialPurposes;

        public Integer getStdRetention() {
            return stdRetention;
        }

        public Map<String, Integer> getPurposes() {
            return purposes;
        }

        public Map<String, Integer> getSpecialPurposes() {
            return specialPurposes;
        }
    }

    private List<Integer> purposes = new ArrayList<>();
    private List<Integer> legIntPurposes = new ArrayList<>();
    private List<Integer> flexiblePurposes = new ArrayList<>();
    private List<Integer> specialPurposes = new ArrayList<>();
    private List<Integer> features = new ArrayList<>();
    private List<Integer> specialFeatures = new ArrayList<>();
    private List<String> dataDeclaration;
    private DataRetention dataRetention;
    private Long cookieMaxAgeSeconds;
    private Boolean usesNonCookieAccess;
    private String deviceStorageDisclosureUrl;
    private String deletedDate;
    private transient VendorDisclosures disclosures;
    /**
     * The publisher's restriction type by purpose ID.
     */
    private final transient Map<Integer, Integer> publisherRestrictions = new HashMap<>();

    public List<Integer> getPurposes() {
        return purposes;
    }

    public List<Integer> getLegIntPurposes() {
        return legIntPurposes;
    }

    public List<Integer> getSpecialPurposes() {
        return specialPurposes;
    }

    public List<Integer> getFeatures() {
        return features;
    }

    public List<Integer> getSpecialFeatures() {
        return specialFeatures;
    }

    public List<String> getDataDeclaration() {
        return dataDeclaration;
    }

    public DataRetention getDataRetention() {
        return dataRetention;
    }

    public Long getCookieMaxAgeSeconds() {
        return cookieMaxAgeSeconds;
    }

    /**
     * "true" or "false", or "null" when the vendor list does not say.
     */
    public String getUsesNonCookieAccess() {
        return String.valueOf(usesNonCookieAccess);
    }

    public String getDeviceStorageDisclosureUrl() {
        return deviceStorageDisclosureUrl;
    }

    public String getDeletedDate() {
        return deletedDate;
    }

    public VendorDisclosures getDisclosures() {
        return disclosures;
    }

    public void setDisclosures(VendorDisclosures disclosures) {
        this.disclosures = disclosures;
    }

    public Map<Integer, Integer> getPublisherRestrictions() {
        return publisherRestrictions;
    }

    /**
     * Records a publisher restriction as the TCF defines it: 0 the purpose is not allowed, 1 it
     * needs consent, 2 it needs legitimate interest; the last two change only flexible purposes.
     */
    public void applyPublisherRestriction(int purposeId, int restrictionType) {
        publisherRestrictions.put(purposeId, restrictionType);
    }

    /**
     * The purposes the vendor asks consent for once the publisher restrictions apply.
     */
    public List<Integer> getComputedPurposes() {
        List<Integer> computed = new ArrayList<>();
        for (Integer purpose : purposes) {
            Integer restriction = publisherRestrictions.get(purpose);
            if (restriction == null || restriction == 1 || (restriction == 2 && !flexiblePurposes.contains(purpose))) {
                computed.add(purpose);
            }
        }
        for (Integer purpose : legIntPurposes) {
            Integer restriction = publisherRestrictions.get(purpose);
            if (restriction != null && restriction == 1 && flexiblePurposes.contains(purpose)) {
                computed.add(purpose);
            }
        }
        Collections.sort(computed);
        return computed;
    }

    /**
     * By the category's type: a purpose the vendor uses by consent or legitimate interest, a
     * special purpose, a feature or a special feature.
     */
    public boolean containsCategory(TCCategory category) {
        switch (category.getCategoryType()) {
            case 0:
                return purposes.contains(category.getId()) || legIntPurposes.contains(category.getId());
            case 1:
                return specialPurposes.contains(category.getId());
            case 2:
                return features.contains(category.getId());
            case 3:
                return specialFeatures.contains(category.getId());
            default:
                return false;
        }
    }
}
