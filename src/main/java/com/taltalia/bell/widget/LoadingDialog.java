/*
 * Loading dialog with an optional info line. Text set before the view exists is kept in
 * pendingInfo and applied in onCreate; later calls write straight to the view.
 */
package com.taltalia.bell.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltalia.qvlib.R;

public class LoadingDialog extends Dialog {
	private TextView infoView;//提示文字
	private boolean infoVisible = false;//是否显示提示文字

	public LoadingDialog(Context context) {
		super(context,R.style.CustomDialog);
	}

	public void setInfoVisible(boolean visible) {
		// Read only in onCreate, so it must be set before the dialog is first shown to have any
		// effect.
		this.infoVisible = visible;
	}

	private String pendingInfo;

	/// 设置新进度提示
	public void setInfo(String info) {
		if (infoView == null) {
			pendingInfo = info;
		} else{
			infoView.setText(info);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.tantos.easyvdp.R.layout.publico_custom_progress);

		infoView = findViewById(com.tantos.easyvdp.R.id.tv_info);
		if(infoView == null){
			// Without a tv_info view in the layout, both visibility and pending text are skipped.
			return;
		}

		int visibility = infoVisible ? View.VISIBLE : View.GONE;
		infoView.setVisibility(visibility);
		if(pendingInfo != null){
			infoView.setText(pendingInfo);
		}
	}

}
