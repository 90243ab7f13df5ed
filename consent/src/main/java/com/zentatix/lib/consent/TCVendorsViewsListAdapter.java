/*
 * Renders the vendor list of a consent settings screen in a RecyclerView. The constructor asks
 * TCPrivacyUIManager for a flat list of view elements for one category, getItemViewType maps each
 * element's class to a view type, onCreateViewHolder inflates the matching layout, and each
 * holder's bindItem fills it. Vendor rows show a name, a consent switch and a details button.
 * Switch changes reach the manager only when the user presses the switch, and the button flips the
 * vendor's details flag and asks the manager to show or hide the drop-down at that vendor's index
 * in the shared elements list. Drop-down rows list a vendor's purposes, features, data retention,
 * device storage and policy links, or its disclosures. Colours from the privacy JSON customisation
 * are applied once per holder when it is created, while texts are set on each bind.
 */
package com.zentatix.lib.consent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zentatix.lib.consent.models.json.iab.GoogleVendor;
import com.zentatix.lib.consent.models.json.iab.IABDataCategory;
import com.zentatix.lib.consent.models.json.iab.IABFeature;
import com.zentatix.lib.consent.models.json.iab.IABPurpose;
import com.zentatix.lib.consent.models.json.iab.IABSpecialFeature;
import com.zentatix.lib.consent.models.json.iab.IABSpecialPurpose;
import com.zentatix.lib.consent.models.json.iab.IABVendor;
import com.zentatix.lib.consent.models.json.iab.TCCategory;
import com.zentatix.lib.consent.models.json.privacy.Customisation;
import com.zentatix.lib.consent.models.json.privacy.Generic;
import com.zentatix.lib.consent.models.json.privacy.TCCustomCategory;
import com.zentatix.lib.consent.models.json.privacy.TCCustomVendor;
import com.zentatix.lib.consent.models.json.privacy.TCVendor;
import com.zentatix.lib.consent.models.json.privacy.Vendors;
import com.zentatix.lib.consent.models.ui.TCHeaderElement;
import com.zentatix.lib.consent.models.ui.TCSettingsViewElement;
import com.zentatix.lib.consent.models.ui.TCSimpleLabelElement;
import com.zentatix.lib.consent.models.ui.TCVendorDisclosuresViewElement;
import com.zentatix.lib.consent.models.ui.TCVendorDropDownViewElement;

import java.util.List;
import java.util.Map;

/**
 * This class is an adapter class for recycler view. It's main function is
 * item rendering and handling.
 */
class TCVendorsViewsListAdapter extends RecyclerView.Adapter<TCVendorsViewsListAdapter.TCViewHolder> {

    //object type for view models
    private static final int IAB_VENDOR_TYPE = 0;
    private static final int CUSTOM_VENDOR_TYPE = 1;
    private static final int GOOGLE_VENDOR_TYPE = 2;
    private static final int SIMPLE_LABEL_TYPE = 3;
    private static final int HEADER_LABEL_TYPE = 4;
    /**
     * Public, unlike the other type codes. Codes 0 to 2 have no branch of their own in
     * onCreateViewHolder and all fall through to the vendor consent row.
     */
    public static final int VENDOR_DROP_DOWN_VIEW_TYPE = 5;
    public static final int VENDOR_DISCLOSURES_DROP_TYPE = 6;

    /**
     * Built once from the constructor's context and reused by onCreateViewHolder for every layout.
     */
    private final LayoutInflater mInflater;

    /**
     * Rows in display order, so an adapter position is an index into this list. Vendor rows look
     * up their own index here with indexOf when the details button is pressed. The field is
     * package-private, so code in the same package can reach the list.
     */
    List<TCSettingsViewElement> elements;


    /**
     * Supplies the privacy JSON texts, the element list and the category lookups, and receives
     * consent and drop-down changes. The constructor registers this adapter with it.
     */
    private final TCPrivacyUIManager uiManager;
    /**
     * System accent colour, used as the default text colour of each vendor row's details button.
     */
    private final int color;
    /**
     * Read once in the constructor and may be null. Every holder checks for null before applying
     * it.
     */
    private final Customisation customisation;

    /**
     * All fields are set here before RecyclerView first asks for the count or for views. The
     * element list is built only after the adapter is registered with the manager.
     */
    TCVendorsViewsListAdapter(Context context, TCCategory filterCategory, TCPrivacyUIManager uiManager) {
        mInflater = LayoutInflater.from(context);
        this.uiManager = uiManager;
        this.uiManager.registerAdapter(this);
        customisation = uiManager.getPrivacyJson().getCustomisation();
        elements = uiManager.generateVendorsViewElements(filterCategory);
        color = uiManager.getSystemColorAccent(context);
    }




    /**
     * Here is implementated multiple types view holder creation.
     */
    @Override
    @NonNull
    public TCViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Maps the view type to a layout. The final else catches IAB_VENDOR_TYPE,
        // CUSTOM_VENDOR_TYPE and GOOGLE_VENDOR_TYPE alike, so all three vendor kinds share the
        // consent row layout.
        if (viewType == SIMPLE_LABEL_TYPE) {
            View view = mInflater.inflate(R.layout.tc_pc_simple_label_view, parent, false);
            return new SimpleLabelViewHolder(view);
        } else if (viewType == VENDOR_DROP_DOWN_VIEW_TYPE) {
            View view = mInflater.inflate(R.layout.tc_pc_vendor_drop_down_layout, parent, false);
            return new VendorDropDownViewHolder(view);
        } else if (viewType == VENDOR_DISCLOSURES_DROP_TYPE) {
            View view = mInflater.inflate(R.layout.tc_pc_vendor_disclosures_layout, parent, false);
            return new DomainsDropDownViewHolder(view);
        } else if (viewType == HEADER_LABEL_TYPE) {
            View view = mInflater.inflate(R.layout.tc_pc_header_view, parent, false);
            return new HeaderLabelViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.tc_pc_consent_element_view, parent, false);
            return new VendorConsentViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checks the element's class in a fixed order and returns the first match. An element
        // matching none of the listed classes is treated as a header, and HeaderLabelViewHolder
        // then casts it to TCHeaderElement, so the list must hold only these classes.
        if (elements.get(position) instanceof IABVendor) {
            return IAB_VENDOR_TYPE;
        } else if (elements.get(position) instanceof TCCustomVendor) {
            return CUSTOM_VENDOR_TYPE;
        } else if (elements.get(position) instanceof GoogleVendor) {
            return GOOGLE_VENDOR_TYPE;
        } else if (elements.get(position) instanceof TCSimpleLabelElement) {
            return SIMPLE_LABEL_TYPE;
        } else if (elements.get(position) instanceof TCVendorDropDownViewElement) {
            return VENDOR_DROP_DOWN_VIEW_TYPE;
        } else if (elements.get(position) instanceof TCVendorDisclosuresViewElement) {
            return VENDOR_DISCLOSURES_DROP_TYPE;
        } else {
            return HEADER_LABEL_TYPE;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull TCViewHolder viewHolder, int position) {
            // Each holder casts the element to the class its view type was chosen for, so this
            // position must still map to the same type that getItemViewType returned.
            viewHolder.bindItem(elements.get(position));
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }



    /**
     * Inner rather than static, so every holder can read the adapter's elements, customisation,
     * uiManager and colour.
     */
    abstract class TCViewHolder extends RecyclerView.ViewHolder {

        TCViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        abstract void bindItem(TCSettingsViewElement object);
    }

    /**
     * This class is provide view holde to render header label text view.
     * This is just a wrapper for a textview.
     */
    class HeaderLabelViewHolder extends TCViewHolder {
        private final TextView tv;

        HeaderLabelViewHolder(View view) {
            super(view);
            tv = itemView.findViewById(R.id.category_name_tv);
            // Customisation is the same for every row, so it is applied once here rather than on
            // each bind.
            bindCustomisation(customisation);
        }

        @Override
        void bindItem(TCSettingsViewElement e) {
            TCHeaderElement element = (TCHeaderElement) e;
            // The name is wrapped in bold tags and parsed as HTML, so any markup inside the name
            // is interpreted too.
            tv.setText(Html.fromHtml("<b>" + element.getName() + "</b>"));
        }

        private void bindCustomisation(Customisation customisation) {
            if (customisation != null && customisation.getContent() != null) {
                //setting background
                if (customisation.getContent().getBackgroundcolor() != null) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so a malformed colour in the JSON makes holder creation fail.
                    final int contentBg = Color.parseColor(customisation.getContent().getBackgroundcolor());
                    tv.setBackgroundColor(contentBg);
                }
                if (customisation.getContent().getFontcolor() != null) {
                    final int contentFont = Color.parseColor(customisation.getContent().getFontcolor());
                    tv.setTextColor(contentFont);
                }
            }
        }
    }

    /**
     * This class is provide view holde to render simple label text view.
     * This is just a wrapper for a textview.
     */
    class SimpleLabelViewHolder extends TCViewHolder {
        private final TextView tv;

        SimpleLabelViewHolder(View view) {
            super(view);
            tv = itemView.findViewById(R.id.simple_label_text);
            bindCustomisation(customisation);
        }

        @Override
        void bindItem(TCSettingsViewElement e) {
            TCSimpleLabelElement element = (TCSimpleLabelElement) e;
            // Style 1 shows the text in bold through HTML, style 2 turns web URLs in it into
            // links, and any other value shows it plain.
            if (element.getViewStyle() == 1) { //Header
                tv.setText(Html.fromHtml("<b>" + element.getText() + "</b>"));
            } else if (element.getViewStyle() == 2) { //text with web links
                tv.setAutoLinkMask(Linkify.WEB_URLS);
                tv.setText(element.getText());
            } else { //Simple Label
                tv.setText(element.getText());
            }
        }

        private void bindCustomisation(Customisation customisation) {
            if (customisation != null && customisation.getContent() != null) {
                //setting background
                if (customisation.getContent().getBackgroundcolor() != null) {
                    final int contentBg = Color.parseColor(customisation.getContent().getBackgroundcolor());
                    tv.setBackgroundColor(contentBg);
                }
                if (customisation.getContent().getFontcolor() != null) {
                    final int contentFont = Color.parseColor(customisation.getContent().getFontcolor());
                    tv.setTextColor(contentFont);
                }
            }
        }
    }
    /**
     * Row for one IAB, custom or Google vendor: the name, a consent switch with its label, and a
     * details button that opens or closes the vendor's drop-down rows.
     */
    class VendorConsentViewHolder extends TCViewHolder {
        private final TextView titleTv;
        private final TextView detailsTv;
        /**
         * Replaced on every bind. The switch and button listeners read it when they fire, so they
         * act on the vendor last bound to this holder.
         */
        private TCVendor vendor;
        private final SwitchCompat consentSwitch;
        private final TextView consentLabelTv;


        VendorConsentViewHolder(View view) {
            super(view);
            titleTv = itemView.findViewById(R.id.header_tv);
            consentLabelTv = itemView.findViewById(R.id.consent_switch_label_tv);
            consentSwitch = itemView.findViewById(R.id.consent_interests_switch);
            detailsTv = itemView.findViewById(R.id.legales_button);

            // The accent colour is only a default. bindCustomisation runs next and replaces it
            // with the link colour when one is set.
            detailsTv.setTextColor(color);
            itemView.findViewById(R.id.consent_view_description).setVisibility(View.GONE);
            bindCustomisation();
        }



        private void bindCustomisation() {
            if (customisation != null) {
                ConstraintLayout layout_container = itemView.findViewById(R.id.consent_view_layout_container);
                ConstraintLayout stroke_container = itemView.findViewById(R.id.items_container);
                // Both backgrounds are cast to GradientDrawable, so the layout must give these
                // containers shape drawables.
                GradientDrawable stroke = (GradientDrawable) stroke_container.getBackground();
                // mutate gives this view its own drawable state, so setting the stroke and colour
                // does not change other rows that inflate the same background resource.
                stroke.mutate();
                GradientDrawable background = (GradientDrawable) layout_container.getBackground();
                background.mutate();
                if (customisation.getContent() != null) {
                    if (customisation.getContent().getBordercolor() != null) {
                        final int contentBorder = Color.parseColor(customisation.getContent().getBordercolor());
                        // GradientDrawable.setStroke takes its width in pixels, so the border is 3
                        // px at any screen density.
                        stroke.setStroke(3, contentBorder);
                        stroke.invalidateSelf();
                    }
                    if (customisation.getContent().getFontcolor() != null) {
                        final int contentFont = Color.parseColor(customisation.getContent().getFontcolor());
                        titleTv.setTextColor(contentFont);
                        consentLabelTv.setTextColor(contentFont);
                    }
                    if (customisation.getContent().getBackgroundcolor() != null) {
                        final int contentBg = Color.parseColor(customisation.getContent().getBackgroundcolor());
                        background.setColor(contentBg);
                        background.invalidateSelf();
                    }
                }
                if (customisation.getButton() != null && customisation.getButton().getLinkcolor() != null) {
                    final int linkColor = Color.parseColor(customisation.getButton().getLinkcolor());
                    detailsTv.setTextColor(linkColor);
                    detailsTv.setLinkTextColor(linkColor);
                }
            }
        }

        @Override
        void bindItem(TCSettingsViewElement element) {
            // The field is set before setChecked. A listener left from an earlier bind can fire
            // during setChecked, and it then already sees this vendor.
            vendor = (TCVendor) element;
            consentSwitch.setChecked(vendor.isConsentSwitchChecked());
            consentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // setChecked above can trigger the listener of a recycled holder without any
                    // user action. isPressed filters those calls out, so only a tap on the switch
                    // changes the stored consent.
                    if (consentSwitch.isPressed()) {
                        uiManager.setVendorConsentState(isChecked, vendor);
                    }
                }
            });
            buildLegalButton(vendor);
            titleTv.setText(vendor.getName()); //translation
            consentLabelTv.setText(uiManager.getPrivacyJson().getTexts().getGeneric().getConsentDef()); //translation
        }

        private void buildLegalButton(TCVendor vendor) {
            detailsTv.setVisibility(View.VISIBLE);
            String detailsButtonText;
            // The vendor-specific drop-down text wins, and the generic detail text is the fallback
            // when it is null.
            if (uiManager.getPrivacyJson().getTexts().getVendors().getDropDownButton() != null) {
                detailsButtonText = uiManager.getPrivacyJson().getTexts().getVendors().getDropDownButton();
            } else {
                detailsButtonText = uiManager.getPrivacyJson().getTexts().getGeneric().getDetailButton();
            }
            final SpannableString detailsButtonSpan = new SpannableString(detailsButtonText);
            // The underline spans the whole text, from 0 to its length, so the label looks like a
            // link.
            detailsButtonSpan.setSpan(new UnderlineSpan(), 0, detailsButtonSpan.length(), 0);
            detailsTv.setText(detailsButtonSpan);
            detailsTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored flag, then acts on the new value: true shows the drop-down
                    // and false hides it. The index is looked up with indexOf at click time
                    // because rows above may have been added or removed since this holder was
                    // bound.
                    vendor.setDetailsShown(!vendor.isDetailsShown());
                    if (vendor.isDetailsShown()) {
                        int index = elements.indexOf(vendor);
                        uiManager.showDropDown(vendor, index);
                    } else {
                        int index = elements.indexOf(vendor);
                        uiManager.hideDropDown(vendor, index);
                    }
                }
            });
        }

    }

    /**
     * This class is provide view holde to render Vendor purposes drop down view.
     * Also it render Vendor Policy link.
     * This view model is for vendors.
     */
    private class VendorDropDownViewHolder extends TCViewHolder {
        private final TextView vendorPurposesTv;
        private final TextView policyLinkTv;
        private final TextView legIntClaim_tv;
        private final TextView policyLinkLabel;
        private final TextView legIntClaimLabel;
        /**
         * The vendor of the drop-down element last bound. The URL, claim and age helpers read it.
         */
        private TCVendor vendor;

        public VendorDropDownViewHolder(View itemView) {
            super(itemView);
            vendorPurposesTv = itemView.findViewById(R.id.vendor_purposes_tv);
            policyLinkTv = itemView.findViewById(R.id.vendor_link_tv);
            legIntClaim_tv = itemView.findViewById(R.id.vendor_legIntClaim_tv);
            policyLinkLabel = itemView.findViewById(R.id.vendor_link_label);
            legIntClaimLabel = itemView.findViewById(R.id.vendor_legIntClaim_label);
            bindCustomisation();
        }

        @Override
        void bindItem(TCSettingsViewElement element) {
            // Only the element's vendor is kept. The titles come from the privacy JSON texts on
            // each bind.
            vendor = ((TCVendorDropDownViewElement) element).vendor;
            policyLinkLabel.setText(Html.fromHtml("<b>" + uiManager.getPrivacyJson().getTexts().getVendors().getPrivacyPolicyText() + "</b>"));
            legIntClaimLabel.setText(Html.fromHtml("<b>" + uiManager.getPrivacyJson().getTexts().getVendors().getLegIntClaimTitle() + "</b>"));
            // evaluateUrl returns an empty string when no URL is known. The link text is then
            // blank while its label stays visible.
            policyLinkTv.setText(evaluateUrl());
            String legIntClaimUrl = evaluateLegIntClaim();
            // The claim text and its label are hidden together when there is no claim URL. Both
            // are shown again when a recycled holder is bound to a vendor that has one.
            if (legIntClaimUrl == null || legIntClaimUrl.isEmpty()) {
                legIntClaim_tv.setVisibility(View.GONE);
                legIntClaimLabel.setVisibility(View.GONE);
            } else {
                legIntClaim_tv.setVisibility(View.VISIBLE);
                legIntClaim_tv.setText(legIntClaimUrl);
                legIntClaimLabel.setVisibility(View.VISIBLE);
            }
            appendVendorCategoriesToTv(vendor);
        }

        /**
         * Prefers the vendor's own policy URL. Otherwise it scans the per-language entries: an
         * entry whose langId equals the consent language is returned at once, an English entry
         * replaces the fallback, and the first entry is the fallback if neither occurs. For
         * entries fr, en and de with consent language de, it returns the de URL. With language it,
         * it returns the en URL, and with no entries it returns an empty string.
         */
        private String evaluateUrl() {
            if (vendor.getPolicyUrl() != null) {
                return vendor.getPolicyUrl();
            } else {
                List<TCVendor.IABVendorPolicyURL> urls = vendor.getUrls();
                if (urls == null || urls.isEmpty()) {
                    return "";
                } else {
                    String policyUrl = urls.get(0).privacy;
                    for (TCVendor.IABVendorPolicyURL url : urls) {
                        if (url.langId.equals(TCConsent.getInstance().consentLanguage)) {
                            return url.privacy;
                        } else if (url.langId.equals("en")) { // default condition
                            policyUrl = url.privacy;
                        }

                    }
                    return policyUrl;
                }
            }
        }

        /**
         * Makes the same language choice as evaluateUrl over the legIntClaim field, but with no
         * vendor-level shortcut. The result can be null when the chosen entry has no claim URL,
         * and bindItem treats that like an empty string.
         */
        private String evaluateLegIntClaim(){
            List<TCVendor.IABVendorPolicyURL> urls = vendor.getUrls();
            if (urls == null || urls.isEmpty()) {
                return "";
            } else {
                String legIntClaimUrl = urls.get(0).legIntClaim;
                for (TCVendor.IABVendorPolicyURL url : urls) {
                    if (url.langId.equals(TCConsent.getInstance().consentLanguage)) {
                        return url.legIntClaim;
                    } else if (url.langId.equals("en")) { // default condition
                        legIntClaimUrl = url.legIntClaim;
                    }
                }
                return legIntClaimUrl;
            }
        }


        private void appendVendorCategoriesToTv(TCVendor v) {
            // Clears the text first because everything below uses append and the holder may be
            // recycled from another vendor.
            vendorPurposesTv.setText("");
            // Custom vendors are detected through isCustomVendor and then cast, before the
            // IABVendor check. Anything that is neither is treated as a Google vendor.
            if (v.isCustomVendor()) {
                TCCustomVendor vendor = (TCCustomVendor) v;
                final List<TCCustomCategory> purposesByVendor = uiManager.getCustomCategoriesByVendor(vendor);
                if (!purposesByVendor.isEmpty()) {
                    // The custom purposes title is added only when IAB mode is on. Without it, the
                    // bullets appear with no heading.
                    if (TCConsent.getInstance().enableIAB) {
                        String customCatTitle = uiManager.getPrivacyJson().getTexts().getOthers().getTitle_purpose();
                        vendorPurposesTv.append(Html.fromHtml("<b>" + customCatTitle + "</b><br>"));
                    }
                    for (TCCustomCategory purpose : purposesByVendor) {
                        vendorPurposesTv.append("• " + purpose.getName() + '.' + '\n');


                    }
                }
            } else if (v instanceof IABVendor) {
                // Sections come out in a fixed order: purposes, special purposes, features,
                // special features, legitimate-interest purposes and data categories. Each gets
                // its bold title only when its list is not empty.
                IABVendor vendor = (IABVendor) v;
                final String purposesTitle = uiManager.getPrivacyJson().getTexts().getGeneric().getPurposeDef();
                final String specPurposesTitle = uiManager.getPrivacyJson().getTexts().getGeneric().getSpecialPurposeDef();
                final String featuresTitle = uiManager.getPrivacyJson().getTexts().getGeneric().getFeatureDef();
                final String specfeaturesTitle = uiManager.getPrivacyJson().getTexts().getGeneric().getSpecialFeatureDef();
                final String legIntPurposeTitle = uiManager.getPrivacyJson().getTexts().getGeneric().getLegIntPurposeDef();
                final String dataCategoriesTitle = uiManager.getPrivacyJson().getTexts().getGeneric().getDataCategoriesDef();
                final List<IABPurpose> purposesByVendor = uiManager.getPurposesByVendor(vendor);
                if (!purposesByVendor.isEmpty()) {
                    vendorPurposesTv.append(Html.fromHtml("<b>" + purposesTitle + "</b><br>"));
                    for (IABPurpose purpose : purposesByVendor) {
                        // Each purpose line ends with its retention period from
                        // evaluateDataRetention, or with nothing when the vendor gives none. For
                        // 45 days the name is followed by a space and a bracket holding 1 with the
                        // month text and 15 with the day text.
                        vendorPurposesTv.append("• " + purpose.getName() + evaluateDataRetention(vendor, purpose, uiManager.getPrivacyJson().getTexts().getGeneric()) + '.' + '\n');
                    }
                }

                final List<IABSpecialPurpose> specialPurposesByVendor = uiManager.getSpecialPurposesByVendor(vendor);
                if (!specialPurposesByVendor.isEmpty()) {
                    vendorPurposesTv.append(Html.fromHtml("<b>" + specPurposesTitle + "</b><br>"));
                    for (IABSpecialPurpose specP : specialPurposesByVendor) {
                        vendorPurposesTv.append("• " + specP.getName() + evaluateDataRetention(vendor, specP, uiManager.getPrivacyJson().getTexts().getGeneric()) + '.' + '\n');
                    }
                }

                final List<IABFeature> featuresByVendor = uiManager.getFeaturesByVendor(vendor);
                if (!featuresByVendor.isEmpty()) {
                    vendorPurposesTv.append(Html.fromHtml("<b>" + featuresTitle + "</b><br>"));
                    for (IABFeature iabFeature : featuresByVendor) {
                        vendorPurposesTv.append("• " + iabFeature.getName() + '.' + '\n');
                    }
                }

                final List<IABSpecialFeature> specialFeatureByVendor = uiManager.getSpecialFeatureByVendor(vendor);
                if (!specialFeatureByVendor.isEmpty()) {
                    vendorPurposesTv.append(Html.fromHtml("<b>" + specfeaturesTitle + "</b><br>"));
                    for (IABSpecialFeature specFeature : specialFeatureByVendor) {
                        vendorPurposesTv.append("• " + specFeature.getName() + '.' + '\n');
                    }
                }

                final List<IABPurpose> legInterestsByVendor = uiManager.getLegInterestsByVendor(vendor);
                if (!legInterestsByVendor.isEmpty()) {
                    vendorPurposesTv.append(Html.fromHtml("<b>" + legIntPurposeTitle + "</b><br>"));
                    for (IABPurpose legInterests : legInterestsByVendor) {
                        vendorPurposesTv.append("• " + legInterests.getName() + '.' + '\n');
                    }
                }

                final List<IABDataCategory> dataCategoriesByVendor = uiManager.getDataCategoriesByVendor(vendor);
                if (!dataCategoriesByVendor.isEmpty()) {
                    vendorPurposesTv.append(Html.fromHtml("<b>" + dataCategoriesTitle + "</b><br>"));
                    for (IABDataCategory dataCat : dataCategoriesByVendor) {
                        vendorPurposesTv.append("• " + dataCat.getName() + '.' + '\n');
                    }
                }

                Vendors vend = uiManager.getPrivacyJson().getTexts().getVendors();
                // The whole device storage block is skipped when the texts have no cookies string,
                // even if the vendor uses storage.
                if (vend.getDeviceStorageCookies() != null) {
                    // A missing cookie max age counts as 0, and 0 means no cookie storage is
                    // shown.
                    long age = 0;
                    if (vendor.getCookieMaxAgeSeconds() != null) {
                        age = vendor.getCookieMaxAgeSeconds();
                    }

                    // usesNonCookieAccess is compared with the string "true", so any other value
                    // counts as false. The title and the closing newline use this same condition,
                    // so they always appear together.
                    if ((age > 0) || (vendor.getUsesNonCookieAccess().equals("true"))) {
                        vendorPurposesTv.append(Html.fromHtml("<b>" + vend.getDeviceStorageTitle() + " </b>"));
                    }
                    if (age > 0) {
                        vendorPurposesTv.append(vend.getDeviceStorageCookies());
                    }
                    if (vendor.getUsesNonCookieAccess().equals("true")) {
                        // The comma appears only when both the cookie text and the non-cookie text
                        // are shown.
                        if (age > 0) {
                            vendorPurposesTv.append(", ");
                        }
                        vendorPurposesTv.append(vend.getDeviceStorageOther());
                    }
                    if ((age > 0) || (vendor.getUsesNonCookieAccess().equals("true"))) {
                        vendorPurposesTv.append("\n");
                    }
                    if (age > 0) {
                        // The lifetime line appears only for a positive cookie age. For example,
                        // 100000 seconds gives 1 day 3 hours followed by (100000 seconds), with
                        // the label texts.
                        vendorPurposesTv.append(Html.fromHtml("<b>" + vend.getDeviceStorageCookieLifetime() + " </b>"));
                        vendorPurposesTv.append(getAgeString(age) + "\n");
                    }
                }
            } else {
                // Any vendor that is neither custom nor IAB is cast to GoogleVendor. It shows only
                // its domain list, and nothing when that list is null or empty.
                GoogleVendor vendor = (GoogleVendor) v;
                List<String> domains = vendor.getDomains();
                if (domains != null && !domains.isEmpty()) {
                    final String domainsLabelText = uiManager.getPrivacyJson().getTexts().getVendors().getDomainsDef();
                    vendorPurposesTv.append(Html.fromHtml("<b>" + domainsLabelText + " </b> :<br>"));
                    for (String domain : domains) {
                        vendorPurposesTv.append(Html.fromHtml("• " + domain + "<br>"));
                    }

                }
            }
        }

        /**
         * Looks up the retention in days for a purpose or special purpose in the vendor's matching
         * map, keyed by the category id as a string. When that gives nothing it uses the standard
         * retention, and with no retention data at all it returns an empty string. Any other
         * category gets only the standard value. With purposes {"1": 365}, purpose 1 gives
         * daysToString(365) while purpose 2 falls back to stdRetention.
         */
        private String evaluateDataRetention(IABVendor vendor, TCCategory category, Generic generic) {
            String rdText = "";
            final IABVendor.DataRetention dataRetention = vendor.getDataRetention();
            if (dataRetention != null) {
                Integer durationInDays = null;
                if (category instanceof IABPurpose) {
                    final Map<String, Integer> purposes = dataRetention.getPurposes();
                    if (purposes != null) {
                        durationInDays = dataRetention.getPurposes().get(category.getId().toString());
                    }
                } else if (category instanceof IABSpecialPurpose) {
                    final Map<String, Integer> specPurposes = dataRetention.getSpecialPurposes();
                    if (specPurposes != null) {
                        durationInDays = dataRetention.getSpecialPurposes().get(category.getId().toString());
                    }
                }
                if (durationInDays != null) {
                    rdText = daysToString(durationInDays, generic);
                } else if (dataRetention.getStdRetention() != null) {
                    rdText = daysToString(dataRetention.getStdRetention(), generic);
                }
            }
            return rdText;
        }

        /**
         * Uses 30-day months: 365 days gives 12 months and 5 days, and 29 gives 0 months and 29
         * days. Both parts are always printed, even when zero, inside brackets with a leading
         * space so the result can follow a name directly. Both callers pass only non-null values,
         * which the unboxing here needs.
         */
        private String daysToString(Integer dataRetention, Generic generic) {
            int days = dataRetention % 30;
            int months = dataRetention / 30;
            return (" (" + months + " " + generic.getMonth() + ", " + days + ' ' + generic.getDay() + ')');
        }

        /**
         * Splits an age in seconds into 30-day months, leftover days and leftover hours, and
         * leaves out parts that are zero. Time below a whole hour is dropped from the words, but
         * the full seconds value is always added in brackets. For 2678400 seconds: 31 days give
         * month 1 and days 1, and hours are 744 minus 744, which is 0. The result is 1 month 1 day
         * followed by (2678400 seconds).
         */
        String getAgeString(long age) {
            String ret = "";
            int month = (int) (age / 86400 / 30);
            int days = (int) (age / 86400 - month * 30);
            // remaining hours once whole months and days are taken out
            int hours = (int) (age / 3600) - (month * 30 + days) * 24;

            Generic gen = uiManager.getPrivacyJson().getTexts().getGeneric();

            if (month > 0) {
                ret += month + " " + gen.getMonth() + " ";
            }

            if (days > 0) {
                ret += days + " " + gen.getDay() + " ";
            }

            if (hours > 0) {
                ret += hours + " " + gen.getHours() + " ";
            }

            ret += "(" + age + " " + gen.getSeconds() + ").";
            return ret;
        }

        private void bindCustomisation() {
            if (customisation != null) {
                // This holder's background belongs to the item view itself. It is mutated before
                // use so that its colour and stroke stay local to this row.
                GradientDrawable background = (GradientDrawable) itemView.getBackground();
                background.mutate();
                if (customisation.getContent() != null) {
                    if (customisation.getContent().getFontcolor() != null) {
                        final int contentFont = Color.parseColor(customisation.getContent().getFontcolor());
                        policyLinkLabel.setTextColor(contentFont);
                        legIntClaimLabel.setTextColor(contentFont);
                        vendorPurposesTv.setTextColor(contentFont);
                    }
                    if (customisation.getContent().getBackgroundcolor() != null) {
                        final int contentBg = Color.parseColor(customisation.getContent().getBackgroundcolor());
                        background.setColor(contentBg);
                        background.invalidateSelf();
                    }
                    if (customisation.getContent().getBordercolor() != null) {
                        final int borderColor = Color.parseColor(customisation.getContent().getBordercolor());
                        // The border is a 3 px stroke on the same drawable that holds the
                        // background colour.
                        background.setStroke(3, borderColor);
                        background.invalidateSelf();
                    }
                }
                if (customisation.getButton() != null && customisation.getButton().getLinkcolor() != null) {
                    final int linkColor = Color.parseColor(customisation.getButton().getLinkcolor());
                    policyLinkTv.setTextColor(linkColor);
                    policyLinkTv.setLinkTextColor(linkColor);
                    legIntClaim_tv.setTextColor(linkColor);
                    legIntClaim_tv.setLinkTextColor(linkColor);
                }
            }
        }
    }

    /**
     * This class is provide view holde to render vendor disclosures drop down view.
     */
    private class DomainsDropDownViewHolder extends TCViewHolder {
        private final TextView tv;
        private final TextView header;

        DomainsDropDownViewHolder(View view) {
            super(view);
            // tv shows the vendor's formatted disclosures, and header shows the domains title.
            tv = itemView.findViewById(R.id.disclosures_label_text);
            header = itemView.findViewById(R.id.disclosures_header_text);
            bindCustomisation(customisation);
        }

        @Override
        void bindItem(TCSettingsViewElement e) {
            final TCVendorDisclosuresViewElement element = (TCVendorDisclosuresViewElement) e;
            // The header keeps its previous text when the texts, the vendors texts or the domains
            // title is null. Otherwise it is reset on every bind.
            setHeaderText();
            // The vendor of a disclosures element must have disclosures here, because the result
            // of getDisclosures is used without a check.
            tv.setText(element.getVendor().getDisclosures().getDisclosuresFormatted());
        }

        private void setHeaderText() {
            if (uiManager.getPrivacyJson().getTexts() != null && uiManager.getPrivacyJson().getTexts().getVendors() != null && uiManager.getPrivacyJson().getTexts().getVendors().getDomainsDef() != null) {
                final String domainsLabelText = uiManager.getPrivacyJson().getTexts().getVendors().getDomainsDef();
                header.setText(domainsLabelText);
            }
        }

        private void bindCustomisation(Customisation customisation) {
            // Unlike the other holders, this one casts and mutates the background even when
            // customisation is null, so this layout's background must be a GradientDrawable in
            // every case.
            GradientDrawable background = (GradientDrawable) itemView.getBackground();
            background.mutate();
            if (customisation != null && customisation.getContent() != null) {
                //setting background
                if (customisation.getContent().getBackgroundcolor() != null) {
                    final int contentBg = Color.parseColor(customisation.getContent().getBackgroundcolor());
                    background.setColor(contentBg);
                    background.invalidateSelf();
                }
                if (customisation.getContent().getFontcolor() != null) {
                    final int contentFont = Color.parseColor(customisation.getContent().getFontcolor());
                    tv.setTextColor(contentFont);
                    header.setTextColor(contentFont);
                }
                if (customisation.getContent().getBordercolor() != null) {
                    final int borderColor = Color.parseColor(customisation.getContent().getBordercolor());
                    background.setStroke(3, borderColor);
                    background.invalidateSelf();
                }
            }
        }

    }
}
