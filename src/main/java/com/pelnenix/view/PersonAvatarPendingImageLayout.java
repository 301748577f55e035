/*
 * Avatar variant of the pending image layout that also finds a text view for default initials, so
 * callers can show initials through getInitialsTextView alongside the image and progress bar.
 */
package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;

public class PersonAvatarPendingImageLayout extends PendingImageLayout {
    private TextView defaultInitials;

    public PersonAvatarPendingImageLayout(Context context) {
        super(context);
    }

    public PersonAvatarPendingImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonAvatarPendingImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void findViews() {
        // Runs the superclass lookups first so the image and progress bar are still found.
        super.findViews();
        defaultInitials = (TextView) findViewById(R.id.default_person_initials);
    }

    public TextView getInitialsTextView() {
        return defaultInitials;
    }
}
