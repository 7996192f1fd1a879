/*
 * Butter Knife view binding for DeviceUpgradeActivity. It finds four required views by id, assigns
 * them to the activity's fields, and routes clicks on the back icon and the upgrade button to
 * target.onClick through debounced listeners. unbind clears the fields and listeners, and throws
 * if called twice.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

public class DeviceUpgradeActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind; a second unbind call throws.
     */
    private DeviceUpgradeActivity target;

    private View ivBackView;
    /**
     * Kept so unbind can detach the click listeners.
     */
    private View btUpgradeView;

    public DeviceUpgradeActivity_ViewBinding(DeviceUpgradeActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks this id; the message names both the field and onClick.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The version labels have no click handler and are found and cast in one call.
        target.tvCurrentVersion = Utils.findRequiredViewAsType(source, R.id.tv_current_version, "field 'tvCurrentVersion'", TextView.class);
        target.tvNewVersion = Utils.findRequiredViewAsType(source, R.id.tv_new_version, "field 'tvNewVersion'", TextView.class);
        view = Utils.findRequiredView(source, R.id.bt_upgrade, "field 'btUpgrade' and method 'onClick'");
        target.btUpgrade = Utils.castView(view, R.id.bt_upgrade, "field 'btUpgrade'", Button.class);
        btUpgradeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        DeviceUpgradeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvCurrentVersion = null;
        target.tvNewVersion = null;
        target.btUpgrade = null;

        // Detaching the listeners drops the anonymous classes that reference the activity.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        btUpgradeView.setOnClickListener(null);
        btUpgradeView = null;
    }
}
