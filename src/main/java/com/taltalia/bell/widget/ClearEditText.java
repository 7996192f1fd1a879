/*
 * Single-line text field with a clear icon on its end side: the right in left-to-right layouts,
 * the left when LayoutDirectionHelper reports right-to-left. The icon shows whenever there is
 * text. A press on it swaps in a pressed image, and a release on it empties the field and restores
 * the normal image. The icon sits in a compound-drawable slot, so the hit test checks the padding
 * strip that holds it.
 */
package com.taltalia.bell.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatEditText;

import com.taltalia.bell.utils.LayoutDirectionHelper;
import com.tantos.easyvdp.R;

@SuppressLint({ "CutPasteId", "ClickableViewAccessibility" })
public class ClearEditText extends AppCompatEditText  implements TextWatcher {

	private Drawable clearIcon;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {

		///设置默认的删除图标
		setClearIcon(R.drawable.deviceadd_btn_clear_n);

		///初始化删除图标是否显示
		setClearIconVisible(false);

		addTextChangedListener(this);

		this.setSingleLine();
	}

	/**
	 * 是否触摸了删除按钮
	 *
	 * @param event
	 * @return
	 */
	public boolean isClearIconTouched(MotionEvent event) {
		// In right-to-left layouts the icon is in slot 0, and the accepted strip runs from the
		// left edge to the total left padding, which includes the plain padding.
		if (LayoutDirectionHelper.isRtl()) {
			///setCompoundDrawables(left, top, right, bottom),地点(左，上，右，下)
			if (getCompoundDrawables()[0] != null) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				int iconHeight = getCompoundDrawables()[0].getBounds().height();
				int top = (getHeight() - iconHeight) / 2;
				boolean touchable = x > 0 && x < (getTotalPaddingLeft());
				boolean touchableY = y > top && y < (top + iconHeight);
				if (touchable && touchableY) {
					return true;
				}
			}
			return false;
		}else {
			///setCompoundDrawables(left, top, right, bottom),地点(左，上，右，下)
			if (getCompoundDrawables()[2] != null) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				int iconHeight = getCompoundDrawables()[2].getBounds().height();
				int top = (getHeight() - iconHeight) / 2;
				// Example: width 300, paddingRight 10 and totalPaddingRight 50 accept x strictly
				// between 250 and 290; y must also fall within the icon's height, centered
				// vertically.
				boolean touchable = x > (getWidth() - getTotalPaddingRight()) && x < (getWidth() - getPaddingRight());
				boolean touchableY = y > top && y < (top + iconHeight);
				if (touchable && touchableY) {
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the icon for any non-empty text and hides it once the field is empty, including
		// after the clear below.
		setClearIconVisible(s.length() > 0);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (isClearIconTouched(event)) {
					// Emptying the text fires onTextChanged, which hides the icon; the normal
					// image is set afterward and appears with the next typed character.
					this.setText("");
					setClearIcon(R.drawable.deviceadd_btn_clear_n);
				}
				break;

			case MotionEvent.ACTION_DOWN:
				// A release away from the icon skips the reset above, so the pressed image stays
				// in clearIcon and is what later text changes show.
				if (isClearIconTouched(event)) {
					// The pressed image is shown until the release resets it.
					setClearIcon(R.drawable.deviceadd_btn_clear_pre);
					setClearIconVisible(true);
				}
				break;
		}
		// Returning the superclass result keeps cursor placement and selection working for
		// touches.
		return super.onTouchEvent(event);
	}

	/**
	 * 设置清除图标
	 *
	 * @param drawableResID
	 */
	public void setClearIcon(@DrawableRes int drawableResID) {
		clearIcon = getResources().getDrawable(drawableResID);
		// setCompoundDrawables draws a drawable using its own bounds, so they are set to its
		// intrinsic size here; without them it would have no size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
	}

	/**
	 * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
	 *
	 * @param visible
	 */
	protected void setClearIconVisible(boolean visible) {
		Drawable endDrawable = visible ? clearIcon : null;

		if (LayoutDirectionHelper.isRtl()) {
			// Reads back the other three slots so only the end slot changes.
			setCompoundDrawables(endDrawable, getCompoundDrawables()[1],
					getCompoundDrawables()[2], getCompoundDrawables()[3]);
		}else {
			setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
					endDrawable, getCompoundDrawables()[3]);
		}
	}
}
