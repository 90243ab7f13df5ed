/*
 * Forwards tag events and Google consent choices from the TC event manager to Firebase Analytics.
 * A single shared instance is fetched through getInstance and must have initialize called before
 * events or consent arrive, because initialize creates the Firebase handle that execute and
 * onFirebaseConsentEvent rely on. Each executed event's JSON is flattened into a Bundle. Its items
 * array becomes an array of item Bundles, and item and product keys are renamed on the way, before
 * the result is logged under the event name.
 */
package com.zentatix.lib.firebasedestination;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zentatix.lib.core.ETCGoogleConsentCategories;
import com.zentatix.lib.core.ETCGoogleConsentType;
import com.zentatix.lib.core.TCEventManager;
import com.zentatix.lib.core.TCLogger;
import com.zentatix.lib.core.TCUser;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCFirebase implements TCEventManager.TCExecuteListener, TCEventManager.TCConsentListener {

    private FirebaseAnalytics mFirebaseAnalytics;

    @SuppressLint("StaticFieldLeak")
    private static volatile TCFirebase INSTANCE = null;

    public static TCFirebase getInstance() {
        if (INSTANCE == null) {
            synchronized (TCFirebase.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TCFirebase();
                }
            }
        }
        return INSTANCE;
    }

    private TCFirebase() {


    }

    /**
     * Registers with the event manager before the user property and default parameters are set.
     * Callbacks therefore only work once this method has assigned the Firebase handle.
     */
    public void initialize(Context appContext) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
        TCEventManager.getInstance().registerExecuteListener(this);
        TCEventManager.getInstance().registerConsentListener(this);
        mFirebaseAnalytics.setUserProperty("consistent_anonymous_id", TCUser.getInstance().anonymous_id);
        setDeveloperId();
    }

    private void setDeveloperId() {
        // Default event parameters are attached by Firebase to every later logged event, so each
        // event carries this fixed developer_id.
        Bundle defaultParameters = new Bundle();
        defaultParameters.putString("developer_id","dOWVhY2");
        mFirebaseAnalytics.setDefaultEventParameters(defaultParameters);
    }

    public static void putLongToIndex(int index, Bundle itemBundle){
        itemBundle.putLong("index", index);
    }
    public static void putParcelableArray(Bundle[] itemsArray, Bundle eventBundle){
        eventBundle.putParcelableArray("items", itemsArray);
    }

    public void execute(String eventOut, Bundle output) {
        mFirebaseAnalytics.logEvent(eventOut, output);
    }


    /**
     * Removes the context and user entries from the caller's JSON object itself, then copies the
     * remaining keys. An items entry holding an array is expanded into item Bundles, and every
     * other key goes through putProperty unchanged. A JSONException stops the copy at that key,
     * and the Bundle filled so far is still returned.
     */
    public static Bundle bundleEventProperties(JSONObject eventJson) {
        Bundle eventBundle = new Bundle();
        eventJson.remove("context");
        eventJson.remove("user");
        Iterator<String> iter = eventJson.keys();
        String key;
        Object value;
        try {
            while (iter.hasNext()) {
                key = iter.next();
                value = eventJson.get(key);
                if ("items".equals(key) && value instanceof JSONArray) {
                    itemsToBundle(eventBundle, (JSONArray) value);
                } else {
                    putProperty(eventBundle, key, value);
                }
            }
        } catch (JSONException e) {
            TCLogger.getInstance().logMessage("Unnable to reformat event properties Bundle.", Log.ERROR);
        }
        return  eventBundle;
    }

    static void itemsToBundle(Bundle eventBundle, JSONArray items) {
        Bundle itemBundle;
        Bundle[] itemsArray;
        JSONObject jsonItem;
        String key;
        Object value;
        // The array has one slot per items entry, so the parcelable array keeps the JSON
        // positions.
        itemsArray = new Bundle[items.length()];
        for (int i = 0; i < items.length(); i++) {
            itemBundle = new Bundle();
            // A failure here, an entry that is not an object included, ends this item's key loop,
            // but the item is still indexed and stored, and the next items follow.
            try {
                jsonItem = items.getJSONObject(i);
                Iterator<String> iter = jsonItem.keys();
                while (iter.hasNext()) {
                    key = iter.next();
                    value = jsonItem.get(key);
                    // A nested product object is merged into the same item Bundle under
                    // product-prefixed keys rather than kept as a sub-Bundle.
                    if ("product".equals(key) && value instanceof JSONObject) {
                        productToBundle(itemBundle, (JSONObject) value);
                    } else {
                        putProperty(itemBundle, mapTCItemProperty(key), value);
                    }
                }
            } catch (JSONException e) {
                TCLogger.getInstance().logMessage("Unable to reformat Item properties Bundle.", Log.ERROR);
            }
            // The zero-based position is written after the item's own keys. Those keys are all
            // renamed (an index key becomes tc_item_index), so they cannot overwrite this value.
            putLongToIndex(i, itemBundle);
            itemsArray[i] = itemBundle;
        }
        putParcelableArray(itemsArray, eventBundle);
    }

    /**
     * Only id is renamed to the Firebase item_id. For example, price becomes tc_item_price and id
     * becomes item_id.
     */
    static String mapTCItemProperty(String key) {
        if (key.equals("id")) {
            return "item_id";
        } else {
            return "tc_item_" + key;
        }
    }

    /**
     * Copies each product key into the item Bundle. A JSONException ends the current pass over the
     * keys and is logged.
     */
    static void productToBundle(Bundle itemBundle, JSONObject productJson) {
        for (int i = 0; i < productJson.length(); i++) {
            Iterator<String> iter = productJson.keys();
            String key;
            Object value;
            try {
                while (iter.hasNext()) {
                    key = iter.next();
                    value = productJson.get(key);
                    putProperty(itemBundle, mapTCProductProperty(key), value);
                }
            } catch (JSONException e) {
                TCLogger.getInstance().logMessage("Unable to reformat product properties Bundle.", Log.ERROR);
            }
        }
    }

    /**
     * Only name maps to Firebase's item_name. For example, sku becomes tc_product_sku.
     */
    private static String mapTCProductProperty(String key) {
        if (key.equals("name")) {
            return "item_name";
        } else {
            return "tc_product_" + key;
        }
    }

    /**
     * Only Integer, Float and Boolean keep their types. Any other value is stored as its
     * String.valueOf text: a Long or Double becomes a string, JSONObject.NULL becomes "null", and
     * a nested object or array becomes its JSON text.
     */
    static void putProperty(Bundle eventProperties, String key, Object value) {
        if (value instanceof Integer) {
            eventProperties.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            eventProperties.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            eventProperties.putBoolean(key, (Boolean) value);
        } else {
            eventProperties.putString(key, String.valueOf(value));
        }
    }

    /**
     * Entry point from the event manager. The event name is passed through unchanged as the
     * Firebase event name.
     */
    public void onExecuteEvent(String eventName, JSONObject eventObject) {
        execute(eventName, bundleEventProperties(eventObject));
    }

    public void onPolicySpecificationUpgrade() {
        /* we don't require the policy_specification_upgrade event */
    }

    /**
     * Builds the consent map from four categories and applies it in one setConsent call. A
     * category missing from the input is left out of the map rather than set to denied.
     */
    public void onFirebaseConsentEvent(Map<ETCGoogleConsentCategories, ETCGoogleConsentType> tcConsent) {
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> firebaseConsent = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        mapTCConsentCategoryToFirebaseConsent(tcConsent, firebaseConsent, ETCGoogleConsentCategories.AD_STORAGE, FirebaseAnalytics.ConsentType.AD_STORAGE);
        mapTCConsentCategoryToFirebaseConsent(tcConsent, firebaseConsent, ETCGoogleConsentCategories.AD_PERSONALIZATION, FirebaseAnalytics.ConsentType.AD_PERSONALIZATION);
        mapTCConsentCategoryToFirebaseConsent(tcConsent, firebaseConsent, ETCGoogleConsentCategories.AD_USER_DATA, FirebaseAnalytics.ConsentType.AD_USER_DATA);
        mapTCConsentCategoryToFirebaseConsent(tcConsent, firebaseConsent, ETCGoogleConsentCategories.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE);
        mFirebaseAnalytics.setConsent(firebaseConsent);
    }
    private static void mapTCConsentCategoryToFirebaseConsent(Map<ETCGoogleConsentCategories, ETCGoogleConsentType> tcConsent, Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> firebaseConsent, ETCGoogleConsentCategories googleCategory, FirebaseAnalytics.ConsentType firebaseCategory) {
        if (tcConsent.containsKey(googleCategory)) {
            // Only an exact GRANTED value maps to granted. Any other value, including a present
            // key with a null value, maps to DENIED.
            FirebaseAnalytics.ConsentStatus status = ((Objects.equals(tcConsent.get(googleCategory), ETCGoogleConsentType.GRANTED)) ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            firebaseConsent.put(firebaseCategory, status);
        }
    }
}
