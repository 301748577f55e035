/*
 * Exposes the game's SQLite tables through content URIs of three shapes under one authority:
 * game/<table>/ for a whole table, game/<table>/<id> for one row, and game/update/<table>/ for
 * increment updates on player_progress and player. A static UriMatcher maps each shape to a code.
 * From that code getTableName picks the table, and getItemSelection adds a rowid clause for
 * single-row URIs. getType returns a type only for the two update URIs, and update() uses it to
 * choose between incrementing completed, adding points to score, or a plain update. Each write
 * that changes rows calls notifyChange on the request URI, which cursors returned by query()
 * observe.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ConcurrentModificationException;

/**
 * Simple SQLite content provider for the game tables.
 *
 */
public class GameContentProvider extends ContentProvider
{

	private static final String TAG = GameContentProvider.class.getSimpleName();

	/**
	 * Serves as the matcher's authority and as the host in getUri and getUpdateUri, so matching
	 * and built URIs use the same value.
	 */
	private static final String BASE_URI = "com.pelnenix.appvCT0xJrfV3.game.provider";

	private static final String GAME_CONTENT_BASE_PATH = "game/";
	private static final String UPDATE_CONTENT_BASE_PATH = GAME_CONTENT_BASE_PATH + "update/";

	/**
	 * Codes come in groups: 100s for a whole table, 200s for one row, 300s for updates. Each table
	 * keeps the same last digit in every group.
	 */
	private static final int ACHIEVEMENT = 100;
	private static final int CATEGORY = 101;
	private static final int GAME_INFO = 102;
	private static final int RULE_ACTION = 103;
	private static final int PLAYER_PROGRESS = 104;
	private static final int PLAYER = 105;
	private static final int PLAYER_ACTION = 106;

	/**
	 * getItemSelection treats every code from ITEM_ACHIEVEMENT to ITEM_PLAYER_ACTION as a
	 * single-row URI, so item codes must stay in this contiguous range.
	 */
	private static final int ITEM_ACHIEVEMENT = 200;
	private static final int ITEM_CATEGORY = 201;
	private static final int ITEM_GAME_INFO = 202;
	private static final int ITEM_RULE_ACTION = 203;
	private static final int ITEM_PLAYER_PROGRESS = 204;
	private static final int ITEM_PLAYER = 205;
	private static final int ITEM_PLAYER_ACTION = 206;

	/**
	 * Only player_progress and player have update URIs.
	 */
	private static final int UPDATE_PLAYER_PROGRESS = 304;
	private static final int UPDATE_PLAYER = 305;

	private static final String AUTHORITY = BASE_URI;

	/**
	 * Plain strings returned by getType for the update URIs and compared in update() to choose the
	 * SQL to run.
	 */
	public static final String PLAYER_PROGRESS_UPDATE_TYPE = "playerProgressUpdateType";

	public static final String PLAYER_UPDATE_TYPE = "playerUpdateType";

	/**
	 * Unregistered URIs match as NO_MATCH, which getTableName rejects with an exception.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI(AUTHORITY, getBasePath("achievements"), ACHIEVEMENT);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("achievements"), ITEM_ACHIEVEMENT);

		uriMatcher.addURI(AUTHORITY, getBasePath("categories"), CATEGORY);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("categories"), ITEM_CATEGORY);

		uriMatcher.addURI(AUTHORITY, getBasePath("game_info"), GAME_INFO);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("game_info"), ITEM_GAME_INFO);

		uriMatcher.addURI(AUTHORITY, getBasePath("rule_actions"), RULE_ACTION);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("rule_actions"), ITEM_RULE_ACTION);

		uriMatcher.addURI(AUTHORITY, getBasePath("player_progress"), PLAYER_PROGRESS);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("player_progress"), ITEM_PLAYER_PROGRESS);
		uriMatcher.addURI(AUTHORITY, getUpdateBasePath("player_progress"), UPDATE_PLAYER_PROGRESS);

		uriMatcher.addURI(AUTHORITY, getBasePath("player"), PLAYER);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("player"), ITEM_PLAYER);
		uriMatcher.addURI(AUTHORITY, getUpdateBasePath("player"), UPDATE_PLAYER);

		uriMatcher.addURI(AUTHORITY, getBasePath("player_actions"), PLAYER_ACTION);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("player_actions"), ITEM_PLAYER_ACTION);

	}

	private static String getBasePath(String tableName) {
		return GAME_CONTENT_BASE_PATH + tableName + "/";
	}

	private static String getItemBasePath(String tableName) {
		// The "#" segment matches one number, for example game/achievements/7.
		return getBasePath(tableName) + "#";
	}

	private static String getUpdateBasePath(String tableName) {
		return UPDATE_CONTENT_BASE_PATH + tableName + "/";
	}

	public static Uri getUri(String tableName) {
		return Uri.parse("content://" + BASE_URI + "/" + getBasePath(tableName));
	}

	public static Uri getUpdateUri(String tableName) {
		return Uri.parse("content://" + BASE_URI + "/" + getUpdateBasePath(tableName));
	}

	/**
	 * Static, so all instances of the provider in the process share it; each onCreate replaces it.
	 */
	private static GameDatabaseHelper database;

	@Override
	public boolean onCreate()
	{
		database = new GameDatabaseHelper(getContext());
		return (database == null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		String tableName = getTableName(uri);
		// For single-row URIs the caller's selection is narrowed to that row id.
		selection = getItemSelection(uri, selection);
		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(tableName, projection, selection, selectionArgs,null,null,sortOrder);
		} else {
			cursor = SQLiteInstrumentation.query(db, tableName, projection, selection, selectionArgs, null, null, sortOrder);
		}
		if (cursor != null)
		{
			ContentResolver cr = getContentResolver();
			if (cr != null)
			{
				// Lets the cursor's observers react to notifyChange calls on this same URI.
				cursor.setNotificationUri(cr, uri);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		String type = null;

		// Only the two update codes produce a type; every other URI yields null and gets a plain
		// update in update().
		int uriType = uriMatcher.match(uri);
		switch (uriType)
		{
			case UPDATE_PLAYER_PROGRESS:
				type = PLAYER_PROGRESS_UPDATE_TYPE;
				break;
			case UPDATE_PLAYER:
				type = PLAYER_UPDATE_TYPE;
				break;
			default:
				break;
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		String tableName = getTableName(uri);

		SQLiteDatabase db = database.getWritableDatabase();
		long row;
		if (!(db instanceof SQLiteDatabase)) {
			row = db.insert(tableName, null, values);
		} else {
			row = SQLiteInstrumentation.insert(db, tableName, null, values);
		}

		// Uri.EMPTY is returned when insert reports failure with a negative row id.
		Uri returnUri = Uri.EMPTY;
		if (row >= 0)
		{
			// The row URI is built from the table's collection URI whichever URI form was used,
			// for example row 12 in player gives .../game/player/12.
			returnUri = ContentUris.withAppendedId(getUri(tableName), row);
			notifyChange(uri);
		}
		return returnUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		String tableName = getTableName(uri);
		selection = getItemSelection(uri, selection);

		SQLiteDatabase db = database.getWritableDatabase();
		int deleted = 0;
		try
		{
			if (!(db instanceof SQLiteDatabase)) {
				deleted = db.delete(tableName, selection, selectionArgs);
			} else {
				deleted = SQLiteInstrumentation.delete(db, tableName, selection, selectionArgs);
			}
		}
		catch (SQLiteException e)
		{
			// A failed delete is logged and counts as zero rows, so no change is notified and the
			// caller gets 0.
			CCLogger.error(TAG, e.getMessage());
		}
		if (deleted > 0)
		{
			notifyChange(uri);
		}
		return deleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		String tableName = getTableName(uri);
		SQLiteDatabase db = database.getWritableDatabase();
		// The update kind depends only on the URI shape, through getType.
		String type = getType(uri);
		int updated = 0;

		//increment 'completed' column, as long as it stays below 'total'
		if (PLAYER_PROGRESS_UPDATE_TYPE.equals(type))
		{
			// The selection is inserted verbatim in parentheses, and its placeholders are bound
			// from selectionArgs; values are ignored. Example: completed 4 of total 5 becomes 5. A
			// later call matches no row because 5 < 5 fails, so updated is 0 and nothing is
			// notified.
			String sql = "UPDATE " + tableName + " SET " + "completed = completed + 1" + " WHERE (" + selection + ") AND " + "completed < total";
			Object[] bindArgs = getBindArgs(null, selectionArgs);
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql, bindArgs);
			} else {
				SQLiteInstrumentation.execSQL(db, sql, bindArgs);
			}
			updated = getUpdated(db);
		}
		//increment player's current score
		else if (PLAYER_UPDATE_TYPE.equals(type))
		{
			// When values is null, no SQL runs and the method returns 0.
			if (values != null)
			{
				String scoreUpdate = "score" + " = score + ?";
				String sql = "UPDATE " + tableName + " SET " + scoreUpdate + " WHERE " + selection;
				// The points come first because their ? comes before the selection's. Example:
				// pointsToAdd 10 and selectionArgs ["abc"] give [10, "abc"].
				Object[] bindArgs = getBindArgs(values.getAsInteger("pointsToAdd"), selectionArgs);
				if (!(db instanceof SQLiteDatabase)) {
					db.execSQL(sql, bindArgs);
				} else {
					SQLiteInstrumentation.execSQL(db, sql, bindArgs);
				}
				updated = getUpdated(db);
			}
		}
		//general update
		else
		{
			if (!(db instanceof SQLiteDatabase)) {
				// Plain ContentValues update for every URI without an update type.
				updated = db.update(tableName, values, selection, selectionArgs);
			} else {
				updated = SQLiteInstrumentation.update(db, tableName, values, selection, selectionArgs);
			}
		}
		if (updated > 0)
		{
			notifyChange(uri);
		}

		return updated;
	}

	/**
	 * Builds execSQL arguments as an optional leading integer followed by the selection arguments
	 * in order. A null leading value is left out, and null selectionArgs counts as empty.
	 */
	private static Object[] getBindArgs(Integer leadingArg, String[] selectionArgs)
	{
		int offset = (leadingArg == null) ? 0 : 1;
		int count = (selectionArgs == null) ? 0 : selectionArgs.length;
		Object[] args = new Object[offset + count];
		if (leadingArg != null)
		{
			args[0] = leadingArg;
		}
		for (int i = 0; i < count; i++)
		{
			args[offset + i] = selectionArgs[i];
		}
		return args;
	}

	/**
	 * execSQL returns no count, so SQLite's changes() supplies the number of rows changed by the
	 * most recent statement on this connection. It must run right after that execSQL.
	 */
	private int getUpdated(SQLiteDatabase db)
	{
		int value = 0;
		Cursor cursor = null;
		try
		{
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.rawQuery("select changes()", null);
			} else {
				cursor = SQLiteInstrumentation.rawQuery(db, "select changes()", null);
			}
			if ((cursor != null) && (cursor.moveToFirst()))
			{
				value = (int)cursor.getLong(0);
			}
		}
		finally
		{
			if (cursor != null) {
				cursor.close();
			}
		}
		return value;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values)
	{
		String tableName = getTableName(uri);
		SQLiteDatabase db = database.getWritableDatabase();

		int result = 0;

		// The whole batch runs in one transaction, so either every row is kept or the batch is
		// rolled back.
		db.beginTransaction();
		try
		{
			for (ContentValues value : values)
			{
				long id;
				if (!(db instanceof SQLiteDatabase)) {
					// insertOrThrow throws on failure. The exception leaves the loop before
					// setTransactionSuccessful, so endTransaction rolls back every row of the
					// batch and the exception reaches the caller.
					id = db.insertOrThrow(tableName, null, value);
				} else {
					id = SQLiteInstrumentation.insertOrThrow(db, tableName, null, value);
				}

				if (id < 0)
				{
					break;
				}
				else
				{
					result++;
				}
			}

			if (result >= 0)
			{
				// Observers are notified once per batch instead of once per row.
				db.setTransactionSuccessful();
				notifyChange(uri);
			}
		}
		finally
		{
			// Commits only if the transaction was marked successful; otherwise the batch is rolled
			// back.
			db.endTransaction();
		}

		return result;
	}

	private static String getItemSelection(Uri uri, String selection) {
		int uriType = uriMatcher.match(uri);
		// Codes outside the item range, including NO_MATCH, return the selection unchanged.
		if (uriType < ITEM_ACHIEVEMENT || uriType > ITEM_PLAYER_ACTION) {
			return selection;
		}
		String idClause = "rowid = " + ContentUris.parseId(uri);
		// Example: game/achievements/7 with "x = ?" gives "rowid = 7 AND (x = ?)", and an empty
		// selection gives "rowid = 7". The parentheses keep an OR in the caller's selection from
		// widening the rowid filter.
		return (selection == null || selection.isEmpty()) ? idClause : idClause + " AND (" + selection + ")";
	}

	private String getTableName(Uri uri) {

		int uriType = uriMatcher.match(uri);
		String tableName;

		switch (uriType)
		{
			case ACHIEVEMENT: case ITEM_ACHIEVEMENT:
				tableName = "achievements";
				break;
			case CATEGORY: case ITEM_CATEGORY:
				tableName = "categories";
				break;
			case GAME_INFO: case ITEM_GAME_INFO:
				tableName = "game_info";
				break;
			case RULE_ACTION: case ITEM_RULE_ACTION:
				tableName = "rule_actions";
				break;
			case PLAYER_PROGRESS: case ITEM_PLAYER_PROGRESS: case UPDATE_PLAYER_PROGRESS:
				tableName = "player_progress";
				break;
			case PLAYER: case ITEM_PLAYER: case UPDATE_PLAYER:
				tableName = "player";
				break;
			case PLAYER_ACTION: case ITEM_PLAYER_ACTION:
				tableName = "player_actions";
				break;
			default:
				// Every operation resolves the table first, so an unmatched URI fails here before
				// the database is touched.
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		return tableName;
	}

	private ContentResolver getContentResolver()
	{
		// getContext() can be null, and callers then skip notification.
		return getContext() == null ? null : getContext().getContentResolver();
	}

	private void notifyChange(Uri uri)
	{
		ContentResolver cc = getContentResolver();
		if (cc != null)
		{
			try
			{
				// A ConcurrentModificationException thrown while notifying is swallowed, so a
				// write that already succeeded still returns its result.
				cc.notifyChange(uri, null);
			}
			catch (ConcurrentModificationException e)
			{
			}
		}
	}
}
