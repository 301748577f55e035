package com.pelnenix.bearing.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The game's own database: each event's game (rules page, rule actions with their points and how often they
 * count), the device's player per event with its score and progress, and the player's actions.
 */
public class GameDatabaseHelper extends SQLiteOpenHelper {

    public GameDatabaseHelper(Context context) {
        // Changing the tables in onCreate reaches only new installs; an existing game.db keeps its
        // tables unless the version passed here rises.
        super(context, "game.db", null, 1);
        // One connection: GameContentProvider counts updated rows by "select changes()" after execSQL.
        setWriteAheadLoggingEnabled(false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are tied by event_oid and player_oid text with no foreign keys, and
        // player_progress and player_actions reach the event only through player, so clearing an
        // event means clearing each table.
        db.execSQL("CREATE TABLE game_info (_id INTEGER PRIMARY KEY, event_oid TEXT, rules_url TEXT)");
        db.execSQL("CREATE TABLE achievements (_id INTEGER PRIMARY KEY, event_oid TEXT, name TEXT)");
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY, event_oid TEXT, name TEXT)");
        db.execSQL("CREATE TABLE rule_actions (_id INTEGER PRIMARY KEY, event_oid TEXT, trigger_name TEXT, points INTEGER, total INTEGER)");
        db.execSQL("CREATE TABLE player (_id INTEGER PRIMARY KEY, event_oid TEXT, oid TEXT, score INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE player_progress (_id INTEGER PRIMARY KEY, player_oid TEXT, trigger_name TEXT, completed INTEGER DEFAULT 0, total INTEGER)");
        // synced starts at 0 for every new action.
        db.execSQL("CREATE TABLE player_actions (_id INTEGER PRIMARY KEY, player_oid TEXT, trigger_name TEXT, points INTEGER, created_at INTEGER, synced INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
