/*
 * Activity screen for one photo feed: it names the feed URL, title, layout, list adapter and
 * details screen that the base activity uses, and drives a pull-to-refresh spinner. The base class
 * starts a fetch inside super.onCreate and calls showProgress and hideProgress around it, so the
 * swipe view may be looked up before onCreate reaches it. Every instance of this screen shares one
 * static presenter and one static flag cache, which live for the whole process, so they outlast
 * any single screen.
 */
package com.mivorio.dev805384.app930949;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;

public class Rss94853 extends RSSActivityBase {

    /**
     * Created lazily by getPresenter on first use and then reused by every later instance of this
     * activity.
     */
    private static FeedPresenter sharedPresenter;
    /**
     * Caches the result of IntentLauncher.resolve across instances; the resolved flag makes the
     * lookup run at most once per process.
     */
    private static MivorioActivity.ActivityFlags sharedFlags = new MivorioActivity.ActivityFlags();
    private final boolean showText;
    private final boolean enableShare;
    private final boolean enableDownloads;
    private boolean enableRefresh;
    private boolean enableCache;

    public Rss94853() {
        enableDownloads = true;
        enableShare = true;
        showText = false;
        enableRefresh = true;
        enableCache = true;
    }

    @Override
    protected final void launchIntent(Intent intent) {
        // Fixed options for the details screen: wallpaper and download turned on, text turned off.
        intent.putExtra("PHOTO_WALLPAPER", true);
        intent.putExtra("PHOTO_DOWNLOAD", true);
        intent.putExtra("PHOTO_TEXT", false);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final void setLayout() {
        setContentView(R.layout.photo_feed_main);
    }

    @Override
    public final Presenter getPresenter() {
        if (sharedPresenter == null) {
            sharedPresenter = new FeedPresenter();
        }
        return sharedPresenter;
    }

    @Override
    protected final RecyclerView.Adapter createAdapter() {
        // Passes this activity three times plus the literal "16:9" to the adapter.
        return new EntryListAdapter(this, this, this, "16:9");
    }

    @Override
    protected final Class<?> getDetailsActivityClass() {
        return RSSPhotoContentActivity.class;
    }

    @Override
    protected final int getOpenMode() {
        return LinkMode.MODE_PAGE;
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Rss94853_rss_feed_url);
    }

    @Override
    protected final String getScreenTitle() {
        return getString(R.string.Rss94853_activity_title);
    }

    @Override
    protected final boolean isFeedEnabled() {
        // The first call does the lookup and stores the answer; every later call returns the
        // stored value even if resolve would now give a different result.
        if (!sharedFlags.resolved) {
            sharedFlags.value = IntentLauncher.resolve(this) != null;
            sharedFlags.resolved = true;
        }
        return sharedFlags.value;
    }

    @Override
    protected final Intent getUpIntent() {
        Intent upIntent = new Intent(this, Rss94853.class);
        // CLEAR_TOP removes activities stacked above an existing instance of this screen so that
        // instance is reused; the HomeAsUp extra marks the launch as an up navigation.
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        upIntent.putExtra("HomeAsUp", true);
        return upIntent;
    }

    /**
     * Stays null until onCreate or showProgress finds swipe_container; it also stays null if the
     * layout has no such view.
     */
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected final void hideProgress() {
        // A no-op when the layout has no swipe_container.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected final void showProgress() {
        // The first fetch starts in super.onCreate, before onCreate below finds the view.
        if (swipeRefresh == null) {
            swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first, because the base onCreate sets the layout and can already call
        // showProgress.
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.c();
            actionBar.a();
        }

        // Looked up again here even if showProgress has already set it, so the refresh listener is
        // attached to the view of the current layout.
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // A swipe gesture asks the base class for a refresh, passing true.
                    Rss94853.this.refreshFeed(true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The list menu is inflated before the base call so the base class sees these items in the
        // menu.
        menuInflater.inflate(R.menu.rss_list_options_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
