package com.pelnenix.bearing.client.util;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Patterns;
import android.widget.TextView;

import com.pelnenix.util.SafeLinkMovementMethod;
import com.pelnenix.util.TextViewUtility;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.util.regex.Pattern;

/**
 * Shows a description (HTML or plain text) with its links tappable: HTML anchors, bare web and e-mail addresses,
 * and nx:// links, which open the app's own screens.
 */
public class NXLinkify {

    private static final Pattern NX_URL = Pattern.compile("nx://\\S+");
    /**
     * Only '<' followed by a letter or '/' counts as a tag, so text like "a < b" stays plain.
     */
    private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z/][^>]*>");

    public static void setDescription(String description, TextView textView, Context context) {
        // Only text with a tag is parsed as HTML; plain text keeps its line breaks, which HTML
        // parsing would collapse.
        Spannable text = new SpannableString(HTML_TAG.matcher(description).find()
                ? Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY) : description);
        Linkify.addLinks(text, Patterns.WEB_URL, "https://");
        Linkify.addLinks(text, Patterns.EMAIL_ADDRESS, "mailto:");
        Linkify.addLinks(text, NX_URL, "nx://");
        textView.setText(text);
        TextViewUtility.setNavigatorForLinks(textView, context, TrackedParameterContext.ACTION_CONTEXT_DETAIL);
        textView.setMovementMethod(new SafeLinkMovementMethod());
    }
}
