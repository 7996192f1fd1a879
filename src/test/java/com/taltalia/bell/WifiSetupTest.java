/*
 * Walks the add-doorbell path in AP mode and the Wi-Fi change of a known doorbell. The phone's
 * Wi-Fi is set through the WifiManager and ConnectivityManager shadows, and each test checks what
 * StandInDoorbells records as the doorbell's SSID and password, which screen is on top, and which
 * toast was shown. toHandleConnect, toWifiPassword and toWifiChange each tap through the screens
 * to a given step. send then types the password and reports the requested network as available,
 * since the app waits on a network callback before going on.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import com.Player.Source.StandInDoorbells;
import com.taltalia.bell.activity.AddListActivity;
import com.taltalia.bell.activity.AfterWifiConfigDeviceAddActivity;
import com.taltalia.bell.activity.AutoConnectWifiActivity;
import com.taltalia.bell.activity.ConfigActivity;
import com.taltalia.bell.activity.DevConfigActivity;
import com.taltalia.bell.activity.DevConfigIntroduceActivity;
import com.taltalia.bell.activity.DeviceConfWifiActivity;
import com.taltalia.bell.activity.HandleConnectWifiActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.activity.ProduceChooseActivity;
import com.taltalia.bell.activity.WifiInfoActivity;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.bell.utils.TaskExecutors;
import com.tantos.easyvdp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import app.config.DeviceModels;
import app.devicemanager.DeviceManager;
import app.player.PlayerManager;
import callback.SimpleCallback;

/**
 * Wi-Fi setup of a new doorbell in AP mode (main tabs -> add -> "add new" -> ... -> added) and
 * the Wi-Fi change of a known doorbell from its settings.
 */
public class WifiSetupTest extends AppTest {

    /** The table's doorbell in AP mode: its hotspot is "UID" + serial. */
    private static final String AP_SERIAL = "4E5F60718293A4";
    /**
     * The phone must be on this SSID for the LAN search to find the AP doorbell.
     */
    private static final String HOTSPOT = "UID" + AP_SERIAL;
    private static final String HOME = "HomeNet";
    /** A known doorbell of the account (Back gate). */
    private static final String KNOWN_SERIAL = "1B2C3D4E5F6071";

    /**
     * One host per test instance, so each test starts with no reached screens.
     */
    private final AppHost host = new AppHost();

    @Test
    public void newDoorbellJoinsHomeWifiAndIsAdded() {
        DeviceConfWifiActivity conf = toWifiPassword(HOTSPOT);
        send(conf, "secret");
        // The doorbell behind the hotspot must receive both the password and the home SSID typed
        // on the previous step.
        assertTrue(host.waitFor(() -> "secret".equals(apDoorbell().wifiPassword), 20));
        assertEquals(HOME, apDoorbell().wifiSsid);
        // The phone goes back to the home network; the doorbell joins it 30 s after the credentials.
        joinWifi(HOME);
        // The 30 s span covers the doorbell's join delay before the add screen is awaited.
        host.follow(Duration.ofSeconds(30));
        assertTrue(host.waitFor(() -> host.current() instanceof AfterWifiConfigDeviceAddActivity, 30));
        Activity add = host.current();
        // The add screen is filled in with the serial of the configured doorbell.
        assertEquals(AP_SERIAL, AppHost.text(add, R.id.et_gid));
        add.findViewById(R.id.bt_confirm).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof MainTabActivity && DeviceManager.findDeviceBySerial(AP_SERIAL) != null, 20));
        // The new doorbell is saved under the app's default name.
        assertEquals(add.getString(R.string.OT_Default_DeviceName), DeviceManager.findDeviceBySerial(AP_SERIAL).getDevicename());
    }

    @Test
    public void knownDoorbellGetsNewWifiAndSettingsComeBack() {
        DeviceConfWifiActivity conf = toWifiChange();
        send(conf, "newpass");
        assertTrue(host.waitFor(() -> host.current() != conf, 20));
        assertTrue(host.current() instanceof ConfigActivity);
        // The settings screen is brought back to the front, not opened as a new copy.
        assertTrue((host.current().getIntent().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertEquals(conf.getString(R.string.DM_Configuration_Success), ShadowToast.getTextOfLatestToast());
        assertEquals(HOME, StandInDoorbells.find(KNOWN_SERIAL).wifiSsid);
        assertEquals("newpass", StandInDoorbells.find(KNOWN_SERIAL).wifiPassword);

        // Sent again while a device list refresh (as an alarm push starts one) is pending: each hears its own result.
        boolean[] done = new boolean[2];
        // done[0] marks the refresh and done[1] the Wi-Fi send. Both are started back to back, and
        // both must report success within 10 s.
        DeviceManager.getInstance().refreshDevices(AppHost.app(), new SimpleCallback() {
            @Override
            public void onSuccess(Object data) {
                done[0] = true;
            }
        });
        DeviceManager.getInstance().sendWifiConfig(AppHost.app(), PlayerManager.clientCore, HOME, "newpass",
                DeviceManager.currentDevice, new SimpleCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        done[1] = true;
                    }
                });
        assertTrue(host.waitFor(() -> done[0] && done[1], 10));
    }

    @Test
    public void wifiChangeOfAnOfflineDoorbellFailsWithItsToast() {
        DeviceConfWifiActivity conf = toWifiChange();
        // The doorbell is set offline only after the path is reached, so the failure comes from
        // the send itself.
        StandInDoorbells.find(KNOWN_SERIAL).online = false;
        send(conf, "newpass");
        assertTrue(host.waitFor(() -> conf.getString(R.string.DM_Configuration_Fail).equals(ShadowToast.getTextOfLatestToast()), 20));
        assertSame(conf, host.current());
        // A null SSID shows the doorbell never received the settings.
        assertNull(StandInDoorbells.find(KNOWN_SERIAL).wifiSsid);
    }

    @Test
    public void handConnectTellsUnknownAndNonDoorbellNetworks() {
        HandleConnectWifiActivity handle = toHandleConnect();
        // Without location access the system hides the SSID.
        setConnection(ShadowWifiInfo.newInstance());
        // An empty WifiInfo carries no SSID, and the app answers with the location toast.
        handle.findViewById(R.id.bt_next).performClick();
        host.follow(Duration.ofMillis(300));
        assertEquals(handle.getString(R.string.key_device_add_open_location), ShadowToast.getTextOfLatestToast());
        // The home network is not a doorbell hotspot, so Next is refused again with a different
        // toast and the screen stays.
        joinWifi(HOME);
        handle.findViewById(R.id.bt_next).performClick();
        host.follow(Duration.ofMillis(300));
        assertEquals(handle.getString(R.string.DM_please_open_wifi_connect), ShadowToast.getTextOfLatestToast());
        assertSame(handle, host.current());
    }

    @Test
    public void hotspotListResumedTwiceThenClosedScansNoMore() {
        // The hotspot list is started directly. Pausing and resuming it once more exercises a
        // second resume before it is closed.
        Activity list = host.start(new Intent(AppHost.app(), DevConfigActivity.class));
        host.follow(Duration.ofSeconds(1));
        host.controller(list).pause().resume();
        host.follow(Duration.ofSeconds(1));
        list.onBackPressed();
        host.controller(list).pause().stop().destroy();
        int reached = host.reached.size();
        // After close, no new screen may appear for 5 s.
        assertFalse(host.waitFor(() -> host.reached.size() > reached, 5));
    }

    @Test
    public void noDoorbellOnHotspotAndWrongDoorbellPasswordFailTheSetup() {
        // A "UID" hotspot with no doorbell of the table behind it: the LAN search finds nothing.
        DeviceConfWifiActivity conf = toWifiPassword("UID0000000000000");
        // The send must fail with the configuration-failure toast and leave the password screen on
        // top.
        send(conf, "secret");
        assertTrue(host.waitFor(() -> conf.getString(R.string.DM_Configuration_Fail).equals(ShadowToast.getTextOfLatestToast()), 20));
        assertSame(conf, host.current());
        // On the doorbell's own hotspot, but the doorbell's password is not the default one.
        apDoorbell().password = "5678";
        // The phone is now on the doorbell's hotspot, so the doorbell is found, but the login
        // fails on the changed password.
        joinWifi(HOTSPOT);
        send(conf, "secret");
        assertTrue(host.waitFor(() -> ShadowToast.showedToast(conf.getString(R.string.LV_LockPwd_Error)), 20));
        // Waits for the task executor to go idle so that no late work changes the doorbell after
        // the checks below.
        assertTrue(host.waitFor(() -> ((ThreadPoolExecutor) TaskExecutors.getInstance().getExecutor()).getActiveCount() == 0, 30));
        assertNull(apDoorbell().wifiSsid);
        assertSame(conf, host.current());
    }

    @Test
    public void doorbellNotOnlineIn150SecondsSendsBackToIntroduction() {
        DeviceConfWifiActivity conf = toWifiPassword(HOTSPOT);
        send(conf, "secret");
        assertTrue(host.waitFor(() -> "secret".equals(apDoorbell().wifiPassword), 20));
        // The doorbell loses power before it joins the home network.
        StandInDoorbells.all().remove(apDoorbell());
        joinWifi(HOME);
        // 151 s is one second past the 150 s the test name gives for the doorbell to come online.
        host.follow(Duration.ofSeconds(151));
        assertTrue(host.waitFor(() -> host.current() instanceof DevConfigIntroduceActivity, 10));
        assertEquals(conf.getString(R.string.key_device_add_device_offline), ShadowToast.getTextOfLatestToast());
        // The introduction is reopened with the device_type extra set to DeviceModels.modelIds[1].
        assertEquals(DeviceModels.modelIds[1], host.current().getIntent().getStringExtra("device_type"));
    }

    // ---- the user's path ----

    /** Main tabs -> add icon -> "add new" -> 9440 -> introduction -> auto connect -> hand connect. */
    private HandleConnectWifiActivity toHandleConnect() {
        // The phone is put on the home network before launch.
        AppPreferences.getInstance().setGuideShown(true);
        joinWifi(HOME);
        host.start(AppHost.launcherIntent());
        host.follow(Duration.ofSeconds(3)).findViewById(R.id.iv_add_dev).performClick();
        Activity addList = host.follow(Duration.ofMillis(300));
        assertTrue(addList instanceof AddListActivity);
        addList.findViewById(R.id.bt_add_new).performClick();
        Activity choose = host.follow(Duration.ofMillis(300));
        assertTrue(choose instanceof ProduceChooseActivity);
        choose.findViewById(R.id.ll_type_9440).performClick();
        Activity intro = host.follow(Duration.ofMillis(300));
        // The introduction shows the reset note for the 9440 type chosen above.
        assertEquals(intro.getString(R.string.DM_how_to_reset_device_9440), AppHost.text(intro, R.id.tv_note));
        intro.findViewById(R.id.bt_continue).performClick();
        assertTrue(host.follow(Duration.ofMillis(300)) instanceof AutoConnectWifiActivity);
        // The system reports the Wi-Fi connection.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The auto-connect screen goes on to the hand-connect screen once this connected broadcast
        // arrives.
        AppHost.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        return (HandleConnectWifiActivity) host.follow(Duration.ofMillis(300));
    }

    /** Joins ssid by hand, Next, confirms the home network: the home Wi-Fi password step. */
    private DeviceConfWifiActivity toWifiPassword(String ssid) {
        // Joins the given SSID after reaching the hand-connect screen, so Next checks that
        // network.
        HandleConnectWifiActivity handle = toHandleConnect();
        joinWifi(ssid);
        handle.findViewById(R.id.bt_next).performClick();
        Activity wifiInfo = host.follow(Duration.ofMillis(300));
        assertTrue(wifiInfo instanceof WifiInfoActivity);
        // On the hotspot the phone cannot tell the home network: the user types it.
        assertEquals("", AppHost.text(wifiInfo, R.id.et_wifi_ssid));
        ((EditText) wifiInfo.findViewById(R.id.et_wifi_ssid)).setText(HOME);
        wifiInfo.findViewById(R.id.bt_next).performClick();
        DeviceConfWifiActivity conf = (DeviceConfWifiActivity) host.follow(Duration.ofMillis(300));
        // The SSID is shown wrapped in double quotes.
        assertEquals("\"" + HOME + "\"", AppHost.text(conf, R.id.tv_wifi_name));
        return conf;
    }

    /** Main tabs -> Back gate -> live view -> settings -> "config Wi-Fi" -> home network confirmed. */
    private DeviceConfWifiActivity toWifiChange() {
        AppPreferences.getInstance().setGuideShown(true);
        joinWifi(HOME);
        host.start(AppHost.launcherIntent());
        ListView list = host.follow(Duration.ofSeconds(3)).findViewById(R.id.lanListview);
        // Waits up to 20 s for the device list to show the row named Back gate.
        assertTrue(host.waitFor(() -> AppHost.findRow(list, "Back gate") != null, 20));
        AppHost.findRow(list, "Back gate").findViewById(R.id.camera_thumbnail_image).performClick();
        Activity preview = host.follow(Duration.ofSeconds(2));
        assertTrue(preview instanceof PreviewActivity);
        preview.findViewById(R.id.iv_device_setting).performClick();
        Activity config = host.follow(Duration.ofSeconds(1));
        assertTrue(config instanceof ConfigActivity);
        config.findViewById(R.id.ll_config_wifi).performClick();
        Activity wifiInfo = host.follow(Duration.ofMillis(300));
        assertTrue(wifiInfo instanceof WifiInfoActivity);
        // The phone is on the home network here, so its SSID is filled in for the user.
        assertEquals(HOME, AppHost.text(wifiInfo, R.id.et_wifi_ssid));
        wifiInfo.findViewById(R.id.bt_next).performClick();
        return (DeviceConfWifiActivity) host.follow(Duration.ofMillis(300));
    }

    /** Types the home Wi-Fi password and taps Next; the system offers the Wi-Fi network asked for. */
    private void send(DeviceConfWifiActivity conf, String password) {
        ((EditText) conf.findViewById(R.id.et_wifi_password)).setText(password);
        // The 100 ms after Next lets the app request its network before the callbacks are fired.
        conf.findViewById(R.id.bt_next).performClick();
        host.follow(Duration.ofMillis(100));
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The list is copied before the loop, so callbacks that register or unregister during
        // onAvailable do not disturb it.
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            cb.onAvailable(ShadowNetwork.newInstance(1));
        }
        host.follow(Duration.ofMillis(100));
    }

    // ---- the phone's Wi-Fi ----

    private static void joinWifi(String ssid) {
        // A fresh WifiInfo with the SSID set becomes the manager's current connection; nothing
        // else about the connection is set.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        setConnection(info);
    }

    private static void setConnection(WifiInfo info) {
        WifiManager wifi = (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    // ---- helpers ----

    private static StandInDoorbells.Doorbell apDoorbell() {
        // Looks up the doorbell by AP_SERIAL in StandInDoorbells; the tests read and change the
        // object returned.
        return StandInDoorbells.find(AP_SERIAL);
    }

}
