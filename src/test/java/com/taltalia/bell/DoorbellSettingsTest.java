/*
 * Walks the doorbell settings screens the way a user reaches them, driving real activities through
 * AppHost and checking both the screens and the records the app changed. openSettings launches the
 * app, opens the Back gate's live view from its thumbnail, waits until the doorbell's abilities
 * are cached, optionally runs a setup step, then taps the settings icon and waits for the
 * stream-mode label. Every tap is followed by a 200 ms run of the app. Results are read from
 * toasts, dialogs, AppPreferences, DeviceManager, the StandInDoorbells record for SERIAL, and
 * cloud queries through PlayerManager.clientCore whose replies arrive on the main looper.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.Player.Source.StandInDoorbells;
import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.websocket.ClientCore;
import com.taltalia.bell.activity.ConfigActivity;
import com.taltalia.bell.activity.DeviceUpgradeActivity;
import com.taltalia.bell.activity.DoorDelayActivity;
import com.taltalia.bell.activity.DoorPasswordActivity;
import com.taltalia.bell.activity.EditActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.bell.widget.MySeekbar;
import com.tantos.easyvdp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.config.DeviceModels;
import app.devicemanager.DeviceManager;
import app.player.PlayerManager;

/**
 * Doorbell settings, reached as the user does: main tabs -> Device tab -> the doorbell's
 * thumbnail -> live view -> settings icon.
 */
public class DoorbellSettingsTest extends AppTest {

    /**
     * Serial of the doorbell listed as Back gate; its cloud channels are addressed as this serial
     * plus _0 and _1.
     */
    private static final String SERIAL = "1B2C3D4E5F6071";
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh host and a fresh list
     * of reached activities.
     */
    private final AppHost host = new AppHost();
    /**
     * Set by openSettings; kept so a test can hand the settings page's result back to the live
     * view.
     */
    private PreviewActivity preview;

    private StandInDoorbells.Doorbell doorbell() {
        return StandInDoorbells.find(SERIAL);
    }

    @Test
    public void openLoadsAlarmSettingsFrameModeAndFirmware() {
        // Set before openSettings because the settings page reads the mode and firmware when it
        // opens; mode 1 must show the DM_Preview_AoWithVo_10 label.
        doorbell().streamMode = 1;
        doorbell().latestFirmware = "V2.2.0";
        // Another phone arms channel _0 with recordTypes just before the settings icon is tapped,
        // so the page must read the cloud on open: ring alert on, motion alert off.
        ConfigActivity config = openSettings(() -> armOnCloud(SERIAL + "_0", DeviceModels.recordTypes));
        assertSwitch(config, R.id.iv_ring_alert, true);
        assertSwitch(config, R.id.iv_move_alert, false);
        assertEquals(config.getString(R.string.DM_Preview_AoWithVo_10), AppHost.text(config, R.id.tv_bit_str_cur));
        // V2.2.0 is newer than the doorbell's firmware, so the upgrade badge appears once the
        // version check answers.
        assertTrue(host.waitFor(() -> config.findViewById(R.id.iv_upgrade_icon).getVisibility() == View.VISIBLE, 20));
    }

    @Test
    public void alertSwitchesArmAndDisarmEachChannelOnCloud() {
        ConfigActivity config = openSettings(null);
        // Cloud types after each of the four taps: ring on gives recordTypes, then motion on gives
        // alarmTypes, ring off leaves liveTypes, and motion off leaves emptyTypes.
        int[][] expected = {DeviceModels.recordTypes, DeviceModels.alarmTypes, DeviceModels.liveTypes, DeviceModels.emptyTypes};
        int[] taps = {R.id.iv_ring_alert, R.id.iv_move_alert, R.id.iv_ring_alert, R.id.iv_move_alert};
        int[] toasts = {R.string.DM_OpenPush_Success, R.string.DM_OpenMotionPush_Success,
                R.string.DM_ClosePush_Success, R.string.DM_CloseMotionPush_Success};
        for (int i = 0; i < taps.length; i++) {
            config.findViewById(taps[i]).performClick();
            // Copied into a local because the lambda below needs an effectively final value.
            int toast = toasts[i];
            assertTrue(host.waitFor(() -> config.getString(toast).equals(ShadowToast.getTextOfLatestToast()), 20));
            // Both channels are checked, so one switch tap must arm or disarm channel _0 and
            // channel _1 alike.
            assertArrayEquals(expected[i], armedOnCloud(SERIAL + "_0"));
            assertArrayEquals(expected[i], armedOnCloud(SERIAL + "_1"));
            // Ring is on for taps 0 and 1; motion is on for taps 1 and 2, after it was turned on
            // and before it was turned off.
            assertSwitch(config, R.id.iv_ring_alert, i < 2);
            assertSwitch(config, R.id.iv_move_alert, i == 1 || i == 2);
        }
    }

    @Test
    public void syncTimeSendsPhoneTimeToDoorbell() {
        ConfigActivity config = openSettings(null);
        // Seconds before the tap; the doorbell is given local time, so the expected value is UTC
        // seconds plus the zone offset, e.g. 1000 plus 3600 for a zone one hour ahead gives about
        // 4600, within 120 seconds.
        long before = System.currentTimeMillis() / 1000L;
        tap(config, R.id.bt_syn_time);
        assertTrue(host.waitFor(() -> config.getString(R.string.DM_Synchronization_Success).equals(ShadowToast.getTextOfLatestToast()), 20));
        long offset = java.util.TimeZone.getDefault().getOffset(before * 1000L) / 1000L;
        assertTrue(Math.abs(doorbell().syncedTime - (before + offset)) < 120);
    }

    @Test
    public void streamModeChoiceSetsDoorbellAndLabel() {
        ConfigActivity config = openSettings(null);
        tap(config, R.id.ll_bit_str_switch);
        // Row 2 of the choice dialog must both label the page DM_Preview_PicWithVo and set the
        // doorbell's mode to 2.
        choose(2);
        assertTrue(host.waitFor(() -> config.getString(R.string.DM_Preview_PicWithVo).equals(AppHost.text(config, R.id.tv_bit_str_cur)), 20));
        assertEquals(2, doorbell().streamMode);
    }

    @Test
    public void lockCountAndTalkModeSavedAndLockCountBackToLiveView() {
        ConfigActivity config = openSettings(null);
        tap(config, R.id.ll_select_lock_num);
        // Row 1 stands for two locks; the count is saved per serial in AppPreferences.
        choose(1);
        assertEquals("2", AppHost.text(config, R.id.tv_lock_num));
        assertEquals(2, AppPreferences.getInstance().getLockNum(SERIAL));
        tap(config, R.id.ll_select_voice_model);
        choose(0);
        assertEquals(config.getString(R.string.DM_Push_Talk), AppHost.text(config, R.id.tv_voice_model));
        assertTrue(AppPreferences.getInstance().isPushTalk(SERIAL));

        // Robolectric does not pass a finished activity's result on by itself, so the test hands
        // ConfigActivity's result code and intent to the live view and resumes it.
        tap(config, R.id.iv_back);
        assertTrue(config.isFinishing());
        shadowOf(preview).receiveResult(new Intent(preview, ConfigActivity.class),
                shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(preview);
        host.follow(Duration.ofSeconds(1));
        // With two locks saved, the live view shows both door buttons.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.bt_go_2).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.bt_go_1).getVisibility());
    }

    @Test
    public void editInfoSavesNameOnCloudAndDeviceTabShowsIt() {
        ConfigActivity config = openSettings(null);
        tap(config, R.id.ll_edit_info);
        EditActivity edit = (EditActivity) host.follow(Duration.ofSeconds(1));
        tap(edit, R.id.iv_edit);
        EditText name = edit.findViewById(R.id.et_device_name);
        // An empty name is refused on the page with the dlg_name_empty toast, checked at once with
        // no cloud reply awaited.
        name.setText("");
        tap(edit, R.id.iv_save);
        assertEquals(edit.getString(R.string.dlg_name_empty), ShadowToast.getTextOfLatestToast());

        name.setText("Rear gate");
        tap(edit, R.id.iv_save);
        assertTrue(host.waitFor(() -> edit.getString(R.string.DM_ModifyInfo_Success).equals(ShadowToast.getTextOfLatestToast()), 20));
        assertTrue(edit.isFinishing());
        // The new name is read back from the cloud node, not from the page.
        assertEquals("Rear gate", cloudNode(SERIAL).node_name);

        // The main tabs from the first launch are still open; tapping the Device tab reloads the
        // list there.
        Activity main = mainTabs();
        tap(main, R.id.iv_device);
        host.follow(Duration.ofSeconds(1));
        ListView list = main.findViewById(R.id.lanListview);
        assertTrue(host.waitFor(() -> AppHost.findRow(list, "Rear gate") != null, 20));
        // The old name must be gone, so the row was renamed rather than added.
        assertNull(AppHost.findRow(list, "Back gate"));
    }

    @Test
    public void editInfoRefusedByCloudFailsAndStays() {
        ConfigActivity config = openSettings(null);
        tap(config, R.id.ll_edit_info);
        EditActivity edit = (EditActivity) host.follow(Duration.ofSeconds(1));
        tap(edit, R.id.iv_edit);
        ((EditText) edit.findViewById(R.id.et_device_name)).setText("Rear gate");
        // The doorbell was taken out of the account meanwhile: the cloud refuses the change.
        ClientCore.getInstance().deleteNodeInfo(SERIAL, TFileListNode.NODE_KIND_DEVICE, 1, new Handler(Looper.getMainLooper()));
        tap(edit, R.id.iv_save);
        assertTrue(host.waitFor(() -> edit.getString(R.string.DM_EditPwd_Fail).equals(ShadowToast.getTextOfLatestToast()), 20));
        // On failure the edit page stays open so the user can retry.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void changePasswordStoresItOnDoorbellAndDevice() {
        ConfigActivity config = openSettings(null);
        tap(config, R.id.ll_modify_password);
        DoorPasswordActivity page = (DoorPasswordActivity) host.follow(Duration.ofSeconds(1));
        // 8888 matches the doorbell's current password, so the change goes through and is also
        // copied into DeviceManager.currentDevice.
        enterPasswords(page, "8888", "4321", "4321");
        assertTrue(host.waitFor(() -> page.getString(R.string.DM_EditPwd_Success).equals(ShadowToast.getTextOfLatestToast()), 20));
        assertTrue(page.isFinishing());
        assertEquals("4321", doorbell().password);
        assertEquals("4321", DeviceManager.currentDevice.getPwd());
    }

    @Test
    public void changePasswordRefusals() {
        ConfigActivity config = openSettings(null);
        tap(config, R.id.ll_modify_password);
        DoorPasswordActivity page = (DoorPasswordActivity) host.follow(Duration.ofSeconds(1));
        // The first two cases are checked right after the tap without waiting, so the page decides
        // them itself before anything is sent.
        enterPasswords(page, "8888", "", "");
        assertEquals(page.getString(R.string.DM_Input_Pwd), ShadowToast.getTextOfLatestToast());
        // A confirmation that differs from the new password is answered with the
        // DM_Device_OldPwd_Error toast.
        enterPasswords(page, "8888", "4321", "4322");
        assertEquals(page.getString(R.string.DM_Device_OldPwd_Error), ShadowToast.getTextOfLatestToast());
        // A wrong old password passes the page's checks and is refused by the doorbell, leaving
        // the page open and the password 8888.
        enterPasswords(page, "1111", "4321", "4321");
        assertTrue(host.waitFor(() -> page.getString(R.string.DM_EditPwd_Fail).equals(ShadowToast.getTextOfLatestToast()), 20));
        assertFalse(page.isFinishing());
        assertEquals("8888", doorbell().password);
    }

    @Test
    public void doorDelaySavesSliderStepAndEachDoorbellReopensAtIt() {
        // Slider positions and ids are derived from the screen width; for a width of 320, x = 160
        // saves step 50 and x = 80 saves step 19.
        int width = AppHost.app().getResources().getDisplayMetrics().widthPixels;
        // A gid never saved shows an empty value row.
        DoorDelayActivity page = openDoorDelay("never saved");
        assertEquals("", AppHost.text(page, R.id.tv_delay_time));
        // Down and up with no move leave the thumb in place, so selected reports step 0 with id
        // width / 10, e.g. 32 for a width of 320.
        touch(page, width / 2, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(width / 10, MySeekbar.selected.getId());
        assertEquals("0", MySeekbar.selected.getName());
        // Dragged back past the left end: step 0 with the thumb at the left end.
        touch(page, width / 2, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE);
        touch(page, 0, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        assertEquals(width / 10, MySeekbar.selected.getId());
        saveDoorDelay(SERIAL, width / 2, "50");
        saveDoorDelay("second", width / 4, "19");
        // Saved again unmoved, the first doorbell keeps its own step.
        tap(openDoorDelay(SERIAL), R.id.iv_save_door_delay);
        // Each row: gid, expected step label, expected thumb id, which equals the x it was saved
        // at.
        for (String[] saved : new String[][]{{SERIAL, "50", "" + width / 2}, {"second", "19", "" + width / 4}}) {
            page = openDoorDelay(saved[0]);
            assertEquals(saved[1], AppHost.text(page, R.id.tv_delay_time));
            // A tap with no move reports the thumb's current place, so it shows where the page
            // reopened the slider.
            touch(page, 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
            assertEquals(saved[1], MySeekbar.selected.getName());
            assertEquals(Integer.parseInt(saved[2]), MySeekbar.selected.getId());
        }
    }

    private DoorDelayActivity openDoorDelay(String gid) {
        // The gid extra is the key the delay is saved under, so each gid keeps its own step.
        return host.start(new Intent(AppHost.app(), DoorDelayActivity.class).putExtra("gid", gid));
    }

    /** Drags the slider to x; the value row shows the step on release, and Save stores it. */
    private void saveDoorDelay(String gid, int x, String step) {
        DoorDelayActivity page = openDoorDelay(gid);
        touch(page, x, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        assertEquals(step, AppHost.text(page, R.id.tv_delay_time));
        tap(page, R.id.iv_save_door_delay);
        // This toast text is a literal, not a string resource.
        assertEquals("Save successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    /**
     * Each action becomes a new MotionEvent at (x, 20) stamped with the current uptime; the
     * actions in one call make one gesture.
     */
    private static void touch(Activity page, int x, int... actions) {
        View slider = page.findViewById(R.id.seekbar_cloud_step);
        for (int action : actions) {
            long now = SystemClock.uptimeMillis();
            slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 20, 0));
        }
    }

    @Test
    public void firmwareUpgradeRunsToNewVersion() {
        // Set only in the tests that accept the confirm dialog, so the flow past it finds storage
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        doorbell().latestFirmware = "V2.2.0";
        DeviceUpgradeActivity page = openUpgrade();
        // Versions show with each part padded to three digits: V2.2.0 appears as V002R002B000, and
        // the doorbell's V2.1.0 as V002R001B000.
        assertTrue(host.waitFor(() -> "V002R002B000".equals(AppHost.text(page, R.id.tv_new_version)), 20));
        assertEquals("V002R001B000", AppHost.text(page, R.id.tv_current_version));
        tap(page, R.id.bt_upgrade);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        android.widget.ProgressBar bar = progress.findViewById(R.id.my_progress);
        // Records each distinct positive progress value while polling until the dialog closes; a
        // non-empty list proves intermediate progress was shown.
        List<Integer> seen = new ArrayList<>();
        assertTrue(host.waitFor(() -> {
            if (bar.getProgress() > 0 && !seen.contains(bar.getProgress())) {
                seen.add(bar.getProgress());
            }
            return !progress.isShowing();
        }, 20));
        assertFalse(seen.isEmpty());
        assertEquals(page.getString(R.string.K2688_upgradeSuccess_1), dialogMessage());
        assertEquals("V002R002B000", AppHost.text(page, R.id.tv_current_version));
        assertEquals("V2.2.0", doorbell().firmware);
    }

    @Test
    public void newerFirmwareAfterAnUpgradeIsOffered() {
        // an earlier upgrade left the cached pair at (current, current)
        AppPreferences.getInstance().saveVersionInfo(SERIAL, "002001000", "002001000");
        // The fresh check must replace the cached latest version, so the tap offers the K2687
        // confirmation instead of saying the firmware is up to date.
        doorbell().latestFirmware = "V2.2.0";
        DeviceUpgradeActivity page = openUpgrade();
        assertTrue(host.waitFor(() -> "V002R002B000".equals(AppHost.text(page, R.id.tv_new_version)), 20));
        tap(page, R.id.bt_upgrade);
        assertEquals(page.getString(R.string.K2687_upgradeInfo), dialogMessage());
    }

    @Test
    public void firmwareUpgradeRefusals() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        doorbell().latestFirmware = "V2.2.0";
        // A busy flag must end in the K2694 dialog after confirming; the second pass sets
        // upgrading instead and expects K2693.
        doorbell().upgradeBusy = true;
        DeviceUpgradeActivity page = openUpgrade();
        assertTrue(host.waitFor(() -> "V002R002B000".equals(AppHost.text(page, R.id.tv_new_version)), 20));
        tap(page, R.id.bt_upgrade);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(host.waitFor(() -> page.getString(R.string.K2694_server_busy).equals(dialogMessage()), 20));

        doorbell().upgradeBusy = false;
        doorbell().upgrading = true;
        tap(page, R.id.bt_upgrade);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(host.waitFor(() -> page.getString(R.string.K2693_upgrading).equals(dialogMessage()), 20));
        // Neither refusal may change the doorbell's firmware.
        assertEquals("V2.1.0", doorbell().firmware);
    }

    @Test
    public void noNewerFirmwareSaysLatest() {
        ConfigActivity config = openSettings(null);
        // Without a newer firmware the badge stays hidden and the new-version row shows the
        // current version.
        assertEquals(View.GONE, config.findViewById(R.id.iv_upgrade_icon).getVisibility());
        tap(config, R.id.ll_upgrade);
        DeviceUpgradeActivity page = (DeviceUpgradeActivity) host.follow(Duration.ofSeconds(1));
        assertTrue(host.waitFor(() -> "V002R001B000".equals(AppHost.text(page, R.id.tv_new_version)), 20));
        tap(page, R.id.bt_upgrade);
        assertEquals(page.getString(R.string.K2685_isNewVersion), dialogMessage());
    }

    @Test
    public void deleteRemovesDoorbellFromCloudAndMainTabs() {
        ConfigActivity config = openSettings(null);
        tap(config, R.id.bt_del_device);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion opens a fresh MainTabActivity, so the one from launch does not count.
        assertTrue(host.waitFor(() -> host.current() instanceof MainTabActivity && host.current() != mainTabs(), 20));
        assertNull(cloudNode(SERIAL));
        ListView list = host.current().findViewById(R.id.lanListview);
        // Waiting for Front door ensures the list has loaded before Back gate's absence is
        // checked.
        assertTrue(host.waitFor(() -> AppHost.findRow(list, "Front door") != null, 20));
        assertNull(AppHost.findRow(list, "Back gate"));
    }

    @Test
    public void alertsOnBlockEditAndDelete() {
        ConfigActivity config = openSettings(null);
        tap(config, R.id.iv_move_alert);
        assertTrue(host.waitFor(() -> config.getString(R.string.DM_OpenMotionPush_Success).equals(ShadowToast.getTextOfLatestToast()), 20));
        // Kept so the check below proves no confirm dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(config, R.id.bt_del_device);
        assertEquals(config.getString(R.string.DM_Turn_Off_Ring_Alerts_First), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == before);

        // Cleared so the next check cannot pass on the toast shown by the delete tap.
        ShadowToast.reset();
        tap(config, R.id.ll_edit_info);
        EditActivity edit = (EditActivity) host.follow(Duration.ofSeconds(1));
        tap(edit, R.id.iv_edit);
        assertEquals(edit.getString(R.string.DM_Turn_Off_Ring_Alerts_First), ShadowToast.getTextOfLatestToast());
        // With an alert on, the name field stays disabled and the node stays on the cloud.
        assertFalse(edit.findViewById(R.id.et_device_name).isEnabled());
        assertTrue(cloudNode(SERIAL) != null);
    }

    /** The live view's poll thread outlives the test (a new process would not have it). */
    // ---- helpers ----

    /** Launches the app and opens the Back gate's settings; before runs just before the settings icon is tapped. */
    private ConfigActivity openSettings(Runnable before) {
        AppPreferences.getInstance().setGuideShown(true);
        host.start(AppHost.launcherIntent());
        Activity main = host.follow(Duration.ofSeconds(3));
        ListView list = main.findViewById(R.id.lanListview);
        // The list fills asynchronously; the row must exist before its thumbnail is clicked.
        assertTrue(host.waitFor(() -> AppHost.findRow(list, "Back gate") != null, 20));
        AppHost.findRow(list, "Back gate").findViewById(R.id.camera_thumbnail_image).performClick();
        preview = (PreviewActivity) host.follow(Duration.ofSeconds(2));
        // the live view reads the doorbell first (its abilities gate the settings' stream mode)
        assertTrue(host.waitFor(() -> AppPreferences.getInstance().getDeviceAbility(SERIAL).hasStreamMode(), 20));
        // The setup step runs after the abilities are cached but before the settings page opens
        // and reads its state.
        if (before != null) {
            before.run();
        }
        tap(preview, R.id.iv_device_setting);
        ConfigActivity config = (ConfigActivity) host.follow(Duration.ofSeconds(1));
        // A filled stream-mode label means the page finished loading its settings.
        assertTrue(host.waitFor(() -> AppHost.text(config, R.id.tv_bit_str_cur).length() > 0, 20));
        return config;
    }

    /** The main tabs the app opened at its start. */
    private Activity mainTabs() {
        // host.reached keeps activities in the order reached, so the first MainTabActivity is the
        // one from launch; null if none was reached.
        for (Activity a : host.reached) {
            if (a instanceof MainTabActivity) {
                return a;
            }
        }
        return null;
    }

    private DeviceUpgradeActivity openUpgrade() {
        ConfigActivity config = openSettings(null);
        // Waits for the upgrade badge, so it only suits tests that set a newer firmware.
        assertTrue(host.waitFor(() -> config.findViewById(R.id.iv_upgrade_icon).getVisibility() == View.VISIBLE, 20));
        tap(config, R.id.ll_upgrade);
        return (DeviceUpgradeActivity) host.follow(Duration.ofSeconds(1));
    }

    /** A user's tap, after which the app runs on (no two taps fall in one looper turn). */
    private void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Running the app 200 ms after each tap lets its reactions settle before the next step or
        // check.
        host.follow(Duration.ofMillis(200));
    }

    private void enterPasswords(DoorPasswordActivity page, String old, String pwd, String confirm) {
        ((EditText) page.findViewById(R.id.et_old_pass)).setText(old);
        ((EditText) page.findViewById(R.id.et_new_pass)).setText(pwd);
        ((EditText) page.findViewById(R.id.et_confirm_pass)).setText(confirm);
        tap(page, R.id.iv_save);
    }

    /** Taps a row of the settings page's choice dialog. */
    private void choose(int position) {
        // The choice list of the latest dialog; the row is clicked with no view and its position
        // as the id.
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev);
        options.performItemClick(null, position, position);
        host.follow(Duration.ofMillis(300));
    }

    private static String dialogMessage() {
        // The message view id comes from the qvlib R class; a dialog without that view yields
        // null.
        TextView message = ShadowDialog.getLatestDialog().findViewById(com.taltalia.qvlib.R.id.message);
        return message == null ? null : String.valueOf(message.getText());
    }

    private static void assertSwitch(Activity activity, int id, boolean on) {
        ImageView view = activity.findViewById(id);
        // getCreatedFromResId names the resource the drawable was loaded from, so the switch state
        // is read from its image.
        assertEquals(on ? R.drawable.btn_switch_on : R.drawable.btn_switch_off,
                shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /** Another phone of the account arms the channel on the cloud. */
    private void armOnCloud(String devId, int[] types) {
        // Arms the channel as the user other-phone; the handler ignores the reply, and the 200 ms
        // run lets the request finish.
        PlayerManager.clientCore.alarmSettings(1, "other-phone", types, new Handler(Looper.getMainLooper()), devId);
        host.follow(Duration.ofMillis(200));
    }

    private int[] armedOnCloud(String devId) {
        // A one-element array lets the reply handler hand its message object back; it is read only
        // after follow has run the main looper.
        Object[] box = new Object[1];
        PlayerManager.clientCore.queryAlarmSettings(devId, replyInto(box));
        host.follow(Duration.ofMillis(200));
        // The queried channel's event types are the first device entry of the reply.
        return ((ResponseQueryAlarmSettings) box[0]).b.devs[0].alarm_events;
    }

    /** The account's doorbell node of this serial on the cloud, or null. */
    private DevItemInfo cloudNode(String serial) {
        Object[] box = new Object[1];
        // Only top-level nodes, those with parent_node_id 0, whose dev_umid equals the serial
        // count as the account's doorbell.
        PlayerManager.clientCore.getNodeList(0, 0, 0, replyInto(box));
        host.follow(Duration.ofMillis(200));
        for (DevItemInfo item : ((ResponseDevList) box[0]).b.nodes) {
            if (item.parent_node_id == 0 && serial.equals(item.dev_umid)) {
                return item;
            }
        }
        return null;
    }

    private static Handler replyInto(Object[] box) {
        // Stores msg.obj in the box on the main looper, where follow delivers it.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                box[0] = msg.obj;
            }
        };
    }

}
