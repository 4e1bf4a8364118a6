/*
 * Base for feed-list screens. It takes the feed url from the subclass, ensures a channel row
 * exists for it, decides whether to start RssService, and shows that channel's entries through a
 * CursorLoader. Two receivers coordinate with the service. startReceiver is registered from
 * onCreate/onResume until onPause and starts the refresh animation when a FEED_STARTING broadcast
 * names this url. responseReceiver exists only while a refresh started here is outstanding; while
 * it is set, refreshFeed does nothing. A FEED_PROCESSED broadcast for this url unregisters it and
 * stamps last_update. Item taps open a details screen or an external browser according to
 * getOpenMode, and long presses share the link.
 */
package com.mivorio.dev805384.app930949;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends MivorioRecyclerActivity
        implements LoaderManager.LoaderCallbacks,
        EntryListAdapter.ItemClickListener, EntryListAdapter.ItemLongClickListener {

    /**
     * Allowed return values of getOpenMode; onItemClick switches on them.
     */
    public static final class LinkMode {
        public static final int MODE_PAGE = 1;
        public static final int MODE_IN_APP = 2;
        public static final int MODE_EXTERNAL = 3;

        private static final int[] modes = new int[]
        {
                MODE_PAGE,
                MODE_IN_APP,
                MODE_EXTERNAL,

        };

        public static int[] values() {
            // Returns a copy so callers cannot change the internal array.
            return modes.clone();
        }

        protected LinkMode() {
        }
    }

    /**
     * Index of this class in R.array.activity_000_classes. It stays -1 until found and is used in
     * onItemClick to look up the title passed to the details screen.
     */
    int activityIndex = -1;
    /**
     * Id of this feed's channel row. refreshFeed sets it from the inserted uri, and the loader
     * selection and the last_update updates use it.
     */
    private long channelId = -1;
    /**
     * This screen's feed url; its receivers compare broadcasts against it.
     */
    private String feedUrl;
    /**
     * Non-null only between starting a refresh and receiving its matching completion broadcast.
     * refreshFeed returns early while it is set, which prevents overlapping refreshes.
     */
    private RSSResponseReceiver responseReceiver;
    private RSSStartReceiver startReceiver;

    protected abstract String getFeedUrl();

    protected abstract void showProgress();

    protected abstract void hideProgress();

    /**
     * Set when the refresh animation is requested before the menu exists. onCreateOptionsMenu
     * replays the request.
     */
    private boolean refreshing;
    private MenuItem refreshItem;

    protected abstract int getOpenMode();

    protected abstract Class<?> getDetailsActivityClass();

    protected abstract void launchIntent(Intent intent);

    protected abstract String getScreenTitle();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The url is read once, and both receivers compare broadcasts against this cached value.
        feedUrl = getFeedUrl();
        if (activityIndex == -1) {
            String[] classes = getResources().getStringArray(
                    R.array.activity_000_classes);
            String currentClass = this.getClass().getName();
            String basePackage = this.getPackageName() + ".";
            // Matches the fully qualified class name against package name plus entry; package p
            // and entry X match "p.X". The reset after each miss means only a break leaves a
            // non-negative index.
            for (int i = 0, I = classes.length; i < I; i++) {
                if (currentClass.equals(basePackage + classes[i])) {
                    activityIndex = i;
                    break;
                }
                activityIndex = -1;
            }
        }

        registerStartReceiver();

        // Runs before initLoader, so channelId is already set from the channel row when
        // onCreateLoader builds its selection.
        refreshFeed(false);

        if (feedUrl != null && !feedUrl.equals("")) {
            // Loader id 1 is the only id onLoadFinished handles.
            getSupportLoaderManager().initLoader(1, null, this);
        }

        AdLoader.loadAds(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
   }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // These column names must match what EntryListAdapter and getContent read from the
        // cursor.
        final String[] PROJECTION = new String[]
        {
                "_id", "title", "summary", "description", "content", "link",
                "media_link", "pubdate", "_data", "thumb"
        };
        // The channel id is captured when the loader is created. A later change to channelId does
        // not affect an existing loader.
        String[] selectionArgs = new String[]
        {
                Long.toString(channelId)
        };
        return new CursorLoader(this, RssFeedContract.EntryColumns.entriesUri,
                PROJECTION, "channel_id = ?", selectionArgs, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Picks up a refresh animation that was requested before the menu existed.
        refreshItem = menu.findItem(R.id.refresh);
        if (refreshing) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Only loader 1 feeds the list; results from other ids are ignored.
        switch (loader.getId()) {
            case 1:
                changeCursor((Cursor) data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor so the loader can close it.
        changeCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh:
                refreshFeed(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Nulling the field lets registerStartReceiver register a fresh receiver in onResume.
        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }

        unregisterResponseReceiver();
        stopRefreshAnimation();

        // Also asks RssService to stop. The next onResume calls refreshFeed again.
        stopService(new Intent(this, RssService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch onCreate has already registered the receiver, and the null check in
        // registerStartReceiver prevents a second registration.
        registerStartReceiver();

        refreshFeed(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void registerStartReceiver() {
        if (startReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev805384.app930949.intent.action.FEED_STARTING");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new RSSStartReceiver();
            registerReceiver(startReceiver, intentFilter);
        }
    }

    public final void refreshFeed(boolean forceRefresh) {

        // Skips the call while a refresh is pending or when there is no feed url.
        if (responseReceiver != null || feedUrl == null || feedUrl.equals("")) {
            return;
        }

        ContentResolver resolver = getContentResolver();

        ContentValues newValues = new ContentValues();
        newValues.put("title", feedUrl);
        newValues.put("link", feedUrl);
        // The insert's returned uri identifies the channel row that is read below and whose id
        // becomes channelId.
        Uri newUri = resolver.insert(RssFeedContract.ChannelColumns.channelsUri, newValues);
        String nowString = DateUtils.getNowString();
        boolean doRefresh = false;

        Cursor cur = resolver.query(newUri, null, null, null, null);
        // If the row cannot be read, doRefresh stays false and no service is started.
        if (cur != null && cur.moveToFirst()) {
            channelId = ContentUris.parseId(newUri);
            doRefresh = true;
            String lastUpdateString = null;
            // A forced refresh skips the age check entirely.
            if (!forceRefresh) {
                int updateColumn = cur.getColumnIndexOrThrow("last_update");
                lastUpdateString = cur.getString(updateColumn);
                // An empty or null last_update means a refresh is due. refreshFeed itself clears
                // it when a refresh starts, and an unparseable date also leaves doRefresh true.
                if (lastUpdateString != null && !lastUpdateString.equals("")) {
                    Date lastUpdate = DateUtils.parseDate(lastUpdateString);
                    if (lastUpdate != null) {
                        // Refresh only if the last update is more than 5 minutes old
                        Calendar lastUpdateCalendar = Calendar.getInstance();
                        lastUpdateCalendar.setTime(lastUpdate);
                        // The threshold is the last update plus five minutes. For a last update at
                        // 10:00, a check at 10:04 gives compare >= 0 and no refresh, while a check
                        // at 10:06 gives compare < 0 and a refresh.
                        lastUpdateCalendar.add(Calendar.MINUTE, 5);
                        Date lastUpdateDate = lastUpdateCalendar.getTime();

                        Date nowDate = DateUtils.parseDate(nowString);
                        // If either date cannot be parsed, compare stays -1, so a refresh happens.
                        int compare = -1;
                        if (lastUpdateDate != null && nowDate != null) {
                            compare = lastUpdateDate.compareTo(nowDate);
                        }
                        doRefresh = (compare < 0);
                    }
                }
            }
            cur.close();
        }
        if (doRefresh) {
            if (!forceRefresh) {
                // Only automatic refreshes show the subclass progress. Menu refreshes rely on the
                // animation driven by the receivers.
                showProgress();
            }
            final IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev805384.app930949.intent.action.FEED_PROCESSED");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Registered before startService, so the completion broadcast cannot arrive while no
            // receiver is listening.
            responseReceiver = new RSSResponseReceiver();
            registerReceiver(responseReceiver, intentFilter);
            ContentValues updateValues = new ContentValues();
            // Clears last_update while the refresh runs. If the screen pauses before completion,
            // the empty value forces a refresh on the next call.
            updateValues.put("last_update", "");
            resolver.update(RssFeedContract.ChannelColumns.channelsUri, updateValues, BaseColumns._ID + "=?", new String[]
            {
                "" + channelId
            });
            // Start the service
            Intent serviceIntent = new Intent(this, RssService.class);
            serviceIntent.putExtra("URL", feedUrl);
            serviceIntent.putExtra("CHANNEL_ID", channelId);
            serviceIntent.putExtra("MEDIA_SUPPORT", true);
            serviceIntent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
            startService(serviceIntent);
        } else {
            unregisterResponseReceiver();
        }
    }

    protected abstract Intent getUpIntent();

    protected final void unregisterResponseReceiver() {
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    protected final void startRefreshAnimation() {
        // Without a menu item the request is only remembered, and onCreateOptionsMenu applies it
        // later.
        if (refreshItem != null) {
            refreshItem.setActionView(new ProgressBar(this));
            refreshing = false;
        } else {
            refreshing = true;
        }
    }

    protected final void stopRefreshAnimation() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // Also hides the subclass progress shown by an automatic refresh.
        hideProgress();
        refreshing = false;
    }

    @Override
    protected final boolean isDetailsEnabled() {
        return false;
    }

    @Override
    public final void onItemClick(final Cursor item, final int position) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        String link = item.getString(item
                .getColumnIndexOrThrow("link"));
        Intent intent = null;
        // MODE_EXTERNAL and unknown modes leave intent null, so nothing further is launched for
        // them.
        switch (getOpenMode()) {
            case LinkMode.MODE_IN_APP:
                intent = new Intent(this, getDetailsActivityClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("OPEN_LINK_IN_APP", true);
                break;
            case LinkMode.MODE_EXTERNAL:
                try {
                    UrlOpener.openUrl(this, link);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.error_loading_url,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case LinkMode.MODE_PAGE:
                intent = new Intent(this, getDetailsActivityClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("OPEN_LINK_IN_APP", false);
                break;
            default:

                break;

        }
        // Extras are added only when an in-app details screen is being opened.
        if (null != intent) {
            intent.putExtra("POSITION", position);
            intent.putExtra("CHANNELID", channelId);
            intent.putExtra("FEED_LIST_ACTIVITY_TITLE", ActivityTitles.getTitle(this, activityIndex));
            intent.putExtra("SUPPRESS_ADMOB", false);
            intent.putExtra("SUPPRESS_ADS", false);
            Intent upIntent = getUpIntent();
            intent.putExtra("UP_INTENT", upIntent);
            intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
            intent.putExtra("ThemeResourceId", R.style.ActivityTheme_Rss94853);
        }
        if (null != intent) {
            // The intent is passed to both the subclass launchIntent and IntentLauncher.launch. An
            // ActivityNotFoundException from the latter is swallowed.
            launchIntent(intent);
            try {
                IntentLauncher.launch(this, intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @Override
    public final void onItemLongClick(Cursor item, int position) {
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String url = item.getString(item
                .getColumnIndexOrThrow("link"));
        // A non-empty link L is shared as "L: "; an empty link is shared unchanged.
        if (!url.equals("")) {
            url += ": ";
        }
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent,
                getString(R.string.share_using)));
    }

    @Override
    protected final String getActionBarTitle() {
        return getScreenTitle();
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadAds(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    public class RSSStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String url = intent.getStringExtra("URL");

            // Ignores broadcasts about other feeds.
            if (url != null && url.equals(feedUrl)) {
                startRefreshAnimation();
            }
        }
    }

    public class RSSResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String url = intent.getStringExtra("URL");
            // STARTING defaults to false, so a broadcast without it is treated as completion.
            boolean starting = intent.getBooleanExtra("STARTING", false);

            if (intent.getAction().equals("com.mivorio.dev805384.app930949.intent.action.FEED_STARTING")) {
                startRefreshAnimation();
                return;
            }

            if (url != null) {
                if (url.equals(feedUrl)) {
                    // On completion it stops the animation, unregisters so refreshFeed may run
                    // again, and stamps last_update with now, which makes the next automatic
                    // refresh wait five minutes.
                    if (!starting) {
                        stopRefreshAnimation();
                        unregisterResponseReceiver();

                        String nowString = DateUtils.getNowString();
                        ContentResolver resolver = getContentResolver();
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("last_update",
                                nowString);
                        resolver.update(RssFeedContract.ChannelColumns.channelsUri, updateValues, BaseColumns._ID + "=?", new String[]
                        {
                            "" + channelId
                        });
                    } else {
                        startRefreshAnimation();
                    }
                }
            }
        }
    }
}
