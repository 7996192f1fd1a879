/*
 * Scans the image and video folders on the shared background executor and turns files into
 * MediaItems by their extension. The list is sorted by modification time, newest first, and posted
 * to the main thread through mainHandler. Each loadFiles call does a fresh scan, since nothing is
 * cached between calls.
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lists the snapshots and clips the app saved (BellApplication's image and video folders), newest
 * first. Reads on a worker thread and answers on the main thread.
 */
public class FileLoader {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface FileLoadCallback {
        void onFilesLoaded(List<MediaItem> items);
    }

    public FileLoader(Context context) {
        this.context = context;
    }

    /**
     * The callback always receives a list, possibly empty, on the main thread, even when loadFiles
     * is called from a worker thread.
     */
    public void loadFiles(final FileLoadCallback callback) {
        TaskExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<MediaItem> items = listFiles();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFilesLoaded(items);
                    }
                });
            }
        });
    }

    private List<MediaItem> listFiles() {
        // A LinkedHashSet of absolute paths keeps the scan order, and it scans a folder only once
        // when both paths are the same, so no file is listed twice.
        Set<String> dirs = new LinkedHashSet<>();
        dirs.add(new File(BellApplication.getImagePath()).getAbsolutePath());
        dirs.add(new File(BellApplication.getVideoPath()).getAbsolutePath());
        List<MediaItem> items = new ArrayList<>();
        for (String dir : dirs) {
            File[] files = new File(dir).listFiles();
            // listFiles returns null for a missing or unreadable folder, and that folder is simply
            // skipped.
            if (files == null) {
                continue;
            }
            for (File file : files) {
                // Subfolders are skipped, so the scan does not recurse.
                if (!file.isFile()) {
                    continue;
                }
                // Lowercasing with Locale.US lets "CLIP.MP4" match whatever the device language
                // is. Files with any other extension are left out.
                String name = file.getName().toLowerCase(Locale.US);
                if (name.endsWith(".mp4")) {
                    items.add(new MediaItem(file.getAbsolutePath(), MediaItem.TYPE_VIDEO, file.lastModified()));
                } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                        || name.endsWith(".bmp")) {
                    items.add(new MediaItem(file.getAbsolutePath(), MediaItem.TYPE_PICTURE, file.lastModified()));
                }
            }
        }
        // Comparing b to a sorts in descending order, so a file stamped 2000 comes before one
        // stamped 1000.
        Collections.sort(items, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return items;
    }
}
