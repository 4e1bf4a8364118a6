package com.mivorio.dev805384.app930949;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

/**
 * Base of list screens: shows createAdapter's rows in the layout's RecyclerView.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {

    protected RecyclerView.Adapter adapter;

    protected abstract void setLayout();

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract String getActionBarTitle();

    protected abstract boolean isDetailsEnabled();

    protected abstract boolean isFeedEnabled();

    public abstract String[] getActivityClasses();

    public abstract Presenter getPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLayout must set a content view holding R.id.list before the adapter is attached.
        setLayout();
        adapter = createAdapter();
        ((RecyclerView) findViewById(R.id.list)).setAdapter(adapter);
        setTitle(getActionBarTitle());
    }

    /**
     * Shows the rows of the given cursor, and shares it with the details screens.
     */
    protected void changeCursor(Cursor cursor) {
        // The details pager reads rows by position from this same cursor, so both change together;
        // adapter must be a CursorRecyclerAdapter.
        CursorHolder.setCursor(cursor);
        ((CursorRecyclerAdapter) adapter).changeCursor(cursor);
    }
}
