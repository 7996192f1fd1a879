/*
 * Confirm-style dialog with an optional title, message, two buttons and a text input. The setters
 * only store texts and listeners. onCreate then finds the views, applies the stored content and
 * binds the button clicks, so every setter must be called before the dialog is first shown. Each
 * text left null hides its view, and a null hint hides the input entirely.
 */
package com.taltalia.bell.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tantos.easyvdp.R;

public class InputDialog extends Dialog{
	private String messageText;
	private String noText;
	private String yesText;
	private String hintText;
	private String titleText;
	private Button yesButton;
	private Button noButton;
	/**
	 * When true, applyContent masks the input and wires the toggle icon; when false, the toggle is
	 * hidden.
	 */
	private boolean passwordMode = false;
	/**
	 * Tracks whether masked input is currently revealed; only togglePasswordVisibility flips it.
	 */
	private boolean passwordVisible = false;
	private TextView messageView;
	private TextView titleView;
	private FrameLayout inputFrame;
	private EditText inputEdit;
	private ImageView passwordToggle;
	private ConfirmListener confirmListener;
	private CancelListener cancelListener;

	public InputDialog(Context context) {
		super(context,R.style.MyDialog);
	}

	public void setMessage(String message) {
		this.messageText = message;
	}

	/**
	 * Overloads Dialog.setTitle(CharSequence); a String argument resolves here, so the text goes
	 * to the layout's title view, not the window title.
	 */
	public void setTitle(String title) {
		this.titleText = title;
	}

	public void setHint(String hint) {
		this.hintText = hint;
	}

	public void setNegativeButton(String text,
								  CancelListener listener) {
		// A null text keeps the earlier label, while the listener is replaced either way, even by
		// null.
		if (text != null){
			this.noText=text;
		}
		cancelListener = listener;
	}

	public void setPositiveButton(String text,
								  ConfirmListener listener) {
		if (text != null){
			this.yesText=text;
		}
		confirmListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.taltalia.qvlib.R.layout.custom_dialog);
		findViews();
		applyContent();
		bindListeners();
	}

	/// 找到各个控件
	private void findViews() {
		yesButton = findViewById(R.id.yes);
		noButton = findViewById(R.id.no);
		titleView = findViewById(com.tantos.easyvdp.R.id.title);
		messageView = findViewById(com.taltalia.qvlib.R.id.message);
		inputEdit = findViewById(R.id.my_dialog_edit);////输入框
		passwordToggle = findViewById(R.id.my_dialog_show_edit);///显示或隐藏输入框
		inputFrame = findViewById(R.id.my_dialog_edit_frame);////输入框所在的Frame
	}

	/// 设置内容
	private void applyContent() {
		if (titleText != null){
			titleView.setText(titleText);
		}else {
			titleView.setVisibility(View.GONE);
		}

		if (messageText != null){
			messageView.setText(messageText);
		}else{
			messageView.setVisibility(View.GONE);
		}

		if (yesText != null){
			yesButton.setText(yesText);
		}else {
			yesButton.setVisibility(View.GONE);
		}

		if (noText != null){
			noButton.setText(noText);
		}else {
			noButton.setVisibility(View.GONE);
		}

		if (hintText != null){
			inputEdit.setHint(hintText);
		}else {
			inputEdit.setVisibility(View.GONE);///没有输入框Hint提示，不显示输入框
			inputFrame.setVisibility(View.GONE);///输入框所在的布局也隐藏
		}

		// passwordMode is read once here, so changing it later has no effect on an already created
		// dialog.
		if (passwordMode){
			passwordToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					togglePasswordVisibility();
				}
			});
			inputEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}else{
			passwordToggle.setVisibility(View.GONE);
		}
	}

	private void togglePasswordVisibility(){
		if (passwordVisible) {
			passwordVisible = false;
			inputEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			passwordToggle.setImageResource(R.drawable.btn_show_password_big);
		}else {
			passwordVisible = true;
			inputEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			passwordToggle.setImageResource(R.drawable.btn_show_password_big_selected);
		}
		// Swapping the transformation method can move the cursor, so it is put back at the end of
		// the text.
		inputEdit.setSelection(inputEdit.getText().length());
	}

	private void bindListeners() {
		// Clicks only forward to the listeners; neither button dismisses the dialog, so a listener
		// that wants it closed must call dismiss itself.
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null){
					confirmListener.onConfirm();
				}
			}
		});
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null){
					cancelListener.onCancel();
				}
			}
		});
	}

	public interface ConfirmListener{
		void onConfirm();
	}

	public interface CancelListener{
		void onCancel();
	}
}
