package com.mivorio.dev805384.app930949;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the items that the feed handlers read, and stores them in one channel of the feed
 * provider at endUpdate.
 */
public class FeedWriter {

    /**
     * First src of an img tag, in either quotes: "<img class="x" src="a.jpg">" gives "a.jpg".
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']",
            Pattern.CASE_INSENSITIVE);

    private final ContentResolver resolver;
    private final long channelId;
    private final boolean mediaSupport;
    private final boolean pinterest;
    private final List<ContentValues> items = new ArrayList<ContentValues>();
    private ContentValues item;

    /**
     * @param mediaSupport whether items keep their pictures (media_link and thumb).
     * @param pinterest whether an item's picture is the first image of its description.
     */
    public FeedWriter(ContentResolver resolver, long channelId, boolean mediaSupport, boolean pinterest) {
        this.resolver = resolver;
        this.channelId = channelId;
        this.mediaSupport = mediaSupport;
        this.pinterest = pinterest;
    }

    /**
     * Drops items read but not stored, and an item left open.
     */
    public void beginUpdate() {
        items.clear();
        item = null;
    }

    public void startItem() {
        item = new ContentValues();
    }

    /**
     * Sets a column of the current item; the first value that an item gets for a column stays.
     */
    public void put(String column, String value) {
        // Values outside an item and null values are dropped.
        if (item != null && value != null && !item.containsKey(column)) {
            item.put(column, value);
        }
    }

    public void endItem() {
        if (item == null) {
            return;
        }
        String description = item.getAsString("description");
        // Unlike put, this replaces any picture the handlers already set.
        if (pinterest && description != null) {
            Matcher matcher = IMG_SRC.matcher(description);
            if (matcher.find()) {
                item.put("media_link", matcher.group(1));
                item.put("thumb", matcher.group(1));
            }
        }
        // Runs after the description step, so without mediaSupport its image is dropped too.
        if (!mediaSupport) {
            item.remove("media_link");
            item.remove("thumb");
        }
        // An item with one picture shows it both in the list and on its own page.
        if (!item.containsKey("thumb")) {
            // Both columns end up present, null when the item has no picture at all.
            item.put("thumb", item.getAsString("media_link"));
        }
        if (!item.containsKey("media_link")) {
            item.put("media_link", item.getAsString("thumb"));
        }
        items.add(item);
        item = null;
    }

    /**
     * Stores the items read since beginUpdate: an item whose link is already stored in the
     * channel updates that row, the others are inserted. Every row stored gets the same
     * last_update, at or after the start of the fetch.
     */
    public void endUpdate() {
        String now = DateUtils.getNowString();
        List<ContentValues> inserts = new ArrayList<ContentValues>();
        for (ContentValues values : items) {
            // Set on every item, so an update of a stored row also sets its channel and time.
            values.put("channel_id", channelId);
            values.put("last_update", now);
            String link = values.getAsString("link");
            // An item without a link matches no stored row and is always inserted.
            if (link == null || link.equals("") || resolver.update(RssFeedContract.EntryColumns.entriesUri,
                    values, "channel_id = ? AND link = ?", new String[] {Long.toString(channelId), link}) == 0) {
                inserts.add(values);
            }
        }
        if (!inserts.isEmpty()) {
            // One bulk insert for all new items rather than one insert each.
            resolver.bulkInsert(RssFeedContract.EntryColumns.entriesUri, inserts.toArray(new ContentValues[inserts.size()]));
        }
        items.clear();
    }
}
