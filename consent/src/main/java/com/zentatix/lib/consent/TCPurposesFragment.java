package com.zentatix.lib.consent;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.zentatix.lib.consent.models.json.privacy.Customisation;
import com.zentatix.lib.consent.models.json.privacy.Generic;
import com.zentatix.lib.consent.models.json.privacy.PrivacyJson;
import com.zentatix.lib.consent.models.json.privacy.Texts;
import com.zentatix.lib.consent.models.ui.TCConsentElement;
import com.zentatix.lib.consent.models.ui.TCHeaderElement;
import com.zentatix.lib.consent.models.ui.TCSettingsViewElement;
import com.zentatix.lib.consent.models.ui.TCSimpleLabelElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage purposes screen (second layer) hosted by TCPrivacyCenter: one row per element of
 * getConsentCategoriesViewsElements, subcategories indented below their category, the link to the
 * vendors screen, then the second-layer buttons. The instance is kept on TCPrivacyUIManager and its
 * rows are rebuilt each time its view is created.
 */
public class TCPurposesFragment extends Fragment {

    private TCPrivacyUIManager mUIManager;
    // the switches shown, each tagged with its TCConsentElement
    private final List<SwitchCompat> switches = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tc_pc_purposes_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUIManager = ((TCPrivacyCenter) getActivity()).getUiManager();
        Customisation customisation = mUIManager.getPrivacyJson().getCustomisation();
        switches.clear();

        LinearLayout rows = view.findViewById(R.id.tc_rows_container);
        addRows(rows, mUIManager.getConsentCategoriesViewsElements(), 0);

        // the vendors screen
        TextView vendorsLink = (TextView) getLayoutInflater().inflate(R.layout.tc_pc_simple_label_view, rows, false);
        bindLink(vendorsLink, mUIManager.getPrivacyJson().getTexts().getGeneric().getVendorButton(), mUIManager, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TCPrivacyCenter) getActivity()).popVendorsFragment();
            }
        });
        rows.addView(vendorsLink);

        addSecondLayerButtons(this, view.findViewById(R.id.tc_buttons_bar), mUIManager);
        bindCustomisation(view, customisation);
    }

    /**
     * Shows on every switch the state of its element, as changed by the cascades of
     * setConsentAndRecheckRelatedCategoryState.
     */
    void refreshConsentViews() {
        for (SwitchCompat consentSwitch : switches) {
            consentSwitch.setChecked(((TCConsentElement) consentSwitch.getTag()).isExplicitlyConsented());
        }
    }

    private void addRows(LinearLayout rows, List<? extends TCSettingsViewElement> elements, int depth) {
        Customisation customisation = mUIManager.getPrivacyJson().getCustomisation();
        for (TCSettingsViewElement e : elements) {
            if (e instanceof TCConsentElement) {
                final TCConsentElement element = (TCConsentElement) e;
                View row = consentRow(getLayoutInflater(), rows, element, mUIManager, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TCPrivacyCenter) getActivity()).popPurposeDetailsFragment(element);
                    }
                });
                // subcategories are indented below their category
                ((ViewGroup.MarginLayoutParams) row.getLayoutParams()).leftMargin = depth * (int) (24 * getResources().getDisplayMetrics().density);
                rows.addView(row);
                SwitchCompat consentSwitch = row.findViewById(R.id.consent_interests_switch);
                if (consentSwitch.getTag() != null) {
                    switches.add(consentSwitch);
                }
                addRows(rows, element.getSubElements(), depth + 1);
            } else if (e instanceof TCHeaderElement) {
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tc_pc_header_view, rows, false);
                tv.setText(Html.fromHtml("<b>" + ((TCHeaderElement) e).getName() + "</b>"));
                bindTextColor(tv, customisation);
                rows.addView(tv);
            } else if (e instanceof TCSimpleLabelElement) {
                TCSimpleLabelElement element = (TCSimpleLabelElement) e;
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tc_pc_simple_label_view, rows, false);
                // Style 1 is bold and style 2 turns web URLs into links, as in the vendors list.
                if (element.getViewStyle() == 1) {
                    tv.setText(Html.fromHtml("<b>" + element.getText() + "</b>"));
                } else {
                    tv.setAutoLinkMask(element.getViewStyle() == 2 ? Linkify.WEB_URLS : 0);
                    tv.setText(element.getText());
                    bindLinkTextColor(tv, customisation);
                }
                bindTextColor(tv, customisation);
                rows.addView(tv);
            }
        }
    }

    /**
     * A tc_pc_consent_element_view row: the category's name and description, then its switch, or
     * the generic mandatoryDef text for a mandatory category, or neither where the element has no
     * switch. The switch is tagged with its element. With a details listener, the row offers the
     * details link.
     */
    static View consentRow(LayoutInflater inflater, ViewGroup parent, final TCConsentElement element, final TCPrivacyUIManager uiManager, @Nullable View.OnClickListener details) {
        View row = inflater.inflate(R.layout.tc_pc_consent_element_view, parent, false);
        Texts texts = uiManager.getPrivacyJson().getTexts();
        Customisation customisation = uiManager.getPrivacyJson().getCustomisation();
        TextView titleTv = row.findViewById(R.id.header_tv);
        TextView descriptionTv = row.findViewById(R.id.consent_view_description);
        TextView consentLabelTv = row.findViewById(R.id.consent_switch_label_tv);
        SwitchCompat consentSwitch = row.findViewById(R.id.consent_interests_switch);
        TextView detailsTv = row.findViewById(R.id.legales_button);
        titleTv.setText(element.getCategory().getName());
        descriptionTv.setText(element.getCategory().getDescription());
        // The rows share their ids: a switch state saved by id would be restored into every switch.
        consentSwitch.setSaveEnabled(false);

        if (element.isMandatoryConsented()) {
            consentLabelTv.setText(texts.getGeneric().getMandatoryDef());
            consentSwitch.setVisibility(View.GONE);
        } else if (element.doesHaveConsentSwitch()) {
            consentLabelTv.setText(texts.getGeneric().getConsentDef());
            consentSwitch.setTag(element);
            consentSwitch.setChecked(element.isExplicitlyConsented());
            consentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // refreshConsentViews sets the state the element already has: nothing to change
                    if (isChecked != element.isExplicitlyConsented()) {
                        uiManager.setConsentAndRecheckRelatedCategoryState(isChecked, element);
                    }
                }
            });
        } else {
            consentLabelTv.setVisibility(View.GONE);
            consentSwitch.setVisibility(View.GONE);
        }

        if (details != null) {
            // The vendors' drop-down label, else the generic detail button text, as on vendor rows.
            String detailsText = texts.getVendors() != null && texts.getVendors().getDropDownButton() != null ? texts.getVendors().getDropDownButton() : texts.getGeneric().getDetailButton();
            bindLink(detailsTv, detailsText, uiManager, details);
        } else {
            detailsTv.setVisibility(View.GONE);
        }

        if (customisation != null && customisation.getContent() != null) {
            // The row backgrounds are shapes; mutate keeps the changes to this row.
            GradientDrawable stroke = (GradientDrawable) row.findViewById(R.id.items_container).getBackground().mutate();
            GradientDrawable background = (GradientDrawable) row.getBackground().mutate();
            if (customisation.getContent().getBordercolor() != null) {
                stroke.setStroke(3, Color.parseColor(customisation.getContent().getBordercolor()));
            }
            if (customisation.getContent().getBackgroundcolor() != null) {
                background.setColor(Color.parseColor(customisation.getContent().getBackgroundcolor()));
            }
            bindTextColor(titleTv, customisation);
            bindTextColor(descriptionTv, customisation);
            bindTextColor(consentLabelTv, customisation);
        }
        return row;
    }

    /**
     * An underlined link in the customisation link colour, else the system accent.
     */
    static void bindLink(TextView tv, String text, TCPrivacyUIManager uiManager, View.OnClickListener listener) {
        Customisation customisation = uiManager.getPrivacyJson().getCustomisation();
        tv.setText(text);
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        if (customisation != null && customisation.getButton() != null && customisation.getButton().getLinkcolor() != null) {
            tv.setTextColor(Color.parseColor(customisation.getButton().getLinkcolor()));
        } else {
            tv.setTextColor(uiManager.getSystemColorAccent(tv.getContext()));
        }
        tv.setOnClickListener(listener);
    }

    static void bindTextColor(TextView tv, Customisation customisation) {
        if (customisation != null && customisation.getContent() != null && customisation.getContent().getFontcolor() != null) {
            tv.setTextColor(Color.parseColor(customisation.getContent().getFontcolor()));
        }
    }

    /** The links within a text take the customisation link colour. */
    static void bindLinkTextColor(TextView tv, Customisation customisation) {
        if (customisation != null && customisation.getButton() != null && customisation.getButton().getLinkcolor() != null) {
            tv.setLinkTextColor(Color.parseColor(customisation.getButton().getLinkcolor()));
        }
    }

    /**
     * The screen takes the content background, the button bar the content background and border.
     */
    static void bindCustomisation(View view, Customisation customisation) {
        if (customisation != null && customisation.getContent() != null) {
            GradientDrawable stroke = (GradientDrawable) view.findViewById(R.id.tc_buttons_bar).getBackground().mutate();
            if (customisation.getContent().getBackgroundcolor() != null) {
                int contentBg = Color.parseColor(customisation.getContent().getBackgroundcolor());
                view.setBackgroundColor(contentBg);
                stroke.setColor(contentBg);
            }
            if (customisation.getContent().getBordercolor() != null) {
                stroke.setStroke(3, Color.parseColor(customisation.getContent().getBordercolor()));
            }
        }
    }

    /**
     * The buttons named in components.secondLayerButton, in that order: "AcceptAll" and
     * "RefuseAll" save every value accepted or refused, "Save" saves the switches (id
     * kTCSAVE_BUTTON_ID); each closes the privacy center. The save button is added last when the
     * list does not name it.
     */
    static void addSecondLayerButtons(final Fragment fragment, LinearLayout bar, final TCPrivacyUIManager uiManager) {
        PrivacyJson privacyJson = uiManager.getPrivacyJson();
        Customisation customisation = privacyJson.getCustomisation();
        Generic generic = privacyJson.getTexts().getGeneric();
        List<String> names = new ArrayList<>();
        if (privacyJson.getComponents() != null && privacyJson.getComponents().getSecondLayerButton() != null) {
            names.addAll(privacyJson.getComponents().getSecondLayerButton());
        }
        if (!names.contains("Save")) {
            names.add("Save");
        }
        for (String name : names) {
            switch (name) {
                case "AcceptAll":
                    addButton(bar, generic.getAcceptAllButton(), customisation, v -> {
                        uiManager.onAcceptAll(ETCConsentSource.PrivacyCenter);
                        fragment.getActivity().finish();
                    });
                    break;
                case "RefuseAll":
                    addButton(bar, generic.getRefuseAllButton(), customisation, v -> {
                        uiManager.onRefuseAll(ETCConsentSource.PrivacyCenter);
                        fragment.getActivity().finish();
                    });
                    break;
                case "Save":
                    addButton(bar, generic.getSaveButton(), customisation, v -> {
                        uiManager.onSaveClick();
                        fragment.getActivity().finish();
                    }).setId(TCPrivacyCenter.kTCSAVE_BUTTON_ID);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A button sharing the bar's width, in the customisation button colours.
     */
    static Button addButton(LinearLayout bar, String text, Customisation customisation, View.OnClickListener listener) {
        Button button = new Button(bar.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        if (customisation != null && customisation.getButton() != null) {
            if (customisation.getButton().getBackgroundcolor() != null) {
                button.setBackgroundColor(Color.parseColor(customisation.getButton().getBackgroundcolor()));
            }
            if (customisation.getButton().getFontcolor() != null) {
                button.setTextColor(Color.parseColor(customisation.getButton().getFontcolor()));
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(6, 6, 6, 6);
        bar.addView(button, params);
        return button;
    }
}
