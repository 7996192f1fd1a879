/*
 * Fetches app version information from a remote service, caches the raw XML reply in private
 * SharedPreferences, and later turns that cached reply into an upgrade prompt that opens the Play
 * Store. init must run first, because every preference access goes through the stored context.
 * getVersion only refreshes the cache in the background, throttled by queryInterval.
 * checkNewVersion reads whatever the cache already holds, so a reply fetched in one call is
 * normally acted on by a later check.
 */
package com.taltalia.bell.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tantos.easyvdp.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class AppVersionManager {
    // default is off
    private boolean debugMode = false;
    private static final String SP_NAME = "version";
    private static final String KEY_INFO_VERSION = "info_version";
    private static final String KEY_CURRENT = "current";
    private static final String KEY_QUERY_TIME = "KQT";//key query time

    /**
     * Set by init; getSP dereferences it, so any read or write of preferences before init fails.
     */
    private Application context;
    /**
     * One editor shared by every write, so a value staged without commit is persisted by the next
     * commit made through it.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    private String serviceAddress;
    private int servicePort;
    private int appId = 0;
    private String version;
    /**
     * Compared against the wall-clock milliseconds elapsed since the last successful fetch.
     */
    private int queryInterval = 60000; //default 60s
    private OkHttpClient okHttpClient;

    /**
     * The JVM initializes this holder class on the first getInstance call, so the single instance
     * is created lazily and exactly once.
     */
    private static class SingletonHolder {
        private final static AppVersionManager instance = new AppVersionManager();
    }

    private AppVersionManager() {
    }

    public static AppVersionManager getInstance() {
        return SingletonHolder.instance;
    }

    private long getQueryTime() {
        return getSP().getLong(KEY_QUERY_TIME, 0);
    }

    private String getCurrent() {
        return getSP().getString(KEY_CURRENT, "");
    }

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getSP().edit();
        }
        return editor;
    }

    private String getInfo() {
        return getSP().getString(KEY_INFO_VERSION, "");
    }

    private SharedPreferences getSP() {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp;
    }

    // build BCP 47 language tag for the Accept-Language header
    private String localeToBcp47Language(Locale locale) {
        String languageCode = locale.getLanguage();
        String countryCode = locale.getCountry();
        String variantCode = locale.getVariant();
        // The legacy Java locale no_NO_NY is rewritten to Nynorsk "nn-NO" here, because the
        // variant check below would otherwise drop "NY" and yield plain "no-NO".
        if (languageCode.equals("no") && countryCode.equals("NO") && variantCode.equals("NY")) {
            languageCode = "nn";
            countryCode = "NO";
            variantCode = "";
        }
        // Any language code that is not 2 to 8 letters becomes "und", and the old codes iw, in and
        // ji are replaced by he, id and yi; for example, a Locale of "iw" and "IL" yields "he-IL".
        if (languageCode.isEmpty() || !languageCode.matches("\\p{Alpha}{2,8}")) {
            languageCode = "und";
        } else if (languageCode.equals("iw")) {
            languageCode = "he";
        } else if (languageCode.equals("in")) {
            languageCode = "id";
        } else if (languageCode.equals("ji")) {
            languageCode = "yi";
        }

        // A region must be 2 letters or 3 digits, and a variant must be 5 to 8 alphanumerics or a
        // digit followed by 3 alphanumerics; anything else is dropped so the header never carries
        // a malformed subtag.
        if (!countryCode.matches("\\p{Alpha}{2}|\\p{Digit}{3}")) {
            countryCode = "";
        }
        if (!variantCode.matches("\\p{Alnum}{5,8}|\\p{Digit}\\p{Alnum}{3}")) {
            variantCode = "";
        }

        StringBuilder bcp47Tag = new StringBuilder(languageCode);
        if (!countryCode.isEmpty()) {
            bcp47Tag.append('-').append(countryCode);
        }
        if (!variantCode.isEmpty()) {
            bcp47Tag.append('-').append(variantCode);
        }
        log("bcp47Tag.toString() = " + bcp47Tag.toString());
        return bcp47Tag.toString();
    }

    private void log(String text) {
        if (debugMode) {
            Log.i("AppVersionManager", text);
        }
    }

    private void saveCurrent(String version) {
        getEditor().putString(KEY_CURRENT, version).commit();
    }

    private void saveInfo(String info) {
        getEditor().putString(KEY_INFO_VERSION, info).commit();
    }

    /**
     * Only stages the value; it reaches storage when a later saveInfo or saveCurrent commits the
     * shared editor, which onResponse does right after calling this.
     */
    private void setQueryTime(long time) {
        getEditor().putLong(KEY_QUERY_TIME, time);
    }

    /**
     * For a mandatory update the dialog has no cancel button and ignores back presses and outside
     * taps, and the process exits once the store has been launched.
     */
    public void checkNewVersion(Activity activity) {
        checkNewVersion((mustUpgrade, newVersion, info, url) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.K2692_upgrade))
                    .setMessage(TextUtils.isEmpty(info) ? "" : info)
                    .setPositiveButton(activity.getString(R.string.K2692_upgrade), (dialog, which) -> {
                        dialog.dismiss();
                        AppVersionManager.getInstance().upgradeWithPlay(activity);
                        if (mustUpgrade) {
                            System.exit(0);
                        }
                    });
            if (!mustUpgrade) {
                builder.setNegativeButton(activity.getString(R.string.CL_Cancel), (dialog, which) -> dialog.dismiss());
            }
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(!mustUpgrade);
            dialog.setCancelable(!mustUpgrade);
            dialog.show();
        });
    }

    /**
     * Does no network work; it parses the reply cached by an earlier getVersion and invokes the
     * callback synchronously on the caller's thread. It returns silently when nothing is cached,
     * parsing throws, or header or content is missing.
     */
    public void checkNewVersion(VersionCallBack callBack) {
        log("checkNewVersion");
        String info = getInfo();
        if (TextUtils.isEmpty(info)) {
            return;
        }
        log("checkNewVersion: info = " + info);

        Serializer serializer = new Persister();
        VersionResp versionResp = null;
        try {
            versionResp = serializer.read(VersionResp.class, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (versionResp != null && versionResp.getContent() != null && versionResp.getHeader() != null) {
            Boolean mustUpgrade = null;
            // Priority 1 means mandatory and 2 optional; any other value, including 0 when the
            // element is absent, offers nothing.
            switch (versionResp.getContent().getPriority()) {
                case 1:
                    mustUpgrade = true;
                    break;
                case 2:
                    mustUpgrade = false;
                    break;
                default:
                    break;
            }

            if (mustUpgrade == null) {
                return;
            }
            String newVersion = versionResp.getContent().getVersion();
            String upgradeInfo = versionResp.getContent().getDescription();
            String url = versionResp.getContent().getUrl();
            callBack.onNewVersionAvailable(mustUpgrade, newVersion, upgradeInfo, url);
        }
    }

    /**
     * Clears the cached reply when the configured version differs from the one stored last time,
     * so a reply fetched for an older build is not shown after the app changes version.
     */
    public void getVersion() {
        log("getVersion");
        if (version != null && !version.equals(getCurrent())) {
            log("clean version info: " + version + " " + getCurrent());
            saveInfo("");
        }
        saveCurrent(version);

        // A request needs a non-empty address and version and an appId of at least 1.
        if (TextUtils.isEmpty(serviceAddress) || appId < 1 || TextUtils.isEmpty(version)) {
            return;
        }

        // With the default 60000 ms and a last success 30 s ago, the request is skipped. The time
        // is recorded only after a 200 reply, so failed attempts are retried on the next call.
        if (System.currentTimeMillis() - getQueryTime() < queryInterval) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            log("time filter: last time = " +
                    sdf.format(new Date(getQueryTime())) +
                    " current time = " +
                    sdf.format(new Date(System.currentTimeMillis())));
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("https://");
        sb.append(serviceAddress).append(":").append(servicePort);
        sb.append("/webs/version/app/version_check.jsp");
        sb.append("?os=android");
        sb.append("&appid=").append(appId);
        sb.append("&version=").append(version);

        String url = sb.toString();
        log(url);
        // Built once with 10 s timeouts and reused for later checks.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Accept-Language", localeToBcp47Language(Locale.getDefault()))
                .build();
        // Runs asynchronously. The callbacks run on an OkHttp worker thread and only update the
        // cache, so no prompt is raised from here.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                log("response code : " + response.code());
                // Any non-200 code leaves both the cached reply and the query time unchanged.
                if (response.code() == 200) {
                    ResponseBody body = response.body();
                    if (body == null) {
                        return;
                    }
                    String content = body.string();
                    log("response: " + content);
                    setQueryTime(System.currentTimeMillis());
                    saveInfo(content);
                }
                response.close();
            }
        });
    }

    /**
     * Must precede every other call that touches preferences or builds a request.
     */
    public void init(Application context, String serviceAddress, int servicePort, int appId, String version) {
        log("init");
        this.context = context;
        this.serviceAddress = serviceAddress;
        this.servicePort = servicePort;
        this.appId = appId;
        this.version = version;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Milliseconds; the minimum gap between successful fetches that getVersion enforces.
     */
    public void setQueryInterval(int queryInterval) {
        this.queryInterval = queryInterval;
    }

    /**
     * Tries the market URI restricted to the Play Store app. If nothing resolves it, the same
     * restricted intent is retried with the web URL. If launching throws, a plain web intent is
     * attempted, and any further failure is only logged.
     */
    public void upgradeWithPlay(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                activity.startActivity(intent);
            }
        } catch (Exception e1) {
            log(e1.getMessage());
            try {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                activity.startActivity(intent1);
            } catch (Exception e2) {
                log(e2.getMessage());
            }
        }
    }

    /**
     * Receives the parsed update details; mustUpgrade is true only for priority 1.
     */
    public interface VersionCallBack {
        void onNewVersionAvailable(boolean mustUpgrade, String newVersion, String info, String url);
    }
}
