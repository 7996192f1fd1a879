/*
 * Stand-in for the maker's helper library (qvlib): copies a snapshot or a recording into the
 * phone's gallery. A MediaStore row (Images or Video) is inserted through the ContentResolver and
 * the file's bytes are written into it; true when the copy is complete.
 */
package com.taltalia.qvlib.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class QvMediaStoreUtil {

    /** Saves a video file as a video and anything else as a picture. */
    public static boolean SaveFile(Context context, File file) {
        if (mimeTypeOf(file).startsWith("video/")) {
            return SaveVideoFile(context, file);
        }
        return SavePictureFile(context, file);
    }

    public static boolean SavePictureFile(Context context, File file) {
        return save(context, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                Environment.DIRECTORY_PICTURES);
    }

    public static boolean SaveVideoFile(Context context, File file) {
        return save(context, file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                Environment.DIRECTORY_MOVIES);
    }

    private static boolean save(Context context, File file, Uri collection, String directory) {
        if (!file.isFile()) {
            LogUtil.e("save to media store, no such file: " + file);
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeOf(file));
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        Uri uri = resolver.insert(collection, values);
        if (uri == null) {
            LogUtil.e("save to media store, insert failed: " + file);
            return false;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            LogUtil.e("save to media store failed: " + e);
            resolver.delete(uri, null, null);
            return false;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, done, null, null);
        }
        LogUtil.i("saved to media store: " + file.getName() + " -> " + uri);
        return true;
    }

    private static String mimeTypeOf(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".3gp")) return "video/3gpp";
        if (name.endsWith(".avi")) return "video/x-msvideo";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".bmp")) return "image/bmp";
        if (name.endsWith(".gif")) return "image/gif";
        return "image/jpeg";
    }
}
