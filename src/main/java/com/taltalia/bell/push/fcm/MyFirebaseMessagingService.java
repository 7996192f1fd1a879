/*
 * Receives Firebase Cloud Messaging callbacks. An incoming data payload is logged and then turned
 * into an AlarmMessageInfo, which is passed to CallNotifier.dispatchAlarm. A refreshed token is
 * sent to AlarmPushManager only for region types 1 and 10.
 */
package com.taltalia.bell.push.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltalia.bell.push.entity.AlarmMessageInfo;
import com.taltalia.qvlib.util.LogUtil;

import alarmpush.AlarmPushManager;
import app.config.GlobalConfig;
import notify.CallNotifier;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("MFMS", "收到推送 Message ID: " + remoteMessage.getMessageId());
        // Check if message contains a data payload
        if (remoteMessage.getData().size() > 0) {
            Log.d("MFMS", "收到推送 Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload
        if (remoteMessage.getNotification() != null) {
            Log.d("MFMS", "收到通知 Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        //推送消息解析
        AlarmMessageInfo messageInfo = new AlarmMessageInfo();
        // Only five data keys are read: AlarmEvent, DevUmid, DevChNo, AlarmTime and CameraId. The
        // image, name and id fields stay null.
        Map<String , String> message = remoteMessage.getData();

        for (Object key : message.keySet()) {
            LogUtil.e(key + " = " + message.get(key));
        }

        // Integer.parseInt throws NumberFormatException when AlarmEvent or DevChNo is missing
        // (null) or not numeric, for example "abc". The catch then drops the whole message, so no
        // partial alarm is sent on.
        try {
            messageInfo.alarmEvent = Integer.parseInt(message.get("AlarmEvent"));
            messageInfo.devUmid = message.get("DevUmid");
            messageInfo.devChNo = Integer.parseInt(message.get("DevChNo"));
            messageInfo.alarmTime = message.get("AlarmTime");
            messageInfo.cameraId = message.get("CameraId");
        } catch (Exception e) {
            e.printStackTrace();
            messageInfo = null;
        }

        // A message that failed to parse ends here silently, apart from the stack trace.
        if (messageInfo == null) return;

        //发送警告处理
        CallNotifier.dispatchAlarm(messageInfo);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.i("MFMS","onNewToken: " + s);

        // Only region types 1 and 10 register the new token, both under push type 1. In any other
        // region the token is only logged.
        if(GlobalConfig.regionType == 1 ||
                GlobalConfig.regionType == 10 ){
            // The push state is checked with the new token before that token is stored.
            AlarmPushManager.getInstance().checkPushState(this,1,s);
            AlarmPushManager.getInstance().setToken(1,s);
        }
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
        Log.i("MFMS","onSendError: " + s);
        e.printStackTrace();
    }
}
