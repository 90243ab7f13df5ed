/*
 * Builds the row lists for the consent settings screens, links category switches to vendor
 * switches, and turns the current switch state into the key/value consent map that gets saved.
 * Category rows are built once into consentCategoriesViewsElements and found again by index
 * through per-group offsets. Vendor rows are rebuilt for each filter, but they reuse the vendor
 * objects held by the JSON parser, so vendor switch state lives on those objects. Toggling a
 * category updates its sub and parent categories and then the related vendors, writing to the
 * in-memory vendor objects when a vendor list exists and to shared preferences when it does not.
 * Vendor drop-downs and disclosure rows go into the registered adapter, and disclosures are
 * fetched asynchronously through TCEventManager and arrive in onConfigurationResponse.
 */
package com.zentatix.lib.consent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zentatix.lib.consent.models.json.iab.GoogleVendor;
import com.zentatix.lib.consent.models.json.iab.IABDataCategory;
import com.zentatix.lib.consent.models.json.iab.IABFeature;
import com.zentatix.lib.consent.models.json.iab.IABPurpose;
import com.zentatix.lib.consent.models.json.iab.IABSpecialFeature;
import com.zentatix.lib.consent.models.json.iab.IABSpecialPurpose;
import com.zentatix.lib.consent.models.json.iab.IABVendor;
import com.zentatix.lib.consent.models.json.iab.TCCategory;
import com.zentatix.lib.consent.models.json.iab.VendorDisclosures;
import com.zentatix.lib.consent.models.json.privacy.PrivacyJson;
import com.zentatix.lib.consent.models.json.privacy.TCCustomCategory;
import com.zentatix.lib.consent.models.json.privacy.TCCustomVendor;
import com.zentatix.lib.consent.models.json.privacy.TCVendor;
import com.zentatix.lib.consent.models.json.privacy.Texts;
import com.zentatix.lib.consent.models.ui.TCConsentElement;
import com.zentatix.lib.consent.models.ui.TCHeaderElement;
import com.zentatix.lib.consent.models.ui.TCSettingsViewElement;
import com.zentatix.lib.consent.models.ui.TCSimpleLabelElement;
import com.zentatix.lib.consent.models.ui.TCVendorDisclosuresViewElement;
import com.zentatix.lib.consent.models.ui.TCVendorDropDownViewElement;
import com.zentatix.lib.core.TCEventManager;
import com.zentatix.lib.core.TCSharedPreferences;
import com.zentatix.lib.core.TCUser;
import com.zentatix.lib.privacy.TCVendorDetailsFragment;
import com.zentatix.lib.tciab.consent.TCCMPStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCPrivacyUIManager implements TCEventManager.TCConfigurationListener {

    private final TCPrivacyJsonParser jsonParser;
    /**
     * Used for every shared-preferences read and write and for reading the stored AC string.
     */
    Context appContext;
    private TCConsent privacy;
    /**
     * Null until first requested and again after onSaveClick. While it is non-null, its rows are
     * the source of category switch state when consent is collected.
     */
    private ArrayList<TCSettingsViewElement> consentCategoriesViewsElements;
    /**
     * Also serves as a flag. Non-null means the vendor screen has been built since the last save,
     * so vendor switch changes go to the vendor objects instead of straight to shared preferences.
     */
    private ArrayList<TCSettingsViewElement> vendorsViewsElements;

    TCPopUpFragment mHomeFragment;
    /**
     * Refreshed after a subcategory change alters its parent's row, so the visible list matches.
     */
    TCPurposesFragment mManagePurposesFragment;
    TCVendorsFragment mManageVendorsFragment;
    public TCVendorDetailsFragment mVendorDetailsFragment;


    /**
     * After a build, each offset is the list index of the first element of its group. A category's
     * row is therefore its position in the parser's group list plus the group's offset.
     */
    private int purposesOffset;
    private int specialPurposesOffset;
    private int featuresOffset;
    private int specialFeaturesOffset;

    /**
     * Index of the first custom category row. Subcategories have no rows of their own; they are
     * sub elements of their parent's row.
     */
    private int customCategoriesOffset;
    private RecyclerView mVendorsRecycler;
    private TCVendorsViewsListAdapter adapter;
    /**
     * Keyed by vendor id as text. Holds IAB vendors whose drop-down was opened, so a later
     * disclosures response can be matched to its vendor object.
     */
    private HashMap<String, IABVendor> dropDownViewsQueue = new HashMap<>();

    TCPrivacyUIManager(Context context) {
        appContext = context;
        // Registering here means this instance receives every configuration response;
        // onConfigurationResponse filters them by name prefix.
        TCEventManager.getInstance().registerConfigurationListener(this);
        privacy = TCConsent.getInstance();
        jsonParser = privacy.getJsonParser();
    }

    public int getNumIABVendors() {
        return jsonParser.getIabVendors().size();
    }

    /***** Consent categories *****/

    // Get consent views for current language
    List<TCSettingsViewElement> getConsentCategoriesViewsElements() {
        // Populate categories with current language
        if (consentCategoriesViewsElements == null) {
            // The list is built only once and then cached, so switch changes the user makes stay
            // on the same elements until onSaveClick clears the field.
            if (TCConsent.getInstance().enableIAB) {
                initIabUIViewsElements();
            } else {
                initNonIabUIViewsElements();
            }
        }
        return consentCategoriesViewsElements;
    }

    private void initNonIabUIViewsElements() {
        consentCategoriesViewsElements = new ArrayList<>();

        // Non-IAB mode adds no section label, so the first custom category sits directly after the
        // intro rows. For example, with only a title and a content text the offset is 2.
        customCategoriesOffset = addContent();

        for (TCCustomCategory customCategory : getPrivacyJson().getCustomCategories()) {
            final TCConsentElement consentElement = new TCConsentElement(customCategory, true);

            // Custom category keys use the raw id, unlike IAB purposes, which use a derived
            // number.
            final String catKey = "PRIVACY_CAT_" + consentElement.getCategory().getId();
            String catValue = TCSharedPreferences.retrieveInfoFromSharedPreferences(catKey, appContext);

            consentElement.setExplicitlyConsented(catValue);

            if (customCategory.getSubcategories() != null && !customCategory.getSubcategories().isEmpty()) {
                for (TCCustomCategory subCat : customCategory.getSubcategories()) {
                    // The parent link set here is what recheckRelatedCategories later follows to
                    // update the parent's row.
                    subCat.setParentCategory(customCategory);
                    final TCConsentElement subCatUIElement = new TCConsentElement(subCat, true);

                    final String subCatKey = "PRIVACY_CAT_" + subCat.getId();
                    String subCatValue = TCSharedPreferences.retrieveInfoFromSharedPreferences(subCatKey, appContext);

                    subCatUIElement.setExplicitlyConsented(subCatValue);
                    consentElement.addSubElement(subCatUIElement);
                }
            }

            consentCategoriesViewsElements.add(consentElement);
        }
    }

    /**
     * Appends the intro rows to consentCategoriesViewsElements and returns how many were added;
     * callers use that count as the starting offset. Each text is added only when it is non-null
     * and non-empty, so the result ranges from 0 to 5.
     */
    private int addContent() {
        int offset = 0;
        // Consent text
        final String categories_title = getPrivacyJson().getTexts().getPurposes().getTitle();
        final String categories_content = getPrivacyJson().getTexts().getPurposes().getContent();
        final String privacy_policy_text = getPrivacyJson().getTexts().getPurposes().getPrivacy_policy_text();
        final String privacy_policy_url = getPrivacyJson().getTexts().getPurposes().getPrivacy_policy_url();
        final String consent_id_text = getPrivacyJson().getTexts().getPurposes().getConsent_id_text();
        // Add categories header and description to categories views elements
        if (categories_title != null && !categories_title.isEmpty()) {
            consentCategoriesViewsElements.add(new TCHeaderElement(categories_title));
            offset++;
        }

        if (categories_content != null && !categories_content.isEmpty()) {
            consentCategoriesViewsElements.add(new TCSimpleLabelElement(categories_content));
            offset++;
        }

        if (privacy_policy_text != null && !privacy_policy_text.isEmpty()) {
            consentCategoriesViewsElements.add(new TCSimpleLabelElement(0, getPrivacyJson().getTexts().getPurposes().getPrivacy_policy_text()));
            offset++;
        }
        if (privacy_policy_url != null && !privacy_policy_url.isEmpty()) {
            consentCategoriesViewsElements.add(new TCSimpleLabelElement(2, getPrivacyJson().getTexts().getPurposes().getPrivacy_policy_url()));
            offset++;
        }
        if (consent_id_text != null && !consent_id_text.isEmpty()) {
            // The consent id is appended directly after the text, with no separator in between.
            consentCategoriesViewsElements.add(new TCSimpleLabelElement(0, getPrivacyJson().getTexts().getPurposes().getConsent_id_text() + TCUser.getInstance().consentID));
            offset++;
        }
        return offset;
    }

    private void initIabUIViewsElements() {
        consentCategoriesViewsElements = new ArrayList<>();
        // A null or empty order list is handled below by the IAB-first branch.
        List<String> order = jsonParser.getPrivacyJson().getCustomisation().getOrder();
        int offset = addContent();

        // Only the first entry of the order list matters. "custom" in any letter case puts custom
        // categories before the IAB groups; any other value, an empty list or null puts the IAB
        // groups first.
        if (order != null && order.size() > 0 && order.get(0).equalsIgnoreCase("custom")) {
            customCategoriesOffset = offset;
            addCustomCategoriesViewsElements();
            // Read after the custom block has been added, so purposes start right after the last
            // custom row.
            purposesOffset = consentCategoriesViewsElements.size();
            addIABCategoriesViewsElements();

        } else {
            purposesOffset = offset;
            addIABCategoriesViewsElements();
            customCategoriesOffset = consentCategoriesViewsElements.size();
            addCustomCategoriesViewsElements();
        }
    }

    /**
     * Appends the IAB groups in a fixed order: purposes, special purposes, features, special
     * features. Each group gets a header when it is non-empty, and the offsets advance so each
     * ends on the first element of its group.
     */
    private void addIABCategoriesViewsElements() {
        final Texts texts = jsonParser.getPrivacyJson().getTexts();
        try {
            // Purposes
            // Purposes header
            if (!jsonParser.getPurposesIAB().isEmpty()) {
                consentCategoriesViewsElements.add(new TCHeaderElement(texts.getGeneric().getPurposeDef()));
                purposesOffset++;
            }
            // Worked example: entering with purposesOffset 2, the header makes it 3. Four purposes
            // bring specialPurposesOffset to 7, and the special-purpose header makes it 8. Two
            // special purposes bring featuresOffset to 10, and its header to 11.
            specialPurposesOffset = purposesOffset;
            // Purpose elements
            for (IABPurpose cat : jsonParser.getPurposesIAB()) {
                final TCConsentElement consentElement = new TCConsentElement(cat, true);

                // For purpose id 3 the key is "PRIVACY_CAT_" + (6 + TC_PURPOSE_OFFSET - 1). This
                // is the same consent key collectIABCatAndVendorsUiConsents reads and writes.
                String purposeKey = "PRIVACY_CAT_" + ((consentElement.getCategory().getId()) * 2 + TCConsentConstants.TC_PURPOSE_OFFSET - 1);
                String value = TCSharedPreferences.retrieveInfoFromSharedPreferences(purposeKey, appContext);
                consentElement.setExplicitlyConsented(value);
                consentCategoriesViewsElements.add(consentElement);
                specialPurposesOffset++;
            }

            // Special purposes
            // Special purposes header
            if (!jsonParser.getSpecialPurposesIAB().isEmpty()) {
                consentCategoriesViewsElements.add(new TCHeaderElement(texts.getGeneric().getSpecialPurposeDef()));
                specialPurposesOffset++;
            }

            featuresOffset = specialPurposesOffset;

            // Special purposes elements
            for (IABSpecialPurpose cat : jsonParser.getSpecialPurposesIAB()) {
                // Special purposes and features read no stored value. collectConsent never
                // produces keys for them.
                consentCategoriesViewsElements.add(new TCConsentElement(cat, false));
                featuresOffset++;
            }

            // Features
            // Features header
            if (!jsonParser.getFeaturesIAB().isEmpty()) {
                consentCategoriesViewsElements.add(new TCHeaderElement(texts.getGeneric().getFeatureDef()));
                featuresOffset++;
            }

            specialFeaturesOffset = featuresOffset;

            // Features elements
            for (IABFeature cat : jsonParser.getFeaturesIAB()) {
                consentCategoriesViewsElements.add(new TCConsentElement(cat, false));
                specialFeaturesOffset++;
            }

            // Special features
            // Special features header
            if (!jsonParser.getSpecialFeaturesIAB().isEmpty()) {
                consentCategoriesViewsElements.add(new TCHeaderElement(texts.getGeneric().getSpecialFeatureDef()));
                specialFeaturesOffset++;
            }

            // Special features
            for (IABSpecialFeature cat : jsonParser.getSpecialFeaturesIAB()) {
                final TCConsentElement consentElement = new TCConsentElement(cat, true);

                // Special features add their offset once, with no doubling of the id, unlike
                // purposes and vendors.
                String specFeatureKey = "PRIVACY_FEAT_" + (consentElement.getCategory().getId() + TCConsentConstants.TC_SPE_FEATURE_OFFSET);
                String value = TCSharedPreferences.retrieveInfoFromSharedPreferences(specFeatureKey, appContext);
                consentElement.setExplicitlyConsented(value);

                consentCategoriesViewsElements.add(consentElement);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the custom categories after a section label, but only when the parser has client custom
     * categories. The label advances customCategoriesOffset so it points at the first category
     * row.
     */
    private void addCustomCategoriesViewsElements() {
        if (jsonParser.getClientCustomCategories() != null && jsonParser.getClientCustomCategories().size() > 0) {
            consentCategoriesViewsElements.add(new TCSimpleLabelElement(1, getPrivacyJson().getTexts().getOthers().getTitle_purpose()));
            customCategoriesOffset++;
            // Iterates the privacy JSON list, while the guard above and getCustomCategoryElement
            // use getClientCustomCategories. Lookup by index relies on both lists holding the same
            // categories in the same order.
            for (TCCustomCategory customCategory : getPrivacyJson().getCustomCategories()) {
                final TCConsentElement consentElement = new TCConsentElement(customCategory, true);

                final String catKey = "PRIVACY_CAT_" + consentElement.getCategory().getId();
                String catValue = TCSharedPreferences.retrieveInfoFromSharedPreferences(catKey, appContext);

                consentElement.setExplicitlyConsented(catValue);
                // An empty subcategory list simply adds no sub elements.
                if (customCategory.getSubcategories() != null) {
                    for (TCCustomCategory subCat : customCategory.getSubcategories()) {
                        subCat.setParentCategory(customCategory);
                        final TCConsentElement subCatUIElement = new TCConsentElement(subCat, true);
                        final String subCatKey = "PRIVACY_CAT_" + subCat.getId();
                        String subCatValue = TCSharedPreferences.retrieveInfoFromSharedPreferences(subCatKey, appContext);
                        subCatUIElement.setExplicitlyConsented(subCatValue);
                        consentElement.addSubElement(subCatUIElement);
                    }
                }
                consentCategoriesViewsElements.add(consentElement);
            }
        }
    }

    /***** Vendors *****/

    // Generate vendor views for given category

    public List<TCSettingsViewElement> generateVendorsViewElements(TCCategory filterCategory) {
        // enableIAB is read on each call, so the current mode picks the builder every time the
        // vendor list is generated.
        if (TCConsent.getInstance().enableIAB) {
            generateIABVendorsViewsElements(filterCategory);
        } else {
            generateNonIABVendorsViewsElements(filterCategory);
        }
        // a new list has no drop-down rows
        for (TCSettingsViewElement element : vendorsViewsElements) {
            if (element instanceof TCVendor) {
                ((TCVendor) element).setDetailsShown(false);
            }
        }
        return vendorsViewsElements;
    }


    /**
     * The title and content rows are always added first, even when no vendor matches.
     */
    private void generateNonIABVendorsViewsElements(TCCategory filterCategory) {
        final Texts texts = jsonParser.getPrivacyJson().getTexts();
        // Must run before the field is replaced below, because its null check is what tells
        // whether a vendor list already existed.
        initVendorViewsFromSharedPreferences();

        vendorsViewsElements = new ArrayList<>();
        vendorsViewsElements.add(new TCSimpleLabelElement(3, texts.getVendors().getTitle()));
        vendorsViewsElements.add(new TCSimpleLabelElement(texts.getVendors().getContent()));


        // Category type 4 is the custom category type, the only type this builder filters by. Any
        // other filter, or null, shows every custom vendor.
        if (filterCategory != null && filterCategory.getCategoryType() == 4) {
            if (jsonParser.getClientCustomVendors() != null && jsonParser.getClientCustomVendors().size() > 0) {
                for (TCCustomVendor v : jsonParser.getClientCustomVendors()) {
                    if (v.containsCategory((TCCustomCategory) filterCategory)) {
                        vendorsViewsElements.add(v);
                    }
                }
            }
        } else {
            vendorsViewsElements.addAll(jsonParser.getClientCustomVendors());
        }
    }

    // Style 1 is a section label, style 3 a header, anything else a plain label
    private void addSimpleLabelElement(ArrayList<TCSettingsViewElement> viewsElements, String title, int style, Integer index) {
        // A null or empty title adds nothing. A non-null index is an insert position; null appends
        // to the end.
        if (title != null && !title.isEmpty()) {
            if (style == 1) {
                if (index != null) {
                    viewsElements.add(index, new TCSimpleLabelElement(1, title));
                } else {
                    viewsElements.add(new TCSimpleLabelElement(1, title));
                }
            } else if (style == 3) {
                if (index != null) {
                    viewsElements.add(index, new TCHeaderElement(title));
                } else {
                    viewsElements.add(new TCHeaderElement(title));
                }
            } else {
                if (index != null) {
                    viewsElements.add(index, new TCSimpleLabelElement(title));
                } else {
                    viewsElements.add(new TCSimpleLabelElement(title));
                }
            }
        }
    }


    private void generateIABVendorsViewsElements(TCCategory filterCategory) {
        final Texts texts = jsonParser.getPrivacyJson().getTexts();

        // As in the non-IAB builder, this must run while the old list is still in the field.
        initVendorViewsFromSharedPreferences();

        vendorsViewsElements = new ArrayList<>();

        // A type 4 filter shows the custom vendors linked to that category. Any other non-null
        // filter shows the IAB vendors whose containsCategory matches. A null filter builds the
        // full list.
        if (filterCategory != null && filterCategory.getCategoryType() == 4) {

            if (jsonParser.getClientCustomVendors() != null && jsonParser.getClientCustomVendors().size() > 0) {
                for (TCCustomVendor v : jsonParser.getClientCustomVendors()) {
                    if (v.containsCategory((TCCustomCategory) filterCategory)) {
                        vendorsViewsElements.add(v);
                    }
                }
            }
            if (vendorsViewsElements.size() > 0) {
                // The headers go in at positions 0, 1 and 2 after the vendors have been added, and
                // only when at least one vendor matched, so an empty filter result gives an empty
                // list.
                addSimpleLabelElement(vendorsViewsElements, texts.getVendors().getTitle(), 3, 0);
                addSimpleLabelElement(vendorsViewsElements, texts.getVendors().getContent(), 0, 1);
                addSimpleLabelElement(vendorsViewsElements, texts.getOthers().getTitle_vendors(), 1, 2);

            }
        } else if (filterCategory != null) {
            for (IABVendor v : jsonParser.getIabVendors()) {
                if (v.containsCategory(filterCategory)) {
                    vendorsViewsElements.add(v);
                }
            }
            if (vendorsViewsElements.size() > 0) {
                addSimpleLabelElement(vendorsViewsElements, texts.getVendors().getTitle(), 3, 0);
                addSimpleLabelElement(vendorsViewsElements, texts.getVendors().getContent(), 0, 1);
                addSimpleLabelElement(vendorsViewsElements, texts.getVendors().getIABVendorsDef(), 1, 2);
            }
        } else {
            generateAllVendorsViewsElements();
        }
    }

    /**
     * Fills the list with every vendor group in the order given by the customisation order, then
     * puts the title and content rows in front.
     */
    private void generateAllVendorsViewsElements() {
        final Texts texts = jsonParser.getPrivacyJson().getTexts();
        List<String> order = jsonParser.getPrivacyJson().getCustomisation().getOrder();

        if (order != null && order.size() > 0 && order.get(0).equalsIgnoreCase("custom")) {
            if (jsonParser.getClientCustomVendors() != null && jsonParser.getClientCustomVendors().size() > 0) {
                addSimpleLabelElement(vendorsViewsElements, texts.getOthers().getTitle_vendors(), 1, null);
                vendorsViewsElements.addAll(jsonParser.getClientCustomVendors());
            }

            if (jsonParser.getIabVendors() != null && jsonParser.getIabVendors().size() > 0) {
                addSimpleLabelElement(vendorsViewsElements, texts.getVendors().getIABVendorsDef(), 1, null);
                vendorsViewsElements.addAll(jsonParser.getIabVendors());
                // GoogleVendor rows are added only inside the IAB block, so they appear only when
                // there is at least one IAB vendor, and always directly after the IAB vendors.
                if (jsonParser.getGoogleVendors() != null && !jsonParser.getGoogleVendors().isEmpty()) {
                    vendorsViewsElements.add(new TCSimpleLabelElement(1, texts.getVendors().getGoogleVendorsDef()));
                    vendorsViewsElements.addAll(jsonParser.getGoogleVendors());
                }
            }


        } else {
            if (jsonParser.getIabVendors() != null && jsonParser.getIabVendors().size() > 0) {
                addSimpleLabelElement(vendorsViewsElements, texts.getVendors().getIABVendorsDef(), 1, null);
                vendorsViewsElements.addAll(jsonParser.getIabVendors());

                if (jsonParser.getGoogleVendors() != null && !jsonParser.getGoogleVendors().isEmpty()) {
                    vendorsViewsElements.add(new TCSimpleLabelElement(1, texts.getVendors().getGoogleVendorsDef()));
                    vendorsViewsElements.addAll(jsonParser.getGoogleVendors());
                }
            }
            if (jsonParser.getClientCustomVendors() != null && jsonParser.getClientCustomVendors().size() > 0) {
                addSimpleLabelElement(vendorsViewsElements, texts.getOthers().getTitle_vendors(), 1, null);
                vendorsViewsElements.addAll(jsonParser.getClientCustomVendors());
            }
        }

        // The title goes to index 0 and then the content to index 1, which pushes the section
        // labels down.
        if (vendorsViewsElements != null && !vendorsViewsElements.isEmpty()) {
            addSimpleLabelElement(vendorsViewsElements, texts.getVendors().getTitle(), 3, 0);
            addSimpleLabelElement(vendorsViewsElements, texts.getVendors().getContent(), 0, 1);
        }
    }


    // Init vendors views states from shared preferences
    private void initVendorViewsFromSharedPreferences() {
        // Vendor state is read from storage only on the first build after construction or after
        // onSaveClick. Later rebuilds for other filters keep the switch states already held on the
        // shared vendor objects.
        boolean fragmentIsBeingInitialised = vendorsViewsElements == null;
        // We don't want to mess with switches state being updated by user
        // If vendors views are not initialised yet, retrieve switches status from shared preferences
        if (fragmentIsBeingInitialised) {
            if (jsonParser.getIabVendors() != null) {
                for (IABVendor v : jsonParser.getIabVendors()) {
                    // For vendor id 5 the key is "PRIVACY_VEN_" + (10 + TC_VENDOR_OFFSET - 1).
                    // This is the same consent key collectIABCatAndVendorsUiConsents reads when no
                    // vendor list exists.
                    String vendorKey = "PRIVACY_VEN_" + ((v.getId() * 2) + TCConsentConstants.TC_VENDOR_OFFSET - 1);
                    v.setDetailsShown(false);
                    v.setConsentSwitchChecked(getSwitchDefaultValue(vendorKey));
                }
            }
            if (jsonParser.getGoogleVendors() != null && !jsonParser.getGoogleVendors().isEmpty()) {
                // GoogleVendor switches come from the stored AC string: listed ids are on and all
                // others are off. When no string is stored, every GoogleVendor takes
                // switchDefaultState.
                String ACString = TCCMPStorage.getACString(appContext);
                if (ACString != null && !ACString.isEmpty()) {
                    List<String> acceptedATPsIds = getAcceptedAtpsFromSharedPrefs(ACString);
                    for (GoogleVendor v : jsonParser.getGoogleVendors()) {
                        v.setDetailsShown(false);
                        // The id is compared as text because the parsed id list holds strings.
                        v.setConsentSwitchChecked(acceptedATPsIds.contains(v.getId() + ""));
                    }
                } else {
                    for (GoogleVendor v : jsonParser.getGoogleVendors()) {
                        v.setDetailsShown(false);
                        v.setConsentSwitchChecked(TCConsent.getInstance().switchDefaultState);
                    }
                }
            }
            if (jsonParser.getClientCustomVendors() != null) {
                for (TCCustomVendor v : jsonParser.getClientCustomVendors()) {
                    String vendorKey = "PRIVACY_VEN_" + v.getId();
                    v.setDetailsShown(false);
                    v.setConsentSwitchChecked(getSwitchDefaultValue(vendorKey));
                }
            }
        }
    }

    /**
     * A stored "1" gives true and "0" gives false. Any other stored value falls back to
     * TCConsent's switchDefaultState.
     */
    private boolean getSwitchDefaultValue(String vendorKey) {
        String value = TCSharedPreferences.retrieveInfoFromSharedPreferences(vendorKey, appContext);
        if (value.equals("1")) {
            return true;
        }
        if (value.equals("0")) {
            return false;
        }
        return TCConsent.getInstance().switchDefaultState;
    }

    /**
     * Takes the part after the first "~" and splits it on dots. For "2~7.12.35" it returns 7, 12
     * and 35 as strings. With fewer than two parts, or an empty second part, it returns an empty
     * list; "1~" splits into a single part because trailing empty strings are dropped. The list
     * from Arrays.asList has a fixed size, and callers only call contains on it.
     */
    private List<String> getAcceptedAtpsFromSharedPrefs(String ACString) {
        List<String> acceptedATPsIds = new ArrayList<>();
        if (ACString != null && !ACString.isEmpty()) {
            List<String> splitedACString = Arrays.asList(ACString.split("~"));
            if (splitedACString.size() > 1 && !splitedACString.get(1).isEmpty()) {
                String acceptedATPs = splitedACString.get(1);
                acceptedATPsIds = Arrays.asList(acceptedATPs.split("\\."));
            }
        }
        return acceptedATPsIds;
    }


    void setConsentAndRecheckRelatedCategoryState(boolean isChecked, TCConsentElement uiElement) {
        // Mandatory rows ignore toggles entirely, so neither their own state nor any related row
        // or vendor changes.
        if (!uiElement.isMandatoryConsented()) {
            setCategoryConsentState(isChecked, uiElement);
            recheckRelatedCategories(isChecked, uiElement);
        }
    }

    /**
     * Checking a category switches on its linked vendors directly. Unchecking instead rechecks
     * every vendor of that kind and turns off those left with no enabled category, because a
     * vendor may still be covered by another category.
     */
    void setCategoryConsentState(boolean isChecked, TCConsentElement uiElement) {
        uiElement.setExplicitlyConsented(isChecked);
        if (isChecked) {
            acceptRelatedVendorsFor(uiElement.getCategory());
        } else {
            recheckVendorsConsent(uiElement.getCategory().isIabCategory());
        }
    }

    private void recheckRelatedCategories(boolean isChecked, TCConsentElement element) {
        TCCategory cat = element.getCategory();
        // Only custom categories cascade. IAB categories stop after setCategoryConsentState.
        if (cat.isCustomCategory() && !element.isMandatoryConsented()) {
            TCCustomCategory checkedCategory = (TCCustomCategory) cat;
            List<TCConsentElement> uiSubCategories = element.getSubElements();
            if (uiSubCategories != null) {
                for (TCConsentElement subCategory : uiSubCategories) {
                    // Each sub element goes through the full toggle path, so mandatory
                    // subcategories are skipped, and each sub's own recheck then updates this same
                    // parent again.
                    setConsentAndRecheckRelatedCategoryState(isChecked, subCategory);
                }
            }

            if (checkedCategory.getParentCategory() != null) {
                TCCustomCategory parentCategory = checkedCategory.getParentCategory();

                // The parent is found by position through customCategoriesOffset, so it must be a
                // top-level row.
                TCConsentElement parentElement = getCatViewElement(parentCategory);

                // Unchecking turns the parent off only when no other sibling is still consented.
                // For example, with siblings A and B on, unchecking A leaves the parent on, and
                // then unchecking B turns it off. Checking any subcategory always turns the parent
                // on.
                if (!isChecked) {
                    boolean lastOnCategory = true;
                    List<TCConsentElement> familyCategories = parentElement.getSubElements();
                    for (TCConsentElement familyElement : familyCategories) {
                        // The sibling being unchecked is excluded by id, because its element may
                        // already be switched off.
                        if (familyElement.isExplicitlyConsented() && !familyElement.getCategory().getId().equals(checkedCategory.getId())) {
                            lastOnCategory = false;
                            break;
                        }
                    }
                    if (lastOnCategory) {
                        setCategoryConsentState(isChecked, parentElement);
                    }
                } else {
                    setCategoryConsentState(isChecked, parentElement);

                }

                // The parent's row changed outside its own switch, so the purposes screen redraws.
                if (mManagePurposesFragment != null) {
                    mManagePurposesFragment.refreshConsentViews();
                }
            }

        }
    }

    /**
     * The enabled sets are rebuilt from the current rows each time, rather than being tracked
     * through individual changes.
     */
    private void recheckVendorsConsent(boolean isIabCategory) {
        if (isIabCategory) {
            List<Integer> currentlyEnabledPurpose = new ArrayList<>();
            List<Integer> currentlyEnabledSpecialFeatures = new ArrayList<>();
            getCurrentlyEnabledIABCategories(currentlyEnabledPurpose, currentlyEnabledSpecialFeatures);
            recheckIabVendorsConsent(currentlyEnabledPurpose, currentlyEnabledSpecialFeatures);
        } else {
            List<Integer> currentlyEnabledCustomCategories = new ArrayList<>();
            getCurrentlyEnabledCustomCategories(currentlyEnabledCustomCategories);
            recheckCustomVendorsConsent(currentlyEnabledCustomCategories);
        }
    }

    private void getCurrentlyEnabledCustomCategories(List<Integer> currentlyEnabledCustomCategories) {
        for (TCSettingsViewElement catView : consentCategoriesViewsElements) {
            // The exact class check skips header and label rows.
            if (catView.getClass() == TCConsentElement.class) {
                TCConsentElement consentView = (TCConsentElement) catView;
                if (consentView.getCategory().getCategoryType() == 4) {
                    TCCustomCategory category = (TCCustomCategory) consentView.getCategory();
                    // Mandatory categories are not added to the enabled set, so a vendor covered
                    // only by mandatory categories counts as having no enabled category.
                    if (consentView.isExplicitlyConsented() && !category.isMandatory()) {
                        currentlyEnabledCustomCategories.add(category.getId());
                    }
                    if (consentView.getSubElements() != null && consentView.getSubElements().size() > 0) {
                        for (TCConsentElement subCatElement : consentView.getSubElements()) {
                            if (subCatElement.isExplicitlyConsented() && !subCatElement.isMandatoryConsented()) {
                                currentlyEnabledCustomCategories.add(subCatElement.getCategory().getId());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the ids of consented purposes (type 0) and special features (type 3) from the
     * top-level rows. Other types are never added.
     */
    private void getCurrentlyEnabledIABCategories(List<Integer> currentlyEnabledPurpose, List<Integer> currentlyEnabledSpecialFeatures) {
        for (TCSettingsViewElement catView : consentCategoriesViewsElements) {
            if (catView.getClass() == TCConsentElement.class) {
                final TCConsentElement consentView = (TCConsentElement) catView;
                if (consentView.isExplicitlyConsented()) {
                    final TCCategory category = consentView.getCategory();
                    if (category.getCategoryType() == 0) {
                        currentlyEnabledPurpose.add(category.getId());
                    } else if (category.getCategoryType() == 3) {
                        currentlyEnabledSpecialFeatures.add(category.getId());
                    }
                }
            }
        }
    }

    private void recheckCustomVendorsConsent(List<Integer> currentlyEnabledCustomCategories) {
        if (jsonParser.getClientCustomVendors() != null) {
            for (TCCustomVendor vendor : jsonParser.getClientCustomVendors()) {

                // The vendor's categories include both top-level categories and subcategories that
                // list it.
                List<TCCustomCategory> vendorCategories = getCustomCategoriesByVendor(vendor);
                boolean vendorHasEnabledRelatedCat = false;
                for (TCCustomCategory customCategory : vendorCategories) {
                    if (currentlyEnabledCustomCategories.contains(customCategory.getId())) {
                        vendorHasEnabledRelatedCat = true;
                        break;
                    }
                }

                // Without a vendor list, the stored consent key is written "0" directly. With one,
                // only the in-memory switch changes, and storage waits for the save.
                if (!vendorHasEnabledRelatedCat) {
                    if (vendorsViewsElements != null) {
                        vendor.setConsentSwitchChecked(false);
                    } else {
                        String vendorKey = "PRIVACY_VEN_" + vendor.getId();
                        TCSharedPreferences.saveInfoToSharedPreferences(vendorKey, "0", appContext);
                    }
                }
            }
        }
    }

    private void recheckIabVendorsConsent(List<Integer> currentlyEnabledPurpose, List<Integer> currentlyEnabledSpecialFeatures) {
        for (IABVendor v : jsonParser.getIabVendors()) {

            boolean vendorHasEnabledRelatedCat = false;

            // Only consent purposes are checked here, while acceptRelatedVendorsFor also switches
            // vendors on through legitimate-interest purposes. The special-feature loop runs only
            // when no purpose matched.
            for (Integer purposeId : v.getPurposes()) {
                if (currentlyEnabledPurpose.contains(purposeId)) {
                    vendorHasEnabledRelatedCat = true;
                    break;
                }
            }

            if (!vendorHasEnabledRelatedCat) {
                for (Integer purposeId : v.getSpecialFeatures()) {
                    if (currentlyEnabledSpecialFeatures.contains(purposeId)) {
                        vendorHasEnabledRelatedCat = true;
                        break;
                    }
                }
            }

            if (!vendorHasEnabledRelatedCat) {
                if (vendorsViewsElements != null) {
                    v.setConsentSwitchChecked(false);
                } else {
                    String vendorKey = "PRIVACY_VEN_" + ((v.getId() * 2) + TCConsentConstants.TC_VENDOR_OFFSET - 1);
                    TCSharedPreferences.saveInfoToSharedPreferences(vendorKey, "0", appContext);
                }
            }
        }
    }

    /**
     * Turns on every vendor linked to cat. For type 0, that means IAB vendors listing the purpose
     * among their purposes or legitimate-interest purposes. For type 3, IAB vendors listing the
     * special feature. For type 4, custom vendors named in related_vendors. Other types change
     * nothing.
     */
    private void acceptRelatedVendorsFor(TCCategory cat) {
        if (cat.getCategoryType() == 0) {
            for (IABVendor v : jsonParser.getIabVendors()) {

                // The copy keeps addAll from growing the vendor's own purpose list.
                List<Integer> vendorPurposes = new ArrayList<>(v.getPurposes());
                vendorPurposes.addAll(v.getLegIntPurposes());

                for (Integer id : vendorPurposes) {
                    if (cat.getId() != null && cat.getId().equals(id)) {
                        if (vendorsViewsElements != null) {
                            v.setConsentSwitchChecked(true);
                        } else {
                            String vendorKey = "PRIVACY_VEN_" + ((v.getId() * 2) + TCConsentConstants.TC_VENDOR_OFFSET - 1);
                            TCSharedPreferences.saveInfoToSharedPreferences(vendorKey, "1", appContext);
                        }
                        // Stopping at the first match writes each vendor only once.
                        break;
                    }
                }
            }
        } else if (cat.getCategoryType() == 3) {
            for (IABVendor v : jsonParser.getIabVendors()) {
                List<Integer> vendorSpecFeatures = v.getSpecialFeatures();
                for (Integer id : vendorSpecFeatures) {
                    if (cat.getId() != null && cat.getId().equals(id)) {
                        if (vendorsViewsElements != null) {
                            v.setConsentSwitchChecked(true);
                        } else {
                            String vendorKey = "PRIVACY_VEN_" + ((v.getId() * 2) + TCConsentConstants.TC_VENDOR_OFFSET - 1);
                            TCSharedPreferences.saveInfoToSharedPreferences(vendorKey, "1", appContext);
                        }
                        break;
                    }
                }
            }
        } else if (cat.getCategoryType() == 4) {
            TCCustomCategory customCategory = (TCCustomCategory) cat;
            List<Integer> relatedVendorsIds = customCategory.getRelated_vendors();

            // Mandatory custom categories do not switch vendors on. Ids with no matching custom
            // vendor are skipped.
            if (relatedVendorsIds != null && !customCategory.isMandatory()) {
                for (Integer customVendorId : relatedVendorsIds) {
                    TCCustomVendor customVendor = getCustomVendorByID(customVendorId);
                    if (customVendor != null) {
                        if (vendorsViewsElements != null) {
                            customVendor.setConsentSwitchChecked(true);
                        } else {
                            String vendorKey = "PRIVACY_VEN_" + customVendor.getId();
                            TCSharedPreferences.saveInfoToSharedPreferences(vendorKey, "1", appContext);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes to the parser's vendor object with the same id, so the change reaches the instance
     * that collectConsent reads even when a different object was passed in. An unknown id does
     * nothing.
     */
    void setVendorConsentState(boolean isChecked, TCVendor vendor) {
        int index = getVendorIndexById(vendor);
        if (index != -1) {
            if (vendor.isCustomVendor()) {
                jsonParser.getClientCustomVendors().get(index).setConsentSwitchChecked(isChecked);
            } else if (vendor instanceof IABVendor) {
                jsonParser.getIabVendors().get(index).setConsentSwitchChecked(isChecked);
            } else {
                jsonParser.getGoogleVendors().get(index).setConsentSwitchChecked(isChecked);
            }
        }
    }

    /**
     * Returns the vendor's position in the list for its kind: custom, IAB, or otherwise the
     * GoogleVendor list. Returns -1 when no id matches.
     */
    private int getVendorIndexById(TCVendor vendor) {
        if (vendor.isCustomVendor()) {
            for (int i = 0; i < jsonParser.getClientCustomVendors().size(); i++) {
                TCCustomVendor v = jsonParser.getClientCustomVendors().get(i);
                if (v.getId().equals(vendor.getId())) {
                    return i;
                }
            }
        } else if (vendor instanceof IABVendor) {
            for (int i = 0; i < jsonParser.getIabVendors().size(); i++) {
                IABVendor v = jsonParser.getIabVendors().get(i);
                if (v.getId().equals(vendor.getId())) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < jsonParser.getGoogleVendors().size(); i++) {
                GoogleVendor v = jsonParser.getGoogleVendors().get(i);
                if (v.getId().equals(vendor.getId())) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Linear search. Returns null when nothing matches or when there is no custom vendor list.
     */
    TCCustomVendor getCustomVendorByID(int ID) {
        if (jsonParser.getClientCustomVendors() != null) {
            for (TCCustomVendor vendor : jsonParser.getClientCustomVendors()) {
                if (vendor.getId() == ID) {
                    return vendor;
                }
            }
        }
        return null;
    }

    /**
     * Anything that is not an IAB category is cast to TCCustomCategory.
     */
    private TCConsentElement getCatViewElement(TCCategory cat) {
        if (cat.isIabCategory()) {
            return getIabCatViewElement(cat);
        } else {
            return getCustomCatViewElement((TCCustomCategory) cat);
        }
    }

    /**
     * A top-level category is found by position. A subcategory is found by id among its parent
     * row's sub elements. Returns null when the parent row or the id is not found.
     */
    private TCConsentElement getCustomCatViewElement(TCCustomCategory cat) {
        if (cat.isSubCategory()) {
            TCConsentElement parentCategory = getCustomCategoryElement(cat.getParentCategory());
            if (parentCategory != null) {
                List<TCConsentElement> subCategories = parentCategory.getSubElements();
                for (int i = 0; i < subCategories.size(); i++) {
                    TCConsentElement subCatElement = subCategories.get(i);
                    if (subCatElement.getCategory().getId().equals(cat.getId())) {
                        return subCatElement;
                    }
                }
            }
            return null;
        } else {
            return getCustomCategoryElement(cat);
        }
    }

    /**
     * The row index is the position in the parser's group list plus that group's offset. For
     * example, with purposesOffset 3, the purpose at list position 2 is row 5. Types outside 0 to
     * 3 return null.
     */
    private TCConsentElement getIabCatViewElement(TCCategory cat) {
        int elementIndex;
        switch (cat.getCategoryType()) {
            case 0:
                elementIndex = getPurposeIndexById(cat.getId()) + purposesOffset;
                break;
            case 1:
                elementIndex = getSpecPurposeIndexById(cat.getId()) + specialPurposesOffset;
                break;
            case 2:
                elementIndex = getFeatureIndexById(cat.getId()) + featuresOffset;
                break;
            case 3:
                elementIndex = getSpecFeatureIndexById(cat.getId()) + specialFeaturesOffset;
                break;
            default:
                elementIndex = -1;
        }
        if (elementIndex >= 0) {
            return (TCConsentElement) consentCategoriesViewsElements.get(elementIndex);
        } else {
            return null;
        }
    }

    /**
     * Position in getClientCustomCategories plus customCategoriesOffset. This assumes the rows
     * were built from a list with the same order.
     */
    private TCConsentElement getCustomCategoryElement(TCCustomCategory customCategory) {
        for (int i = 0; i < jsonParser.getClientCustomCategories().size(); i++) {
            TCCustomCategory cat = jsonParser.getClientCustomCategories().get(i);
            if (cat.getId().equals(customCategory.getId())) {
                return (TCConsentElement) consentCategoriesViewsElements.get(i + customCategoriesOffset);
            }
        }
        return null;
    }

    /**
     * Returns the position in the parser's special-purpose list, or -1 when the id is absent. The
     * three searches below work the same way on their own groups.
     */
    private int getSpecPurposeIndexById(Integer id) {

        for (int i = 0; i < jsonParser.getSpecialPurposesIAB().size(); i++) {
            TCCategory cat = jsonParser.getSpecialPurposesIAB().get(i);
            if (cat.getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private int getPurposeIndexById(Integer id) {

        for (int i = 0; i < jsonParser.getPurposesIAB().size(); i++) {
            TCCategory cat = jsonParser.getPurposesIAB().get(i);
            if (cat.getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private int getSpecFeatureIndexById(Integer id) {

        for (int i = 0; i < jsonParser.getSpecialFeaturesIAB().size(); i++) {
            TCCategory cat = jsonParser.getSpecialFeaturesIAB().get(i);
            if (cat.getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private int getFeatureIndexById(Integer id) {
        for (int i = 0; i < jsonParser.getFeaturesIAB().size(); i++) {
            TCCategory cat = jsonParser.getFeaturesIAB().get(i);
            if (cat.getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public PrivacyJson getPrivacyJson() {
        // Returns null when no parser is present.
        return jsonParser != null ? jsonParser.getPrivacyJson() : null;
    }

    List<IABPurpose> getPurposesIAB() {
        return jsonParser.getPurposesIAB();
    }

    List<IABSpecialPurpose> getSpecialPurposesIAB() {
        return jsonParser.getSpecialPurposesIAB();
    }

    List<IABSpecialFeature> getSpecialFeaturesIAB() {
        return jsonParser.getSpecialFeaturesIAB();
    }

    List<IABFeature> getFeaturesIAB() {
        return jsonParser.getFeaturesIAB();
    }

    /**
     * Collects top-level categories and their direct subcategories whose related_vendors contains
     * the vendor's id. Only one level of subcategories is searched.
     */
    List<TCCustomCategory> getCustomCategoriesByVendor(TCCustomVendor vendor) {
        List<TCCustomCategory> customCategories = new ArrayList<>();
        if(jsonParser.getClientCustomCategories() != null && jsonParser.getClientCustomCategories().size() > 0 ) {
            for (TCCustomCategory customCategory : jsonParser.getClientCustomCategories()) {
                if (customCategory.getRelated_vendors() != null && customCategory.getRelated_vendors().contains(vendor.getId())) {
                    customCategories.add(customCategory);
                }

                if (customCategory.getSubcategories() != null && customCategory.getSubcategories().size() > 0) {
                    List<TCCustomCategory> subCats = customCategory.getSubcategories();
                    for (TCCustomCategory subCat : subCats) {
                        if (subCat.getRelated_vendors() != null && subCat.getRelated_vendors().contains(vendor.getId())) {
                            customCategories.add(subCat);
                        }
                    }
                }
            }
        }
        return customCategories;
    }

    /**
     * Results keep the parser's list order; the vendor only supplies the ids to match.
     */
    List<IABPurpose> getPurposesByVendor(IABVendor vendor) {
        List<IABPurpose> purposes = new ArrayList<>();
        for (IABPurpose p : jsonParser.getPurposesIAB()) {
            if (vendor.getPurposes().contains(p.getId())) {
                purposes.add(p);
            }
        }
        return purposes;
    }


    List<IABFeature> getFeaturesByVendor(IABVendor vendor) {
        List<IABFeature> features = new ArrayList<>();
        for (IABFeature f : jsonParser.getFeaturesIAB()) {
            if (vendor.getFeatures().contains(f.getId())) {
                features.add(f);
            }
        }
        return features;
    }

    List<IABSpecialPurpose> getSpecialPurposesByVendor(IABVendor vendor) {
        List<IABSpecialPurpose> specP = new ArrayList<>();
        for (IABSpecialPurpose sp : jsonParser.getSpecialPurposesIAB()) {
            if (vendor.getSpecialPurposes().contains(sp.getId())) {
                specP.add(sp);
            }
        }
        return specP;
    }

    List<IABSpecialFeature> getSpecialFeatureByVendor(IABVendor vendor) {
        List<IABSpecialFeature> specF = new ArrayList<>();
        for (IABSpecialFeature sf : jsonParser.getSpecialFeaturesIAB()) {
            if (vendor.getSpecialFeatures().contains(sf.getId())) {
                specF.add(sf);
            }
        }
        return specF;
    }

    /**
     * Returns the same purpose objects as getPurposesByVendor, selected by the vendor's
     * legitimate-interest ids instead.
     */
    public List<IABPurpose> getLegInterestsByVendor(IABVendor vendor) {
        List<IABPurpose> legInterests = new ArrayList<>();
        for (IABPurpose li : jsonParser.getPurposesIAB()) {
            if (vendor.getLegIntPurposes().contains(li.getId())) {
                legInterests.add(li);
            }
        }
        return legInterests;
    }

    public List<IABDataCategory> getDataCategoriesByVendor(IABVendor vendor) {
        List<IABDataCategory> dataCategories = new ArrayList<>();
        for (IABDataCategory dataCategory : jsonParser.getDataCategoriesIAB()) {
            // Data declaration entries are compared as text against id.toString(). A null
            // declaration gives an empty list.
            if (vendor.getDataDeclaration() != null && vendor.getDataDeclaration().contains(dataCategory.getId().toString())) {
                dataCategories.add(dataCategory);
            }
        }
        return dataCategories;
    }

    /**** Save profile consents ****/

    // Collect UI consents and return them as a Map
    Map<String, String> collectConsent() {
        // IAB entries go in first and custom entries second, so when a key appears in both, the
        // custom value replaces the IAB value.
        final Map<String, String> consent = new HashMap<>();

        consent.putAll(collectIABCatAndVendorsUiConsents());

        consent.putAll(collectCustomCatAndVendorsUiConsents());

        return consent;
    }

    // Collect UI consent values and save them
    void onSaveClick() {
        // Collection must happen before the lists are cleared, because it reads switch state from
        // them. After clearing, the next screens reload their state from shared preferences.
        Map<String, String> consent = collectConsent();
        consentCategoriesViewsElements = null;
        vendorsViewsElements = null;

        privacy.saveConsentFromConsentSourceWithPrivacyAction(consent, ETCConsentSource.PrivacyCenter, ETCConsentAction.Save);
    }

    @NonNull
    private Map<String, String> collectIABCatAndVendorsUiConsents() {

        final Map<String, String> consent = new HashMap<>();

        // Outside IAB mode no IAB keys are produced, even if IAB lists were loaded.
        if (!TCConsent.getInstance().enableIAB) {
            return consent;
        }

        for (IABPurpose p : jsonParser.getPurposesIAB()) {

            String consentSwitchValue;

            // When category rows exist, the UI state is used. Otherwise the stored consent key is
            // read, and an empty stored value becomes "0".
            if (consentCategoriesViewsElements != null) {
                final TCConsentElement purposeView = this.getCatViewElement(p);
                consentSwitchValue = purposeView.isExplicitlyConsented() ? "1" : "0";
            } else {
                String purposeKey = "PRIVACY_CAT_" + ((p.getId() * 2) + TCConsentConstants.TC_PURPOSE_OFFSET - 1);
                consentSwitchValue = TCSharedPreferences.retrieveInfoFromSharedPreferences(purposeKey, appContext);
                consentSwitchValue = consentSwitchValue.isEmpty() ? "0" : consentSwitchValue;
            }

            // For id 2, purposeID is 4 + TC_PURPOSE_OFFSET. The key for purposeID - 1 is the
            // consent key read above and in addIABCategoriesViewsElements. Both keys get the same
            // value.
            int purposeID = (p.getId() * 2) + TCConsentConstants.TC_PURPOSE_OFFSET;

            // Purpose 1 only gets the consent key, no legitimate interest key
            if (p.getId() != 1) {
                consent.put("PRIVACY_CAT_" + purposeID, consentSwitchValue);
            }

            consent.put("PRIVACY_CAT_" + (purposeID - 1), consentSwitchValue);
        }


        for (IABSpecialFeature sf : jsonParser.getSpecialFeaturesIAB()) {

            String consentSwitchValue;

            if (consentCategoriesViewsElements != null) {
                final TCConsentElement featureView = this.getCatViewElement(sf);
                consentSwitchValue = featureView.isExplicitlyConsented() ? "1" : "0";
            } else {
                String specFeatureKey = "PRIVACY_FEAT_" + (sf.getId() + TCConsentConstants.TC_SPE_FEATURE_OFFSET);
                consentSwitchValue = TCSharedPreferences.retrieveInfoFromSharedPreferences(specFeatureKey, appContext);
                consentSwitchValue = consentSwitchValue.isEmpty() ? "0" : consentSwitchValue;
            }

            int featureID = sf.getId() + TCConsentConstants.TC_SPE_FEATURE_OFFSET;
            consent.put("PRIVACY_FEAT_" + featureID, consentSwitchValue);
        }


        for (IABVendor v : jsonParser.getIabVendors()) {
            // Same pattern as purposes: the keys for vendorID - 1 and vendorID both receive the
            // single switch value. The stored read uses vendorID - 1.
            int vendorID = (v.getId() * 2) + TCConsentConstants.TC_VENDOR_OFFSET;

            boolean vendorConsentFromUi;

            if (vendorsViewsElements != null) {
                vendorConsentFromUi = v.isConsentSwitchChecked();
            } else {
                String vendorKey = "PRIVACY_VEN_" + ((v.getId() * 2) + TCConsentConstants.TC_VENDOR_OFFSET - 1);
                String vendorConsentValue = TCSharedPreferences.retrieveInfoFromSharedPreferences(vendorKey, appContext);
                // Only an exact "1" counts as consent. An empty or any other stored value gives
                // "0".
                vendorConsentFromUi = !vendorConsentValue.isEmpty() && vendorConsentValue.equals("1");
            }

            consent.put("PRIVACY_VEN_" + (vendorID - 1), vendorConsentFromUi ? "1" : "0");
            consent.put("PRIVACY_VEN_" + vendorID, vendorConsentFromUi ? "1" : "0");
        }

        // "acm_" keys are produced only when the AC string is enabled. Without a vendor list their
        // state comes from the stored AC string, and when nothing is stored every GoogleVendor
        // gets "0".
        if (TCConsent.getInstance().isACStringEnabled() && jsonParser.getGoogleVendors() != null && !jsonParser.getGoogleVendors().isEmpty()) {
            List<String> acceptedAtps = getAcceptedAtpsFromSharedPrefs(TCCMPStorage.getACString(appContext));
            if(vendorsViewsElements != null) {
                for (GoogleVendor v : jsonParser.getGoogleVendors()) {
                    consent.put("acm_" + v.getId(), v.isConsentSwitchChecked() ? "1" : "0");
                }
            } else {
                for (GoogleVendor v : jsonParser.getGoogleVendors()) {
                    consent.put("acm_" + v.getId(), acceptedAtps.contains(v.getId() + "") ? "1" : "0");
                }
            }
        }

        return consent;
    }

    private Map<String, String> collectCustomCatAndVendorsUiConsents() {
        final Map<String, String> consent = new HashMap<>();

        if (jsonParser.getClientCustomCategories() != null) {
            for (TCCustomCategory customCategory : jsonParser.getClientCustomCategories()) {

                String customCatKey = "PRIVACY_CAT_" + customCategory.getId();

                String consentSwitchValue;
                if (consentCategoriesViewsElements != null) {
                    final TCConsentElement customCategoryElement = this.getCatViewElement(customCategory);
                    // Values are "2" for a mandatory category, "1" for consented and "0"
                    // otherwise.
                    consentSwitchValue = getSharedPrefsValueForConsentElement(customCategoryElement);
                } else {
                    String sharedValue = TCSharedPreferences.retrieveInfoFromSharedPreferences(customCatKey, appContext);
                    // With no rows built, mandatory status comes from the category data, and any
                    // stored value other than "1" becomes "0".
                    consentSwitchValue = customCategory.isMandatory() ? "2" : getSharedPrefsValue(sharedValue);
                }

                consent.put(customCatKey, consentSwitchValue);

                if (customCategory.getSubcategories() != null && customCategory.getSubcategories().size() > 0) {
                    for (TCCustomCategory subCategory : customCategory.getSubcategories()) {

                        String subCatKey = "PRIVACY_CAT_" + subCategory.getId();

                        String subCatSwitchValue;
                        if (consentCategoriesViewsElements != null) {
                            // The subcategory's row is found through its parent row's sub
                            // elements.
                            final TCConsentElement customCategoryElement = this.getCatViewElement(subCategory);
                            subCatSwitchValue = getSharedPrefsValueForConsentElement(customCategoryElement);
                        } else {
                            String subCatSharedValue = TCSharedPreferences.retrieveInfoFromSharedPreferences(subCatKey, appContext);
                            subCatSwitchValue = subCategory.isMandatory() ? "2" : getSharedPrefsValue(subCatSharedValue);
                        }
                        consent.put(subCatKey, subCatSwitchValue);
                    }
                }
            }
        }
        if (jsonParser.getClientCustomVendors() != null) {
            for (TCCustomVendor v : jsonParser.getClientCustomVendors()) {
                // Custom vendor keys use the raw id, with no derived number.
                String vendorKey = "PRIVACY_VEN_" + v.getId();

                boolean vendorConsentFromUi;

                if (vendorsViewsElements != null) {
                    vendorConsentFromUi = v.isConsentSwitchChecked();
                } else {
                    String vendorConsentValue = TCSharedPreferences.retrieveInfoFromSharedPreferences(vendorKey, appContext);
                    vendorConsentFromUi = !vendorConsentValue.isEmpty() && vendorConsentValue.equals("1");
                }

                consent.put(vendorKey, vendorConsentFromUi ? "1" : "0");
            }
        }
        return consent;
    }

    /**
     * Null-safe. Only "1" is kept; everything else maps to "0".
     */
    private String getSharedPrefsValue(String sharedValue) {
        if (sharedValue != null && sharedValue.equals("1")) {
            return "1";
        } else {
            return "0";
        }
    }


    /**
     * Mandatory status takes precedence over explicit consent.
     */
    private String getSharedPrefsValueForConsentElement(TCConsentElement customCategoryElement) {
        if (customCategoryElement.isMandatoryConsented()) {
            return "2";
        } else if (customCategoryElement.isExplicitlyConsented()) {
            return "1";
        } else {
            return "0";
        }
    }


    void onRefuseAll(ETCConsentSource source) {
        // Sends the currently collected map with the refuse action. Unlike onSaveClick, the cached
        // lists are not cleared here.
        privacy.saveConsentFromConsentSourceWithPrivacyAction(collectConsent(), source, ETCConsentAction.RefuseAll);
    }

    void onAcceptAll(ETCConsentSource source) {
        privacy.saveConsentFromConsentSourceWithPrivacyAction(collectConsent(), source, ETCConsentAction.AcceptAll);
    }

    public int getSystemColorAccent(Context cnx) {
        TypedValue typedValue = new TypedValue();
        // Reads the colorAccent attribute through the given context's theme.
        TypedArray typedArray = cnx.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        // Falls back to 0 when the attribute has no color value. The array is recycled because
        // TypedArray instances are pooled, so it must not be used afterwards.
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    /**
     * Requires registerAdapter and setVendorsRecycler to have been called first. position is the
     * vendor's row, and the drop-down row is inserted directly below it.
     */
    public void showDropDown(TCVendor vendor, int position) {
        TCVendorDropDownViewElement dropDown = new TCVendorDropDownViewElement(vendor);
        adapter.elements.add(position + 1, dropDown);
        // The notification is posted to the recycler's queue, so it runs after the current pass
        // instead of changing the adapter mid-callback.
        mVendorsRecycler.post(() -> adapter.notifyItemInserted(position + 1));
        if (vendor instanceof IABVendor) {
            IABVendor iabVendor = (IABVendor) vendor;
            // The vendor is queued before any request is made, so a response that arrives later
            // can find it.
            dropDownViewsQueue.put(vendor.getId() + "", iabVendor);
            if (iabVendor.getDisclosures() != null) {
                showDisclosuresView(iabVendor);
            } else if (iabVendor.getDeviceStorageDisclosureUrl() != null && !iabVendor.getDeviceStorageDisclosureUrl().isEmpty()) {
                // The request name carries the vendor id after the fixed prefix;
                // onConfigurationResponse strips the prefix off again.
                TCEventManager.getInstance().callOnConfigurationRequest("tc_iab_disclosures_json_prefix" + vendor.getId(), iabVendor.getDeviceStorageDisclosureUrl());
            }
        }
    }

    @Override
    public void onConfigurationRequest(String name, String url) {

    }

    @Override
    public void onConfigurationResponse(String name, String response) {
        // Only names with the disclosures prefix are handled; all other responses are ignored.
        if (name != null && name.startsWith("tc_iab_disclosures_json_prefix")) {
            Gson g = new Gson();
            VendorDisclosures disclosures = g.fromJson(response, VendorDisclosures.class);
            // Disclosures are applied only when the vendor texts include a domainsDef text.
            if (disclosures != null && getPrivacyJson().getTexts().getVendors() != null && getPrivacyJson().getTexts().getVendors().getDomainsDef() != null) {
                // What remains after the prefix is the id text used as the queue key in
                // showDropDown.
                String vendorId = name.replaceFirst("tc_iab_disclosures_json_prefix", "");
                IABVendor iabVendor = dropDownViewsQueue.get(vendorId);
                if (iabVendor != null) {
                    iabVendor.setDisclosures(disclosures);
                    showDisclosuresView(iabVendor);
                }

            }
        }
    }

    private void showDisclosuresView(IABVendor iabVendor) {
        // indexOf finds the vendor's row. The disclosures go two rows below it, after the
        // drop-down. Nothing is added if the row is gone or the vendor's details are not shown,
        // for example when the drop-down was closed before the response arrived.
        int index = adapter.elements.indexOf(iabVendor);
        if (index >= 0 && iabVendor.isDetailsShown()) {
            adapter.elements.add(index + 2, new TCVendorDisclosuresViewElement(iabVendor));
            mVendorsRecycler.post(() -> adapter.notifyItemInserted(index + 2));
        }
    }

    @Override
    public void onConfigurationChanged(String name, Boolean resetSave, Boolean significantChange) {

    }

    public void registerAdapter(TCVendorsViewsListAdapter tcVendorsViewsListAdapter) {
        adapter = tcVendorsViewsListAdapter;
    }

    /**
     * index is the vendor's row. The disclosure row at index + 2 is removed first, so the
     * drop-down at index + 1 keeps its position for the second removal.
     */
    public void hideDropDown(TCVendor vendor, int index) {
        if (adapter.elements.size() > index + 1) {
            TCSettingsViewElement element = adapter.elements.get(index + 1);

            if (adapter.elements.size() > index + 2 && adapter.elements.get(index + 2) instanceof TCVendorDisclosuresViewElement) {
                TCVendorDisclosuresViewElement disclosuresView = (TCVendorDisclosuresViewElement) adapter.elements.get(index + 2);
                // Reference comparison: the row is removed only if it belongs to this vendor
                // object.
                if (disclosuresView.getVendor() == vendor) {
                    adapter.elements.remove(index + 2);
                    mVendorsRecycler.post(() -> adapter.notifyItemRemoved(index + 2));
                }
            }

            // The row after the vendor is removed only if it is a drop-down; otherwise the list
            // stays unchanged.
            if (element instanceof TCVendorDropDownViewElement) {
                adapter.elements.remove(index + 1);
                mVendorsRecycler.post(() -> adapter.notifyItemRemoved(index + 1));
            }

        }
    }

    public void setVendorsRecycler(RecyclerView mVendorsRecycler) {
        this.mVendorsRecycler = mVendorsRecycler;
    }
}
