/*
 * Drives the app through pushed data messages, built as the messaging service receives them, and
 * checks what a user would meet: the incoming-call screen, ringing and vibration, posted
 * notifications, the call log table and the device picked for live view. Most tests first reach
 * the main tabs, then send pushes through push() and use the shared host to let time pass and to
 * collect the activities reached. The players list is filled by the media player create listener
 * set in listenToPlayers, and ringing() reads only that list, so the listener must be in place
 * before any push. Notifications are read from the Robolectric shadow of the notification manager,
 * and alarm settings from the client core's query callback.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.websocket.ClientCore;

import com.google.firebase.messaging.RemoteMessage;
import com.taltalia.bell.activity.CallinActivity;
import com.taltalia.bell.activity.GuideActivity;
import com.taltalia.bell.activity.LoadingActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.broadcast.NotificationReceiver;
import com.taltalia.bell.push.CacheActivity;
import com.taltalia.bell.push.fcm.MyFirebaseMessagingService;
import com.taltalia.bell.utils.AppPreferences;
import com.tantos.easyvdp.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.CurrentDevice;
import app.database.BellDatabase;
import app.devicemanager.DeviceManager;
import app.player.PlayerManager;
import app.config.DeviceModels;

/** Pushed doorbell calls, motion alarms and their notifications. */
public class PushTest extends AppTest {

    /**
     * FRONT and BACK are serials of doorbells the app knows once started, shown in assertions as
     * Front door and Back gate; SIDE is one it does not know, so its pushes are dropped.
     */
    private static final String FRONT = "0A1B2C3D4E5F60";
    private static final String BACK = "1B2C3D4E5F6071";
    private static final String SIDE = "3D4E5F60718293";
    /**
     * Sent as AlarmTime in every push, and expected back unchanged in the call log and after the
     * notification texts as " (TIME)".
     */
    private static final String TIME = "2026-12-12 10:00:00";

    private final AppHost host = new AppHost();
    /**
     * Every media player created during a test, kept after it stops, so ringing() can look at the
     * state of each one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void listenToPlayers() {
        // Gives any data source a 3000 ms duration and no preparation delay, so the ringtone
        // player can be prepared and started inside the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The live view polls on its own thread: stop it, so that it posts nothing into the next test. */
    @Test
    public void callInFrontRingsAndAcceptOpensPreview() {
        startToMainTabs();
        // Channel 1 of the back gate; the screen shows channels counted from one, so the title
        // asserted below is "Back gate 2".
        push(7, BACK, 1);
        Activity call = host.follow(Duration.ofSeconds(1));
        assertTrue(call instanceof CallinActivity);
        assertEquals("Back gate 2", ((TextView) call.findViewById(R.id.tv_device_name)).getText().toString());
        assertTrue(ringing());
        assertTrue(vibrating(call));

        // Accepting must stop the ringtone, write the push time into the call log and select the
        // device id built as serial, underscore, channel.
        call.findViewById(R.id.iv_accept).performClick();
        assertTrue(host.follow(Duration.ofSeconds(2)) instanceof PreviewActivity);
        assertFalse(ringing());
        assertEquals(TIME, callLog());
        assertEquals(BACK + "_1", DeviceManager.currentChannelDevice.getDeviceId());
    }

    @Test
    public void callClosesOnRefuseBackOrTimeout() {
        startToMainTabs();
        push(7, FRONT, 0);
        Activity call = host.follow(Duration.ofSeconds(1));
        call.findViewById(R.id.iv_refuse).performClick();
        assertTrue(call.isFinishing());
        assertFalse(ringing());

        push(7, FRONT, 0);
        call = host.follow(Duration.ofSeconds(1));
        assertTrue(call instanceof CallinActivity);
        call.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(call.isFinishing());

        push(7, FRONT, 0);
        // Still open after 29 s, closed 2 s later, so the timeout lies between 29 and 31 s; an
        // unanswered call writes no call log row.
        call = host.follow(Duration.ofSeconds(29));
        assertTrue(call instanceof CallinActivity);
        host.follow(Duration.ofSeconds(2));
        assertTrue(call.isFinishing());
        assertFalse(ringing());
        assertTrue(host.current() instanceof MainTabActivity);
        assertNull(callLog());
    }

    @Test
    public void callAnsweredElsewhereClosesRingingScreen() {
        startToMainTabs();
        // Event 7 brings up the call; event 18 for a different doorbell leaves it open, while
        // event 18 for the ringing doorbell closes it with a toast and posts nothing while the app
        // is in front.
        push(7, FRONT, 0);
        Activity call = host.follow(Duration.ofSeconds(1));
        push(18, BACK, 0);
        host.follow(Duration.ofMillis(500));
        assertFalse(call.isFinishing());
        push(18, FRONT, 0);
        host.follow(Duration.ofMillis(500));
        assertTrue(call.isFinishing());
        assertEquals(call.getString(R.string.DM_Ring_Alert_Accepted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, notifications().size());

        // With the app in the background the same answered push is shown as a notification
        // instead, titled with the channel counted from one.
        pressHome();
        push(18, FRONT, 0);
        Notification n = notifications().get(0);
        assertEquals("Front door (1)", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(call.getString(R.string.key_call_answered) + " (" + TIME + ")",
                n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void motionAlarmNotificationOpensAppThroughCacheActivity() throws Exception {
        startToMainTabs();
        // Event 2 is a motion alarm; it only posts a notification, even with the app in front.
        push(2, BACK, 1);
        Notification n = notifications().get(0);
        assertEquals("Back gate (2)", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AppHost.app().getString(R.string.DM_Device_Motion_Push) + " (" + TIME + ")",
                n.extras.getString(Notification.EXTRA_TEXT));
        // Index into the reached list, so only the screens opened by tapping the notification are
        // checked: CacheActivity first, then the loading screen, ending on the main tabs.
        int before = host.reached.size();
        n.contentIntent.send();
        host.follow(Duration.ofSeconds(4));
        assertTrue(reachedAfter(before).get(0) instanceof CacheActivity);
        assertTrue(reachedAfter(before).get(1) instanceof LoadingActivity);
        assertTrue(host.current() instanceof MainTabActivity);
    }

    @Test
    public void callInBackgroundPostsFullScreenNotificationThatOpensTheCall() throws Exception {
        startToMainTabs();
        pressHome();
        // Background plus locked keyguard: the call push must start no activity and post a
        // notification carrying a full-screen intent instead.
        shadowOf(AppHost.app().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        int before = host.reached.size();
        push(7, FRONT, 0);
        host.follow(Duration.ofMillis(500));
        assertEquals(before, host.reached.size());
        Notification n = notifications().get(0);
        assertEquals("Front door (1)", n.extras.getString(Notification.EXTRA_TITLE));
        // The ringtone plays through the notification channel's sound, a resource URI of the ring
        // file, and the channel hides details on the lock screen.
        assertEquals(Uri.parse("android.resource://" + AppHost.app().getPackageName() + "/" + R.raw.ring),
                notificationManager().getNotificationChannel(n.getChannelId()).getSound());
        assertEquals(Notification.VISIBILITY_PRIVATE, notificationManager().getNotificationChannel(n.getChannelId()).getLockscreenVisibility());
        assertEquals(0x7F0E0004, R.raw.ring);

        // The full-screen intent also passes through CacheActivity; the call screen then shows
        // over the lock screen, rings, and the notification is removed.
        n.fullScreenIntent.send();
        Activity call = host.follow(Duration.ofSeconds(1));
        assertTrue(reachedAfter(before).get(0) instanceof CacheActivity);
        assertTrue(call instanceof CallinActivity);
        assertTrue((call.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertTrue(ringing());
        assertEquals(0, notifications().size());
    }

    @Test
    public void callOpenedBeforeDevicesLoadShowsAndStopsRingingWhenClosedBySystem() throws Exception {
        startToMainTabs();
        pressHome();
        shadowOf(AppHost.app().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        push(7, FRONT, 0);
        host.follow(Duration.ofMillis(500));
        // a new process: the device maps are not loaded yet when the call is opened
        com.taltalia.bell.app.BellApplication.devices.clear();
        notifications().get(0).fullScreenIntent.send();
        Activity call = host.follow(Duration.ofSeconds(1));
        assertTrue(call instanceof CallinActivity);
        assertTrue(ringing());
        host.controller(call).pause().stop().destroy();
        assertFalse(ringing());
        assertFalse(vibrating(call));
    }

    @Test
    public void newTokenRegistersWithCloudAndRearmsSavedAlarms() throws Exception {
        startToMainTabs();
        // No alarm types are armed before the token changes.
        assertEquals(0, armedTypes(FRONT + "_0").length);
        AppPreferences.getInstance().setRecordAlarm(FRONT, true);
        // Only FRONT has record alarms saved, so after the new token is registered FRONT channel 0
        // is armed with every record type and BACK stays empty.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-2");
        host.follow(Duration.ofSeconds(2));
        // The token is held in a private field of the client core, so it is read by reflection.
        Field token = ClientCore.class.getDeclaredField("pushToken");
        token.setAccessible(true);
        assertEquals("token-2", token.get(PlayerManager.clientCore));
        assertArrayEquals(DeviceModels.recordTypes, armedTypes(FRONT + "_0"));
        assertEquals(0, armedTypes(BACK + "_0").length);
    }

    @Test
    public void notificationReceiverOpensPreviewOfKnownDoorbellElseMainTabs() {
        startToMainTabs();
        // A known gid with a device id opens the live view of that channel.
        AppHost.app().sendBroadcast(new Intent(AppHost.app(), NotificationReceiver.class)
                .putExtra("gid", BACK).putExtra("device_name", "Back gate")
                .putExtra("device_channels", "1").putExtra("device_id", BACK + "_1"));
        assertTrue(host.follow(Duration.ofSeconds(1)) instanceof PreviewActivity);
        assertEquals(BACK + "_1", DeviceManager.currentChannelDevice.getDeviceId());

        int before = host.reached.size();
        // A gid the app does not know falls back to the main tabs.
        AppHost.app().sendBroadcast(new Intent(AppHost.app(), NotificationReceiver.class)
                .putExtra("gid", "FFFF").putExtra("device_id", "FFFF_0"));
        host.follow(Duration.ofSeconds(1));
        assertTrue(reachedAfter(before).get(0) instanceof MainTabActivity);
    }

    // ---- branches ----

    @Test
    public void callFromUnknownDoorbellIsDroppedAndEmptyListIsRefreshedFirst() {
        // Without the guide flag the launcher ends on the guide screen with an empty device list.
        host.start(AppHost.launcherIntent());
        assertTrue(host.follow(Duration.ofSeconds(3)) instanceof GuideActivity);
        assertTrue(DeviceManager.devices.isEmpty());
        // An unknown doorbell is dropped even after the list is refreshed, so the guide stays in
        // front.
        push(7, SIDE, 0);
        host.follow(Duration.ofSeconds(1));
        assertTrue(host.current() instanceof GuideActivity);

        // A known doorbell still brings up the call, with the name of channel 0 shown as "Front
        // door 1".
        push(7, FRONT, 0);
        Activity call = host.follow(Duration.ofSeconds(1));
        assertTrue(call instanceof CallinActivity);
        assertEquals("Front door 1", ((TextView) call.findViewById(R.id.tv_device_name)).getText().toString());
    }

    @Test
    public void alarmAndAnsweredPushThatStartTheProcessPostOnlyForKnownDoorbells() {
        // nothing started: the device maps are empty, as in a new process
        push(2, SIDE, 0);
        push(18, SIDE, 0);
        host.follow(Duration.ofSeconds(1));
        assertEquals(0, notifications().size());
        push(2, BACK, 1);
        host.follow(Duration.ofSeconds(1));
        assertEquals("Back gate (2)", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // With the device map cleared again, an answered push from a known doorbell still posts,
        // giving two notifications in all.
        com.taltalia.bell.app.BellApplication.devices.clear();
        push(18, FRONT, 0);
        host.follow(Duration.ofSeconds(1));
        assertEquals(2, notifications().size());
    }

    @Test
    public void mutedRingAndVibrationInSettingsAreHonoured() {
        // The checkboxes are found through the main tab screen, so the settings page opened here
        // is part of it; each click toggles one setting.
        MainTabActivity main = startToMainTabs();
        main.findViewById(R.id.iv_setting).performClick();
        host.follow(Duration.ofMillis(500));
        ((CheckBox) main.findViewById(R.id.cb_alarm_sound)).performClick();
        // Sound off: the call screen opens silent but still vibrates; refusing closes it before
        // the next setting is changed.
        push(7, FRONT, 0);
        Activity call = host.follow(Duration.ofSeconds(1));
        assertTrue(call instanceof CallinActivity);
        assertFalse(ringing());
        assertTrue(vibrating(call));
        call.findViewById(R.id.iv_refuse).performClick();

        ((CheckBox) main.findViewById(R.id.cb_alarm_vibration)).performClick();
        // Vibration off as well: neither ring nor vibration.
        push(7, FRONT, 0);
        call = host.follow(Duration.ofSeconds(1));
        assertTrue(call instanceof CallinActivity);
        assertFalse(ringing());
        assertFalse(vibrating(call));
    }

    @Test
    public void secondCallPushWhileCallIsComingOrWatchedIsDropped() {
        startToMainTabs();
        // screen off: the call screen waits 2 s for the display, a second push meanwhile is dropped
        shadowOf(AppHost.app().getSystemService(PowerManager.class)).setIsScreenOn(false);
        push(7, BACK, 1);
        push(7, BACK, 1);
        int before = host.reached.size();
        // Three seconds cover the 2 s wait for the display; only one call screen must appear for
        // the two pushes.
        host.follow(Duration.ofSeconds(3));
        List<Activity> calls = reachedAfter(before);
        assertEquals(1, calls.size());
        assertTrue(calls.get(0) instanceof CallinActivity);

        // the doorbell's video is being watched: its call push is dropped
        calls.get(0).findViewById(R.id.iv_accept).performClick();
        host.follow(Duration.ofSeconds(1));
        assertTrue(host.current() instanceof PreviewActivity);
        // Waits until the live view reports it is playing before sending the same doorbell's call
        // again.
        assertTrue(host.waitFor(() -> CurrentDevice.playing, 10));
        before = host.reached.size();
        push(7, BACK, 1);
        host.follow(Duration.ofSeconds(3));
        assertEquals(before, host.reached.size());
    }

    @Test
    public void callTapOnUnlockedScreenWithNoScreenAliveLogsCallAndOpensPreview() throws Exception {
        // (the locked screen's way, through the full-screen intent to the call, is the background call test)
        push(7, FRONT, 0);
        host.follow(Duration.ofSeconds(1));
        Notification n = notifications().get(0);
        assertNull(n.fullScreenIntent);
        // Tapping it starts from the loading screen, lands on the live view and logs the call with
        // the push time.
        n.contentIntent.send();
        host.follow(Duration.ofSeconds(2));
        assertTrue(host.reached.get(0) instanceof LoadingActivity);
        assertTrue(host.current() instanceof PreviewActivity);
        assertEquals(TIME, callLog());
    }

    private MainTabActivity startToMainTabs() {
        // Marks the guide as seen, so the launcher goes on to the main tabs within 3 s.
        AppPreferences.getInstance().setGuideShown(true);
        host.start(AppHost.launcherIntent());
        Activity main = host.follow(Duration.ofSeconds(3));
        assertTrue(main instanceof MainTabActivity);
        return (MainTabActivity) main;
    }

    /** The user leaves the app with Home: every screen is stopped. */
    private void pressHome() {
        // Every reached screen that is not yet destroyed gets onStop through instrumentation, so
        // the app sees itself in the background.
        for (Activity a : host.reached) {
            if (!a.isDestroyed()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
            }
        }
    }

    /**
     * A view of the activities reached since the given index, used to check what a single action
     * opened.
     */
    private List<Activity> reachedAfter(int index) {
        return host.reached.subList(index, host.reached.size());
    }

    private static NotificationManager notificationManager() {
        return AppHost.app().getSystemService(NotificationManager.class);
    }

    private static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    private static boolean vibrating(Activity activity) {
        // Uses the vibrator of the given activity's context, the one the call screen drives.
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** The alarm types the cloud has armed for a doorbell channel. */
    private int[] armedTypes(String devId) {
        Object[] answer = new Object[1];
        PlayerManager.clientCore.queryAlarmSettings(devId, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = msg.obj;
            }
        });
        host.follow(Duration.ofMillis(100));
        return ((ResponseQueryAlarmSettings) answer[0]).b.devs[0].alarm_events;
    }

    /**
     * Builds the data payload the messaging service reads; for example push(7, BACK, 1) sends
     * AlarmEvent "7", DevChNo "1" and CameraId of BACK plus "_1". Each push is handled by a newly
     * created service instance.
     */
    private static void push(int event, String serial, int channel) {
        Map<String, String> data = new HashMap<>();
        data.put("AlarmEvent", String.valueOf(event));
        data.put("DevUmid", serial);
        data.put("DevChNo", String.valueOf(channel));
        data.put("AlarmTime", TIME);
        data.put("CameraId", serial + "_" + channel);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
    }

    private boolean ringing() {
        // Ringing means any recorded player is in the STARTED state; stopped or released players
        // do not count.
        for (MediaPlayer p : players) {
            if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the _date of the last row in tb_call_log, or null when the table is empty; the
     * cursor closes first, then the database in finally.
     */
    private static String callLog() {
        BellDatabase db = new BellDatabase(AppHost.app());
        try (Cursor c = db.rawQuery("select _date from tb_call_log", null)) {
            return c.moveToLast() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
