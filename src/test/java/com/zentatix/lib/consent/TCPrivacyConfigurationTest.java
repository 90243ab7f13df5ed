/*
 * Checks that the consent module downloads its privacy configuration from a URL, applies it only
 * when the version is newer, and keeps the downloaded copy for later starts. A local HTTP server
 * returns whatever JSON is in served at that moment. The consent callbacks append their names to
 * events, and the configuration-response callback counts downloads so the test can wait for each
 * one. Setup runs once per stage with the URL, then once without it to read the kept copy.
 */
package com.zentatix.lib.consent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zentatix.lib.core.TCEventManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TCPrivacyConfigurationTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, so callback writes from any thread are seen by the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final AtomicInteger responses = new AtomicInteger();
    /**
     * Set on the test thread and read on the server's handler thread.
     */
    private volatile String served;

    @Test
    public void takesANewerPrivacyConfigurationFromItsUrlAndKeepsIt() throws Exception {
        TCConsent.getInstance().registerCallback(new TCPrivacyCallbacks() {
            public void consentUpdated(Map<String, String> consent) { events.add("consentUpdated"); }
            public void consentOutdated() { events.add("consentOutdated"); }
            public void consentCategoryChanged() { events.add("consentCategoryChanged"); }
            public void significantChangesInPrivacy() { events.add("significantChangesInPrivacy"); }
        });
        TCEventManager.getInstance().registerConfigurationListener(new TCEventManager.TCConfigurationListener() {
            public void onConfigurationRequest(String name, String url) { }
            public void onConfigurationResponse(String name, String response) { responses.incrementAndGet(); }
            public void onConfigurationChanged(String name, Boolean resetSave, Boolean significantChange) { }
        });
        JSONObject json;
        try (InputStream in = ctx.getAssets().open("privacy.json")) {
            json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Adds a fourth category to the asset's three. While the version stays "1" the count stays
        // 3; after version "2" it is 4, with Social at index 3.
        json.getJSONArray("categories").put(new JSONObject("{\"ID\": 6, \"name\": \"Social\"}"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/privacy.json", exchange -> {
            byte[] body = served.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/privacy.json";
        try {
            // the same version "1", although its categories differ, is not taken
            served = json.toString();
            TCConsentSetupTest.setup(ctx, false, null, false, url);
            awaitResponses(1);
            assertEquals(Arrays.asList(), events);
            assertEquals(3, TCConsent.getInstance().getJsonParser().getClientCustomCategories().size());

            // The newer version with significantChanges and resetSave fires exactly three
            // callbacks, in this order: category change, significant change, consent outdated.
            json.getJSONObject("information").put("version", "2").put("significantChanges", "true").put("resetSave", true);
            served = json.toString();
            TCConsentSetupTest.setup(ctx, false, null, false, url);
            awaitResponses(2);
            assertEquals(Arrays.asList("consentCategoryChanged", "significantChangesInPrivacy", "consentOutdated"), events);
            assertEquals("Social", TCConsent.getInstance().getJsonParser().getClientCustomCategories().get(3).getName());
        } finally {
            server.stop(0);
        }
        // a restart without the URL still reads the kept copy
        TCConsentSetupTest.setup(ctx, false, null, false, null);
        assertEquals(4, TCConsent.getInstance().getJsonParser().getClientCustomCategories().size());
    }

    /**
     * Polls for up to 10 s, idling the main looper every 10 ms so posted callbacks run. The
     * exact-count assertion also fails if more responses arrived than expected.
     */
    private void awaitResponses(int expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (responses.get() < expected && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, responses.get());
    }
}
