package com.taltalia.bell.utils;

/**
 * Holds the AECM echo delay (ms) picked for this phone by AecmDelayManager, kept in AppPreferences
 * so that later launches still use it.
 */
public class DelayConfig {
    private static DelayConfig instance;

    private DelayConfig() {
    }

    public static DelayConfig getInstance() {
        if (instance == null) {
            synchronized (DelayConfig.class) {
                if (instance == null) {
                    instance = new DelayConfig();
                }
            }
        }
        return instance;
    }

    /**
     * No copy is kept here: every read and write goes through AppPreferences, so a value set now
     * survives restarts.
     */
    public void setAecmDelay(int delay) {
        AppPreferences.getInstance().setAecmDelay(delay);
    }

    public int getAecmDelay() {
        return AppPreferences.getInstance().getAecmDelay();
    }
}
