package com.pelnenix.bearing.net.queue;

/**
 * A change to a shared item sent to the hub, made from the method, the url, and the oid and table of
 * the item it changes; nothing reads those, so none is kept.
 */
public class QueuedShareItem {

    /**
     * Only deletion and creation; there is no update method.
     */
    public enum Method {
        DELETE,
        POST
    }

    public QueuedShareItem(Method method, String url, String oid, String table) {
    }
}
