/*
 * Shows a news web page, built from two string resources, in a WebView with JavaScript on,
 * starting from a cleared cache and history. Once the page navigates so that back history exists,
 * the title switches to the detail caption and a back button appears. Pressing that button steps
 * back one page and restores the list title.
 */
package com.elmera.payment.android.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.widget.ProgressWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_trend)
public class TrendFragment extends Fragment{
	@ViewById
	TextView tvTitle;
	@ViewById
	ProgressWebView webView;
	@ViewById
	ImageView ivBack;
	String mUrl;
	
	@AfterViews
	void initView(){
		tvTitle.setText(getString(R.string.trend));
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		mUrl = getString(R.string.url_release) + getString(R.string.url_service_dynamic);
		webView.loadUrl(mUrl);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				if (webView.canGoBack()) {
					tvTitle.setText(getString(R.string.trend_detail));
					ivBack.setVisibility(View.VISIBLE);
				} 
			}
		});
	}
	
	@Click
	void ivBack(){
		webView.goBack();
		tvTitle.setText(getString(R.string.trend));
		// The button is hidden after one step back even if more history remains; the next history
		// update shows it again while back is still possible.
		ivBack.setVisibility(View.GONE);
	}

	}
