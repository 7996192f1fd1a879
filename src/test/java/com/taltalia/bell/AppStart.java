package com.taltalia.bell;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The start command (README): runs the app under Robolectric the way a launcher does and prints
 * each activity reached, saving a PNG of each screen under target/screens. Where the app waits
 * on the guide for the user, it taps "Start now" as the user would. Not in the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        File dir = new File("target/screens");
        host.start(AppHost.launcherIntent());
        int shown = 0;
        // At most three rounds. Each follows the app for 5 s, reports new activities, then taps
        // "Start now" if the current screen has it; a screen without it ends the run.
        for (int round = 0; round < 3; round++) {
            host.follow(Duration.ofSeconds(5));
            // shown carries over between rounds, so each activity is printed once.
            for (; shown < host.reached.size(); shown++) {
                Activity activity = host.reached.get(shown);
                System.out.println("Reached: " + activity.getClass().getName());
                // Destroyed activities are listed but not drawn.
                if (!activity.isDestroyed()) {
                    System.out.println("  screen: " + AppHost.screenshot(activity, dir));
                }
            }
            Activity current = host.current();
            int start = current == null ? 0
                    : current.getResources().getIdentifier("bt_start", "id", current.getPackageName());
            if (start == 0 || current.findViewById(start) == null) {
                break;
            }
            System.out.println("User taps \"Start now\"");
            current.findViewById(start).performClick();
        }
    }
}
