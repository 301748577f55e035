package com.pelnenix.bearing.client.util.resource;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.util.RGBColor;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A screen's resources. In an event's screens (DBContextType.EVENT) colours and strings come from the open
 * event's theme where it names them, and from the app's resources otherwise; other screens get the app's.
 * The theme is the event database's table themes: one row per entry, with type "color" (value "#RRGGBB"),
 * "string" (value the text) or "image" (value the file path, uri the address), and name the resource name
 * (colours, strings) or image key.
 */
public class ResourceProxy extends Resources {

    /**
     * The event database the cached theme was read from, compared by identity.
     */
    private static SQLiteDatabaseHolder themeDatabase;
    private static Map<String, ContentValues> theme = new HashMap<String, ContentValues>();

    private final DBContext.DBContextType dbContextType;
    /**
     * Must be set before any lookup, since every getter uses it.
     */
    private Resources realResources;

    public ResourceProxy(AssetManager assets, DisplayMetrics metrics, Configuration config, Context context,
                         DBContext.DBContextType dbContextType) {
        super(assets, metrics, config);
        this.dbContextType = dbContextType;
    }

    /** The app's own resources, which give everything the theme does not. */
    public void setRealResources(Resources realResources) {
        this.realResources = realResources;
    }

    @Override
    public int getColor(int id, Theme theme) throws NotFoundException {
        if (dbContextType == DBContext.DBContextType.EVENT) {
            // For event screens, the Theme argument is not used.
            return getEventColor(realResources, id);
        }
        return realResources.getColor(id, theme);
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        ContentValues themed = dbContextType == DBContext.DBContextType.EVENT
                ? eventTheme().get("string:" + realResources.getResourceEntryName(id)) : null;
        // A themed row with a null value gives null text, not the app's string.
        return themed != null ? themed.getAsString("value") : realResources.getText(id);
    }

    /** The open event theme's value of a colour resource, else the app's. */
    public static int getEventColor(Resources realResources, int colorRes) {
        ContentValues themed = eventTheme().get("color:" + realResources.getResourceEntryName(colorRes));
        // The themed value is a "#RRGGBB" string parsed by RGBColor.
        return themed != null ? RGBColor.colorFromString(themed.getAsString("value")) : realResources.getColor(colorRes, null);
    }

    /** The open event theme's image for the key, as {"path": ..., "uri": ...}; null when it has none. */
    public static JSONObject getThemedImageJsonForKey(String key) {
        ContentValues themed = eventTheme().get("image:" + key);
        if (themed == null) {
            return null;
        }
        Map<String, String> image = new HashMap<String, String>();
        // Only fields the row has are put, so a row with neither gives an empty object.
        if (themed.getAsString("value") != null) {
            image.put("path", themed.getAsString("value"));
        }
        if (themed.getAsString("uri") != null) {
            image.put("uri", themed.getAsString("uri"));
        }
        return new JSONObject(image);
    }

    /** The open event's theme entries by "type:name", read once per opened event database; empty with none open. */
    private static synchronized Map<String, ContentValues> eventTheme() {
        // Synchronized so the cached map and themeDatabase always change together.
        SQLiteDatabaseHolder database = StorageManager.getInstance().getWritableDatabase();
        if (database == null) {
            // A fresh empty map each time; the cached theme is kept as it is.
            return new HashMap<String, ContentValues>();
        }
        // Every openEventDatabase makes a new holder, so reopening even the same event reads the
        // theme again.
        if (database != themeDatabase) {
            List<ContentValues> rows = StorageManager.getInstance().getDatabaseQueryHelper()
                    .resultsForQuery("SELECT type, name, value, uri FROM themes", DBContext.DBContextType.EVENT);
            theme = new HashMap<String, ContentValues>();
            for (ContentValues row : rows) {
                // A later row with the same type and name replaces the earlier one.
                theme.put(row.getAsString("type") + ":" + row.getAsString("name"), row);
            }
            themeDatabase = database;
        }
        return theme;
    }
}
