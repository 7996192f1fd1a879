package com.taltalia.bell.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taltalia.bell.entity.DeviceAbility;
import com.taltalia.qvlib.base.QvBaseApp;

import java.util.Map;

/**
 * The app's saved settings, one SharedPreferences file. Settings kept per doorbell use the
 * doorbell's serial (umid) after the key's prefix.
 */
public class AppPreferences {
    private static AppPreferences instance;

    private static final String PREFS_NAME = "bell_preferences";

    /** The cloud the app logs in to unless a service address was set in the debug screen. */
    private static final String DEFAULT_CLOUD_HOST = "127.0.0.1";
    private static final int DEFAULT_CLOUD_PORT = 8300;

    /** Preview time range in seconds (the settings picker offers 86 to 300). */
    private static final int PREVIEW_TIME_MIN = 86;
    private static final int PREVIEW_TIME_MAX = 300;
    private static final int PREVIEW_TIME_DEFAULT = 90;

    /** Talk audio sample rate in Hz handed to the player. */
    private static final int PLAY_SETTING_DEFAULT = 8000;

    private static final String KEY_GUIDE_SHOWN = "guide_shown";
    private static final String KEY_MIUI_HINT_DISABLED = "miui_hint_disabled";
    private static final String KEY_PUSH_ENABLED = "push_enabled";
    private static final String KEY_DEBUG_MODE = "debug_mode";
    private static final String KEY_SERVICE_HOST = "service_host";
    private static final String KEY_SERVICE_PORT = "service_port";
    private static final String KEY_SERVICE_CHANGED = "service_changed";
    private static final String KEY_DEVICES = "devices";
    private static final String KEY_DEVICES_BY_ID = "devices_by_id";
    /**
     * For per-doorbell prefixes the serial is appended as is, so a null serial gives keys like
     * "ability_null".
     */
    private static final String KEY_ABILITY = "ability_";
    private static final String KEY_CHANNEL = "channel_";
    private static final String KEY_LOCK_NUM = "lock_num_";
    private static final String KEY_PUSH_TALK = "push_talk_";
    private static final String KEY_SOUND = "alarm_sound";
    private static final String KEY_VIBRATION = "alarm_vibration";
    private static final String KEY_PREVIEW_TIME = "preview_time";
    private static final String KEY_PLAY_SETTING = "play_setting";
    private static final String KEY_VERSION = "version_";
    private static final String KEY_PUSH_MODE = "push_mode";
    private static final String KEY_RESETTING = "push_resetting";
    private static final String KEY_ALL_DISARMED = "all_disarmed";
    private static final String KEY_RECORD_ALARM = "record_alarm_";
    private static final String KEY_LIVE_ALARM = "live_alarm_";
    private static final String KEY_ALARMS_CLEARED = "alarms_cleared";
    private static final String KEY_AECM_DELAY = "aecm_delay";

    private final SharedPreferences prefs;

    private AppPreferences() {
        // MODE_PRIVATE: the file is readable only by this app.
        prefs = QvBaseApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Opened from the application instance, so it works before any activity exists.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences();
                }
            }
        }
        return instance;
    }

    // ---- start and debug ----

    /** Whether the guide has been shown (set by setGuideShown). */
    public boolean isGuideShown() {
        return prefs.getBoolean(KEY_GUIDE_SHOWN, false);
    }

    public void setGuideShown(boolean shown) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so a
        // read right after sees it.
        prefs.edit().putBoolean(KEY_GUIDE_SHOWN, shown).apply();
    }

    public boolean isMiuiHintDisabled() {
        return prefs.getBoolean(KEY_MIUI_HINT_DISABLED, false);
    }

    public void setMiuiHintDisabled(boolean disabled) {
        prefs.edit().putBoolean(KEY_MIUI_HINT_DISABLED, disabled).apply();
    }

    public boolean isPushEnabled() {
        // Defaults to true: push counts as enabled until a value is stored.
        return prefs.getBoolean(KEY_PUSH_ENABLED, true);
    }

    public boolean isDebugMode() {
        return prefs.getBoolean(KEY_DEBUG_MODE, false);
    }

    public void setDebugMode(boolean debugMode) {
        prefs.edit().putBoolean(KEY_DEBUG_MODE, debugMode).apply();
    }

    // ---- cloud address ----

    public String getServiceHost() {
        return prefs.getString(KEY_SERVICE_HOST, DEFAULT_CLOUD_HOST);
    }

    public void setServiceHost(String host) {
        prefs.edit().putString(KEY_SERVICE_HOST, host).apply();
    }

    public int getServicePort() {
        return prefs.getInt(KEY_SERVICE_PORT, DEFAULT_CLOUD_PORT);
    }

    public void setServicePort(int port) {
        prefs.edit().putInt(KEY_SERVICE_PORT, port).apply();
    }

    public void setServiceChanged(boolean changed) {
        prefs.edit().putBoolean(KEY_SERVICE_CHANGED, changed).apply();
    }

    /** The cloud host: the service host once one was set in the debug screen. */
    public String getCloudHost() {
        // Without the changed flag the default cloud is used even if a host was saved.
        return prefs.getBoolean(KEY_SERVICE_CHANGED, false) ? getServiceHost() : DEFAULT_CLOUD_HOST;
    }

    public int getCloudPort() {
        // Same rule as getCloudHost, for the port.
        return prefs.getBoolean(KEY_SERVICE_CHANGED, false) ? getServicePort() : DEFAULT_CLOUD_PORT;
    }

    // ---- doorbells ----

    /** The account's doorbells as JSON, keyed by device id (see serialize). */
    public void saveDevices(String json) {
        prefs.edit().putString(KEY_DEVICES, json).apply();
    }

    /** The account's doorbells as JSON, keyed by node id (see serialize). */
    public void saveDevicesById(String json) {
        prefs.edit().putString(KEY_DEVICES_BY_ID, json).apply();
    }

    public String serialize(Map<?, ?> map) {
        return JSON.toJSONString(map, SerializerFeature.IgnoreErrorGetter);
    }

    /**
     * What the app saved about a doorbell, by device id (the key of the saved device list). Never
     * null.
     */
    public SavedDevice getDeviceInfo(String deviceId) {
        String json = prefs.getString(KEY_DEVICES, null);
        // Parses the whole saved list on each call; a null device id or no saved list gives saved
        // = false.
        boolean saved = json != null && deviceId != null && JSON.parseObject(json).containsKey(deviceId);
        return new SavedDevice(deviceId, saved);
    }

    /** A doorbell as the app saved it. */
    public static class SavedDevice {
        private final String deviceId;
        private final boolean saved;

        SavedDevice(String deviceId, boolean saved) {
            this.deviceId = deviceId;
            this.saved = saved;
        }

        public String getDeviceId() {
            return deviceId;
        }

        /**
         * Recorded clips are fetched from the doorbell with its saved login, so only a doorbell of
         * the saved device list can be played back.
         */
        public boolean isPlaybackSupported() {
            return saved;
        }
    }

    /** The ability bytes the doorbell reported, kept as hex. */
    public void saveDeviceAbility(String serial, byte[] data) {
        // A null array is stored as an empty string, which reads back as a zero-length array, not
        // null.
        prefs.edit().putString(KEY_ABILITY + serial, toHex(data)).apply();
    }

    /** The saved abilities; all flags off when nothing was saved. */
    public DeviceAbility getDeviceAbility(String serial) {
        String hex = prefs.getString(KEY_ABILITY + serial, null);
        return new DeviceAbility(hex == null ? null : fromHex(hex));
    }

    /**
     * Raw access by full key; such keys share the file with the keys above.
     */
    public String getValue(String key) {
        return prefs.getString(key, null);
    }

    public void setValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** The channel last watched on the doorbell, from 1. */
    public int getChannel(String serial) {
        // 1 when nothing was saved for this doorbell.
        return prefs.getInt(KEY_CHANNEL + serial, 1);
    }

    public void setChannel(String serial, int channel) {
        prefs.edit().putInt(KEY_CHANNEL + serial, channel).apply();
    }

    /** Number of door locks on the doorbell (1 or 2). */
    public int getLockNum(String serial) {
        return prefs.getInt(KEY_LOCK_NUM + serial, 1);
    }

    public void setLockNum(String serial, int lockNum) {
        prefs.edit().putInt(KEY_LOCK_NUM + serial, lockNum).apply();
    }

    /** Push-to-talk (true) or full duplex (false) talk with the doorbell. */
    public boolean isPushTalk(String serial) {
        return prefs.getBoolean(KEY_PUSH_TALK + serial, false);
    }

    public void setPushTalk(String serial, boolean pushTalk) {
        prefs.edit().putBoolean(KEY_PUSH_TALK + serial, pushTalk).apply();
    }

    public String getVersionInfo(String serial) {
        // Empty when nothing is saved; otherwise "current,new", e.g. "1.0,1.2".
        return prefs.getString(KEY_VERSION + serial, "");
    }

    /** Saves "current,new"; with either version unknown the saved pair is dropped. */
    public void saveVersionInfo(String serial, String currentVersion, String newVersion) {
        // Either one null removes the pair, so a later read gives an empty string.
        if (currentVersion == null || newVersion == null) {
            prefs.edit().remove(KEY_VERSION + serial).apply();
        } else {
            prefs.edit().putString(KEY_VERSION + serial, currentVersion + "," + newVersion).apply();
        }
    }

    // ---- alarms and push ----

    /** Alarm sound on incoming calls. */
    public boolean isSoundEnabled() {
        return prefs.getBoolean(KEY_SOUND, true);
    }

    public void setSoundEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_SOUND, enabled).apply();
    }

    /** Vibration on incoming calls. */
    public boolean isVibrationEnabled() {
        return prefs.getBoolean(KEY_VIBRATION, true);
    }

    public void setVibrationEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_VIBRATION, enabled).apply();
    }

    /** How long a live preview runs, in seconds (86 to 300). */
    public int getPreviewTime() {
        int time = prefs.getInt(KEY_PREVIEW_TIME, PREVIEW_TIME_DEFAULT);
        // Clamped on read only: a stored 60 reads as 86 and 400 as 300, while setPreviewTime
        // stores any value as given.
        return Math.max(PREVIEW_TIME_MIN, Math.min(PREVIEW_TIME_MAX, time));
    }

    public void setPreviewTime(int seconds) {
        prefs.edit().putInt(KEY_PREVIEW_TIME, seconds).apply();
    }

    /** The talk audio sample rate (Hz) the live player uses. */
    public int getPlaySetting() {
        return prefs.getInt(KEY_PLAY_SETTING, PLAY_SETTING_DEFAULT);
    }

    /** The AECM echo delay (ms) picked for this phone (see DelayConfig); 0 until one is picked. */
    public int getAecmDelay() {
        // 0 means no delay picked yet, not a delay of zero.
        return prefs.getInt(KEY_AECM_DELAY, 0);
    }

    public void setAecmDelay(int delay) {
        prefs.edit().putInt(KEY_AECM_DELAY, delay).apply();
    }

    /** 0 or 1 (the push service in use); -1 when none was chosen yet. */
    public int getPushMode() {
        return prefs.getInt(KEY_PUSH_MODE, -1);
    }

    public void setPushMode(int mode) {
        prefs.edit().putInt(KEY_PUSH_MODE, mode).apply();
    }

    public void setResetting(boolean resetting) {
        prefs.edit().putBoolean(KEY_RESETTING, resetting).apply();
    }

    public void setAllDisarmed(boolean disarmed) {
        prefs.edit().putBoolean(KEY_ALL_DISARMED, disarmed).apply();
    }

    /** Ring (call) alerts armed for the doorbell: the record alarm types. */
    public boolean isRecordAlarm(String serial) {
        // Off until set for this doorbell.
        return prefs.getBoolean(KEY_RECORD_ALARM + serial, false);
    }

    public void setRecordAlarm(String serial, boolean on) {
        prefs.edit().putBoolean(KEY_RECORD_ALARM + serial, on).apply();
    }

    /** Motion alerts armed for the doorbell: the live alarm types. */
    public boolean isLiveAlarm(String serial) {
        return prefs.getBoolean(KEY_LIVE_ALARM + serial, false);
    }

    public void setLiveAlarm(String serial, boolean on) {
        prefs.edit().putBoolean(KEY_LIVE_ALARM + serial, on).apply();
    }

    public boolean isAlarmsCleared() {
        return prefs.getBoolean(KEY_ALARMS_CLEARED, false);
    }

    public void setAlarmsCleared(boolean cleared) {
        prefs.edit().putBoolean(KEY_ALARMS_CLEARED, cleared).apply();
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                // b & 0xff turns a negative byte into 0..255, so (byte) -1 is written "ff"; every
                // byte takes exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        // Two digits per byte; an odd trailing digit is dropped ("abc" gives one byte, 0xab), and
        // a non-hex pair throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // The byte cast turns 128..255 back into negative bytes, undoing toHex.
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
}
