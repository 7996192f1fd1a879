/*
 * Turns alarm pushes for doorbell devices into system notifications or a started call screen.
 * dispatchAlarm routes by event code: motion (2) goes through notifyKnownDevice to
 * showAlarmNotification and postNotification, and answered-call (18) takes the same path when the
 * app is in the background, while calls (7) are posted on the EventBus. handleCallInPush takes
 * calls: it refreshes an empty device list, then checkDevice matches the device, blocks a second
 * concurrent call with isCalling, wakes the screen and launches the call activity, either at once
 * or after a delay. All state is static and is shared through isCalling, the notification counter
 * and flags in CurrentDevice and LogState.
 */
package notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.taltalia.bell.activity.CallinActivity;
import com.taltalia.bell.activity.LoadingActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.Device;
import com.taltalia.bell.push.CacheActivity;
import com.taltalia.bell.push.entity.AlarmMessageInfo;
import com.taltalia.bell.utils.CacheKeyUtil;
import com.taltalia.bell.utils.DelayUtil;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.LogUtil;
import com.tantos.easyvdp.R;

import org.greenrobot.eventbus.EventBus;

import callback.SimpleCallback;
import app.config.CurrentDevice;
import app.config.LogState;
import app.devicemanager.DeviceManager;

public class CallNotifier {
    /**
     * Keeps checkDevice from starting a second call flow; it is set before the screen is woken and
     * cleared only at the end of launchCallActivity.
     */
    private static boolean isCalling;
    /**
     * Incremented for each posted notification and used as both the PendingIntent request code and
     * the notification id, so each post gets its own entry and pending intent.
     */
    private static int notificationId;

    public static void cancelAll(Context context) {
        LogUtil.i("CancelAllNotify");
        NotificationManager mNotifyManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyManager == null) {
            LogUtil.e("notifyManager is null!");
            return;
        }
        // Cleared only after the manager is found, so a null manager leaves the call-notified flag
        // as it was.
        LogState.callNotified = false;
        mNotifyManager.cancelAll();
    }

    //启动并通知
    private static void showAlarmNotification(Context context, AlarmMessageInfo alarmMessageInfo) {
        String deviceName = alarmMessageInfo.cameraName;
        int channel = alarmMessageInfo.devChNo;
        String deviceId = alarmMessageInfo.cameraId;
        // Callers pass only ids already in BellApplication.devices (see notifyKnownDevice).
        int gid = BellApplication.devices.get(deviceId).getPlaynode().node.dwParentNodeId;
        // A nonzero parent node id points to a parent device whose name replaces the camera name;
        // gid 0 or an unknown parent keeps cameraName.
        if (gid != 0) {
            Device device = BellApplication.devicesById.get(gid);
            if (device != null) {
                deviceName = device.getDevicename();
            }
        }
        // For channel 0 the title is the name plus " (1)"; a negative channel adds no suffix and
        // gives the bare name.
        String notificationTitle = deviceName + (channel >= 0 ? " (" + (channel + 1) + ")" : "");
        // The notification opens CacheActivity when getActivityCount is above zero and
        // LoadingActivity otherwise.
        Class<?> nextActivityClazz = QvBaseApp.getActivityCount() > 0 ? CacheActivity.class : LoadingActivity.class;
        boolean screenLocked = CacheKeyUtil.isScreenLocked();
        boolean isBackground = QvBaseApp.isBackground();
        LogUtil.i("is back: " + isBackground + " lock: " + screenLocked);
        boolean isBeep;
        String alert;
        boolean lock = false;
        switch (alarmMessageInfo.alarmEvent) {
            case 2:
                // 不管是否锁定都弹通知
                alert = context.getString(R.string.DM_Device_Motion_Push);
                isBeep = false;
                break;

            case 7:
                // Only calls can ask for the full-screen intent, and only when the screen is
                // locked; motion and answered events always use a tap intent.
                lock = screenLocked;
                alert = context.getString(R.string.key_call);
                isBeep = true;
                if (isBackground) {
                    // LogState.callNotified stays false for foreground calls; cancelAll resets it.
                    LogState.callNotified = true;
                }
                break;

            case 18:
                alert = context.getString(R.string.key_call_answered);
                isBeep = false;
                break;

            // Any other event code posts nothing.
            default:
                return;
        }
        // The alert string is also passed on as the channel name, so each event type gets its own
        // channel in postNotification.
        String subText = alert + " (" + alarmMessageInfo.alarmTime + ")";
        Intent resultIntent = new Intent(context, nextActivityClazz);
        // These extras carry the background and lock state, plus the whole message, to the opened
        // activity.
        resultIntent.putExtra("flag", isBackground);
        resultIntent.putExtra("intent_in_lock", screenLocked);
        resultIntent.putExtra("intent_alarm_message_info", alarmMessageInfo);

        postNotification(context, resultIntent, alert, notificationTitle, subText, lock, isBeep);
    }


    /**
     * 检查设备是否存在
     *
     * @param c         Context
     * @param alarmData 消息对象
     */
    private static void checkDevice(Context c, final AlarmMessageInfo alarmData) {
        LogUtil.i("checkDevice");
        String umid = alarmData.devUmid;
        String deviceId = alarmData.cameraId;
        //如果正在处理此门铃的呼叫
        if (CurrentDevice.playing &&
                CurrentDevice.deviceGid.equals(umid) &&
                CurrentDevice.deviceId.equals(deviceId)) {
            return;
        }
        //从列表中匹配是否存在此设备
        for (Device d : DeviceManager.devices) {
            LogUtil.i("DeviceManager.deviceList = " + DeviceManager.devices.size());
            if (d.getDeviceId().equals(deviceId)) {
                LogUtil.i("start call");
                // While a call flow is pending, including during the delayed wake-up path, further
                // matching pushes return here.
                if (isCalling) {
                    LogUtil.i("process calling...");
                    return;
                }
                isCalling = true;

                // wakeUpScreen returns the state from before waking: if the screen was already on,
                // the call starts now; otherwise the launch is deferred through
                // DelayUtil.runAfter(2).
                if (wakeUpScreen()) {
                    launchCallActivity(c, alarmData); // 屏幕点亮时直接启动通话界面
                } else {
                    LogUtil.i("call wait");
                    DelayUtil.runAfter(2, () -> startCallWhenAwake(c, alarmData));
                }
                break;
            }
        }
    }

    /**
     * 有推送呼叫信息时，发出通知或启用通话界面
     */
    public static void handleCallInPush(final Context c, final AlarmMessageInfo d) {
        LogUtil.i("handCallInPush");
        LogUtil.i("device list = " + (DeviceManager.devices != null ? DeviceManager.devices.size() : "null"));
        // A null or empty list is refreshed first; checkDevice then runs only from onSuccess, so
        // no match is tried unless the refresh reports success.
        if (DeviceManager.devices == null || DeviceManager.devices.size() < 1) {
            DeviceManager.getInstance().refreshDevices(c, new SimpleCallback() {
                @Override
                public void onSuccess(Object ignored) {
                    super.onSuccess(ignored);
                    checkDevice(c, d);
                }
            });
        } else {
            checkDevice(c, d);
        }
    }

    /**
     * 按报警类型分发推送消息
     */
    public static void dispatchAlarm(AlarmMessageInfo msg) {
        // Event codes other than 2, 7 and 18 fall through the switch and are ignored.
        switch (msg.alarmEvent) {
            case 2:
                LogUtil.i("移动侦测");
                notifyKnownDevice(QvBaseApp.getInstance(), msg); // 移动侦测
                break;

            case 7:
                LogUtil.i("呼叫");
                // Calls are not notified here; they go to EventBus subscribers of
                // AlarmMessageInfo.
                EventBus.getDefault().post(msg); // 呼叫信息
                break;

            case 18:
                // The answered-call broadcast is sent whatever the notification settings; the
                // notification follows only when notifications are enabled and the app is in the
                // background.
                Intent intent = new Intent("Ring Alert Accepted");
                intent.putExtra("umid", msg.devUmid);
                QvBaseApp.getInstance().sendBroadcast(intent);

                if (CacheKeyUtil.isNotifyEnabled()) {
                    if (QvBaseApp.isBackground()) {// 后台发送报警通知
                        notifyKnownDevice(QvBaseApp.getInstance(), msg);
                    }
                }
                break;
        }
    }

    /**
     * Posts the alarm of a doorbell in the account. As handleCallInPush does for calls, an empty
     * device map (a push that starts the process) is refreshed first; an unknown id posts nothing.
     */
    private static void notifyKnownDevice(final Context c, final AlarmMessageInfo msg) {
        if (BellApplication.devices.isEmpty()) {
            DeviceManager.getInstance().refreshDevices(c, new SimpleCallback() {
                @Override
                public void onSuccess(Object ignored) {
                    super.onSuccess(ignored);
                    // The id is checked again after the refresh, because showAlarmNotification
                    // looks the device up without a null check.
                    if (BellApplication.devices.containsKey(msg.cameraId)) {
                        showAlarmNotification(c, msg);
                    }
                }
            });
        } else if (BellApplication.devices.containsKey(msg.cameraId)) {
            showAlarmNotification(c, msg);
        }
    }

    private static void startCallWhenAwake(Context context, AlarmMessageInfo info) {
        // Runs on DelayUtil's schedule after the screen was woken and takes the same launch path
        // as the immediate case.
        launchCallActivity(context, info);
    }

    /**
     * 打开通知框
     *
     * @param context      Context
     * @param intent       activity started from the notification
     * @param alert        notification channel name
     * @param contentTitle title
     * @param contentText  content text
     * @param isLocked     if lock the screen, use a full-screen intent
     * @param isBeep       if play the call ringtone
     */
    private static void postNotification(Context context, Intent intent, String alert, String contentTitle, String contentText, boolean isLocked, boolean isBeep) {
        // Incremented before use, so the first notification gets id 1.
        notificationId++;
        // NEW_TASK lets the activity start from a notification outside any task; CLEAR_TASK clears
        // the task it lands in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from API 23; newer platform versions reject pending intents that
        // carry no mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManager mNotifyManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyManager == null) {
            LogUtil.e("notifyManager is null!");
            return;
        }

        // The channel id comes from the localized alert text, so a language change creates a new
        // channel.
        String channelId = alert + "_channel";
        Uri defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ring);
        // Beeping calls use the app's bundled ring sound; all other alerts use the system default
        // notification sound.
        if (!isBeep) {
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        // From Android O on, sound, lights and vibration come from the channel, and creating a
        // channel again with an existing id keeps its original sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, alert, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mChannel.enableVibration(true);
            mChannel.setSound(defaultSoundUri, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build());
            mNotifyManager.createNotificationChannel(mChannel);
        }

        // Builder sound and defaults take effect only below Android O, where no channel exists.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ico_logo)
                .setContentTitle(contentTitle)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setSound(defaultSoundUri)
                .setContentText(contentText);
        // When the screen is locked, the pending intent launches as a full-screen call; otherwise
        // it opens only when the user taps the notification.
        if (isLocked) {
            mBuilder
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setFullScreenIntent(pendingIntent, true);
        } else {
            mBuilder.setContentIntent(pendingIntent);
        }
        mNotifyManager.notify(notificationId, mBuilder.build());
    }


    //启动通话页面
    private static void launchCallActivity(Context context, AlarmMessageInfo msgInfo) {
        // callPending is set on both branches, before either the notification or the activity
        // start.
        CurrentDevice.callPending = true;
        // CallinActivity is chosen only when getActivityCount is above zero; otherwise
        // LoadingActivity receives the message.
        final Class<?> nextActivityClazz = QvBaseApp
                .getActivityCount() > 0 ? CallinActivity.class : LoadingActivity.class;
        // In the background with notifications enabled, the call becomes a notification through
        // showAlarmNotification instead of an activity start.
        if (CacheKeyUtil.isNotifyEnabled() && QvBaseApp.isBackground()) {// 后台发送报警通知
            showAlarmNotification(context, msgInfo);
        } else {
            Intent intent = new Intent(context, nextActivityClazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("flag", QvBaseApp.isBackground());
            intent.putExtra("intent_alarm_message_info", msgInfo);
            context.startActivity(intent);
        }
        // Cleared on every path here, which opens checkDevice again for the next call push.
        isCalling = false;
    }

    //屏幕是否点亮，未点亮时唤醒屏幕
    private static boolean wakeUpScreen() {
        LogUtil.i("wakeUpScreen");
        PowerManager pm = (PowerManager) QvBaseApp.getInstance().getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            // Without a PowerManager the screen counts as on, so the call launches immediately.
            return true;
        }
        boolean isOn = pm.isScreenOn();
        if (!isOn) {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; the 8000 ms
            // timeout is only a cap, since the lock is released right after.
            int wakeFlags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
            PowerManager.WakeLock wakeLock = pm.newWakeLock(wakeFlags, "call:bright");
            wakeLock.acquire(8000);
            wakeLock.release();
        }
        // Returns the state from before the wake-up, so an off screen still gives false and sends
        // checkDevice to the delayed path.
        return isOn;
    }

}
