/*
 * Stand-in for the maker's helper library (qvlib): the base Application. It keeps itself as the
 * process-wide Context and follows the activities through activity lifecycle callbacks: how many
 * are alive (created and not yet destroyed), whether any is started (foreground), and it can
 * finish them all.
 */
package com.taltalia.qvlib.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class QvBaseApp extends Application {

    private static QvBaseApp instance;

    /** Activities created and not yet destroyed, oldest first. */
    private final List<Activity> activities = new ArrayList<>();
    /** Activities between onStart and onStop. */
    private int startedCount;

    public static QvBaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (activities) {
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                }
            }
        });
    }

    /** Number of live activities; 0 means no screen of the app exists. */
    public static int getActivityCount() {
        synchronized (instance.activities) {
            return instance.activities.size();
        }
    }

    /** True when no activity of the app is started (the app is not visible). */
    public static boolean isBackground() {
        return instance.startedCount <= 0;
    }

    /** Finishes every live activity, newest first. */
    public static void exit() {
        List<Activity> alive;
        synchronized (instance.activities) {
            alive = new ArrayList<>(instance.activities);
        }
        for (int i = alive.size() - 1; i >= 0; i--) {
            alive.get(i).finish();
        }
    }
}
