/*
 * Shows a dialog with a title, a text field and two buttons. newInstance keeps the title, button
 * label, listener and the fragment itself in static fields, which onCreateDialog and the button
 * handlers read. Because these fields are static, the values from the latest newInstance call
 * apply to whichever instance is drawn, and callbacks receive that latest fragment. With a
 * listener the buttons only call it and leave dismissing to it; without one, each button
 * dismisses.
 */
package com.elmera.payment.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmera.payment.android.R;

/**
 * 文字录入对话框
 */
public class EditDialogFragment extends DialogFragment {

	static EditDialogFragment mFragment;
	static String mTitle;
	static String mPositiveButton;
	static DialogClickListener mListener;

	EditText editText;

	/**
	 * 创建实例
	 *
	 * @param title 对话框标题
	 * @param positiveButton 确定按钮消息（空为“确定”）
	 */
	public static EditDialogFragment newInstance(String title, String positiveButton,
			DialogClickListener listener) {
		EditDialogFragment frag = new EditDialogFragment();
		frag.setCancelable(false); // 点击框外不会关闭

		mFragment = frag;
		mTitle = title;
		mPositiveButton = positiveButton;
		mListener = listener;

		return frag;
	}

	public Editable getText() {
		// editText is assigned in onCreateDialog, so call this only after the dialog has been
		// created.
		return editText.getText();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);

		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.dialog_edit, null);

		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		editText = (EditText) view.findViewById(R.id.editText);
		TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		TextView tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);

		tvTitle.setText(mTitle);
		// mPositiveButton is dereferenced here, so pass an empty string rather than null to keep
		// the layout's default label.
		if (!mPositiveButton.isEmpty())
			tvConfirm.setText(mPositiveButton);

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mListener != null) {
					mListener.doNegativeClick(mFragment);
				} else {
					dismiss(); // 取消对话框
				}
			}
		});

		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mListener != null)
					mListener.doPositiveClick(mFragment);
				else {
					dismiss(); // 取消对话框
				}
			}
		});

		dialog.setContentView(view);
		return dialog;
	}

	public interface DialogClickListener {
		void doPositiveClick(EditDialogFragment fragment);

		void doNegativeClick(EditDialogFragment fragment);
	}
}
