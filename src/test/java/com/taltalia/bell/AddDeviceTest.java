/*
 * Drives the app from its launcher intent through AppHost to the Device tab's add screens, then
 * checks what the user sees and what the cloud holds. The covered paths are manual add, field
 * validation, a wrong password and an offline doorbell, QR scanning, picking a LAN search row, and
 * a search that finds nothing. openFromOnlineDevice must run first in each test, because it
 * creates the host the other steps use. cloudDoorbells reads the account's top-level nodes through
 * ClientCore to prove that a refused add left nothing behind.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Player.Source.StandInDoorbells;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.taltalia.bell.activity.DeviceAddActivity;
import com.taltalia.bell.activity.LanSearchActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.entity.Group;
import com.taltalia.bell.utils.AppPreferences;
import com.tantos.easyvdp.R;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.devicemanager.DeviceManager;

/** Adding a doorbell: by hand, by QR code and from the LAN search, reached from the Device tab. */
public class AddDeviceTest extends AppTest {

    /**
     * Used as the GID; the LAN search lists it as "Side door", and the tests treat "1357" as its
     * password and "0000" as a wrong one.
     */
    private static final String SIDE_DOOR = "3D4E5F60718293";
    /** The unconfigured doorbell: off the home network. */
    private static final String NEW_DOORBELL = "4E5F60718293A4";

    /**
     * Assigned by openFromOnlineDevice; every test calls that before using it.
     */
    private AppHost host;

    /** Device tab -> add icon -> "add online" -> the given button of the configured-device screen. */
    private Activity openFromOnlineDevice(int button) {
        // Set before start so the launch reads the guide as already shown.
        AppPreferences.getInstance().setGuideShown(true);
        host = new AppHost();
        host.start(AppHost.launcherIntent());
        // follow returns the activity current after the given wait: three seconds for the launch,
        // then 300 ms for each later screen.
        host.follow(Duration.ofSeconds(3)).findViewById(R.id.iv_add_dev).performClick();
        host.follow(Duration.ofMillis(300)).findViewById(R.id.bt_add_online).performClick();
        host.follow(Duration.ofMillis(300)).findViewById(button).performClick();
        return host.follow(Duration.ofMillis(300));
    }

    /**
     * Overwrites all four fields on each call, so one add screen can be reused for several
     * attempts.
     */
    private static void fill(Activity add, String name, String gid, String user, String password) {
        ((EditText) add.findViewById(R.id.et_device_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_gid)).setText(gid);
        ((EditText) add.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) add.findViewById(R.id.et_device_password)).setText(password);
    }

    /**
     * Finds the group by the playnode's umid. It returns null when there is none, so a missing
     * doorbell fails the caller with a NullPointerException.
     */
    private static Group group(String serial) {
        for (Group g : DeviceManager.groups) {
            if (serial.equals(g.getDevice().getPlaynode().umid)) {
                return g;
            }
        }
        return null;
    }

    /** The serials of the doorbells in the account, as the cloud lists them. */
    private static List<String> cloudDoorbells() {
        List<String> serials = new ArrayList<>();
        // The node list is delivered to a handler on the main looper. The idle call below runs
        // that handler, so serials is filled before it is returned. Only nodes with parent_node_id
        // 0 count; channel nodes carry a parent.
        ClientCore.getInstance().getNodeList(0, 0, 0, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                for (DevItemInfo node : ((ResponseDevList) msg.obj).b.nodes) {
                    if (node.parent_node_id == 0) {
                        serials.add(node.dev_umid);
                    }
                }
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return serials;
    }

    @Test
    public void manualAddListsNewDoorbellOnMainTabs() throws Exception {
        Activity add = openFromOnlineDevice(R.id.btn_add_manual);
        assertTrue(add instanceof DeviceAddActivity);
        // The add screen opens with the default device name and the user "admin".
        assertEquals(add.getString(R.string.OT_Default_DeviceName), AppHost.text(add, R.id.et_device_name));
        assertEquals("admin", AppHost.text(add, R.id.et_user_name));
        fill(add, "Side door", SIDE_DOOR, "admin", "1357");
        // Pressing the name's clear icon shows its pressed image.
        EditText name = add.findViewById(R.id.et_device_name);
        // The touch lands one pixel inside the right padding at mid-height, which is where the
        // right compound drawable sits.
        name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, name.getWidth() - name.getPaddingRight() - 1, name.getHeight() / 2, 0));
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        assertEquals(R.drawable.deviceadd_btn_clear_pre, shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId());
        add.findViewById(R.id.bt_confirm).performClick();
        // The add must open a fresh MainTabActivity, not the one at reached.get(1), which is the
        // tab whose add icon was clicked during the launch.
        assertTrue(host.waitFor(() -> host.current() instanceof MainTabActivity && host.current() != host.reached.get(1), 20));
        Activity main = host.current();
        // Waits for four rows in the list before looking the doorbell up in DeviceManager.groups.
        assertTrue(host.waitFor(() -> ((ListView) main.findViewById(R.id.lanListview)).getAdapter().getCount() == 4, 20));
        Group side = group(SIDE_DOOR);
        assertEquals("Side door", side.getDevice().getPlaynode().getName());
        // The doorbell's one camera channel, asked from it, went to the cloud as its channel node.
        assertEquals(1, side.getChildCount());
    }

    @Test
    public void invalidFieldsAreToldAndNothingIsSent() throws Exception {
        Activity add = openFromOnlineDevice(R.id.btn_add_manual);
        // Each row gives a name, GID, user and the expected string resource name. A blank name
        // counts as empty, and a GID containing a hyphen or only six characters is invalid.
        String[][] cases = {
                {" ", SIDE_DOOR, "admin", "dlg_name_empty"},
                {"Side door", "", "admin", "dlg_gid_empty"},
                {"Side door", "3D4E-5F60718293", "admin", "dlg_gid_invalid"},
                {"Side door", "3D4E5F", "admin", "dlg_gid_invalid"},
                {"Side door", SIDE_DOOR, "", "dlg_user_empty"},
        };
        for (String[] c : cases) {
            fill(add, c[0], c[1], c[2], "1357");
            add.findViewById(R.id.bt_confirm).performClick();
            // The click filter takes clicks again once the main looper has run.
            shadowOf(Looper.getMainLooper()).idle();
            // Turns the resource name from the case into its id so the toast can be compared with
            // the localized text.
            int message = add.getResources().getIdentifier(c[3], "string", add.getPackageName());
            assertEquals(add.getString(message), ShadowToast.getTextOfLatestToast());
        }
        // No new activity may be reached over roughly 2.5 seconds of following, which shows that
        // none of the rejected clicks started anything.
        int reached = host.reached.size();
        host.follow(Duration.ofSeconds(1));
        Thread.sleep(500);
        host.follow(Duration.ofSeconds(1));
        assertEquals(reached, host.reached.size());
        assertEquals(add, host.current());
    }

    @Test
    public void wrongPasswordAndOfflineAreToldAndNothingIsAdded() throws Exception {
        Activity add = openFromOnlineDevice(R.id.btn_add_manual);
        // A wrong password for the side door is expected to produce the lock-password error toast.
        fill(add, "Side door", SIDE_DOOR, "admin", "0000");
        add.findViewById(R.id.bt_confirm).performClick();
        String wrongPassword = add.getString(R.string.LV_LockPwd_Error);
        assertTrue(host.waitFor(() -> wrongPassword.equals(ShadowToast.getTextOfLatestToast()), 20));

        // NEW_DOORBELL is off the home network, so the add is expected to report it offline.
        fill(add, "New doorbell", NEW_DOORBELL, "admin", "1234");
        add.findViewById(R.id.bt_confirm).performClick();
        String offline = add.getString(R.string.DM_Preview_Devices_Off_Line);
        assertTrue(host.waitFor(() -> offline.equals(ShadowToast.getTextOfLatestToast()), 20));

        // Longer than the doorbell's channel query would keep retrying.
        long end = System.currentTimeMillis() + 7000;
        while (System.currentTimeMillis() < end) {
            host.follow(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // After waiting, the screen is still the add screen and the cloud lists neither serial.
        assertEquals(add, host.current());
        List<String> inCloud = cloudDoorbells();
        assertFalse(inCloud.contains(SIDE_DOOR));
        assertFalse(inCloud.contains(NEW_DOORBELL));
    }

    @Test
    public void qrCodeFillsGid() {
        Activity add = openFromOnlineDevice(R.id.btn_add_manual);
        add.findViewById(R.id.iv_qr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The user allows the camera.
        ShadowActivity.PermissionsRequest ask = shadowOf(add).getLastRequestedPermission();
        assertTrue(Arrays.asList(ask.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(AppHost.app()).grantPermissions(ask.requestedPermissions);
        // An array of zeros is all PERMISSION_GRANTED.
        add.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
        // The scanner reads the doorbell's QR code.
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The serial is put into the "result" extra of the scan intent. The scanner built from
        // that intent then hands whatever result code and intent it sets back to the add screen.
        scan.intent.putExtra("result", SIDE_DOOR);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        shadowOf(add).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(SIDE_DOOR, AppHost.text(add, R.id.et_gid));
    }

    @Test
    public void lanSearchRowOpensManualAddWithItsId() throws Exception {
        // The bt_add_online id is clicked twice: first on the add menu, then on the
        // configured-device screen, which leads to the LAN search.
        Activity lan = openFromOnlineDevice(R.id.bt_add_online);
        assertTrue(lan instanceof LanSearchActivity);
        ListView list = lan.findViewById(R.id.lv_devices);
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 3, 20));
        // Builds the list's child views so getChildAt can reach the rows.
        shadowOf(list).populateItems();
        int side = -1;
        // If several rows are named "Side door", the last match is the one clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Side door".equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_device_name)).getText().toString())) {
                side = i;
            }
        }
        assertTrue(side >= 0);
        list.performItemClick(list.getChildAt(side), side, side);
        Activity add = host.follow(Duration.ofMillis(300));
        assertTrue(add instanceof DeviceAddActivity);
        assertEquals(SIDE_DOOR, AppHost.text(add, R.id.et_gid));
    }

    @Test
    public void emptySearchIsToldAndSpinnerStops() throws Exception {
        // Every doorbell is taken offline before the search starts, so the search can find none.
        for (StandInDoorbells.Doorbell d : StandInDoorbells.all()) {
            d.online = false;
        }
        Activity lan = openFromOnlineDevice(R.id.bt_add_online);
        SwipeRefreshLayout spinner = lan.findViewById(R.id.srl_main);
        String failed = lan.getString(R.string.DM_Search_Failed);
        assertTrue(host.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 20));
        // Besides the failure toast, the pull-to-refresh spinner must have stopped and the list
        // must be empty.
        assertFalse(spinner.isRefreshing());
        assertEquals(0, ((ListView) lan.findViewById(R.id.lv_devices)).getAdapter().getCount());
    }
}
