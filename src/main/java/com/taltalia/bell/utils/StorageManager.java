package com.taltalia.bell.utils;

import android.content.Context;

import com.taltalia.qvlib.base.QvBaseApp;

import java.io.File;

/**
 * Where the app keeps its own files: the app's external files folder, or its internal files
 * folder when no external storage is available. The path has no trailing separator.
 */
public class StorageManager {
    private static StorageManager instance;

    private StorageManager() {
    }

    public static StorageManager getInstance() {
        if (instance == null) {
            synchronized (StorageManager.class) {
                if (instance == null) {
                    instance = new StorageManager();
                }
            }
        }
        return instance;
    }

    public String getRootPath() {
        Context context = QvBaseApp.getInstance();
        // External storage can be missing or unmounted, giving null. Each call looks again, so the
        // answer can change if storage comes or goes.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
