/*
 * Scans QR codes from the camera preview. The camera is opened in onResume and released in
 * onPause. The preview starts once both the camera and the surface holder exist, whichever arrives
 * second. Every preview frame is decoded, and the first success removes the frame callback, plays
 * a beep and routes by prefix to Transfer2HimActivity_. It then returns the raw text as the result
 * and finishes.
 */
package com.elmera.payment.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.elmera.payment.android.AppConfig;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.util.AESEncryptor;

import java.io.IOException;

/**
 * 扫一扫：逐帧识别相机预览中的二维码，结果以 extra "result" 返回调用者；
 * 富之富名片（[fzf]手机号|姓名，已加密）和商家收款码（[business]商户号|商户名[|金额]）直接进入向TA付款
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	Camera camera;
	SurfaceHolder holder; //预览画面，surfaceCreated之后才有
	QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.home_richscan);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open with no id opens the first back-facing camera; it is opened on each resume
		// and released on each pause so other apps can use it.
		camera = Camera.open();
		Camera.Parameters params = camera.getParameters();
		// Continuous focus is set only when the device lists it; otherwise the default focus mode
		// stays.
		if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(params);
		}
		// Rotates only the displayed preview by 90 degrees for portrait; the frames passed to
		// onPreviewFrame keep the sensor orientation.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		// Starting the preview needs a surface; if it isn't ready yet, surfaceCreated starts the
		// preview later.
		if (holder != null)
			startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is removed before release so no frame is delivered for a released camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Cleared so the next resume waits for the new surface instead of using a destroyed one.
		holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Preview frames arrive in the camera's preview format, NV21 unless changed, at the
		// current preview size.
		Camera.Size size = cam.getParameters().getPreviewSize();
		decode(data, size.width, size.height);
	}

	/**
	 * 识别一帧NV21预览画面，未识别到则等下一帧
	 */
	void decode(byte[] data, int width, int height) {
		// Only the Y plane is read, which is the first width*height bytes of an NV21 frame. The
		// crop covers the whole frame; for example, 1280x720 gives 921600 luminance bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result result;
		try {
			// A frame with no readable code throws a ReaderException and is dropped; the next
			// frame is tried.
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;
		}
		handleResult(result.getText());
	}

	void handleResult(String text) {
		// Removing the callback first stops later frames from handling the same code a second
		// time.
		camera.setPreviewCallback(null);
		// create returns null if the sound can't be prepared; the player releases itself when the
		// beep ends.
		MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
		if (beep != null) {
			beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			beep.start();
		}
		if (text.startsWith(AppConfig.QR_PREX)) { //向个人付款
			// Personal code: the text after the prefix is decrypted and split on '|' into mobile
			// and name; the limit -1 keeps empty trailing fields.
			String[] s = AESEncryptor.decryptString(text.substring(AppConfig.QR_PREX.length())).split("\\|", -1);
			Intent intent = new Intent(this, Transfer2HimActivity_.class);
			intent.putExtra("comeFrom", "internaltransfer2");
			intent.putExtra("receiverMobile", s[0]);
			intent.putExtra("receiverName", s[1]);
			startActivity(intent);
		} else if (text.startsWith(AppConfig.QR_PREX_BUSINESS)) { //向商家付款
			// Merchant code: plain text split into merchant number, name and an optional third
			// field for the amount.
			String[] s = text.substring(AppConfig.QR_PREX_BUSINESS.length()).split("\\|", -1);
			Intent intent = new Intent(this, Transfer2HimActivity_.class);
			intent.putExtra("comeFrom", "businesspay");
			intent.putExtra("receiverNo", s[0]);
			intent.putExtra("receiverName", s[1]);
			if (s.length > 2)
				intent.putExtra("receiverAmount", s[2]);
			startActivity(intent);
		}
		// The raw text goes back to the caller in every case, including unknown formats, and the
		// scanner closes.
		setResult(RESULT_OK, new Intent().putExtra("result", text));
		finish();
	}
}
