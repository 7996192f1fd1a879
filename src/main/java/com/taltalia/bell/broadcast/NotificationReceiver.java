/*
 * Turns a notification broadcast into an activity launch: it reads the device extras, looks the
 * device id up in DeviceManager.devices, and opens PreviewActivity with those extras when a match
 * is found or MainTabActivity when none is.
 */
package com.taltalia.bell.broadcast;

import app.devicemanager.DeviceManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.entity.Device;
import com.taltalia.qvlib.util.LogUtil;

/**
 * Description 接收通知消息广播
 */

public class NotificationReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.e("-----receive gid:" + intent.getStringExtra("gid") + "device_name：" + intent.getStringExtra("device_name") + "device_channels: " + intent.getStringExtra("device_channels"));

        String gid = intent.getStringExtra("gid");
        String deviceName = intent.getStringExtra("device_name");
        String channels = intent.getStringExtra("device_channels");
        String deviceId = intent.getStringExtra("device_id");

        Intent startIntent;

        Device device = null;
        // The scan has no break, so if several entries share the id the last match wins; a null
        // device_id extra matches no entry whose own id is set.
        for(int i=0;i<DeviceManager.devices.size();i++){
            if(DeviceManager.devices.get(i).deviceId.equals(deviceId)){
                device = DeviceManager.devices.get(i);
            }
        }
        if(device!=null) {
            startIntent = new Intent(context, PreviewActivity.class);
            startIntent.putExtra("deviceUmid", gid);
            startIntent.putExtra("device_name", deviceName);
            // A missing device_channels extra becomes -1; when present it must be a decimal
            // integer string, so "4" is passed on as the int 4.
            startIntent.putExtra("channelNum", channels == null ? -1 : Integer.parseInt(channels));
            startIntent.putExtra("device_id", deviceId);
            // NEW_TASK is required because the receiver's Context is not an Activity.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else {
            startIntent = new Intent(context, MainTabActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(startIntent);
    }

}
