package startup;

import android.os.Build;

import com.taltalia.qvlib.helper.QvAppReportHelper;
import com.taltalia.qvlib.util.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Run at start in debug mode: opens this session in the report folder's session log with a header
 * line naming the time, the phone and its Android version, so the exported report shows where
 * each session begins.
 */
public class StartupTask implements Runnable {

    private static final String LOG_FILE = "session.log";

    @Override
    public void run() {
        File dir = new File(QvAppReportHelper.getInstance().getOutPath());
        // exists() is checked first because mkdirs() returns false for a folder that already
        // exists.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.e("cannot create " + dir);
            return;
        }
        // Locale.US keeps the digits ASCII whatever language the phone uses.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String header = "==== session started " + time + " | " + Build.MANUFACTURER + " " + Build.MODEL
                + " | Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ") ====\n";
        // Opened in append mode, so each session's header goes below the earlier sessions.
        try (Writer writer = new FileWriter(new File(dir, LOG_FILE), true)) {
            writer.write(header);
        } catch (IOException e) {
            LogUtil.e("session log: " + e);
        }
        // Logged even when writing the file failed.
        LogUtil.i(header.trim());
    }
}
