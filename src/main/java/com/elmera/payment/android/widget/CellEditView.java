/*
 * Shows six cells that mirror the text of a separately bound EditText, either as dots or as plain
 * characters. bindEditText registers this view as that EditText's text watcher. It must come
 * before setIdCard, getText or setShowMode, because each of them reads the bound field. Every
 * change runs afterTextChanged, which redraws the cells. If next is an EditText, it gets focus
 * once six characters are in; any other next view is enabled only while the text is full.
 */
package com.elmera.payment.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.payment.android.R;

/**
 * 6格密码输入框：内容来自绑定的隐藏EditText，输满6位后启用/聚焦下一个控件
 */
public class CellEditView extends LinearLayout implements TextWatcher {

	private static final int COUNT = 6;
	private TextView[] cells = new TextView[COUNT];
	private EditText editText;
	private View next;
	private boolean showMode = false;

	public CellEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.bg_paycode);
		// The 44dp cell height is converted to pixels, and width 0 with weight 1 splits the row
		// into six equal columns.
		int height = (int) (44 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < COUNT; i++) {
			cells[i] = new TextView(context);
			cells[i].setGravity(Gravity.CENTER);
			cells[i].setTextSize(20);
			cells[i].setTextColor(getResources().getColor(R.color.black));
			cells[i].setBackgroundResource(R.drawable.bg_paycode_normal);
			addView(cells[i], new LayoutParams(0, height, 1));
		}
		// 点击格子时把焦点和键盘交给隐藏的输入框
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editText == null)
					return;
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}
		});
	}

	public void bindEditText(EditText editText, View next) {
		this.editText = editText;
		this.next = next;
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// Capping the text at six characters keeps the cell index loop from ever needing a seventh
		// cell.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(COUNT) });
		editText.addTextChangedListener(this);
		// This runs once at bind time, so existing text is drawn and next starts disabled when the
		// field is not full.
		afterTextChanged(editText.getText());
	}

	/** 身份证后6位模式：明文显示，最后一位可为X */
	public void setIdCard() {
		showMode = true;
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		// setFilters replaces the whole filter list, so the six-character limit has to be added
		// again beside the character filter.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(COUNT), new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = Character.toUpperCase(source.charAt(i));
					// Lower-case x is upper-cased first, and X passes only if it would land in the
					// sixth position. With five digits entered dstart is 5 and X is kept; with
					// three digits it is dropped.
					if (Character.isDigit(c) || (c == 'X' && dstart + sb.length() == COUNT - 1))
						sb.append(c);
				}
				return sb.toString();
			}
		} });
		showCells();
	}

	public String getText() {
		return editText.getText().toString();
	}

	/** true 显示明文，false 显示圆点 */
	public void setShowMode(boolean showMode) {
		this.showMode = showMode;
		showCells();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	private void showCells() {
		String s = getText();
		for (int i = 0; i < COUNT; i++) {
			cells[i].setText(i < s.length() ? (showMode ? String.valueOf(s.charAt(i)) : "●") : "");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		showCells();
		boolean full = s.length() == COUNT;
		if (next instanceof EditText) {
			if (full)
				next.requestFocus();
		} else if (next != null) {
			next.setEnabled(full);
		}
	}
}
