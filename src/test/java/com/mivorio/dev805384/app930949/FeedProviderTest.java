/*
 * Exercises the RSSFeed content provider through the ContentResolver: channels are deduplicated by
 * link, entries are bulk-inserted and filtered by channel, and applyBatch runs as one transaction
 * with a size limit between yield points. countChanges registers an observer on the entries URI
 * and its descendants that increments changes on each notification, so tests can assert how many
 * notifications a write produced. Counting starts only once countChanges has been called.
 */
package com.mivorio.dev805384.app930949;

import static org.junit.Assert.*;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FeedProviderTest {

    /**
     * Must match the provider's authority, or applyBatch finds no provider to run the operations.
     */
    private static final String AUTHORITY = "com.mivorio.dev805384.app930949.provider.RSSFeed";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private int changes;

    private void countChanges() {
        // A ContentObserver built with a null handler gets onChange on the notifying thread, so
        // changes is current as soon as the resolver call returns.
        resolver.registerContentObserver(RssFeedContract.EntryColumns.entriesUri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes++;
            }
        });
    }

    private static ContentValues entry(long channelId, String title) {
        ContentValues values = new ContentValues();
        values.put("channel_id", channelId);
        values.put("title", title);
        return values;
    }

    /**
     * count(null) passes a null selection and an empty argument array, so it counts every entry.
     */
    private int count(String selection, String... args) {
        Cursor c = resolver.query(RssFeedContract.EntryColumns.entriesUri, null, selection, args, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * yieldEvery 0 gives no yield points; otherwise operations 0, yieldEvery, 2 times yieldEvery
     * and so on allow a yield, so 1200 with 400 yields at 0, 400 and 800.
     */
    private ArrayList<ContentProviderOperation> inserts(int count, int yieldEvery) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < count; i++) {
            operations.add(ContentProviderOperation.newInsert(RssFeedContract.EntryColumns.entriesUri)
                    .withValues(entry(1, "E" + i)).withYieldAllowed(yieldEvery > 0 && i % yieldEvery == 0).build());
        }
        return operations;
    }

    @Test
    public void channelsAreKeptOncePerLinkAndEntriesQueriedByChannel() {
        ContentValues channel = new ContentValues();
        channel.put("title", "Feed");
        channel.put("link", "http://x/feed");
        Uri first = resolver.insert(RssFeedContract.ChannelColumns.channelsUri, channel);
        // Inserting a second channel with the same link returns the existing row's URI instead of
        // adding a row.
        assertEquals(first, resolver.insert(RssFeedContract.ChannelColumns.channelsUri, channel));
        Cursor c = resolver.query(first, null, null, null, null);
        assertTrue(c.moveToFirst());
        // A new channel starts with last_update null.
        assertTrue(c.isNull(c.getColumnIndexOrThrow("last_update")));
        c.close();

        countChanges();
        long id = Long.parseLong(first.getLastPathSegment());
        // The third entry points at a channel id that was never inserted; it is still stored, and
        // all three inserts are counted.
        assertEquals(3, resolver.bulkInsert(RssFeedContract.EntryColumns.entriesUri,
                new ContentValues[] {entry(id, "A"), entry(id, "B"), entry(id + 1, "C")}));
        // The three inserts run in one transaction and notify once at its end.
        assertEquals("one notification, after the transaction", 1, changes);
        c = resolver.query(RssFeedContract.EntryColumns.entriesUri, new String[] {"_id", "title", "summary", "description",
                "content", "link", "media_link", "pubdate", "_data", "thumb"}, "channel_id = ?", new String[] {"" + id}, null);
        assertEquals(2, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("A", c.getString(1));
        // link was never set yet reads as an empty string, not null.
        assertEquals("", c.getString(5));
        c.close();
    }

    @Test
    public void applyBatchRollsBackAtTheFiveHundredthOperationBetweenYieldPoints() throws Exception {
        countChanges();
        try {
            // 500 inserts with no yield point exceed the limit, so the whole batch fails.
            resolver.applyBatch(AUTHORITY, inserts(500, 0));
            fail();
        } catch (OperationApplicationException expected) {
        }
        // The failure rolls the batch back completely.
        assertEquals(0, count(null));

        // 499 inserts stay just under the limit and succeed.
        assertEquals(499, resolver.applyBatch(AUTHORITY, inserts(499, 0)).length);
        assertEquals(499, count(null));
        // With yields every 400, no stretch between yield points reaches 500, so all 1200 succeed.
        assertEquals(1200, resolver.applyBatch(AUTHORITY, inserts(1200, 400)).length);
        assertEquals(1699, count(null));
        // Three notifications in all across the rolled-back 500, the 499 and the 1200 batches, far
        // fewer than the number of inserts.
        assertEquals(3, changes);
    }
}
