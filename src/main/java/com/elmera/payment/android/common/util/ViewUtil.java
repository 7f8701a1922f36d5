/*
 * Static UI helpers built on an activity or context. Both toasts are centred on screen. Each
 * dialog helper opens a fresh FragmentTransaction on the activity's support fragment manager and
 * builds the fragment through its newInstance factory. DialogFragment.show then commits that
 * transaction under an empty tag. The other helpers resize a button's compound drawable, decode an
 * image from a content Uri, write a bitmap as PNG into AppConfig.FUZHIFU_DIR, and ask the media
 * scanner to index a file path.
 */
package com.elmera.payment.android.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.Toast;

import com.elmera.payment.android.AppConfig;
import com.elmera.payment.android.widget.ChooseDialogFragment;
import com.elmera.payment.android.widget.EditDialogFragment;
import com.elmera.payment.android.widget.PayPwdEditDialogFragment;
import com.elmera.payment.android.widget.ResultDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ViewUtil {

	public static void showLongToast(Context context, String message) {

		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		// Gravity.CENTER with zero offsets replaces the default bottom placement.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showShortToast(Context context, String message) {

		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 显示结果弹出窗口
	 *
	 * @param context
	 * @param title
	 * @param message
	 * @param resultButton
	 * @param clickListener
	 */
	public static void showResultDialog(FragmentActivity context, String title, String message, String resultButton, ResultDialogFragment.DialogClickListener clickListener) {

		// The transaction is not committed here; show adds the fragment and commits it.
		FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
		ResultDialogFragment newFragment = ResultDialogFragment.newInstance(title, message, resultButton, clickListener);
		// Every helper uses the tag "", so these dialogs cannot be told apart by a tag lookup.
		newFragment.show(ft, "");
	}

	/**
	 * 显示确认弹出窗口
	 *
	 * @param context
	 * @param title
	 * @param message
	 * @param negativeButton
	 * @param positiveButton
	 * @param clickListener
	 */
	public static void showChoosetDialog(FragmentActivity context, String title, String message, String negativeButton, String positiveButton, ChooseDialogFragment.DialogClickListener clickListener) {

		FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
		ChooseDialogFragment newFragment = ChooseDialogFragment.newInstance(title, message, negativeButton, positiveButton, clickListener);
		newFragment.show(ft, "");
	}

	/**
	 * 显示确认弹出窗口V2
	 *
	 * @param context
	 * @param title
	 * @param message
	 * @param isPwdType
	 * @param negativeButton
	 * @param positiveButton
	 * @param clickListener
	 */
	public static void showChoosetDialog(FragmentActivity context, String title, String message, boolean isPwdType,
			String negativeButton, String positiveButton, ChooseDialogFragment.DialogClickListener clickListener) {

		FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
		ChooseDialogFragment newFragment = ChooseDialogFragment
				.newInstance(title, message, negativeButton, positiveButton, clickListener);
		// The flag is set after newInstance and before show commits the transaction, so the
		// fragment has it before it is displayed.
		newFragment.setEditDialog(isPwdType);
		newFragment.show(ft, "");
	}

	/**
	 * 显示录入对话框对话框
	 *
	 * @param context
	 * @param title
	 * @param positiveButton
	 * @param clickListener
	 */
	public static void showEditDialog(FragmentActivity context, String title, String positiveButton, EditDialogFragment.DialogClickListener clickListener) {

		FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
		EditDialogFragment newFragment = EditDialogFragment.newInstance(title, positiveButton, clickListener);
		newFragment.show(ft, "");
	}

	/**
	 * 显示支付密码录入对话框对话框
	 *
	 * @param context
	 * @param title
	 * @param businessName
	 * @param negativeButton
	 * @param positiveButton
	 * @param clickListener
	 */
	public static void showPayPwdEditDialog(FragmentActivity context, String title, String businessName,
			String negativeButton, String positiveButton, PayPwdEditDialogFragment.DialogClickListener clickListener) {

		FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
		PayPwdEditDialogFragment newFragment = PayPwdEditDialogFragment
				.newInstance(title, businessName, negativeButton, positiveButton, clickListener);
		newFragment.show(ft, "");
	}

	/**
	 *
	 * 设置图片显示大小
	 * @param context
	 * @param w
	 * @param h
	 * @param position  左：0，上：1，右：2，下：3
	 * @param bt
	 */
	public static void setDrawableSize(Context context, int w, int h, int position, Button... bt) {
		Drawable drawables[];

		// All buttons get the same size at the same position, and w and h each pass through
		// DensityUtil.dp2px.
		for (int i=0; i<bt.length; i++) {

			// The array is ordered left, top, right, bottom, which gives position its 0 to 3
			// meaning. The slot at that position must hold a drawable.
			drawables = bt[i].getCompoundDrawables();
			int left = 0;
			int top = 0;
			int right = DensityUtil.dp2px(context, w);
			int bottom = DensityUtil.dp2px(context, h);

			// Bounds start at the origin, so the drawable's width and height are the converted w
			// and h.
			drawables[position].setBounds(left, top, right, bottom);
			// setCompoundDrawables uses each drawable's current bounds, not its intrinsic size, so
			// passing the array back applies the new bounds.
			bt[i].setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
		}

	}

	//把uri转换成bitmap
	public static Bitmap decodeUriAsBitmap(Uri uri, Context context) {

		// Stays null when the stream cannot be opened or the data cannot be decoded as an image.
		Bitmap bitmap = null;
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			if (in != null)
				in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	//保存到sdcard
	public static void SaveBitmap(Bitmap bmp, String FileStr) {
		// The directory is created on first use, and mkdirs also creates any missing parents.
		File f = new File(AppConfig.FUZHIFU_DIR);

		if (!f.exists()) {
			f.mkdirs();
		}

		try {
			// Writes the file under the given name in that directory, replacing any existing file
			// of the same name.
			FileOutputStream fOut = new FileOutputStream(f.getPath() + File.separator + FileStr);
			// PNG is lossless, so the quality of 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();
			System.out.println("saveBmp is here");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//扫描文件，刷新到相册
	public static void updateGallery(String filename, Context context) {
		// A null MIME type array lets the scanner infer the type from the file. The callback only
		// logs the scanned path and the returned uri.
		MediaScannerConnection.scanFile(context, new String[] { filename }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
					}

				});
	}

}
