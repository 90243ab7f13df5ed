package com.zentatix.lib.consent;

import android.content.Context;
import android.graphics.Color;
import android.text.style.ClickableSpan;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentatix.lib.consent.models.json.privacy.Customisation;

/**
 * A description followed by the partners link text, which opens the vendors screen through the
 * given span.
 */
public class TCSimpleTextAreaView extends FrameLayout {

    public TCSimpleTextAreaView(Context context, String text, String partnersLinkText, ClickableSpan clickableSpan, Customisation customisation) {
        super(context);
        TextView textView = TCCategoriesView.linkView(context, text == null ? "" : text, partnersLinkText, clickableSpan);
        if (customisation != null && customisation.getContent() != null && customisation.getContent().getFontcolor() != null) {
            textView.setTextColor(Color.parseColor(customisation.getContent().getFontcolor()));
        }
        addView(textView);
    }
}
