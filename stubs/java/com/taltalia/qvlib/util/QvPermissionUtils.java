/*
 * Stand-in for the maker's helper library (qvlib): runtime permission requests through the
 * platform. Permissions already granted report success at once; otherwise they are requested
 * through the activity's ActivityResultRegistry (ActivityCompat.requestPermissions underneath)
 * and, when the answer comes back, success is reported if every permission is granted by then,
 * else a failure (or a failure "with never ask again" for permissions the system no longer asks
 * for). Also the dialog that sends the user to the app's settings page.
 */
package com.taltalia.qvlib.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.taltalia.qvlib.R;
import com.yanzhenjie.permission.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class QvPermissionUtils {

    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};

    /** Makes each registry key unique. */
    private static final AtomicInteger nextKey = new AtomicInteger();

    /** Result of one permission request. */
    public interface RequestPermission {
        void onRequestPermissionSuccess();

        default void onRequestPermissionFailure(List<String> permissions) {
        }

        default void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
        }
    }

    /** A request whose failures are told to the user with a toast. */
    public abstract static class SimpleRequestPermission implements RequestPermission {
        private final Context context;

        public SimpleRequestPermission(Context context) {
            this.context = context;
        }

        @Override
        public void onRequestPermissionFailure(List<String> permissions) {
            QvToastUtil.showS(context.getString(R.string.qv_permission_denied));
        }

        @Override
        public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
            QvToastUtil.showS(context.getString(R.string.qv_permission_never_ask));
        }
    }

    public static void externalStorage(Activity activity, RequestPermission callback) {
        request(activity, STORAGE, callback);
    }

    public static void launchCamera(Activity activity, RequestPermission callback) {
        request(activity, CAMERA, callback);
    }

    public static void location(Activity activity, RequestPermission callback) {
        request(activity, LOCATION, callback);
    }

    public static void recordAudio(Activity activity, RequestPermission callback) {
        request(activity, RECORD_AUDIO, callback);
    }

    /** The microphone request used by the screens on systems before Android N. */
    public static void recordAudioCompatible(Activity activity, RequestPermission callback) {
        request(activity, RECORD_AUDIO, callback);
    }

    /**
     * Shows a dialog explaining that permissions are missing. Its button opens the app's settings
     * page; when the user comes back from there, action runs (the callers retry the request).
     */
    public static AlertDialog showSettingDialog2(Activity activity, Setting.Action action) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.qv_permission_title)
                .setMessage(R.string.qv_permission_setting_message)
                .setCancelable(false)
                .setPositiveButton(R.string.qv_permission_setting,
                        (dialog, which) -> openAppSettings(activity, action))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void openAppSettings(Activity activity, Setting.Action action) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        List<ActivityResultLauncher<Intent>> launcher = new ArrayList<>(1);
        launcher.add(((ComponentActivity) activity).getActivityResultRegistry().register(
                "qv_setting_" + nextKey.getAndIncrement(),
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        launcher.get(0).unregister();
                        action.onAction();
                    }
                }));
        launcher.get(0).launch(intent);
    }

    private static void request(Activity activity, String[] permissions, RequestPermission callback) {
        if (deniedOf(activity, permissions).isEmpty()) {
            callback.onRequestPermissionSuccess();
            return;
        }
        List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>(1);
        launcher.add(((ComponentActivity) activity).getActivityResultRegistry().register(
                "qv_permission_" + nextKey.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        launcher.get(0).unregister();
                        deliver(activity, permissions, callback);
                    }
                }));
        launcher.get(0).launch(permissions);
    }

    /** Reports from the permissions' state now, so one granted meanwhile counts as granted. */
    private static void deliver(Activity activity, String[] permissions, RequestPermission callback) {
        List<String> denied = deniedOf(activity, permissions);
        if (denied.isEmpty()) {
            callback.onRequestPermissionSuccess();
            return;
        }
        List<String> neverAskAgain = new ArrayList<>();
        for (String permission : denied) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                neverAskAgain.add(permission);
            }
        }
        if (neverAskAgain.isEmpty()) {
            callback.onRequestPermissionFailure(denied);
        } else {
            callback.onRequestPermissionFailureWithNeverAskAgain(neverAskAgain);
        }
    }

    private static List<String> deniedOf(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
