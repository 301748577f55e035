package com.pelnenix.bearing.client.global.controller;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.pelnenix.bearing.game.model.PlayerAction;

/**
 * An activity whose user actions count in the event's game. Each registered action goes out as a
 * local broadcast, PLAYER_ACTION with the trigger name in EXTRA_TRIGGER_NAME, for the game to record.
 */
public class BaseGameActivity extends AppCompatActivity {

    public static final String PLAYER_ACTION = "com.pelnenix.game.playerAction";
    public static final String EXTRA_TRIGGER_NAME = "trigger_name";

    public void registerPlayerAction(PlayerAction.TriggerName triggerName) {
        Intent intent = new Intent(PLAYER_ACTION).putExtra(EXTRA_TRIGGER_NAME, triggerName.name());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
