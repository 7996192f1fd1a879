package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.taltalia.bell.utils.BitmapFileUtil;

/**
 * Phone facts the cloud login sends: network type, a stable id of this phone, the app's version.
 */
public class NetworkUtils {

    /** True when the active network is a connected mobile (cellular) network. */
    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Wi-Fi and every other non-mobile type give false, as does a mobile network that is not
        // connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** The phone's ANDROID_ID. */
    public static String getDeviceId(Context context) {
        // ANDROID_ID changes on a factory reset. Since Android 8 it also differs per app signing
        // key and user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The app's versionCode. */
    public static int getVersionCode(Context context) {
        return BitmapFileUtil.getAppVersion(context);
    }
}
