package com.zentatix.lib.consent;

import android.content.Context;

import com.zentatix.lib.core.TCConfigurationFile;
import com.zentatix.lib.core.TCEventManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCPrivacyConfiguration extends TCConfigurationFile {

    TCPrivacyConfiguration(int siteID, int privacyID, String fileName, String versionPath, String url, Context appContext) {
        super(siteID, privacyID, fileName, versionPath, url, appContext);
    }

    /**
     * Initializes the offline operationnal configuration file.
     *
     * @param siteID      site identifiant in zentatix interface
     * @param privacyID   configuration file identifiant
     * @param appContext   application android context
     */
    TCPrivacyConfiguration(int siteID, int privacyID, String fileName, Context appContext) {
        this(siteID, privacyID, fileName, "information/version", null, appContext);
    }

    /**
     * Change options to apply at update.
     * @param oldConf the previous configuration file to compare
     * @param newConf the new conf file
     * @return true, if the configuration is specifically updated
     */
    public boolean specificUpdate(String oldConf, String newConf) {
        // Both flags are computed before the test so that each is passed to the listener even when
        // the category comparison alone already reports a change.
        boolean resetSave = resetSave(newConf);
        boolean significant = significantUpdate(newConf);

        if (compareCategories(oldConf, newConf) || resetSave || significant) {
            TCEventManager.getInstance().callOnConfigurationChanged(offlineName, resetSave, significant);
            return true;
        }

        return false;
    }


    /** test a single value to true
     * @param value receveid value type
     * @return if the value was interpreted as true*/
    public static boolean testIfTrue(String value){
        // Locale.ROOT keeps "TRUE" matching "true" whatever the device language. The value must
        // not be null.
        String val = value.toLowerCase(Locale.ROOT);
        return( val.equals("true") || val.equals("yes") || val.equals("1"));
    }

    /**
     * reset save when reopen the banner
     * @return true if reset consent required
     * @param conf the configuration file
     */
    boolean resetSave(String conf){
        try {
            JSONObject newConf = new JSONObject(conf);
            // A missing "information" object or "resetSave" key throws and yields false.
            String resetSave = newConf.getJSONObject("information").getString("resetSave");

            if(resetSave == null) return false;

           return testIfTrue(resetSave);

        } catch (JSONException e) { return false;}
    }

    /**
     * if the new trio consent has significant changes
     * @return true if the maj is significant
     * @param conf the configuration file
     */
    boolean significantUpdate(String conf){

        try {
            JSONObject newConf = new JSONObject(conf);

            String significantChanges = newConf.getJSONObject("information").getString("significantChanges");

           return testIfTrue(significantChanges);

        } catch (JSONException e) { return false;}
    }

    /**
     * compare category at two configuration file steps
     * @param savedConf stored configuration file
     * @param newConf the current configuration file
     * @return true if conf updated
     */
    Boolean compareCategories(String savedConf, String newConf){
        try {
            // Each call builds a new list, so the removeAll below changes no other state.
            Collection<Integer> savedList = categoryList(new JSONObject(savedConf));
            Collection<Integer> newList = categoryList(new JSONObject(newConf));


            // Order is ignored, so [1,2] against [2,1] is unchanged. A size difference catches
            // added IDs, for example [1,2] against [1,2,3].
            Boolean diff = savedList.size() != newList.size();
            // What remains are saved IDs absent from the new file, for example [1,2] against [1,3]
            // leaves [2].
            savedList.removeAll(newList); // get difference between categories

            if(diff || savedList.size() > 0 ) return true;

        } catch (JSONException e) { return true; }

        return false;
    }

    /**
     * generate full category list, categories and subcategories
     * @return the IDs of all categories and subcategories
     */
    ArrayList<Integer> categoryList(JSONObject obj) throws JSONException {

        ArrayList<Integer> savedCategories = new ArrayList<Integer>();

        if (obj.has("categories")){

            JSONArray array = obj.getJSONArray("categories");

            // Categories and their direct subcategories are flattened into one list of IDs.
            for(int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                savedCategories.add(object.getInt("ID") );

                if (object.has("subcategories")){

                    JSONArray subCat = object.getJSONArray("subcategories");
                    for(int j = 0; j < subCat.length(); j++){
                        JSONObject subCategory  = subCat.getJSONObject(j);
                        savedCategories.add(subCategory.getInt("ID") );
                    }
                }

            }
        }

        return savedCategories;
    }

}
