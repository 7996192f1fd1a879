package com.taltalia.bell;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Base of the app's tests. Robolectric keeps the static state of the app's classes between the
 * tests of one class (a process lives on), so after each test the singletons and the static
 * caches are dropped, as a new process would start without them, and the stand-in doorbell table
 * is read anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Each class here needs a static field named instance; a missing one throws
     * NoSuchFieldException and fails the teardown of every test.
     */
    private static final String[] SINGLETONS = {
            "com.taltalia.bell.utils.AppPreferences", "com.Player.web.websocket.ClientCore",
            "com.google.firebase.iid.FirebaseInstanceId", "com.google.firebase.messaging.FirebaseMessaging",
            "com.taltalia.qvlib.helper.QvAppReportHelper", "com.taltalia.bell.utils.BitmapLoader",
            "com.taltalia.bell.utils.CachedBitmapLoader", "com.taltalia.bell.utils.StorageManager",
            "com.taltalia.qvlib.util.QvWifiUtil", "com.taltalia.bell.utils.WifiScanHelper",
            "com.taltalia.bell.utils.DelayConfig", "com.google.android.gms.common.GoogleApiAvailability",
    };
    /**
     * Every non-final, non-synthetic static field of these classes is reset. Collections and maps
     * are cleared in place, booleans become false, ints 0 and other objects null. Strings and
     * other primitive types keep their values.
     */
    private static final String[] STATIC_STATE = {
            "app.devicemanager.DeviceManager", "com.taltalia.bell.app.BellApplication",
            "app.config.CurrentDevice", "app.config.PlayerStatus",
    };

    @After
    public void resetApp() throws Exception {
        // A live view's player and poll thread outlive their test; they see the stop within their
        // 100 and 500 ms steps, and a new process starts with a new controller.
        app.devicemanager.PreviewController preview = app.devicemanager.PreviewController.getInstance();
        Field polling = preview.getClass().getDeclaredField("running");
        polling.setAccessible(true);
        // Only a polling or playing preview is replaced; otherwise the same controller stays.
        if (polling.getBoolean(preview) || preview.player != null) {
            preview.stopPolling();
            if (preview.player != null) {
                preview.player.Stop();
            }
            // Longer than the 500 ms step, so the poll thread and player have seen the stop before
            // the controller is replaced.
            Thread.sleep(600);
            preview.stopPolling();
            Constructor<?> controller = preview.getClass().getDeclaredConstructor();
            controller.setAccessible(true);
            Field instance = preview.getClass().getDeclaredField("instance");
            instance.setAccessible(true);
            // A fresh controller made through the private constructor takes the place of the old
            // instance.
            instance.set(null, controller.newInstance());
        }
        for (String name : SINGLETONS) {
            Field f = Class.forName(name).getDeclaredField("instance");
            f.setAccessible(true);
            // Null, so the next getInstance builds a new one against the next test's application.
            f.set(null, null);
        }
        for (String name : STATIC_STATE) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                Object value = f.get(null);
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (f.getType() == boolean.class) {
                    f.setBoolean(null, false);
                } else if (f.getType() == int.class) {
                    f.setInt(null, 0);
                } else if (!f.getType().isPrimitive() && f.getType() != String.class) {
                    f.set(null, null);
                }
            }
        }
        // FileProvider keeps the folders it hands out by authority; each test has other folders.
        Field fileProviderRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
        // The update checker keeps the preferences of the app it was first given, and its client.
        Object versions = com.taltalia.bell.version.AppVersionManager.getInstance();
        for (String name : new String[] {"sp", "editor", "okHttpClient"}) {
            Field f = versions.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(versions, null);
        }
        Field initialized = push.AppInitializer.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Lets the next test's start initialize again.
        initialized.setBoolean(push.AppInitializer.getInstance(), false);
        com.Player.Source.StandInDoorbells.reset();
        // ButterKnife's click filter opens again from a runnable on the main looper, which the
        // next test's looper no longer holds.
        Field clickFilter = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clickFilter.setAccessible(true);
        clickFilter.setBoolean(null, true);
    }
}
