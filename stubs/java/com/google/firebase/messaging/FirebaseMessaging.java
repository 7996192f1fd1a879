/*
 * Plain stand-in for Firebase Cloud Messaging's FirebaseMessaging entry point: the auto-init
 * switch, kept in memory (on by default, as in Firebase).
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private volatile boolean autoInitEnabled = true;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    /**
     * Firebase persists this; here it resets.
     */
    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
