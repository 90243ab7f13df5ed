package com.zentatix.lib.consent;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.zentatix.lib.consent.models.ScrollViewListener;
import com.zentatix.lib.consent.models.TCScrollView;
import com.zentatix.lib.consent.models.json.iab.IABFeature;
import com.zentatix.lib.consent.models.json.iab.IABPurpose;
import com.zentatix.lib.consent.models.json.iab.IABSpecialFeature;
import com.zentatix.lib.consent.models.json.iab.IABSpecialPurpose;
import com.zentatix.lib.consent.models.json.privacy.Customisation;
import com.zentatix.lib.consent.models.json.privacy.PrivacyJson;
import com.zentatix.lib.consent.models.json.privacy.Texts;

import java.util.Arrays;
import java.util.List;

/**
 * Home (first-layer) consent screen hosted by TCPrivacyCenter. The Accept all and Refuse all
 * buttons stay disabled until the user has scrolled to the bottom of the content, or until the
 * content fits without scrolling.
 */
public class TCPopUpFragment extends Fragment {

    /**
     * Only ever set to true in this class. Once true, bindButtonsBg always paints the enabled
     * colours.
     */
    private boolean bottomReached = false;
    private Button refuseAllButton, configureButton, acceptAllButton;
    private TextView titleTv;
    private LinearLayout mMainContainer;
    private TCPrivacyUIManager mUIManager;
    private TCConsent mTCConsent;
    private Customisation customisation;
    // purposes scroll view
    private TCScrollView purposes_scroll_view;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tc_pc_home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The host activity must be a TCPrivacyCenter, or the cast below throws
        // ClassCastException. The UI manager and main container must be set before constructViews.
        // constructViews must run before setViewsListeners, because the listeners attach to the
        // buttons picked in bindButtonsOrder.
        super.onViewCreated(view, savedInstanceState);

        /// get the consent module instance
        mTCConsent = TCConsent.getInstance();
        /// set the UI manager
        mUIManager = ((TCPrivacyCenter) getActivity()).getUiManager();
        // register this fragment as the home fragment
        mUIManager.mHomeFragment = this;
        //purposes layout
        mMainContainer = getView().findViewById(R.id.tc_categories_container);

        constructViews();

        // Apply the listeners
        setViewsListeners();

    }


    /**
     * true enables both buttons and marks the bottom as reached. false disables them but leaves
     * bottomReached unchanged. Either way the backgrounds are recoloured to match.
     */
    public void setButtonsState(boolean isActivated) {
        if (isActivated) {

            if (acceptAllButton != null) {
                acceptAllButton.setEnabled(true);
            }
            if (refuseAllButton != null) {
                refuseAllButton.setEnabled(true);
            }
            bottomReached = true;

        } else {
            if (acceptAllButton != null) {
                acceptAllButton.setEnabled(false);
            }
            if (refuseAllButton != null) {
                refuseAllButton.setEnabled(false);
            }
        }
        bindButtonsBg();
    }

    /// View to confirm user consent for data collection
    private void constructViews() {

        //set views order
        bindButtonsOrder();
        // bindButtonsOrder has already run, so the texts and colours set below land on the slots
        // the configuration chose.
        purposes_scroll_view = getView().findViewById(R.id.purposes_scroll_view);
        PrivacyJson privacyJson = mUIManager.getPrivacyJson();
        customisation = privacyJson.getCustomisation();
        Texts texts = privacyJson.getTexts();

        if (mTCConsent.enableIAB) {
            //construct specific views
            constructIabViews(texts);
        }

        //set texts view
        if (acceptAllButton != null) {
            acceptAllButton.setText(texts.getGeneric().getAcceptAllButton());
        }
        if (refuseAllButton != null) {
            refuseAllButton.setText(texts.getGeneric().getRefuseAllButton());
        }
        if (configureButton != null) {
            configureButton.setText(texts.getGeneric().getDetailButton());
        }
        this.titleTv = getView().findViewById(R.id.title_tv);
        this.titleTv.setText(texts.getPopup().getTitle());
        // Must follow the titleTv assignment, because bindCustomisation colours the title.
        bindCustomisation();


    }

    /**
     * Maps the configured first-layer names "AcceptAll", "RefuseAll" and "Detail" to the left,
     * centre and right buttons. Without components or a button list, the default is Detail left,
     * AcceptAll centre, RefuseAll right.
     */
    private void bindButtonsOrder() {

        final Button leftButton = getView().findViewById(R.id.tc_left_button);
        final Button centerButton = getView().findViewById(R.id.tc_center_button);
        final Button rightButton = getView().findViewById(R.id.tc_right_button);

        if (mUIManager.getPrivacyJson().getComponents() == null || mUIManager.getPrivacyJson().getComponents().getFirstLayerButton() == null) {
            configureButton = leftButton;
            configureButton.setVisibility(View.VISIBLE);
            acceptAllButton = centerButton;
            acceptAllButton.setVisibility(View.VISIBLE);
            refuseAllButton = rightButton;
            refuseAllButton.setVisibility(View.VISIBLE);
        } else {

            List<String> buttonsOrder = mUIManager.getPrivacyJson().getComponents().getFirstLayerButton();
            List<Button> buttonsViews = Arrays.asList(leftButton, centerButton, rightButton);

            // The position in the configured list is the slot. For example, ["RefuseAll",
            // "Detail", "AcceptAll"] puts RefuseAll left, Detail centre and AcceptAll right. A
            // name at index 3 or beyond makes buttonsViews.get throw IndexOutOfBoundsException.
            int acceptAllIndex = buttonsOrder.indexOf("AcceptAll");
            int refuseAllIndex = buttonsOrder.indexOf("RefuseAll");
            int detailsIndex = buttonsOrder.indexOf("Detail");
            // A custom order is honoured only when it contains "Detail"; otherwise the whole list
            // is ignored and the default order is used. A name absent from the list leaves its
            // field null, which is why every later use checks for null.
            if (detailsIndex > -1) {
                configureButton = buttonsViews.get(detailsIndex);
                configureButton.setVisibility(View.VISIBLE);
                if (acceptAllIndex > -1) {
                    acceptAllButton = buttonsViews.get(acceptAllIndex);
                    acceptAllButton.setVisibility(View.VISIBLE);
                }
                if (refuseAllIndex > -1) {
                    refuseAllButton = buttonsViews.get(refuseAllIndex);
                    refuseAllButton.setVisibility(View.VISIBLE);
                }
            } else {
                // show default button
                configureButton = leftButton;
                configureButton.setVisibility(View.VISIBLE);
                acceptAllButton = centerButton;
                acceptAllButton.setVisibility(View.VISIBLE);
                refuseAllButton = rightButton;
                refuseAllButton.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Adds one TCCategoriesView per non-empty IAB list: purposes, special purposes, features,
     * special features. The description text is added last, and checkLayoutFullyDisplayed measures
     * that last child.
     */
    private void constructIabViews(Texts texts) {

        List<IABPurpose> iabPurposes = mUIManager.getPurposesIAB();
        List<IABSpecialPurpose> iabSpecialPurposes = mUIManager.getSpecialPurposesIAB();
        List<IABFeature> iabFeatures = mUIManager.getFeaturesIAB();
        List<IABSpecialFeature> iabSpecialFeatures = mUIManager.getSpecialFeaturesIAB();
        //get texts
        String partnersLinkText = texts.getGeneric().getPartnersLinkText();
        String purposesTitle = texts.getPopup().getPurposeTitle();
        String specialPurposeTitle = texts.getPopup().getSpecialPurposeTitle();
        String featureTitle = texts.getPopup().getFeatureTitle();
        String specialFeatureTitle = texts.getPopup().getSpecialFeatureTitle();
        // A single span is shared by every partners link; tapping any of them opens the vendors
        // screen.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                //show vendors fragment when user clicks on span link
                popManageVendorsFragment();
            }
        };

        // "{total_number}" in the purposes title becomes the IAB vendor count, e.g.
        // "{total_number} partners" with 120 vendors reads "120 partners". The other titles are
        // used as given.
        addPurposesView(iabPurposes, purposesTitle.replace("{total_number}", String.valueOf(mUIManager.getNumIABVendors())), partnersLinkText, clickableSpan);
        addSpecialPurposesView(iabSpecialPurposes, specialPurposeTitle, partnersLinkText, clickableSpan);
        addFeaturesView(iabFeatures, featureTitle, partnersLinkText, clickableSpan);
        addSpecFeaturesView(iabSpecialFeatures, specialFeatureTitle, partnersLinkText, clickableSpan);

        String content = texts.getPopup().getContent();
        // The same vendor-count substitution applies to the popup description.
        if (content.contains("{total_number}")){
            content = content.replace("{total_number}", "" + mUIManager.getNumIABVendors());
        }
        addSimpleView(content, partnersLinkText, clickableSpan);
    }

    /**
     * Colour strings go through Color.parseColor, so they must be "#RRGGBB", "#AARRGGBB" or a
     * colour name; anything else throws IllegalArgumentException. Without customisation, the title
     * and configure button take the system accent colour and buttons_view keeps its layout
     * background.
     */
    private void bindCustomisation() {

        if (customisation != null) {
            ConstraintLayout layout_container = getView().findViewById(R.id.tc_home_layout_container);
            ConstraintLayout buttons_view = getView().findViewById(R.id.buttons_view);
            GradientDrawable stroke = (GradientDrawable) getResources().getDrawable(R.drawable.tc_stroke_top_only);
            // Drawables loaded from the same resource share state; mutate keeps these colour
            // changes from reaching other users of tc_stroke_top_only.
            stroke.mutate();
            //apply content customisation
            if (customisation.getContent() != null) {

                if (customisation.getContent().getBackgroundcolor() != null) {
                    int contentBg = Color.parseColor(customisation.getContent().getBackgroundcolor());
                    layout_container.setBackgroundColor(contentBg);
                    // The button bar fill matches the content background so only its top stroke
                    // stands out.
                    stroke.setColor(contentBg);
                }
                if (customisation.getContent().getBordercolor() != null) {
                    int contentBorder = Color.parseColor(customisation.getContent().getBordercolor());
                    stroke.setStroke(3, contentBorder);
                }
            }
            if (customisation.getButton() != null) {
                if (customisation.getButton().getBackgroundcolor() != null) {
                    int buttonBg = Color.parseColor(customisation.getButton().getBackgroundcolor());
                    // The title bar takes the button background colour. Accept and refuse
                    // backgrounds are left to bindButtonsBg, because they depend on bottomReached.
                    this.titleTv.setBackgroundColor(buttonBg);
                    if (configureButton != null) {
                        configureButton.setBackgroundColor(buttonBg);
                    }
                }
                if (customisation.getButton().getFontcolor() != null) {
                    int buttonFont = Color.parseColor(customisation.getButton().getFontcolor());
                    this.titleTv.setTextColor(buttonFont);
                    if (acceptAllButton != null) {
                        acceptAllButton.setTextColor(buttonFont);
                    }
                    if (refuseAllButton != null) {
                        refuseAllButton.setTextColor(buttonFont);
                    }
                    if (configureButton != null) {
                        configureButton.setTextColor(buttonFont);
                    }
                }
            }
            stroke.invalidateSelf();
            buttons_view.setBackground(stroke);

        } else {
            //default background
            int systemColorAccent = mUIManager.getSystemColorAccent(getActivity());
            if (configureButton != null) {
                configureButton.setBackgroundColor(systemColorAccent);
            }
            this.titleTv.setBackgroundColor(systemColorAccent);
        }

        // Runs last so the accept and refuse backgrounds reflect the current bottomReached state.
        bindButtonsBg();


    }

    /**
     * Once the bottom is reached: the customised button background, else the system accent. Before
     * that: the customised disabledBackground, else "#EEEEEE". Buttons not assigned by
     * bindButtonsOrder are skipped.
     */
    private void bindButtonsBg() {
        // bind the buttons background color
        if (bottomReached) {
            if (customisation != null && customisation.getButton() != null && customisation.getButton().getBackgroundcolor() != null) {
                int buttonBg = Color.parseColor(customisation.getButton().getBackgroundcolor());
                if (acceptAllButton != null) {
                    acceptAllButton.setBackgroundColor(buttonBg);
                }
                if (refuseAllButton != null) {
                    refuseAllButton.setBackgroundColor(buttonBg);
                }
            } else {
                int systemColorAccent = mUIManager.getSystemColorAccent(getContext());
                if (acceptAllButton != null) {
                    acceptAllButton.setBackgroundColor(systemColorAccent);
                }
                if (refuseAllButton != null) {
                    refuseAllButton.setBackgroundColor(systemColorAccent);
                }

            }
        } else {
            if (customisation != null && customisation.getButton() != null && customisation.getButton().getDisabledBackground() != null) {
                int disabledBg = Color.parseColor(customisation.getButton().getDisabledBackground());
                if (acceptAllButton != null) {
                    acceptAllButton.setBackgroundColor(disabledBg);
                }
                if (refuseAllButton != null) {
                    refuseAllButton.setBackgroundColor(disabledBg);
                }

            } else {
                int disabledBg = Color.parseColor("#EEEEEE");
                if (acceptAllButton != null) {
                    acceptAllButton.setBackgroundColor(disabledBg);
                }
                if (refuseAllButton != null) {
                    refuseAllButton.setBackgroundColor(disabledBg);
                }
            }
        }
    }

    private void addSpecFeaturesView(List<IABSpecialFeature> iabSpecialFeatures, String title, String partnersLinkText, ClickableSpan clickableSpan) {

        // A null or empty list adds nothing, so no empty section is shown. The same applies to the
        // other three add methods.
        if (iabSpecialFeatures == null || iabSpecialFeatures.isEmpty()) return;

        TCCategoriesView<IABSpecialFeature> purposeView = new TCCategoriesView<>(getActivity(), iabSpecialFeatures, title, partnersLinkText, clickableSpan, customisation);
        mMainContainer.addView(purposeView);
    }

    private void addFeaturesView(List<IABFeature> iabFeatures, String title, String partnersLinkText, ClickableSpan clickableSpan) {

        if (iabFeatures == null || iabFeatures.isEmpty()) return;

        TCCategoriesView<IABFeature> purposeView = new TCCategoriesView<>(getActivity(), iabFeatures, title, partnersLinkText, clickableSpan, customisation);
        mMainContainer.addView(purposeView);
    }

    private void addPurposesView(List<IABPurpose> iabPurposes, String title, String partnersLinkText, ClickableSpan clickableSpan) {

        if (iabPurposes == null || iabPurposes.isEmpty()) return;

        TCCategoriesView<IABPurpose> purposeView = new TCCategoriesView<>(getActivity(), iabPurposes, title, partnersLinkText, clickableSpan, customisation);
        mMainContainer.addView(purposeView);
    }

    private void addSpecialPurposesView(List<IABSpecialPurpose> iabSpecialPurposes, String title, String partnersLinkText, ClickableSpan clickableSpan) {

        if (iabSpecialPurposes == null || iabSpecialPurposes.isEmpty()) return;

        TCCategoriesView<IABSpecialPurpose> purposeView = new TCCategoriesView<>(getActivity(), iabSpecialPurposes, title, partnersLinkText, clickableSpan, customisation);
        mMainContainer.addView(purposeView);
    }

    private void addSimpleView(String mainDescriptionText, String partnersLinkText, ClickableSpan clickableSpan) {

        // Always added, even when the description is empty, so the container has at least one
        // child here.
        TCSimpleTextAreaView text = new TCSimpleTextAreaView(getActivity(), mainDescriptionText, partnersLinkText, clickableSpan, customisation);
        mMainContainer.addView(text);
    }

    /// Apply UI interactions -> listeners
    private void setViewsListeners() {
        // scroll view listener

        this.purposes_scroll_view.setScrollViewListener(new ScrollViewListener() {
            // Called by TCScrollView when the content is scrolled to the end; same effect as
            // setButtonsState(true).
            @Override
            public void onBottomReached() {
                //enable buttons
                if (acceptAllButton != null) {
                    acceptAllButton.setEnabled(true);
                }
                if (refuseAllButton != null) {
                    refuseAllButton.setEnabled(true);
                }
                bottomReached = true;
                // bind the buttons background color
                bindButtonsBg();
            }
        });


        // Buttons left unassigned by bindButtonsOrder get no listener.
        if (this.configureButton != null) {
            // open the purposes screen
            this.configureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popManagePurposesFragment();
                }
            });
        }
        if (this.acceptAllButton != null) {
            // accept all and exit
            this.acceptAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Consent is recorded before the activity finishes.
                    mUIManager.onAcceptAll(ETCConsentSource.PrivacyCenter);
                    exitPrivacyCenter();
                }
            });
        }
        if (this.refuseAllButton != null) {
            // refuse all and exit
            this.refuseAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUIManager.onRefuseAll(ETCConsentSource.PrivacyCenter);
                    exitPrivacyCenter();
                }
            });
        }

        // verify layout
        checkLayoutFullyDisplayed();
    }

    /**
     * If the content already fits, the buttons are enabled at once; otherwise they wait for
     * onBottomReached. Measuring is deferred to the next global layout because view positions and
     * heights are 0 before the first layout pass.
     */
    private void checkLayoutFullyDisplayed() {

        if (bottomReached) {
            setButtonsState(true);
        } else {
            // get view inside
            final View lastView = mMainContainer.getChildAt(mMainContainer.getChildCount() - 1);

            // create a observer for the last view and get it bounds top and bottom
            ViewTreeObserver vto = lastView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the check runs once, not on every later layout.
                    lastView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    float top = lastView.getY();
                    // Example: last view y = 900 and height = 300 give bottom = 1200. With a
                    // scroll view 1000 high the content overflows, so the buttons stay disabled.
                    float bottom = top + lastView.getHeight();

                    // if the scroll view is shorter than the last view's bottom, the content is not fully visible
                    // Passing false here disables the buttons but never clears bottomReached.
                    setButtonsState(purposes_scroll_view.getHeight() >= bottom);
                }
            });
        }


    }

    /// Pop Manage Vendor Fragments
    private void popManageVendorsFragment() {
        ((TCPrivacyCenter) getActivity()).popVendorsFragment();
    }

    private void popManagePurposesFragment() {
        ((TCPrivacyCenter) getActivity()).popPurposesFragment();
    }

    public TCScrollView getPurposes_scroll_view() {
        return purposes_scroll_view;
    }

    /**
     * Closes the whole privacy center activity, not only this fragment.
     */
    private void exitPrivacyCenter() {
        getActivity().finish();
    }

}
