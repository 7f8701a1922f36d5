/*
 * Shows a help page in a WebView. The layout is set, the title and back icon are set up, and then
 * the FAQ address is loaded with JavaScript enabled. That address is built by appending
 * url_service_FAQ to url_release.
 */
package com.elmera.payment.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;

/**
 * 帮助界面
 */
public class HelpActivity extends BaseActivity {
	
	WebView myWebView;
	String mUrl;
	TextView tvTitle;
	ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		
		myWebView = (WebView) findViewById(R.id.webview);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("帮助");
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 设置WebView属性，能够执行JavaScript脚本
		myWebView.setWebViewClient(new WebViewClient());
		// The plain WebViewClient set just before keeps clicked links inside this view, and
		// JavaScript is turned on for the FAQ page.
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mUrl = new StringBuilder().append(getString(R.string.url_release)).append(getString(R.string.url_service_FAQ)).toString();
		myWebView.loadUrl(mUrl);
	}

}
