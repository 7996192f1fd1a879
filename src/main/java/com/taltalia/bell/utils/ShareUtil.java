package com.taltalia.bell.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Attaches a local file to a share intent: a FileProvider content Uri with read permission from
 * Android 7, a file Uri before.
 */
public class ShareUtil {

    public static void share(Context context, Intent intent, String path) {
        File file = new File(path);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the manifest's FileProvider, package name plus
            // ".file_provider"; a mismatch or a file outside its shared folders throws.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".file_provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
    }
}
