/*
 * Shows a gift-package web page whose address comes from the server. After the views are bound,
 * the WebView is reset and configured, and then a fulllifeService request with the member number
 * is posted through MutiTask. MResultCallback reads the URL from returnObj, keeps it in indexUrl
 * and loads it. The back, refresh and forward icons drive the WebView's own history.
 */
package com.elmera.payment.android.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.widget.ProgressWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_wap)
public class GiftActivity extends BaseActivity {

	@ViewById
	ImageView ivBack, ivWebBack, ivWebRefresh, ivWebGo;
	@ViewById
	TextView tvTitle;
	@ViewById
	ProgressWebView webView;
	String indexUrl;
	MResultCallback callback;

	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	void initView() {
		tvTitle.setText("大礼包");
		ivBack.setVisibility(View.VISIBLE);

		// Drops cached content and history before the first load, so pages are fetched fresh and
		// ivWebBack only walks back through pages opened on this screen.
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every clicked link itself instead of
				// handing it to another app.
				return false;
			}
		});

		callback = new MResultCallback();

		initData();
	}

	void initData() {
		generateUrl();
	}

	void generateUrl() {
		String serviceName = "fulllifeService";
		JSONObject json = service.findFanso2oUrl(appContext.getPersonMember().memberNo);
		MutiTask task = new MutiTask(this, callback);
		task.execute(0, serviceName, json, null, null);
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void ivWebBack() {
		webView.goBack();
	}

	@Click
	void ivWebRefresh() {
		webView.reload();
	}

	@Click
	void ivWebGo() {
		webView.goForward();
	}

	class MResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			if (result != null) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// JSONObject.NULL equals null, so a JSON null returnObj loads nothing; any
						// other value is turned into a string and used as the URL.
						if (!obj.get("returnObj").equals(null)) {
							indexUrl = obj.get("returnObj").toString();
							webView.loadUrl(indexUrl);
						}
					} else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(GiftActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(GiftActivity.this, getString(R.string.http_exception));
			}
		}
	}

}
