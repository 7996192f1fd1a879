/*
 * Drives the app the way a user does: launch, tap a device tile, then use PreviewActivity against
 * doorbell entries from StandInDoorbells, whose fields the tests read and change. Each test uses
 * one AppHost, created on first use by open() or started by the test itself, and kept in the host
 * field. host.follow advances the app and returns the activity the tests treat as current, while
 * host.waitFor polls a condition for up to the given number of seconds. The helpers stand in for
 * the system where the test harness does not act on its own: they pause and resume activities,
 * hand back results and send configuration changes on rotation. NATIVE graphics mode makes drawn
 * bitmaps real, so thumbnails and snapshots have content.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.Player.Source.StandInDoorbells;
import com.quavito.WebrtcAudio;
import com.taltalia.bell.activity.ConfigActivity;
import com.taltalia.bell.activity.DoorPasswordActivity;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.bell.utils.DelayConfig;
import com.tantos.easyvdp.R;

import app.devicemanager.PreviewController;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** Live view: PreviewActivity as the Device tab's thumbnail opens it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest extends AppTest {

    /**
     * Device id used to look up the doorbell entry, to name its thumbnail directory and to key its
     * channel preference; its tile is labelled Back gate.
     */
    private static final String BACK_GATE = "1B2C3D4E5F6071";
    /**
     * Null until open or a test starts it; every helper that calls follow or waitFor needs it set.
     */
    private AppHost host;

    // ---- jobs ----

    @Test
    public void videoPlaysShowsBitRateAndLeavesThumbnailOnDeviceTab() {
        PreviewActivity preview = open("Back gate");
        waitPlaying(preview);
        // The bit rate label must read 64KB/s and the status text must be hidden while the video
        // plays.
        assertEquals("64KB/s", AppHost.text(preview, R.id.tvSpeed));
        assertFalse(visible(preview, R.id.tv_statue));
        File dir = new File(BellApplication.thumbnailPath + BACK_GATE + "/");
        // Exactly one thumbnail file appears under the device's directory.
        assertTrue(host.waitFor(() -> dir.list() != null && dir.list().length == 1, 5));

        Activity main = leave(preview);
        // Switching to the call log tab and back rebuilds the device list, which must now show the
        // saved thumbnail as a bitmap.
        main.findViewById(R.id.iv_callLog).performClick();
        host.follow(Duration.ofMillis(300));
        main.findViewById(R.id.iv_device).performClick();
        host.follow(Duration.ofMillis(300));
        View tile = tile(main, "Back gate");
        assertTrue(((ImageView) tile.findViewById(R.id.camera_thumbnail_image)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void stopPlayAndPreviewTimeFromSettings() {
        // Marks the guide as shown so launch goes straight to the main screen.
        AppPreferences.getInstance().setGuideShown(true);
        host = new AppHost();
        host.start(AppHost.launcherIntent());
        Activity main = host.follow(Duration.ofSeconds(3));
        main.findViewById(R.id.iv_setting).performClick();
        host.follow(Duration.ofMillis(300));
        main.findViewById(R.id.ll_preview_time).performClick();
        host.follow(Duration.ofMillis(300));
        ListView times = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dlg_number_list);
        // Choosing list position 14 gives the 100s label asserted below.
        times.performItemClick(null, 14, 14);
        assertEquals("100s", AppHost.text(main, R.id.tv_preview_time));
        main.findViewById(R.id.iv_device).performClick();
        host.follow(Duration.ofMillis(300));

        PreviewActivity preview = tap(main, "Back gate");
        waitPlaying(preview);
        preview.findViewById(R.id.imagebtn_Stop).performClick();
        assertTrue(host.waitFor(() -> visible(preview, R.id.imagebtn_Play), 5));
        preview.findViewById(R.id.imagebtn_Play).performClick();
        waitPlaying(preview);
        // After 95 s of play the stop button is still shown; 6 s more passes the 100 s limit, and
        // the preview stops with the timeout text and the plain video background.
        host.follow(Duration.ofSeconds(95));
        assertTrue(visible(preview, R.id.imagebtn_Stop));
        host.follow(Duration.ofSeconds(6));
        assertTrue(host.waitFor(() -> visible(preview, R.id.imagebtn_Play), 5));
        assertEquals(preview.getString(R.string.DM_Preview_Timeout) + "(100s)", AppHost.text(preview, R.id.tv_statue));
        assertEquals(preview.getColor(R.color.video_bg), ((ColorDrawable) preview.findViewById(R.id.realPlay_layout).getBackground()).getColor());
    }

    @Test
    public void offlineDoorbellShowsOfflineTextAndLostConnectionReconnects() {
        PreviewActivity garage = open("Garage");
        // The Garage doorbell is offline, so the status shows the offline text together with the
        // play button.
        assertTrue(host.waitFor(() -> garage.getString(R.string.DM_Preview_Devices_Off_Line).equals(AppHost.text(garage, R.id.tv_statue))
                && visible(garage, R.id.tv_statue) && visible(garage, R.id.imagebtn_Play), 5));
        leave(garage);

        PreviewActivity preview = open("Back gate");
        waitPlaying(preview);
        // the doorbell drops off and is back before the app runs again
        StandInDoorbells.Doorbell door = StandInDoorbells.find(BACK_GATE);
        door.online = false;
        // Polls up to 100 times 50 ms, 5 s in all, for the controller to notice the doorbell is
        // gone.
        for (int i = 0; i < 100 && PreviewController.getInstance().isCameraPlaying(); i++) {
            sleep(50);
        }
        assertFalse(PreviewController.getInstance().isCameraPlaying());
        // Set back online before the app retries, so the retry finds the doorbell.
        door.online = true;
        // the preview starts again: the placeholder, then the video
        assertTrue(host.waitFor(() -> preview.findViewById(R.id.realPlay_layout).getBackground() instanceof BitmapDrawable, 5));
        waitPlaying(preview);
    }

    @Test
    public void soundOnAndMute() {
        PreviewActivity preview = open("Back gate");
        waitPlaying(preview);
        assertTrue(visible(preview, R.id.imagebtn_sound));
        preview.findViewById(R.id.imagebtn_sound).performClick();
        // The sound and mute buttons swap places on each click.
        assertTrue(host.waitFor(() -> visible(preview, R.id.imagebtn_mute) && !visible(preview, R.id.imagebtn_sound), 5));
        preview.findViewById(R.id.imagebtn_mute).performClick();
        assertTrue(host.waitFor(() -> visible(preview, R.id.imagebtn_sound) && !visible(preview, R.id.imagebtn_mute), 5));
    }

    @Test
    public void snapshotSavesPictureShownInMediaTab() {
        PreviewActivity preview = open("Back gate");
        waitPlaying(preview);
        preview.findViewById(R.id.imagebtn_screenshot).performClick();
        host.follow(Duration.ofMillis(300));
        // The saved-picture message appears, then one .jpg lands in the image directory.
        assertTrue(AppHost.showsText(preview, preview.getString(R.string.DM_Pic_Saved)));
        File images = new File(BellApplication.getImagePath());
        assertTrue(host.waitFor(() -> images.list() != null && images.list().length == 1, 5));
        assertTrue(images.list()[0].endsWith(".jpg"));
        assertMediaTabShowsFiles(preview);
    }

    @Test
    public void recordingWritesClipShownInMediaTab() {
        PreviewActivity preview = open("Back gate");
        waitPlaying(preview);
        // Recording starts only after the stream mode is known, so the test waits for the mode
        // popup first.
        waitModeKnown(preview);
        preview.findViewById(R.id.imagebtn_video_recording).performClick();
        host.follow(Duration.ofMillis(300));
        assertTrue(visible(preview, R.id.recording_time_show));
        host.follow(Duration.ofSeconds(3));
        // Three seconds of app time shows 00:03 on the chronometer.
        assertEquals("00:03", AppHost.text(preview, R.id.record_chronometer));
        preview.findViewById(R.id.imagebtn_video_recording).performClick();
        host.follow(Duration.ofMillis(300));
        assertFalse(visible(preview, R.id.recording_time_show));
        assertTrue(AppHost.showsText(preview, preview.getString(R.string.DM_End_Record)));
        File[] clips = new File(BellApplication.getVideoPath()).listFiles();
        assertEquals(1, clips.length);
        // One .mp4 longer than 4 bytes, so the clip holds more than an empty header.
        assertTrue(clips[0].getName().endsWith(".mp4") && clips[0].length() > 4);

        // Stopping the video while recording ends the recording on screen too.
        preview.findViewById(R.id.imagebtn_video_recording).performClick();
        host.follow(Duration.ofMillis(300));
        preview.findViewById(R.id.imagebtn_Stop).performClick();
        // Polls up to 5 s for playback to stop, then sleeps 500 ms so the recording ends before
        // the screen is checked.
        for (int i = 0; i < 100 && PreviewController.getInstance().isCameraPlaying(); i++) {
            sleep(50);
        }
        sleep(500);
        assertTrue(host.waitFor(() -> visible(preview, R.id.imagebtn_Play), 5));
        assertFalse(visible(preview, R.id.recording_time_show));
        assertMediaTabShowsFiles(preview);
    }

    @Test
    public void talkDuplexTapAndPushToTalkHold() throws Exception {
        // the first launch (guide path) picks the echo delay; a later launch is a new process
        host = new AppHost();
        host.start(AppHost.launcherIntent());
        // The first launch goes through the guide path and sets the echo delay to 80.
        assertTrue(host.waitFor(() -> DelayConfig.getInstance().getAecmDelay() == 80, 10));
        Field picked = DelayConfig.class.getDeclaredField("instance");
        picked.setAccessible(true);
        // Clearing the DelayConfig singleton and launching again acts like a new process, which
        // must read the delay back from storage.
        picked.set(null, null);
        host.start(AppHost.launcherIntent());
        PreviewActivity preview = open("Back gate");
        waitPlaying(preview);
        StandInDoorbells.Doorbell door = StandInDoorbells.find(BACK_GATE);
        View talk = preview.findViewById(R.id.realplay_talk_btn);
        // In the default duplex mode a tap, down then up, starts talking; a second tap stops it.
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_UP);
        assertTrue(host.waitFor(() -> visible(preview, R.id.talking_time_show) && door.talkBytesReceived > 0, 5));
        Field delay = WebrtcAudio.class.getDeclaredField("aecmDelay");
        delay.setAccessible(true);
        // The audio module got the stored delay, 80, as a short.
        assertEquals((short) 80, delay.get(null));
        host.follow(Duration.ofSeconds(1));
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_UP);
        assertTrue(host.waitFor(() -> !visible(preview, R.id.talking_time_show), 5));

        // push-to-talk, chosen in the doorbell's settings
        ConfigActivity config = openSettings(preview);
        config.findViewById(R.id.ll_select_voice_model).performClick();
        // Item 0 in the voice model list is push-to-talk.
        chooseItem(0);
        closeSettings(preview, config);
        waitPlaying(preview);
        assertTrue(visible(preview, R.id.tv_press_talk));
        // In push-to-talk the talk indicator stays while held, the doorbell keeps receiving bytes,
        // and releasing ends talking.
        touch(talk, MotionEvent.ACTION_DOWN);
        assertTrue(host.waitFor(() -> visible(preview, R.id.talking_time_show), 5));
        long before = door.talkBytesReceived;
        assertTrue(host.waitFor(() -> door.talkBytesReceived > before, 5));
        touch(talk, MotionEvent.ACTION_UP);
        assertTrue(host.waitFor(() -> !visible(preview, R.id.talking_time_show) && visible(preview, R.id.tv_press_talk), 5));
    }

    @Test
    public void unlockWithKeypadPortraitAndFullScreen() {
        PreviewActivity preview = open("Back gate");
        waitPlaying(preview);
        StandInDoorbells.Doorbell door = StandInDoorbells.find(BACK_GATE);
        preview.findViewById(R.id.iv_unlock).performClick();
        // Types 8888 on the portrait keypad; bt_go_3 then opens lock 0 and shows the success text.
        typeCode(preview, "8888", false);
        preview.findViewById(R.id.bt_go_3).performClick();
        assertTrue(host.waitFor(() -> preview.getString(R.string.LV_Lock_Success).equals(AppHost.text(preview, R.id.tv_show_pwd)), 5));
        assertEquals(0, door.lastUnlockedLock);

        // Reset so the full-screen unlock below has to set lock 0 again by itself.
        door.lastUnlockedLock = -1;
        fullScreen(preview);
        preview.findViewById(R.id.horizontal_unlock_btn).performClick();
        assertTrue(visible(preview, R.id.keyboard_preview_full_screen));
        typeCode(preview, "8888", true);
        preview.findViewById(R.id.bt_go_1_full).performClick();
        assertTrue(host.waitFor(() -> preview.getString(R.string.LV_Lock_Success).equals(AppHost.text(preview, R.id.tv_show_pwd_full)), 5));
        assertEquals(0, door.lastUnlockedLock);
    }

    @Test
    public void settingsLockCountTwoOpensSecondLock() {
        PreviewActivity preview = open("Back gate");
        waitPlaying(preview);
        // Before the setting changes, the second lock button is hidden.
        assertFalse(visible(preview, R.id.bt_go_2));
        ConfigActivity config = openSettings(preview);
        config.findViewById(R.id.ll_select_lock_num).performClick();
        // Item 1 in the lock count list gives two locks, so both lock buttons appear.
        chooseItem(1);
        closeSettings(preview, config);
        waitPlaying(preview);
        assertTrue(visible(preview, R.id.bt_go_1) && visible(preview, R.id.bt_go_2));
        preview.findViewById(R.id.iv_unlock).performClick();
        typeCode(preview, "8888", false);
        preview.findViewById(R.id.bt_go_2).performClick();
        assertTrue(host.waitFor(() -> preview.getString(R.string.LV_Lock_Success).equals(AppHost.text(preview, R.id.tv_show_pwd)), 5));
        // The second button opens lock index 1.
        assertEquals(1, StandInDoorbells.find(BACK_GATE).lastUnlockedLock);
    }

    @Test
    public void streamModeFromPopup() {
        PreviewActivity preview = open("Back gate");
        waitPlaying(preview);
        PopupWindow popup = openModePopup(preview);
        ((ViewGroup) popup.getContentView()).getChildAt(1).performClick();
        StandInDoorbells.Doorbell door = StandInDoorbells.find(BACK_GATE);
        assertTrue(host.waitFor(() -> door.streamMode == 1, 5));
        assertFalse(popup.isShowing());
        host.follow(Duration.ofMillis(500));
        // No failure message may follow a supported switch.
        assertFalse(AppHost.showsText(preview, preview.getString(R.string.DM_EditPwd_Fail)));
    }

    @Test
    public void twoChannelDoorbellSwitchesChannel() throws Exception {
        // the preview learns the doorbell's abilities, then its channels
        for (int i = 0; i < 2; i++) {
            PreviewActivity first = open("Back gate");
            waitPlaying(first);
            waitModeKnown(first);
            leave(first);
        }
        PreviewActivity preview = open("Back gate");
        waitPlaying(preview);
        assertTrue(visible(preview, R.id.imagebtn_channel1));
        preview.findViewById(R.id.imagebtn_channel1).performClick();
        // Clicking channel 1 stores channel 2 for this device.
        assertTrue(host.waitFor(() -> AppPreferences.getInstance().getChannel(BACK_GATE) == 2, 5));
        waitPlaying(preview);

        // the doorbell asks for the next channel (P2P function code 2)
        java.lang.reflect.Field f = com.Player.Core.PlayerCore.class.getDeclaredField("p2pDataListener");
        f.setAccessible(true);
        ((com.Player.Source.OnP2PDataListener) f.get(null)).callBackDataEx(2, 0, new byte[]{0, 2}, 0);
        assertTrue(host.waitFor(() -> AppPreferences.getInstance().getChannel(BACK_GATE) == 1, 5));
        waitPlaying(preview);
    }

    @Test
    public void fullScreenAutoHidesAndReturnsToPortrait() {
        PreviewActivity preview = open("Back gate");
        waitPlaying(preview);
        fullScreen(preview);
        assertTrue(visible(preview, R.id.horizontal_operate_layout));
        assertFalse(visible(preview, R.id.rl_layout));
        assertTrue(visible(preview, R.id.horizontal_toolbar));
        // After 6 s with no touch the landscape toolbar hides; tapping the video shows it again.
        host.follow(Duration.ofSeconds(6));
        assertFalse(visible(preview, R.id.horizontal_toolbar));
        preview.findViewById(R.id.lv_preview).performClick();
        assertTrue(visible(preview, R.id.horizontal_toolbar));
        preview.findViewById(R.id.btn_horizontal_back).performClick();
        // The back button only requests portrait; rotate then sends the configuration change,
        // which swaps the layouts.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, preview.getRequestedOrientation());
        rotate(preview, Configuration.ORIENTATION_PORTRAIT);
        assertTrue(visible(preview, R.id.rl_layout));
        assertFalse(visible(preview, R.id.horizontal_operate_layout));
    }

    @Test
    public void factoryPasswordWarnsAndOffersDoorPassword() {
        PreviewActivity preview = open("Front door");
        // Front door still has its factory password, so a warning dialog appears while the play
        // button is shown.
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.showsText(warning.getWindow().getDecorView(), preview.getString(R.string.key_default_password_modify_hint)));
        assertTrue(host.waitFor(() -> visible(preview, R.id.imagebtn_Play), 5));
        // Accepting opens DoorPasswordActivity with the default-password extra set to true.
        warning.findViewById(R.id.yes).performClick();
        Activity door = host.follow(Duration.ofMillis(500));
        assertTrue(door instanceof DoorPasswordActivity);
        assertTrue(door.getIntent().getBooleanExtra("intent_default_password", false));
    }

    // ---- branches ----

    @Test
    public void wrongUnlockCodeAndRefusedUnlock() {
        PreviewActivity preview = open("Back gate");
        waitPlaying(preview);
        StandInDoorbells.Doorbell door = StandInDoorbells.find(BACK_GATE);
        preview.findViewById(R.id.iv_unlock).performClick();
        // A wrong code shows the code error text without asking the doorbell.
        typeCode(preview, "1234", false);
        preview.findViewById(R.id.bt_go_3).performClick();
        assertTrue(host.waitFor(() -> preview.getString(R.string.LV_LockPwd_Error).equals(AppHost.text(preview, R.id.tv_show_pwd)), 5));
        // the doorbell's password was changed elsewhere: the doorbell refuses
        door.password = "9999";
        typeCode(preview, "8888", false);
        preview.findViewById(R.id.bt_go_3).performClick();
        assertTrue(host.waitFor(() -> preview.getString(R.string.LV_Lock_Fail).equals(AppHost.text(preview, R.id.tv_show_pwd)), 5));
        assertEquals(-1, door.lastUnlockedLock);
    }

    @Test
    public void unlockCodeKeepsToTheSixteenDigitsShown() {
        StandInDoorbells.Doorbell door = StandInDoorbells.find(BACK_GATE);
        // A sixteen-digit code; the test types a seventeenth digit, which must be dropped for the
        // unlock to succeed.
        door.password = "1234567890123456";
        PreviewActivity preview = open("Back gate");
        waitPlaying(preview);
        preview.findViewById(R.id.iv_unlock).performClick();
        typeCode(preview, door.password + "7", false);
        preview.findViewById(R.id.bt_go_3).performClick();
        assertTrue(host.waitFor(() -> preview.getString(R.string.LV_Lock_Success).equals(AppHost.text(preview, R.id.tv_show_pwd)), 5));
    }

    @Test
    public void streamModeNotSupported() {
        StandInDoorbells.Doorbell door = StandInDoorbells.find(BACK_GATE);
        // The ability string the test comment says lacks the stream-mode switch; a switch attempt
        // must fail and leave mode 0.
        door.ability = "8603"; // no stream-mode switch
        PreviewActivity preview = open("Back gate");
        waitPlaying(preview);
        ((ViewGroup) openModePopup(preview).getContentView()).getChildAt(2).performClick();
        host.follow(Duration.ofMillis(300));
        assertTrue(AppHost.showsText(preview, preview.getString(R.string.DM_EditPwd_Fail)));
        assertEquals(0, door.streamMode);
    }

    @Test
    public void talkWithoutPermission() {
        PreviewActivity preview = open("Back gate");
        waitPlaying(preview);
        // Permissions are refused only after the preview is playing, so the refusal hits the talk
        // request alone.
        host.grantPermissions = false;
        View talk = preview.findViewById(R.id.realplay_talk_btn);
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_UP);
        host.follow(Duration.ofSeconds(1));
        assertFalse(visible(preview, R.id.talking_time_show));
        // Nothing reaches the doorbell, a toast appears and the video goes on.
        assertEquals(0, StandInDoorbells.find(BACK_GATE).talkBytesReceived);
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        // the preview goes on
        assertTrue(visible(preview, R.id.imagebtn_Stop));
    }

    // ---- helpers ----

    private PreviewActivity open(String name) {
        AppPreferences.getInstance().setGuideShown(true);
        // The host starts only once per test; later calls reuse it and follow for 3 s to reach the
        // main screen.
        if (host == null) {
            host = new AppHost();
            host.start(AppHost.launcherIntent());
        }
        Activity main = host.follow(Duration.ofSeconds(3));
        return tap(main, name);
    }

    private PreviewActivity tap(Activity main, String name) {
        tile(main, name).findViewById(R.id.camera_thumbnail_image).performClick();
        // 100 ms is enough for the tile click to start the preview; any other activity fails with
        // its description.
        Activity next = host.follow(Duration.ofMillis(100));
        assertTrue(String.valueOf(next), next instanceof PreviewActivity);
        return (PreviewActivity) next;
    }

    private View tile(Activity main, String name) {
        ListView list = main.findViewById(R.id.lanListview);
        // Up to 50 measure and layout passes at 1080x4000, with 100 ms of app time between them,
        // so the ListView creates child rows once the adapter has data; the tall height lets every
        // row fit.
        for (int n = 0; n < 50; n++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View tile = list.getChildAt(i);
                if (name.equals(((TextView) tile.findViewById(R.id.camera_name_text)).getText().toString())) {
                    return tile;
                }
            }
            host.follow(Duration.ofMillis(100));
        }
        // No tile with that exact name after all passes fails the test.
        throw new AssertionError("no tile " + name);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes an assertion failure rather than a silent early return.
            throw new AssertionError(e);
        }
    }

    /** The video shows (bit rate, stop button, placeholder gone); then the app's threads settle. */
    private void waitPlaying(PreviewActivity preview) {
        // Playing means the 64KB/s label, the stop button and a plain color background, with the
        // placeholder bitmap gone; the wait lasts up to 10 s.
        assertTrue(host.waitFor(() -> "64KB/s".equals(AppHost.text(preview, R.id.tvSpeed)) && visible(preview, R.id.imagebtn_Stop)
                && preview.findViewById(R.id.realPlay_layout).getBackground() instanceof ColorDrawable, 10));
        // Three rounds of 100 ms app time plus 100 ms real sleep let background threads finish
        // what they started.
        for (int i = 0; i < 3; i++) {
            host.follow(Duration.ofMillis(100));
            sleep(100);
        }
    }

    /** The mode popup opens once the preview has read the doorbell's settings. */
    private PopupWindow openModePopup(PreviewActivity preview) {
        assertTrue(host.waitFor(() -> {
            // The click is repeated inside the poll because the popup only opens once the preview
            // has read the doorbell's settings.
            preview.findViewById(R.id.ibt_switch_preview_mode).performClick();
            PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        }, 10));
        return shadowOf(AppHost.app()).getLatestPopupWindow();
    }

    private void waitModeKnown(PreviewActivity preview) {
        // Opening and closing the popup proves the mode is known without changing it.
        openModePopup(preview).dismiss();
    }

    private static boolean visible(Activity activity, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Each call sends one event at (10, 10), so a tap is two calls, down then up.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
    }

    private static void typeCode(Activity activity, String code, boolean full) {
        int[] keys = full
                ? new int[]{R.id.key0_full, R.id.key1_full, R.id.key2_full, R.id.key3_full, R.id.key4_full,
                R.id.key5_full, R.id.key6_full, R.id.key7_full, R.id.key8_full, R.id.key9_full}
                : new int[]{R.id.iv_key0, R.id.iv_key1, R.id.iv_key2, R.id.iv_key3, R.id.iv_key4,
                R.id.iv_key5, R.id.iv_key6, R.id.iv_key7, R.id.iv_key8, R.id.iv_key9};
        for (char c : code.toCharArray()) {
            // Each character is indexed as c - '0', so the code must be digits only; keys[0] is
            // key 0.
            activity.findViewById(keys[c - '0']).performClick();
        }
    }

    /** The system's part of a rotation: the activity handles orientation changes itself. */
    private static void rotate(Activity activity, int orientation) {
        // Works on a copy, so the activity's own configuration object is not changed before it
        // handles the new one.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        activity.onConfigurationChanged(config);
    }

    private void fullScreen(PreviewActivity preview) {
        preview.findViewById(R.id.fullscreen_btn).performClick();
        // The button only requests landscape; rotate then delivers the configuration change.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, preview.getRequestedOrientation());
        rotate(preview, Configuration.ORIENTATION_LANDSCAPE);
    }

    private ConfigActivity openSettings(PreviewActivity preview) {
        preview.findViewById(R.id.iv_device_setting).performClick();
        // The pause the system would do when the settings screen covers the preview is called by
        // hand.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(preview);
        Activity config = host.follow(Duration.ofSeconds(1));
        assertTrue(String.valueOf(config), config instanceof ConfigActivity);
        return (ConfigActivity) config;
    }

    private void closeSettings(PreviewActivity preview, ConfigActivity config) {
        config.findViewById(R.id.iv_back).performClick();
        // Hands the settings result back to the preview, then resumes it, as the system would
        // after the settings screen finishes.
        shadowOf(preview).receiveResult(new android.content.Intent(preview, ConfigActivity.class),
                shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(preview);
        host.follow(Duration.ofMillis(300));
    }

    private void chooseItem(int position) {
        // Waits for the choice dialog, clicks the item, then lets the app apply it.
        host.follow(Duration.ofMillis(200));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev);
        list.performItemClick(null, position, position);
        host.follow(Duration.ofMillis(200));
    }

    /** Back to the main screen; the system pauses the preview as it finishes. */
    private Activity leave(PreviewActivity preview) {
        preview.findViewById(R.id.iv_back).performClick();
        // Pauses the preview by hand as it finishes, then follows to the main screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(preview);
        return host.follow(Duration.ofSeconds(1));
    }

    private void assertMediaTabShowsFiles(PreviewActivity preview) {
        Activity main = leave(preview);
        main.findViewById(R.id.iv_file).performClick();
        host.follow(Duration.ofSeconds(1));
        android.widget.GridView grid = main.findViewById(R.id.file_grid);
        // The Media tab's grid must list at least one file.
        assertNotEquals(0, grid.getAdapter().getCount());
    }
}
