package com.taltalia.bell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tantos.easyvdp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, as a launcher and a user tapping Allow would do it:
 * starts activities, answers permission requests, runs the main looper and follows every
 * activity the app starts.
 */
public class AppHost {

    /**
     * Every activity started through start, in start order, whether or not it has finished since;
     * current() scans it from the end and AppStart prints it by index.
     */
    public final List<Activity> reached = new ArrayList<>();
    /**
     * Keyed by the activity object, so controller() returns null for an activity that was not
     * started through start.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    public boolean grantPermissions = true;
    /**
     * Answered requests, compared by identity: getLastRequestedPermission goes on returning the
     * same request after it is answered, and answering it again would call
     * onRequestPermissionsResult a second time.
     */
    private final List<Object> answeredRequests = new ArrayList<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Intent launcherIntent() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // When the package manager resolves no launch intent for the package, the launcher
        // activity is named directly.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app(), "com.taltalia.bell.activity.LoadingActivity");
        }
        // A launcher starts the app from outside any activity, hence a new task.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Starts an activity from an intent and runs it to the resumed state. */
    public <T extends Activity> T start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
            // The system applies the manifest's screenOrientation; Robolectric leaves it unset.
            controller.get().setRequestedOrientation(
                    app().getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation);
            // setup runs create, start, post-create, resume and makes the activity visible.
            controller.setup();
            T activity = controller.get();
            reached.add(activity);
            controllers.put(activity, controller);
            return activity;
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drives an activity reached as the system would: pause, resume, a configuration change. */
    public ActivityController<?> controller(Activity activity) {
        return controllers.get(activity);
    }

    /** The newest activity reached that is not finishing. */
    public Activity current() {
        for (int i = reached.size() - 1; i >= 0; i--) {
            if (!reached.get(i).isFinishing() && !reached.get(i).isDestroyed()) {
                return reached.get(i);
            }
        }
        return null;
    }

    /**
     * Runs the main looper for the given time, answering permission requests and starting each
     * activity the app asks for, until nothing more happens.
     */
    public Activity follow(Duration time) {
        // Whole 100 ms steps, at least one: 250 ms gives 2 steps (200 ms), 50 ms gives 1.
        long steps = Math.max(1, time.toMillis() / 100);
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = true;
            while (busy) {
                // The non-short-circuit | runs both on every pass. Passes repeat until one neither
                // answers a request nor takes a started intent, with the looper idled after each
                // so that reacting to one can lead to the next.
                busy = answerPermissions() | startNext();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return current();
    }

    /**
     * Runs the app until done holds, at most the given seconds of real time: the main looper in
     * 100 ms steps, with the app's own threads given real time between the steps. What is due
     * now runs first, as on a phone, so a tap's click filter opens again before the next tap.
     */
    public boolean waitFor(BooleanSupplier done, int seconds) {
        // Real time, not looper time, because the app's own threads only advance with the clock.
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        // What is already due runs before done is first read.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            follow(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Read once more after the deadline, so a condition met during the last step still counts.
        return done.getAsBoolean();
    }

    private boolean answerPermissions() {
        boolean answered = false;
        for (Activity activity : new ArrayList<>(reached)) {
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request == null || activity.isDestroyed() || answeredRequests.stream().anyMatch(r -> r == request)) {
                continue;
            }
            answeredRequests.add(request);
            // A new int array is all zeros, which is PERMISSION_GRANTED; only the deny branch
            // fills it. Granting also updates the shadow application, so later permission checks
            // agree with the result.
            int[] results = new int[request.requestedPermissions.length];
            if (grantPermissions) {
                shadowOf(app()).grantPermissions(request.requestedPermissions);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            answered = true;
        }
        return answered;
    }

    private boolean startNext() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null || next.getComponent() == null
                || !next.getComponent().getPackageName().equals(app().getPackageName())) {
            // An intent with no component or for another package is taken from the queue and
            // counted as activity, so follow makes another pass, but it is not started.
            return next != null;
        }
        start(next);
        return true;
    }

    /** Draws an activity's window into a PNG file. */
    public static File screenshot(Activity activity, File dir) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window never laid out has width 0; it is then measured and laid out at 1080 x 1920
        // before it is drawn.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        dir.mkdirs();
        // Named by the class's simple name, so a later activity of the same class overwrites the
        // earlier file.
        File file = new File(dir, reachedName(activity) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality argument is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static String text(Activity activity, int id) {
        // Throws if the id is not in the activity's views or is not a TextView.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** Whether the activity's window shows a text view with exactly this text. */
    public static boolean showsText(Activity activity, String text) {
        return showsText(activity.getWindow().getDecorView(), text);
    }

    /** Whether the view or one inside it is a text view with exactly this text. */
    public static boolean showsText(View view, String text) {
        // Whole-text, case-sensitive match. Visibility is not checked, so a hidden text view
        // counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The Device tab's row of the doorbell with this name, after laying out the list. */
    public static View findRow(ListView list, String name) {
        // A list creates its row views only on layout; unlaid, it has no children. Only rows that
        // fit in 1920 px are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.camera_name_text);
            // contentEquals compares with any CharSequence, such as a Spanned, without converting
            // it first.
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String reachedName(Activity activity) {
        return activity.getClass().getSimpleName();
    }
}
