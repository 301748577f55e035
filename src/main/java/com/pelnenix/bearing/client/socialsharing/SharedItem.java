/*
 * Carries what the user shares to an event's feed. That is the entity's table name and oid plus a
 * share type, and for a photo the image's Uri. Plain getters and setters hold these values, build
 * fills the entity fields, and toString prints them for logs.
 */
package com.pelnenix.bearing.client.socialsharing;

import android.net.Uri;

import com.pelnenix.bearing.client.model.CompassItem;

/**
 * What the user shares to the event's feed: an entity (table and oid), or a photo taken on its
 * detail page.
 */
public class SharedItem {

    private String entityTableName;
    private String entityOid;
    private CompassItem.ShareType shareType;
    /**
     * Stays null unless a photo is shared; build does not set it.
     */
    private Uri imagePath;

    /**
     * Sets only the entity and the share type; the caller adds a photo afterwards with
     * setImagePath.
     */
    public static SharedItem build(String tableName, String oid, CompassItem.ShareType shareType) {
        SharedItem item = new SharedItem();
        item.setEntityTableName(tableName);
        item.setEntityOid(oid);
        item.setShareType(shareType);
        return item;
    }

    public String getEntityTableName() {
        return entityTableName;
    }

    public void setEntityTableName(String entityTableName) {
        this.entityTableName = entityTableName;
    }

    public String getEntityOid() {
        return entityOid;
    }

    public void setEntityOid(String entityOid) {
        this.entityOid = entityOid;
    }

    public CompassItem.ShareType getShareType() {
        return shareType;
    }

    public void setShareType(CompassItem.ShareType shareType) {
        this.shareType = shareType;
    }

    public Uri getImagePath() {
        return imagePath;
    }

    public void setImagePath(Uri imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public String toString() {
        // For a share type that prints as SHARE, table sessions, oid 42 and no image, this gives
        // "SHARE sessions/42".
        return shareType + " " + entityTableName + "/" + entityOid + (imagePath != null ? " " + imagePath : "");
    }
}
