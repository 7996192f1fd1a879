/*
 * Plain stand-in for Google Play services' GoogleApiAvailability (no Play services here, and
 * nothing to install or update): makeGooglePlayServicesAvailable only notes the call.
 */
package com.google.android.gms.common;

import android.app.Activity;

import com.taltalia.qvlib.util.LogUtil;

public class GoogleApiAvailability {

    private static GoogleApiAvailability instance;

    public static synchronized GoogleApiAvailability getInstance() {
        if (instance == null) {
            instance = new GoogleApiAvailability();
        }
        return instance;
    }

    /**
     * Only logs; Play services prompts an install.
     */
    public void makeGooglePlayServicesAvailable(Activity activity) {
        LogUtil.i("Play services stand-in: nothing to make available for "
                + activity.getClass().getSimpleName());
    }
}
