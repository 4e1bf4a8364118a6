/*
 * Stores channels and their entries in a SQLite database and exposes both through content URIs.
 * Every operation maps its URI to a table with table(). For a URI ending in a row id, where and
 * whereArgs narrow the caller's selection to that row. Queries watch the table's base URI for
 * changes, and inserts, updates and deletes that touch rows record that same URI with
 * addPendingChange. Channel inserts are keyed by link, so a link already stored returns the
 * existing row's uri.
 */
package com.mivorio.dev805384.app930949;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The feed provider: the channels and the entries of each channel.
 */
public class RssFeedProvider extends SQLiteContentProvider {

    private static final String AUTHORITY = "com.mivorio.dev805384.app930949.provider.RSSFeed";

    private static final int CHANNELS = 1;
    private static final int CHANNEL_ID = 2;
    private static final int ENTRIES = 3;
    private static final int ENTRY_ID = 4;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, "channels", CHANNELS);
        uriMatcher.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
        uriMatcher.addURI(AUTHORITY, "entries", ENTRIES);
        // "entries" and "entrieslist" both map to the entries table with no row filter. "#"
        // matches only a numeric segment, so "entries/abc" gets NO_MATCH and table() throws
        // IllegalArgumentException.
        uriMatcher.addURI(AUTHORITY, "entrieslist", ENTRIES);
        uriMatcher.addURI(AUTHORITY, "entries/#", ENTRY_ID);
    }

    @Override
    public SQLiteOpenHelper createOpenHelper(Context context) {
        // The helper is at version 1 with an empty onUpgrade, so the tables are created only when
        // the database file is first made.
        return new SQLiteOpenHelper(context, "rssfeed.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "title TEXT NOT NULL DEFAULT '', link TEXT NOT NULL UNIQUE, last_update TEXT)");
                db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "channel_id INTEGER NOT NULL, title TEXT NOT NULL DEFAULT '', summary TEXT, "
                        + "description TEXT, content TEXT, link TEXT NOT NULL DEFAULT '', media_link TEXT, "
                        + "pubdate TEXT, _data TEXT, thumb TEXT, guid TEXT, last_update TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private static String table(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case CHANNELS:
            case CHANNEL_ID:
                return "channels";
            case ENTRIES:
            case ENTRY_ID:
                return "entries";
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    private static Uri tableUri(Uri uri) {
        // Item and list URIs map to one base URI; channels/5, for example, gives the channels URI.
        // This way a single notification URI covers every query on a table.
        return "channels".equals(table(uri)) ? RssFeedContract.ChannelColumns.channelsUri
                : RssFeedContract.EntryColumns.entriesUri;
    }

    private static boolean isItem(Uri uri) {
        int match = uriMatcher.match(uri);
        return match == CHANNEL_ID || match == ENTRY_ID;
    }

    /**
     * Narrows the selection to the row of an item uri; whereArgs adds the row's id to the values.
     */
    private static String where(Uri uri, String selection) {
        // concatenateWhere wraps each part in parentheses and joins them with AND. For example,
        // "channel_id = ?" on entries/12 becomes "(channel_id = ?) AND (_id = ?)", while a null
        // selection leaves just the id clause.
        return isItem(uri) ? DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + " = ?") : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        // The id is appended after the caller's arguments, matching the position of the id
        // placeholder as the last clause built by where.
        return isItem(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()})
                : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        // Item queries also register on the table URI, so a change to any row of the table reaches
        // them.
        cursor.setNotificationUri(getContext().getContentResolver(), tableUri(uri));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * A channel whose link is already stored is not added again: its uri is returned.
     */
    @Override
    public Uri insertInternal(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table.equals("channels")) {
            // Only channels are checked for an existing row; entries are always inserted as new
            // rows.
            Cursor existing = db.query(table, new String[] {BaseColumns._ID}, "link = ?",
                    new String[] {values.getAsString("link")}, null, null, null);
            try {
                if (existing.moveToFirst()) {
                    // An existing channel returns its uri without addPendingChange, since no row
                    // changed.
                    return ContentUris.withAppendedId(tableUri(uri), existing.getLong(0));
                }
            } finally {
                existing.close();
            }
        }
        // insertOrThrow raises SQLException on a constraint failure, such as a channel with no
        // link under NOT NULL, instead of returning -1.
        long id = db.insertOrThrow(table, null, values);
        addPendingChange(tableUri(uri));
        return ContentUris.withAppendedId(tableUri(uri), id);
    }

    @Override
    public int updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
        // A change is recorded only when rows were affected, so an update or delete that matches
        // nothing notifies no one.
        if (count > 0) {
            addPendingChange(tableUri(uri));
        }
        return count;
    }

    @Override
    public int deleteInternal(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
        if (count > 0) {
            addPendingChange(tableUri(uri));
        }
        return count;
    }
}
