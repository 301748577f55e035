/*
 * Builds the parameterised SQL for the invitable attendees and its matching argument array, and
 * rewrites section headers through the regex table. getSql and getSqlArgs must stay in step: the
 * first "?" is the query, and one "?" follows for each exclusion, in list order.
 */
package com.pelnenix.bearing.client.eventguide.attendees.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The attendees who may be invited: those whose name contains the query, leaving out the excluded oids.
 * Section headers that match a regex given to replaceHeader show its replacement.
 */
public class InvitationListModel extends AttendeeListModel {

    /**
     * Insertion order is kept, so when several regexes match a header the one added first wins.
     * Adding the same regex again replaces its replacement but keeps its place.
     */
    private final Map<String, String> headerReplacements = new LinkedHashMap<>();
    private String query = "";
    private List<String> exclusions = Collections.emptyList();

    public void replaceHeader(String regex, String replacement) {
        headerReplacements.put(regex, replacement);
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setExclusions(List<String> exclusions) {
        this.exclusions = exclusions;
    }

    @Override
    protected String getSql() {
        StringBuilder sql = new StringBuilder("SELECT oid, ordered_display_name, job_title, organization_name FROM attendees"
                + " WHERE ordered_display_name LIKE '%' || ? || '%' AND oid NOT IN (");
        // With two exclusions this gives "oid NOT IN (?, ?)". With none, the list is left empty.
        for (int i = 0; i < exclusions.size(); i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        return sql.append(") ORDER BY ordered_display_name COLLATE NOCASE").toString();
    }

    @Override
    protected String[] getSqlArgs() {
        List<String> args = new ArrayList<>();
        args.add(query);
        args.addAll(exclusions);
        return args.toArray(new String[0]);
    }

    @Override
    protected String sectionForRow(Cursor row) {
        String header = super.sectionForRow(row);
        for (Map.Entry<String, String> replacement : headerReplacements.entrySet()) {
            if (header.matches(replacement.getKey())) {
                return replacement.getValue();
            }
        }
        return header;
    }
}
