/*
 * Shows a feedback screen with an option panel, linOption, that opens and closes when the user
 * taps either the option icon or the response image. Both taps flip the same isShowOption flag.
 * Choosing save decodes a bundled image resource, writes it as feedback.png through ViewUtil, asks
 * the gallery to index that file under AppConfig.FUZHIFU_DIR, shows a toast and hides the panel.
 * Cancel only hides the panel.
 */
package com.elmera.payment.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elmera.payment.android.AppConfig;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.util.ViewUtil;

public class FeedbackActivity extends BaseActivity implements OnClickListener{

	ImageView ivBack,ivOption,response;
	boolean isShowOption;
	Button btSaveAlbum,btCancel;
	LinearLayout linOption;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must run before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		ivOption = (ImageView) findViewById(R.id.ivOption);
		ivOption.setOnClickListener(this);
		
		btSaveAlbum = (Button) findViewById(R.id.btSaveAlbum);
		btSaveAlbum.setOnClickListener(this);
		btCancel = (Button) findViewById(R.id.btCancel);
		btCancel.setOnClickListener(this);
		linOption = (LinearLayout) findViewById(R.id.linOption);
		response  = (ImageView) findViewById(R.id.response);
		response.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivOption:
			// Flips the flag: true shows the panel, and false sets it to GONE so it takes no
			// layout space at all.
			isShowOption = isShowOption ? false : true;
			if(isShowOption){
				linOption.setVisibility(View.VISIBLE);
			}else {
				linOption.setVisibility(View.GONE);
			}
			break;
		case R.id.response:
			isShowOption = isShowOption ? false : true;
			if(isShowOption){
				linOption.setVisibility(View.VISIBLE);
			}else {
				linOption.setVisibility(View.GONE);
			}
			break;
		case R.id.btSaveAlbum:
			Bitmap bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.feedback_2dimensioncode);
			ViewUtil.SaveBitmap(bitmap,"feedback.png");
			// Uses the same file name passed to SaveBitmap just above, so the gallery update
			// points at that image.
			ViewUtil.updateGallery(AppConfig.FUZHIFU_DIR + "feedback.png", FeedbackActivity.this);
			ViewUtil.showShortToast(this, "二维码保存成功");
			linOption.setVisibility(View.GONE);
			break;
		case R.id.btCancel:
			linOption.setVisibility(View.GONE);
			break;
		}
	}
	
	

}
