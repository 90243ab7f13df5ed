package com.zentatix.lib.consent;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.zentatix.lib.consent.models.json.iab.TCCategory;
import com.zentatix.lib.consent.models.json.privacy.PrivacyJson;
import com.zentatix.lib.consent.models.ui.TCConsentElement;
import com.zentatix.lib.core.TCLogger;

/**
 * Activity hosting every privacy center screen as a fragment swapped into fragment_container.
 * Fragment instances live on TCPrivacyUIManager so each screen is reused rather than recreated.
 */
public class TCPrivacyCenter extends AppCompatActivity {

    /// fields
    Context appContext;

    PrivacyJson privacyJSON;

    // save button id
    static final int kTCSAVE_BUTTON_ID = 1918237421;
    // holds the home, manage purposes and manage vendors fragments
    private TCPrivacyUIManager uiManager;

    /// consent lib instance
    private TCConsent mTCConsent;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The center builds its start screen anew on each create, and its fragments take their
        // content from setters, so those of an earlier instance (rotation, process restore) are not
        // restored.
        super.onCreate(null);

        /// get the consent module instance
        mTCConsent = TCConsent.getInstance();

        //set the UI Manager
        uiManager = new TCPrivacyUIManager(getApplicationContext());
        // The optional "TC_Custom_Title" extra replaces the action bar title. This needs a theme
        // with a support action bar, since getSupportActionBar is dereferenced directly.
        String title = this.getIntent().getStringExtra("TC_Custom_Title");
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }
        //set view
        setContentView(R.layout.tc_pc_privacy_center_layout);

        // TCSTAT
        this.mTCConsent.statViewBanner();

        // Construct the view based on the privacy json file content
        if (uiManager.getPrivacyJson() != null) {
            // Without a privacy JSON no fragment is added; the error is only logged.
            if (mTCConsent.enableIAB) {
                //pop the right fragment according to the user startup page
                popChosenPrivacyFragment();
            } else {
                //Init Manage purposes and vendors fragments
                initAndPopNonIabPrivacyFragment();
            }
        } else {
            //privacy json is missing
            TCLogger.getInstance().logMessage("Error : Please make sure you correctly initialized the TCConsent module with a valid privacy.json file", Log.ERROR);
        }


    }

    private void initAndPopNonIabPrivacyFragment() {
        appContext = getApplicationContext();
        getSaveAndJSONs();

        if (privacyJSON == null) {
            TCLogger.getInstance().logMessage("Error loading PCM configuration", Log.ERROR);
            return;
        }

        Bundle extras = this.getIntent().getExtras();

        // TCSTAT
        this.mTCConsent.statViewPrivacyCenter();

        // Pop the right fragment for iab disabled
        if (extras != null && extras.getString("kTCPC_START_SCREEN") != null && extras.getString("kTCPC_START_SCREEN").equals("startWithVendorScreen") && this.privacyJSON.getCustomVendors() != null) {
                popVendorsFragment();

        } else {
            // if iab disabled then pop Purpose screen
            popPurposesFragment();
        }
    }

    private void popChosenPrivacyFragment() {


        Bundle extras = this.getIntent().getExtras();

        // Pop the right fragment
        if (extras != null && extras.getString("kTCPC_START_SCREEN") != null) {
            // get the privacy screen to show
            String startingLayer = extras.getString("kTCPC_START_SCREEN");

            // TCSTAT
            this.mTCConsent.statViewPrivacyCenter();

            // Only these two values are recognised; any other value adds no fragment.
            switch (startingLayer) {
                case "startWithPurposeScreen":
                    this.popPurposesFragment();
                    break;
                case "startWithVendorScreen":
                    this.popVendorsFragment();
                    break;
                default:
                    break;
            }
        } else {
            // pop Home fragment considering the context
            uiManager.mHomeFragment = new TCPopUpFragment();
            popHomeFragment(false);
        }

    }


    @Override
    public void onBackPressed() {

        // if activated, we wont allow for returning on previous layer
        if(TCConsent.getInstance().deactivateBackButton) {
            return;
        }

        if (mTCConsent.enableIAB) {
            onIabBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void onIabBackPressed() {

        boolean secondLayerVisible = false;

        //check whether the purposes or vendors fragment is visible
        if (getManagePurposesFragment().isVisible() || getManageVendorsFragment().isVisible()) {
            secondLayerVisible = true;
        }

        //pop home fragment if home fragment is not null , else pop back stack
        if (secondLayerVisible && uiManager.mHomeFragment != null) {
            popHomeFragment(true);
        } else {
            super.onBackPressed();
        }
    }

    // Pop privacy center fragments
    public void popVendorsFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        TCVendorsFragment fragment = getManageVendorsFragment();
        // The filter is cleared before the isAdded check, so a vendors screen already on display
        // also loses its category filter.
        fragment.setFilterCategory(null);

        // Returning here avoids a second replace with the same instance that is already added.
        if (fragment.isAdded()) {
            return;
        }

        // TCSTAT
        this.mTCConsent.statShowVendorScreen();

        //pop fragment
        if (uiManager.mHomeFragment != null && uiManager.mHomeFragment.isVisible()) {
            // Slide animations only when leaving home; otherwise a plain replace. Neither
            // transaction is added to the back stack.
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).replace(R.id.fragment_container, fragment).commit();
        } else {
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    public void popRelatedVendorFragmentTo(TCCategory category) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        /// create view
        TCVendorsFragment fragment = getManageVendorsFragment();
        // The category is set before the isAdded check, so an already visible vendors screen keeps
        // the instance and just gets the new filter.
        fragment.setFilterCategory(category);

        if (fragment.isAdded()) {
            return;
        }

        // TCSTAT
        this.mTCConsent.statShowVendorScreen();

        //pop fragment
        if (uiManager.mHomeFragment != null && uiManager.mHomeFragment.isVisible()) {
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).replace(R.id.fragment_container, fragment).commit();
        } else {
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }

    }

    public void popPurposesFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        TCPurposesFragment fragment = getManagePurposesFragment();

        if (fragment.isAdded()) {
            return;
        }

        //pop fragment
        if (uiManager.mHomeFragment != null && uiManager.mHomeFragment.isVisible()) {
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).replace(R.id.fragment_container, fragment).commit();
        } else {
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    /// Privacy Center initial fragment
    private void popHomeFragment(boolean withBackAnimation) {

        if (withBackAnimation) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left).replace(R.id.fragment_container, uiManager.mHomeFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, uiManager.mHomeFragment).commit();
        }
    }


    public void popPurposeDetailsFragment(TCConsentElement e) {
        TCPurposesDetailsFragment fragment = generatePurposeDetailsFragment(e);

        if (fragment.isAdded()) {
            return;
        }
        // Added to the back stack so back returns to the previous screen. A new instance is built
        // each time, so isAdded is normally false.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }


    // init manage purposes fragment
    private TCPurposesFragment getManagePurposesFragment() {
        // Created lazily and cached on the UI manager, so repeated navigation reuses the same
        // purposes fragment.
        if (uiManager.mManagePurposesFragment == null) {
            uiManager.mManagePurposesFragment = new TCPurposesFragment();
        }
        return uiManager.mManagePurposesFragment;
    }

    // init manage vendors fragment
    TCVendorsFragment getManageVendorsFragment() {
        if (uiManager.mManageVendorsFragment == null) {
            uiManager.mManageVendorsFragment = new TCVendorsFragment();
        }
        return uiManager.mManageVendorsFragment;
    }

    //init Purpose Details fragment
    private TCPurposesDetailsFragment generatePurposeDetailsFragment(TCConsentElement e) {

        TCPurposesDetailsFragment fragment = new TCPurposesDetailsFragment();
        fragment.setConsentItem(e);
        return fragment;
    }

    void getSaveAndJSONs() {
        // Caches the UI manager's privacy JSON; callers check it for null afterwards.
        privacyJSON = uiManager.getPrivacyJson();
    }

    //getter of the UI manager
    public TCPrivacyUIManager getUiManager() {
        return uiManager;
    }
}
