/*
 * Base content provider that runs the insert, update and delete work of subclasses inside SQLite
 * transactions. Outside a batch each call opens its own transaction and then sends change
 * notifications; inside applyBatch a per-thread flag makes those calls run directly in the batch's
 * single transaction. Subclasses record changed URIs with addPendingChange, and they are notified
 * only after the enclosing transaction ends. onCreate must run first, because it creates the
 * helper and the pending set.
 */
package com.mivorio.dev805384.app930949;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class SQLiteContentProvider extends ContentProvider {

    /**
     * Created by the subclass through createOpenHelper in onCreate.
     */
    SQLiteOpenHelper dbHelper;

    // Stores the current thread's db transaction state.
    private final ThreadLocal<Boolean> batchMode = new ThreadLocal<Boolean>();

    /**
     * URIs whose change notifications wait until the current transaction ends.
     */
    private Set<Uri> pendingUris;

    /**
     * The database of the currently active transaction.
     */
    protected SQLiteDatabase db;

    /**
     * @return true if a batch is currently being applied on this thread.
     */
    private boolean isBatchMode() {
        // The flag is null on a thread that has never run a batch, which counts as false.
        return batchMode.get() != null && batchMode.get();
    }

    /**
     * Records a URI to be notified once the current transaction ends.
     */
    protected final void addPendingChange(final Uri uri) {
        // Locked because several threads can add URIs; pendingUris exists only after onCreate.
        synchronized (pendingUris) {
            pendingUris.add(uri);
        }
    }

    /**
     * Sends change notifications for all pending URIs.
     */
    private void notifyPendingChanges() {
        Set<Uri> origUris;
        // Copy and clear the pending set under the lock.
        synchronized (pendingUris) {
            // Copying under the lock lets notifyChange run without holding it, while new URIs
            // collect for the next transaction.
            origUris = new HashSet<Uri>(pendingUris);
            pendingUris.clear();
        }
        ContentResolver resolver = getContext().getContentResolver();
        for (Uri uri : origUris) {
            // Passes no observer to skip and asks for no network sync.
            resolver.notifyChange(uri, null, false);
        }
    }

    /**
     * Applies all operations in one transaction rather than the default of one transaction per operation.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        // Note that a batch of 500 operations with no yield points fails: index 0 counts 1 and
        // index 499 counts 500, which throws. The check runs before the yield reset, so the 500th
        // operation since the start or since the last yield point throws even if it allows a
        // yield.
        db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        ContentProviderResult[] results;
        try {
            batchMode.set(true);
            int numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            int numTransactionalOperations = 0;
            int numYields = 0;
            // the most operations attempted between two yield points
            int yieldFrequency = 500;
            for (int index = 0; index < numOperations; index++) {
                if (++numTransactionalOperations >= yieldFrequency) {
                    throw new OperationApplicationException(
                            "Too many content provider operations between yield points. "
                                    + "The maximum number of operations per yield point is 500", numYields);
                }
                ContentProviderOperation operation = operations.get(index);
                // A yield flag on the first operation is ignored, because no earlier work is held
                // that could be committed.
                if (index > 0 && operation.isYieldAllowed()) {
                    // Commits the work so far and lets other threads use the database if they are
                    // waiting, sleeping 4000 ms afterwards; the counter resets either way.
                    boolean yielded = db.yieldIfContendedSafely(4000L);
                    if (yielded) {
                        numYields++;
                    }
                    numTransactionalOperations = 0;
                }
                // The results array is passed in so an operation can use results of earlier ones
                // in the batch.
                results[index] = operation.apply(this, results, index);
            }
            db.setTransactionSuccessful();
        } finally {
            // The flag is cleared before the transaction ends; without setTransactionSuccessful,
            // endTransaction rolls back, and pending URIs are notified even then.
            batchMode.set(false);
            db.endTransaction();
            notifyPendingChanges();
        }
        return results;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // A null array fails here before any transaction opens.
        final int len = values.length;
        db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < len; i++) {
                // insertInternal is called directly, so no nested transaction opens per row and
                // the return value is always len, whatever each insert did.
                insertInternal(uri, values[i]);
                // Lets other threads in between rows with no sleep.
                db.yieldIfContendedSafely();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyPendingChanges();
        return len;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result;
        // Outside a batch the delete gets its own transaction. Notifications follow only on normal
        // return; after an exception, pending URIs wait for the next call.
        if (!isBatchMode()) {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                result = deleteInternal(uri, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            notifyPendingChanges();
        } else {
            // Inside a batch the outer transaction covers the delete, and applyBatch sends the
            // notifications.
            result = deleteInternal(uri, selection, selectionArgs);
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result;
        // The same transaction and notification pattern as delete.
        if (!isBatchMode()) {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                result = insertInternal(uri, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            notifyPendingChanges();
        } else {
            result = insertInternal(uri, values);
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        dbHelper = createOpenHelper(getContext());
        pendingUris = new HashSet<Uri>();
        // Returning true reports that the provider loaded.
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result;
        // The same transaction and notification pattern as delete.
        if (!isBatchMode()) {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                result = updateInternal(uri, values, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            notifyPendingChanges();
        } else {
            result = updateInternal(uri, values, selection, selectionArgs);
        }
        return result;
    }

    /**
     * Creates the helper used to open the database.
     */
    public abstract SQLiteOpenHelper createOpenHelper(Context context);

    /**
     * Subclass write methods run on db inside a transaction that is already open; URIs they pass
     * to addPendingChange are notified after it ends.
     */
    public abstract int updateInternal(Uri uri, ContentValues values,
                                       String selection, String[] selectionArgs);

    public abstract int deleteInternal(Uri uri, String selection, String[] selectionArgs);

    public abstract Uri insertInternal(Uri uri, ContentValues values);
}
