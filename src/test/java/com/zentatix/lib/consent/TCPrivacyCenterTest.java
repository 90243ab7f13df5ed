/*
 * Drives the privacy center activity under Robolectric the way a host app opens it. Each test runs
 * the shared consent setup, opens the activity with an intent, clicks visible texts and switches,
 * then checks which fragment fills the container, what text it shows and which values were written
 * to shared preferences. Views are found by their exact visible text in the shown fragment's view
 * tree, so a changed label in the assets makes a lookup fail with the list of texts actually
 * shown. Each click is followed by advancing the main looper, so fragment transactions and posted
 * work finish before the next assertion.
 */
package com.zentatix.lib.consent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;
import com.zentatix.lib.core.TCSharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The privacy center as a host app opens it, after setting the module up with the example's assets.
 */
@RunWith(RobolectricTestRunner.class)
public class TCPrivacyCenterTest {

    /**
     * The Robolectric application context. Setup and the preference reads in saved both use it, so
     * reads see what the center wrote.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs the shared setup with the given IAB flag. The remaining arguments are the same for
     * every test here.
     */
    private void setUp(boolean iab) {
        TCConsentSetupTest.setup(ctx, iab, null, true, null);
    }

    /**
     * The custom title extra is always set, and startScreensTitleAndBack reads it back from the
     * action bar. The start screen extra is added only when non-null. With null the center picks
     * its default screen: the home pop-up in IAB mode and the purposes screen otherwise, as the
     * tests show. setup() takes the activity through create, start and resume before the looper is
     * idled.
     */
    static TCPrivacyCenter open(String startScreen) {
        Intent intent = new Intent().putExtra("TC_Custom_Title", "Privacy");
        if (startScreen != null) {
            intent.putExtra("kTCPC_START_SCREEN", startScreen);
        }
        TCPrivacyCenter center = Robolectric.buildActivity(TCPrivacyCenter.class, intent).setup().get();
        idle();
        return center;
    }

    /**
     * Runs the main-looper tasks that fall due within half a second of simulated time, including
     * delayed posts, not only those already due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * The fragment currently in the container. After a replace transaction has run, this is the
     * screen on display.
     */
    private static Fragment shown(TCPrivacyCenter center) {
        return center.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The text views of the shown screen, in order. */
    private static List<TextView> texts(View view, List<TextView> found) {
        // Depth-first walk. Only a TextView is tested for visibility, so a hidden TextView is
        // skipped, but the children of a hidden ViewGroup are still visited. Buttons and switches
        // extend TextView, so their labels are collected too.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Keeps the walk's order, which the vendors test relies on when it compares positions with
     * indexOf.
     */
    static List<String> shownTexts(TCPrivacyCenter center) {
        List<String> strings = new ArrayList<>();
        for (TextView tv : texts(shown(center).getView(), new ArrayList<>())) {
            strings.add(tv.getText().toString());
        }
        return strings;
    }

    /**
     * Returns the first exact match in walk order, so with duplicate labels the earliest view
     * wins.
     */
    private static TextView find(TCPrivacyCenter center, String text) {
        for (TextView tv : texts(shown(center).getView(), new ArrayList<>())) {
            if (tv.getText().toString().equals(text)) {
                return tv;
            }
        }
        throw new AssertionError(text + " not shown in " + shownTexts(center));
    }

    static void click(TCPrivacyCenter center, String text) {
        find(center, text).performClick();
        idle();
    }

    /** The switch of the row titled so (a purpose or vendor row). */
    private static SwitchCompat switchOf(TCPrivacyCenter center, String title) {
        // Relies on the title and its switch being under the same parent: it goes up one level and
        // searches that parent's subtree by id.
        return ((View) find(center, title).getParent()).findViewById(R.id.consent_interests_switch);
    }

    private static View rowDetails(TCPrivacyCenter center, String title) {
        // Same lookup as switchOf, but for the row's details button.
        return ((View) find(center, title).getParent()).findViewById(R.id.legales_button);
    }

    /**
     * Returns the string stored under the key, which is how saved consent values are checked after
     * the center closes.
     */
    private String saved(String key) {
        return TCSharedPreferences.retrieveInfoFromSharedPreferences(key, ctx);
    }

    @Test
    public void iabModeOpensTheHomeScreen() {
        setUp(true);
        TCPrivacyCenter center = open(null);
        assertTrue(shown(center) instanceof TCPopUpFragment);
        ViewGroup sections = center.findViewById(R.id.tc_categories_container);
        // The container has five children. Only the first four are checked to be category views.
        assertEquals(5, sections.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertTrue(sections.getChildAt(i) instanceof TCCategoriesView);
        }
        List<String> strings = shownTexts(center);
        assertTrue(strings.contains("2 partners use data for:"));
        assertTrue(strings.contains("With your consent:"));
        TextView description = find(center, "We and our 2 partners store and read data on your device. See our partners");

        // components.firstLayerButton order, customisation colours
        Button left = center.findViewById(R.id.tc_left_button), right = center.findViewById(R.id.tc_right_button);
        // Position in the layout maps to the configured order: left is Refuse all, center is
        // Configure, right is Accept all.
        assertEquals("Refuse all", left.getText().toString());
        assertEquals("Configure", ((Button) center.findViewById(R.id.tc_center_button)).getText().toString());
        assertEquals("Accept all", right.getText().toString());
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) center.findViewById(R.id.title_tv).getBackground()).getColor());
        GradientDrawable bar = (GradientDrawable) center.findViewById(R.id.buttons_view).getBackground();
        assertEquals(Color.parseColor("#3366CC"), shadowOf(bar).getStrokeColor());

        // the content overflows: Accept all and Refuse all wait for its end
        assertFalse(left.isEnabled() || right.isEnabled());
        assertEquals(Color.parseColor("#757575"), ((ColorDrawable) right.getBackground()).getColor());
        center.findViewById(R.id.purposes_scroll_view).scrollTo(0, 100000);
        assertTrue(left.isEnabled() && right.isEnabled());
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) right.getBackground()).getColor());

        // the partners link opens the vendors screen
        Spanned link = (Spanned) description.getText();
        // The first clickable span is invoked directly with the text view. performClick on the
        // TextView alone would not reach a span.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(description);
        idle();
        assertTrue(shown(center) instanceof TCVendorsFragment);
        // the banner and vendors screen statistics are recorded through TCLogger
        String logged = ShadowLog.getLogsForTag("TCLogger").toString();
        assertTrue(logged.contains("TCSTAT viewBanner site 1 privacy 2") && logged.contains("TCSTAT showVendorScreen site 1 privacy 2"));

        // content that fits enables them at once
        RuntimeEnvironment.setQualifiers("h2000dp");
        center = open(null);
        assertTrue(((Button) center.findViewById(R.id.tc_right_button)).isEnabled());
    }

    @Test
    public void purposesCascadeAndSave() {
        setUp(true);
        TCPrivacyCenter center = open(null);
        click(center, "Configure");
        assertTrue(shown(center) instanceof TCPurposesFragment);
        // a mandatory category shows mandatoryDef instead of a switch, a special purpose nothing
        assertEquals(View.GONE, switchOf(center, "Essential").getVisibility());
        assertTrue(shownTexts(center).contains("Always on"));
        assertEquals(View.GONE, switchOf(center, "Ensure security, prevent and detect fraud").getVisibility());

        SwitchCompat parent = switchOf(center, "Analytics");
        SwitchCompat audience = switchOf(center, "Audience measurement");
        SwitchCompat performance = switchOf(center, "Performance");
        // Worked cascade: turning the parent on turns both children on. Turning off Performance
        // leaves the parent on because Audience is still on. Turning off Audience too turns the
        // parent off. Turning Audience back on turns the parent on but leaves Performance off.
        parent.performClick();
        assertTrue(parent.isChecked() && audience.isChecked() && performance.isChecked());
        performance.performClick();
        assertTrue(parent.isChecked());
        audience.performClick();
        assertFalse(parent.isChecked() || audience.isChecked() || performance.isChecked());
        audience.performClick();
        assertTrue(parent.isChecked() && audience.isChecked());
        assertFalse(performance.isChecked());
        switchOf(center, "Store and/or access information on a device").performClick();

        // Saving closes the center. The last test shows that CAT_4 is the mandatory category,
        // stored as "2" even when everything is refused.
        center.findViewById(TCPrivacyCenter.kTCSAVE_BUTTON_ID).performClick();
        assertTrue(center.isFinishing());
        assertEquals("1", saved("PRIVACY_CAT_1"));
        assertEquals("1", saved("PRIVACY_CAT_2"));
        assertEquals("0", saved("PRIVACY_CAT_3"));
        assertEquals("2", saved("PRIVACY_CAT_4"));
        assertEquals("0", saved("PRIVACY_CAT_5"));

        // Reopening at the purposes screen shows that each switch is restored from the saved
        // values, including the child left off.
        center = open("startWithPurposeScreen");
        assertTrue(switchOf(center, "Analytics").isChecked());
        assertTrue(switchOf(center, "Audience measurement").isChecked());
        assertFalse(switchOf(center, "Performance").isChecked());
        assertTrue(switchOf(center, "Store and/or access information on a device").isChecked());
        assertFalse(switchOf(center, "Use limited data to select advertising").isChecked());
    }

    /**
     * A tall screen, so all rows of the longer screens are laid out and findable.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void purposeDetailsAndRelatedVendors() {
        setUp(true);
        TCPrivacyCenter center = open("startWithPurposeScreen");
        rowDetails(center, "Store and/or access information on a device").performClick();
        idle();
        assertTrue(shown(center) instanceof TCPurposesDetailsFragment);
        List<String> strings = shownTexts(center);
        assertTrue(strings.contains("Cookies and device identifiers."));
        assertTrue(strings.contains("Legal text\nVendors can store and access information."));
        assertTrue(strings.contains("Examples\n• Most sites use cookies."));
        // The switch is toggled on the details screen. After Back, the list row is checked, so
        // both screens share one consent state.
        switchOf(center, "Store and/or access information on a device").performClick();

        click(center, "Back");
        assertTrue(shown(center) instanceof TCPurposesFragment);
        assertTrue(switchOf(center, "Store and/or access information on a device").isChecked());

        rowDetails(center, "Advertising").performClick();
        idle();
        // Related vendors opens the vendors screen filtered to the purpose's vendors: Own Ads is
        // listed, Own Analytics and Alpha Ads are not.
        click(center, "Related vendors");
        assertTrue(shown(center) instanceof TCVendorsFragment);
        strings = shownTexts(center);
        assertTrue(strings.contains("Own Ads"));
        assertFalse(strings.contains("Own Analytics") || strings.contains("Alpha Ads"));

        rowDetails(center, "Own Ads").performClick();
        idle();
        // the vendors screen already shown takes the new filter; its rows have no details open
        center.popVendorsFragment();
        idle();
        assertTrue(shownTexts(center).contains("Alpha Ads"));
        assertFalse(shownTexts(center).contains("Privacy policy"));
        // Opening the row again shows the privacy policy. This proves the earlier absence came
        // from the rows being closed, not from missing data.
        rowDetails(center, "Own Ads").performClick();
        idle();
        assertTrue(shownTexts(center).contains("Privacy policy"));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void vendorsScreenDetailsDisclosuresAndSave() throws Exception {
        // Port 0 lets the system choose a free port. The vendor list entry is then pointed at that
        // real port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] disclosures = "{\"disclosures\":[{\"identifier\":\"alpha_id\",\"type\":\"cookie\",\"maxAgeSeconds\":3600,\"domain\":\"alpha.example.com\"}]}".getBytes(StandardCharsets.UTF_8);
        server.createContext("/alpha.json", exchange -> {
            exchange.sendResponseHeaders(200, disclosures.length);
            exchange.getResponseBody().write(disclosures);
            exchange.close();
        });
        server.start();
        // the newest kept copy of vendor-list, with Alpha Ads' disclosures URL
        File kept = new File(ctx.getFilesDir(), "TC_1_2_vendor-list.json");
        try (InputStream in = ctx.getAssets().open("vendor-list.json"); FileOutputStream out = new FileOutputStream(kept)) {
            // A Scanner with the \A delimiter returns the whole stream as one token, so the asset
            // is parsed in one piece.
            JSONObject vendorList = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            vendorList.getJSONObject("vendors").getJSONObject("1").put("deviceStorageDisclosureUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/alpha.json");
            out.write(vendorList.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The finally block stops the server and deletes the kept copy, so later tests read the
        // plain asset again.
        try {
            setUp(true);
            TCPrivacyCenter center = open("startWithVendorScreen");
            List<String> strings = shownTexts(center);
            // customisation order ["iab", "custom"]
            assertTrue(strings.indexOf("IAB partners") < strings.indexOf("Alpha Ads"));
            assertTrue(strings.indexOf("Beta Media") < strings.indexOf("Google partners"));
            assertTrue(strings.indexOf("Google Partner Three") < strings.indexOf("Our own partners"));
            assertTrue(strings.indexOf("Our own partners") < strings.indexOf("Own Analytics"));

            for (String vendor : new String[]{"Alpha Ads", "Google Partner One", "Own Ads"}) {
                SwitchCompat vendorSwitch = switchOf(center, vendor);
                // Each switch is set pressed before the click, as during a real tap.
                vendorSwitch.setPressed(true);
                vendorSwitch.performClick();
            }

            // Count of texts before a row is opened, compared after it is closed again.
            int rows = shownTexts(center).size();
            rowDetails(center, "Alpha Ads").performClick();
            idle();
            strings = shownTexts(center);
            // Worked lifetime: 3000000 s is 34 days (2937600 s) plus 62400 s. That is 30 days
            // shown as 1 month, then 4 days, then 17 hours (61200 s). The remaining 1200 s are not
            // shown.
            assertTrue(strings.toString(), strings.stream().anyMatch(s -> s.contains("• Store and/or access information on a device (1 months, 0 days).")
                    && s.contains("Device storage: cookies, other storage") && s.contains("Cookie lifetime: 1 months 4 days 17 hours (3000000 seconds).")));
            assertTrue(strings.contains("https://alpha.example.com/privacy"));
            // Disclosures come from the local server off the main thread, so the loop waits in
            // real time: up to 100 rounds of 50 ms, idling the looper each round so the result can
            // be shown.
            for (int i = 0; i < 100 && !shownTexts(center).contains("Domains"); i++) {
                Thread.sleep(50);
                idle();
            }
            // The served disclosure appears as identifier, type, seconds and domain.
            assertTrue(shownTexts(center).contains("• alpha_id (cookie), 3600 s, alpha.example.com"));

            // A second click on the same details button closes the row, removing the disclosures
            // and policy and restoring the original text count.
            rowDetails(center, "Alpha Ads").performClick();
            idle();
            strings = shownTexts(center);
            assertFalse(strings.contains("Domains") || strings.contains("Privacy policy"));
            assertEquals(rows, strings.size());

            // Saving writes a value per vendor under keys for IAB vendors, Google partners and own
            // partners.
            center.findViewById(TCPrivacyCenter.kTCSAVE_BUTTON_ID).performClick();
            assertTrue(center.isFinishing());
            assertEquals("1", saved("PRIVACY_VEN_10001"));
            assertEquals("0", saved("PRIVACY_VEN_10003"));
            assertEquals("1", saved("acm_1"));
            assertEquals("0", saved("acm_3"));
            assertEquals("1", saved("PRIVACY_VEN_2"));
            assertEquals("0", saved("PRIVACY_VEN_1"));
        } finally {
            server.stop(0);
            kept.delete();
        }
    }

    @Test
    public void startScreensTitleAndBack() {
        setUp(true);
        TCPrivacyCenter center = open(null);
        assertEquals("Privacy", center.getSupportActionBar().getTitle().toString());
        click(center, "Configure");
        click(center, "Our partners");
        assertTrue(shown(center) instanceof TCVendorsFragment);
        // Back from the vendors screen returns to the home pop-up, skipping the purposes screen
        // opened before it.
        center.onBackPressed();
        idle();
        assertTrue(shown(center) instanceof TCPopUpFragment);
        click(center, "Configure");
        center.onBackPressed();
        idle();
        assertTrue(shown(center) instanceof TCPopUpFragment);
        // With deactivateBackButton set, back does nothing and the activity stays open.
        TCConsent.getInstance().deactivateBackButton = true;
        center.onBackPressed();
        assertFalse(center.isFinishing());

        // In non-IAB mode a vendor start screen is still honoured, while the default start is the
        // purposes screen.
        setUp(false);
        assertTrue(shown(open("startWithVendorScreen")) instanceof TCVendorsFragment);
        center = open(null);
        assertTrue(shown(center) instanceof TCPurposesFragment);
        // Refuse all on the second layer: every value refused, the mandatory category kept
        switchOf(center, "Advertising").performClick();
        click(center, "Refuse all");
        assertTrue(center.isFinishing());
        assertEquals("0", saved("PRIVACY_CAT_5"));
        assertEquals("2", saved("PRIVACY_CAT_4"));
    }
}
