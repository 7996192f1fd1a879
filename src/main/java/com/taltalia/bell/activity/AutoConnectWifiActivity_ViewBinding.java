/*
 * Binds AutoConnectWifiActivity's back icon, cancel icon and loading image by id through
 * ButterKnife. Both icons are wired to the activity's onClick through debouncing listeners. unbind
 * nulls the three fields, detaches both listeners, and throws IllegalStateException if it is
 * called a second time.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

public class AutoConnectWifiActivity_ViewBinding implements Unbinder {
    private AutoConnectWifiActivity target;
    private View ivBackView;
    private View ivCancelView;

    public AutoConnectWifiActivity_ViewBinding(final AutoConnectWifiActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        // Kept so that unbind can detach the listener, whose anonymous class holds the target.
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'onClick'");
        target.ivCancel = Utils.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
        ivCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // lvAnimLoading has no click handler, so only its field is set. initData later reads its
        // drawable as an Animatable.
        target.lvAnimLoading = Utils.findRequiredViewAsType(source, R.id.lvAnimLoading, "field 'lvAnimLoading'", ImageView.class);
    }

    @Override
    public void unbind() {
        AutoConnectWifiActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so any later unbind call hits the null check.
        this.target = null;
        target.ivBack = null;
        target.ivCancel = null;
        target.lvAnimLoading = null;

        ivBackView.setOnClickListener(null);
        ivBackView = null;
        ivCancelView.setOnClickListener(null);
        ivCancelView = null;
    }
}
