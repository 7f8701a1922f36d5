/*
 * Builds a confirm dialog and applies its texts in onCreateDialog. The title, message and button
 * labels travel in the fragment arguments. Edit mode adds a password field and a forgot-password
 * link. Button taps go to a listener held in a static field, so every instance uses the one passed
 * to the latest newInstance call, and that listener is in charge of dismissing. setEditDialog must
 * be called before the dialog is created. getText works only after onCreateDialog has assigned
 * editText.
 */
package com.elmera.payment.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.activity.MobileVerifyActivity_;

/**
 * 选择对话框；setEditDialog(true) 时为密码输入形式，带“忘记密码”
 */
public class ChooseDialogFragment extends DialogFragment {

	String mTitle;
	String mMessage;
	String mNegativeButton;
	String mPositiveButton;
	static DialogClickListener mListener;

	boolean isEditDialog;
	EditText editText;

	/**
	 * 创建实例
	 *
	 * @param title 对话框标题，不需要传空字符串
	 * @param message 对话框消息
	 * @param negativeButton 取消按钮消息（空为“取消”）
	 * @param positiveButton 确定按钮消息（空为“确定”）
	 */
	public static ChooseDialogFragment newInstance(String title, String message,
			String negativeButton, String positiveButton, DialogClickListener listener) {
		ChooseDialogFragment frag = new ChooseDialogFragment();
		frag.setCancelable(false); // 点击框外不会关闭

		// 文字放在arguments里，系统重建对话框时随之恢复
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("negativeButton", negativeButton);
		args.putString("positiveButton", positiveButton);
		frag.setArguments(args);
		mListener = listener;

		return frag;
	}

	public void setEditDialog(boolean isEditDialog) {
		this.isEditDialog = isEditDialog;
	}

	public Editable getText() {
		return editText.getText();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);

		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.dialog_choose, null);

		// All four strings are dereferenced below, so callers pass an empty string rather than
		// null to keep the layout's default text.
		mTitle = getArguments().getString("title");
		mMessage = getArguments().getString("message");
		mNegativeButton = getArguments().getString("negativeButton");
		mPositiveButton = getArguments().getString("positiveButton");

		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		View splitLine = view.findViewById(R.id.splitLine);
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		editText = (EditText) view.findViewById(R.id.editText);
		TextView tvFindPwd = (TextView) view.findViewById(R.id.tvFindPwd);
		TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		TextView tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);

		// The title and message go through Html.fromHtml, so markup in them is rendered as
		// formatting. The title and its divider appear only when a title is given.
		if (!mTitle.isEmpty()) {
			tvTitle.setText(Html.fromHtml(mTitle));
			splitLine.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.VISIBLE);
		}
		if (!mMessage.isEmpty())
			tvMessage.setText(Html.fromHtml(mMessage));
		if (!mNegativeButton.isEmpty())
			tvCancel.setText(mNegativeButton);
		if (!mPositiveButton.isEmpty())
			tvConfirm.setText(mPositiveButton);

		if (isEditDialog) {
			editText.setVisibility(View.VISIBLE);
			tvFindPwd.setVisibility(View.VISIBLE);
			tvFindPwd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens MobileVerifyActivity_ with comeFrom set to findLoginPwd, then closes
					// this dialog without calling the listener.
					startActivity(new Intent(getActivity(), MobileVerifyActivity_.class)
							.putExtra("comeFrom", "findLoginPwd"));
					dismiss();
				}
			});
		}

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With a listener the dialog stays open until the listener dismisses it; without
				// one, either button just dismisses.
				if (mListener != null) {
					mListener.doNegativeClick(ChooseDialogFragment.this);
				} else {
					dismiss(); // 取消对话框
				}
			}
		});

		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mListener != null)
					mListener.doPositiveClick(ChooseDialogFragment.this);
				else {
					dismiss(); // 取消对话框
				}
			}
		});

		dialog.setContentView(view);
		return dialog;
	}

	public interface DialogClickListener {
		void doPositiveClick(ChooseDialogFragment fragment);

		void doNegativeClick(ChooseDialogFragment fragment);
	}
}
