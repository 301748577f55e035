package com.pelnenix.bearing.net.queue;

/**
 * A change to a shared item sent to the hub: the method, the url, and the oid and table of the item it changes.
 */
public class QueuedShareItem {

    public enum Method {
        DELETE,
        POST
    }

    private final Method method;
    private final String url;
    private final String oid;
    private final String table;

    public QueuedShareItem(Method method, String url, String oid, String table) {
        this.method = method;
        this.url = url;
        this.oid = oid;
        this.table = table;
    }
}
