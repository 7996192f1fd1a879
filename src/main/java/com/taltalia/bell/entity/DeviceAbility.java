/*
 * Decodes a device's capability bytes into boolean flags. The first byte is expanded into ability1
 * and the second into ability2, each as eight entries reordered by QvDataUtil. Each has method
 * reads one entry and treats it as set when it equals 1.
 */
package com.taltalia.bell.entity;

import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvDataUtil;

import java.util.Arrays;

public class DeviceAbility {

    /**
     * Eight zeros by default keep every index used below in range and make the flags read false
     * when the constructor returns early or gets only one byte.
     */
    private byte[] ability1 = new byte[8];
    private byte[] ability2 = new byte[8];

    public DeviceAbility(byte[] ph_dwNewFunction) {
        if (ph_dwNewFunction == null || ph_dwNewFunction.length < 1) {
            return;
        }
        ability1 = QvDataUtil.getBooleanArrayEx(ph_dwNewFunction[0]);
        ability1 = QvDataUtil.getInstance().ChangeByteOrder(ability1, ability1.length);
        // With a single input byte, ability2 keeps its zero default.
        if (ph_dwNewFunction.length > 1) {
            ability2 = QvDataUtil.getBooleanArrayEx(ph_dwNewFunction[1]);
            ability2 = QvDataUtil.getInstance().ChangeByteOrder(ability2, ability2.length);
        }
        LogUtil.i("ability 1: " + Arrays.toString(ability1) + " 2: " + Arrays.toString(ability2));
    }

    public boolean hasFlagB1() {
        return ability2[1] == 1;
    }

    public boolean hasCctvUnlock() {
        return ability2[0] == 1;
    }

    public boolean hasMultiChannel() {
        return ability1[2] == 1;
    }

    public boolean hasStreamMode() {
        return ability1[4] == 1;
    }

    public boolean hasChannelSettings() {
        return ability1[7] == 1;
    }

    public boolean hasCctvTalk() {
        return ability1[1] == 1;
    }
}
