package com.pelnenix.bearing.widget;

import android.app.ActionBar;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ActionMenuView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.global.controller.AViewController;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A screen under a toolbar in the theme's navigation colours. The layout of
 * specifyContentViewId() goes below the toolbar, which serves as the action bar. The toolbar's
 * navigation button goes back (Up), cancels, or (BaseDrawerActivity) opens the drawer; a tap on
 * it reaches onOptionsItemSelected as android.R.id.home. Expanding or collapsing the menu's
 * search item (R.id.action_search) is told to every ExpandSearchDelegate.
 */
public abstract class BaseToolbarActivity extends AViewController {

    public interface ExpandSearchDelegate {
        void onExpandSearchView(MenuItem item);

        void onCollapseSearchView(MenuItem item);
    }

    /**
     * A LinkedHashSet tells each delegate once, in the order added. Delegates are never removed,
     * so each one lives as long as the activity.
     */
    private final Set<ExpandSearchDelegate> expandSearchDelegates = new LinkedHashSet<>();
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toolbar stands in for the window's own action bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The feature must be requested before super.onCreate, because a window feature cannot be
        // requested once content has been added.
        super.onCreate(savedInstanceState);
    }

    /**
     * The sync spinner is a toolbar item (AViewController), so the window's own progress title,
     * which would sit above the toolbar, is not requested.
     */
    @Override
    public boolean supportRequestWindowFeature(int featureId) {
        return featureId == Window.FEATURE_INDETERMINATE_PROGRESS || super.supportRequestWindowFeature(featureId);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every layout goes inside activity_toolbar's toolbar_content; the subclass layout is
        // never the root.
        super.setContentView(R.layout.activity_toolbar);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.toolbar_content), true);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before updateTheme and showNavigationButton, which work through getActionBar
        // and find nothing without it.
        setActionBar(toolbar);
        updateTheme();
        // The menu's actions, made anew with each menu, read in the title's colour on one line.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass and is never removed. colourActions writes only when a
                // colour or line count differs, so it does not set off a new layout each time.
                colourActions(toolbar);
            }
        });
    }

    private void colourActions(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only TextViews directly inside an ActionMenuView, i.e. the menu's action buttons.
            // The title and other toolbar text keep their look.
            TextView text = child instanceof TextView && group instanceof ActionMenuView ? (TextView) child : null;
            if (text != null && text.getCurrentTextColor() != getActionBarTitleColor()) {
                text.setTextColor(getActionBarTitleColor());
            }
            if (text != null && text.getMaxLines() != 1) {
                text.setSingleLine();
            } else if (child instanceof ActionMenuView) {
                // Only ActionMenuViews are searched; other groups in the toolbar are left alone.
                colourActions((ViewGroup) child);
            }
        }
    }

    /**
     * Colours the toolbar again, e.g. once the theme has been loaded.
     */
    public void updateTheme() {
        if (toolbar != null) {
            toolbar.setBackgroundColor(getActionBarBackgroundColor());
            // The colour is read anew on each call, so this follows a theme loaded after creation.
            toolbar.setTitleTextColor(getActionBarTitleColor());
            toolbar.getOverflowIcon().setTint(getActionBarTitleColor());
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                // The icon was mutated in showNavigationButton, so this tint stays on the
                // toolbar's own copy.
                navigationIcon.setTint(getActionBarTitleColor());
            }
        }
    }

    public void showUpButton() {
        // The theme's own Up arrow. The TypedArray is recycled once it has been read.
        TypedArray attributes = obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
        Drawable upIcon = attributes.getDrawable(0);
        attributes.recycle();
        showNavigationButton(upIcon);
    }

    public void showCancelButton() {
        showNavigationButton(getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
    }

    public void hideUpButton() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    protected void showNavigationButton(Drawable icon) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // mutate() keeps the tint from recolouring other uses of the same drawable. A null
            // icon passes through, which shows the theme's default indicator.
            actionBar.setHomeAsUpIndicator(icon == null ? null : icon.mutate());
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Tinted again because the icon just changed.
            updateTheme();
        }
    }

    public void addExpandSearchDelegate(ExpandSearchDelegate delegate) {
        expandSearchDelegates.add(delegate);
    }

    public void onExpandSearchView(MenuItem item) {
        for (ExpandSearchDelegate delegate : expandSearchDelegates) {
            delegate.onExpandSearchView(item);
        }
    }

    public void onCollapseSearchView(MenuItem item) {
        for (ExpandSearchDelegate delegate : expandSearchDelegates) {
            delegate.onCollapseSearchView(item);
        }
    }

    /**
     * The search item is looked for once the activity and its fragments have built the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Set again on every prepare, replacing the previous listener, so delegates get one call
        // per expand or collapse.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    onExpandSearchView(item);
                    // Returning true lets the item expand or collapse; false would stop it.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    onCollapseSearchView(item);
                    return true;
                }
            });
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
