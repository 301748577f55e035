package com.pelnenix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Helpers the tests share: running the main looper, waiting, reading and finding views. */
public final class Views {

    /**
     * Static helpers only; there are no instances.
     */
    private Views() {
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Five rounds of a 20 ms sleep and idle(), for work that background threads post back. */
    public static void idleSlowly() throws InterruptedException {
        // Takes about 100 ms in all. Work that takes longer may still be pending when it returns.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Starts the activity the intent names, then idleSlowly(). */
    public static FragmentActivity start(Intent intent) throws Exception {
        // The intent must name its component, and the activity must be a FragmentActivity, or the
        // cast throws.
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idleSlowly();
        return activity;
    }

    /** Waits up to 5 s (50 ms steps, idling) until done holds; fails if it never does. */
    public static void await(Callable<Boolean> done) throws Exception {
        // done is checked before each wait, so a condition that is already true returns at once.
        // 100 waits of 50 ms make the 5 s.
        for (int i = 0; !done.call(); i++) {
            assertTrue("timed out", i < 100);
            Thread.sleep(50);
            idle();
        }
    }

    /** Like await, but goes on without failing when the 5 s are up. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Whether done ever held is not returned, so callers check it again themselves.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Waits up to 10 s (50 ms steps, idling) until texts(root) contains text; returns texts(root), found or not. */
    public static String waitFor(View root, String text) throws InterruptedException {
        String texts = texts(root);
        // 200 steps of 50 ms make the 10 s. The text may match anywhere, including inside a longer
        // line.
        for (int i = 0; i < 200 && !texts.contains(text); i++) {
            Thread.sleep(50);
            idle();
            texts = texts(root);
        }
        return texts;
    }

    /** waitFor(View, String) on the activity's window. */
    public static String waitFor(Activity activity, String text) throws InterruptedException {
        return waitFor(activity.getWindow().getDecorView(), text);
    }

    /** The texts of the visible TextViews under view (itself included), one per line; "" for a null or hidden view. */
    public static String texts(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A TextView's text is taken even when empty, which gives a blank line.
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** texts(View) of the activity's window. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The first TextView under root (itself included) whose text is exactly text, shown or not; null if none. */
    public static TextView find(View root, String text) {
        return find(root, text, false);
    }

    /** Like find(View, String), but only a TextView that isShown(). */
    public static TextView findShown(View root, String text) {
        return find(root, text, true);
    }

    private static TextView find(View root, String text, boolean shown) {
        // The whole text must match exactly. With shown, every ancestor must also be visible and
        // the view attached to a window.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && (!shown || root.isShown())) {
            return (TextView) root;
        }
        // Searches depth-first, children in order, and the first match wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text, shown);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
