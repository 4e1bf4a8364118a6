/*
 * Robolectric tests of the detail screens. openPhoto serves the sample feed on the app's
 * configured port, opens the list, runs the fetch and taps a row to start the photo activity. page
 * and html reach the pager's current fragment and the HTML last loaded into its WebView. The
 * download test completes the recorded DownloadManager request, broadcasts the completion and
 * checks the receiver's chooser or toast against MediaStoreFake. The classic-screen test inserts
 * entries through the provider and passes their cursor to CursorHolder before starting
 * RSSClassicContentActivity.
 */
package com.mivorio.dev805384.app930949;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen that a tap on the row opens, from a list of the sample feed. */
    private RSSPhotoContentActivity openPhoto(int row) throws Exception {
        // The host listens on the port of the app's own feed URL, so the list activity fetches
        // from it with the resource left unchanged.
        String url = app.getString(R.string.Rss94853_rss_feed_url);
        feedhost.FeedHost host = new feedhost.FeedHost(Uri.parse(url).getPort(), java.nio.file.Paths.get("stubs/sample-feed.xml"));
        try {
            Rss94853 list = Robolectric.buildActivity(Rss94853.class).setup().get();
            Phone.runStartedServices();
            android.view.ViewGroup rows = (android.view.ViewGroup) ((android.view.ViewGroup) list.findViewById(R.id.list)).getChildAt(0);
            // Three rows are awaited before the tap, so the row indexes 0 to 2 that callers pass
            // are laid out and clickable.
            Phone.idleUntil(() -> rows.getChildCount() == 3);
            rows.getChildAt(row).performClick();
            // getNextStartedActivity returns the intent that the tap started, with the extras that
            // the photo activity's initExtras reads.
            return Robolectric.buildActivity(RSSPhotoContentActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        } finally {
            host.stop();
        }
    }

    private static Fragment page(RSSContentActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The adapter is asked for the pager's current position, giving the fragment whose view
        // holds the title, date and WebView.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static String html(RSSContentActivity activity) {
        // Only pages rendered with loadDataWithBaseURL have data here. Pages that called loadUrl
        // are checked with getLastLoadedUrl instead.
        return shadowOf((WebView) page(activity).getView().findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
    }

    /** Completes the last download with the status and lets the manifest's receiver handle it. */
    private DownloadManager.Request saved() {
        // These preferences hold the id that downloadPhoto saved through PhotoWallpaperReceiver;
        // -1 is returned when none is stored.
        long id = app.getSharedPreferences("PhotoWallpaperReceiver.prefs", 0).getLong("PhotoWallpaperReceiver.Enqueue.ID", -1);
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
    }

    private void complete(int status) {
        // Setting the status on the shadow request decides whether the receiver sees a successful
        // or a failed download when the broadcast arrives.
        shadowOf(saved()).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Idling the main looper runs the receiver, along with any toast or activity start it
        // makes, before the test checks them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The platform's media store, which records pictures by their file path. */
    public static class MediaStoreFake extends ContentProvider {
        private final List<String> paths = new ArrayList<String>();
        /**
         * The field is static so the test can check, after the receiver ran, that the cursor it
         * queried was closed.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns._ID});
            last = c;
            // The first selection argument is taken as the file path. A known path gives one row
            // whose id is its 1-based insertion position; an unknown path gives an empty cursor.
            if (paths.contains(args[0])) {
                c.addRow(new Object[] {paths.indexOf(args[0]) + 1});
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The returned uri ends in the new list size, so the first insert gives .../1,
            // matching the id that query later reports for that path.
            return Uri.withAppendedPath(uri, "" + paths.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aTappedRowOpensItsPhotoAndSwipesToTheNext() throws Exception {
        RSSPhotoContentActivity activity = openPhoto(1);
        assertEquals("Photos", activity.getTitle().toString());
        assertTrue(html(activity).contains("http://localhost:8094/photos/ridge.jpg"));
        // The item's text stays out of the HTML because the intent that the list sent did not set
        // PHOTO_TEXT.
        assertFalse("no text without PHOTO_TEXT", html(activity).contains("First snow"));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        assertTrue(html(activity).contains("market.jpg"));

        // Pressing home starts the list activity, which getNextStartedActivity then shows.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(Rss94853.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadCompletionOffersSetAsOrToastsAndIgnoresFailures() throws Exception {
        RSSPhotoContentActivity activity = openPhoto(1);
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Both items are visible, so the list started this screen with PHOTO_DOWNLOAD and
        // PHOTO_WALLPAPER both true.
        assertTrue(menu.findItem(R.id.download).isVisible() && menu.findItem(R.id.set_wallpaper).isVisible());

        // Registering the fake under the "media" authority routes the receiver's media store query
        // and insert to it.
        Robolectric.buildContentProvider(MediaStoreFake.class).create("media");
        shadowOf(activity).clickMenuItem(R.id.set_wallpaper);
        assertEquals(Uri.parse("http://localhost:8094/photos/ridge.jpg"), shadowOf(saved()).getUri());
        complete(DownloadManager.STATUS_SUCCESSFUL);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("Set picture as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("android.intent.action.ATTACH_DATA", attach.getAction());
        // The downloaded file is the first path inserted into the fake, so the ATTACH_DATA intent
        // points at media row 1.
        assertEquals("content://media/external/images/media/1", attach.getData().toString());
        assertTrue(MediaStoreFake.last.isClosed());
        // The same picture again is found in the media store.
        shadowOf(activity).clickMenuItem(R.id.set_wallpaper);
        complete(DownloadManager.STATUS_SUCCESSFUL);
        attach = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The second download's path is already in the fake, so query finds row 1 and no insert
        // makes a row 2.
        assertEquals("content://media/external/images/media/1", attach.getData().toString());

        shadowOf(activity).clickMenuItem(R.id.download);
        complete(DownloadManager.STATUS_FAILED);
        // A failed download produces no toast. The success that follows, being a plain download,
        // toasts and starts no chooser.
        assertNull(ShadowToast.getLatestToast());
        complete(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("Download successful", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void classicScreenShowsContentRelativeDateAndMenuPerLink() throws Exception {
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
        // The first entry is dated three hours before now in RFC 822 form, which should show as "3
        // hours ago". The second has an unparseable date, an empty link and no description, so its
        // page shows an empty date and falls back to the summary.
        String[][] entries = {
                {"One", "http://x/1", rfc822.format(new Date(System.currentTimeMillis() - 3 * 3600000)), "<p>Body</p>"},
                {"Two", "", "not a date", null}};
        for (String[] entry : entries) {
            ContentValues values = new ContentValues();
            values.put("channel_id", 1);
            values.put("title", entry[0]);
            values.put("link", entry[1]);
            values.put("pubdate", entry[2]);
            values.put("description", entry[3]);
            values.put("summary", "Summary");
            app.getContentResolver().insert(RssFeedContract.EntryColumns.entriesUri, values);
        }
        // The classic activity pages through this cursor; POSITION 1, set later, selects the
        // second entry.
        CursorHolder.setCursor(app.getContentResolver().query(RssFeedContract.EntryColumns.entriesUri, null, null, null, null));

        Intent intent = new Intent(app, RSSClassicContentActivity.class).putExtra("OPEN_LINK_IN_APP", false);
        RSSClassicContentActivity classic = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
        assertEquals("One", ((TextView) page(classic).getView().findViewById(R.id.title)).getText().toString());
        assertEquals("3 hours ago", ((TextView) page(classic).getView().findViewById(R.id.date)).getText().toString());
        assertEquals("<p>Body</p>", html(classic));
        // When links open outside the app, the menu has no refresh item.
        assertNull(shadowOf(classic).getOptionsMenu().findItem(R.id.refresh));
        shadowOf(classic).clickMenuItem(R.id.open_in_browser);
        assertEquals(Uri.parse("http://x/1"), shadowOf(classic).getNextStartedActivity().getData());

        intent.putExtra("OPEN_LINK_IN_APP", true);
        classic = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
        assertNotNull(shadowOf(classic).getOptionsMenu().findItem(R.id.refresh));
        WebView web = (WebView) page(classic).getView().findViewById(R.id.content);
        // With OPEN_LINK_IN_APP true the page loads the link itself, so the test checks the loaded
        // URL rather than HTML data.
        assertEquals("http://x/1", shadowOf(web).getLastLoadedUrl());

        classic = Robolectric.buildActivity(RSSClassicContentActivity.class, intent.putExtra("POSITION", 1)).setup().get();
        assertNull("no refresh without a link", shadowOf(classic).getOptionsMenu().findItem(R.id.refresh));
        assertEquals("", ((TextView) page(classic).getView().findViewById(R.id.date)).getText().toString());
        assertEquals("Summary", html(classic));
        shadowOf(classic).clickMenuItem(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(classic).getNextStartedActivity().getAction());
    }
}
