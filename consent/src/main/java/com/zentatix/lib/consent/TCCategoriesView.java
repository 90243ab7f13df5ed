/*
 * Builds a vertical block for a list of categories: a bold title, one bulleted name per category,
 * then a link line from linkView when link text is given. Every line takes the customisation font
 * colour through TCPurposesFragment.bindTextColor. linkView also works on its own, adding a
 * clickable tail to any text so that only the link part responds to the span.
 */
package com.zentatix.lib.consent;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentatix.lib.consent.models.json.iab.TCCategory;
import com.zentatix.lib.consent.models.json.privacy.Customisation;

import java.util.List;

/**
 * A titled list of category names, then the partners link text, which opens the vendors screen
 * through the given span when there is one.
 */
public class TCCategoriesView<T extends TCCategory> extends LinearLayout {

    public TCCategoriesView(Context context, List<T> categories, String title, String partnersLinkText, ClickableSpan clickableSpan, Customisation customisation) {
        super(context);
        setOrientation(VERTICAL);
        // The 24-pixel bottom padding keeps this block apart from whatever the parent adds after
        // it.
        setPadding(0, 0, 0, 24);

        TextView titleTv = new TextView(context);
        titleTv.setText(title);
        titleTv.setTypeface(null, Typeface.BOLD);
        TCPurposesFragment.bindTextColor(titleTv, customisation);
        addView(titleTv);

        // An empty list leaves only the title and, when given, the link.
        for (T category : categories) {
            TextView nameTv = new TextView(context);
            nameTv.setText("• " + category.getName());
            TCPurposesFragment.bindTextColor(nameTv, customisation);
            addView(nameTv);
        }

        if (partnersLinkText != null && !partnersLinkText.isEmpty()) {
            // Passing "" as the text makes the link the whole label, with no leading space.
            addView(linkView(context, "", partnersLinkText, clickableSpan, customisation));
        }
    }

    /**
     * The text followed by the link text, clickable through the span when one is given, in the
     * customisation font and link colours.
     */
    static TextView linkView(Context context, String text, String partnersLinkText, ClickableSpan clickableSpan, Customisation customisation) {
        TextView textView = new TextView(context);
        // The space goes in only when both sides have text: "See" and "partners" give "See
        // partners", while "" and "partners" give "partners".
        String separator = text.isEmpty() || partnersLinkText == null || partnersLinkText.isEmpty() ? "" : " ";
        String link = partnersLinkText == null ? "" : partnersLinkText;
        SpannableString spannable = new SpannableString(text + separator + link);
        if (clickableSpan != null && !link.isEmpty()) {
            // The span covers only the last link.length() characters; for "See partners" it runs
            // from 4 to 12, so the leading text stays plain.
            spannable.setSpan(clickableSpan, spannable.length() - link.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A ClickableSpan is drawn without LinkMovementMethod but gets no taps, so the method
            // is set only when a span was applied.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(spannable);
        TCPurposesFragment.bindTextColor(textView, customisation);
        TCPurposesFragment.bindLinkTextColor(textView, customisation);
        return textView;
    }
}
