package com.pelnenix.bearing.client.util;

import android.text.TextUtils;

import com.pelnenix.bearing.client.model.Person;

/**
 * Texts about a person.
 */
public class PersonUtil {

    /** The job title and organization, comma separated; empty when neither is known. */
    public static String formatPersonsSecondaryAttribute(Person person) {
        StringBuilder text = new StringBuilder();
        for (String column : new String[] {"job_title", "organization_name"}) {
            String value = person.getAsString(column);
            if (!TextUtils.isEmpty(value)) {
                // The separator goes only between two values: "Engineer, Acme", or just "Acme".
                text.append(text.length() > 0 ? ", " : "").append(value);
            }
        }
        return text.toString();
    }
}
