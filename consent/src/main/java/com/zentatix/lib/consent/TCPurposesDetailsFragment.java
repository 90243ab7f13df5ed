/*
 * Shows the detail screen of one consent element. The element must be handed in through
 * setConsentItem before the view is created. onViewCreated takes the UI manager from the hosting
 * TCPrivacyCenter. It reuses TCPurposesFragment.consentRow, so the switch here saves through the
 * same manager as on the list screen, and then it adds the text sections and the buttons.
 */
package com.zentatix.lib.consent;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zentatix.lib.consent.models.json.iab.TCCategory;
import com.zentatix.lib.consent.models.json.privacy.Customisation;
import com.zentatix.lib.consent.models.json.privacy.Generic;
import com.zentatix.lib.consent.models.ui.TCConsentElement;

import java.util.List;

/**
 * One category's screen, opened from a purposes row: its name, description and switch, its legal
 * text and illustrations where it has them, then the back and related vendors buttons. A new
 * instance is built for each category (TCPrivacyCenter.popPurposeDetailsFragment).
 */
public class TCPurposesDetailsFragment extends Fragment {

    /**
     * onViewCreated reads this without a null check, so setConsentItem must be called first.
     */
    private TCConsentElement consentItem;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the purposes list layout, so the rows container and the button bar have the same
        // ids as on that screen.
        return inflater.inflate(R.layout.tc_pc_purposes_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TCPrivacyUIManager uiManager = ((TCPrivacyCenter) getActivity()).getUiManager();
        Customisation customisation = uiManager.getPrivacyJson().getCustomisation();
        Generic generic = uiManager.getPrivacyJson().getTexts().getGeneric();
        final TCCategory category = consentItem.getCategory();

        LinearLayout rows = view.findViewById(R.id.tc_rows_container);
        // The null listener leaves out the details link, since this row already is the details
        // screen.
        rows.addView(TCPurposesFragment.consentRow(getLayoutInflater(), rows, consentItem, uiManager, null));
        addSection(rows, generic.getLegalButton(), category.getDescriptionLegal(), customisation);
        List<String> illustrations = category.getIllustrations();
        if (illustrations != null && !illustrations.isEmpty()) {
            // Example: ["a", "b"] becomes "• a\n• b", one bulleted line each.
            addSection(rows, generic.illustrationsButton(), "• " + String.join("\n• ", illustrations), customisation);
        }

        LinearLayout bar = view.findViewById(R.id.tc_buttons_bar);
        // Back pops this screen and returns to the previous back stack entry.
        TCPurposesFragment.addButton(bar, generic.getBackButton(), customisation, v -> getParentFragmentManager().popBackStack());
        TCPurposesFragment.addButton(bar, generic.getRelatedVendorsButton(), customisation, v -> ((TCPrivacyCenter) getActivity()).popRelatedVendorFragmentTo(category));
        TCPurposesFragment.bindCustomisation(view, customisation);
    }

    void setConsentItem(TCConsentElement element) {
        consentItem = element;
    }

    /**
     * A bold title above the text; nothing when there is no text.
     */
    private void addSection(LinearLayout rows, String title, String text, Customisation customisation) {
        if (text == null || text.isEmpty()) {
            return;
        }
        TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tc_pc_simple_label_view, rows, false);
        // fromHtml renders the bold title and the line break; the text is appended afterwards as
        // plain text, so any HTML in it is not interpreted.
        tv.setText(Html.fromHtml("<b>" + title + "</b><br>"));
        tv.append(text);
        TCPurposesFragment.bindTextColor(tv, customisation);
        rows.addView(tv);
    }
}
