/*
 * Dialog showing a horizontal progress bar with an optional title that ends in a percentage. The
 * chained setters store max and title, and onCreate reads them once when the dialog is first
 * created, so they must be called before show. setProgress then updates both the bar and the title
 * text.
 */
package com.taltalia.bell.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tantos.easyvdp.R;

public class HorizontalProgressDialog extends Dialog {
	private TextView progressTitle;
	private ProgressBar progressBar;
	private int max;///horizontal进度的最大值
	private String title;

	public HorizontalProgressDialog(Context context) {
		super(context,R.style.MyDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_horizontal_progressbar);

		progressTitle = findViewById(R.id.my_progress_title);
		progressBar =  findViewById(R.id.my_progress);

		progressBar.setMax(max);
		progressBar.setProgress(0);
		if (title == null){
			progressTitle.setVisibility(View.GONE);//自定义Progress的Title不可见
		}else {
			// formatPercentText appends the number and a percent sign: title "Loading " with
			// progress 42 gives "Loading 42%".
			progressTitle.setText(formatPercentText(title,0));//更新自定义Progress的进度百分比
		}
	}

	private String formatPercentText(String title, int progress) {
		return title+progress+"%";
	}

	/// 进度条的最大值
	public HorizontalProgressDialog setMax(int max) {
		this.max  = max;
		return this;
	}

	public HorizontalProgressDialog setAllowCancel(boolean allowCancel) {
		setCancelable(allowCancel);
		return this;
	}

	public HorizontalProgressDialog setProgressTitle(String title) {
		this.title = title;
		return this;
	}

	/// 更新进度
	public void setProgress(int progress) {
		///自定义Progress更新进度值
		progressBar.setProgress(progress);
		// Both views are found in onCreate, so setProgress works only after the dialog has been
		// created.
		progressTitle.setText(formatPercentText(title,progress));///自定义Progress更新进度百分比
	}
}
