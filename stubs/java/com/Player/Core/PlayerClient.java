/*
 * Stand-in for the camera vendor's SDK class com.Player.Core.PlayerClient: the LAN search and the
 * command channel (custom functions) to the doorbells of the stand-in table
 * (com.Player.Source.StandInDoorbells). No network: answers come from StandInDoorbell at once.
 */
package com.Player.Core;

import com.Player.Source.LogOut;
import com.Player.Source.StandInDoorbells;
import com.Player.Source.StandInDoorbells.Doorbell;
import com.Player.Source.TSearchDev;
import com.stream.NewAllStreamParser;

import java.util.ArrayList;
import java.util.List;

public class PlayerClient {

    private static final String TAG = "PlayerClient";
    /** Doorbells join the network over Wi-Fi. */
    private static final String ADAPTER_NAME = "wlan0";

    public NewAllStreamParser Newstreamparser;

    private final List<TSearchDev> searchResults = new ArrayList<>();

    /**
     * Searches the LAN; returns how many doorbells answered. The AP-mode doorbell whose hotspot
     * ("UID" + serial) the phone is on answers; off a hotspot, every online doorbell. The stand-in
     * answers at once, so the timeout never runs out.
     */
    public synchronized int StartSearchDev(int timeoutSec) {
        searchResults.clear();
        for (Doorbell d : StandInDoorbells.all()) {
            if (d.apMode && StandInDoorbell.onHotspot(d)) {
                searchResults.add(toSearchDev(d));
            }
        }
        for (Doorbell d : StandInDoorbells.all()) {
            if (!d.apMode && d.online && !StandInDoorbell.onAnyHotspot()) {
                searchResults.add(toSearchDev(d));
            }
        }
        LogOut.i(TAG, "search found " + searchResults.size());
        return searchResults.size();
    }

    public synchronized TSearchDev SearchDevByIndex(int index) {
        return searchResults.get(index);
    }

    /** The doorbell's channel count, or -112 offline (or unknown), -102 wrong password. */
    public int CameraGetDevChNum(String serial, String user, String password) {
        Doorbell d = StandInDoorbells.find(serial);
        int login = StandInDoorbell.login(d, password);
        if (login != StandInDoorbell.OK) {
            return login;
        }
        return d.cameraChannels + d.cctvChannels;
    }

    /** Sends one command (protocol.CommandFactory); the reply, or null when refused or offline. */
    public byte[] CallCustomFunc(String umid, String user, String password, int cmd, byte[] in) {
        Doorbell d = StandInDoorbells.find(umid);
        int login = StandInDoorbell.login(d, password);
        if (login != StandInDoorbell.OK) {
            LogOut.e(TAG, "command " + cmd + " to " + umid + " failed: " + login);
            return null;
        }
        return StandInDoorbell.answer(d, cmd, in);
    }

    /** A doorbell answers with its own name (sDevName) and its serial (sDevId). */
    private static TSearchDev toSearchDev(Doorbell d) {
        TSearchDev dev = new TSearchDev();
        dev.dwVendorId = d.vendorId;
        dev.sDevName = d.name;
        dev.sDevId = d.serial;
        dev.sDevUserName = d.user;
        dev.bIfSetPwd = !d.password.isEmpty();
        dev.bIfEnableDhcp = true;
        dev.sAdapterName_1 = ADAPTER_NAME;
        dev.sAdapterMac_1 = d.mac;
        dev.sIpaddr_1 = d.ip;
        dev.sNetmask_1 = d.netmask;
        dev.sGateway_1 = d.gateway;
        dev.usChNum = d.cameraChannels + d.cctvChannels;
        dev.iDevPort = d.port;
        dev.sDevModel = d.model;
        dev.sCustomFlag = d.customFlag;
        return dev;
    }
}
