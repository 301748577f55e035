package com.pelnenix.bearing.client.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model object as JSON: {"<simple class name>": {column: value, ...}}.
 */
public class ObjectJSONSerializer {

    public static String getJSONElementNameForClass(Class<?> cls) {
        // Only the simple name is used, so deserializeJSONObject can only find classes of this
        // package.
        return cls.getSimpleName();
    }

    /** With wrap, the object's JSON goes under its element name. */
    public static String serializeJSONObject(SyncObject object, boolean wrap) throws JSONException {
        JSONObject json = object.toJSON();
        if (wrap) {
            json = new JSONObject().put(getJSONElementNameForClass(object.getClass()), json);
        }
        return json.toString();
    }

    /** A new model object of the class that the single key names. */
    public static Object deserializeJSONObject(JSONObject json) throws JSONException, ReflectiveOperationException {
        // Only the first key is read, and any others are ignored. An empty object makes next()
        // throw NoSuchElementException.
        String element = json.keys().next();
        // The named class must extend SyncObject, or the cast throws ClassCastException. It also
        // needs a no-argument constructor. Reflective failures propagate to the caller.
        SyncObject object = (SyncObject) Class.forName(ObjectJSONSerializer.class.getPackage().getName() + "." + element)
                .getDeclaredConstructor().newInstance();
        object.updateFromJSON(json.getJSONObject(element));
        return object;
    }
}
