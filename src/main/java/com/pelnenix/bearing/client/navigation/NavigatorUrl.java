package com.pelnenix.bearing.client.navigation;

import android.net.Uri;

import java.util.Hashtable;

/**
 * Builds and reads nx:// URLs: nx://detail/?tableName=..&oid=.. opens an entity's detail page,
 * nx://map/?tableName=..&oid=.. shows it on the map.
 */
public class NavigatorUrl {

    public static String detailUrlWithTableNameAndOid(String tableName, String oid) {
        return build("detail", tableName, oid);
    }

    /**
     * A null table name is left out.
     */
    public static String detailMapUrlWithTableNameAndOid(String tableName, String oid) {
        return build("map", tableName, oid);
    }

    private static String build(String host, String tableName, String oid) {
        Uri.Builder builder = new Uri.Builder().scheme("nx").authority(host).path("/");
        if (tableName != null) {
            builder.appendQueryParameter("tableName", tableName);
        }
        return builder.appendQueryParameter("oid", oid).build().toString();
    }

    /**
     * The query parameters of a URL; empty for a null URL.
     */
    public static Hashtable<String, String> parseQueryParameters(String url) {
        Hashtable<String, String> parameters = new Hashtable<>();
        if (url != null) {
            Uri uri = Uri.parse(url);
            for (String key : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(key);
                // Hashtable takes no null values, hence the check. A repeated key keeps its first
                // value.
                if (value != null) {
                    parameters.put(key, value);
                }
            }
        }
        return parameters;
    }
}
