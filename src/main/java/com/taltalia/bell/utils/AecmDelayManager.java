/*
 * Chooses the acoustic echo cancellation delay for the current phone from a JSON table stored on
 * external storage. The table is first copied from the "aecm" asset folder if it is not there yet.
 * init copies the file if missing and then, on a new thread, parses it and hands the delay to
 * DelayConfig. checkUpdate compares the local "version" field with the server's version.json, and
 * when the server's is higher it downloads a new table to the same path and applies it again.
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.os.Build;

import com.taltalia.qvlib.R;
import com.taltalia.qvlib.util.LogUtil;

import callback.ActionCallback;
import callback.SimpleCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AECM 延时检查工具类
 * <p>
 * 用于预先确定视音频通讯模式下, 对声音延时的设置
 */
public class AecmDelayManager {

    private Context context;
    private String delayFileName = "delayTypes.json";
    /**
     * Directory made of the storage root plus the app name taken from resources. The table lives
     * at delayFileDir/delayTypes.json.
     */
    private String delayFileDir;

    public AecmDelayManager(Context context) {
        this.context = context;
        delayFileDir = StorageManager.getInstance().getRootPath() + "/" + context.getString(R.string.app_name);
    }

    /**
     * Closing errors are logged and swallowed so that cleanup never hides the first exception.
     */
    private static void closeInput(InputStream in) {
        if (null != in) {
            try {
                in.close();
            } catch (IOException e) {
                // Ignore
                e.printStackTrace();
            }
        }
    }

    private static void closeOutput(OutputStream out) {
        if (null != out) {
            try {
                out.close();
            } catch (IOException e) {
                // Ignore
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the count actually read so
     * the last, partial chunk is not padded.
     */
    private static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int readCount = in.read(buffer);
            if (-1 == readCount) {
                break;
            }
            out.write(buffer, 0, readCount);
        }
    }

    /**
     * Both streams are closed even when the copy throws. The exception still reaches the caller.
     */
    private static void copyAndClose(InputStream in, OutputStream out)
            throws IOException {
        try {
            copyStream(in, out);
        } finally {
            closeInput(in);
            closeOutput(out);
        }
    }

    /**
     * Copies an asset folder tree into dir. Each entry is first opened as a file. If that open, or
     * creating the output file, throws IOException, the entry is treated as a subfolder: the
     * folder is created and the copy recurses into it. For example, "aecm" holding delayTypes.json
     * copies it to dir/delayTypes.json.
     */
    private static void copyAssetsDir(Context context, String assetsDir,
                                      String dir) throws IOException {
        String[] fileNames = context.getAssets().list(assetsDir);
        for (String fileName : fileNames) {
            String outFileName = dir + File.separator + fileName;
            String inFileName = assetsDir + File.separator + fileName;
            // The asset root is listed as "", and its entries must be opened by bare name with no
            // leading separator.
            if (assetsDir.equals("")) {
                inFileName = fileName;
            }

            LogUtil.i("========= assets: " + assetsDir + "  filename: " + fileName +
                    " infile: " + inFileName + " outFile: " + outFileName);

            InputStream in = null;
            try {
                in = context.getAssets().open(inFileName);
                copyAndClose(in, new FileOutputStream(outFileName));
            } catch (IOException e) {
                e.printStackTrace();
                // Closes the asset when its output file could not be created.
                closeInput(in);
                File mkdir = new File(outFileName);
                mkdir.mkdir();
                copyAssetsDir(context, inFileName, outFileName);
            }
        }
    }

    /**
     * 从Json文件中获取该型号的delayTime 进行设置
     * @return delay
     */
    private int getDelayFromJson(StringBuilder b) {
        // 80 is the fallback when the JSON is null, or when neither the manufacturer key nor
        // "default" can be read.
        int delay = 80;

        if (b == null) {
            LogUtil.i("json文件为空,设置的delay为:" + delay);
            return delay;
        }

        String model = Build.MODEL;
        String brand;
        // The brand is the model text before the first space, or before the first "-" when the
        // model has no space after its first character. For example, "SM-G960F" gives "SM", "Pixel
        // 7" gives "Pixel", and a model with neither separator gives "".
        String separator = model.indexOf(" ")>0 ? " " : "-";
        int index = model.indexOf(separator);
        brand = index > 0 ? model.substring(0, index) : "";
        LogUtil.i("当前手机的型号为:"+model + " 品牌为:"+brand+" 制造商为: "+Build.MANUFACTURER);

        try {
            JSONObject jObject = new JSONObject(b.toString());
            // Build.MANUFACTURER must match a top-level key exactly, because JSON keys are
            // case-sensitive.
            delay = jObject.getInt(Build.MANUFACTURER);
            LogUtil.i("查询到制造商 默认值为:"+ delay);
        } catch (JSONException e) {
            LogUtil.i("未查询到匹配的制造商");
        }

        // The first thrown lookup ends this block. A missing "default" keeps the manufacturer
        // value and skips the brand array. "default" applies only to a manufacturer without its
        // own entry. A missing brand keeps the value so far.
        try {
            JSONObject jObject = new JSONObject(b.toString());
            LogUtil.v("json信息 :" + b.toString());
            delay = jObject.optInt(Build.MANUFACTURER, jObject.getInt("default"));
            JSONArray jb = jObject.getJSONArray(brand);
            // A "default" entry sets the series value and scanning goes on. The first entry whose
            // type appears inside the model string wins and stops the loop. For model "SM-G960F"
            // and entries [{type:"default",delay:120},{type:"G960",delay:200}], the delay becomes
            // 120 and then 200.
            for (int i = 0; i < jb.length(); i++) {
                JSONObject delayObj = jb.getJSONObject(i);
                if (delayObj.getString("type").equalsIgnoreCase("default")){
                    delay = delayObj.getInt("delay");
                    LogUtil.i("查询到该系列delay值: " + delay);
                }
                if (model.contains(delayObj.getString("type"))){
                    delay = delayObj.getInt("delay");
                    LogUtil.i("查询到具体型号delay值: " + delay);
                    break;
                }
            }
        } catch (JSONException e) {
            LogUtil.e("未找到该型号的手机");
        }
        LogUtil.i("设定的delay值为: "+ delay);
        return delay;
    }

    private int getLocalVersion() {
        // Stays -1 when the file is missing, empty or has no "version" field. In that case any
        // server version of 0 or above counts as newer.
        int version = -1;
        StringBuilder builder = readDelayFile();
        try {
            JSONObject jObject = new JSONObject(builder.toString());
            version = jObject.getInt("version");
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i("本地版本号为: " + version);
        return version;
    }


    /**
     * 从文件中读取Json字符串
     */
    private StringBuilder readDelayFile() {
        // Lines are appended without their line breaks, which JSON parsing does not need. On a
        // read error the text read so far is returned, which may be empty but is never null.
        StringBuilder delayBuilder = new StringBuilder();
        try {
            FileInputStream is = new FileInputStream(delayFileDir + "/" + delayFileName);
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                delayBuilder.append(line);
            }
            br.close();
            isr.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return delayBuilder;
    }

    private void fetchServerVersion(final ActionCallback callback) {
        LogUtil.i("开始获取服务器AECM_DELAY文件版本号");
        // Runs the request on a new thread. Connecting may take up to 3 seconds, and each read may
        // wait up to 5 seconds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder builder = new StringBuilder();
                    HttpClient client = new DefaultHttpClient();
                    HttpParams params = client.getParams();
                    HttpConnectionParams.setConnectionTimeout(params, 3000);
                    HttpConnectionParams.setSoTimeout(params, 5000);
                    HttpGet get = new HttpGet("http://updates.example/aecm/" +
                            "/version.json");
                    HttpResponse response = client.execute(get);
                    // A non-200 status, a network error or any other exception ends the thread
                    // with only a log, so the callback is never invoked in those cases.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        if (null != entity) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
                            try {
                                String line = null;
                                while ((line = reader.readLine()) != null) {
                                    builder.append(line + "\n");
                                }
                            } finally {
                                // Closing the body also releases the connection.
                                reader.close();
                            }
                        }
                        int version = -1;
                        try {
                            JSONObject jObject = new JSONObject(builder.toString());
                            version = jObject.getInt("version");
                            // The callback is called from this worker thread with the version as
                            // an Integer, which checkUpdate casts back with (int).
                            callback.onSuccess(version);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(null);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.i("服务器AECM_DELAY文件版本号获取失败");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Copies only when delayTypes.json is absent, so a downloaded table is never replaced by the
     * asset copy. The folders are created first so that FileOutputStream can create files in them.
     */
    private void copyDefaultFileIfMissing() {
        File delayFile = new File(delayFileDir, delayFileName);
        if (!delayFile.exists()) {
            new File(delayFileDir).mkdirs();
            try {
                copyAssetsDir(context, "aecm", delayFileDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parsing reads a file, so it runs on its own thread. The chosen delay reaches DelayConfig
     * later, not before this method returns.
     */
    private void applyDelayFromFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int delay = getDelayFromJson(readDelayFile());
                DelayConfig.getInstance().setAecmDelay(delay);
            }
        }).start();
    }

    /**
     * The copy runs first, on the caller's thread, so that on first run the file exists before the
     * parsing thread reads it.
     */
    public void init() {
        copyDefaultFileIfMissing();
        applyDelayFromFile();
    }

    public void checkUpdate() {
        copyDefaultFileIfMissing();
        fetchServerVersion(new SimpleCallback(context) {
            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                LogUtil.i("获取服务器version失败: ");
            }
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                LogUtil.i("获取服务器version成功: " + t);
                // The local version is read again here, after the server answered, so it reflects
                // the file that is on disk at that moment.
                int version = getLocalVersion();
                if (version < (int) t) {
                    LogUtil.i("服务器版本更新,开始下载新文件");
                    FileDownloader.download("http://updates.example/aecm/" +
                            "/delayTypes.json", delayFileDir + "/" + delayFileName, new SimpleCallback() {
                        @Override
                        public void onFailure(Object data) {
                            super.onFailure(data);
                            LogUtil.i("从服务器下载文件失败");
                            // Restores the asset copy only if the failed download left no file at
                            // the table path.
                            copyDefaultFileIfMissing();
                        }

                        @Override
                        public void onSuccess(Object t) {
                            LogUtil.i("从服务器下载文件成功");
                            super.onSuccess(t);
                            // The new table is applied only after a successful download. With an
                            // equal or lower server version, the delay already set by init stays
                            // as it is.
                            applyDelayFromFile();
                        }
                    });
                } else {
                    LogUtil.i("版本已为最新" );
                }
            }
        });
    }
}
