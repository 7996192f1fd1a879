package com.taltalia.bell.utils;

import android.content.Context;
import android.text.TextUtils;

import com.taltalia.qvlib.util.QvToastUtil;
import com.tantos.easyvdp.R;

/**
 * Checks the fields of the add and edit doorbell forms, and tells the user what is wrong.
 * Rules: the name must not be empty; the GID (the doorbell's id, the serial that its hotspot
 * "UID" + serial and its QR code carry) must be letters and digits only, at least 10 of them;
 * the user name must not be empty.
 */
public class DeviceInputValidator {
    private static DeviceInputValidator instance;

    /**
     * At least 10 ASCII letters or digits, with no upper limit. String.matches needs the whole
     * string to match, so a space or dash anywhere fails.
     */
    private static final String GID_PATTERN = "[0-9A-Za-z]{10,}";

    private DeviceInputValidator() {
    }

    public static DeviceInputValidator getInstance() {
        if (instance == null) {
            synchronized (DeviceInputValidator.class) {
                if (instance == null) {
                    instance = new DeviceInputValidator();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when every field is valid; otherwise shows a toast for the first bad field and
     * returns false.
     */
    public boolean validate(Context context, String name, String gid, String user) {
        // A name of only spaces counts as empty. Checks run in form order, so only the first bad
        // field gets a toast.
        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) {
            QvToastUtil.showS(R.string.dlg_name_empty);
            return false;
        }
        if (TextUtils.isEmpty(gid)) {
            QvToastUtil.showS(R.string.dlg_gid_empty);
            return false;
        }
        // The GID is not trimmed: surrounding spaces make it invalid, not empty.
        if (!gid.matches(GID_PATTERN)) {
            QvToastUtil.showS(R.string.dlg_gid_invalid);
            return false;
        }
        if (TextUtils.isEmpty(user) || user.trim().isEmpty()) {
            QvToastUtil.showS(R.string.dlg_user_empty);
            return false;
        }
        return true;
    }
}
