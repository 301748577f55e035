// Stand-in for the Android support library: v7 ActionBar, handed on to the activity's framework android.app.ActionBar.
package android.support.v7.app;

import android.view.View;

public class ActionBar {
    final android.app.ActionBar mActionBar;

    ActionBar(android.app.ActionBar actionBar) {
        mActionBar = actionBar;
    }

    public void setTitle(CharSequence title) {
        mActionBar.setTitle(title);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        mActionBar.setDisplayShowCustomEnabled(showCustom);
    }

    public void setCustomView(int resId) {
        mActionBar.setCustomView(resId);
    }

    public View getCustomView() {
        return mActionBar.getCustomView();
    }
}
