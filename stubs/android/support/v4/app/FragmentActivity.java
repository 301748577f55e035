// Stand-in for the Android support library: FragmentActivity, a framework Activity whose support fragment and
// loader managers hand on to its framework FragmentManager and LoaderManager.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FragmentActivity extends Activity {
    private FragmentManager mSupportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (mSupportFragmentManager == null) {
            mSupportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return mSupportFragmentManager;
    }

    /** Back pops the fragment back stack before anything else, as the support library's FragmentActivity does. */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    /**
     * A layout's <fragment android:name="..."> of a support fragment: a container with the tag's id and layout
     * that the fragment is added to (unless the restored state brought it back). Framework fragments are the
     * framework's.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.name});
        String fragmentClass = attributes.getString(0);
        attributes.recycle();
        // Only android:name is read here. The support library also takes the support fragment
        // class from the tag's class attribute.
        if (!"fragment".equals(name) || !isSupportFragment(fragmentClass)) {
            return super.onCreateView(parent, name, context, attrs);
        }
        FrameLayout container = new FrameLayout(context, attrs);
        if (getSupportFragmentManager().findFragmentById(container.getId()) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), Fragment.instantiate(this, fragmentClass, null), null).commit();
        }
        return container;
    }

    private boolean isSupportFragment(String className) {
        try {
            return className != null && Fragment.class.isAssignableFrom(Class.forName(className, false, getClassLoader()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public LoaderManager getSupportLoaderManager() {
        // Each call makes a new wrapper, where the support library returns the same LoaderManager
        // each time.
        return new LoaderManager(getLoaderManager());
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        return onRetainCustomNonConfigurationInstance();
    }

    public Object onRetainCustomNonConfigurationInstance() {
        return null;
    }

    public Object getLastCustomNonConfigurationInstance() {
        return getLastNonConfigurationInstance();
    }
}
