package com.pelnenix.bearing.client.model.formatter;

import android.text.TextUtils;

import com.pelnenix.bearing.client.model.Person;
import com.pelnenix.bearing.client.model.SyncObject;

/**
 * Formats the postal address and the subtitle of a row for display.
 */
public class InformationFormatter {

    /**
     * Null and empty lines are skipped; a newline goes only between lines, never leading or
     * trailing.
     */
    private static void appendLine(StringBuilder text, String line) {
        if (!TextUtils.isEmpty(line)) {
            text.append(text.length() > 0 ? "\n" : "").append(line);
        }
    }

    /**
     * The row's address columns as lines: address1, address2, "city, state postal_code", country;
     * empty lines are left out. "" when there is no row or no address.
     */
    public static String formatAddress(SyncObject row) {
        StringBuilder address = new StringBuilder();
        if (row != null) {
            appendLine(address, row.getAsString("address1"));
            appendLine(address, row.getAsString("address2"));
            // State "ST" and postal_code "12345" give "ST 12345"; with city "Springfield" the line
            // is "Springfield, ST 12345", and with no city just "ST 12345".
            String region = TextUtils.join(" ", nonEmpty(row.getAsString("state"), row.getAsString("postal_code")));
            appendLine(address, TextUtils.join(", ", nonEmpty(row.getAsString("city"), region)));
            appendLine(address, row.getAsString("country"));
        }
        return address.toString();
    }

    private static java.util.List<String> nonEmpty(String... parts) {
        java.util.List<String> list = new java.util.ArrayList<String>();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                list.add(part);
            }
        }
        return list;
    }

    /** Job title and organization, one per line. */
    public static CharSequence formatSubtitle(Person person) {
        // person must not be null; the result is empty when both columns are empty.
        StringBuilder subtitle = new StringBuilder();
        appendLine(subtitle, person.getAsString("job_title"));
        appendLine(subtitle, person.getAsString("organization_name"));
        return subtitle;
    }
}
