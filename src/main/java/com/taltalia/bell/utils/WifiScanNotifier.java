package com.taltalia.bell.utils;

import android.os.Handler;

/**
 * Reports a Wi-Fi scan state to a handler: the message's what is the state.
 */
public class WifiScanNotifier {

    public static void sendState(Handler handler, int state) {
        // The state travels as the message's what, with no data attached.
        handler.sendEmptyMessage(state);
    }
}
