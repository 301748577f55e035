/*
 * Token input for invitees, where each token is an attendee JSONObject shown by its ordered
 * display name. Tokens are added only through performCompletion(JSONObject), which the fragment
 * calls on list taps, because the no-argument completion is overridden to do nothing. Filtering
 * uses only the current completion text, and tokens are saved and restored as JSON strings.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.tokenautocomplete.TokenCompleteTextView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddInviteesSearchView extends TokenCompleteTextView<JSONObject> {

    private final static String TAG = AddInviteesSearchView.class.getSimpleName();

    public AddInviteesSearchView(final Context context) {
        super(context);
    }

    public AddInviteesSearchView(final Context context,final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AddInviteesSearchView(final Context context,final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected View getViewForObject(final JSONObject object) {
        // If the object has no ordered_display_name, the error is logged and the token view is
        // still returned with its name text left as inflated.
        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout view = (LinearLayout) l.inflate(R.layout.contact_token, (ViewGroup)getParent(), false);
        final TextView name = (TextView)view.findViewById(R.id.name);


        try {

            name.setText(object.getString("ordered_display_name"));

        } catch (JSONException e) {
			CCLogger.error(TAG, "getViewForObject", "Unable to build view for object from json = " + object, e);
        }
        return view;
    }

    @Override
    protected JSONObject defaultObject(final String completionText) {
        // Any completion text maps to an empty JSONObject; the text itself is ignored.
        return new JSONObject();
    }

    @Override
    public void performCompletion() {
        // Left empty so the library's own completion path adds nothing; tokens come only from the
        // JSONObject overload below.
        ;;
    }

    public void performCompletion(final JSONObject json) {
        // With no text the object is added directly; otherwise the current completion text is
        // replaced with the object's selection string through the library's replaceText.
        if( getText() == null ) {
            addObject(json);
        } else {

            replaceText( convertSelectionToString(json) );
        }
    }

    @Override
    protected void performFiltering(final CharSequence text, final int keyCode) {
        // Filters only the current completion text, over its whole length, so tokens already in
        // the field do not become part of the query.
        if (enoughToFilter()) {
            String filterText = currentCompletionText();
            performFiltering(filterText, 0, filterText.length(), keyCode);
        } else {
            super.performFiltering(text, keyCode);
        }
    }

    @Override
    protected ArrayList<JSONObject> convertSerializableArrayToObjectArray(final ArrayList<Serializable> serializables) {

        final ArrayList<JSONObject> objs = new ArrayList<>();

        // Entries that are not Strings and strings that fail to parse are dropped without logging.
        for(final Serializable s : serializables) {
            if( s instanceof String ) {
                try {
                    JSONObject obj = JSONObjectInstrumentation.init((String) s);
                    objs.add(obj);
                } catch (JSONException e) {
                }
            }
        }

        return objs;

    }

    @Override
    protected ArrayList<Serializable> getSerializableObjects() {
        final ArrayList<Serializable> s = new ArrayList<>();

        // Each token is stored as its JSON string, the form that
        // convertSerializableArrayToObjectArray parses back.
        for( Object obj : getObjects() ) {
            if (obj instanceof JSONObject) {
                s.add(obj.toString());
            }
        }

        return s;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL: {

                final Editable text = this.getText();

                if (text != null) {
                    final String textValue = text.toString();

                    // Clears the field when its whole text equals this exact string; the key event
                    // still goes on to the default handling below.
                    if (textValue.equals(",, ")) {
                        text.clear();
                    }
                }

                break;

            }
            default: {
                break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

}
