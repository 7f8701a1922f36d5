/*
 * Shows a QR code for one red packet at a time from an active distribution and keeps it current by
 * polling. It starts from the distribution id passed in; if there is none, it looks up the
 * member's current distribution (task 1) and then fetches by that id. Task 0 returns the current
 * receive number and how many packets remain. When the receive number changes, the handler flips
 * the status image and redraws the QR code from the red packet prefix plus the encrypted number. A
 * timer repeats task 0 every second until the screen is destroyed or the server reports the
 * distribution has ended.
 */
package com.elmera.payment.android.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.barcode.encode.EncodingHandler;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.elmera.payment.android.AppConfig;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.AESEncryptor;
import com.elmera.payment.android.common.util.Rotate3dAnimation;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.RedPacketInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 红包派发界面
 */
@EActivity(R.layout.activity_redpacket_distribution)
public class RedPacketDistributionActivity extends BaseActivity { //红包派发界面
	@ViewById
	TextView tvTitle;		//标题
	@ViewById
	ImageView ivBack;		//返回按钮
	@ViewById
	ImageView ivRedPacketStatus;		//红包状态
	@ViewById
	ImageView ivSurplusNum;  //剩余红包数目按钮

	@ViewById
	TextView tvSurplusNum; //剩余红包数目
	@ViewById
	TextView tvRight; //刷新按钮

	@ViewById
	ImageView ivQRCodeBg; //二维码背景
	@ViewById
	ImageView ivQRCode; //二维码
	@Extra
	String distributeId; //分发编号

	/**
	 * Zero until the first task 0 reply, so a refresh tap before then reports that all packets are
	 * gone.
	 */
	int surplusCount; 	//剩余红包个数
	/**
	 * Toggled by the remaining-count button; it starts false, so the count stays hidden until the
	 * first tap.
	 */
	boolean isVisible; //是否可见
	/**
	 * Starts empty so the first real receive number always counts as a change and draws the first
	 * code.
	 */
	String receiveNo = ""; //接收编号
	/**
	 * Receives messages from the network callback, which sends one only after storing a new
	 * receive number.
	 */
	Handler handler = new Handler() {//Handler
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        applyRotation(0,180);	
			try {
				// Encodes REDPACKET_PREX plus the AES-encrypted receiveNo into a 350-pixel code,
				// the form the home screen's scan handler strips and decrypts.
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(AppConfig.REDPACKET_PREX+AESEncryptor.encryptString(receiveNo),350);
				ivQRCode.setImageBitmap(qrCodeBitmap);
			} catch (WriterException e) {
				e.printStackTrace();
				ViewUtil.showShortToast(RedPacketDistributionActivity.this,"红包生成失败");
			}
	    }
	};
	
	Timer timer = new Timer();
	/**
	 * Runs on the Timer's own thread, not the UI thread, each time the schedule fires.
	 */
	TimerTask task = new TimerTask() { //定时任务
		@Override
		public void run() {
			getNewRedPacketToDistribute(distributeId);	
		}
	};

    /**
     * 初始化标题
     */
	@AfterViews
	void initView() {
		tvTitle.setText(R.string.redpacket);
		ivBack.setVisibility(View.VISIBLE);
		tvRight.setText("刷新");
		initData();
		// First poll one second after start, then one every second; initData has already sent the
		// first request.
		timer.schedule(task, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		//离开界面时停止定时刷新
		timer.cancel();
		super.onDestroy();
	}
	
	/**
	 * 初始化数据
	 */
	void initData(){
		// With no id from the caller, task 1 finds one, and its reply chains into task 0.
		if(distributeId != null){
			getNewRedPacketToDistribute(distributeId);
		}else{
			findCurrentRePacketInfo();
		}
	}
	
	/**
	 * 服务：获取分发红包
	 */
	void getNewRedPacketToDistribute(String distributeId) {
		String serviceName = "redPacketService";
		JSONObject json = service.getNewRedPacketToDistribute(distributeId);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, serviceName, json, null, null);
	}
	
	/**
	 * 服务：获取当前红包
	 */
	void findCurrentRePacketInfo(){
		String serviceName = "redPacketService";
		JSONObject json = service.findCurrentRePacketInfo(appContext.getPersonMember().memberNo);
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(1, serviceName, json, null, null);
	}
	
	/**
	 * 按钮点击事件：返回按钮
	 */
	@Click
	void ivBack() {
		finish();
	}
	
	/**
	 * 按钮点击事件：刷新按钮
	 */
	@Click
	void tvRight() {
		if(surplusCount != 0)
			getNewRedPacketToDistribute(distributeId);
		else
			ViewUtil.showShortToast(this, "红包已经派发完咯！");
	}

	/**
	 * 按钮点击事件：显示剩余数量
	 */
	@Click
	void ivSurplusNum() {
		isVisible = !isVisible;
		if(isVisible)
			tvSurplusNum.setVisibility(View.VISIBLE);
		else
			tvSurplusNum.setVisibility(View.GONE);
	}
	
	private void applyRotation(float start,float end) {  
		// Rotates about the image centre, using the size the view has when the animation starts.
		final float centerX = ivRedPacketStatus.getWidth() / 2.0f;  
        final float centerY = ivRedPacketStatus.getHeight() / 2.0f;  
        final Rotate3dAnimation rotation = new Rotate3dAnimation(  
                start, end, centerX, centerY, 310f, true);  
        rotation.setDuration(500);  
        //动画终止时停留在最后一帧~不然会回到没有执行前的状态  
        rotation.setFillAfter(true);   
        rotation.setInterpolator(new AccelerateInterpolator());
        ivRedPacketStatus.startAnimation(rotation);  
    }  

	/**
	 * 实现网络返回值处理的自定义接口
	 */
	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (!obj.get("returnObj").equals(null)) {
							JSONObject returnObj = obj.getJSONObject("returnObj");
							if(taskId==0){
								// An unchanged receive number means the shown code is still
								// unused, so nothing is redrawn and the displayed count stays as
								// it was.
								if(!receiveNo.equals(returnObj.getString("receiveNo"))){
									receiveNo = returnObj.getString("receiveNo");
									surplusCount = returnObj.getInt("surplusCount");
									tvSurplusNum.setText("剩余红包："+surplusCount+"个");
									Message msg = Message.obtain();
							        handler.sendMessage(msg);
								}
							}else{
								Object distribute = returnObj.get("distribute");
								Gson gson = new Gson();
								RedPacketInfo redpacketInfo = gson.fromJson(distribute.toString(), RedPacketInfo.class);
								// Stored so that later timer polls and refresh taps use this id as
								// well.
								distributeId = redpacketInfo.id;
								getNewRedPacketToDistribute(distributeId);
							}
							
						}
					} else {
						// Only this error code stops polling and switches to the empty-code look;
						// any other failure is ignored and the timer keeps polling.
						if(obj.getString("errorCode").equals("mkt_rp_distribute_status_end")){
							timer.cancel(); //定时器取消
							ivRedPacketStatus.setVisibility(View.GONE);
							ivQRCodeBg.setBackgroundColor(getResources().getColor(R.color.dark_gray));
							ivQRCode.setImageResource(R.drawable.redpacket_qrcode_none);
							tvSurplusNum.setText("剩余红包：0 个");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RedPacketDistributionActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(RedPacketDistributionActivity.this, getString(R.string.http_exception));
			}
		}
	}
}
