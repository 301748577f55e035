package com.pelnenix.bearing.client.eventguide.list.loader;

import android.database.Cursor;

import com.pelnenix.bearing.client.global.model.list.ISectionedModel;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A model over one query of the open event's database. Its items are the rows (itemForRow), with a
 * section header (a String item) before each row whose sectionForRow differs from the row before.
 *
 * @param <T> the type of a row item
 */
public abstract class CursorModel<T> extends Model<Cursor> implements ISectionedModel {

    private Cursor cursor;
    /**
     * Per position: a header String or the row's cursor position (Integer).
     */
    private final List<Object> positions = new ArrayList<Object>();

    /**
     * The SQL of the rows, values given as ? by getSqlArgs.
     */
    protected abstract String getSql();

    protected String[] getSqlArgs() {
        return null;
    }

    /**
     * The header of the row's section; null puts the row in no section.
     */
    protected String sectionForRow(Cursor row) {
        return null;
    }

    /**
     * The item of the row the cursor is on; by default the cursor itself.
     */
    @SuppressWarnings("unchecked")
    protected T itemForRow(Cursor row) {
        return (T) row;
    }

    @Override
    protected Cursor fetch(boolean more) {
        // Ignores more: this model always reloads every row.
        return query(null);
    }

    @Override
    protected void apply(Cursor data, boolean more) {
        // Shows every row of the new cursor.
        setCursor(data, data.getCount());
    }

    /**
     * Runs getSql, at most limit rows when limit is not null.
     */
    protected Cursor query(Integer limit) {
        SQLiteDatabaseHolder db = StorageManager.getInstance().getWritableDatabase();
        // Throws when no event database is open.
        if (db == null) {
            throw new IllegalStateException("no event database is open");
        }
        String[] args = getSqlArgs() == null ? new String[0] : getSqlArgs();
        String sql = getSql();
        if (limit != null) {
            // The wrapper makes the limit apply to the whole result, including any ORDER BY
            // inside. The limit is bound as the last ?, after the query's own arguments.
            sql = "SELECT * FROM (" + sql + ") LIMIT ?";
            args = Arrays.copyOf(args, args.length + 1);
            args[args.length - 1] = String.valueOf(limit);
        }
        Cursor result = db.getDatabase().rawQuery(sql, args);
        // getCount makes SQLite run the query here, on the loading thread, rather than when the
        // list first reads it.
        result.getCount();
        return result;
    }

    /**
     * Shows the first rowCount rows of the cursor and closes the one shown before.
     */
    protected void setCursor(Cursor data, int rowCount) {
        positions.clear();
        String section = null;
        // Stops early when the cursor has fewer rows than rowCount.
        for (int i = 0; i < rowCount && data.moveToPosition(i); i++) {
            String rowSection = sectionForRow(data);
            // A header goes before a row whose non-null section differs from the row before. Rows
            // with a null section get none. For sections A, A, null, A, headers go before rows 0
            // and 3.
            if (rowSection != null && !rowSection.equals(section)) {
                positions.add(rowSection);
            }
            section = rowSection;
            positions.add(i);
        }
        // The old cursor is closed only after positions are rebuilt over the new one. Passing the
        // same cursor again leaves it open.
        if (cursor != null && cursor != data) {
            cursor.close();
        }
        cursor = data;
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Object getItem(int position) {
        Object at = positions.get(position);
        if (at instanceof String) {
            return at;
        }
        // Moves the shared cursor, so a default item (the cursor itself) is valid only until the
        // next getItem.
        cursor.moveToPosition((Integer) at);
        return itemForRow(cursor);
    }

    @Override
    public String getHeaderStringForPosition(int position) {
        // A position past the end gives null instead of throwing.
        return position < positions.size() && positions.get(position) instanceof String ? (String) positions.get(position) : null;
    }
}
