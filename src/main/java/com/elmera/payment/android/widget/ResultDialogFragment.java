/*
 * Shows a one-button result dialog. newInstance stores the title, message and button text in the
 * arguments, onCreateDialog reads them into the layout, and the button calls the static listener,
 * or dismisses the dialog when no listener is set.
 */
package com.elmera.payment.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmera.payment.android.R;

/**
 * 支付结果提示框
 *
 */
public class ResultDialogFragment extends DialogFragment {

	String mTitle;
	String mMessage;
	String mResultButton;
	/**
	 * Static, so the most recent newInstance call sets the listener for every instance.
	 */
	static DialogClickListener mListener;

	/**
	 * 创建实例
	 *
	 * @param title
	 *            对话框标题，不需要传空字符串
	 * @param message
	 *            对话框消息
	 * @param resultButton
	 *            确定按钮消息
	 */
	public static ResultDialogFragment newInstance(String title, String message,
                                                   String resultButton, DialogClickListener listener) {
		ResultDialogFragment frag = new ResultDialogFragment();
		frag.setCancelable(false); //点击框外不会关闭
		
		// 文字放在arguments里，系统重建对话框时随之恢复
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("resultButton", resultButton);
		frag.setArguments(args);
		mListener = listener;

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);

		// 对话框自定义样式界面
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.dialog_result, null);

		// These strings must be non-null because isEmpty is called on each. An empty string keeps
		// the layout's text, and the title is made visible only when it is non-empty.
		mTitle = getArguments().getString("title");
		mMessage = getArguments().getString("message");
		mResultButton = getArguments().getString("resultButton");

		// 对话框的文件内容
		TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		TextView tvMessage = (TextView)view.findViewById(R.id.tvMessage);
		TextView tvConfirm = (TextView)view.findViewById(R.id.tvConfirm);
		if(!mTitle.isEmpty()){
			tvTitle.setText(mTitle);
			tvTitle.setVisibility(View.VISIBLE);
		}
		if(!mMessage.isEmpty()){
			tvMessage.setText(mMessage);
		}
		if(!mResultButton.isEmpty()){
			tvConfirm.setText(mResultButton);
		}
		
		// When a listener is set, the listener decides whether the dialog is dismissed.
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mListener != null)
					mListener.doClick(ResultDialogFragment.this);
				else {
					dismiss(); //取消对话框
				}
			}
		});
		
		dialog.setContentView(view);
		return dialog;
	}

	public interface DialogClickListener {
		void doClick(ResultDialogFragment fragment);
	}
}
