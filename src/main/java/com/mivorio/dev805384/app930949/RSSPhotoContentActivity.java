/*
 * Shows a feed's items as swipeable photo pages and lets the user save the current photo or use it
 * as wallpaper. initExtras reads three intent flags that the adapter and the menu consult later.
 * PhotoPagerAdapter turns each cursor row into an RSSContentFragment holding an img tag for the
 * row's picture. The download and wallpaper menu entries both go through downloadPhoto. It
 * enqueues a DownloadManager request and records the request's id with PhotoWallpaperReceiver
 * together with the wallpaper choice.
 */
package com.mivorio.dev805384.app930949;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Swipeable photo screen: each page shows an item's picture, with its text when PHOTO_TEXT is
 * set; the menu downloads the picture or sets it as wallpaper, as PHOTO_DOWNLOAD and
 * PHOTO_WALLPAPER allow.
 */
public class RSSPhotoContentActivity extends RSSContentActivity {

    private boolean photoWallpaper;
    private boolean photoDownload;
    private boolean photoText;

    public final class PhotoPagerAdapter extends CursorPagerAdapter {

        public PhotoPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public Fragment createFragment(Cursor c) {
            // The picture URL is HTML-escaped before it goes into the src attribute, so a quote or
            // ampersand in it cannot end the attribute early. The width style scales the image to
            // the page width.
            String html = "<img src=\"" + TextUtils.htmlEncode(getPhotoUrl(c)) + "\" style=\"width:100%\"/>";
            String title = "";
            // Without PHOTO_TEXT the title stays empty and the page holds the image alone. Every
            // page gets an empty date and openLinkInApp false, so the fragment always renders this
            // HTML instead of loading the link.
            if (photoText) {
                title = c.getString(c.getColumnIndexOrThrow("title"));
                html += RSSContentActivity.getContent(c);
            }
            return RSSContentFragment.newInstance(title, c.getString(c.getColumnIndexOrThrow("link")), html, "", false);
        }
    }

    /**
     * Returns the item's picture: its media link, else its thumbnail.
     */
    static String getPhotoUrl(Cursor c) {
        String url = c.getString(c.getColumnIndexOrThrow("media_link"));
        // A null or empty media link falls back to the thumbnail. When both are missing the result
        // is an empty string, so callers such as htmlEncode and Uri.parse never receive null from
        // here.
        if (url == null || url.equals("")) {
            url = c.getString(c.getColumnIndexOrThrow("thumb"));
        }
        return url == null ? "" : url;
    }

    @Override
    protected final void initExtras(Bundle savedInstanceState) {
        photoWallpaper = getIntent().getBooleanExtra("PHOTO_WALLPAPER", false);
        photoDownload = getIntent().getBooleanExtra("PHOTO_DOWNLOAD", false);
        photoText = getIntent().getBooleanExtra("PHOTO_TEXT", false);
    }

    @Override
    protected final boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public final String[] getSectionTitles() {
        return new String[0];
    }

    @Override
    protected final boolean hasContentLayout() {
        return true;
    }

    @Override
    protected final void setLayout() {
        setContentView(R.layout.rss_details_main);
    }

    @Override
    protected final CursorPagerAdapter createPagerAdapter() {
        return new PhotoPagerAdapter(this, getSupportFragmentManager());
    }

    @Override
    protected final ViewPager getPager() {
        return (WebViewPager) findViewById(R.id.pager);
    }

    @Override
    protected final int getOptionsMenuId() {
        return R.menu.rss_photo_options_menu;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // findItem runs after the super call, so both items must already be in the menu by then.
        // Each is visible only when its intent flag was true.
        boolean shown = super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.download).setVisible(photoDownload);
        menu.findItem(R.id.set_wallpaper).setVisible(photoWallpaper);
        return shown;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both entries download the same picture. Only the flag passed along, which is stored with
        // the download id, tells them apart.
        if (item.getItemId() == R.id.download) {
            downloadPhoto(false);
            return true;
        } else if (item.getItemId() == R.id.set_wallpaper) {
            downloadPhoto(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the picture of the page shown into the pictures folder; PhotoWallpaperReceiver
     * acts on it once the download completes.
     */
    private void downloadPhoto(boolean setAsWallpaper) {
        Uri uri = Uri.parse(getPhotoUrl(getCurrentItem()));
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The saved file takes its name from the URL's last path segment in the public pictures
        // folder. For example, a URL ending in ridge.jpg is saved as ridge.jpg.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.getLastPathSegment());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long id = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        // The id is recorded only after enqueue has returned it. This pairs the download with its
        // wallpaper flag for the completion broadcast to look up.
        PhotoWallpaperReceiver.saveDownloadState(this, id, setAsWallpaper);
    }
}
