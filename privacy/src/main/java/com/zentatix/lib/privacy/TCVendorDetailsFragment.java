/*
 * Shows one vendor's detail screen inside the privacy center. It displays the vendor's name and
 * policy URL, then one TCCategoriesView for each non-empty category list, and finally applies the
 * colours from the privacy JSON's customisation. The host calls setParentActivity, setVendor and
 * setVendorItems before the view is created, and onCreate reads the privacy JSON from the hosting
 * TCPrivacyCenter's UI manager. onViewCreated fills the header and calls addCategoriesViews, which
 * ends by calling bindCustomisation; the back button pops the fragment back stack.
 */
package com.zentatix.lib.privacy;

import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentatix.lib.consent.TCCategoriesView;
import com.zentatix.lib.consent.TCPrivacyCenter;
import com.zentatix.lib.consent.models.json.iab.IABFeature;
import com.zentatix.lib.consent.models.json.iab.IABPurpose;
import com.zentatix.lib.consent.models.json.iab.IABSpecialFeature;
import com.zentatix.lib.consent.models.json.iab.IABSpecialPurpose;
import com.zentatix.lib.consent.models.json.iab.IABVendor;
import com.zentatix.lib.consent.models.json.privacy.Customisation;
import com.zentatix.lib.consent.models.json.privacy.PrivacyJson;

import java.util.List;

public class TCVendorDetailsFragment extends Fragment {

    private IABVendor vendor;
    private PrivacyJson privacyJson;
    /**
     * Assigned only in bindCustomisation; addCategoriesViews declares a local variable of the same
     * name, which shadows this field.
     */
    private Customisation customisation;

    /**
     * Context handed to every TCCategoriesView. It is set only through setParentActivity, while
     * the rest of the class reaches the host through getActivity.
     */
    private TCPrivacyCenter parentActivity;

    private TextView titleTv;
    private TextView linkTv;

    private Button mBackButton;
    private LinearLayout mContainerLayout;

    /**
     * These five lists are set together by setVendorItems. addCategoriesViews calls isEmpty on
     * each one, so all of them must be non-null before the view is created; an empty list simply
     * omits its section.
     */
    private List<IABPurpose> purposesByVendor;
    private List<IABSpecialPurpose> specialPurposesByVendor;
    private List<IABFeature> featuresByVendor;
    private List<IABSpecialFeature> specialFeatureByVendor;
    private List<IABPurpose> legInterestsByVendor;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a TCPrivacyCenter, otherwise a
        // ClassCastException is thrown. The next line stores this instance in the UI manager so
        // the manager can reach the current details screen.
        privacyJson = ((TCPrivacyCenter) getActivity()).getUiManager().getPrivacyJson();
        ((TCPrivacyCenter) getActivity()).getUiManager().mVendorDetailsFragment = this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tc_pc_vendor_details_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackButton = getView().findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the screen whose transaction showed this fragment; if nothing is on
                // the back stack, nothing is popped.
                getFragmentManager().popBackStack();
            }
        });
        mContainerLayout = getView().findViewById(R.id.vendor_categories_container);
        titleTv = getView().findViewById(R.id.vendor_name_tv);
        linkTv = getView().findViewById(R.id.vendor_link_tv);
        // vendor must be set through setVendor before the view is created, because it is
        // dereferenced here and nothing restores it from the Bundle: a recreated TCPrivacyCenter
        // shows its start screen instead of restoring this fragment.
        titleTv.setText(vendor.getName());
        linkTv.setText(vendor.getPolicyUrl());
        addCategoriesViews();
    }

    private void addCategoriesViews(){
        // Each section heading comes from the generic texts of the privacy JSON, so getTexts and
        // getGeneric must be non-null.
        String purposesTitle = privacyJson.getTexts().getGeneric().getPurposeDef();
        String specPurposesTitle = privacyJson.getTexts().getGeneric().getSpecialPurposeDef();
        String featuresTitle = privacyJson.getTexts().getGeneric().getFeatureDef();
        String specfeaturesTitle = privacyJson.getTexts().getGeneric().getSpecialFeatureDef();
        String legIntPurposeTitle = privacyJson.getTexts().getGeneric().getLegIntPurposeDef();

        Customisation customisation = privacyJson.getCustomisation();

        // The order of the addView calls fixes the on-screen order: purposes, legitimate-interest
        // purposes, special purposes, features, special features. Every section is built with the
        // same empty string, null and customisation arguments.
        if(!purposesByVendor.isEmpty()) {
            mContainerLayout.addView(new TCCategoriesView<>(parentActivity, purposesByVendor, purposesTitle, "", null, customisation));
        }
        if (!legInterestsByVendor.isEmpty()) {
            mContainerLayout.addView(new TCCategoriesView<>(parentActivity, legInterestsByVendor, legIntPurposeTitle, "", null, customisation));
        }
        if (!specialPurposesByVendor.isEmpty()) {
            mContainerLayout.addView(new TCCategoriesView<>(parentActivity, specialPurposesByVendor, specPurposesTitle, "", null, customisation));
        }
        if (!featuresByVendor.isEmpty()) {
            mContainerLayout.addView(new TCCategoriesView<>(parentActivity, featuresByVendor, featuresTitle, "", null, customisation));
        }
        if (!specialFeatureByVendor.isEmpty()) {
            mContainerLayout.addView(new TCCategoriesView<>(parentActivity, specialFeatureByVendor, specfeaturesTitle, "", null, customisation));
        }
        // Runs after the sections are added. It colours only the container, header, link and back
        // button; the category views receive the customisation through their constructor.
        bindCustomisation();
    }

    private void bindCustomisation() {
        customisation = privacyJson.getCustomisation();
        // Computed on every call, but used only when the privacy JSON has no customisation.
        int systemColorAccent = ((TCPrivacyCenter) getActivity()).getUiManager().getSystemColorAccent(getContext());
        // With no customisation, only the back button changes, getting the system accent as its
        // background; every other view keeps its layout defaults. Within a present customisation,
        // each colour is applied only when its string is non-null.
        if (customisation != null) {
            ConstraintLayout container = getView().findViewById(R.id.vendors_details_layout_container);
            //content
            if (customisation.getContent() != null) {
                if (customisation.getContent().getBackgroundcolor() != null) {
                    // Color.parseColor throws IllegalArgumentException on a string it cannot
                    // parse. A six-digit value such as "#336699" becomes the opaque colour
                    // 0xFF336699.
                    int contentBg = Color.parseColor(customisation.getContent().getBackgroundcolor());
                    container.setBackgroundColor(contentBg);
                    titleTv.setBackgroundColor(contentBg);
                    linkTv.setBackgroundColor(contentBg);
                }
                if (customisation.getContent().getFontcolor() != null) {
                    int contentFont = Color.parseColor(customisation.getContent().getFontcolor());
                    // Only the title takes the content font colour; the link text is coloured from
                    // the button section instead.
                    titleTv.setTextColor(contentFont);
                }
            }
            //button
            if (customisation.getButton() != null) {
                if (customisation.getButton().getBackgroundcolor() != null) {
                    int buttonBg = Color.parseColor(customisation.getButton().getBackgroundcolor());
                    mBackButton.setBackgroundColor(buttonBg);
                }
                if (customisation.getButton().getFontcolor() != null) {
                    int buttonFont = Color.parseColor(customisation.getButton().getFontcolor());
                    mBackButton.setTextColor(buttonFont);
                }
                if (customisation.getButton().getLinkcolor() != null) {
                    int linkColor = Color.parseColor(customisation.getButton().getLinkcolor());
                    linkTv.setTextColor(linkColor);
                    // Setting both colours makes the plain URL text and any link spans inside it
                    // show the same colour.
                    linkTv.setLinkTextColor(linkColor);
                }
            }
        } else {
            //button
            mBackButton.setBackgroundColor(systemColorAccent);
        }
    }

    public void setParentActivity(TCPrivacyCenter cnx) {
        this.parentActivity = cnx;
    }

    /**
     * The lists are stored as given and are first read when the view is created, so they must be
     * set before then.
     */
    public void setVendorItems(List<IABPurpose> purposesByVendor, List<IABSpecialPurpose> specialPurposesByVendor, List<IABFeature> featuresByVendor, List<IABSpecialFeature> specialFeatureByVendor, List<IABPurpose> legInterestsByVendor) {
        this.purposesByVendor = purposesByVendor;
        this.specialPurposesByVendor = specialPurposesByVendor;
        this.featuresByVendor = featuresByVendor;
        this.specialFeatureByVendor = specialFeatureByVendor;
        this.legInterestsByVendor = legInterestsByVendor;
    }

    public void setVendor(IABVendor vendor) {
        this.vendor = vendor;
    }
}
