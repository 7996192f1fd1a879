package com.taltalia.bell.app;

import android.content.pm.PackageManager;

import com.taltalia.bell.entity.Device;
import com.taltalia.bell.push.entity.AlarmMessageInfo;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.bell.version.AppVersionManager;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.config.GlobalConfig;
import callback.SimpleCallback;
import notify.CallNotifier;
import push.AppInitializer;

/**
 * The app's Application: holds the device tables and media folders every screen reads, and does
 * the start-up work (debug flag, SDK, cloud login and push registration, version check setup,
 * pushed calls).
 */
public class BellApplication extends QvBaseApp {
    /**
     * App id under which the update server knows this app.
     */
    private static final int VERSION_APP_ID = 1;

    /**
     * Devices by device id, filled by DeviceManager on each refresh.
     */
    public static Map<String, Device> devices = new HashMap<>();
    /**
     * Devices by node id, so a child's parent can be found from its parent node id.
     */
    public static Map<Integer, Device> devicesById = new HashMap<>();
    /**
     * Folder of the live-view thumbnails, ending with a separator; each device has a subfolder
     * named after its umid.
     */
    public static String thumbnailPath;

    @Override
    public void onCreate() {
        super.onCreate();
        // LogState copies this flag when it is first loaded, so it must be set before anything
        // reads LogState (PlayerManager.init does).
        GlobalConfig.debugEnabled = AppPreferences.getInstance().isDebugMode();
        // Made here so thumbnailPath is set before any screen starts.
        thumbnailPath = mediaFolder("thumbnail");

        AppInitializer.getInstance().startLoadingActivity(this);
        // The SDK init result is only logged; neither branch stops start-up.
        AppInitializer.getInstance().init(this, new SimpleCallback() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.i("init SDK success");
            }

            @Override
            public void onFailure(Object data) {
                LogUtil.e("init SDK fail");
            }
        });

        // Reads the service address directly, which is the default cloud address until one is
        // saved, not getCloudHost or getCloudPort.
        AppVersionManager.getInstance().init(this, AppPreferences.getInstance().getServiceHost(),
                AppPreferences.getInstance().getServicePort(), VERSION_APP_ID, getVersionName());

        // Registered after the start-up work; onTerminate is not called on real devices, so in
        // practice this lasts for the whole process.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onTerminate() {
        EventBus.getDefault().unregister(this);
        super.onTerminate();
    }

    /**
     * Doorbell calls pushed on the event bus (CallNotifier.dispatchAlarm) are handed to the call
     * handling, which notifies or opens the call screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallPushed(AlarmMessageInfo info) {
        LogUtil.i("call pushed: " + info);
        // Runs on the main thread (ThreadMode.MAIN), so the call handling may touch UI.
        CallNotifier.handleCallInPush(this, info);
    }

    /**
     * Folder where snapshots are saved (the player's album path), ending with a separator.
     */
    public static String getImagePath() {
        return mediaFolder("image");
    }

    /**
     * Folder where recordings are saved (the player's video path), ending with a separator.
     */
    public static String getVideoPath() {
        return mediaFolder("video");
    }

    private static String mediaFolder(String name) {
        // getExternalFilesDir returns null when storage is unavailable; File then takes name as a
        // path relative to the working directory.
        File folder = new File(QvBaseApp.getInstance().getExternalFilesDir(null), name);
        // A failed mkdirs is only logged; the path is returned anyway, so callers may get a folder
        // that does not exist.
        if (!folder.exists() && !folder.mkdirs()) {
            LogUtil.e("cannot create " + folder.getAbsolutePath());
        }
        // The trailing separator lets callers append a file name directly, e.g. ".../image/" +
        // "a.jpg".
        return folder.getAbsolutePath() + File.separator;
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("version name: " + e.getMessage());
            // The null is passed on to AppVersionManager as it is.
            return null;
        }
    }
}
