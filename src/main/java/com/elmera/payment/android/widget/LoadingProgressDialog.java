/*
 * Builds, but does not show, a dialog with the loading layout, a spinning image and an optional
 * message.
 */
package com.elmera.payment.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;

/**
 * 加载中对话框：旋转的图标和提示文字
 */
public class LoadingProgressDialog {

	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.load_animation));
		// msg must not be null; an empty string keeps the layout's default tip.
		if (!msg.isEmpty())
			tipTextView.setText(msg);

		Dialog dialog = new Dialog(context, R.style.LoadingDialogStyle);
		// The back key does not close this dialog, so the caller has to dismiss it.
		dialog.setCancelable(false);
		dialog.setContentView(view);
		return dialog;
	}
}
