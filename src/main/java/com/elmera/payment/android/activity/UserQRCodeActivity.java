/*
 * Encrypts the logged-in member's mobile number and name into a QR code, shows it, and lets the
 * user save it from an options panel toggled by the top-right icon. initViews runs after view
 * injection: it builds the bitmap first and then makes sure the save directory exists.
 * qrCodeBitmap is shared state, written once in initViews and read by btSaveAlbum.
 */
package com.elmera.payment.android.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.barcode.encode.EncodingHandler;
import com.google.zxing.WriterException;
import com.elmera.payment.android.AppConfig;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.util.AESEncryptor;
import com.elmera.payment.android.common.util.ViewUtil;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myqrcode)
public class UserQRCodeActivity extends BaseActivity {

	@ViewById
	TextView tvTitle;
	@ViewById
	ImageView ivBack;
	@ViewById
	ImageView ivOption;
	@ViewById
	LinearLayout linOption;
	@ViewById
	ImageView ivQrCode;
	@ViewById
	Button btCancel;
	@ViewById
	Button btSaveAlbum;

	/**
	 * Stays null if QR encoding throws in initViews.
	 */
	Bitmap qrCodeBitmap;
	/**
	 * Starts false, so the first tap on ivOption shows the panel.
	 */
	boolean isShowOption;

	@AfterViews
	void initViews() {
		String contentString = generateContentString();
		try {
			// A WriterException is only logged, so the image view stays empty.
			qrCodeBitmap = EncodingHandler.createQRCode(contentString, 350);
			ivQrCode.setImageBitmap(qrCodeBitmap);

		} catch (WriterException e) {
			e.printStackTrace();
		}

		// The gallery update in btSaveAlbum points at a file under this directory.
		File destDir = new File(AppConfig.FUZHIFU_DIR);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void ivOption() {
		isShowOption = !isShowOption;
		if (isShowOption)
			linOption.setVisibility(View.VISIBLE);
		else
			linOption.setVisibility(View.GONE);
	}

	@Click
	void btSaveAlbum() {
		ViewUtil.SaveBitmap(qrCodeBitmap, "qcode.png");
		// The path must use the same file name as the SaveBitmap call, or the gallery is told
		// about a file that was not written.
		ViewUtil.updateGallery(AppConfig.FUZHIFU_DIR + "qcode.png", this);
		ViewUtil.showShortToast(this, "二维码保存成功");
		linOption.setVisibility(View.GONE);
	}

	@Click
	void btCancel() {
		linOption.setVisibility(View.GONE);
	}

	/**
	 * Returns null when no member is logged in.
	 */
	public String generateContentString() {
		String contentString = null;
		if (appContext.getPersonMember() != null) {
			String userName = appContext.getPersonMember().memberName;
			String userNum = appContext.getPersonMember().mobile;
			StringBuffer sb = new StringBuffer();
			// Produces "mobile|name", e.g. mobile "123" and name "Ann" give "123|Ann", which is
			// then encrypted and prefixed with QR_PREX.
			sb.append(userNum).append("|").append(userName);
			contentString = AppConfig.QR_PREX+AESEncryptor.encryptString(sb.toString());
		}
		return contentString;
	}
}
