package com.pelnenix.bearing.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;

import com.pelnenix.appvCT0xJrfV3.R;

/**
 * A toolbar screen with a side menu: the view R.id.drawer_menu of its layout, hidden until the
 * toolbar's drawer button opens it. At the root of its task the screen shows the drawer button,
 * otherwise the Up button. Back closes an open drawer first.
 */
public abstract class BaseDrawerActivity extends BaseToolbarActivity {

    private View drawer;
    private boolean drawerButtonShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the layout has no drawer_menu. Then even the task root shows no navigation
        // button, since showDrawerButton does nothing.
        drawer = findViewById(R.id.drawer_menu);
        if (isTaskRoot()) {
            showDrawerButton();
        } else {
            showUpButton();
        }
    }

    public void showDrawerButton() {
        if (drawer != null) {
            // Set only when a drawer exists, so onOptionsItemSelected never touches a null drawer.
            drawerButtonShown = true;
            showNavigationButton(getDrawable(R.drawable.ic_drawer));
        }
    }

    @Override
    public void showUpButton() {
        // Cleared so that Home goes up instead of toggling the drawer.
        drawerButtonShown = false;
        super.showUpButton();
    }

    public void closeDrawer() {
        if (isDrawerOpen()) {
            drawer.setVisibility(View.GONE);
            // Runs after the drawer is hidden, and never when it was already closed.
            onDrawerClose();
        }
    }

    private boolean isDrawerOpen() {
        return drawer != null && drawer.getVisibility() == View.VISIBLE;
    }

    protected void onDrawerOpen() {
    }

    protected void onDrawerClose() {
    }

    /**
     * Whether the drawer button may carry a badge; the event directory's does not.
     */
    protected boolean isBadgeable() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && drawerButtonShown) {
            if (isDrawerOpen()) {
                closeDrawer();
            } else {
                drawer.setVisibility(View.VISIBLE);
                // Raised above its siblings so that it covers the content.
                drawer.bringToFront();
                onDrawerOpen();
            }
            // Consumed, so the tap does not also go up.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Puts the fragment into the container under the tag, in place of what was there, at once.
     * Throws IllegalStateException once the activity's state is saved.
     */
    public void exchangeFragmentByTag(Fragment fragment, String tag, int containerId) {
        FragmentManager manager = getSupportFragmentManager();
        // executePendingTransactions runs the commit now, so findFragmentByTag(tag) finds the
        // fragment as soon as this returns.
        manager.beginTransaction().replace(containerId, fragment, tag).commit();
        manager.executePendingTransactions();
    }
}
