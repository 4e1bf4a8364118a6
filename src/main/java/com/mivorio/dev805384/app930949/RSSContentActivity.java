/*
 * Sets up a details screen from its launching intent and pages through the cursor that
 * CursorHolder shares with the list. onCreate applies the theme, title and up-navigation extras,
 * then calls the subclass hooks in order: initExtras, setLayout, getPager, createPagerAdapter. The
 * menu acts on the row of the page shown, which getCurrentItem reads by moving the shared cursor.
 */
package com.mivorio.dev805384.app930949;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * Base of the details screens: pages through the shared feed cursor, opening at the row that the
 * list passed in POSITION.
 */
public abstract class RSSContentActivity extends MivorioActivity {

    protected boolean openLinkInApp;
    protected ViewPager viewPager;
    private Intent upIntent;

    protected abstract void initExtras(Bundle savedInstanceState);

    protected abstract boolean isSwipeEnabled();

    public abstract String[] getSectionTitles();

    protected abstract boolean hasContentLayout();

    protected abstract void setLayout();

    protected abstract CursorPagerAdapter createPagerAdapter();

    protected abstract ViewPager getPager();

    protected abstract int getOptionsMenuId();

    /**
     * Returns the item's content, else its description, else its summary.
     */
    public static String getContent(Cursor c) {
        // When all three columns are null or empty, the summary's own value is returned, which may
        // be null.
        String text = "";
        for (String column : new String[] {"content", "description", "summary"}) {
            text = c.getString(c.getColumnIndexOrThrow(column));
            if (text != null && !text.equals("")) {
                return text;
            }
        }
        return text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int themeResourceId = intent.getIntExtra("ThemeResourceId", 0);
        // setTheme must come before super.onCreate so the theme applies to the views created
        // afterwards.
        if (themeResourceId != 0) {
            setTheme(themeResourceId);
        }
        super.onCreate(savedInstanceState);
        openLinkInApp = intent.getBooleanExtra("OPEN_LINK_IN_APP", false);
        String title = intent.getStringExtra("FEED_LIST_ACTIVITY_TITLE");
        if (title != null) {
            setTitle(title);
        }
        // Up goes to this passed intent, not to a parent activity; see the home case in
        // onOptionsItemSelected.
        upIntent = intent.getParcelableExtra("UP_INTENT");
        if (upIntent != null && getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // initExtras runs before setLayout and getPager, so a subclass has its extras before
        // building views.
        initExtras(savedInstanceState);
        setLayout();
        viewPager = getPager();
        if (viewPager instanceof WebViewPager) {
            ((WebViewPager) viewPager).setSwipeEnabled(isSwipeEnabled());
        }
        viewPager.setAdapter(createPagerAdapter());
        // The pager gets its page only after setAdapter, since a pager without an adapter has no
        // pages to move to.
        viewPager.setCurrentItem(intent.getIntExtra("POSITION", 0));
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The menu may depend on the item shown.
                invalidateOptionsMenu();
            }
        });
    }

    /**
     * Returns the shared cursor moved to the page shown.
     */
    protected final Cursor getCurrentItem() {
        Cursor c = CursorHolder.getCursor();
        // Moving the shared cursor moves it for the list and every page too, so callers read its
        // columns straight after.
        c.moveToPosition(viewPager.getCurrentItem());
        return c;
    }

    private String getCurrentLink() {
        Cursor c = getCurrentItem();
        return c.getString(c.getColumnIndexOrThrow("link"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getOptionsMenuId(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home && upIntent != null) {
            startActivity(upIntent);
            finish();
            return true;
        } else if (id == R.id.refresh) {
            // instantiateItem returns the fragment already made for that position, so the visible
            // page reloads instead of a new one.
            Object page = viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
            ((RSSContentFragment) page).reload();
            return true;
        } else if (id == R.id.open_in_browser) {
            try {
                UrlOpener.openUrl(this, getCurrentLink());
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == R.id.share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getCurrentLink());
            startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
