/*
 * Fetches a URL asynchronously through one shared OkHttp client and reports the outcome as a
 * Handler message. Every failure path sends what -1. Success sends what 1 with destPath as obj.
 * The file is first streamed to a temporary sibling and then moved into place.
 */
package com.taltalia.bell.utils;

import android.os.Handler;

import com.taltalia.qvlib.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import callback.SimpleCallback;
import handlers.CallbackHandler;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file with an HTTP GET into "destPath.tmp" and renames it to destPath when complete,
 * so a broken download never replaces an existing file. The result reaches the callback on the
 * main thread: onSuccess(destPath), or onFailure(null).
 */
public class FileDownloader {

    /**
     * One client serves all downloads, so every call shares its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void download(String url, final String destPath, SimpleCallback callback) {
        // Each result goes out as a message through this handler; the callback is never called
        // directly from the network threads.
        final Handler handler = new CallbackHandler(callback);
        Request request = new Request.Builder().url(url).get().build();
        // enqueue returns at once, and onFailure or onResponse runs later on an OkHttp worker
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("download failed: " + e);
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A status outside 200–299, such as 404, counts as a failure before anything
                    // is written.
                    if (!response.isSuccessful()) {
                        LogUtil.e("download failed: HTTP " + response.code());
                        handler.sendEmptyMessage(-1);
                        return;
                    }
                    File dest = new File(destPath);
                    File parent = dest.getParentFile();
                    if (parent != null && !parent.exists()) {
                        // Missing folders are created so that the FileOutputStream below can open
                        // the temporary file.
                        parent.mkdirs();
                    }
                    File temp = new File(destPath + ".tmp");
                    ResponseBody body = response.body();
                    // The body is copied in 8 KB chunks, so a large file never sits in memory
                    // whole. Try-with-resources closes both streams even when a read or write
                    // throws.
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    // The old file is removed before the rename, so the finished download takes
                    // its place.
                    if (dest.exists()) {
                        dest.delete();
                    }
                    if (!temp.renameTo(dest)) {
                        LogUtil.e("download failed: cannot rename " + temp);
                        handler.sendEmptyMessage(-1);
                        return;
                    }
                    // The success message has what 1 and carries the final path as obj.
                    handler.obtainMessage(1, destPath).sendToTarget();
                } catch (IOException e) {
                    LogUtil.e("download failed: " + e);
                    handler.sendEmptyMessage(-1);
                } finally {
                    // Closing the response frees its connection on every path, including the early
                    // returns and the IOException case.
                    response.close();
                }
            }
        });
    }
}
