/*
 * Tests the call-log tab of the main activity under Robolectric, driving the app through AppHost
 * as a user would: each test starts it from the launcher intent, lets the main looper run, opens
 * the tab, then taps, long-presses, drags and confirms dialogs. The row helpers read list children
 * by adapter position, so a row must be laid out on screen before it is read. The expected counts
 * and texts depend on the StandInDoorbells table, which AppTest resets after each test, so every
 * test starts from the same records.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Player.Source.StandInDoorbells;
import com.Player.web.websocket.ClientCore;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.PlayVideoRemoteActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.bell.widget.XRefreshView.XRefreshView;
import com.tantos.easyvdp.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import alarmpush.AlarmPushManager;
import app.database.BellDatabase;
import app.player.PlayerManager;

/** Call-log tab: record list, edit mode, delete all, playback of a record's clip. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallLogTest extends AppTest {


    // ---- one test per job ----

    @Test
    public void recordListShowsFirstPageNewestFirst() {
        // An answered call of the Back gate at its 18:30 alarm, kept in the local call log.
        AlarmPushManager.getInstance().insertCallLog(AppHost.app(), "2026-12-01 18:30:00", 1);
        AppHost host = new AppHost();
        // The record inserted just above is the newest, so it is expected as row 0, ahead of the
        // 50 rows of the first page.
        Activity main = openCallLog(host);
        ListView list = main.findViewById(R.id.calllist);
        assertEquals(50, list.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.fm_allactivity_isnull_prompt).getVisibility());
        // The exact string is compared, trailing space included, so any change in how a row joins
        // its name parts fails here.
        assertEquals("Back gate (1) ", rowText(list, 0, R.id.tv_dev_name_call_log_list));
        assertEquals("2026-12-01 18:30:00", rowText(list, 0, R.id.tv_call_time_call_log_list));
        // rowIcon compares bitmaps pixel by pixel, so each event kind must keep its own icon
        // resource.
        assertTrue(rowIcon(list, 0, R.drawable.ico_ring_answer));
        assertEquals("Front door (1) ", rowText(list, 1, R.id.tv_dev_name_call_log_list));
        assertTrue(rowIcon(list, 1, R.drawable.ico_motion));
        assertEquals("2026-12-01 18:00:30", rowText(list, 2, R.id.tv_call_time_call_log_list));
        assertTrue(rowIcon(list, 2, R.drawable.ico_motion));
        assertTrue(rowIcon(list, 3, R.drawable.ico_calling_refuse));
    }

    @Test
    public void editModeDeletesTickedRows() {
        AppHost host = new AppHost();
        Activity main = openCallLog(host);
        ListView list = main.findViewById(R.id.calllist);
        // A long press both enters edit mode and ticks the pressed row, which is why row 0 is
        // checked without a tap of its own.
        longPress(host, list, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bottom_diainfo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tab_menu).getVisibility());
        // In edit mode a tap toggles the row's tick instead of opening playback.
        tapRow(host, list, 1);
        assertTrue(rowChecked(list, 0) && rowChecked(list, 1) && !rowChecked(list, 2));
        main.findViewById(R.id.iv_del_main).performClick();
        confirm(host);
        // Two ticked rows go: 50 − 2 = 48, and the old row 2 (18:00:30) moves to the top.
        assertEquals(48, list.getAdapter().getCount());
        assertEquals("2026-12-01 18:00:30", rowText(list, 0, R.id.tv_call_time_call_log_list));
        main.findViewById(R.id.iv_back_to_normal).performClick();
        host.follow(Duration.ofMillis(300));
        assertEquals(View.GONE, main.findViewById(R.id.ll_bottom_diainfo).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_menu).getVisibility());
        pull(host, main, 1);
        // The refresh fills the page to 50 again, and the same top row shows that the two deleted
        // records do not come back.
        assertEquals(50, list.getAdapter().getCount());
        assertEquals("2026-12-01 18:00:30", rowText(list, 0, R.id.tv_call_time_call_log_list));

        longPress(host, list, 0);
        // Select all ticks every row in the list, not only the two that are checked.
        main.findViewById(R.id.iv_select_all_main).performClick();
        host.follow(Duration.ofMillis(300));
        assertTrue(rowChecked(list, 0) && rowChecked(list, 1));
        main.findViewById(R.id.iv_del_main).performClick();
        confirm(host);
        assertEquals(0, list.getAdapter().getCount());
        // Emptying the list also leaves edit mode, so the tab menu is back.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_menu).getVisibility());
        pull(host, main, 1);
        // The test expects exactly 10 rows from the refresh that follows.
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void deleteAllEmptiesLocalLogAndCloud() {
        AlarmPushManager.getInstance().insertCallLog(AppHost.app(), "2026-12-01 18:30:00", 1);
        AppHost host = new AppHost();
        Activity main = openCallLog(host);
        main.findViewById(R.id.iv_del_all).performClick();
        confirm(host);
        ListView list = main.findViewById(R.id.calllist);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fm_allactivity_isnull_prompt).getVisibility());
        // callLogRows counts the local table directly, and the refresh below checks that nothing
        // comes back from the cloud either.
        assertEquals(0, callLogRows());
        pull(host, main, 1);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void tapRecordPlaysItsClip() throws Exception {
        AppHost host = new AppHost();
        Activity main = openCallLog(host);
        tapRow(host, main.findViewById(R.id.calllist), 0);
        // The playback screen is started through AppHost.follow, which picks up the app's
        // startActivity call; waitFor gives it up to 10 s.
        assertTrue(host.waitFor(() -> host.current() instanceof PlayVideoRemoteActivity, 10));
        Activity player = host.current();
        assertEquals("Back gate 1", ((TextView) player.findViewById(R.id.tv_indicator)).getText().toString());
        // The clip lasts 01:30, that is 90 s.
        assertEquals("01:30", ((TextView) player.findViewById(R.id.tv_total_in_title)).getText().toString());
        TextView position = player.findViewById(R.id.tv_status_in_title);
        // seconds parses the "mm:ss" label, so this waits until playback has passed one second.
        assertTrue(host.waitFor(() -> seconds(position) >= 1, 5));

        View pause = player.findViewById(R.id.iv_menu_pause);
        pause.performClick();
        host.follow(Duration.ofMillis(200));
        View cover = player.findViewById(R.id.iv_video_bg);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // a drag while paused keeps it paused
        SeekBar seek = player.findViewById(R.id.sb_play_controller_in_title);
        // The drag runs from 10% to 30% of the bar's width along its middle, while paused.
        drag(seek, seek.getHeight() / 2f, seek.getWidth() * 0.1f, seek.getWidth() * 0.3f, true);
        int dragged = seek.getProgress();
        host.follow(Duration.ofSeconds(3));
        File images = new File(BellApplication.getImagePath());
        cover.performClick();
        host.follow(Duration.ofMillis(200));
        assertEquals(View.GONE, cover.getVisibility());
        // After the cover is tapped, the progress must move away from the dragged value but stay
        // below dragged + 3, so playback resumed from the drag point and did not run on during the
        // 3 s pause.
        assertTrue(host.waitFor(() -> seek.getProgress() != dragged, 5));
        assertTrue(seek.getProgress() < dragged + 3);
        // No .jpg may appear within 2 s before the capture button is pressed; afterwards there
        // must be exactly one.
        assertFalse(host.waitFor(() -> snapshots(images) > 0, 2));
        player.findViewById(R.id.iv_menu_capture).performClick();
        assertTrue(host.waitFor(() -> snapshots(images) == 1, 5));

        player.findViewById(R.id.iv_menu_voice).performClick();
        host.follow(Duration.ofMillis(200));
        assertTrue(sameImage(player.findViewById(R.id.iv_menu_voice), R.drawable.vertical_preview_mute_n));

        drag(seek, seek.getHeight() / 2f, seek.getWidth() * 0.1f, seek.getWidth() * 0.7f, true);
        // If the bar spans the whole 90 s clip, 70% is about 63 s; waiting for 50 s or more leaves
        // room for rounding.
        assertTrue(host.waitFor(() -> seconds(position) >= 50, 5));

        View video = player.findViewById(R.id.iv_play);
        // The portrait height is read before rotating, and it is checked to be positive at 542 so
        // that the comparison at 543 means something.
        int portraitHeight = video.getHeight();
        rotate(host, player, Configuration.ORIENTATION_LANDSCAPE);
        // In landscape the video's height becomes -1, the platform's MATCH_PARENT.
        assertEquals(-1, video.getLayoutParams().height);
        host.follow(Duration.ofMillis(2500));
        // After 2.5 s in landscape the seek bar row is hidden.
        assertEquals(View.GONE, player.findViewById(R.id.ll_seekbar_in_title).getVisibility());
        rotate(host, player, Configuration.ORIENTATION_PORTRAIT);
        assertTrue(portraitHeight > 0);
        assertEquals(portraitHeight, video.getLayoutParams().height);
        assertEquals(View.VISIBLE, player.findViewById(R.id.ll_seekbar_in_title).getVisibility());

        // played to its end, then resumed, paused and resumed: one player goes on
        drag(seek, seek.getHeight() / 2f, seek.getWidth() * 0.7f, seek.getWidth(), true);
        // Reaching the end shows the cover again.
        assertTrue(host.waitFor(() -> cover.getVisibility() == View.VISIBLE, 5));
        pause.performClick();
        // Pause at the end restarts playback: the position must land between 2 and 60 s, well
        // below the 90 s end.
        assertTrue(host.waitFor(() -> seconds(position) >= 2 && seconds(position) < 60, 8));
        pause.performClick();
        host.follow(Duration.ofMillis(200));
        pause.performClick();
        // After a pause and resume the position must not fall back below 2 s, which would mean a
        // second player had started from zero.
        assertFalse(host.waitFor(() -> seconds(position) < 2, 2));
    }

    // ---- branches ----

    @Test
    public void noRecordsShowsEmptyPrompt() {
        // The first start after install clears the cloud's records of this phone.
        AppPreferences.getInstance().setGuideShown(true);
        AppHost host = new AppHost();
        // Unlike openCallLog, the alarms are not marked cleared here, so this start clears the
        // cloud's records before the tab is opened.
        host.start(AppHost.launcherIntent());
        Activity main = host.follow(Duration.ofSeconds(3));
        main.findViewById(R.id.iv_callLog).performClick();
        assertTrue(host.waitFor(() -> main.findViewById(R.id.xrefreshview) != null
                && !((XRefreshView) main.findViewById(R.id.xrefreshview)).mPullRefreshing, 10));
        assertEquals(0, ((ListView) main.findViewById(R.id.calllist)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fm_allactivity_isnull_prompt).getVisibility());
    }

    @Test
    public void pullUpLoadsSecondPage() {
        AppHost host = new AppHost();
        Activity main = openCallLog(host);
        ListView list = main.findViewById(R.id.calllist);
        // The last row of the first page is brought into view so that the upward drag counts as
        // load more.
        list.setSelection(49);
        host.follow(Duration.ofMillis(300));
        // Without the cloud server the load more fails: it stops, and the next one asks for page 2 again.
        ClientCore.getInstance().setupHost(AppHost.app(), "", 0, null, 1, null, null, "");
        pull(host, main, -1);
        // The failed load leaves the count at 50.
        assertEquals(50, list.getAdapter().getCount());
        PlayerManager.init(AppHost.app());
        pull(host, main, -1);
        // With the player layer set up, page 2 adds 12 rows: 50 + 12 = 62.
        assertEquals(62, list.getAdapter().getCount());
        list.setSelection(50);
        host.follow(Duration.ofMillis(300));
        // Row 50 is the first row of page 2.
        assertEquals("2026-11-30 12:54:00", rowText(list, 50, R.id.tv_call_time_call_log_list));
    }

    @Test
    public void recordListedTwiceIsDeletedOnce() {
        AppHost host = new AppHost();
        Activity main = openCallLog(host);
        ListView list = main.findViewById(R.id.calllist);
        // A call comes in after the first page: the second page starts with the first page's last record.
        StandInDoorbells.Alarm call = new StandInDoorbells.Alarm();
        call.id = "new-call";
        call.time = "2026-12-02 08:00:00";
        call.event = 7;
        // The new record is added to one doorbell's alarms, so every record after it moves back
        // one place.
        StandInDoorbells.find("1B2C3D4E5F6071").alarms.add(call);
        list.setSelection(49);
        host.follow(Duration.ofMillis(300));
        pull(host, main, -1);
        // 63 = 50 + 13: page 2 now repeats the record pushed off the end of page 1.
        assertEquals(63, list.getAdapter().getCount());
        longPress(host, list, 49);
        main.findViewById(R.id.iv_del_main).performClick();
        confirm(host);
        // Deleting that one ticked record removes both of its listings: 63 − 2 = 61.
        assertEquals(61, list.getAdapter().getCount());
    }

    @Test
    public void deleteWithNothingTickedAsksNothing() {
        AppHost host = new AppHost();
        Activity main = openCallLog(host);
        ListView list = main.findViewById(R.id.calllist);
        longPress(host, list, 0);
        // The long press ticked row 0 and this tap unticks it, so nothing is ticked.
        tapRow(host, list, 0);
        assertFalse(rowChecked(list, 0));
        // The latest dialog is kept so that the check below can show no new confirmation was
        // created.
        Dialog before = ShadowAlertDialog.getLatestDialog();
        main.findViewById(R.id.iv_del_main).performClick();
        host.follow(Duration.ofMillis(300));
        assertTrue(ShadowAlertDialog.getLatestDialog() == before);
        assertEquals(50, list.getAdapter().getCount());
    }

    @Test
    public void recordOpenedInLandscapeKeepsItsVideoInPortrait() {
        AppHost host = new AppHost();
        Activity main = openCallLog(host);
        // The qualifiers switch before the tap, so the player screen opens in landscape and only
        // then turns to portrait.
        RuntimeEnvironment.setQualifiers("+land");
        tapRow(host, main.findViewById(R.id.calllist), 0);
        assertTrue(host.waitFor(() -> host.current() instanceof PlayVideoRemoteActivity, 10));
        Activity player = host.current();
        rotate(host, player, Configuration.ORIENTATION_PORTRAIT);
        assertNotEquals(0, player.findViewById(R.id.iv_play).getLayoutParams().height);
    }

    @Test
    public void recordWithoutClipGivesNoClipToast() {
        AppHost host = new AppHost();
        Activity main = openCallLog(host);
        ListView list = main.findViewById(R.id.calllist);
        int toasts = ShadowToast.shownToastCount();
        tapRow(host, list, 1);
        // Row 1 has no clip, so a toast is expected instead of the playback screen, and the main
        // tab stays current.
        assertTrue(host.waitFor(() -> ShadowToast.shownToastCount() > toasts, 10));
        assertEquals(main.getString(R.string.OT_REMOTE_VODFILE_NOT_FOUND), ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof MainTabActivity);
    }

    // ---- helpers ----

    /** A later start (alarms of earlier starts already cleared), then the call-log tab. */
    private Activity openCallLog(AppHost host) {
        AppPreferences.getInstance().setGuideShown(true);
        // Both flags let the launch go straight to MainTabActivity and skip clearing the cloud's
        // records.
        AppPreferences.getInstance().setAlarmsCleared(true);
        host.start(AppHost.launcherIntent());
        Activity main = host.follow(Duration.ofSeconds(3));
        assertTrue(main instanceof MainTabActivity);
        main.findViewById(R.id.iv_callLog).performClick();
        // The waitFor result is ignored; if the list never fills, the callers' assertions fail
        // instead.
        host.waitFor(() -> main.findViewById(R.id.calllist) != null
                && ((ListView) main.findViewById(R.id.calllist)).getAdapter().getCount() > 0, 10);
        return main;
    }

    private static View row(ListView list, int position) {
        // getChildAt takes an index among the visible children only, hence the subtraction; a row
        // off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static boolean rowChecked(ListView list, int position) {
        return ((CheckBox) row(list, position).findViewById(R.id.cb_diainfo)).isChecked();
    }

    private static boolean rowIcon(ListView list, int position, int drawable) {
        return sameImage(row(list, position).findViewById(R.id.iv_call_log_list), drawable);
    }

    private static boolean sameImage(View view, int drawable) {
        Drawable shown = ((ImageView) view).getDrawable();
        Drawable expected = view.getContext().getDrawable(drawable);
        // getCurrent takes the drawable a state list currently shows; both drawables must be
        // bitmaps for the cast to hold.
        return shown != null && ((BitmapDrawable) shown.getCurrent()).getBitmap().sameAs(((BitmapDrawable) expected).getBitmap());
    }

    private static void tapRow(AppHost host, ListView list, int position) {
        // The click goes straight to the list's item click listener with id 0; no touch events are
        // sent.
        list.performItemClick(row(list, position), position, 0);
        host.follow(Duration.ofMillis(300));
    }

    /** Finger down on a row, held past the long-press timeout, lifted. */
    private static void longPress(AppHost host, ListView list, int position) {
        View row = row(list, position);
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 800 ms of looper time is longer than the platform's long-press timeout, so the press
        // fires as a long press before the finger lifts.
        host.follow(Duration.ofMillis(800));
        long up = SystemClock.uptimeMillis();
        // The up event keeps the down time, so the list sees it as the same gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        host.follow(Duration.ofMillis(300));
    }

    /** Drags the record list down (1, refresh) or up (-1, load more) by 200 dp and lets go. */
    private static void pull(AppHost host, Activity main, int direction) {
        XRefreshView refresh = main.findViewById(R.id.xrefreshview);
        // Pixels = 200 dp × density × direction; the sign picks down (refresh) or up (load more).
        float distance = 200 * main.getResources().getDisplayMetrics().density * direction;
        // The drag is centred on the view's middle: with density 1 and height 1000, pulling down
        // goes from 400 to 600, and pulling up from 600 to 400.
        float y = refresh.getHeight() / 2f - distance / 2;
        drag(refresh, refresh.getWidth() / 2f, y, y + distance, false);
        // Both flags must be off, whichever of the two actions the drag started.
        assertTrue(host.waitFor(() -> !refresh.mPullRefreshing && !refresh.mPullLoading, 10));
    }

    /** A finger drag on a view from one point to another, along x (horizontal) or y. */
    private static void drag(View view, float fixed, float from, float to, boolean horizontal) {
        long t = SystemClock.uptimeMillis();
        int steps = 10;
        // There are 12 events: down at i = 0, moves for 1 to 10, and an up at i = 11 that stays on
        // the final point because Math.min caps i at steps.
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float p = from + (to - from) * Math.min(i, steps) / steps;
            // The events are 16 ms apart on the gesture's own clock; the looper is not run between
            // them.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16L, action,
                    horizontal ? p : fixed, horizontal ? fixed : p, 0));
        }
    }

    private static void confirm(AppHost host) {
        // Only the newest alert dialog is answered, so the dialog to confirm must be the last one
        // shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.follow(Duration.ofSeconds(1));
    }

    private static void rotate(AppHost host, Activity activity, int orientation) {
        // The activity's configuration is copied so that only the new orientation differs.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        // The controller exists only for activities started by AppHost.start, including those
        // started through follow.
        host.controller(activity).configurationChange(config);
        host.follow(Duration.ofMillis(300));
    }

    private static int seconds(TextView time) {
        String[] parts = time.getText().toString().split(":");
        // "01:30" gives 1 × 60 + 30 = 90; the label must hold exactly minutes and seconds.
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static int snapshots(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg"));
        // listFiles returns null when the folder does not exist yet, which counts as no snapshots.
        return files == null ? 0 : files.length;
    }

    private static int callLogRows() {
        BellDatabase db = new BellDatabase(AppHost.app());
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        // The local call-log table is counted directly, apart from the list shown on screen.
        db.queryToList(rows, "select * from tb_call_log", null);
        db.close();
        return rows.size();
    }
}
