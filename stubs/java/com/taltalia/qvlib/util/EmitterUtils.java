/*
 * Stand-in for the maker's helper library (qvlib): ends an RxJava emitter with an error carrying
 * the message or code, unless the subscriber is gone already.
 */
package com.taltalia.qvlib.util;

import io.reactivex.ObservableEmitter;

public class EmitterUtils {

    public static <T> void onError(ObservableEmitter<T> emitter, String message) {
        if (!emitter.isDisposed()) {
            emitter.onError(new Exception(message));
        }
    }

    public static <T> void onError(ObservableEmitter<T> emitter, int code) {
        onError(emitter, String.valueOf(code));
    }
}
