/*
 * Drives the Rss94853 screen under Robolectric and checks that opening it records the channel,
 * starts an RssService fetch and fills the list from the provider. Fetches never run by
 * themselves: a test starts the activity, then runs the queued service requests with
 * Phone.runStartedServices and pumps the main looper with Phone.idleUntil until the list or
 * spinner reaches the expected state. Further tests cover refresh by pull or menu, the five-minute
 * freshness rule, row reuse after provider changes, the share and open intents, and how
 * EntryListAdapter cleans summaries and dates. Each test gets its own FeedHost, built in setUp and
 * stopped in tearDown.
 */
package com.mivorio.dev805384.app930949;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import feedhost.FeedHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FeedListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read from resources once per test instance and compared verbatim with the channel link and
     * the service's URL extra, so the app and the tests must agree on this exact string.
     */
    private final String feedUrl = app.getString(R.string.Rss94853_rss_feed_url);
    private FeedHost host;
    /**
     * Both stay null until openFilled or a test builds the activity, and rows(), text() and
     * swipe() all read through activity.
     */
    private ActivityController<Rss94853> controller;
    private Rss94853 activity;

    @Before
    public void setUp() throws Exception {
        // A fresh host per test, given the port parsed from feedUrl and the sample feed file that
        // the titles asserted below are expected to match.
        host = new FeedHost(Uri.parse(feedUrl).getPort(), Paths.get("stubs/sample-feed.xml"));
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next setUp can build a new host on the same port.
        host.stop();
    }

    /** Opens the screen and lets its first fetch fill the list. */
    private void openFilled() throws Exception {
        // setup() takes the activity through create, start and resume, which is where the first
        // fetch request is queued.
        controller = Robolectric.buildActivity(Rss94853.class).setup();
        activity = controller.get();
        // The queued request would otherwise sit untouched; this runs it on the test thread.
        Phone.runStartedServices();
        // The list loads off the main thread, so the looper is pumped until all three sample
        // entries are laid out.
        Phone.idleUntil(() -> rows().getChildCount() == 3);
    }

    private ViewGroup rows() {
        // Row views are the children of the RecyclerView's first child rather than of the
        // RecyclerView itself.
        return (ViewGroup) ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(0);
    }

    private String text(int row, int id) {
        // Throws rather than returning empty when the row or view id is absent, so a missing row
        // fails the test at once.
        return ((TextView) rows().getChildAt(row).findViewById(id)).getText().toString();
    }

    private SwipeRefreshLayout swipe() {
        return (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
    }

    private Cursor channel() {
        // No selection, so this reads every channel and the caller sees only the first; tests here
        // rely on there being exactly one.
        Cursor c = app.getContentResolver().query(RssFeedContract.ChannelColumns.channelsUri, null, null, null, null);
        assertTrue(c.moveToFirst());
        return c;
    }

    private void setLastUpdate(String lastUpdate) {
        ContentValues values = new ContentValues();
        // Stored as a plain string, which lets tests write values the freshness check cannot
        // parse.
        values.put("last_update", lastUpdate);
        // With no selection this overwrites last_update on every channel row.
        app.getContentResolver().update(RssFeedContract.ChannelColumns.channelsUri, values, null, null);
    }

    @Test
    public void openInsertsTheChannelFetchesAndListsItsEntries() throws Exception {
        controller = Robolectric.buildActivity(Rss94853.class).setup();
        activity = controller.get();
        // The channel row exists straight after setup and before any service has run, so the
        // activity inserts it itself.
        Cursor channel = channel();
        assertEquals(feedUrl, channel.getString(channel.getColumnIndexOrThrow("link")));
        // Peeked, not taken, so the same request stays queued for runStartedServices below.
        Intent service = shadowOf(app).peekNextStartedService();
        assertEquals(RssService.class.getName(), service.getComponent().getClassName());
        assertEquals(feedUrl, service.getStringExtra("URL"));
        // The -1 default makes a missing CHANNEL_ID fail instead of matching by accident.
        assertEquals(channel.getLong(channel.getColumnIndexOrThrow("_id")), service.getLongExtra("CHANNEL_ID", -1));
        assertTrue(service.getBooleanExtra("MEDIA_SUPPORT", false));
        // Defaults are the opposite of the expected values, so only an explicit extra passes each
        // check.
        assertFalse(service.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", true));
        // The spinner turns on as soon as the fetch is queued, before the service has done
        // anything.
        assertTrue(swipe().isRefreshing());

        Phone.runStartedServices();
        Phone.idleUntil(() -> rows().getChildCount() == 3);
        // Once the service has processed the feed and the list is filled, the spinner is off
        // again.
        assertFalse(swipe().isRefreshing());
        channel = channel();
        // parseDate returns null for text it cannot read, so this checks that the service wrote a
        // usable timestamp.
        assertNotNull(DateUtils.parseDate(channel.getString(channel.getColumnIndexOrThrow("last_update"))));
        // The screen title becomes the feed's channel title after the fetch.
        assertEquals("Photos", activity.getTitle().toString());
        assertEquals("Harbour at dawn", text(0, R.id.title));
        assertEquals("Boats waiting for the tide.", text(0, R.id.summary));
        // The publication date is shown as short month name, day and four-digit year.
        assertEquals("Dec 7, 2026", text(0, R.id.date));
        assertEquals("Snow on the ridge", text(1, R.id.title));
        // A summary equal to the title is not shown.
        assertEquals(View.GONE, rows().getChildAt(2).findViewById(R.id.summary).getVisibility());
    }

    @Test
    public void pullAndMenuRefreshFetchAgainAtOnce() throws Exception {
        openFilled();
        // A pause and resume shortly after a fetch must not queue another one.
        controller.pause().resume();
        // getNextStartedService also removes the intent, leaving the queue empty for the pull
        // below.
        assertNull("no fetch within 5 minutes", shadowOf(app).getNextStartedService());

        // All three events share down time t; the finger travels from y 10 to y 400, a 390-pixel
        // pull that must exceed the touch slop for the move to be intercepted and 64 dp times the
        // display density for SwipeRefreshLayout to call its listener on ACTION_UP.
        long t = SystemClock.uptimeMillis();
        swipe().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        swipe().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        // The listener fires on the UP event itself, so refreshing is already on.
        assertTrue(swipe().isRefreshing());
        // The pull forces a fetch even though the last update is only moments old.
        assertEquals(feedUrl, shadowOf(app).peekNextStartedService().getStringExtra("URL"));
        Phone.runStartedServices();
        Phone.idleUntil(() -> !swipe().isRefreshing());

        // clickMenuItem returns true only when the activity handles the refresh item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        assertNotNull(shadowOf(app).peekNextStartedService());
        // While a fetch runs, the refresh item shows an action view, and it is cleared when the
        // feed has been processed.
        android.view.MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
        // A FEED_STARTING broadcast for this feed's URL is what switches the action view on.
        activity.sendBroadcast(new Intent("com.mivorio.dev805384.app930949.intent.action.FEED_STARTING")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("URL", feedUrl));
        Phone.idleUntil(() -> refresh.getActionView() != null);
        // Broadcasts for another feed are ignored.
        activity.sendBroadcast(new Intent("com.mivorio.dev805384.app930949.intent.action.FEED_PROCESSED")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("URL", "http://localhost/other"));
        // The condition is always true, so this is a single looper pass that delivers the
        // broadcast just sent.
        Phone.idleUntil(() -> true);
        // The FEED_PROCESSED broadcast named another URL, so the action view stays.
        assertNotNull(refresh.getActionView());
        Phone.runStartedServices();
        // Running the request queued by the menu click clears the action view with no separate
        // looper pass.
        assertNull(refresh.getActionView());

        // On pause the activity stops RssService and unregisters its receivers.
        controller.pause();
        assertEquals(RssService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Receivers declared inside RSSActivityBase are found through their enclosing class;
            // none may remain after pause.
            assertNotSame(RSSActivityBase.class, wrapper.broadcastReceiver.getClass().getEnclosingClass());
        }
    }

    @Test
    public void fetchStartsOnlyWhenTheLastUpdateIsOlderThanFiveMinutesOrUnreadable() throws Exception {
        openFilled();
        // Locale.US keeps day and month names in English whatever the JVM's default locale is.
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
        // Four cases in order: four minutes old (fresh), six minutes old (stale), empty and
        // unparsable, matched one to one with the fetches array.
        String[] lastUpdates = {
                rfc822.format(new Date(System.currentTimeMillis() - 4 * 60000)),
                rfc822.format(new Date(System.currentTimeMillis() - 6 * 60000)), "", "not a date"};
        boolean[] fetches = {false, true, true, true};
        for (int i = 0; i < lastUpdates.length; i++) {
            setLastUpdate(lastUpdates[i]);
            // false means not forced, so the five-minute check decides whether a request is
            // queued.
            activity.refreshFeed(false);
            // The message names the case that failed; peeking leaves the request for the next line
            // to consume.
            assertEquals(lastUpdates[i], fetches[i], shadowOf(app).peekNextStartedService() != null);
            // Draining the queue here means each iteration sees only its own request; the
            // last_update the service writes is overwritten by the next setLastUpdate.
            Phone.runStartedServices();
        }
    }

    @Test
    public void rowsFollowTheProviderWithoutRebuildingUnchangedRows() throws Exception {
        openFilled();
        // Held to check by identity that unchanged rows keep their View objects.
        View first = rows().getChildAt(0);
        View third = rows().getChildAt(2);
        ContentValues values = new ContentValues();
        values.put("title", "Snow at night");
        // Updating through the provider makes the list reload on its own, with no call into the
        // activity.
        app.getContentResolver().update(RssFeedContract.EntryColumns.entriesUri, values, "title = ?",
                new String[] {"Snow on the ridge"});
        Phone.idleUntil(() -> text(1, R.id.title).equals("Snow at night"));
        // assertSame, not equality: only the changed row may be rebound, and the others must be
        // the very same views.
        assertSame(first, rows().getChildAt(0));
        assertSame(third, rows().getChildAt(2));

        app.getContentResolver().delete(RssFeedContract.EntryColumns.entriesUri, "title = ?", new String[] {"Harbour at dawn"});
        // Deleting the first entry leaves two rows, and the old third row slides to index 1 with
        // its view kept.
        Phone.idleUntil(() -> rows().getChildCount() == 2);
        assertSame(third, rows().getChildAt(1));
    }

    @Test
    public void longPressSharesTheLinkAndTapOpensThePhoto() throws Exception {
        openFilled();
        rows().getChildAt(0).performLongClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the entry's link followed by a colon and a space with nothing after
        // it.
        assertEquals("http://localhost:8094/photos/harbour: ", send.getStringExtra(Intent.EXTRA_TEXT));

        rows().getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), open.getComponent().getClassName());
        // POSITION is the tapped row's position in the list, here 1 for the second row.
        assertEquals(1, open.getIntExtra("POSITION", -1));
        assertEquals("Photos", open.getStringExtra("FEED_LIST_ACTIVITY_TITLE"));
        assertFalse(open.getBooleanExtra("OPEN_LINK_IN_APP", true));
        assertTrue(open.getBooleanExtra("PHOTO_DOWNLOAD", false) && open.getBooleanExtra("PHOTO_WALLPAPER", false));
        assertFalse(open.getBooleanExtra("PHOTO_TEXT", true));
        assertEquals(R.style.ActivityTheme_Rss94853, open.getIntExtra("ThemeResourceId", 0));
        // UP_INTENT leads back to this list screen.
        assertEquals(Rss94853.class.getName(), ((Intent) open.getParcelableExtra("UP_INTENT")).getComponent().getClassName());
        // The list's cursor is left in CursorHolder for the opened screen, still holding all three
        // entries.
        assertEquals(3, CursorHolder.getCursor().getCount());
    }

    @Test
    public void summaryIsDroppedWhenEmptyOrTheTitleAndTrimmedOtherwise() {
        // Built with null arguments so buildItem can be called straight on a cursor, without any
        // activity or RecyclerView.
        EntryListAdapter adapter = new EntryListAdapter(app, null, null, "16:9");
        // Only the columns buildItem reads are provided.
        MatrixCursor c = new MatrixCursor(new String[] {"title", "summary", "pubdate", "media_link", "thumb"});
        // Once the tags are stripped the title reads Bold title, the same as the summary, so the
        // summary is dropped; the empty pubdate gives no date.
        c.addRow(new Object[] {"<b>Bold</b> title", "Bold title", "", null, null});
        // An empty summary is dropped too, and a null pubdate also gives no date.
        c.addRow(new Object[] {"Title", "", null, null, null});
        // Leading spaces and the newline are trimmed, leaving text; an unparsable pubdate gives a
        // null date rather than an error.
        c.addRow(new Object[] {"Title", "  \n text", "garbage", null, null});
        String[] summaries = {null, null, "text"};
        for (int i = 0; i < summaries.length; i++) {
            // buildItem reads the cursor's current row, so it must be positioned first.
            c.moveToPosition(i);
            EntryListItem item = (EntryListItem) adapter.buildItem(app, c, i);
            assertEquals(summaries[i], item.summary);
            assertNull(item.date);
        }
        c.close();
    }
}
