/*
 * Reads the "privacy" configuration into a PrivacyJson model and, when IAB is enabled on
 * TCConsent, turns the "vendor-list" file (and optionally "google-atp-list") into sorted lists of
 * purposes, special purposes, features, special features, data categories, vendors and Google
 * vendors. The constructor drives the whole chain: parsePrivacyJson, then parseIABFiles, which
 * runs parseIABJson, parseIABTranslatableItems and parseIABObjects, and finally
 * parseGoogleProviders. Later steps read state left by earlier ones: mPrivacyJson supplies the
 * vendor filters, iabJsonObject and iabJsonTranslationObject hold the raw JSON, and iabVendors
 * must be filled before publisher restrictions and category pruning run. Each JSONException is
 * caught and logged or printed, so a failure leaves the affected lists empty or partly filled.
 */
package com.zentatix.lib.consent;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zentatix.lib.consent.models.json.iab.GoogleVendor;
import com.zentatix.lib.consent.models.json.iab.IABDataCategory;
import com.zentatix.lib.consent.models.json.iab.IABFeature;
import com.zentatix.lib.consent.models.json.iab.IABPurpose;
import com.zentatix.lib.consent.models.json.iab.IABSpecialFeature;
import com.zentatix.lib.consent.models.json.iab.IABSpecialPurpose;
import com.zentatix.lib.consent.models.json.iab.IABVendor;
import com.zentatix.lib.consent.models.json.privacy.PrivacyJson;
import com.zentatix.lib.consent.models.json.privacy.TCCustomCategory;
import com.zentatix.lib.consent.models.json.privacy.TCCustomVendor;
import com.zentatix.lib.consent.models.json.privacy.Texts;
import com.zentatix.lib.core.TCConfigurationFile;
import com.zentatix.lib.core.TCConfigurationFileFactory;
import com.zentatix.lib.core.TCLogger;
import com.zentatix.lib.tciab.consent.TCCMPStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every parsed result in package-visible fields; the getters hand out these same list
 * objects, so callers see any later reparse or pruning.
 */
public class TCPrivacyJsonParser {

    /**
     * Used only when storing the built publisher restriction strings through TCCMPStorage.
     */
    final Context appContext;

    /**
     * Deserialized privacy configuration; its texts, categories and vendors may be overwritten
     * with translated versions, and its vendor lists act as filters for IAB and Google vendors.
     */
    private PrivacyJson mPrivacyJson;

    /**
     * The lists start empty so the getters return empty lists rather than null when IAB is
     * disabled or parsing stops early.
     */
    List<IABPurpose> purposesIAB;
    List<IABSpecialPurpose> specialPurposesIAB;
    List<IABSpecialFeature> specialFeaturesIAB;
    List<IABFeature> featuresIAB;
    /**
     * Filled from the same "purposes" object as purposesIAB, and filterCategoriesByVendors does
     * not prune it.
     */
    List<IABPurpose> legInterestsIAB;
    List<IABDataCategory> dataCategoriesIAB;
    List<IABVendor> iabVendors;
    /**
     * Raw vendor list set by parseIABJson; vendors, data categories and untranslated categories
     * are read from it.
     */
    JSONObject iabJsonObject;
    /**
     * Translated purposes file; when non-null the four category lists are read from it instead of
     * iabJsonObject; set to null for "en" and left unchanged when no consent language is set.
     */
    JSONObject iabJsonTranslationObject;
    /**
     * Not initialised here, so it stays null unless parseGoogleProviders runs.
     */
    private List<GoogleVendor> googleVendors;

    public TCPrivacyJsonParser(Context context) {
        appContext = context;

        purposesIAB = new ArrayList<>();

        specialPurposesIAB = new ArrayList<>();

        featuresIAB = new ArrayList<>();

        specialFeaturesIAB = new ArrayList<>();

        legInterestsIAB = new ArrayList<>();

        dataCategoriesIAB = new ArrayList<>();

        iabVendors = new ArrayList<>();

        // Must run before the IAB files, because vendor and Google filtering read the lists in
        // mPrivacyJson.
        parsePrivacyJson();

        // enableIAB is read only once, at construction; changing it later does not trigger a
        // parse.
        if(TCConsent.getInstance().enableIAB)
            parseIABFiles();
    }

    void parsePrivacyJson() {

        // The full privacy file is deserialized with Gson; parsePrivacyTranslatedItems later reads
        // the same file again as raw JSON.
        String stringJSON = TCConfigurationFileFactory.getInstance().getConfigurationFile("privacy").getFullJson();

        Gson g = new Gson();

        mPrivacyJson = g.fromJson(stringJSON, PrivacyJson.class);

        // Must come after mPrivacyJson is assigned, since the translation step calls its setters.
        parsePrivacyTranslatedItems();
    }

    void parseIABFiles() {

        parseIABJson();

        // When the AC string is disabled the ATP list is never read and googleVendors stays null.
        if(TCConsent.getInstance().isACStringEnabled()) {
            parseGoogleProviders();
        }
    }

    private void parseGoogleProviders() {

        TCConfigurationFile atpList = TCConfigurationFileFactory.getInstance().getConfigurationFile("google-atp-list");

        List<GoogleVendor> vendors = new ArrayList<>();
        // Null or empty filter means every provider is kept; otherwise only providers whose id,
        // turned into a string, is listed (id 89 matches "89").
        List<String> filter = null;
        if(mPrivacyJson != null)
            filter = mPrivacyJson.getInformation().getGoogle_vendors();

        try {
            JSONObject googleAtpJson = new JSONObject(atpList.getFullJson());
            Gson g = new Gson();
            JSONObject googleVendorsJson = googleAtpJson.getJSONObject("providers");
            Iterator<String> keys = googleVendorsJson.keys();

            if(filter != null && !filter.isEmpty()) {
                while (keys.hasNext()) {
                    String key = keys.next();
                    String googleVendorJson = googleVendorsJson.getString(key);
                    GoogleVendor gVendor = g.fromJson(googleVendorJson, GoogleVendor.class);
                    if(filter.contains(gVendor.getId()+""))
                        vendors.add(gVendor);
                }
            } else {
                while (keys.hasNext()) {
                    String key = keys.next();
                    String googleVendorJson = googleVendorsJson.getString(key);
                    GoogleVendor gVendor = g.fromJson(googleVendorJson, GoogleVendor.class);
                    vendors.add(gVendor);
                }
            }

            // Sorted by GoogleVendor's own ordering; on a JSONException this is skipped and the
            // partly filled list is still assigned below.
            Collections.sort(vendors);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        googleVendors = vendors;
    }



    void parseIABJson() {
        TCConfigurationFile vendorList = TCConfigurationFileFactory.getInstance().getConfigurationFile("vendor-list");

        try {
            iabJsonObject = new JSONObject(vendorList.getFullJson());
            // The policy version is stored on the TCConsent singleton before any category is
            // parsed; a missing key throws and skips parseIABTranslatableItems, leaving every list
            // empty.
            TCConsent.getInstance().tcfPolicyVersion = (Integer)iabJsonObject.get("tcfPolicyVersion");

            parseIABTranslatableItems();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void parseIABVendors() {

        // A fresh list, so parsing again does not add vendors twice.
        iabVendors = new ArrayList<>();

        try {
            Gson g = new Gson();
            JSONObject iabVendorsJson = iabJsonObject.getJSONObject("vendors");

            Iterator<String> keys = iabVendorsJson.keys();
            List<String> filter = null;
            if(mPrivacyJson != null)
                filter = mPrivacyJson.getInformation().getVendorList();

            // Unlike the Google filter, this compares the JSON object keys, not the parsed vendor
            // ids, against the privacy vendor list.
            if(filter != null && !filter.isEmpty()) {
                while (keys.hasNext()) {
                    String key = keys.next();
                    if(filter.contains(key)) {
                        String iabVendorJson = iabVendorsJson.getString(key);
                        IABVendor iabVendor = g.fromJson(iabVendorJson, IABVendor.class);
                        // Vendors carrying a deleted date are dropped in both branches.
                        if(iabVendor.getDeletedDate() == null)
                            iabVendors.add(iabVendor);
                    }
                }
            } else {
                while (keys.hasNext()) {
                    String key = keys.next();
                    String iabVendorJson = iabVendorsJson.getString(key);
                    IABVendor iabVendor = g.fromJson(iabVendorJson, IABVendor.class);
                    if(iabVendor.getDeletedDate() == null)
                        iabVendors.add(iabVendor);
                }
            }

            Collections.sort(iabVendors);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void parsePublisherRestrictions()
    {
        // The file is optional; its expected shape is
        // publisher.restrictions.{purposeId}.{vendorId} with an integer restriction type.
        TCConfigurationFile pubConf = TCConfigurationFileFactory.getInstance().getConfigurationFile("TCIABPublisherRestrictions");

        if(pubConf != null) {
            try {
                JSONObject jsonConf = new JSONObject(pubConf.getFullJson());

                JSONObject restrictions = jsonConf.getJSONObject("publisher").getJSONObject("restrictions");

                Iterator<String> purposes = restrictions.keys();

                // Maps each purpose ID string to a string holding one restriction character per
                // vendor ID, at index vendorID-1.
                HashMap<String, String> dataRestrictions = new HashMap<String, String>();

                while (purposes.hasNext()) {
                    String pkey = purposes.next();

                    int purposeID = Integer.parseInt(pkey);

                    JSONObject purpose = restrictions.getJSONObject(pkey);

                    Iterator<String> vendors = purpose.keys();

                    while (vendors.hasNext()) {
                        String vkey = vendors.next();

                        int vendorID = Integer.parseInt(vkey);

                        // Restrictions naming a vendor that is not in iabVendors (filtered out,
                        // deleted or unknown) are ignored, both on the vendor object and in the
                        // stored strings.
                        IABVendor vendor = getVendorByID(vendorID);

                        if (vendor != null) {
                            vendor.applyPublisherRestriction(purposeID, purpose.getInt(vkey));

                            // Character.forDigit turns the type into a character, e.g. 2 becomes
                            // '2'; a value outside 0..9 gives the null character.
                            addVendorRestriction(dataRestrictions, pkey, vendorID, Character.forDigit(purpose.getInt(vkey), 10));
                        }
                    }
                }

                // Saved even when no restriction matched, in which case the map is empty.
                TCCMPStorage.setPublisherRestrictions(appContext, dataRestrictions);
            } catch (JSONException e) {
                // On failure nothing is saved, but restrictions already applied to vendor objects
                // stay in place.
                TCLogger.getInstance().logMessage("Error parsing publisher restrictions: "+e.getMessage(), Log.ERROR);
            }
        }
    }


    /**
     * Linear scan over iabVendors returning the first vendor with that id, or null when none
     * matches.
     */
    IABVendor getVendorByID(int ID)
    {
        IABVendor ret = null;

        if(iabVendors != null) {
            for (IABVendor vendor : iabVendors) {
                if (vendor.getId() == ID) {
                    ret = vendor;
                    break;
                }
            }
        }

        return ret;
    }



    /**
     * Grows the purpose's string with '1' up to vendorID characters, then overwrites the vendor's
     * position; e.g. existing "11", vendorID 5 and restriction '0' give "11111" then "11110". A
     * vendorID below 1 makes setCharAt fail.
     */
    static void addVendorRestriction(HashMap<String, String> dataRestrictions, String purposeID, int vendorID, char restriction)
    {
        StringBuilder vendorRestriction = new StringBuilder();

        if(dataRestrictions != null && dataRestrictions.get(purposeID) != null)
            vendorRestriction = new StringBuilder(dataRestrictions.get(purposeID));

        // When the string is already long enough, diff is zero or negative, so no padding is added
        // and the character is just replaced.
        int diff = vendorID-vendorRestriction.length();

        if(diff > 0) {
            for(int i=0;i<diff;i++)
                vendorRestriction.append("1");
        }

        vendorRestriction.setCharAt(vendorID-1, restriction);

        dataRestrictions.put(purposeID, vendorRestriction.toString());
    }


    /**
     * The order matters: categories first, then vendors, then publisher restrictions and pruning,
     * which both look up iabVendors; a JSONException in any category step skips every later step.
     */
    void parseIABObjects() throws JSONException {
        purposesIAB = parseIABPurposes();
        specialPurposesIAB = parseIABSpecialPurposes();
        featuresIAB = parseIABFeatures();
        specialFeaturesIAB = parseIABSpecialFeatures();
        legInterestsIAB = parseIABLegInterests();

        // Data categories are always read from the untranslated vendor list.
        dataCategoriesIAB = parseIABDataCategories();

        parseIABVendors();

        parsePublisherRestrictions();

        filterCategoriesByVendors();
    }

    List<IABSpecialFeature> parseIABSpecialFeatures() throws JSONException
    {
        JSONObject json;
        // The translation file, when loaded, must contain this key or the exception stops
        // parseIABObjects.
        if (iabJsonTranslationObject != null)
            json = iabJsonTranslationObject.getJSONObject("specialFeatures");
        else
            json = iabJsonObject.getJSONObject("specialFeatures");

        Iterator<String> keys = json.keys();
        List<IABSpecialFeature> specFeatures = new ArrayList<>();

        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject iabCatJson = json.getJSONObject(key);
            IABSpecialFeature specialFeature = parseIABSpecialFeature(iabCatJson);
            specFeatures.add(specialFeature);
        }

        // Sorted with the natural ordering of the model class, independent of JSON key order.
        Collections.sort(specFeatures);

        return specFeatures;
    }

    List<IABFeature> parseIABFeatures() throws JSONException
    {
        JSONObject json;
        if (iabJsonTranslationObject != null)
            json = iabJsonTranslationObject.getJSONObject("features");
        else
            json = iabJsonObject.getJSONObject("features");

        Iterator<String> keys = json.keys();
        List<IABFeature> features = new ArrayList<>();

        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject iabCatJson = json.getJSONObject(key);
            IABFeature feature = parseIABFeature(iabCatJson);
            features.add(feature);
        }

        Collections.sort(features);

        return features;
    }

    List<IABSpecialPurpose> parseIABSpecialPurposes() throws JSONException
    {
        JSONObject json;
        if(iabJsonTranslationObject != null)
            json = iabJsonTranslationObject.getJSONObject("specialPurposes");
        else
            json = iabJsonObject.getJSONObject("specialPurposes");

        Iterator<String> keys = json.keys();
        List<IABSpecialPurpose> specPurps = new ArrayList<>();

        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject iabCatJson = json.getJSONObject(key);
            IABSpecialPurpose purpose = parseIABSpecialPurpose(iabCatJson);
            specPurps.add(purpose);
        }

        Collections.sort(specPurps);

        return specPurps;
    }

    List<IABPurpose> parseIABPurposes() throws JSONException
    {
        JSONObject iabPurposesJson;
        if(iabJsonTranslationObject != null)
            iabPurposesJson = iabJsonTranslationObject.getJSONObject("purposes");
        else
            iabPurposesJson = iabJsonObject.getJSONObject("purposes");

        Iterator<String> keys = iabPurposesJson.keys();
        List<IABPurpose> purposes = new ArrayList<>();

        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject iabPurposeJson = iabPurposesJson.getJSONObject(key);
            IABPurpose purpose = parseIABPurpose(iabPurposeJson);
            purposes.add(purpose);
        }

        Collections.sort(purposes);

        return purposes;
    }

    /**
     * Reads the same "purposes" object as parseIABPurposes and builds the same entries, kept as a
     * separate list.
     */
    List<IABPurpose> parseIABLegInterests() throws JSONException
    {
        JSONObject iabPurposesJson;
        if(iabJsonTranslationObject != null)
            iabPurposesJson = iabJsonTranslationObject.getJSONObject("purposes");
        else
            iabPurposesJson = iabJsonObject.getJSONObject("purposes");

        Iterator<String> keys = iabPurposesJson.keys();
        List<IABPurpose> legitimateInterests = new ArrayList<>();

        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject iabPurposeJson = iabPurposesJson.getJSONObject(key);
            IABPurpose purpose = parseIABPurpose(iabPurposeJson);
            legitimateInterests.add(purpose);
        }

        Collections.sort(legitimateInterests);

        return legitimateInterests;
    }


    /**
     * The "dataCategories" section is optional; when absent an empty list is returned instead of
     * throwing.
     */
    private List<IABDataCategory> parseIABDataCategories() throws JSONException {

        JSONObject iabDataCategoriesJson;

        iabDataCategoriesJson = iabJsonObject.has("dataCategories")?iabJsonObject.getJSONObject("dataCategories"):null;

        List<IABDataCategory> dataCategories = new ArrayList<>();

        if(iabDataCategoriesJson != null) {
            Iterator<String> keys = iabDataCategoriesJson.keys();


            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject iabDataCategoryJson = iabDataCategoriesJson.getJSONObject(key);
                IABDataCategory dataCategory = parseIABDataCategory(iabDataCategoryJson);
                dataCategories.add(dataCategory);
            }

            Collections.sort(dataCategories);
        }


        return dataCategories;
    }




    /**
     * Each field is optional and becomes null when missing; "illustrations" is passed on as the
     * raw JSONArray.
     */
    IABPurpose parseIABPurpose(JSONObject iabObjectJson) throws JSONException
    {
        Integer id = iabObjectJson.has("id") ? iabObjectJson.getInt("id") : null;

        String name = iabObjectJson.has("name") ? iabObjectJson.getString("name") : null;
        String description = iabObjectJson.has("description") ? iabObjectJson.getString("description") : null;
        String descriptionLegal = iabObjectJson.has("descriptionLegal") ? iabObjectJson.getString("descriptionLegal") : null;

        JSONArray illustrations = iabObjectJson.has("illustrations") ? (JSONArray) iabObjectJson.get("illustrations") : null;

        return new IABPurpose(id, name, description, descriptionLegal, illustrations);
    }

    IABSpecialPurpose parseIABSpecialPurpose(JSONObject iabCatJson) throws JSONException
    {
        Integer id = iabCatJson.has("id") ? iabCatJson.getInt("id") : null;

        String name = iabCatJson.has("name") ? iabCatJson.getString("name") : null;
        String description = iabCatJson.has("description") ? iabCatJson.getString("description") : null;
        String descriptionLegal = iabCatJson.has("descriptionLegal") ? iabCatJson.getString("descriptionLegal") : null;

        JSONArray illustrations = iabCatJson.has("illustrations") ? (JSONArray) iabCatJson.get("illustrations") : null;

        return new IABSpecialPurpose(id, name, description, descriptionLegal, illustrations);
    }

    IABFeature parseIABFeature(JSONObject iabCatJson) throws JSONException
    {
        Integer id = iabCatJson.has("id") ? iabCatJson.getInt("id") : null;

        String name = iabCatJson.has("name") ? iabCatJson.getString("name") : null;
        String description = iabCatJson.has("description") ? iabCatJson.getString("description") : null;
        String descriptionLegal = iabCatJson.has("descriptionLegal") ? iabCatJson.getString("descriptionLegal") : null;

        JSONArray illustrations = iabCatJson.has("illustrations") ? (JSONArray) iabCatJson.get("illustrations") : null;

        return new IABFeature(id, name, description, descriptionLegal, illustrations);
    }

    IABSpecialFeature parseIABSpecialFeature(JSONObject iabCatJson) throws JSONException
    {
        Integer id = iabCatJson.has("id") ? iabCatJson.getInt("id") : null;

        String name = iabCatJson.has("name") ? iabCatJson.getString("name") : null;
        String description = iabCatJson.has("description") ? iabCatJson.getString("description") : null;
        String descriptionLegal = iabCatJson.has("descriptionLegal") ? iabCatJson.getString("descriptionLegal") : null;

        JSONArray illustrations = iabCatJson.has("illustrations") ? (JSONArray) iabCatJson.get("illustrations") : null;

        return new IABSpecialFeature(id, name, description, descriptionLegal, illustrations);
    }

    /**
     * Reads only id, name and description; missing fields become null.
     */
    IABDataCategory parseIABDataCategory(JSONObject iabCatJson) throws JSONException
    {
        Integer id = iabCatJson.has("id") ? iabCatJson.getInt("id") : null;

        String name = iabCatJson.has("name") ? iabCatJson.getString("name") : null;
        String description = iabCatJson.has("description") ? iabCatJson.getString("description") : null;

        return new IABDataCategory(id, name, description);
    }


    /**
     * When the privacy vendor list is non-empty, keeps only category entries used by at least one
     * retained vendor; e.g. vendors with purposes {1,3} and legitimate-interest purposes {2} leave
     * purposes 1, 2 and 3. Legitimate interests and data categories are left as parsed.
     */
    void filterCategoriesByVendors()
    {
        if(mPrivacyJson != null) {

            List<String> customVendorsIDs = mPrivacyJson.getInformation().getVendorList();

            if(customVendorsIDs != null && !customVendorsIDs.isEmpty()) {

                Set<Integer> customPurposesIds = new HashSet<>();
                Set<Integer> customSpecPurposesIds = new HashSet<>();
                Set<Integer> customFeaturesIds = new HashSet<>();
                Set<Integer> customSpecFeaturesIds = new HashSet<>();

                // Purposes count whether a vendor lists them as computed purposes or as
                // legitimate-interest purposes.
                for (IABVendor v : iabVendors) {
                    customPurposesIds.addAll(v.getComputedPurposes());
                    customPurposesIds.addAll(v.getLegIntPurposes());
                    customSpecPurposesIds.addAll(v.getSpecialPurposes());
                    customFeaturesIds.addAll(v.getFeatures());
                    customSpecFeaturesIds.addAll(v.getSpecialFeatures());
                }

                // Iterator.remove deletes entries while walking the list without a
                // ConcurrentModificationException; an entry whose id is null is removed too.
                Iterator<IABPurpose> iterP = purposesIAB.iterator();
                while (iterP.hasNext()) {
                    if (!customPurposesIds.contains(iterP.next().getId())) {
                        iterP.remove();
                    }
                }

                Iterator<IABSpecialPurpose> iterSp = specialPurposesIAB.iterator();
                while (iterSp.hasNext()) {
                    if (!customSpecPurposesIds.contains(iterSp.next().getId())) {
                        iterSp.remove();
                    }
                }

                Iterator<IABFeature> iterF = featuresIAB.iterator();
                while (iterF.hasNext()) {
                    if (!customFeaturesIds.contains(iterF.next().getId())) {
                        iterF.remove();
                    }
                }

                Iterator<IABSpecialFeature> iterSF = specialFeaturesIAB.iterator();
                while (iterSF.hasNext()) {
                    if (!customSpecFeaturesIds.contains(iterSF.next().getId())) {
                        iterSF.remove();
                    }
                }
            }
        }
    }


    // --- Methods to get all parsed objects


    PrivacyJson getPrivacyJson() {
        // Null only if Gson returned null for the privacy file.
        return mPrivacyJson;
    }

    List<IABPurpose> getPurposesIAB() {
        return purposesIAB;
    }

    public List<IABDataCategory> getDataCategoriesIAB() {
        return dataCategoriesIAB;
    }

    List<IABSpecialPurpose> getSpecialPurposesIAB() {
        return specialPurposesIAB;
    }
    List<IABSpecialFeature> getSpecialFeaturesIAB() {
        return specialFeaturesIAB;
    }
    List<IABFeature> getFeaturesIAB() {
        return featuresIAB;
    }

    public List<IABVendor> getIabVendors() {
        return iabVendors;
    }

    public List<GoogleVendor> getGoogleVendors() { return googleVendors; }

    public List<TCCustomCategory> getClientCustomCategories() {
        // Null when no privacy model was parsed.
        return mPrivacyJson!=null?mPrivacyJson.getCustomCategories():null;
    }

    public List<TCCustomVendor> getClientCustomVendors() {
        return mPrivacyJson!=null?mPrivacyJson.getCustomVendors():null;
    }

    /**
     * Overlays the language-specific sections "texts_<lang>", "categories_<lang>" and
     * "vendors_<lang>" (e.g. "texts_fr") onto mPrivacyJson when a consent language is set.
     */
    public void parsePrivacyTranslatedItems() {
        String stringJSON = TCConfigurationFileFactory.getInstance().getConfigurationFile("privacy").getFullJson();

        String consentLanguage = TCConsent.getInstance().consentLanguage;
        if (consentLanguage != null) {
            Gson g = new Gson();

            JSONObject rawPrivacyJson;
            try {
                rawPrivacyJson = new JSONObject(stringJSON);

                // A missing key throws and ends the whole block, so a missing texts section also
                // skips the categories and vendors; sections already applied stay applied.
                String translatedTextsString = rawPrivacyJson.getString("texts_" + consentLanguage);
                Texts texts = g.fromJson(translatedTextsString, Texts.class);

                if (texts != null)
                    mPrivacyJson.setTexts(texts);

                TCCustomCategory[] categories;
                String translatedCategoriesString = rawPrivacyJson.getString("categories_" + consentLanguage);
                categories = g.fromJson(translatedCategoriesString, TCCustomCategory[].class);
                // Null or empty translated arrays leave the original categories untouched; the
                // same rule holds for vendors below.
                if (categories != null && categories.length > 0)
                    mPrivacyJson.setCategories(Arrays.asList(categories));


                TCCustomVendor[] vendors;
                String translatedVendorsString = rawPrivacyJson.getString("vendors_" + consentLanguage);
                vendors = g.fromJson(translatedVendorsString, TCCustomVendor[].class);
                if (vendors != null && vendors.length > 0)
                    mPrivacyJson.setVendors(Arrays.asList(vendors));

            } catch (JSONException e) {
                // simply don't translate local descriptions
            }
        }
    }




    /**
     * Picks the category source before parsing: null language keeps the current translation
     * object, "en" clears it, and any other language loads "purposes-<lang>", e.g. "purposes-de".
     */
    public void parseIABTranslatableItems() {

        String consentLanguage = TCConsent.getInstance().consentLanguage;
        try {
            if (consentLanguage != null) {
                if (!consentLanguage.equals("en")) {
                    TCConfigurationFile iabTranslation = TCConfigurationFileFactory.getInstance().getConfigurationFile("purposes-"+consentLanguage);
                    iabJsonTranslationObject = new JSONObject(iabTranslation.getFullJson());
                } else {
                    iabJsonTranslationObject = null;
                }
            }

            // Runs even when no language is set; the catch below also receives exceptions thrown
            // while parsing, logged with the same message.
            parseIABObjects();

        } catch(JSONException e) {
            // On failure parseIABObjects is skipped or stopped partway, so the lists can stay
            // empty or partly parsed.
            TCLogger.getInstance().logMessage("Is your offline translation file missing? : "+e.getMessage(), Log.ERROR);
        }
    }

}
