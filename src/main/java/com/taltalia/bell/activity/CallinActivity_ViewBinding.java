/*
 * Binds CallinActivity's call screen views by id through ButterKnife. The refuse and accept icons
 * get debouncing click listeners that forward to the activity's onClick, while the device name,
 * logo, three text views and root layout are only assigned. unbind nulls all eight fields, removes
 * both listeners, and throws IllegalStateException if the binding was already cleared.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

public class CallinActivity_ViewBinding implements Unbinder {
    private CallinActivity target;
    private View ivRefuseView;
    private View ivAcceptView;

    public CallinActivity_ViewBinding(final CallinActivity target, View source) {
        this.target = target;

        View view;
        // Every id here must exist in the layout with a matching view type, or ButterKnife's
        // lookup fails with the quoted field name in its message.
        target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_refuse, "field 'ivRefuse' and method 'onClick'");
        target.ivRefuse = Utils.castView(view, R.id.iv_refuse, "field 'ivRefuse'", ImageView.class);
        ivRefuseView = view;
        // Debouncing keeps a fast double tap from running onClick twice, which would otherwise run
        // dismissCall or the accept steps a second time.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_accept, "field 'ivAccept' and method 'onClick'");
        target.ivAccept = Utils.castView(view, R.id.iv_accept, "field 'ivAccept'", ImageView.class);
        ivAcceptView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
        target.textView1 = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'textView1'", TextView.class);
        target.textView2 = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'textView2'", TextView.class);
        target.textView3 = Utils.findRequiredViewAsType(source, R.id.textView3, "field 'textView3'", TextView.class);
        // rlMain is bound so that hideCallViews can swap its background when the call is
        // dismissed.
        target.rlMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rlMain'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        CallinActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvDeviceName = null;
        target.ivRefuse = null;
        target.ivAccept = null;
        target.ivLogo = null;
        target.textView1 = null;
        target.textView2 = null;
        target.textView3 = null;
        target.rlMain = null;

        // Detaching the listeners removes the anonymous listeners' hold on the activity.
        ivRefuseView.setOnClickListener(null);
        ivRefuseView = null;
        ivAcceptView.setOnClickListener(null);
        ivAcceptView = null;
    }
}
