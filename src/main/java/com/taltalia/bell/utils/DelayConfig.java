package com.taltalia.bell.utils;

/**
 * Holds the AECM echo delay (ms) picked for this phone by AecmDelayManager.
 */
public class DelayConfig {
    private static DelayConfig instance;

    private volatile int aecmDelay;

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

    public void setAecmDelay(int delay) {
        aecmDelay = delay;
    }

    public int getAecmDelay() {
        return aecmDelay;
    }
}
