package com.mivorio.dev805384.app930949;

import android.database.Cursor;

/**
 * Holds the feed cursor that the list shows, so the details screens page through the same rows.
 */
public final class CursorHolder {

    /**
     * Null until a list screen sets it; setting a new cursor does not close the old one.
     */
    private static Cursor cursor;

    private CursorHolder() {
    }

    public static Cursor getCursor() {
        return cursor;
    }

    public static void setCursor(Cursor cursor) {
        CursorHolder.cursor = cursor;
    }
}
