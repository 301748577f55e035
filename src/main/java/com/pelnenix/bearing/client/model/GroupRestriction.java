package com.pelnenix.bearing.client.model;

import android.content.ContentValues;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.List;

/**
 * Restrictions of event entities to user groups (event tables group_restrictions and user_groups,
 * the groups the user belongs to).
 */
public class GroupRestriction {

    /**
     * True when the entity has no restriction, or one of its restrictions names a group of the
     * user.
     */
    public static boolean isUserAllowedToViewEntity(String tableName, String oid) {
        // COUNT(gr.oid) counts all of the entity's restrictions. COUNT(g.oid) counts only those
        // whose group joined a row of user_groups, because the LEFT JOIN leaves g.oid null
        // otherwise. With 3 restrictions and 1 of the user's groups among them, this gives
        // restrictions 3 and allowed 1, so the entity is allowed.
        List<ContentValues> rows = StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(
                "SELECT COUNT(gr.oid) AS restrictions, COUNT(g.oid) AS allowed FROM group_restrictions gr"
                        + " LEFT JOIN user_groups g ON gr.group_oid = g.oid"
                        + " WHERE gr.entity_table_name = ? AND gr.entity_record_oid = ?",
                new String[] {tableName, oid}, DBContext.DBContextType.EVENT);
        // With no result row, the entity shows as if it had no restriction.
        if (rows == null || rows.isEmpty()) {
            return true;
        }
        return rows.get(0).getAsInteger("restrictions") == 0 || rows.get(0).getAsInteger("allowed") > 0;
    }
}
