/*
 * Shows a password-entry dialog whose title, message and button texts newInstance stores in the
 * arguments and onCreateDialog reads back. The CellEditView is bound to a hidden EditText and to
 * the confirm text, and the soft keyboard is toggled 500 ms after creation. Both buttons call the
 * static listener with this fragment, and the listener can read the entry through getText; with no
 * listener set, either button dismisses the dialog.
 */
package com.elmera.payment.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elmera.payment.android.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 密码输入对话框
 */
public class PayPwdEditDialogFragment extends DialogFragment {

	String mTitle;
	String mMessage;
	String mNegativeButton;
	String mPositiveButton;
	/**
	 * Static, so each newInstance call replaces the listener for every instance, including one
	 * already showing.
	 */
	static DialogClickListener mListener;

	CellEditView etPayPwd;
	EditText editText;

	/**
	 * 创建实例
	 *
	 * @param title
	 *            对话框标题，不需要传空字符串
	 * @param message
	 *            对话框消息
	 * @param negativeButton
	 *            取消按钮消息
	 * @param positiveButton
	 *            确定按钮消息
	 */
	public static PayPwdEditDialogFragment newInstance(String title, String message,
                                                       String negativeButton, String positiveButton, DialogClickListener listener) {
		PayPwdEditDialogFragment frag = new PayPwdEditDialogFragment();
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
	
	/**
	 * Works only after onCreateDialog has assigned etPayPwd. It is meant to be called from the
	 * listener's callbacks.
	 */
	public String getText(){
		return etPayPwd.getText();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);

		// 对话框自定义样式界面
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.dialog_paypwdedit, null);

		// Each argument must be non-null, because the isEmpty checks below run on every one;
		// passing "" keeps the layout's own text.
		mTitle = getArguments().getString("title");
		mMessage = getArguments().getString("message");
		mNegativeButton = getArguments().getString("negativeButton");
		mPositiveButton = getArguments().getString("positiveButton");

		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		View splitLine = view.findViewById(R.id.splitLine);
		
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		
		etPayPwd = (CellEditView) view.findViewById(R.id.etPayPwd);
		editText = (EditText) view.findViewById(R.id.editText);
		
		TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		TextView tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
		
		etPayPwd.bindEditText(editText, tvConfirm);
		
		// Title and message are parsed as HTML. The title and its split line are made visible only
		// for a non-empty title.
		if(!mTitle.isEmpty()){
			tvTitle.setText(Html.fromHtml(mTitle));
			splitLine.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.VISIBLE);
		}
		
		if(!mMessage.isEmpty())
			tvMessage.setText(Html.fromHtml(mMessage));
		
		if(!mNegativeButton.isEmpty())
			tvCancel.setText(mNegativeButton);
		
		if(!mPositiveButton.isEmpty())
			tvConfirm.setText(mPositiveButton);

		// When a listener is set, dismissing is left to the listener.
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mListener != null) {
					mListener.doNegativeClick(PayPwdEditDialogFragment.this);
				} else {
					dismiss(); // 取消对话框
				}
			}
		});
		
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mListener != null)
					mListener.doPositiveClick(PayPwdEditDialogFragment.this);
				else {
					dismiss(); // 取消对话框
				}
			}
		});
		
		//调出键盘
		final Timer timer = new Timer();
		// Fires once on the Timer's own thread, half a second after creation, to toggle the
		// keyboard for the password cells.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager =
		                (InputMethodManager)etPayPwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			    timer.cancel(); // 只用一次，结束计时线程
			}                    
		}, 500); //延迟500ms

		dialog.setContentView(view);
		return dialog;
	}

	public interface DialogClickListener {
		void doPositiveClick(PayPwdEditDialogFragment fragment);

		void doNegativeClick(PayPwdEditDialogFragment fragment);
	}
}
