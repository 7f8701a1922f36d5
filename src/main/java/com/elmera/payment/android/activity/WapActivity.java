/*
 * Shows targetUrl in a WebView with comeFrom as the title. JavaScript is enabled, and a
 * WebAppInterface is exposed to the page. Back, refresh and forward buttons drive the WebView
 * history, and the back key steps through page history before leaving the screen.
 */
package com.elmera.payment.android.activity;

import android.annotation.SuppressLint;
import android.view.View;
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

/**
 * 网页界面：加载targetUrl，标题为comeFrom，页面可通过WebAppInterface调用本地界面
 */
@EActivity(R.layout.activity_wap)
public class WapActivity extends BaseActivity {

	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	ProgressWebView webView;
	@Extra
	String targetUrl;
	@Extra
	String comeFrom;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@AfterViews
	void iniView() {
		tvTitle.setText(comeFrom);
		ivBack.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		// The page's scripts reach this object under the name android.
		webView.addJavascriptInterface(new WebAppInterface(this), "android");
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(targetUrl);
	}

	@Override
	public void onBackPressed() {
		// Back first walks the page history; only when none is left does the screen close.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Click
	void ivBack() {
		onBackPressed();
	}

	@Click
	void ivWebBack() {
		// Unlike the title-bar back arrow, this button never leaves the screen; with no history it
		// does nothing.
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
}
