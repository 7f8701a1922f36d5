/*
 * An EditText that shows a clear icon on its right while it holds text. Once setEditStyle picks a
 * style, every change is rewritten into digits grouped by spaces. afterTextChanged both toggles
 * the icon and regroups the text, keeping the cursor after the same digit. getValue returns the
 * text without the spaces.
 */
package com.elmera.payment.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.elmera.payment.android.R;

/**
 * 带清除按钮的输入框；setEditStyle 后按手机号/卡号格式以空格分组显示
 */
public class ClearEditText extends EditText implements TextWatcher {

	private Drawable mClearDrawable;
	// -1: 不分组; 0: 手机号 3-4-4; 1: 卡号 16位; 2: 银行卡号 19位
	private int mStyle = -1;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.common_ic_clear);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		addTextChangedListener(this);
		setClearIconVisible(length() > 0);
	}

	public void setEditStyle(int style) {
		mStyle = style;
		setInputType(InputType.TYPE_CLASS_PHONE);
		// 已有的内容按新样式重排（内容不变时不触发宿主的文字监听）
		afterTextChanged(getText());
	}

	/** 去掉分组空格后的内容 */
	public String getValue() {
		return getText().toString().replace(" ", "");
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// Only the right drawable changes; the left, top and bottom drawables are kept.
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击右侧清除图标
		if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		setClearIconVisible(s.length() > 0);
		if (mStyle < 0)
			return;
		String text = s.toString();
		// Style 0 puts spaces before digits 3 and 7, as in "138 1234 5678". The other styles put a
		// space every four digits, so 19 digits read as 4-4-4-4-3.
		int maxLen = mStyle == 0 ? 11 : mStyle == 1 ? 16 : 19;
		// 光标前的数字个数，重排后光标仍停在同一数字之后
		int cursor = Selection.getSelectionEnd(s);
		// With no selection the cursor is -1, which counts as zero digits before it.
		int digitsBefore = cursor < 0 ? 0 : text.substring(0, cursor).replaceAll("\\D", "").length();
		String digits = text.replaceAll("\\D", "");
		if (digits.length() > maxLen)
			digits = digits.substring(0, maxLen);
		StringBuilder sb = new StringBuilder();
		int pos = -1;
		for (int i = 0; i < digits.length(); i++) {
			// Example: typing 9 after "13" in "138 1234" gives "1398 1234" with the cursor at 3.
			// Three digits precede the cursor, and pos is taken before the space is added, so the
			// cursor lands right after 9 in "139 8123 4".
			if (i == digitsBefore)
				pos = sb.length();
			if (mStyle == 0 ? i == 3 || i == 7 : i > 0 && i % 4 == 0)
				sb.append(' ');
			sb.append(digits.charAt(i));
		}
		// When the cursor follows the last digit, no index matches it, so the cursor goes to the
		// end.
		if (pos < 0)
			pos = sb.length();
		if (!sb.toString().equals(text)) {
			// replace 会再次回调本方法，此时内容已一致
			s.replace(0, s.length(), sb);
			Selection.setSelection(s, Math.min(pos, s.length()));
		}
	}
}
