package com.mivorio.dev805384.app930949;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One page per row of the shared feed cursor ({@link CursorHolder}).
 */
public abstract class CursorPagerAdapter extends FragmentStatePagerAdapter {

    protected final Context context;

    public CursorPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * Creates the page of the row that the cursor is moved to.
     */
    public abstract Fragment createFragment(Cursor c);

    @Override
    public Fragment getItem(int position) {
        Cursor c = CursorHolder.getCursor();
        // This moves the shared cursor, so createFragment must read its row before anything else
        // moves it again.
        c.moveToPosition(position);
        return createFragment(c);
    }

    @Override
    public int getCount() {
        Cursor c = CursorHolder.getCursor();
        // Without a shared cursor the pager has no pages.
        return c == null ? 0 : c.getCount();
    }
}
