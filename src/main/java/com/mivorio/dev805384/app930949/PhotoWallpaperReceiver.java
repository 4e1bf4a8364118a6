/*
 * Handles the system download-complete broadcast for the download whose id was last stored by
 * saveDownloadState. Depending on the stored flag, it either shows a success toast or offers the
 * downloaded picture for use as a wallpaper. saveDownloadState must run before the broadcast
 * arrives; otherwise onReceive reads the defaults, id 0 and flag false. With the flag set, the
 * file is sent to the media scanner, then looked up in MediaStore or inserted there, and the
 * resulting content uri goes to an ATTACH_DATA chooser. If that chooser cannot start, the code
 * tries a device wallpaper intent or streams the file straight into WallpaperManager.
 */
package com.mivorio.dev805384.app930949;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PhotoWallpaperReceiver extends BroadcastReceiver {

    /**
     * Returns null for a null context so callers can bail out instead of throwing. Both keys this
     * class uses live in this one private preferences file.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (null != context) {
            return context.getSharedPreferences("PhotoWallpaperReceiver.prefs", Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Overwrites the previously stored pair, so only the most recent download is tracked. If a
     * second download is saved before the first completes, the receiver looks for the second id.
     */
    public static void saveDownloadState(final Context context, final long downloadId, final boolean setAsWallPaperAfterDownload) {
        SharedPreferences preferences = getPreferences(context);
        if (null == preferences) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (null == editor) {
            return;
        }
        editor.putLong("PhotoWallpaperReceiver.Enqueue.ID", downloadId);
        editor.putBoolean("PhotoWallpaperReceiver.enable.set.as", setAsWallPaperAfterDownload);
        // commit writes synchronously, so the values are stored before this method returns.
        editor.commit();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (null == context) {
            return;
        }
        if (null == intent) {
            return;
        }
        // Without stored values the id stays 0 and the flag false, which leads to the plain
        // success-toast path or to no match at all.
        long downloadEnqueueId = 0L;
        SharedPreferences preferences = getPreferences(context);
        if (null != preferences) {
            downloadEnqueueId = preferences.getLong("PhotoWallpaperReceiver.Enqueue.ID", 0L);
        }
        boolean bEnableSetAs = false;
        preferences = getPreferences(context);
        if (null != preferences) {
            bEnableSetAs = preferences.getBoolean("PhotoWallpaperReceiver.enable.set.as", false);
        }
        final String action = intent.getAction();
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // Broadcasts with any other action are ignored.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            final long id = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            DownloadManager.Query query = new DownloadManager.Query();
            // The query filters by the id read from preferences, not by the id in the broadcast,
            // so the status checked is that of the last saved download.
            query.setFilterById(downloadEnqueueId);
            Cursor c = downloadManager.query(query);
            // An empty cursor skips all handling. The cursor is still closed at the end of the
            // method.
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Downloads that did not succeed are ignored without any message.
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    if (bEnableSetAs) {
                        String uriString = c
                                .getString(c
                                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        Uri uri = Uri.parse(uriString);
                        // Asks the media scanner to index the file. sendBroadcast returns before
                        // the scan runs, so the lookup below can still miss the file; the insert
                        // branch covers that case.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        String path = new File(uri.getPath()).getAbsolutePath();
                        Cursor imageCursor = context
                                .getContentResolver()
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        new String[]
                                        {
                                                MediaStore.Images.ImageColumns._ID
                                        }, MediaStore.Images.ImageColumns.DATA + "=? ",
                                        new String[]
                                        {
                                            path
                                        }, null
                                        );
                        Uri imageUri = null;
                        // A matching row becomes a content uri by appending its _ID; id 42 gives
                        // EXTERNAL_CONTENT_URI/42.
                        if (imageCursor != null && imageCursor.moveToFirst()) {
                            int imageId = imageCursor.getInt(imageCursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            imageUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    Integer.toString(imageId));
                        } else {
                            // no image exists in media store for this uri.
                            // insert an entry
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, path);
                            // An empty path skips the insert and leaves imageUri null, so the
                            // chooser intent then carries no data uri.
                            if (!path.isEmpty()) {
                                imageUri = context
                                        .getContentResolver()
                                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                values);
                            }
                        }
                        // The lookup cursor is closed before any activity is started; only the
                        // download cursor stays open.
                        if (imageCursor != null) imageCursor.close();

                        // ATTACH_DATA lets the user pick which app consumes the image. The grant
                        // flags let the picked app open the content uri.
                        Intent sendIntent = new Intent("android.intent.action.ATTACH_DATA");
                        sendIntent.setDataAndType(imageUri, "image/*");
                        sendIntent.putExtra("mimeType", "image/*");
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(sendIntent,
                                context.getString(R.string.set_as_chooser_title));
                        // The context here is not an Activity, so starting an activity from it
                        // needs FLAG_ACTIVITY_NEW_TASK.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            context.startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // Entered only when the chooser itself could not be started. The Nook
                            // action is checked before the generic SET_WALLPAPER action.
                            if (DeviceCheck.isNook() || DeviceCheck.supportsSetWallpaperIntent()) {
                                if (null != context) {
                                    Intent wallpaperIntent = new Intent();
                                    if (DeviceCheck.isNook()) {
                                        wallpaperIntent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                                    } else if (DeviceCheck.supportsSetWallpaperIntent()) {
                                        wallpaperIntent.setAction("android.intent.action.SET_WALLPAPER");
                                    }
                                    try {
                                        context.startActivity(wallpaperIntent);
                                    } catch (ActivityNotFoundException ae) {
                                        Toast.makeText(context, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                                // The early return skips the close at the end of the method, so
                                // the download cursor is closed here.
                                c.close();
                                return;
                            }
                            // No chooser available: set the downloaded file as wallpaper directly
                            // Reads from the file path, not the MediaStore uri, so this works
                            // even when no row was created.
                            try (FileInputStream io = new FileInputStream(uri.getPath())) {
                                // The try-with-resources closes the file stream after setStream,
                                // whether it succeeds or fails.
                                WallpaperManager wpm = WallpaperManager
                                        .getInstance(context);
                                if (wpm != null) {
                                    wpm.setStream(io);
                                }
                            } catch (IOException | NullPointerException ee) {
                                // NullPointerException is caught alongside IOException, for
                                // example when uri.getPath() returns null.
                                Toast.makeText(context, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // The toast is created with empty text and filled from a string resource
                        // afterwards.
                        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                        if (null != toast) {
                            toast.setText(R.string.download_successful);
                            toast.show();
                        }
                    }
                }
            }
            if (c != null) c.close();
        }
    }
}
