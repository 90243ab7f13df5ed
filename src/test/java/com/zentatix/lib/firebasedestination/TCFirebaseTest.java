/*
 * Initializes the Firebase destination and checks its effects through the recorded fields of the
 * FirebaseAnalytics instance. It checks that initialization sets the anonymous id user property
 * and a default developer id parameter. It checks that an event from the event manager becomes a
 * Firebase event with item bundles, and that Google consent categories become Firebase consent
 * types with the same status.
 */
package com.zentatix.lib.firebasedestination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zentatix.lib.core.ETCGoogleConsentCategories;
import com.zentatix.lib.core.ETCGoogleConsentType;
import com.zentatix.lib.core.TCEventManager;
import com.zentatix.lib.core.TCUser;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TCFirebaseTest {

    @Test
    public void forwardsEventsAndGoogleConsentFromTheEventManager() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TCFirebase.getInstance().initialize(ctx);
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(ctx);
        assertEquals(TCUser.getInstance().anonymous_id, firebase.userProperties.get("consistent_anonymous_id"));
        assertEquals("dOWVhY2", firebase.defaultEventParameters.getString("developer_id"));

        // The context and user objects are dropped. The integer value stays an int, while the
        // decimal price becomes the string "2.5". Each item becomes a Bundle: id maps to item_id,
        // product name to item_name, and other item and product fields get tc_item_ and
        // tc_product_ prefixes. index is the item's position as a long, 0 and 1 here.
        TCEventManager.getInstance().callOnExecuteEvent("purchase", new JSONObject("{\"context\": {\"app\": 1}, \"user\": {\"id\": 2},"
                + " \"value\": 12, \"price\": 2.5, \"currency\": \"EUR\", \"items\": ["
                + "{\"id\": \"A1\", \"quantity\": 2, \"product\": {\"name\": \"Shoe\", \"sku\": \"S-1\", \"onSale\": true}},"
                + "{\"id\": \"B2\", \"price\": 9.5}]}"));
        // Only the last logged event is checked, so events logged during initialization do not
        // matter.
        assertEquals("purchase", firebase.loggedEventNames.get(firebase.loggedEventNames.size() - 1));
        Bundle event = firebase.loggedEventParameters.get(firebase.loggedEventParameters.size() - 1);
        assertFalse(event.containsKey("context") || event.containsKey("user"));
        assertEquals(12, event.getInt("value"));
        assertEquals("2.5", event.getString("price"));
        assertEquals("EUR", event.getString("currency"));
        Parcelable[] items = event.getParcelableArray("items");
        assertEquals(2, items.length);
        Bundle first = (Bundle) items[0];
        assertEquals("A1", first.getString("item_id"));
        assertEquals(2, first.getInt("tc_item_quantity"));
        assertEquals("Shoe", first.getString("item_name"));
        assertEquals("S-1", first.getString("tc_product_sku"));
        assertEquals(true, first.getBoolean("tc_product_onSale"));
        assertEquals(0L, first.getLong("index"));
        Bundle second = (Bundle) items[1];
        assertEquals("B2", second.getString("item_id"));
        assertEquals("9.5", second.getString("tc_item_price"));
        assertEquals(1L, second.getLong("index"));

        // Cleared first, so the comparison sees only what the consent event set.
        firebase.consent.clear();
        Map<ETCGoogleConsentCategories, ETCGoogleConsentType> consent = new EnumMap<>(ETCGoogleConsentCategories.class);
        consent.put(ETCGoogleConsentCategories.AD_STORAGE, ETCGoogleConsentType.GRANTED);
        consent.put(ETCGoogleConsentCategories.ANALYTICS_STORAGE, ETCGoogleConsentType.DENIED);
        TCEventManager.getInstance().callOnFirebaseConsentEvent(consent);
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> expected = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        expected.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
        expected.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
        assertEquals(expected, firebase.consent);
    }
}
