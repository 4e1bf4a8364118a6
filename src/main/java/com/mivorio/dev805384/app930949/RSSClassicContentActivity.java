/*
 * Shows a feed's entries one per page, building each page's fragment from a row of the shared
 * entries cursor. getOptionsMenuId reads the link of the row under the current page to choose
 * between two menus.
 */
package com.mivorio.dev805384.app930949;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity {

    public final class ContentPagerAdapter extends CursorPagerAdapter {

        public ContentPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        /**
         * Reads title, link, content and pubdate from the row the pager adapter positioned. A
         * missing or unparseable date becomes an empty string.
         */
        @Override
        public Fragment createFragment(Cursor c) {
            String title = c.getString(c
                    .getColumnIndexOrThrow("title"));
            String itemUrl = c.getString(c
                    .getColumnIndexOrThrow("link"));
            String description = RSSClassicContentActivity.getContent(c);
            String date = c.getString(c.getColumnIndexOrThrow("pubdate"));
            if (date != null && !date.equals("")) {
                Date pubDate = DateUtils.parseDate(date);
                if (pubDate != null) {
                    // The date is made relative to the time this fragment is created; for example,
                    // it is not recomputed when the page is revisited.
                    date = DateUtils.formatRelativeDate(pubDate, new Date());
                } else {
                    date = "";
                }
            } else {
                date = "";
            }
            return RSSContentFragment.newInstance(title, itemUrl, description, date, RSSClassicContentActivity.this.openLinkInApp);
        }
    }

    @Override
    protected final void initExtras(Bundle savedInstanceState) {}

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
        return new ContentPagerAdapter(this, getSupportFragmentManager());
    }

    @Override
    protected final ViewPager getPager() {
        return (WebViewPager) findViewById(R.id.pager);
    }

    @Override
    protected final int getOptionsMenuId() {
        String link = "";
        // Moving the shared cursor to the current page changes its position for any other reader
        // of CursorHolder.
        Cursor c = CursorHolder.getCursor();
        if (c != null) {
            if (viewPager != null) {
                c.moveToPosition(viewPager.getCurrentItem());
                link = c.getString(c.getColumnIndexOrThrow("link"));
            }
        }
        // Returns the menu without refresh when links open outside the app or the entry has no
        // link. Without a cursor or pager, link stays "" and that menu is used.
        if (!openLinkInApp || link.equals("")) {
            return R.menu.rss_content_options_menu_no_refresh;
        } else {
            return R.menu.rss_content_options_menu;
        }
    }
}
