// Stand-in for the Android support library: AppCompatActivity, a FragmentActivity whose support action bar and
// action modes hand on to the framework ones of its window.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar mSupportActionBar;

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return null;
        }
        if (mSupportActionBar == null || mSupportActionBar.mActionBar != actionBar) {
            mSupportActionBar = new ActionBar(actionBar);
        }
        return mSupportActionBar;
    }

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }

    public ActionMode startSupportActionMode(final ActionMode.Callback callback) {
        final SupportActionMode mode = new SupportActionMode();
        android.view.ActionMode started = startActionMode(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode actionMode, Menu menu) {
                mode.mMode = actionMode;
                return callback.onCreateActionMode(mode, menu);
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode actionMode, Menu menu) {
                return callback.onPrepareActionMode(mode, menu);
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode actionMode, MenuItem item) {
                return callback.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode actionMode) {
                callback.onDestroyActionMode(mode);
            }
        });
        return started == null ? null : mode;
    }

    /**
     * Only setTitle and finish reach the framework mode here. The support library's ActionMode
     * also offers getMenu, setSubtitle, invalidate and more.
     */
    private static final class SupportActionMode extends ActionMode {
        android.view.ActionMode mMode;

        @Override
        public void setTitle(CharSequence title) {
            mMode.setTitle(title);
        }

        @Override
        public void finish() {
            mMode.finish();
        }
    }
}
