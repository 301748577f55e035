/*
 * Builds rows of title and value pairs into a container view. populateKeyValueSection walks a map
 * in insertion order and hands each entry to addContactInfo, which inflates one contact row, can
 * turn the value into links, and appends the row. A divider goes before each row when needed, and
 * the returned flag lets a caller chain several sections so dividers also fall between them.
 */
package com.pelnenix.bearing.client.eventguide.detail.util;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.util.SafeLinkMovementMethod;
import com.pelnenix.util.TextViewUtility;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.util.LinkedHashMap;
import java.util.Set;

public class ContentFiller {
    private Context context;

    public ContentFiller(Context context) {
        this.context = context;
    }

    /**
     * Returns whether the next row should get a divider first: the incoming flag when data is null
     * or empty, otherwise true. Example: two entries with needsDivider false give row, divider,
     * row and return true.
     */
    public boolean populateKeyValueSection(LinkedHashMap<String, String> data, ViewGroup container, int patternMask, boolean needsDivider) {
        if (data != null && !data.isEmpty()) {
            Set<String> keys = data.keySet();
            for (String key : keys) {
                if (needsDivider) {
                    // Inflating with a root and no attachToRoot argument attaches the divider
                    // straight to container, so it lands before the row added next.
                    LayoutInflater.from(this.context).inflate(R.layout.element_detail_divider_bar, container);
                }
                addContactInfo(container, key, data.get(key), patternMask);
                // Once one row is added, every later row gets a divider whatever flag was passed
                // in.
                needsDivider = true;
            }
        }
        return needsDivider;
    }

    public void addContactInfo(ViewGroup container, String key, String value, int patternMask) {
        // attachToRoot is false so the row gets container's layout params but is only added at the
        // end, after its text is set.
        ViewGroup item = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.list_item_contact_element, container, false);
        TextView title = (TextView) item.findViewById(R.id.list_item_title);
        TextView subtitle = (TextView) item.findViewById(R.id.list_item_subtitle);
        title.setText(key);
        subtitle.setText(value);
        // A negative mask leaves the value as plain text; any mask of zero or more is passed to
        // Linkify along with a movement method that handles link taps.
        if (patternMask >= 0) {
            subtitle.setMovementMethod(new SafeLinkMovementMethod());
            Linkify.addLinks(subtitle, patternMask);
        }
        // Underline stripping and link navigation run even when Linkify was skipped.
        TextViewUtility.stripUnderlines(subtitle);
        TextViewUtility.setNavigatorForLinks(subtitle, this.context, TrackedParameterContext.ACTION_CONTEXT_DETAIL);
        container.addView(item);
    }
}
