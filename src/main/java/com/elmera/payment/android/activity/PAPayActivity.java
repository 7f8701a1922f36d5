/*
 * Shows a recharge or payment web page by POSTing the data extra to the url extra inside a WebView
 * with JavaScript and DOM storage turned on. Its WebViewClient watches navigation. A URL
 * containing a marked native screen name opens that screen and closes this one, while any other
 * URL loads in the WebView as usual.
 */
package com.elmera.payment.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.widget.ProgressWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.util.EncodingUtils;

/**
 * 充值/支付的web页面
 * 
 */

@SuppressLint("SetJavaScriptEnabled")
@EActivity(R.layout.activity_wap)
public class PAPayActivity extends BaseActivity {

	@ViewById
	TextView tvTitle;
	@ViewById
	ImageView ivBack;
	@ViewById
	ProgressWebView webView;
	@Extra
	String url;
	@Extra
	String cardNo;
	@Extra
	String data;

	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	void iniView() {
		tvTitle.setText(getString(R.string.home_recharge));
		ivBack.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		WebSettings webseting = webView.getSettings();
		webseting.setDomStorageEnabled(true);
		webseting.setAllowFileAccess(true);
		webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new MyWebViewClient());
		// The client is set before postUrl, so the very first load already passes through
		// MyWebViewClient. The data string is turned into bytes and sent as the request body.
		webView.postUrl(url, EncodingUtils.getBytes(data, "BASE64"));
	}

	@Click
	void ivBack() {
		finish();
	}

	class MyWebViewClient extends WebViewClient {
		int jumpNum = 0;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading these URLs. finish() removes this
			// page, so going back does not return to the payment form.
			if (url != null && url.contains("UserAssetActivity")) {//跳转到我的资产
				Intent intent = new Intent(PAPayActivity.this, UserAssetActivity_.class);
				startActivity(intent);
				finish();
				return true;
			} else if (url != null && url.contains("TradeRecordActivity")) {//交易记录
				Intent intent = new Intent(PAPayActivity.this, TradeRecordActivity_.class);
				startActivity(intent);
				finish();
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书无效时不加载页面
			handler.cancel();
		}

		public void onPageFinished1(WebView view, String url) {

			view.loadUrl("javascript:document.getElementsByName('cardNumber')[0].value='" + cardNo + "';"
					+ "javascript:document.getElementsByName('cardNumber')[0].focus();");
			super.onPageFinished(view, url);
		}
	}
}
