/*
 * Launches the app through an AppHost and checks what the settings tab and the screens behind it
 * save to AppPreferences, and what later screens read back. It covers alarm sound and vibration as
 * seen by the call screen, the preview-time picker, the exit confirmation, About with its hidden
 * tap sequence into the debug screen, the debug screen's service address and log sharing, the
 * echo-cancel delay table on storage, and the update check against a local HTTPS MockWebServer.
 * Most tests start from settingsTab(), which marks the guide as shown so launch lands on the main
 * tabs. The update tests instead point the service host at the mock server and rerun
 * BellApplication's onCreate. Timing rests on fixed spans given to host.follow and bounded polls
 * through host.waitFor.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.taltalia.bell.activity.AboutActivity;
import com.taltalia.bell.activity.CallinActivity;
import com.taltalia.bell.activity.DebugActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.push.fcm.MyFirebaseMessagingService;
import com.taltalia.bell.utils.AecmDelayManager;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.bell.utils.DelayConfig;
import com.taltalia.bell.utils.StorageManager;
import com.taltalia.bell.version.AppVersionManager;
import com.taltalia.qvlib.util.LogUtil;
import com.tantos.easyvdp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.config.GlobalConfig;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import app.devicemanager.DeviceManager;

/** Settings tab, About, Debug and the echo-cancel delay table. */
public class SettingsTabTest extends AppTest {

    /**
     * JUnit 4 builds a fresh instance for each test method, so each test drives its own host and
     * never sees another test's screens.
     */
    private final AppHost host = new AppHost();
    /** The update server's certificate comes from a root that the platform trusts, as a real one does. */
    private static final HeldCertificate ROOT = new HeldCertificate.Builder().certificateAuthority(0).build();

    /**
     * Setting the guide flag before start makes launch skip the guide. The cast throws if anything
     * other than the main tabs is on top after 3 s. The 500 ms after the settings tap lets the
     * fragment swap finish. The activity is returned, not the fragment, because the tests look up
     * settings views on the activity.
     */
    private MainTabActivity settingsTab() {
        AppPreferences.getInstance().setGuideShown(true);
        host.start(AppHost.launcherIntent());
        MainTabActivity main = (MainTabActivity) host.follow(Duration.ofSeconds(3));
        main.findViewById(R.id.iv_setting).performClick();
        host.follow(Duration.ofMillis(500));
        return main;
    }

    /**
     * No looper time is given between the click and the lookup, so the picker dialog must be shown
     * by the click itself; otherwise the latest dialog is a stale one or null.
     */
    private ListView openPreviewPicker(Activity main) {
        main.findViewById(R.id.ll_preview_time).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.lv_dlg_number_list);
    }

    /** Taps the views one by one, letting the main thread run between taps as a user would. */
    private void tap(Activity activity, int... ids) {
        // Each tap is followed by 200 ms of main-looper time, so a sequence is handled one tap at
        // a time and in the order given.
        for (int id : ids) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void settingsAreSavedAndReadByCallScreen() throws Exception {
        Activity main = settingsTab();
        ((CheckBox) main.findViewById(R.id.cb_alarm_sound)).performClick();
        ((CheckBox) main.findViewById(R.id.cb_alarm_vibration)).performClick();
        // A single click on each box turns the setting off, so both start enabled and are written
        // to preferences at once, without a save step.
        assertFalse(AppPreferences.getInstance().isSoundEnabled());
        assertFalse(AppPreferences.getInstance().isVibrationEnabled());

        ListView list = openPreviewPicker(main);
        // The list starts at 86, so position 34 is 86 + 34 = 120 seconds; the row label then shows
        // the value with an "s" suffix.
        list.performItemClick(null, 34, 34);
        assertEquals(120, AppPreferences.getInstance().getPreviewTime());
        assertEquals("120s", ((TextView) main.findViewById(R.id.tv_preview_time)).getText().toString());

        // A doorbell call pushed now opens the call screen, which keeps the phone still.
        assertTrue(host.waitFor(() -> !DeviceManager.devices.isEmpty(), 10));
        // Builds the data map the FCM service reads. The first known device's id serves as both
        // DevUmid and CameraId, which is why the wait above needs at least one device to be
        // loaded.
        Map<String, String> data = new HashMap<>();
        data.put("AlarmEvent", "7");
        data.put("DevUmid", DeviceManager.devices.get(0).getDeviceId());
        data.put("CameraId", DeviceManager.devices.get(0).getDeviceId());
        data.put("DevChNo", "0");
        data.put("AlarmTime", "2026-12-12 10:00:00");
        // The service's handler is called directly, so no Firebase connection is involved.
        new MyFirebaseMessagingService().onMessageReceived(new RemoteMessage(data));
        Activity call = null;
        // Polls for up to 50 × 100 ms = 5 s, since the call screen may be reached only after other
        // screens have come and gone.
        for (int i = 0; i < 50 && !(call instanceof CallinActivity); i++) {
            call = host.follow(Duration.ofMillis(100));
        }
        assertTrue(call instanceof CallinActivity);
        Vibrator vibrator = (Vibrator) call.getSystemService(Activity.VIBRATOR_SERVICE);
        // Vibration was turned off above, so the call screen must not start the vibrator.
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void previewTimeRunsFrom86To300() {
        Activity main = settingsTab();
        ListView list = openPreviewPicker(main);
        // 86 to 300 inclusive is 300 − 86 + 1 = 215 entries, so the last index is 214.
        assertEquals(215, list.getCount());
        assertEquals("86", list.getItemAtPosition(0));
        assertEquals("300", list.getItemAtPosition(214));
        // The saved default (90 s) is the checked entry.
        assertEquals(4, list.getCheckedItemPosition());
        list.performItemClick(null, 0, 0);
        assertEquals(86, AppPreferences.getInstance().getPreviewTime());
        // Reopening shows the new choice checked, which means the picker reads the saved value
        // each time it opens.
        list = openPreviewPicker(main);
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(null, 214, 214);
        assertEquals(300, AppPreferences.getInstance().getPreviewTime());
        assertEquals("300s", ((TextView) main.findViewById(R.id.tv_preview_time)).getText().toString());
    }

    @Test
    public void exitConfirmedClosesEveryActivity() {
        Activity main = settingsTab();
        // Visiting About and going back first puts a second activity in host.reached, so the check
        // below proves exit finishes more than the main tabs.
        main.findViewById(R.id.ll_about).performClick();
        assertTrue(host.follow(Duration.ofMillis(500)) instanceof AboutActivity);
        host.current().onBackPressed();
        host.follow(Duration.ofMillis(500));
        main.findViewById(R.id.ll_exit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.OT_IsExit), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow(Duration.ofMillis(500));
        // Each activity the host reached must be finishing or already destroyed; only one of the
        // two is required because destruction may not have run yet.
        for (Activity a : host.reached) {
            assertTrue(a.isFinishing() || a.isDestroyed());
        }
    }

    @Test
    public void exitCancelledKeepsTheApp() {
        Activity main = settingsTab();
        main.findViewById(R.id.ll_exit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // cancel() acts like back or a touch outside the dialog, and must leave the main tabs on
        // top and not finishing.
        dialog.cancel();
        host.follow(Duration.ofMillis(500));
        assertFalse(dialog.isShowing());
        assertTrue(host.current() == main && !main.isFinishing());
    }

    @Test
    public void aboutShowsVersionPolicyAndHiddenDebug() {
        Activity main = settingsTab();
        main.findViewById(R.id.ll_about).performClick();
        Activity about = host.follow(Duration.ofMillis(500));
        // The version label begins with the version name followed by an opening parenthesis; what
        // comes inside the parentheses is not checked.
        assertTrue(((TextView) about.findViewById(R.id.tv_version_about)).getText().toString().startsWith("1.0.0 ("));

        about.findViewById(R.id.bt_privacy_policy).performClick();
        // The privacy button must start a VIEW intent whose data is the policy URL taken from
        // resources.
        Intent browse = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse(about.getString(R.string.ST_Privacy_Policy_URL)), browse.getData());

        // A wrong sequence opens nothing; icon x2, version x2, app name opens the debug screen.
        tap(about, R.id.iv_icon, R.id.tv_version_about, R.id.tv_app_name);
        // After a wrong order, About is still on top.
        assertTrue(host.follow(Duration.ofMillis(300)) == about);
        tap(about, R.id.iv_icon, R.id.iv_icon, R.id.tv_version_about, R.id.tv_version_about, R.id.tv_app_name);
        assertTrue(host.follow(Duration.ofMillis(500)) instanceof DebugActivity);
    }

    @Test
    public void debugScreenShowsSavesAndSendsLog() throws Exception {
        Activity main = settingsTab();
        main.findViewById(R.id.ll_about).performClick();
        Activity about = host.follow(Duration.ofMillis(500));
        tap(about, R.id.iv_icon, R.id.iv_icon, R.id.tv_version_about, R.id.tv_version_about, R.id.tv_app_name);
        DebugActivity debug = (DebugActivity) host.follow(Duration.ofMillis(500));
        // The debug screen shows FCM as push mode, a non-empty token, and the service address as
        // host:port from preferences.
        assertEquals("FCM", ((TextView) debug.findViewById(R.id.tv_push_mode)).getText().toString());
        assertFalse(((TextView) debug.findViewById(R.id.tv_token)).getText().toString().isEmpty());
        assertEquals("127.0.0.1:8300", ((TextView) debug.findViewById(R.id.tv_service)).getText().toString());

        // Debug mode: saved, a restart is offered, and the next start turns logging on.
        ((CheckBox) debug.findViewById(R.id.cb_debug_mode)).performClick();
        assertTrue(AppPreferences.getInstance().isDebugMode());
        // The restart offer is an androidx AlertDialog, which is why it is fetched through
        // ShadowDialog and cast, not through ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog restart = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BellApplication app = (BellApplication) AppHost.app();
        // Calling onTerminate and then onCreate on the same application object imitates a restart.
        // GlobalConfig.debugEnabled is checked only after this step, because it is set at start.
        app.onTerminate();
        app.onCreate();
        assertTrue(GlobalConfig.debugEnabled);

        // The service address dialog saves host and port.
        tap(debug, R.id.ll_service);
        Dialog service = ShadowDialog.getLatestDialog();
        ((EditText) service.findViewById(R.id.et_dlg_service_host)).setText("127.0.0.1");
        ((EditText) service.findViewById(R.id.et_dlg_service_port)).setText("9000");
        service.findViewById(R.id.bt_dlg_service_ok).performClick();
        // The port text is parsed into an int, and the screen's label follows the saved values at
        // once.
        assertEquals("127.0.0.1", AppPreferences.getInstance().getServiceHost());
        assertEquals(9000, AppPreferences.getInstance().getServicePort());
        assertEquals("127.0.0.1:9000", ((TextView) debug.findViewById(R.id.tv_service)).getText().toString());

        // Send log (storage taken back since the start): storage is asked for, then the report
        // is shared through the FileProvider.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The marker is logged before sending so that the shared file can be checked for it at the
        // end.
        LogUtil.i("marker line for the report");
        tap(debug, R.id.bt_send_log);
        host.follow(Duration.ofMillis(100));
        // Because storage was denied above, tapping Send must ask for a permission before anything
        // is shared.
        assertNotNull(shadowOf(debug).getLastRequestedPermission());
        Intent share = null;
        // Polls up to 100 times at 50 ms. The real sleep gives background work wall-clock time to
        // write the report, and idle() runs whatever it posted to the main thread.
        for (int i = 0; i < 100 && share == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            org.robolectric.shadows.ShadowActivity.IntentForResult sent = shadowOf(debug).getNextStartedActivityForResult();
            share = sent == null ? null : sent.intent;
        }
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The read-grant flag lets the receiving app open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority must match the FileProvider the app declares, or the resolver below could
        // not open the URI.
        assertEquals("com.tantos.easyvdp.file_provider", uri.getAuthority());
        // Reading through the content resolver proves the provider serves the report file and that
        // the file holds the logged marker.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("marker line for the report"));
        }
    }

    private File delayTable() {
        // The delay table lives under the storage manager's root path, in EasyVDP/delayTypes.json.
        return new File(StorageManager.getInstance().getRootPath() + "/EasyVDP/delayTypes.json");
    }

    @Test
    public void firstStartSeedsDelayTable() throws Exception {
        // The guide flag is not set here; the test needs only the app's start, which seeds the
        // table whichever screen comes up.
        host.start(AppHost.launcherIntent());
        host.follow(Duration.ofSeconds(3));
        // A non-zero delay shows the table has been read; the file checks run only after that.
        assertTrue(host.waitFor(() -> DelayConfig.getInstance().getAecmDelay() != 0, 10));
        assertTrue(delayTable().exists());
        // The text match includes the space after the colon, so it depends on how the seeded file
        // is formatted.
        assertTrue(new String(Files.readAllBytes(delayTable().toPath())).contains("\"default\": 80"));
        assertEquals(80, DelayConfig.getInstance().getAecmDelay());
    }

    @Test
    public void failedDownloadKeepsOldTable() throws Exception {
        // Maker and model are set before launch so the delay lookup at start sees them.
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 7");
        // Old table: version 0, default 80, a maker key with 100, and a series array holding its
        // own default of 120 and an entry for the exact model with 140.
        String old = "{\"version\":0,\"default\":80,\"Google\":100,"
                + "\"Pixel\":[{\"type\":\"default\",\"delay\":120},{\"type\":\"Pixel 7\",\"delay\":140}]}";
        delayTable().getParentFile().mkdirs();
        Files.write(delayTable().toPath(), old.getBytes());
        host.start(AppHost.launcherIntent());
        host.follow(Duration.ofSeconds(3));
        // Waits up to 10 s for that message under the QvLog tag; the assertions on file and delay
        // below run only after it has been logged.
        assertTrue(host.waitFor(() -> ShadowLog.getLogsForTag("QvLog").stream().anyMatch(l -> l.msg.contains("AECM_DELAY文件版本号获取失败")), 10));
        assertTrue(host.waitFor(() -> DelayConfig.getInstance().getAecmDelay() != 0, 10));
        // The file must be byte-for-byte the old table, so a failed fetch writes nothing.
        assertEquals(old, new String(Files.readAllBytes(delayTable().toPath())));
        // The exact-model entry (140) wins over the series default (120), the maker's 100 and the
        // default 80.
        assertEquals(140, DelayConfig.getInstance().getAecmDelay());
        // A phone of that maker whose series has no entry takes the maker's delay, not the default.
        ShadowBuild.setModel("Nexus 5");
        // A new manager's init reruns the lookup with the changed model, and the expected result
        // is the maker's 100.
        new AecmDelayManager(AppHost.app()).init();
        assertTrue(host.waitFor(() -> DelayConfig.getInstance().getAecmDelay() == 100, 10));
    }

    /**
     * Builds the update-check reply. Only priority varies: the tests show 2 as an offer the user
     * may act on, 1 as a forced update, and 0 as no dialog. The version is 9.9.9 and the url is
     * empty.
     */
    private static String versionXml(int priority) {
        return "<envelope><header><flag>1</flag><result>0</result></header><content><priority>" + priority
                + "</priority><version>9.9.9</version><url></url><description>New doorbell features</description>"
                + "</content></envelope>";
    }

    /** Starts the app against a local HTTPS update server answering xml; returns the dialog the main tabs show. */
    private Dialog launchAgainstUpdateServer(MockWebServer server, String xml) throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").signedBy(ROOT).build();
        // The server presents the leaf with the root's certificate as its chain.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert, ROOT.certificate()).build().sslSocketFactory(), false);
        // An in-memory PKCS12 store holding only the root is written to a temp file and removed
        // when the JVM exits.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("root", ROOT.certificate());
        File store = File.createTempFile("trusted", ".p12");
        store.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(store)) {
            trusted.store(out, "changeit".toCharArray());
        }
        // Sets the JVM-wide default trust store properties to that file and its password.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // Only one response is queued, so the mock server answers exactly one request.
        server.enqueue(new MockResponse().setBody(xml));
        server.start();
        AppPreferences.getInstance().setGuideShown(true);
        // The service host and port point at the mock server; the restart below makes the
        // application start again with these values.
        AppPreferences.getInstance().setServiceHost("127.0.0.1");
        AppPreferences.getInstance().setServicePort(server.getPort());
        BellApplication app = (BellApplication) AppHost.app();
        app.onTerminate();
        app.onCreate();
        host.start(AppHost.launcherIntent());
        host.follow(Duration.ofSeconds(3));
        // Waits up to 10 s for the first request and checks its path prefix; the query string is
        // only partly fixed.
        assertTrue(server.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS).getPath()
                .startsWith("/webs/version/app/version_check.jsp?os=android&appid="));
        // The answer is cached in the "version" preferences under info_version; the next launch
        // reads this cache.
        assertTrue(host.waitFor(() -> !app.getSharedPreferences("version", 0).getString("info_version", "").isEmpty(), 10));
        // The cached answer is read when the main tabs open the next time.
        ShadowDialog.reset();
        host.start(AppHost.launcherIntent());
        host.follow(Duration.ofSeconds(3));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateCheckOffersNewerVersionAndOpensStorePage() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Priority 2: the dialog's message is the reply's description, and the positive button
            // opens the store page.
            AlertDialog dialog = (AlertDialog) launchAgainstUpdateServer(server, versionXml(2));
            assertEquals("New doorbell features", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent store = shadowOf(AppHost.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store link is built from the app's package id; the reply's url is empty.
            assertEquals("https://play.google.com/store/apps/details?id=com.tantos.easyvdp", store.getDataString());
        }
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndNoNewerVersionShowsNothing() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Priority 1: no visible negative button, and back leaves the dialog showing.
            AlertDialog dialog = (AlertDialog) launchAgainstUpdateServer(server, versionXml(1));
            assertTrue(dialog.isShowing());
            assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE);
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
        }
        // A zero interval makes the next launch query again right away. AppVersionManager is a
        // shared singleton, so the finally block puts back 60000 for later tests.
        AppVersionManager.getInstance().setQueryInterval(0);
        try (MockWebServer server = new MockWebServer()) {
            // Priority 0: after the reset, no dialog at all is shown.
            assertTrue(launchAgainstUpdateServer(server, versionXml(0)) == null);
        } finally {
            AppVersionManager.getInstance().setQueryInterval(60000);
        }
    }
}
