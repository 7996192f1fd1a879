/*
 * Stand-in for the doorbell side of the camera vendor's SDK (no network here): how a doorbell of
 * the table (com.Player.Source.StandInDoorbells) answers a login and the app's command channel
 * (requests and replies as laid out in protocol.CommandFactory), and which of its SD-card records
 * a record query finds. PlayerClient (LAN), PlayerCore (P2P session), PlayerQueryFile and
 * PlayerSearchCore go through here.
 */
package com.Player.Core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.Player.Source.Date_Time;
import com.Player.Source.LogOut;
import com.Player.Source.StandInDoorbells;
import com.Player.Source.StandInDoorbells.Doorbell;
import com.Player.Source.StandInDoorbells.Record;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;
import com.taltalia.qvlib.base.QvBaseApp;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import protocol.CommandFactory;

final class StandInDoorbell {

    static final int OK = 0;
    static final int ERROR_WRONG_PASSWORD = -102;
    static final int ERROR_OFFLINE = -112;
    /** How long a doorbell that got home Wi-Fi credentials in AP mode takes to come online. */
    static final long JOIN_NETWORK_MS = 30000;

    private static final String TAG = "StandInDoorbell";
    /** An AP-mode doorbell's hotspot is named "UID" + serial. */
    private static final String HOTSPOT_PREFIX = "UID";
    private static final int VERSION_REPLY_LENGTH = 32;
    private static final int VERSION_FIELD_LENGTH = 15;
    /** Upgrade progress added by each version query while upgrading. */
    private static final int UPGRADE_STEP = 10;
    private static final int STATUS_UPGRADE_DONE = 4;
    private static final int STATUS_SERVER_BUSY = 3;
    private static final int STATUS_NOTHING_TO_UPGRADE = 5;
    private static final byte ORDER_ALREADY_UPGRADING = 2;
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private StandInDoorbell() {
    }

    /** Online in the cloud, or in AP mode while the phone is on its hotspot. */
    static boolean reachable(Doorbell d) {
        return d.online || (d.apMode && onHotspot(d));
    }

    static boolean onHotspot(Doorbell d) {
        return (HOTSPOT_PREFIX + d.serial).equals(currentSsid());
    }

    /** On some doorbell's hotspot, where the home LAN's doorbells are out of reach. */
    static boolean onAnyHotspot() {
        String ssid = currentSsid();
        return ssid != null && ssid.startsWith(HOTSPOT_PREFIX);
    }

    /** OK, ERROR_OFFLINE (unknown or unreachable) or ERROR_WRONG_PASSWORD. */
    static int login(Doorbell d, String password) {
        if (d == null || !reachable(d)) {
            return ERROR_OFFLINE;
        }
        if (!d.password.equals(password)) {
            return ERROR_WRONG_PASSWORD;
        }
        return OK;
    }

    private static String currentSsid() {
        WifiManager wifi = (WifiManager) QvBaseApp.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        return info.getSSID().replace("\"", "");
    }

    /** The doorbell's reply to one command of a logged-in session; null when it refuses. */
    static synchronized byte[] answer(Doorbell d, int cmd, byte[] in) {
        ByteBuffer request = ByteBuffer.wrap(in);
        switch (cmd) {
            case CommandFactory.CMD_PASSWORD: {
                String oldPassword = readString(request);
                String newPassword = readString(request);
                if (!oldPassword.equals(d.password)) {
                    return null;
                }
                d.password = newPassword;
                return new byte[]{0};
            }
            case CommandFactory.CMD_TIME_SYNC:
                d.syncedTime = request.getLong();
                return new byte[]{0};
            case CommandFactory.CMD_WIFI: {
                byte mode = request.get();
                d.wifiSsid = readString(request);
                d.wifiPassword = readString(request);
                if (mode == 0 && d.apMode) {
                    joinNetworkLater(d);
                }
                return new byte[]{0};
            }
            case CommandFactory.CMD_VERSION:
                return versionReply(d);
            case CommandFactory.CMD_ORDER:
                return orderUpgrade(d);
            case CommandFactory.CMD_PLAYER: {
                byte type = request.get();
                int value = request.getInt();
                if (type == 1) {
                    d.streamMode = value;
                }
                return new byte[]{0, 0, (byte) d.streamMode};
            }
            case CommandFactory.CMD_FRAME_MODE:
                return new byte[]{0, 0, (byte) d.streamMode};
            case CommandFactory.CMD_UNLOCK: {
                byte lock = request.get();
                String code = readString(request);
                if (!code.equals(d.password)) {
                    return null;
                }
                d.lastUnlockedLock = lock;
                return new byte[]{0};
            }
            case CommandFactory.CMD_ABILITY:
                return abilityBytes(d.ability);
            case CommandFactory.CMD_CHANNEL_SETTINGS: {
                // Camera channels are bits 0..3 of the state, CCTV channels bits 4..7.
                int state = ((1 << d.cameraChannels) - 1) | (((1 << d.cctvChannels) - 1) << 4);
                return new byte[]{0, (byte) d.cameraChannels, (byte) d.cctvChannels, (byte) state};
            }
            default:
                LogOut.e(TAG, "unknown command " + cmd);
                return null;
        }
    }

    /** After JOIN_NETWORK_MS (main looper) the doorbell leaves AP mode and is online. */
    private static void joinNetworkLater(Doorbell d) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            d.apMode = false;
            d.online = true;
            LogOut.i(TAG, d.serial + " joined " + d.wifiSsid);
        }, JOIN_NETWORK_MS);
    }

    private static byte[] orderUpgrade(Doorbell d) {
        if (d.upgrading) {
            return new byte[]{ORDER_ALREADY_UPGRADING};
        }
        if (d.upgradeBusy) {
            d.upgradeReport = STATUS_SERVER_BUSY;
        } else if (d.firmware.equals(d.latestFirmware)) {
            d.upgradeReport = STATUS_NOTHING_TO_UPGRADE;
        } else {
            d.upgrading = true;
            d.upgradeProgress = 0;
        }
        return new byte[]{0};
    }

    private static byte[] versionReply(Doorbell d) {
        int status = 0;
        int progress = 0;
        if (d.upgrading) {
            d.upgradeProgress += UPGRADE_STEP;
            if (d.upgradeProgress >= 100) {
                d.upgrading = false;
                d.firmware = d.latestFirmware;
                status = STATUS_UPGRADE_DONE;
                progress = 100;
            } else {
                progress = d.upgradeProgress;
            }
        } else if (d.upgradeReport != 0) {
            status = d.upgradeReport;
            d.upgradeReport = 0;
        }
        byte[] reply = new byte[VERSION_REPLY_LENGTH];
        reply[0] = (byte) status;
        reply[1] = (byte) progress;
        putVersion(reply, 2, d.firmware);
        putVersion(reply, 2 + VERSION_FIELD_LENGTH, d.latestFirmware);
        return reply;
    }

    /** Firmware "V1.0.3" goes on the wire as 9 digits, 3 per part: "001000003". */
    private static void putVersion(byte[] reply, int offset, String firmware) {
        StringBuilder digits = new StringBuilder();
        for (String part : firmware.replaceAll("[^0-9.]", "").split("\\.")) {
            digits.append(String.format(Locale.US, "%03d", Integer.parseInt(part)));
        }
        byte[] bytes = digits.toString().getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, reply, offset, bytes.length);
    }

    private static byte[] abilityBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String readString(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.get() & 0xFF];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Adds the records of the node's doorbell that overlap start..end to out; returns how many,
     * or the login error.
     */
    static int queryRecords(String connecParams, Date_Time start, Date_Time end, int fileType, List<TVideoFile> out) {
        TDevNodeInfor node = TDevNodeInfor.changeToTDevNodeInfor(connecParams, 0);
        Doorbell d = node == null ? null : StandInDoorbells.find(node.pDevId);
        int login = login(d, node == null ? null : node.pDevPwd);
        if (login != OK) {
            return login;
        }
        long from = toMillis(start);
        long to = toMillis(end);
        for (Record record : d.records) {
            if (parseTime(record.start) <= to && parseTime(record.end) >= from) {
                out.add(toVideoFile(d, record, node.iChNo, fileType));
            }
        }
        return out.size();
    }

    static Record findRecord(Doorbell d, String fileName) {
        for (Record record : d.records) {
            if (record.file.equals(fileName)) {
                return record;
            }
        }
        return null;
    }

    static long recordLengthMillis(Record record) {
        return parseTime(record.end) - parseTime(record.start);
    }

    private static TVideoFile toVideoFile(Doorbell d, Record record, int channel, int fileType) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(parseTime(record.start));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(parseTime(record.end));
        TVideoFile file = new TVideoFile();
        file.Channel = channel;
        file.syear = (short) start.get(Calendar.YEAR);
        file.smonth = (short) (start.get(Calendar.MONTH) + 1);
        file.sday = (byte) start.get(Calendar.DAY_OF_MONTH);
        file.shour = (byte) start.get(Calendar.HOUR_OF_DAY);
        file.sminute = (byte) start.get(Calendar.MINUTE);
        file.ssecond = (byte) start.get(Calendar.SECOND);
        file.eyear = (short) end.get(Calendar.YEAR);
        file.emonth = (short) (end.get(Calendar.MONTH) + 1);
        file.eday = (byte) end.get(Calendar.DAY_OF_MONTH);
        file.ehour = (byte) end.get(Calendar.HOUR_OF_DAY);
        file.eminute = (byte) end.get(Calendar.MINUTE);
        file.esecond = (byte) end.get(Calendar.SECOND);
        file.FileName = record.file;
        // kbit/s over the record's length, in bytes.
        file.nFileSize = (int) (d.bitRate * 125L * (recordLengthMillis(record) / 1000));
        file.nFileType = fileType;
        return file;
    }

    private static long toMillis(Date_Time time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(time.year, time.month - 1, time.day, time.hour, time.minute, time.second);
        return calendar.getTimeInMillis();
    }

    private static long parseTime(String time) {
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("bad time in the doorbell table: " + time, e);
        }
    }
}
