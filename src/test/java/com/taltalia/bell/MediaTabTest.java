/*
 * Robolectric tests that drive the app's media tab the way a user would. Each test first writes
 * picture files, or records clips with the player, and gives each file a chosen modification time.
 * It then launches the main activity, opens the tab and checks the grid, the viewer, the clip
 * player and edit mode. Taps, presses, double taps and swipes are sent as MotionEvents through the
 * activity, and then `host` advances time. `shown` and `cell` read the visible grid children
 * through their adapter positions. The grid picks up files written after the tab is open only
 * after a pause-to-resume lifecycle cycle, so the tests run one whenever they add files late.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Source.StandInDoorbells;
import com.Player.Source.TDevNodeInfor;
import com.taltalia.bell.activity.ImagePagerActivity;
import com.taltalia.bell.activity.PlayVideoActvity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.MediaItem;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.bell.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tantos.easyvdp.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Main tabs -> media tab: the grid, the viewer, clip playback and edit mode. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTabTest extends AppTest {

    /**
     * Milliseconds in one day. Dating a file `now - DAY` puts it under the previous day's header,
     * which is how the tests get two header groups.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Content authority that every shared URI must carry, as checked in `assertSharesFile`.
     */
    private static final String PROVIDER = "com.tantos.easyvdp.file_provider";
    /**
     * Drives the activities. `follow` advances by a duration and returns the activity then in
     * front, which the callers cast to the expected screen.
     */
    private final AppHost host = new AppHost();
    /**
     * Read once per test instance, since JUnit makes a new instance for each test method. Every
     * file time and every expected header is derived from it, so `day(now)` matches the files
     * written.
     */
    private final long now = System.currentTimeMillis();

    /** Job 1: snapshots and clips under their day's header, newest first; a new file shows after a resume. */
    @Test
    public void gridShowsMediaUnderDateHeaders() throws Exception {
        // A picture dated today and a clip dated yesterday give two groups of one item each, so
        // four cells: header, picture, header, clip.
        File picture = picture("snap.jpg", now);
        File clip = record(3000, now - DAY);
        Activity main = openMediaTab();
        StickyGridHeadersGridView grid = main.findViewById(R.id.file_grid);
        assertTrue(host.waitFor(() -> shown(grid).size() == 4, 15));
        assertEquals(Arrays.asList(day(now), picture.getPath(), day(now - DAY), clip.getPath()), shown(grid));
        // Only clip cells show the play overlay: item cell 0 is the picture and item cell 1 is the
        // clip.
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.widget_play).getVisibility());
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.widget_play).getVisibility());
        // Thumbnails arrive asynchronously, so the test polls until both cells have a drawable.
        assertTrue(host.waitFor(() -> thumbnail(grid, 0) != null && thumbnail(grid, 1) != null, 15));

        // This file is one second newer than `picture` and is written while the tab is open, so it
        // is expected only after the resume below, ahead of `picture` in today's group.
        File later = picture("later.png", now + 1000);
        // The clip's frame could not be read at first; after the resume it is read again.
        for (int key : new int[]{MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT}) {
            // Registering a 30×30 size and a frame for the clip's path lets the metadata retriever
            // shadow return a bitmap. The 30-pixel width checked later proves the thumbnail came
            // from this frame.
            ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), key, "30");
        }
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
        // A full pause, stop, restart, start, resume cycle, which is what makes the grid reload
        // the folders.
        host.controller(main).pause().stop().restart().start().resume();
        assertTrue(host.waitFor(() -> shown(grid).size() == 5, 15));
        assertEquals(Arrays.asList(day(now), later.getPath(), picture.getPath(), day(now - DAY), clip.getPath()),
                shown(grid));
        // Item indexes skip headers, so 0 and 1 are `later` and `picture` and 2 is the clip.
        assertTrue(host.waitFor(() -> thumbnail(grid, 2) instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail(grid, 2)).getBitmap().getWidth() == 30, 15));
    }

    /** Job 2: the viewer opens at the tapped item; tap, zoom, swipe, share, save and delete. */
    @Test
    public void viewerSharesSavesAndDeletesTheItemOnScreen() throws Exception {
        // Two pictures one second apart on the same day: one header and two items, three cells.
        File newer = picture("newer.jpg", now);
        File older = picture("older.jpg", now - 1000);
        // Registers a receiver for sends so the share button has an activity to start.
        addShareTarget();
        Activity main = openMediaTab();
        StickyGridHeadersGridView grid = main.findViewById(R.id.file_grid);
        assertTrue(host.waitFor(() -> shown(grid).size() == 3, 15));
        // Item cell 1 is the older picture, so the viewer opens on page two of two.
        tap(main, cell(grid, 1));
        ImagePagerActivity pager = (ImagePagerActivity) host.follow(Duration.ofSeconds(1));
        TextView indicator = pager.findViewById(R.id.tv_indicator);
        assertEquals("2/2", indicator.getText().toString());

        ImageView image = pageImage(pager);
        assertTrue(host.waitFor(() -> image.getDrawable() != null, 15));
        // The fitted scale before zooming. One double tap should double it and a second should
        // restore it.
        float fitted = scale(image);
        doubleTap(pager, image);
        assertEquals(2 * fitted, scale(image), 0.01);
        doubleTap(pager, image);
        assertEquals(fitted, scale(image), 0.01);
        // A single tap on the image hides the title bar and the next tap shows it again.
        tap(pager, image);
        assertEquals(View.GONE, pager.findViewById(R.id.rl_title).getVisibility());
        tap(pager, image);
        assertEquals(View.VISIBLE, pager.findViewById(R.id.rl_title).getVisibility());

        // Dragging from 20% to 80% of the pager's width moves the finger rightwards, which turns
        // back to the previous page, the newer picture.
        swipe(pager, pager.findViewById(R.id.vp_pager), 0.2f, 0.8f);
        assertEquals("1/2", indicator.getText().toString());

        pager.findViewById(R.id.iv_file_share).performClick();
        // `peekNextStartedActivity` reads the started intent without consuming it, and the short
        // follow afterwards lets the send go out.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // The share carries `newer` because the swipe moved the viewer onto it.
        assertSharesFile(share.getParcelableExtra(Intent.EXTRA_STREAM), newer);
        host.follow(Duration.ofMillis(200));

        pager.findViewById(R.id.iv_save).performClick();
        host.follow(Duration.ofMillis(500));
        assertSavedToGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newer);
        assertTrue(AppHost.showsText(pager, "Saved"));

        // Deleting asks for confirmation, removes only the file on screen and finishes the viewer.
        // Its result is then handed to the main activity, which refreshes the grid down to the
        // older picture.
        pager.findViewById(R.id.iv_file_delete).performClick();
        confirm();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertTrue(pager.isFinishing());
        returnResult(main, pager);
        assertTrue(host.waitFor(() -> shown(grid).equals(Arrays.asList(day(now - 1000), older.getPath())), 15));
    }

    /** Job 3: a clip's play button plays it: times, pause, mute, seek, landscape, closes at its end. */
    @Test
    public void clipPlaysLocallyAndClosesAtItsEnd() throws Exception {
        // One 20-second clip dated now gives a header and one item.
        record(20_000, now);
        Activity main = openMediaTab();
        StickyGridHeadersGridView grid = main.findViewById(R.id.file_grid);
        assertTrue(host.waitFor(() -> shown(grid).size() == 2, 15));
        // Tapping a clip cell opens the viewer, not the player. The page's play button becomes
        // visible once the page has loaded.
        tap(main, cell(grid, 0));
        ImagePagerActivity pager = (ImagePagerActivity) host.follow(Duration.ofSeconds(1));
        View play = pageView(pager).findViewById(R.id.iv_video_bg);
        assertTrue(host.waitFor(() -> play.getVisibility() == View.VISIBLE, 15));
        play.performClick();
        PlayVideoActvity player = (PlayVideoActvity) host.follow(Duration.ofMillis(300));
        TextView at = player.findViewById(R.id.tv_status_in_title);
        // The total time comes from the 20000 ms recording, shown as 00:20.
        assertEquals("00:20", ((TextView) player.findViewById(R.id.tv_total_in_title)).getText().toString());
        assertEquals("1/1", ((TextView) player.findViewById(R.id.tv_indicator)).getText().toString());

        // Pausing brings back the play overlay.
        player.findViewById(R.id.iv_menu_pause).performClick();
        host.follow(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_video_bg).getVisibility());
        // a drag while paused keeps it paused
        SeekBar bar = player.findViewById(R.id.sb_play_controller_in_title);
        // Tapping the seek bar's centre moves its progress while paused. If the 3 seconds that
        // follow had counted, the progress after resuming would be at least 3 past the dragged
        // point, so the check below proves they did not.
        tap(player, bar);
        int dragged = bar.getProgress();
        host.follow(Duration.ofSeconds(3));
        player.findViewById(R.id.iv_video_bg).performClick();
        host.follow(Duration.ofMillis(100));
        assertEquals(View.GONE, player.findViewById(R.id.iv_video_bg).getVisibility());
        assertTrue(host.waitFor(() -> bar.getProgress() != dragged, 5));
        assertTrue(bar.getProgress() < dragged + 3);

        // Muting swaps the sound button's drawable to the mute selector resource.
        ImageView sound = player.findViewById(R.id.iv_menu_voice);
        sound.performClick();
        host.follow(Duration.ofMillis(100));
        assertEquals(R.drawable.vertical_preview_mute_selector, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // Tapping the middle of the bar seeks to half of 20 s. The loop polls up to 50 times,
        // sleeping 100 ms and draining the main looper each time, until the position label reads
        // 00:10.
        tap(player, player.findViewById(R.id.sb_play_controller_in_title));
        for (int i = 0; i < 50 && !"00:10".equals(at.getText().toString()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("00:10", at.getText().toString());

        // In landscape the title bar hides after 2.5 s without touches.
        RuntimeEnvironment.setQualifiers("+land");
        host.controller(player).configurationChange();
        host.follow(Duration.ofMillis(2500));
        assertEquals(View.GONE, player.findViewById(R.id.rl_title).getVisibility());
        // portrait shows every control again; back in landscape they hide again
        RuntimeEnvironment.setQualifiers("+port");
        host.controller(player).configurationChange();
        host.follow(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, player.findViewById(R.id.ll_seekbar_in_title).getVisibility());
        RuntimeEnvironment.setQualifiers("+land");
        host.controller(player).configurationChange();
        host.follow(Duration.ofMillis(2500));
        assertEquals(View.GONE, player.findViewById(R.id.rl_title).getVisibility());
        // A tap on the play area brings the bottom controls back.
        tap(player, player.findViewById(R.id.rl_play));
        assertEquals(View.VISIBLE, player.findViewById(R.id.ll_bottom).getVisibility());

        // Runs up to 20 rounds of one second of host time plus 300 ms of real sleep, until the
        // player finishes at the clip's end.
        for (int i = 0; i < 20 && !player.isFinishing(); i++) {
            host.follow(Duration.ofSeconds(1));
            Thread.sleep(300);
        }
        assertTrue(player.isFinishing());

        // closed by the system while playing: its player stops too
        play.performClick();
        ImageView video = host.follow(Duration.ofMillis(300)).findViewById(R.id.iv_play);
        assertTrue(host.waitFor(() -> showsFrame(video), 5));
        // The lifecycle the system runs when it closes an activity. Afterwards the video view must
        // no longer show a bitmap.
        host.controller(host.current()).pause().stop().destroy();
        host.follow(Duration.ofMillis(300));
        assertFalse(showsFrame(video));
    }

    /** Job 4: edit mode by button and by long press; select, select all, share, save, delete, cancel. */
    @Test
    public void editModeSharesSavesDeletesAndCancels() throws Exception {
        // Snap and clip fall under today and `old` under yesterday: header, snap, clip, header,
        // old, five cells.
        File snap = picture("snap.jpg", now);
        File clip = record(2000, now - 1000);
        File old = picture("old.jpg", now - DAY);
        addShareTarget();
        Activity main = openMediaTab();
        StickyGridHeadersGridView grid = main.findViewById(R.id.file_grid);
        TextView title = main.findViewById(R.id.tv_title);
        assertTrue(host.waitFor(() -> shown(grid).size() == 5, 15));

        // The edit button swaps the tab menu for the edit bar, and the title then counts the
        // selection.
        main.findViewById(R.id.iv_file_edit).performClick();
        host.follow(Duration.ofMillis(100));
        assertEquals(View.GONE, main.findViewById(R.id.tab_menu).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_edit_info).getVisibility());
        assertEquals("Media(0)", title.getText().toString());
        // In edit mode taps select items instead of opening them.
        tap(main, cell(grid, 0));
        tap(main, cell(grid, 1));
        assertEquals("Media(2)", title.getText().toString());

        main.findViewById(R.id.iv_file_share).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // With two items selected the app sends one multiple-stream intent, with URIs in grid
        // order: snap then clip.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertSharesFile(uris.get(0), snap);
        assertSharesFile(uris.get(1), clip);
        host.follow(Duration.ofMillis(200));

        main.findViewById(R.id.iv_file_save).performClick();
        host.follow(Duration.ofMillis(200));
        // The picture is inserted into the images collection and the clip into the video
        // collection.
        assertSavedToGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, snap);
        assertSavedToGallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip);
        assertTrue(AppHost.showsText(main, "Saved"));

        // With two items selected, select-all selects all three. Pressing it again clears the
        // selection back to zero.
        main.findViewById(R.id.iv_all_select_file).performClick();
        assertEquals("Media(3)", title.getText().toString());
        main.findViewById(R.id.iv_all_select_file).performClick();
        assertEquals("Media(0)", title.getText().toString());
        // Item cell 2 is `old`. Deleting it also removes yesterday's header, leaving only today's
        // group.
        tap(main, cell(grid, 2));
        main.findViewById(R.id.iv_file_delete).performClick();
        confirm();
        assertFalse(old.exists());
        assertTrue(host.waitFor(() -> shown(grid).equals(Arrays.asList(day(now), snap.getPath(), clip.getPath())), 15));

        // Cancel leaves edit mode and the title drops its count.
        main.findViewById(R.id.iv_file_eidt_cancel).performClick();
        host.follow(Duration.ofMillis(100));
        assertEquals("Media", title.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_menu).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_edit_info).getVisibility());

        // Holding for 800 ms is a long press. It enters edit mode with the pressed item already
        // selected.
        press(main, cell(grid, 1), 800);
        assertEquals("Media(1)", title.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_edit_info).getVisibility());
    }

    /** Empty folders show an empty grid; deleting the only item empties it again. */
    @Test
    public void emptyFoldersAndDeletingTheLastItem() throws Exception {
        // With both folders empty, the adapter holds nothing at all, not even a header.
        Activity main = openMediaTab();
        StickyGridHeadersGridView grid = main.findViewById(R.id.file_grid);
        host.follow(Duration.ofSeconds(1));
        assertEquals(0, grid.getAdapter().getCount());

        File clip = record(2000, now);
        // The clip is written after the tab opened, so it shows only after a resume cycle.
        host.controller(main).pause().stop().restart().start().resume();
        assertTrue(host.waitFor(() -> shown(grid).size() == 2, 15));
        tap(main, cell(grid, 0));
        ImagePagerActivity pager = (ImagePagerActivity) host.follow(Duration.ofSeconds(1));
        pager.findViewById(R.id.iv_file_delete).performClick();
        confirm();
        assertFalse(clip.exists());
        returnResult(main, pager);
        // Deleting the only item removes its header too, so the count is zero.
        assertTrue(host.waitFor(() -> grid.getAdapter().getCount() == 0, 15));
    }

    /** Share, delete and save with nothing selected do nothing, also after a pick is undone. */
    @Test
    public void shareWithNothingSelected() throws Exception {
        File snap = picture("snap.jpg", now);
        addShareTarget();
        Activity main = openMediaTab();
        StickyGridHeadersGridView grid = main.findViewById(R.id.file_grid);
        assertTrue(host.waitFor(() -> shown(grid).size() == 2, 15));
        // In edit mode with nothing selected, share must start no activity.
        main.findViewById(R.id.iv_file_edit).performClick();
        host.follow(Duration.ofMillis(100));
        main.findViewById(R.id.iv_file_share).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Tapping the same cell twice selects and then unselects it, which leaves the share button
        // disabled.
        tap(main, cell(grid, 0));
        tap(main, cell(grid, 0));
        assertEquals("Media(0)", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(main.findViewById(R.id.iv_file_share).isEnabled());
        // All three actions with nothing selected: no activity started, no dialog shown and the
        // file still present.
        main.findViewById(R.id.iv_file_share).performClick();
        main.findViewById(R.id.iv_file_delete).performClick();
        main.findViewById(R.id.iv_file_save).performClick();
        host.follow(Duration.ofMillis(200));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(snap.exists());
    }

    /** Pictures of two formats shared together go out as images. */
    @Test
    public void picturesOfTwoFormatsShareAsImages() throws Exception {
        picture("snap.jpg", now);
        picture("shot.png", now - 1000);
        addShareTarget();
        Activity main = openMediaTab();
        StickyGridHeadersGridView grid = main.findViewById(R.id.file_grid);
        assertTrue(host.waitFor(() -> shown(grid).size() == 3, 15));
        main.findViewById(R.id.iv_file_edit).performClick();
        host.follow(Duration.ofMillis(100));
        tap(main, cell(grid, 0));
        tap(main, cell(grid, 1));
        main.findViewById(R.id.iv_file_share).performClick();
        assertEquals("image/*", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getType());
    }

    // ---- the user's hands and the phone around the app ----

    private Activity openMediaTab() {
        // The guide flag is set before launch. The activity in front after three seconds is then
        // expected to hold the media tab button.
        AppPreferences.getInstance().setGuideShown(true);
        host.start(AppHost.launcherIntent());
        Activity main = host.follow(Duration.ofSeconds(3));
        main.findViewById(R.id.iv_file).performClick();
        host.follow(Duration.ofMillis(500));
        return main;
    }

    /** The grid's cells on screen: a header's date, an item's path; gaps left out. */
    private static List<String> shown(StickyGridHeadersGridView grid) {
        // Maps each visible child to adapter position first-visible plus its index. Item cells add
        // their path, other non-null entries are header strings, and null entries (grid padding)
        // are skipped. Example: a header and one snap give `[day(now), snap path]`.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object o = grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i);
            View child = grid.getChildAt(i);
            if (o instanceof MediaItem) {
                shown.add(((MediaItem) o).getPath());
            } else if (o != null) {
                // Also checks that the rendered header text equals the adapter's date string.
                assertEquals(o, ((TextView) child.findViewById(R.id.widget_header_date)).getText().toString());
                shown.add((String) o);
            }
        }
        return shown;
    }

    /** The n-th item cell on screen. */
    private static View cell(StickyGridHeadersGridView grid, int n) {
        // `n` is decremented only on item cells, because `&&` short-circuits on headers and gaps.
        // Example: for header, A, B with n = 1, A takes n to 0 and B is returned.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i) instanceof MediaItem && n-- == 0) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no item cell " + n);
    }

    private static Object thumbnail(StickyGridHeadersGridView grid, int n) {
        // Null until the cell's thumbnail has loaded.
        return ((ImageView) cell(grid, n).findViewById(R.id.widget_thumbnail)).getDrawable();
    }

    private static String day(long time) {
        // Formats in the default time zone with the US locale, which the check in `shown` requires
        // to equal the header text.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /** The page the viewer shows. */
    private static View pageView(ImagePagerActivity pager) {
        // The page on screen is the pager child whose left edge equals the pager's horizontal
        // scroll.
        ViewGroup vp = pager.findViewById(R.id.vp_pager);
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
                return vp.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    private static ImageView pageImage(ImagePagerActivity pager) {
        // The image view's id comes from the library's resource class, not the app's.
        return pageView(pager).findViewById(com.taltalia.qvlib.R.id.image);
    }

    private static boolean showsFrame(ImageView video) {
        // True only for a bitmap drawable that still holds a bitmap.
        return video.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) video.getDrawable()).getBitmap() != null;
    }

    private static float scale(ImageView image) {
        // Reads the X scale entry of the image matrix, which the zoom checks compare against the
        // fitted value.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static float[] at(View v, float fx, float fy) {
        // Window coordinates of a point given as fractions of the view. Example: a view at x 100
        // and 200 wide with fx 0.2 gives x 140.
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        return new float[]{loc[0] + v.getWidth() * fx, loc[1] + v.getHeight() * fy};
    }

    private static void touch(Activity a, long down, long time, int action, float[] p) {
        // Dispatching through the activity lets the whole view hierarchy route the event. The
        // `down` time ties the events of one gesture together.
        a.dispatchTouchEvent(MotionEvent.obtain(down, time, action, p[0], p[1], 0));
    }

    private void tap(Activity a, View v) {
        press(a, v, 0);
    }

    private void press(Activity a, View v, long holdMs) {
        // Holding lets host time pass between down and up so a long-press timer can fire; zero
        // gives a plain tap. The up event takes the current uptime, so after a hold it lies later
        // than the down.
        float[] p = at(v, 0.5f, 0.5f);
        long t = SystemClock.uptimeMillis();
        touch(a, t, t, MotionEvent.ACTION_DOWN, p);
        if (holdMs > 0) {
            host.follow(Duration.ofMillis(holdMs));
        }
        touch(a, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p);
        host.follow(Duration.ofMillis(500));
    }

    private void doubleTap(Activity a, View v) {
        // Two 10 ms taps whose downs are 100 ms apart, well inside the platform's double-tap
        // timeout.
        float[] p = at(v, 0.5f, 0.5f);
        long t = SystemClock.uptimeMillis();
        touch(a, t, t, MotionEvent.ACTION_DOWN, p);
        touch(a, t, t + 10, MotionEvent.ACTION_UP, p);
        touch(a, t + 100, t + 100, MotionEvent.ACTION_DOWN, p);
        touch(a, t + 100, t + 110, MotionEvent.ACTION_UP, p);
        host.follow(Duration.ofMillis(500));
    }

    private void swipe(Activity a, View v, float fromX, float toX) {
        // Ten moves 10 ms apart along a straight line. Example: from 0.2 to 0.8, step 5 is at 0.5.
        // The up comes at 110 ms.
        long t = SystemClock.uptimeMillis();
        touch(a, t, t, MotionEvent.ACTION_DOWN, at(v, fromX, 0.5f));
        for (int i = 1; i <= 10; i++) {
            touch(a, t, t + 10 * i, MotionEvent.ACTION_MOVE, at(v, fromX + (toX - fromX) * i / 10, 0.5f));
        }
        touch(a, t, t + 110, MotionEvent.ACTION_UP, at(v, toX, 0.5f));
        host.follow(Duration.ofMillis(500));
    }

    private void confirm() {
        // Waits for the dialog, checks its title and presses the positive button.
        host.follow(Duration.ofMillis(100));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete for good?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.follow(Duration.ofMillis(500));
    }

    /** As the system does when an activity started for a result finishes. */
    private void returnResult(Activity caller, Activity finished) {
        // Delivers the finished activity's request intent, result code and result data to the
        // caller, which Robolectric does not do on its own.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        host.follow(Duration.ofMillis(200));
    }

    /** Another app on the phone that takes shared files. */
    private static void addShareTarget() {
        // One component gets filters for both single and multiple sends of any MIME type. The
        // repeated add-activity call finds it already present the second time.
        ComponentName target = new ComponentName("com.example.mail", "com.example.mail.Compose");
        for (String action : new String[]{Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                // `addDataType` declares a checked exception for malformed types, which is
                // rethrown unchecked here.
                filter.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(target);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(target, filter);
        }
    }

    private static void assertSharesFile(Uri uri, File file) throws Exception {
        // The URI must use the app's provider, end in the file's name, and open through the
        // resolver to as many bytes as the file holds.
        assertEquals(PROVIDER, uri.getAuthority());
        assertEquals(file.getName(), uri.getLastPathSegment());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            assertEquals(file.length(), in.readAllBytes().length);
        }
    }

    private static void assertSavedToGallery(Uri collection, File file) {
        // Collects the display names of all inserts into the given collection. The failure message
        // lists the names that were found.
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        Set<String> names = new HashSet<>();
        for (ShadowContentResolver.InsertStatement insert : resolver.getInsertStatements()) {
            if (insert.getUri().equals(collection)) {
                names.add(insert.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            }
        }
        assertTrue(names + " lacks " + file.getName(), names.contains(file.getName()));
    }

    /** A snapshot as the player saves one: a JPEG or PNG picture in the image folder. */
    private static File picture(String name, long time) throws Exception {
        File file = new File(BellApplication.getImagePath(), name);
        // A 64×48 single-colour bitmap, written as PNG if the name ends in `.png` and as JPEG at
        // quality 90 otherwise.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The grid's order and headers in these tests follow the time set here, not the time of
        // writing.
        file.setLastModified(time);
        return file;
    }

    /** A clip recorded as the live view records one: the player records the front door's stream. */
    private static File record(int lengthMs, long time) throws Exception {
        // Looks up the doorbell by serial and copies its id, user and password into the connection
        // node.
        StandInDoorbells.Doorbell door = StandInDoorbells.find("0A1B2C3D4E5F60");
        TDevNodeInfor node = new TDevNodeInfor();
        node.pDevId = door.serial;
        node.pDevUser = door.user;
        node.pDevPwd = door.password;
        PlayerCore player = new PlayerCore(RuntimeEnvironment.getApplication());
        player.InitParam(node.toConnecParams(), 1, new ImageView(RuntimeEnvironment.getApplication()));
        player.Play();
        // Polls up to 100 times at 50 ms until the player's state reads 2.
        for (int i = 0; i < 100 && player.PlayCoreGetCameraPlayerState() != 2; i++) {
            Thread.sleep(50);
        }
        File folder = new File(BellApplication.getVideoPath());
        // Folder contents before recording, so the new clip can be found by difference.
        List<String> before = Arrays.asList(folder.list());
        player.SetVideoPath(BellApplication.getVideoPath());
        player.SetSnapVideo(true);
        // The recording lasts as long as the shadow clock is advanced between start and stop. That
        // is how `record(20_000, …)` yields the 00:20 that Job 3 expects.
        ShadowSystemClock.advanceBy(Duration.ofMillis(lengthMs));
        player.SetSnapVideo(false);
        player.Stop();
        // The first file not present before is the new clip. It is redated and returned, and the
        // test fails if none appeared.
        for (File file : folder.listFiles()) {
            if (!before.contains(file.getName())) {
                file.setLastModified(time);
                return file;
            }
        }
        throw new AssertionError("nothing recorded");
    }
}
