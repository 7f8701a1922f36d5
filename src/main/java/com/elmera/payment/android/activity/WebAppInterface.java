/*
 * Bridges page script to native screens. Once this object is registered with a WebView, each
 * @JavascriptInterface method acts through the Activity given at construction. The login methods
 * put the callback URL and origin into the intent as extras, start LoginActivity_, and then finish
 * the current activity. The script only triggers navigation; it gets no return values.
 */
package com.elmera.payment.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.elmera.payment.android.AppManager;

public class WebAppInterface {
    /**
     * Hosting activity; it serves both as the intent context and as the activity finished after a
     * login jump.
     */
    Activity ac;

    
    /** Instantiate the interface and set the context */
    WebAppInterface(Activity ac) {
        this.ac = ac;
    }
    
    /**
     * 跳转MainActivity
     */
    @JavascriptInterface
    public void gotoMainActivity(){   
    	Intent intent = new Intent(ac, MainActivity_.class);
    	ac.startActivity(intent);
    } 
    
    /**
     * 用户登录
     */
    @JavascriptInterface
    public void gotoLoginActivity(String url){
		Intent intent=new Intent(ac, LoginActivity_.class);
		intent.putExtra("url", url);
		// The login screen always sees the fixed origin "groupBuy" from this path, unlike
		// toLoginActivity, which lets the page choose it.
		intent.putExtra("comeFrom", "groupBuy");
		ac.startActivity(intent);
		ac.finish();
    }
    
    @JavascriptInterface
    public void gotoIWantChargeActivity(String url){
    	AppManager.removeActivity(1,MainActivity_.class);
    }
    
    /**
     * 跳转LoginActivity
     * @param comeFrom
     * @param callbackUrl
     * @param extras 回调参数
     */
    @JavascriptInterface
    public void toLoginActivity(String comeFrom, String callbackUrl, Object extras){
    	Intent intent = new Intent(ac, LoginActivity_.class);
    	intent.putExtra("url", callbackUrl);
    	intent.putExtra("comeFrom", comeFrom);
    	// The cast requires extras to be a String or null; any other type passed from script
    	// throws ClassCastException here.
    	intent.putExtra("extras",(String)extras);
		ac.startActivity(intent);
		ac.finish();
    }
}
