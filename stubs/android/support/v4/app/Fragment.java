// Stand-in for the Android support library: v4 Fragment. Each one is run by a framework android.app.Fragment
// host (Fragment.Host) that the framework FragmentManager adds, saves, recreates and drives through the lifecycle.
package android.support.v4.app;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class Fragment {
    private static final String CLASS = "android:support:fragment";
    private static final String ARGS = "android:support:args";
    private static Host sAdopting;

    final Host mHost;

    public Fragment() {
        Host host = sAdopting;
        sAdopting = null;
        if (host == null) {
            host = new Host();
            Bundle state = new Bundle();
            state.putString(CLASS, getClass().getName());
            host.setArguments(state);
        }
        mHost = host;
        host.mFragment = this;
    }

    public static Fragment instantiate(Context context, String fname, Bundle args) {
        Fragment fragment = create(context.getClassLoader(), fname);
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    private static Fragment create(ClassLoader loader, String fname) {
        try {
            return (Fragment) Class.forName(fname, true, loader).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to instantiate fragment " + fname, e);
        }
    }

    static Fragment of(android.app.Fragment host) {
        return host instanceof Host ? ((Host) host).fragment() : null;
    }

    /**
     * Stores the bundle inside the host's own arguments, without the state check the support
     * library makes before it accepts arguments.
     */
    public void setArguments(Bundle args) {
        mHost.getArguments().putBundle(ARGS, args);
    }

    public final Bundle getArguments() {
        return mHost.getArguments().getBundle(ARGS);
    }

    public final FragmentActivity getActivity() {
        return (FragmentActivity) mHost.getActivity();
    }

    public Context getContext() {
        return mHost.getContext();
    }

    public final Resources getResources() {
        return mHost.getResources();
    }

    public final CharSequence getText(int resId) {
        return mHost.getText(resId);
    }

    public final String getString(int resId) {
        return mHost.getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return mHost.getString(resId, formatArgs);
    }

    public final int getId() {
        return mHost.getId();
    }

    public View getView() {
        return mHost.getView();
    }

    public final FragmentManager getFragmentManager() {
        android.app.FragmentManager fm = mHost.getFragmentManager();
        // Builds a new wrapper on each call, where the support library returns the same
        // FragmentManager object, so two results are never == here.
        return fm == null ? null : new FragmentManager(fm);
    }

    public final FragmentManager getChildFragmentManager() {
        // A new wrapper on each call, unlike the support library's single child manager per
        // fragment.
        return new FragmentManager(mHost.getChildFragmentManager());
    }

    public final Fragment getParentFragment() {
        return of(mHost.getParentFragment());
    }

    public LoaderManager getLoaderManager() {
        // A new wrapper on each call, where the support library keeps one LoaderManager per
        // fragment.
        return new LoaderManager(mHost.getLoaderManager());
    }

    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return mHost.getLayoutInflater();
    }

    public final boolean isAdded() {
        return mHost.isAdded();
    }

    public final boolean isDetached() {
        return mHost.isDetached();
    }

    public final boolean isResumed() {
        return mHost.isResumed();
    }

    public final boolean isVisible() {
        return mHost.isVisible();
    }

    public void setRetainInstance(boolean retain) {
        mHost.setRetainInstance(retain);
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        mHost.setHasOptionsMenu(hasMenu);
    }

    public void setMenuVisibility(boolean menuVisible) {
        mHost.setMenuVisibility(menuVisible);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        mHost.setUserVisibleHint(isVisibleToUser);
    }

    public void setTargetFragment(Fragment fragment, int requestCode) {
        mHost.setTargetFragment(fragment == null ? null : fragment.mHost, requestCode);
    }

    public final Fragment getTargetFragment() {
        return of(mHost.getTargetFragment());
    }

    public final int getTargetRequestCode() {
        return mHost.getTargetRequestCode();
    }

    public void startActivity(Intent intent) {
        mHost.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // Goes through the framework fragment, which does not limit requestCode to the lower 16
        // bits as the support library does, so codes above 0xffff that the support library rejects
        // are accepted here.
        mHost.startActivityForResult(intent, requestCode);
    }

    public void onAttach(Context context) {
        if (context instanceof Activity) {
            onAttach((Activity) context);
        }
    }

    @Deprecated
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The framework fragment that stands for one v4 fragment. After a recreation it builds the v4
     * fragment again from the class name kept in its arguments. A DialogFragment so that v4
     * dialog fragments show their dialog; plain fragments turn that off.
     */
    public static class Host extends android.app.DialogFragment {
        Fragment mFragment;

        public Host() {
        }

        Fragment fragment() {
            if (mFragment == null) {
                sAdopting = this;
                create(Host.class.getClassLoader(), getArguments().getString(CLASS));
            }
            return mFragment;
        }

        Dialog createDefaultDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            fragment().onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (!(fragment() instanceof DialogFragment)) {
                setShowsDialog(false);
            }
            mFragment.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return ((DialogFragment) mFragment).onCreateDialog(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return mFragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mFragment.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mFragment.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);
            mFragment.onViewStateRestored(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            mFragment.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            mFragment.onResume();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            mFragment.onSaveInstanceState(outState);
        }

        @Override
        public void onPause() {
            super.onPause();
            mFragment.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            mFragment.onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            mFragment.onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mFragment.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            mFragment.onDetach();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            mFragment.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            mFragment.onPrepareOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return mFragment.onOptionsItemSelected(item);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (mFragment instanceof DialogFragment) {
                ((DialogFragment) mFragment).onCancel(dialog);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (mFragment instanceof DialogFragment) {
                ((DialogFragment) mFragment).onDismiss(dialog);
            }
        }

        /** Custom animations of the support library are view animations (res/anim), not animators. */
        @Override
        public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
            View view = getView();
            if (nextAnim == 0 || view == null) {
                return null;
            }
            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            view.startAnimation(animation);
            // Unlike the support library, which runs the Animation itself, this starts it on the
            // view and returns an animator that changes nothing and only lasts as long, so the
            // framework keeps the view until the animation ends.
            return ValueAnimator.ofFloat(0f, 1f).setDuration(animation.getDuration());
        }
    }
}
