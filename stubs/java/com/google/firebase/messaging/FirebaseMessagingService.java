/*
 * Plain stand-in for Firebase Cloud Messaging's FirebaseMessagingService (no Google push service
 * here). A push arrives the way Google's service hands it over: the host (a test, or a start
 * command) starts the service with the message intent, or calls onMessageReceived directly.
 * Intents: action "com.google.firebase.messaging.NEW_TOKEN" with extra "token" -> onNewToken;
 * any other intent (Google's is "com.google.android.c2dm.intent.RECEIVE") carries the message as
 * string extras -> onMessageReceived(new RemoteMessage(extras)).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    /**
     * Runs the callbacks on the main thread; Firebase calls them on a background one.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
