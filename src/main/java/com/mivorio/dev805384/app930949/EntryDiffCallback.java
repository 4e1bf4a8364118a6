/*
 * Lets DiffUtil compare two cursors' entry rows, each read from an offset row onward, so a list
 * adapter updates only the rows that changed. Each comparison moves both cursors to the offset
 * plus the asked index before reading, so the cursors' positions change as a side effect of every
 * call.
 */
package com.mivorio.dev805384.app930949;

import android.database.Cursor;
import android.support.v7.util.DiffUtil;

/**
 * Compares the entry rows of two cursors, from the given first row of each: the same entry has
 * the same _id; its contents are the same when every shown column is.
 */
public class EntryDiffCallback extends DiffUtil.Callback {

    /**
     * Only these columns decide areContentsTheSame; a change in any other column, such as link or
     * content, counts as unchanged.
     */
    private static final String[] SHOWN_COLUMNS = new String[]
    {
            "title", "summary", "pubdate", "thumb", "media_link"
    };

    private final Cursor oldCursor;
    private final Cursor newCursor;
    private final int oldPosition;
    private final int newPosition;

    public EntryDiffCallback(Cursor oldCursor, Cursor newCursor, int oldPosition, int newPosition) {
        this.oldCursor = oldCursor;
        this.newCursor = newCursor;
        this.oldPosition = oldPosition;
        this.newPosition = newPosition;
    }

    @Override
    public int getOldListSize() {
        // With oldPosition 2 and 10 rows, the old list has 8 items, indexes 0 to 7 reading rows 2
        // to 9.
        return oldCursor.getCount() - oldPosition;
    }

    @Override
    public int getNewListSize() {
        return newCursor.getCount() - newPosition;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        oldCursor.moveToPosition(oldPosition + oldItemPosition);
        newCursor.moveToPosition(newPosition + newItemPosition);
        return oldCursor.getLong(oldCursor.getColumnIndexOrThrow("_id"))
                == newCursor.getLong(newCursor.getColumnIndexOrThrow("_id"));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        oldCursor.moveToPosition(oldPosition + oldItemPosition);
        newCursor.moveToPosition(newPosition + newItemPosition);
        for (String column : SHOWN_COLUMNS) {
            String oldValue = oldCursor.getString(oldCursor.getColumnIndexOrThrow(column));
            String newValue = newCursor.getString(newCursor.getColumnIndexOrThrow(column));
            // Null equals only null, so a null value and an empty string count as different.
            if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
                return false;
            }
        }
        return true;
    }
}
