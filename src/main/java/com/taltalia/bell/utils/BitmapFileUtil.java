package com.taltalia.bell.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.taltalia.qvlib.util.LogUtil;
import com.tantos.easyvdp.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers for files, bitmaps, network state and times.
 */
public class BitmapFileUtil {

    /** The time format of alarm records, as the cloud writes it. */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    // ---- network ----

    /** True when the active network is connected. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the active network is a connected Wi-Fi network. */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only the active network counts; a connected Wi-Fi that is not the active network gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiEnabled(Context context) {
        // Application context, so the Wi-Fi service keeps no reference to an activity.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    /** Turns Wi-Fi on or off; false when the system refused. */
    public static boolean setWifiEnabled(Context context, boolean enabled) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // For apps targeting Android 10 or later the system refuses this call and it returns
        // false.
        return wm != null && wm.setWifiEnabled(enabled);
    }

    // ---- time ----

    /** Parses an alarm time "yyyy-MM-dd HH:mm:ss"; null when it does not parse. */
    public static Date parseTime(String time) {
        try {
            // A new formatter per call, as SimpleDateFormat is not thread-safe; times use the
            // phone's default time zone. Text after a valid time is ignored, and a null time
            // throws NullPointerException rather than ParseException.
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time);
        } catch (ParseException e) {
            LogUtil.e("parseTime: " + time + " " + e);
            return null;
        }
    }

    /** Formats a date as an alarm time "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(Date date) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(date);
    }

    // ---- files ----

    /** MIME type by file extension. */
    public static String getMimeType(String path) {
        // Locale.US keeps lowercasing stable in locales such as Turkish, where "I" would lower to
        // a dotless i.
        String name = path.toLowerCase(Locale.US);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".bmp")) {
            return "image/bmp";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".3gp")) {
            return "video/3gpp";
        } else if (name.endsWith(".avi")) {
            return "video/x-msvideo";
        }
        // Any other extension, or none, gives the wildcard type.
        return "*/*";
    }

    /** True when some installed activity can handle the intent. */
    public static boolean canResolveIntent(Context context, Intent intent) {
        // Only activities that accept CATEGORY_DEFAULT count, as startActivity with an implicit
        // intent needs.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** True when external storage is mounted and writable. */
    public static boolean isStorageReady(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // ---- views and bitmaps ----

    /** Shows the "no picture yet" placeholder behind the live video. */
    public static void prepareBackground(RelativeLayout layout, Context context) {
        layout.setBackground(ContextCompat.getDrawable(context, R.drawable.ico_no_preview));
    }

    /** Removes the placeholder, leaving the layout's dark video background behind the status text. */
    public static void releaseBackground(RelativeLayout layout) {
        layout.setBackgroundResource(R.color.video_bg);
    }

    /** Sets the bitmap on the view, fading it in when asked. */
    public static void showBitmap(ImageView imageView, Bitmap bitmap, boolean fadeIn) {
        imageView.setImageBitmap(bitmap);
        if (fadeIn) {
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            // 300 ms fade from transparent to opaque.
            animation.setDuration(300);
            imageView.startAnimation(animation);
        }
    }

    /** MD5 of the key as lowercase hex, used as a disk cache key. */
    public static String hashKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // UTF-8 bytes, so the hash does not depend on the platform charset.
            byte[] bytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the key's decimal String.hashCode is used instead, possibly
            // with a minus sign.
            return String.valueOf(key.hashCode());
        }
    }

    /** The app's versionCode; 1 when it cannot be read. */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    /** A thumbnail of the video file at path; null when no frame can be read. */
    public static Bitmap loadBitmap(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
