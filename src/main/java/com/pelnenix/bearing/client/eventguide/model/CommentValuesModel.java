package com.pelnenix.bearing.client.eventguide.model;

import android.content.Intent;

import com.pelnenix.bearing.client.model.FeedItem;

/**
 * The feed post a comment list or feed card is about, and where its comments go. From the
 * comment list's intent extras (table_name, feed_item_oid, comment_create_url, feed_item).
 */
public class CommentValuesModel {

    private final FeedItem feedItem;
    private String feedItemOid;
    private String tableName;
    private String createUrl;

    public CommentValuesModel(FeedItem feedItem) {
        this.feedItem = feedItem;
    }

    public CommentValuesModel(Intent intent) {
        this((FeedItem) intent.getParcelableExtra("feed_item"));
        feedItemOid = intent.getStringExtra("feed_item_oid");
        tableName = intent.getStringExtra("table_name");
        createUrl = intent.getStringExtra("comment_create_url");
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    public String getFeedItemOid() {
        return feedItemOid;
    }

    public String getTableName() {
        return tableName;
    }

    public String getCreateUrl() {
        return createUrl;
    }
}
