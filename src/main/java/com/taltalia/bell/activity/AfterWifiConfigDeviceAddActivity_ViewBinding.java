/*
 * Binds the views of the device-add form to AfterWifiConfigDeviceAddActivity's fields through
 * ButterKnife. The constructor looks up each view by id in the source view, casts it to the
 * field's type and stores it on the target. For the five clickable views it also installs a
 * debouncing click listener that hands the click to target.onClick. unbind reverses all of this,
 * nulling every bound field and detaching each listener; it may run only once, because a second
 * call finds target null and throws.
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

import com.taltalia.bell.widget.ClearEditText;
import com.tantos.easyvdp.R;

public class AfterWifiConfigDeviceAddActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled in; unbind sets it to null, which marks the binding as
     * cleared.
     */
    private AfterWifiConfigDeviceAddActivity target;
    /**
     * The five clickable views are kept only so that unbind can remove their listeners after the
     * target's own fields are nulled.
     */
    private View ivCancelView;
    private View ivShowPwdView;
    private View ivChannelsView;
    private View btConfirmView;
    private View tvChannelsSelectView;

    public AfterWifiConfigDeviceAddActivity_ViewBinding(final AfterWifiConfigDeviceAddActivity target, View source) {
        this.target = target;

        View view;
        // The last argument is only text for ButterKnife's error message. findRequiredView fails
        // when the layout has no view with this id, so the layout must keep every id used here.
        view = Utils.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'onClick'");
        target.ivCancel = Utils.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
        ivCancelView = view;
        // DebouncingOnClickListener drops a second click that arrives before the first one has
        // been handled, so a double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views without a click handler are looked up and type-checked in one call and need no
        // stored copy.
        target.etDeviceName = Utils.findRequiredViewAsType(source, R.id.et_device_name, "field 'etDeviceName'", ClearEditText.class);
        target.etGid = Utils.findRequiredViewAsType(source, R.id.et_gid, "field 'etGid'", EditText.class);
        target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'etUserName'", ClearEditText.class);
        target.etDevicePassword = Utils.findRequiredViewAsType(source, R.id.et_device_password, "field 'etDevicePassword'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_show_pwd, "field 'ivShowPwd' and method 'onClick'");
        target.ivShowPwd = Utils.castView(view, R.id.iv_show_pwd, "field 'ivShowPwd'", ImageView.class);
        ivShowPwdView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvChannel = Utils.findRequiredViewAsType(source, R.id.tv_channels, "field 'tvChannel'", TextView.class);
        // tvChannelsSelect and ivChannels both forward to the same onClick, which must tell them
        // apart by view id.
        view = Utils.findRequiredView(source, R.id.tv_channels_select, "field 'tvChannelsSelect' and method 'onClick'");
        target.tvChannelsSelect = Utils.castView(view, R.id.tv_channels_select, "field 'tvChannelsSelect'", TextView.class);
        tvChannelsSelectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_channels, "field 'ivChannels' and method 'onClick'");
        target.ivChannels = Utils.castView(view, R.id.iv_channels, "field 'ivChannels'", ImageView.class);
        ivChannelsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_confirm, "field 'btConfirm' and method 'onClick'");
        target.btConfirm = Utils.castView(view, R.id.bt_confirm, "field 'btConfirm'", Button.class);
        btConfirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        AfterWifiConfigDeviceAddActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.ivCancel = null;
        target.etDeviceName = null;
        target.etGid = null;
        target.etUserName = null;
        target.etDevicePassword = null;
        target.ivShowPwd = null;
        target.tvChannel = null;
        target.tvChannelsSelect = null;
        target.ivChannels = null;
        target.btConfirm = null;

        // Removing the listeners matters because each anonymous listener captures the final
        // target, and would otherwise keep a reference to the activity.
        ivCancelView.setOnClickListener(null);
        ivCancelView = null;
        ivShowPwdView.setOnClickListener(null);
        ivShowPwdView = null;
        tvChannelsSelectView.setOnClickListener(null);
        tvChannelsSelectView = null;
        ivChannelsView.setOnClickListener(null);
        ivChannelsView = null;
        btConfirmView.setOnClickListener(null);
        btConfirmView = null;
    }
}
