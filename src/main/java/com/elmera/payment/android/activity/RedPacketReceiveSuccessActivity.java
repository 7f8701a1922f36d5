/*
 * Shows a successfully claimed red packet: sender name, amount and the sender's note from string
 * extras. btOpen reveals a reply panel. btReply opens an edit dialog whose text, if non-empty and
 * free of the matched symbols, is posted as a thank-you note for distributeId. MyResultCallback
 * then shows a result dialog, and on success that dialog closes the screen.
 */
package com.elmera.payment.android.activity;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.widget.EditDialogFragment;
import com.elmera.payment.android.widget.ResultDialogFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_redpacket_success)
public class RedPacketReceiveSuccessActivity extends BaseActivity {

	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle, redpacketSender, distributeSender, distributeAmount,
			wishes;
	@ViewById
	FrameLayout relReply;
	@ViewById
	Button btOpen, btReply;
	/**
	 * All four come as strings. amt must parse as a float, or initView throws a
	 * NumberFormatException that nothing catches.
	 */
	@Extra
	String amt, distributeName, distributeRemark, distributeId;

	@AfterViews
	void initView() {
		tvTitle.setText(R.string.receive);
		ivBack.setVisibility(View.VISIBLE);
		String redpacketStr = getString(R.string.redpacket_sender);
		// The sender name is wrapped in a font tag before going into the resource's format slot,
		// so Html.fromHtml renders it in color.
		redpacketStr = String.format(redpacketStr, "<font color=\"#aabb00\">"
				+ distributeName + "</font>");
		redpacketSender.setText(Html.fromHtml(redpacketStr));
		// The same formatted sender line fills both views.
		distributeSender.setText(Html.fromHtml(redpacketStr));
		String amountStr = getString(R.string.amount);
		// amt is parsed to a float and passed through StringUtil.divide100 before being colored
		// and placed into the amount string.
		amountStr = String.format(amountStr, "<font color=\"#dd7e6b\">"
				+ StringUtil.divide100(Float.parseFloat(amt)) + "</font>");
		distributeAmount.setText(Html.fromHtml(amountStr));
		wishes.setText(distributeRemark);
	}

	@Click
	void ivBack() {
		finish();
	}

	/**
	 * Sends the note against the received record id; the outcome arrives in MyResultCallback.
	 */
	void receiveRemark(String id, String remark) {
		final String serviceName = "redPacketService";
		JSONObject params = service.receiveRemark(id, remark);
		MutiTask task = new MutiTask(RedPacketReceiveSuccessActivity.this,
				new MyResultCallback());
		task.execute(0, serviceName, params, null, null);
	}

	@Click
	void btOpen() {
		// Only shows the panel; nothing in this class hides it again.
		relReply.setVisibility(View.VISIBLE);
	}

	@Click
	void btReply() {
		ViewUtil.showEditDialog(
				RedPacketReceiveSuccessActivity.this,
				"留言答谢",
				"",
				new EditDialogFragment.DialogClickListener() {

					@Override
					public void doPositiveClick(EditDialogFragment dialog) {
						// An empty note is refused with a toast and nothing is sent.
						if(dialog.getText().length()==0){
							ViewUtil.showShortToast(RedPacketReceiveSuccessActivity.this, "请输入留言内容");
						}else{
							// Emoji (pictographs and the symbol and dingbat blocks) are refused; any
							// other note, of any length, with spaces or punctuation, is sent.
							String regEx = "[\\x{1F000}-\\x{1FAFF}\u2600-\u27bf]";
					        // find() succeeds if any single character falls in either range,
					        // wherever it sits in the text.
					        Pattern p = Pattern.compile(regEx);
					        Matcher m = p.matcher(dialog.getText().toString());
					        if (m.find()) {
					            Toast.makeText(
					            		RedPacketReceiveSuccessActivity.this,
										"不支持表情输入", Toast.LENGTH_SHORT).show();
					        }else{
					        	// The progress indicator started here is stopped at the top of
					        	// MyResultCallback.
					        	showProgress();
					        	receiveRemark(distributeId, dialog.getText().toString());
					        }
						}
					}
					@Override
					public void doNegativeClick(EditDialogFragment dialog) {
						// Cancelling closes both the dialog and the whole screen.
						dialog.dismiss();
						finish();
					}
				});
	}

	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int type, String strResult, Object extras) { // 请求结果绑定
			stopProgress();
			if (strResult != null) {
				try {
					JSONObject joResult = new JSONObject(strResult);
					boolean bresult = joResult.getBoolean("result");
					if (bresult) {
						// Success shows a dialog, and tapping it dismisses it and finishes the
						// activity.
						showResultDialog("", "答谢成功！", "", new ResultDialogFragment.DialogClickListener() {
							@Override
							public void doClick(ResultDialogFragment dialog) {
								dialog.dismiss();
								finish();
							}
						});
					} else {
						// On failure the server's errorInfo is shown with no listener, so the
						// screen stays open and the user can reply again.
						String errorInfo = joResult.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ViewUtil.showShortToast(
							RedPacketReceiveSuccessActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(RedPacketReceiveSuccessActivity.this,
						getString(R.string.http_exception));
			}
		}
	}

}
