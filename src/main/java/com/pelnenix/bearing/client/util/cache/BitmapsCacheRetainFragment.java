package com.pelnenix.bearing.client.util.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

/**
 * A view-less fragment kept across configuration changes that holds decoded bitmaps, up to an eighth of the
 * app's memory class, by key. One per activity and cache suffix (the theme it belongs to).
 */
public class BitmapsCacheRetainFragment extends Fragment {

    private static final String TAG = BitmapsCacheRetainFragment.class.getSimpleName();

    private LruCache<String, Bitmap> cache;

    public static BitmapsCacheRetainFragment findOrCreateRetainFragment(FragmentManager fm, String cacheSuffix, Context context) {
        // The suffix is in the tag, so each suffix gets its own fragment and cache in one
        // FragmentManager.
        String tag = TAG + "_" + cacheSuffix;
        BitmapsCacheRetainFragment fragment = (BitmapsCacheRetainFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new BitmapsCacheRetainFragment();
            fragment.setRetainInstance(true);
            // Allowing state loss lets this run after the activity has saved its state.
            fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
        // Checked for found fragments too: one the system recreated after the process died has no
        // cache.
        if (fragment.cache == null) {
            int memoryClassMb = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            // Capacity and sizeOf are both in KB: a 256 MB memory class allows 256 * 1024 / 8 =
            // 32768 KB of bitmaps.
            fragment.cache = new LruCache<String, Bitmap>(memoryClassMb * 1024 / 8) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
        return fragment;
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
