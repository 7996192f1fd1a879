package com.taltalia.bell.utils;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.taltalia.qvlib.base.QvBaseApp;

/**
 * Questions about the phone's state asked by the call and media screens.
 */
public class CacheKeyUtil {

    /** True while the keyguard (lock screen) is showing. */
    public static boolean isScreenLocked() {
        KeyguardManager km = (KeyguardManager) QvBaseApp.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        // The system can return no keyguard service; the phone is then treated as unlocked rather
        // than failing.
        return km != null && km.isKeyguardLocked();
    }

    /**
     * True when pictures and clips can be written to the phone's gallery: always through
     * MediaStore from Android 10, before that only with the storage permission.
     */
    public static boolean isSaveSupported() {
        // Below Android 10 only an existing grant counts; this check reads it and never asks the
        // user.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(QvBaseApp.getInstance(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when the user lets the app post notifications. */
    public static boolean isNotifyEnabled() {
        // Reads the app-wide switch only, not the state of any one notification channel.
        return NotificationManagerCompat.from(QvBaseApp.getInstance()).areNotificationsEnabled();
    }
}
