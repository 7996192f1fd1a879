/*
 * Butter Knife view binding for DeviceConfWifiActivity. The constructor finds each required view
 * by id, casts it into the activity's package-private fields, and wires the four clickable ones to
 * target.onClick through DebouncingOnClickListener. unbind reverses all of it and can run only
 * once.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

public class DeviceConfWifiActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which makes a second unbind throw.
     */
    private DeviceConfWifiActivity target;

    /**
     * These views are kept so unbind can remove their listeners after the target fields are
     * nulled.
     */
    private View ivBackView;
    private View ivCancelView;
    private View ivShowPwdView;
    private View btNextView;

    public DeviceConfWifiActivity_ViewBinding(DeviceConfWifiActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing. The description names the field and the
        // method for the error message.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        // Debounces repeated taps before forwarding the view to the activity's single onClick
        // switch.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'onClick'");
        target.ivCancel = Utils.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
        ivCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Plain display views have no click handler, so they are found and cast in one call.
        target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name, "field 'tvWifiName'", TextView.class);
        target.etWifiPassword = Utils.findRequiredViewAsType(source, R.id.et_wifi_password, "field 'etWifiPassword'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_show_pwd, "field 'ivShowPwd' and method 'onClick'");
        target.ivShowPwd = Utils.castView(view, R.id.iv_show_pwd, "field 'ivShowPwd'", ImageView.class);
        ivShowPwdView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_next, "field 'btNext' and method 'onClick'");
        target.btNext = Utils.castView(view, R.id.bt_next, "field 'btNext'", Button.class);
        btNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        DeviceConfWifiActivity target = this.target;
        // Guards against a second unbind, because target is already null by then.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.ivCancel = null;
        target.tvWifiName = null;
        target.etWifiPassword = null;
        target.ivShowPwd = null;
        target.btNext = null;

        // Removing the listeners drops the anonymous classes that hold a reference to the
        // activity.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        ivCancelView.setOnClickListener(null);
        ivCancelView = null;
        ivShowPwdView.setOnClickListener(null);
        ivShowPwdView = null;
        btNextView.setOnClickListener(null);
        btNextView = null;
    }
}
