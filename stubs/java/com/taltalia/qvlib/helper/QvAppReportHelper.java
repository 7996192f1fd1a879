/*
 * Stand-in for the maker's helper library (qvlib): the log report. generateReportFile() writes,
 * on an io thread, the app and device details and the log LogUtil collected into a new file
 * "report_<yyyyMMdd_HHmmss>.txt" in getOutPath() (the "report" folder of the app's external files
 * dir) and emits the file's name.
 */
package com.taltalia.qvlib.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class QvAppReportHelper {

    private static QvAppReportHelper instance;

    public static synchronized QvAppReportHelper getInstance() {
        if (instance == null) {
            instance = new QvAppReportHelper();
        }
        return instance;
    }

    /** The folder the reports are written to (created when missing). */
    public String getOutPath() {
        File dir = QvBaseApp.getInstance().getExternalFilesDir("report");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public Observable<String> generateReportFile() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                Date now = new Date();
                String fileName = "report_"
                        + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now) + ".txt";
                File file = new File(getOutPath(), fileName);
                try (Writer writer = new OutputStreamWriter(new FileOutputStream(file),
                        StandardCharsets.UTF_8)) {
                    writeHeader(writer, now);
                    for (String line : LogUtil.getLines()) {
                        writer.write(line);
                        writer.write('\n');
                    }
                }
                LogUtil.i("report written: " + file);
                emitter.onNext(fileName);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    private static void writeHeader(Writer writer, Date now) throws Exception {
        Context context = QvBaseApp.getInstance();
        writer.write("Report time: "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(now) + "\n");
        writer.write("App: " + context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            writer.write(" " + info.versionName + " (" + info.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            writer.write(" (version unknown)");
        }
        writer.write("\n");
        writer.write("Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n");
        writer.write("Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n");
        writer.write("\n");
    }
}
