package com.zentatix.lib.consent.models.json.privacy;

import com.zentatix.lib.consent.models.ui.TCSettingsViewElement;

import java.util.List;

/**
 * Base of the IAB, Google and custom vendors: the fields read from their JSON, and the state of
 * the vendor's row (consent switch, details shown).
 */
public abstract class TCVendor extends TCSettingsViewElement implements Comparable<TCVendor> {

    /**
     * A vendor's policy links in one language.
     */
    public static class IABVendorPolicyURL {
        public String langId;
        public String privacy;
        public String legIntClaim;
    }

    private Integer id;
    private String name;
    private String policyUrl;
    private List<IABVendorPolicyURL> urls;
    private transient boolean consentSwitchChecked;
    private transient boolean detailsShown;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public List<IABVendorPolicyURL> getUrls() {
        return urls;
    }

    public boolean isCustomVendor() {
        return false;
    }

    public boolean isConsentSwitchChecked() {
        return consentSwitchChecked;
    }

    public void setConsentSwitchChecked(boolean consentSwitchChecked) {
        this.consentSwitchChecked = consentSwitchChecked;
    }

    public boolean isDetailsShown() {
        return detailsShown;
    }

    public void setDetailsShown(boolean detailsShown) {
        this.detailsShown = detailsShown;
    }

    /**
     * Vendor rows use view type 3.
     */
    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public int compareTo(TCVendor o) {
        return getId().compareTo(o.getId());
    }
}
