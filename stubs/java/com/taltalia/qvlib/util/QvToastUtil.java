/*
 * Stand-in for the maker's helper library (qvlib): short toasts shown on the main thread with the
 * application context (QvBaseApp), from any thread.
 */
package com.taltalia.qvlib.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.taltalia.qvlib.base.QvBaseApp;

public class QvToastUtil {

    public static void showS(int resId) {
        showS(QvBaseApp.getInstance().getString(resId));
    }

    public static void showS(String text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(QvBaseApp.getInstance(), text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
