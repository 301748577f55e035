/*
 * Groups sessions made of parts: a part carries its parent's oid, and a parent lists its parts.
 * When the "subsessions" feature is off, no session counts as a part or a parent. Callers ask the
 * user through showSubsessionDialog whether a change covers one part or the whole group, then call
 * the matching bookmark or schedule method. group gathers the parent and its parts, and the
 * bookmark and schedule changes are made off the main thread for each member.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.bookmark.BookmarkHelper;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleActionResult;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sessions made of parts (feature "subsessions"): a part names its parent session. Bookmarks and My
 * Schedule can be changed for one part or for the whole group (the parent and all its parts).
 */
public class SubsessionHelper {

    public static boolean isSubsession(Session session) {
        return ApplicationSettings.isFeatureEnabled("subsessions") && !TextUtils.isEmpty(session.getParentSessionOid());
    }

    public static boolean hasSubsessions(Session session) {
        return ApplicationSettings.isFeatureEnabled("subsessions") && !session.getSubsessions().isEmpty();
    }

    /**
     * Asks whether the change is for the whole group or this part only. type: 0 add bookmark,
     * 1 add to schedule, 2 remove bookmark, 3 remove from schedule.
     */
    public static void showSubsessionDialog(int type, Activity activity, final Runnable group, final Runnable single) {
        // No dialog is shown once the activity is gone or finishing, so neither runnable runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // type indexes the string array directly, so it must be a valid index: 0 to 3 by the list
        // above. The positive button runs group and the negative button runs single.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getResources().getStringArray(R.array.subsession_dialog_messages)[type])
                .setPositiveButton(R.string.subsession_dialog_group, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        group.run();
                    }
                })
                .setNegativeButton(R.string.subsession_dialog_single, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        single.run();
                    }
                })
                .show();
    }

    public static void toggleBookmarkGroupAsync(final Session session, final boolean bookmark) {
        // The group lookup and the per-session calls both run on the thread pool. Each member gets
        // the same target state, so all of them end up bookmarked or all unbookmarked.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (Session each : group(session)) {
                    new BookmarkHelper().toggleBookmarkSingleAsync("activities", each.getOid(), bookmark);
                }
            }
        });
    }

    public static void toggleScheduleSingleAsync(Session session, boolean add, ScheduleActionResult.ScheduleActionCallback callback) {
        List<Session> sessions = new ArrayList<Session>();
        sessions.add(session);
        // The same path as the group change, with a one-element list.
        toggleSchedule(sessions, add, callback);
    }

    public static void toggleScheduleGroupAsync(Session session, boolean add, ScheduleActionResult.ScheduleActionCallback callback) {
        // Unlike the bookmark change, the group is looked up on the calling thread; only the
        // schedule writes run in the background.
        toggleSchedule(group(session), add, callback);
    }

    private static void toggleSchedule(final List<Session> sessions, final boolean add,
            final ScheduleActionResult.ScheduleActionCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Session each : sessions) {
                    // Each session gets the same add or remove. For a part B of parent A with
                    // parts B and C, that is A, B and C in turn.
                    ScheduleActionResult.perform(add, each.getOid());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread after every write, with 0 and the requested direction.
                callback.onScheduleActionFinished(0, add);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The parent session and all its parts. */
    private static List<Session> group(Session session) {
        // Only a part with the feature on has its parent looked up. When the parent oid matches no
        // stored session, the session itself is treated as the parent.
        Session parent = isSubsession(session) ? SyncObject.findFirstByOid(Session.class, session.getParentSessionOid()) : null;
        if (parent == null) {
            parent = session;
        }
        List<Session> sessions = new ArrayList<Session>();
        sessions.add(parent);
        // The parent comes first, then its parts; a session with no parts gives a one-element
        // list.
        sessions.addAll(parent.getSubsessions());
        return sessions;
    }
}
