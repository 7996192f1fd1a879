/*
 * Checks where a launch goes and what the main tabs show. A first launch passes through the guide,
 * and a later one goes straight to the main tabs. Leaving the splash during its delay must not
 * open screens later, and each tab icon puts its own fragment into main_content. The guide flag in
 * AppPreferences, set before start, decides the route, and every test builds its own AppHost.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.taltalia.bell.activity.GuideActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.utils.AppPreferences;
import com.tantos.easyvdp.R;

import org.junit.Test;

import java.time.Duration;

import app.ui.file.DeviceFragment;
import app.ui.file.DialInfoFragment;
import app.ui.file.FileManagerFragment;
import app.ui.file.SettingFragment;

/** The app's start: splash -> guide -> main tabs, and the main tabs' four tabs. */
public class StartTest extends AppTest {

    @Test
    public void firstLaunchShowsGuideThenMainTabs() {
        AppHost host = new AppHost();
        host.start(AppHost.launcherIntent());
        // No guide flag was set, so after the splash the guide must be on top.
        Activity guide = host.follow(Duration.ofSeconds(3));
        assertTrue(guide instanceof GuideActivity);
        guide.findViewById(R.id.bt_start).performClick();
        assertTrue(host.follow(Duration.ofSeconds(1)) instanceof MainTabActivity);
    }

    @Test
    public void laterLaunchGoesStraightToMainTabs() {
        // The flag must be set before start, because the splash reads it when it decides where to
        // go.
        AppPreferences.getInstance().setGuideShown(true);
        AppHost host = new AppHost();
        host.start(AppHost.launcherIntent());
        assertTrue(host.follow(Duration.ofSeconds(3)) instanceof MainTabActivity);
        // Every activity the host reached is checked, so the guide may not even appear briefly.
        for (Activity a : host.reached) {
            assertTrue(!(a instanceof GuideActivity));
        }
    }

    @Test
    public void splashLeftBeforeItRoutesOpensNothing() {
        AppPreferences.getInstance().setGuideShown(true);
        AppHost host = new AppHost();
        host.start(AppHost.launcherIntent());
        assertTrue(host.follow(Duration.ofSeconds(3)) instanceof MainTabActivity);
        // Home and back in the 2 s splash delay: the next screen opens once
        Activity splash = host.start(AppHost.launcherIntent());
        host.follow(Duration.ofSeconds(1));
        // Pause, stop, restart and resume imitate Home and return. once counts exactly one new
        // screen, so routing must not run twice.
        host.controller(splash).pause().stop().restart().resume();
        int once = host.reached.size() + 1;
        host.follow(Duration.ofSeconds(3));
        assertEquals(once, host.reached.size());
        // back in the 2 s splash delay
        splash = host.start(AppHost.launcherIntent());
        host.follow(Duration.ofSeconds(1));
        // Backing out of the splash within its delay must add no screen in the next 3 s.
        leave(host, splash);
        int reached = host.reached.size();
        host.follow(Duration.ofSeconds(3));
        assertEquals(reached, host.reached.size());
        // back while it waits for a known doorbell's call
        splash = host.start(AppHost.launcherIntent().putExtra("DevUmid", "0A1B2C3D4E5F60").putExtra("DevChNo", 0));
        host.follow(Duration.ofSeconds(3));
        leave(host, splash);
        // The wait may end at most one screen beyond the count taken before this third start.
        assertFalse(host.waitFor(() -> host.reached.size() > reached + 1, 7));
    }

    /**
     * onBackPressed only asks the activity to finish; the controller then runs pause, stop and
     * destroy, so pending work tied to the lifecycle is torn down as on a device.
     */
    private static void leave(AppHost host, Activity activity) {
        activity.onBackPressed();
        host.controller(activity).pause().stop().destroy();
    }

    @Test
    public void tabsSwapFragments() {
        AppPreferences.getInstance().setGuideShown(true);
        AppHost host = new AppHost();
        host.start(AppHost.launcherIntent());
        FragmentActivity main = (FragmentActivity) host.follow(Duration.ofSeconds(3));
        // The device list is the fragment shown at first.
        assertEquals(DeviceFragment.class, shown(main).getClass());
        // The order ends on the device tab, so it also checks that returning to the first tab
        // swaps its fragment back.
        int[] tabs = {R.id.iv_callLog, R.id.iv_file, R.id.iv_setting, R.id.iv_device};
        Class<?>[] fragments = {DialInfoFragment.class, FileManagerFragment.class, SettingFragment.class, DeviceFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            View tab = main.findViewById(tabs[i]);
            tab.performClick();
            host.follow(Duration.ofMillis(500));
            assertEquals(fragments[i], shown(main).getClass());
        }
    }

    /**
     * Returns whichever fragment currently occupies main_content, or null if none does.
     */
    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }
}
