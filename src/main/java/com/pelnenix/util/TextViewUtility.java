package com.pelnenix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.analytics.TrackedParameterContext;

/** Re-dresses the links of a TextView: without underline, and opened through the app's navigation. */
public class TextViewUtility {

    public static void stripUnderlines(TextView textView) {
        replaceLinks(textView, null, null, false);
    }

    /** nx:// links open the app's own screen; other links are logged as external links and opened by the system. */
    public static void setNavigatorForLinks(TextView textView, Context context, TrackedParameterContext trackedContext) {
        replaceLinks(textView, context, trackedContext, true);
    }

    /** Without a context, a link keeps the navigation it had; a link once stripped stays without underline. */
    private static void replaceLinks(TextView textView, Context context, TrackedParameterContext trackedContext,
                                     boolean keepUnderline) {
        // Plain text holds no spans, so there is nothing to replace.
        if (!(textView.getText() instanceof Spanned)) {
            return;
        }
        // The copy carries over the existing spans, and the loop changes the copy rather than the
        // text the view holds.
        Spannable text = new SpannableString(textView.getText());
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // A span once stripped stays stripped: stripUnderlines followed by
            // setNavigatorForLinks still gives false, because the old LinkSpan's flag is false.
            boolean underline = keepUnderline && !(span instanceof LinkSpan && !((LinkSpan) span).underline);
            LinkSpan replacement = span instanceof LinkSpan && context == null
                    ? new LinkSpan(span.getURL(), underline, ((LinkSpan) span).context, ((LinkSpan) span).trackedContext)
                    : new LinkSpan(span.getURL(), underline, context, trackedContext);
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            // The replacement goes over the same start, end and flags, so the link stays on the
            // same characters with the same span behaviour.
            text.removeSpan(span);
            text.setSpan(replacement, start, end, flags);
        }
        textView.setText(text);
    }

    private static class LinkSpan extends URLSpan {
        final boolean underline;
        final Context context;
        final TrackedParameterContext trackedContext;

        LinkSpan(String url, boolean underline, Context context, TrackedParameterContext trackedContext) {
            super(url);
            this.underline = underline;
            this.context = context;
            this.trackedContext = trackedContext;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setUnderlineText(underline);
        }

        @Override
        public void onClick(View widget) {
            if (context == null) {
                super.onClick(widget);
            } else if (getURL().startsWith("nx://")) {
                Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, getURL());
                if (intent != null) {
                    context.startActivity(intent);
                }
            } else {
                // Logged before the intent starts, so the view is recorded whether or not the
                // launch succeeds.
                AnalyticsEngine.logExternalLinkViewed(trackedContext, "", getURL());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()));
                context.startActivity(intent);
            }
        }
    }
}
