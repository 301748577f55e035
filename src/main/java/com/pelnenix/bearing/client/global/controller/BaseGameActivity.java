package com.pelnenix.bearing.client.global.controller;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.SatechiGameInterface;
import com.pelnenix.bearing.game.model.PlayerAction;

/**
 * An activity whose user actions count in the event's game: each registered action is recorded, in the
 * background, for the selected event (SatechiGameInterface.recordPlayerAction).
 */
public class BaseGameActivity extends AppCompatActivity {

    public void registerPlayerAction(final PlayerAction.TriggerName triggerName) {
        // The event is read now on the calling thread, so a later change of selected event does
        // not move the action. On the shared parallel pool, actions may be recorded out of order.
        final String eventOid = Event.getSelectedEventOid();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The trigger is sent by its enum constant name, so renaming a constant changes
                // the recorded value.
                SatechiGameInterface.recordPlayerAction(eventOid, triggerName.name());
            }
        });
    }
}
