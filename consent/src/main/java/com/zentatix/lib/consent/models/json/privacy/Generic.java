/*
 * Carries generic text strings: labels for buttons such as save, detail, accept-all, refuse-all,
 * back and related-vendors, definition texts for purposes, consents, features and other kinds, a
 * partners link text, words for time units, and a map of extra named values. Every text field is a
 * plain String that stays null until set, so callers must cope with null for any text absent from
 * the source. Only illustrationsButton() does more than read a field, choosing between two
 * spellings of the same key.
 */
package com.zentatix.lib.consent.models.json.privacy;

import java.util.HashMap;
import java.util.Map;

public class Generic {

    /**
     * Button labels, each read and written only through its own getter and setter.
     */
    private String saveButton;
    private String detailButton;
    private String acceptAllButton;
    private String refuseAllButton;
    private String vendorButton;
    private String purposeButton;
    private String legalButton;
    private String illustationsButton; //misspelled key, preferred over illustrationsButton when present
    private String illustrationsButton;
    private String backButton;
    /**
     * Definition texts: each *Def field holds one explanatory text for one kind of item, such as
     * purposes, consents or special features.
     */
    private String purposeDef;
    private String consentDef;
    private String legIntPurposeDef;
    private String dataCategoriesDef;
    private String flexiblePurposeDef;
    private String specialPurposeDef;
    private String featureDef;
    private String specialFeatureDef;
    /**
     * Kept apart from the button labels; like the other text fields it is null when never set.
     */
    private String partnersLinkText;
    private String relatedVendorsButton;
    /**
     * Time-unit words, held as plain text like the other fields; month and day are singular while
     * seconds and hours are plural, matching their getter names.
     */
    private String month;
    private String day;
    private String seconds;
    private String hours;
    private String mandatoryDef;

    /**
     * Starts empty so setAdditionalProperty can add to it directly; the getter returns this same
     * map, not a copy.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getSaveButton() {
        return saveButton;
    }

    public void setSaveButton(String saveButton) {
        this.saveButton = saveButton;
    }

    public String getDetailButton() {
        return detailButton;
    }

    public void setDetailButton(String detailButton) {
        this.detailButton = detailButton;
    }

    public String getAcceptAllButton() {
        return acceptAllButton;
    }

    public void setAcceptAllButton(String acceptAllButton) {
        this.acceptAllButton = acceptAllButton;
    }

    public String getRefuseAllButton() {
        return refuseAllButton;
    }

    public void setRefuseAllButton(String refuseAllButton) {
        this.refuseAllButton = refuseAllButton;
    }

    public String getVendorButton() {
        return vendorButton;
    }

    public void setVendorButton(String vendorButton) {
        this.vendorButton = vendorButton;
    }

    public String getPurposeButton() {
        return purposeButton;
    }

    public void setPurposeButton(String purposeButton) {
        this.purposeButton = purposeButton;
    }

    public String getLegalButton() {
        return legalButton;
    }

    public void setLegalButton(String legalButton) {
        this.legalButton = legalButton;
    }

    public String getBackButton() {
        return backButton;
    }

    public void setBackButton(String backButton) {
        this.backButton = backButton;
    }

    public String getPurposeDef() {
        return purposeDef;
    }

    public void setPurposeDef(String purposeDef) {
        this.purposeDef = purposeDef;
    }

    public String getConsentDef() {
        return consentDef;
    }

    public void setConsentDef(String consentDef) {
        this.consentDef = consentDef;
    }

    public String getLegIntPurposeDef() {
        return legIntPurposeDef;
    }

    public void setLegIntPurposeDef(String legIntPurposeDef) {
        this.legIntPurposeDef = legIntPurposeDef;
    }

    public String getFlexiblePurposeDef() {
        return flexiblePurposeDef;
    }

    public void setFlexiblePurposeDef(String flexiblePurposeDef) {
        this.flexiblePurposeDef = flexiblePurposeDef;
    }

    public String getSpecialPurposeDef() {
        return specialPurposeDef;
    }

    public void setSpecialPurposeDef(String specialPurposeDef) {
        this.specialPurposeDef = specialPurposeDef;
    }

    public String getFeatureDef() {
        return featureDef;
    }

    public void setFeatureDef(String featureDef) {
        this.featureDef = featureDef;
    }

    public String getSpecialFeatureDef() {
        return specialFeatureDef;
    }

    public void setSpecialFeatureDef(String specialFeatureDef) {
        this.specialFeatureDef = specialFeatureDef;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getSeconds() {
        return seconds;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getPartnersLinkText() {
        return partnersLinkText;
    }

    public void setPartnersLinkText(String partnersLinkText) {
        this.partnersLinkText = partnersLinkText;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Adding a name already present replaces its earlier value, as HashMap.put does.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public String getRelatedVendorsButton() {
        return relatedVendorsButton;
    }

    public void setRelatedVendorsButton(String relatedVendorsButton) {
        this.relatedVendorsButton = relatedVendorsButton;
    }

    public String getMandatoryDef() {
        return mandatoryDef;
    }

    public void setMandatoryDef(String mandatoryDef) {
        this.mandatoryDef = mandatoryDef;
    }

    public String getDataCategoriesDef() {
        return dataCategoriesDef;
    }

    public void setDataCategoriesDef(String dataCategoriesDef) {
        this.dataCategoriesDef = dataCategoriesDef;
    }

    /**
     * Returns illustationsButton whenever it is non-null, whatever its content, and otherwise
     * illustrationsButton, so the result is null only when both are null; for example, with the
     * first null and the second set to "Show", the result is "Show". Unlike the other readers in
     * this class, its name lacks the get prefix.
     */
    public String illustrationsButton() {
        return illustationsButton != null ? illustationsButton : illustrationsButton;
    }
}
