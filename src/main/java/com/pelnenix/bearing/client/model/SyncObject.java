/*
 * Keeps one table row's columns in a single ContentValues and maps it to the SQLite table named by
 * the class's @DatabaseTable, in the database that @DBContext picks (EVENT when the class has
 * none). The static finders all go through query(). query() builds each subclass instance with its
 * no-argument constructor, asks the first one for propertyNamesAndTypes(), and converts each
 * cursor string through typed(). save() and toJSON() write only declared columns, while query()
 * fills in every column the table returns. Parcelling writes and reads that same ContentValues, so
 * each subclass's CREATOR calls the Parcel constructor.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of a table (@DatabaseTable) of the app database or of the open event's database
 * (@DBContext, EVENT by default). The row's values are kept in one ContentValues, typed as
 * propertyNamesAndTypes() declares; rows are found by their oid.
 */
public abstract class SyncObject implements Parcelable {

    /**
     * Holds every column put here or read by query(), declared or not; reload() swaps in another
     * object's map rather than copying values.
     */
    private ContentValues values;

    public SyncObject() {
        values = new ContentValues();
    }

    public SyncObject(Parcel in) {
        // Reads back exactly what writeToParcel wrote, so the two must stay symmetric.
        values = ContentValues.CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        values.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The stored columns and their types; subclasses add theirs to this map. */
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // A fresh map on each call, so a subclass's put() never changes shared state. Insertion
        // order keeps "oid" first and then each subclass's columns in the order they are added.
        LinkedHashMap<String, Class<?>> toReturn = new LinkedHashMap<String, Class<?>>();
        toReturn.put("oid", String.class);
        return toReturn;
    }

    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    public Class<?> propertyType(String columnName) {
        return propertyNamesAndTypes().get(columnName);
    }

    public String getOid() {
        return getAsString("oid");
    }

    public String getAsString(String column) {
        return values.getAsString(column);
    }

    public Integer getAsInteger(String column) {
        return values.getAsInteger(column);
    }

    /** 0 when the value is null. */
    public int getAsIntPrimitive(String column) {
        Integer value = getAsInteger(column);
        // A missing value and a stored 0 both give 0; use getAsInteger or isColumnValueNull to
        // tell them apart.
        return value == null ? 0 : value;
    }

    public Boolean getAsBoolean(String column) {
        return values.getAsBoolean(column);
    }

    public void put(String column, Object value) {
        // Any key is accepted, but save() and toJSON() skip keys that propertyNamesAndTypes() does
        // not declare.
        values.putObject(column, value);
    }

    public boolean isColumnValueNull(String column) {
        // True both when the column was never put and when it holds null.
        return values.get(column) == null;
    }

    /** For example "oid=a1, name=Keynote". */
    public String getFormattedValues(String... columns) {
        StringBuilder builder = new StringBuilder();
        for (String column : columns) {
            // The separator goes only before the second and later pairs.
            if (builder.length() > 0) {
                builder.append(", ");
            }
            // An absent column prints as null, e.g. ("oid", "x") gives "oid=a1, x=null".
            builder.append(column).append('=').append(values.get(column));
        }
        return builder.toString();
    }

    /** Updates the row with this oid, or inserts one when there is none. Only declared columns are written. */
    public void save() {
        SQLiteDatabaseHolder db = databaseFor(getClass());
        // With no database open for this class, nothing is saved and no error is reported.
        if (db == null) {
            return;
        }
        ContentValues row = new ContentValues();
        // Only declared columns that are present are copied. An update then leaves absent columns
        // as they are in the stored row.
        for (String column : propertyNames()) {
            if (values.containsKey(column)) {
                row.putObject(column, values.get(column));
            }
        }
        String table = tableNameForClass(getClass());
        // Update first and insert only when no row matched. A null oid skips the update and
        // inserts a row without one.
        if (getOid() == null || db.update(table, row, "oid = ?", new String[] {getOid()}) == 0) {
            db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_NONE);
        }
    }

    public void delete() {
        SQLiteDatabaseHolder db = databaseFor(getClass());
        if (db != null) {
            db.delete(tableNameForClass(getClass()), "oid = ?", new String[] {getOid()});
        }
    }

    /** Reads this oid's row again; the values stay as they are when the row is gone. */
    public void reload() {
        // findFirstByOid returns null for a null oid, so an object that was never saved keeps its
        // values.
        SyncObject stored = findFirstByOid(getClass(), getOid());
        if (stored != null) {
            values = stored.values;
        }
    }

    /** The declared columns that have a value (null as JSONObject.NULL). */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        for (String column : propertyNames()) {
            if (values.containsKey(column)) {
                Object value = values.get(column);
                // JSONObject.put with null would remove the key, so the NULL sentinel keeps the
                // column in the output.
                json.put(column, value == null ? JSONObject.NULL : value);
            }
        }
        return json;
    }

    /** Takes the declared columns present in json, typed as declared. */
    public void updateFromJSON(JSONObject json) {
        Map<String, Class<?>> types = propertyNamesAndTypes();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String column = keys.next();
            // Keys that are not declared are ignored; declared columns missing from json keep
            // their current values.
            if (types.containsKey(column)) {
                Object value = json.opt(column);
                // Each value goes through its text form. For example, JSON 5 becomes "5" and then
                // Integer 5, while 5.5 in an Integer column throws NumberFormatException from
                // Integer.valueOf.
                put(column, typed(types.get(column), value == JSONObject.NULL ? null : String.valueOf(value)));
            }
        }
    }

    /** Related rows of table point at this object by entity_table_name and entity_record_oid. */
    public <T extends SyncObject> List<T> getRelatedObjectsForTable(String table, Class<T> cls, String orderBy) {
        // The query runs in cls's database; the selection pairs this class's table name with this
        // oid.
        return query(cls, table, "entity_table_name = ? AND entity_record_oid = ?",
                new String[] {tableNameForClass(getClass()), getOid()}, orderBy, null);
    }

    public static String tableNameForClass(Class<?> cls) {
        // getAnnotation returns null for a class without @DatabaseTable, so such a class throws
        // here.
        return cls.getAnnotation(DatabaseTable.class).tableName();
    }

    public static <T extends SyncObject> T findFirstByOid(Class<T> cls, String oid) {
        return findFirstByField(cls, "oid", oid);
    }

    /** Null when none matches; a null value matches no row (as column = NULL in SQL). */
    public static <T extends SyncObject> T findFirstByField(Class<T> cls, String column, String value) {
        // Returns before querying, since "column = ?" can never match NULL.
        if (value == null) {
            return null;
        }
        // The column name is spliced into the SQL, so it must be a real column name; limit "1"
        // stops after the first row.
        List<T> found = query(cls, tableNameForClass(cls), column + " = ?", new String[] {value}, null, "1");
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T extends SyncObject> List<T> findByCriteria(Class<T> cls, String where, String orderBy) {
        return findByCriteria(cls, where, null, orderBy);
    }

    public static <T extends SyncObject> List<T> findByCriteria(Class<T> cls, String where, String[] whereArgs, String orderBy) {
        return query(cls, tableNameForClass(cls), where, whereArgs, orderBy, null);
    }

    public static <T extends SyncObject> List<T> allObjectsOfClass(Class<T> cls) {
        // With no selection and no ordering, every row comes back in the database's own order.
        return findByCriteria(cls, null, null);
    }

    public static int getCount(Class<? extends SyncObject> cls, String where) {
        SQLiteDatabaseHolder db = databaseFor(cls);
        // A null where counts every row; no open database counts as 0.
        return db == null ? 0 : (int) DatabaseUtils.queryNumEntries(db.getDatabase(), tableNameForClass(cls), where);
    }

    /** The array Bundle.getParcelableArray gives back, as a list of cls. */
    public static <T> List<T> restoreObjectFromParcelableArray(Parcelable[] array, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        // The array must not be null, and an element that is not a cls throws ClassCastException.
        for (Parcelable item : array) {
            list.add(cls.cast(item));
        }
        return list;
    }

    private static SQLiteDatabaseHolder databaseFor(Class<?> cls) {
        DBContext context = cls.getAnnotation(DBContext.class);
        // May return null when that database is not open; every caller here checks for that.
        return StorageManager.getInstance().getDatabase(context == null ? DBContext.DBContextType.EVENT : context.value());
    }

    private static <T extends SyncObject> List<T> query(Class<T> cls, String table, String where, String[] whereArgs,
            String orderBy, String limit) {
        List<T> results = new ArrayList<T>();
        SQLiteDatabaseHolder db = databaseFor(cls);
        if (db == null) {
            return results;
        }
        // A null projection returns every column of the table.
        Cursor cursor = db.getDatabase().query(table, null, where, whereArgs, null, null, orderBy, limit);
        try {
            // Taken from the first row's instance and reused for the rest of the rows.
            Map<String, Class<?>> types = null;
            while (cursor.moveToNext()) {
                // Needs an accessible no-argument constructor; any reflection failure becomes the
                // IllegalStateException below.
                T item = cls.getDeclaredConstructor().newInstance();
                if (types == null) {
                    types = item.propertyNamesAndTypes();
                }
                // Every returned column is stored. Undeclared ones stay as text, because types.get
                // gives null for them.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    ((SyncObject) item).values.putObject(cursor.getColumnName(i), typed(types.get(cursor.getColumnName(i)), cursor.getString(i)));
                }
                results.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(cls + " needs a public no-argument constructor", e);
        } finally {
            // The cursor is closed even when instantiation throws.
            cursor.close();
        }
        return results;
    }

    private static Object typed(Class<?> type, String value) {
        // A null value, an undeclared column (null type) or a String column is returned unchanged.
        if (value == null || type == null || type == String.class) {
            return value;
        }
        if (type == Boolean.class) {
            // DatabaseQueryHelper decides which texts count as true.
            return DatabaseQueryHelper.convertStringToBoolean(value);
        }
        if (type == Integer.class) {
            return Integer.valueOf(value);
        }
        // Any other declared type is kept as text, e.g. "42" for a Long column.
        return value;
    }
}
