/*
 * Builds a platform AlertDialog from texts stored in the argument Bundle, each either a literal
 * String or a string resource id. The factories and the setArguments variants all go through fill,
 * which writes a new Bundle and sets the delegate. onCreateDialog reads the Bundle back through
 * text, so the dialog can be rebuilt from its arguments alone. The content is a padded TextView,
 * exposed as rootView for subclasses, and show skips the call while a dialog with the shared tag
 * is present.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.bearing.R;

/**
 * An alert with a title, a message and one or two buttons. Texts are kept in the arguments, as
 * strings or string resources, so the dialog comes back after recreation; the delegate does not
 * and is set again by its owner. The positive button reaches the delegate; the negative one only
 * closes the dialog.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * One tag for this class and its subclasses, so while any of them shown through
     * show(FragmentManager) is present, another such show is skipped.
     */
    private static final String TAG = "alertDialog";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";
    private static final String CUSTOM_TITLE = "customTitle";

    /** The dialog's content view, built by onCreateDialog. */
    protected View rootView;
    /**
     * Kept only in this field, not in the arguments, so a recreated dialog has none until
     * setDelegate is called again.
     */
    private DialogOnClickListener delegate;

    public abstract static class DialogOnClickListener {
        public abstract void doPositiveClick(AlertDialogFragment dialog);
    }

    public static AlertDialogFragment newInstance() {
        return new AlertDialogFragment();
    }

    /**
     * Gives a positive button only; no negative text is stored.
     */
    public static AlertDialogFragment buildDialog(int titleRes, int messageRes, int positiveRes, DialogOnClickListener delegate) {
        return new AlertDialogFragment().fill(titleRes, messageRes, positiveRes, null, delegate);
    }

    public static AlertDialogFragment buildDialog(String title, String message, String positive, String negative, DialogOnClickListener delegate) {
        return new AlertDialogFragment().fill(title, message, positive, negative, delegate);
    }

    /**
     * Uses show(FragmentManager), so nothing appears if a dialog with the shared tag is already
     * showing.
     */
    public static void buildAndShowDialog(int titleRes, int messageRes, int positiveRes, FragmentActivity activity, DialogOnClickListener delegate) {
        buildDialog(titleRes, messageRes, positiveRes, delegate).show(activity.getSupportFragmentManager());
    }

    /**
     * Each text is a String or an Integer string resource; a null one is left out.
     */
    @SuppressWarnings("unchecked")
    <T extends AlertDialogFragment> T fill(Object title, Object message, Object positive, Object negative, DialogOnClickListener delegate) {
        // A fresh Bundle on every call replaces the earlier arguments, including a custom title
        // layout set before.
        Bundle args = new Bundle();
        put(args, TITLE, title);
        put(args, MESSAGE, message);
        put(args, POSITIVE, positive);
        put(args, NEGATIVE, negative);
        setArguments(args);
        // The delegate is replaced even when null is passed.
        this.delegate = delegate;
        return (T) this;
    }

    private static void put(Bundle args, String key, Object text) {
        // An Integer is stored as a resource id; anything else is cast to String, so null is
        // stored as a null string (the text is then left out), and any other type throws
        // ClassCastException.
        if (text instanceof Integer) {
            args.putInt(key, (Integer) text);
        } else {
            args.putString(key, (String) text);
        }
    }

    public void setArguments(String title, String message, String positive) {
        // Passes the current delegate back in, so only the texts change.
        fill(title, message, positive, null, delegate);
    }

    public void setArgumentsWithDefaultButtons(int titleRes, int messageRes) {
        // The positive button gets R.string.universal_ok and there is no negative button.
        fill(titleRes, messageRes, R.string.universal_ok, null, delegate);
    }

    public void setDelegate(DialogOnClickListener delegate) {
        this.delegate = delegate;
    }

    /**
     * A layout for the title; a TextView root gets the title text.
     */
    public void setCustomTitleView(int layoutRes) {
        // Needs arguments to exist already, and must follow any fill call, since fill replaces the
        // Bundle and would drop this key.
        getArguments().putInt(CUSTOM_TITLE, layoutRes);
    }

    /**
     * Shows nothing while a dialog with the same tag is showing.
     */
    public void show(FragmentManager manager) {
        // Only the tag "alertDialog" is checked.
        if (manager.findFragmentByTag(TAG) == null) {
            show(manager, TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the dialog has no title, an empty message and no buttons.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence title = text(args, TITLE);
        // getInt returns 0 for a missing key, so 0 means the plain title is used.
        int customTitle = args.getInt(CUSTOM_TITLE);
        if (customTitle != 0) {
            View titleView = LayoutInflater.from(builder.getContext()).inflate(customTitle, null);
            if (titleView instanceof TextView) {
                ((TextView) titleView).setText(title);
            }
            builder.setCustomTitle(titleView);
        } else {
            builder.setTitle(title);
        }

        TextView message = new TextView(builder.getContext());
        // 24 dp in pixels: at density 2.0 the padding is 48 px on the sides, 24 px on top and 0 at
        // the bottom.
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding / 2, padding, 0);
        message.setTextSize(16);
        message.setText(text(args, MESSAGE));
        rootView = message;
        builder.setView(rootView);

        CharSequence positive = text(args, POSITIVE);
        // No positive text means no positive button.
        if (positive != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The delegate can be null, for example after recreation; the tap then only
                    // closes the dialog.
                    if (delegate != null) {
                        delegate.doPositiveClick(AlertDialogFragment.this);
                    }
                }
            });
        }
        CharSequence negative = text(args, NEGATIVE);
        if (negative != null) {
            // A null listener makes the negative button just close the dialog.
            builder.setNegativeButton(negative, null);
        }
        return builder.create();
    }

    private CharSequence text(Bundle args, String key) {
        Object text = args.get(key);
        // An Integer is resolved with getText, a String is returned as it is, and a missing key
        // gives null.
        return text instanceof Integer ? getText((Integer) text) : (CharSequence) text;
    }
}
