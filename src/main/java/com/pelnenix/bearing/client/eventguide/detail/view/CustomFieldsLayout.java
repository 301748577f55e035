/*
 * A LinearLayout that shows a map of custom fields as a single contact-style section, or hides
 * itself when the map is empty. Each call replaces what an earlier call showed.
 */
package com.pelnenix.bearing.client.eventguide.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.detail.util.ContentFiller;

import java.util.LinkedHashMap;

public class CustomFieldsLayout extends LinearLayout {
    public CustomFieldsLayout(Context context) {
        super(context);
    }

    public CustomFieldsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomFields(LinkedHashMap<String, String> fieldsMap) {
        ContentFiller contentFiller = new ContentFiller(getContext());
        // fieldsMap must not be null. An empty map hides the view instead of showing an empty
        // section.
        if (fieldsMap.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // Clearing first keeps repeated calls from stacking one section on top of another.
        removeAllViews();
        ViewGroup container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.element_detail_contact_area_section, this, false);
        // Mask -1 skips Linkify, and false means no divider before the first row; the returned
        // divider flag is not used here.
        contentFiller.populateKeyValueSection(fieldsMap, container, -1, false);
        addView(container);
    }
}
