/*
 * Stand-in for the camera vendor's doorbells and their cloud account (no network here):
 * the table of stand-in doorbells, read from /doorbells.json on the classpath (stubs/data),
 * kept in memory. ClientCore (the cloud), PlayerClient / PlayerCore (the LAN and the P2P
 * command channel) read and change it.
 */
package com.Player.Source;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class StandInDoorbells {

    /** One SD-card clip: times "yyyy-MM-dd HH:mm:ss". */
    public static class Record {
        public String file;
        public String start;
        public String end;
    }

    /** One alarm record kept by the cloud: time "yyyy-MM-dd HH:mm:ss", event 2 motion / 7 call. */
    public static class Alarm {
        public String id;
        public String time;
        public int event;
    }

    public static class Doorbell {
        public String serial;
        public String name;
        public String model;
        public String ip;
        public String netmask;
        public String gateway;
        public String mac;
        /** Vendor custom flag reported by a LAN search. */
        public String customFlag;
        public int port;
        public String user;
        public String password;
        /** Ability bytes as hex, e.g. "9600" (see DeviceAbility). */
        public String ability;
        public int cameraChannels;
        public int cctvChannels;
        public String firmware;
        public String latestFirmware;
        public int width;
        public int height;
        /** Reachable through the cloud and P2P. */
        public boolean online;
        /** Listed in the account's device nodes at start. */
        public boolean inAccount;
        /** Unconfigured doorbell: found only by a LAN search while the phone is on its hotspot "UID" + serial. */
        public boolean apMode;
        public List<Record> records = new ArrayList<>();
        public List<Alarm> alarms = new ArrayList<>();
        /** Vendor id a LAN search reports (dwVendorId). */
        public int vendorId;
        /** Stream bit rate in kbit/s while playing (GetFrameBitRate; record file sizes). */
        public int bitRate;
        /** Optional, default false: the upgrade server is busy, so an ordered upgrade reports status 3. */
        public boolean upgradeBusy;
        /** Home Wi-Fi credentials received in AP mode (runtime state). */
        public String wifiSsid;
        public String wifiPassword;
        /** Stream mode 0 normal, 1 fluent, 2 picture (runtime state, set by the player command). */
        public int streamMode;
        /** Last time set by a time sync, seconds (runtime state). */
        public long syncedTime;
        /** Firmware upgrade in progress and its progress 0..100 (runtime state). */
        public boolean upgrading;
        public int upgradeProgress;
        /** Upgrade status still to report once by the next version query: 3 busy, 5 already latest (runtime state). */
        public int upgradeReport;
        /** Lock opened by the last unlock, -1 none (runtime state). */
        public int lastUnlockedLock = -1;
        /** Bytes of talk audio the doorbell received from the phone (runtime state). */
        public long talkBytesReceived;
    }

    private static List<Doorbell> doorbells;

    private StandInDoorbells() {
    }

    public static synchronized List<Doorbell> all() {
        if (doorbells == null) {
            doorbells = load();
        }
        return doorbells;
    }

    public static synchronized Doorbell find(String serial) {
        for (Doorbell d : all()) {
            if (d.serial.equals(serial)) {
                return d;
            }
        }
        return null;
    }

    /** Reloads the table, forgetting every change. */
    public static synchronized void reset() {
        doorbells = load();
    }

    private static List<Doorbell> load() {
        try (InputStream in = StandInDoorbells.class.getResourceAsStream("/doorbells.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new ArrayList<>(JSON.parseArray(out.toString("UTF-8"), Doorbell.class));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in doorbell table missing", e);
        }
    }
}
