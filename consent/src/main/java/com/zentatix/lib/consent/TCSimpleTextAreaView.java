package com.zentatix.lib.consent;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.widget.FrameLayout;

import com.zentatix.lib.consent.models.json.privacy.Customisation;

/**
 * A description followed by the partners link text, which opens the vendors screen through the
 * given span.
 */
public class TCSimpleTextAreaView extends FrameLayout {

    public TCSimpleTextAreaView(Context context, String text, String partnersLinkText, ClickableSpan clickableSpan, Customisation customisation) {
        super(context);
        addView(TCCategoriesView.linkView(context, text == null ? "" : text, partnersLinkText, clickableSpan, customisation));
    }
}
