package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A poll or survey of the event (event table surveys), run by the polling SDK under
 * cvent_survey_id. It belongs to an entity (entity_table_name, entity_record_oid) or to every
 * entity with the tag tag_name.
 */
@DatabaseTable(tableName = "surveys")
public class Survey extends SyncObject {

    public enum SurveyType {
        POLLING,
        STANDARD
    }

    public static final Parcelable.Creator<Survey> CREATOR = new Parcelable.Creator<Survey>() {
        public Survey createFromParcel(Parcel in) {
            return new Survey(in);
        }

        public Survey[] newArray(int size) {
            return new Survey[size];
        }
    };

    public Survey() {
        super();
    }

    public Survey(Parcel in) {
        super(in);
    }

    /** The same context for the same event, survey, entity and extras. */
    public static UUID generateSurveyContext(String eventOid, String surveyId, String entityOid, String extra1, String extra2) {
        // A null part joins as the text "null", so the same five values, nulls included, always
        // give the same key.
        String key = TextUtils.join("|", new String[] {eventOid, surveyId, entityOid, extra1, extra2});
        // A name-based (version 3) UUID: the same key always gives the same context.
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }

    /** The entity's surveys of the type and those of its tags (tag names), by name. */
    public static List<Survey> getRelatedSurveys(SyncObject entity, Set<String> tagNames, SurveyType type) {
        List<String> args = new ArrayList<String>();
        args.add(type.name());
        args.add(tableNameForClass(entity.getClass()));
        args.add(entity.getOid());
        StringBuilder where = new StringBuilder("survey_type = ? AND ((entity_table_name = ? AND entity_record_oid = ?)");
        // With no tags the IN clause is left out, because an empty IN list would not be valid SQL.
        // Otherwise there is one placeholder per tag.
        if (!tagNames.isEmpty()) {
            where.append(" OR tag_name IN (").append(TextUtils.join(",", Collections.nCopies(tagNames.size(), "?"))).append(')');
            args.addAll(tagNames);
        }
        where.append(')');
        // The argument order follows the placeholders: type, table, oid, then the tags.
        return findByCriteria(Survey.class, where.toString(), args.toArray(new String[0]), "name COLLATE NOCASE");
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        for (String column : new String[] {"name", "survey_type", "cvent_survey_id", "entity_table_name",
                "entity_record_oid", "tag_name"}) {
            toReturn.put(column, String.class);
        }
        return toReturn;
    }

    public String getCventSurveyId() {
        return getAsString("cvent_survey_id");
    }
}
