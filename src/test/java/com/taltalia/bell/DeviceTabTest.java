/*
 * Drives the app's main tabs under Robolectric to check the Device tab. Each test marks the guide
 * as shown, launches through AppHost and follows to the MainTabActivity before touching any view.
 * The doorbell list fills asynchronously, so tests wait for the SwipeRefreshLayout to stop
 * spinning and then ask the ListView shadow to build its rows. Doorbell state comes from
 * StandInDoorbells records, which tests change before launch or before a pull-to-refresh.
 * AppPreferences' cloud settings decide whether listing succeeds, and each click is judged by the
 * next activity AppHost reaches or the next intent the application starts.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Player.Source.StandInDoorbells;
import com.taltalia.bell.activity.AddListActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.OnlineDeviceActivity;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.activity.ProduceChooseActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.utils.AppPreferences;
import com.tantos.easyvdp.R;

import app.player.PlayerManager;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** The Device tab: the account's doorbells, refresh, and the add buttons leading to the add menu. */
public class DeviceTabTest extends AppTest {

    /**
     * Serial of the first listed doorbell: its thumbnail folder is named after it, and the preview
     * intent must carry it as deviceUmid.
     */
    private static final String FRONT_DOOR = "0A1B2C3D4E5F60";

    /**
     * Set by startMain; waitUntilStopped and pull advance the app through it, so startMain must
     * run before either.
     */
    private AppHost host;

    /**
     * With the guide marked as shown, the launcher lands on the main tabs; follow runs the app for
     * up to three seconds and returns the activity it ended on, cast without a check.
     */
    private MainTabActivity startMain() {
        AppPreferences.getInstance().setGuideShown(true);
        host = new AppHost();
        host.start(AppHost.launcherIntent());
        return (MainTabActivity) host.follow(Duration.ofSeconds(3));
    }

    /**
     * Polls in 100 ms steps for at most 150 turns, about 15 seconds of app time, and returns
     * quietly if the spinner is still running; callers assert the state themselves.
     */
    private void waitUntilStopped(SwipeRefreshLayout spinner) {
        for (int i = 0; i < 150 && spinner.isRefreshing(); i++) {
            host.follow(Duration.ofMillis(100));
        }
    }

    /** A pull down ends with the layout calling its refresh listener (the gesture's animation does not run here). */
    private void pull(SwipeRefreshLayout spinner) throws Exception {
        // SwipeRefreshLayout keeps its OnRefreshListener in the private field mListener, so the
        // listener the activity registered is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Turned on first, as the gesture would, so the next assertion proves the listener leaves
        // the spinner running until its reload ends.
        spinner.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(spinner)).onRefresh();
        assertTrue(spinner.isRefreshing());
        waitUntilStopped(spinner);
        assertFalse(spinner.isRefreshing());
    }

    /**
     * Drawables loaded from the same resource share one ConstantState, so comparing states tells
     * whether a view shows that resource without comparing pixels.
     */
    private static boolean shows(Drawable drawable, int res) {
        return drawable.getConstantState() == AppHost.app().getDrawable(res).getConstantState();
    }

    @Test
    public void listsAccountDoorbellsWithStateAndThumbnail() throws Exception {
        // Any decodable JPEG in thumbnailPath + serial + separator gives that doorbell a
        // thumbnail; it must exist before launch, when the list is first built.
        File dir = new File(BellApplication.thumbnailPath + FRONT_DOOR + File.separator);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "shot.jpg"))) {
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainTabActivity main = startMain();
        waitUntilStopped(main.findViewById(R.id.srl_main));
        ListView list = main.findViewById(R.id.lanListview);
        // Robolectric does not lay out list rows by itself; populateItems creates the child views
        // so getChildAt returns them.
        shadowOf(list).populateItems();
        // The account's three doorbells in the order and online state StandInDoorbells serves
        // them.
        String[] names = {"Front door", "Back gate", "Garage"};
        boolean[] online = {true, true, false};
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.camera_name_text)).getText().toString());
            assertTrue(shows(row.findViewById(R.id.state_image).getBackground(),
                    online[i] ? R.drawable.icotip_online : R.drawable.icotip_offline));
        }
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.camera_thumbnail_image);
        // Row 0 has the saved picture, so it must not show the placeholder; row 1 has no folder
        // and falls back to ico_no_preview.
        assertFalse(shows(thumbnail.getDrawable(), R.drawable.ico_no_preview));
        assertTrue(shows(((ImageView) list.getChildAt(1).findViewById(R.id.camera_thumbnail_image)).getDrawable(),
                R.drawable.ico_no_preview));

        // The garage doorbell comes online; the user pulls the list down.
        StandInDoorbells.find("2C3D4E5F607182").online = true;
        pull(main.findViewById(R.id.srl_main));
        // The adapter changed after the refresh, so rows are built again before row 2 is read.
        shadowOf(list).populateItems();
        assertTrue(shows(list.getChildAt(2).findViewById(R.id.state_image).getBackground(), R.drawable.icotip_online));

        // Looked up again because the row views from before the refresh were replaced.
        thumbnail = list.getChildAt(0).findViewById(R.id.camera_thumbnail_image);
        thumbnail.performClick();
        // peekNextStartedActivity reads the started intent without launching it, so only the
        // target class and the deviceUmid extra are checked.
        Intent preview = shadowOf(AppHost.app()).peekNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(FRONT_DOOR, preview.getStringExtra("deviceUmid"));
    }

    @Test
    public void addIconOpensAddMenuAndItsChoices() {
        MainTabActivity main = startMain();
        main.findViewById(R.id.iv_add_dev).performClick();
        // Each follow of 300 ms lets the app start the next screen and returns it.
        Activity menu = host.follow(Duration.ofMillis(300));
        assertTrue(menu instanceof AddListActivity);
        menu.findViewById(R.id.bt_add_online).performClick();
        Activity online = host.follow(Duration.ofMillis(300));
        assertTrue(online instanceof OnlineDeviceActivity);
        online.findViewById(R.id.iv_back).performClick();
        // Back from the online page must return to the very same AddListActivity instance, not a
        // new one.
        assertSame(menu, host.follow(Duration.ofMillis(300)));
        menu.findViewById(R.id.bt_add_new).performClick();
        assertTrue(host.follow(Duration.ofMillis(300)) instanceof ProduceChooseActivity);
    }

    @Test
    public void emptyAccountShowsAddButtonThatOpensAddMenu() {
        // With every doorbell out of the account before launch, the first listing comes back
        // empty.
        for (StandInDoorbells.Doorbell d : StandInDoorbells.all()) {
            d.inAccount = false;
        }
        MainTabActivity main = startMain();
        waitUntilStopped(main.findViewById(R.id.srl_main));
        View addButton = main.findViewById(R.id.btn_add_device);
        assertEquals(View.VISIBLE, addButton.getVisibility());
        // An empty list hides the whole refresh layout and shows the add button in its place.
        assertEquals(View.GONE, main.findViewById(R.id.srl_main).getVisibility());
        addButton.performClick();
        assertTrue(host.follow(Duration.ofMillis(300)) instanceof AddListActivity);
    }

    @Test
    public void failedRefreshStopsSpinner() {
        // No cloud server set (the debug screen's service settings, which the SDK reads when the
        // app starts it again): listing the doorbells fails.
        AppPreferences.getInstance().setServiceHost("");
        // The changed flag plus a fresh PlayerManager.init makes the SDK pick up the empty host
        // now, before the main tabs start listing.
        AppPreferences.getInstance().setServiceChanged(true);
        PlayerManager.init(AppHost.app());
        MainTabActivity main = startMain();
        SwipeRefreshLayout spinner = main.findViewById(R.id.srl_main);
        waitUntilStopped(spinner);
        assertFalse(spinner.isRefreshing());
        ListView list = main.findViewById(R.id.lanListview);
        // The failure leaves the adapter empty and the add button showing, the same screen as an
        // empty account.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_add_device).getVisibility());
    }
}
