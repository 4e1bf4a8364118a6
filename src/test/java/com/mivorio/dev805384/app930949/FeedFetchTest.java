/*
 * Robolectric tests of the feed fetch. A local FeedHost serves each body, channel() inserts a
 * channel row keyed by the served URL, and fetch() runs RssService once with the URL, channel id
 * and the media, removal and flickr flags. rows() reads one channel's stored entries back as lists
 * of column strings, so assertions index columns by their place in its projection. The last test
 * drives StreamParser directly with a handler that stops the parse.
 */
package com.mivorio.dev805384.app930949;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.xml.parser.StreamParser;
import com.xml.parser.handler.ElementHandler;

import feedhost.FeedHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedFetchTest {

    /**
     * The root declares the media and content prefixes, so items can use media:content and
     * content:encoded. rss() closes the channel and root after the items.
     */
    private static final String RSS_HEAD = "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\""
            + " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>Feed</title>";

    private final Application app = RuntimeEnvironment.getApplication();
    private FeedHost host;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the host choose a free port, which serve reads back through getPort. Each
        // test replaces the empty body with setFeed.
        host = new FeedHost(0, new byte[0]);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static String rss(String... items) {
        return RSS_HEAD + String.join("", items) + "</channel></rss>";
    }

    private static String item(String title, String link, String more) {
        return "<item><title>" + title + "</title><link>" + link + "</link>" + more + "</item>";
    }

    private String serve(String body, String path) {
        host.setFeed(body.getBytes(StandardCharsets.UTF_8));
        return "http://localhost:" + host.getPort() + path;
    }

    private long channel(String url) {
        ContentValues values = new ContentValues();
        values.put("title", url);
        values.put("link", url);
        // The provider returns the channel's uri, whose last segment is the new row id. A URL
        // already stored returns the first row's id instead of a new one.
        return Long.parseLong(app.getContentResolver().insert(RssFeedContract.ChannelColumns.channelsUri, values).getLastPathSegment());
    }

    private void fetch(String url, long channelId, boolean media, boolean remove, boolean flickr) {
        Intent intent = new Intent(app, RssService.class).putExtra("URL", url).putExtra("CHANNEL_ID", channelId)
                .putExtra("MEDIA_SUPPORT", media).putExtra("REMOVE_ITEMS_NOT_IN_FEED", remove).putExtra("FLICKR_ACTIVITY", flickr);
        // handleIntent runs the service's work on the test thread, so stored rows and broadcasts
        // can be checked as soon as it returns.
        Robolectric.buildIntentService(RssService.class, intent).create().handleIntent().destroy();
    }

    /** The channel's rows, each as its columns' texts in RSSActivityBase's projection order. */
    private List<List<String>> rows(long channelId) {
        // By index: 1 is title, 2 summary, 3 description, 4 content, 5 link, 6 media_link, 7
        // pubdate, 9 thumb and 10 last_update.
        String[] projection = {"_id", "title", "summary", "description", "content", "link", "media_link", "pubdate", "_data", "thumb", "last_update"};
        Cursor c = app.getContentResolver().query(RssFeedContract.EntryColumns.entriesUri, projection,
                "channel_id = ?", new String[] {Long.toString(channelId)}, null);
        List<List<String>> rows = new ArrayList<List<String>>();
        while (c.moveToNext()) {
            List<String> row = new ArrayList<String>();
            for (int i = 0; i < projection.length; i++) {
                row.add(c.getString(i));
            }
            rows.add(row);
        }
        c.close();
        return rows;
    }

    @Test
    public void fetchStoresTheRssItemsOfTheChannelAndBroadcastsStartAndFinish() {
        String url = serve(rss(
                item("First", "http://x/1", "<description>&lt;p&gt;Hello &amp;amp; welcome&lt;/p&gt;</description>"
                        + "<content:encoded><![CDATA[<p>Full</p>]]></content:encoded><pubDate>Mon, 07 Dec 2026 06:30:00 GMT</pubDate>"
                        + "<media:content url=\"http://x/1.jpg\" type=\"image/jpeg\"/><media:thumbnail url=\"http://x/1t.jpg\"/>"),
                item("Second", "http://x/2", "<enclosure url=\"http://x/2.jpg\" type=\"image/jpeg\"/>")), "/feed");
        long id = channel(url);
        fetch(url, id, true, false, false);

        List<List<String>> rows = rows(id);
        assertEquals(2, rows.size());
        // The stored description has its entities decoded once. The summary decodes the remaining
        // entity and drops the tags, so the double-escaped ampersand comes out as a plain one.
        assertEquals(List.of("First", "Hello & welcome", "<p>Hello &amp; welcome</p>", "<p>Full</p>", "http://x/1",
                "http://x/1.jpg", "Mon, 07 Dec 2026 06:30:00 GMT"), rows.get(0).subList(1, 8));
        assertEquals("http://x/1t.jpg", rows.get(0).get(9));
        // The second item has only an enclosure, and its URL fills both media_link and thumb.
        assertEquals("http://x/2.jpg", rows.get(1).get(6));
        assertEquals("http://x/2.jpg", rows.get(1).get(9));

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The start broadcast comes before the finish, and the finish carries the fetched URL.
        assertEquals("com.mivorio.dev805384.app930949.intent.action.FEED_STARTING", broadcasts.get(0).getAction());
        assertEquals("com.mivorio.dev805384.app930949.intent.action.FEED_PROCESSED", broadcasts.get(1).getAction());
        assertEquals(url, broadcasts.get(1).getStringExtra("URL"));
    }

    @Test
    public void atomRdfUnnamedAndGzipBodiesAreRead() {
        String[] bodies = {
                "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>A</title><entry><title>Atom item</title>"
                        + "<link rel=\"enclosure\" href=\"http://x/e\"/><link href=\"http://x/a\"/><summary>Sum</summary>"
                        + "<updated>2026-12-07T06:30:00Z</updated></entry></feed>",
                "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\">"
                        + "<channel><title>R</title></channel><item><title>Rdf item</title><link>http://x/r</link></item></rdf:RDF>",
                rss(item("Late root", "http://x/l", "")).replace("<rss", "<!--" + "x".repeat(1100) + "--><rss"),
                rss(item("Zipped", "http://x/z", ""))};
        String[] titles = {"Atom item", "Rdf item", "Late root", "Zipped"};
        for (int i = 0; i < bodies.length; i++) {
            // Only the last body is gzip-compressed. The third places a comment of more than 1100
            // characters before the root element, and the first two use Atom and RDF roots.
            host.setGzip(i == 3);
            String url = serve(bodies[i], "/" + i);
            long id = channel(url);
            fetch(url, id, true, false, false);
            List<List<String>> rows = rows(id);
            assertEquals(titles[i], 1, rows.size());
            assertEquals(titles[i], rows.get(0).get(1));
        }
        // The Atom channel was the first inserted in this test, so it has id 1. Its summary lands
        // in the description column, the non-enclosure link in link, and the updated time in
        // pubdate.
        List<String> atom = rows(1).get(0);
        assertEquals(List.of("Sum", "http://x/a", "2026-12-07T06:30:00Z"), List.of(atom.get(3), atom.get(5), atom.get(7)));
    }

    @Test
    public void refetchUpdatesRowsAndRemovesOnlyThisChannelsItemsNoLongerInTheFeed() throws Exception {
        String url = serve(rss(item("A", "http://x/a", ""), item("B", "http://x/b", "")), "/feed");
        long id = channel(url);
        // The second channel has its own link and therefore its own rows from the same body. The
        // refetch with removal must leave them untouched.
        long other = channel(url + "?other");
        fetch(url, id, true, true, false);
        fetch(url + "?other", other, true, true, false);
        List<List<String>> before = rows(id);

        // The pause makes the new last_update value compare greater than the old one.
        Thread.sleep(5);
        serve(rss(item("A again", "http://x/a", ""), item("C", "http://x/c", "")), "/feed");
        fetch(url, id, true, true, false);
        List<List<String>> after = rows(id);
        assertEquals(2, after.size());
        // Item A's row keeps its _id and takes the new title. B, no longer in the feed, is removed
        // and C is added, which leaves two rows.
        assertEquals(List.of(before.get(0).get(0), "A again"), after.get(0).subList(0, 2));
        assertTrue(after.get(0).get(10).compareTo(before.get(0).get(10)) > 0);
        assertEquals("C", after.get(1).get(1));
        assertEquals(2, rows(other).size());

        // A fetch that fails removes nothing.
        fetch("http://nonexistent.invalid/feed", id, true, true, false);
        assertEquals(2, rows(id).size());
    }

    @Test
    public void mediaFollowsMediaSupportTheFlickrBranchAndPinterest() {
        String body = rss(item("P", "http://x/p", "<description>&lt;img src=\"http://x/pin.jpg\"&gt;</description>"
                + "<media:content url=\"http://x/m.jpg\"/>"));
        String url = serve(body, "/plain");
        long plain = channel(url);
        fetch(url, plain, false, false, false);
        // Without media support no media link is stored, and a description holding only an img tag
        // gives a blank summary.
        assertNull(rows(plain).get(0).get(6));
        assertEquals("", rows(plain).get(0).get(2).trim());

        long flickr = channel(url + "?flickr");
        fetch(url, flickr, false, false, true);
        List<String> row = rows(flickr).get(0);
        assertEquals("http://x/m.jpg", row.get(6));
        // The flickr branch stores the media link even with media support off, and it writes no
        // summary.
        assertNull("no summaries in the flickr branch", row.get(2));

        url = serve(body, "/www.pinterest.com/feed");
        long pinterest = channel(url);
        fetch(url, pinterest, true, false, false);
        // A URL containing the Pinterest host name takes its media link from the img tag inside
        // the description.
        assertEquals("http://x/pin.jpg", rows(pinterest).get(0).get(6));

        // The flickr branch reads RSS alone.
        url = serve("<feed><entry><title>Atom</title></entry></feed>", "/atom");
        long atom = channel(url);
        fetch(url, atom, true, false, true);
        // Given an Atom body, the flickr branch stores no rows at all.
        assertTrue(rows(atom).isEmpty());
    }

    @Test
    public void failuresToastAndStillFinish() {
        String[] urls = {"http://nonexistent.invalid/feed", serve(RSS_HEAD + item("Kept", "http://x/k", "") + "<item><title>Bad</channel>", "/bad"),
                "http://bad host/feed"};
        // The three failures are an unresolvable host, a feed broken after one good item, and a
        // URL with a space. The space case's toast is checked after the loop, where it is the
        // latest toast.
        String[] toasts = {"Unable to resolve host", "Error parsing the feed", null};
        for (int i = 0; i < urls.length; i++) {
            // Channel ids 7 to 9 are never inserted as channel rows. Entries are still stored
            // under them, as the kept item of channel 8 shows.
            fetch(urls[i], 7 + i, true, false, false);
            if (toasts[i] != null) {
                assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            }
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            // Every fetch, failed or not, ends with a broadcast carrying its URL as the last one
            // sent.
            assertEquals(urls[i], broadcasts.get(broadcasts.size() - 1).getStringExtra("URL"));
        }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Illegal character"));
        assertEquals("Kept", rows(8).get(0).get(1));
    }

    @Test
    public void clearingRunningStopsTheParse() throws Exception {
        List<String> titles = new ArrayList<String>();
        // The one-element array lets the anonymous handler reach the parser, which is assigned
        // only after the handler is built.
        StreamParser<List<String>>[] parser = new StreamParser[1];
        parser[0] = new StreamParser<List<String>>(new ElementHandler<List<String>>() {
            @Override
            public void startElement(String path, Map<String, String> attributes, List<String> target) {
            }

            @Override
            public void endElement(String path, String text, List<String> target) {
                if (path.equals("/rss/channel/item/title")) {
                    target.add(text);
                    // running is cleared in the first title's endElement. The loop checks it
                    // before reading on, so the second title is never handed to the handler.
                    parser[0].running = false;
                }
            }
        });
        parser[0].parse(new ByteArrayInputStream(rss(item("One", "", ""), item("Two", "", "")).getBytes()), titles);
        assertEquals(List.of("One"), titles);
    }
}
