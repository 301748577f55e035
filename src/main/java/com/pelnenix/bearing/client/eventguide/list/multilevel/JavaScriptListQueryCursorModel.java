/*
 * Turns a list template's query, written with named ":name" placeholders, into positional SQL and
 * an argument array once, at construction; the paged loader reads them back through getSql and
 * getSqlArgs. JavaScriptQueryCursor does the rewriting and also turns the template's list params
 * JSON into a map.
 */
package com.pelnenix.bearing.client.eventguide.list.multilevel;

import android.database.Cursor;

import com.pelnenix.bearing.client.eventguide.list.loader.PagedListLoader;
import com.pelnenix.bearing.client.model.ListTemplate;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The rows of a list template, a page at a time (queryPageSize rows, 20 by default): the template's
 * query with the list's parameters bound to its ":name" placeholders.
 */
public class JavaScriptListQueryCursorModel extends PagedListLoader.PagedModel<Cursor> {

    private static final String TAG = JavaScriptListQueryCursorModel.class.getSimpleName();
    /**
     * Group 1 is the name: a letter or underscore, then word characters. ":event_oid" gives
     * "event_oid", while a time such as '10:30' does not match, as a digit cannot follow the
     * colon.
     */
    private static final Pattern PARAMETER = Pattern.compile(":([A-Za-z_]\\w*)");

    private final ListTemplate template;
    private final JavaScriptQueryCursor queryCursor;

    public JavaScriptListQueryCursorModel(ListTemplate template, HashMap<String, Object> bindVariables) {
        this.template = template;
        queryCursor = new JavaScriptQueryCursor(template, bindVariables);
        // Only a string value is parsed; any other type keeps the inherited page size, and a
        // non-numeric string makes parseInt throw NumberFormatException out of the constructor.
        if (bindVariables.get("queryPageSize") instanceof String) {
            pageSize = Integer.parseInt((String) bindVariables.get("queryPageSize"));
        }
    }

    public String getTableName() {
        return template.getTableName();
    }

    public String getListTitle() {
        return template.getTitle();
    }

    public JavaScriptQueryCursor getJavaScriptQueryCursor() {
        return queryCursor;
    }

    @Override
    protected String getSql() {
        return queryCursor.sql;
    }

    @Override
    protected String[] getSqlArgs() {
        return queryCursor.args;
    }

    /**
     * The template's query made ready to run (placeholders as ?, their values in order) and its
     * list parameters.
     */
    public static class JavaScriptQueryCursor {
        private final String sql;
        private final String[] args;
        private final Map<String, Object> listParams = new HashMap<String, Object>();

        JavaScriptQueryCursor(ListTemplate template, Map<String, Object> bindVariables) {
            List<String> values = new ArrayList<String>();
            StringBuffer bound = new StringBuffer();
            Matcher matcher = PARAMETER.matcher(template.getQuery());
            // Each occurrence gets its own "?" and argument, in query order, so a name used twice
            // binds twice: "a = :x OR b = :x" with x = 5 becomes "a = ? OR b = ?" with args ["5",
            // "5"]. A name missing from the bind variables binds the empty string, never null.
            while (matcher.find()) {
                Object value = bindVariables.get(matcher.group(1));
                values.add(value == null ? "" : value.toString());
                matcher.appendReplacement(bound, "?");
            }
            matcher.appendTail(bound);
            sql = bound.toString();
            args = values.toArray(new String[values.size()]);
            // With no list params the map stays empty, and JSON that fails to parse is logged and
            // also leaves it empty. Values keep their org.json types, so nested objects and arrays
            // stay JSONObject and JSONArray.
            if (template.getListParams() != null) {
                try {
                    JSONObject params = new JSONObject(template.getListParams());
                    for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        listParams.put(key, params.get(key));
                    }
                } catch (JSONException e) {
                    CCLogger.warn(TAG, "JavaScriptQueryCursor", "bad list_params: " + e.getMessage());
                }
            }
        }

        /**
         * Returns the cursor's own map, so a change made by one caller is seen by every later
         * reader.
         */
        public Map<String, Object> getListParams() {
            return listParams;
        }
    }
}
