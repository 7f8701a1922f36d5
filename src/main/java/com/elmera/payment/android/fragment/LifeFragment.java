/*
 * Hosts the life tab's tiles, each of which opens another screen. Most tiles first send a
 * signed-out user to the login screen, and the gift, wallet and red-packet tiles also ask an
 * unverified user to complete real-name authentication through a confirm dialog. The member is
 * read again from the host activity's application context on every resume, so a login done
 * elsewhere takes effect when the user returns. Group buy and the second-hand tile open web pages
 * in WapActivity_, passing the page URL and a caption as extras. The second-hand tile instead
 * launches an external app when that app is installed.
 */
package com.elmera.payment.android.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.payment.android.AppContext;
import com.elmera.payment.android.R;
import com.elmera.payment.android.activity.GiftActivity_;
import com.elmera.payment.android.activity.LoginActivity_;
import com.elmera.payment.android.activity.MainActivity;
import com.elmera.payment.android.activity.MobileRechargeActivity_;
import com.elmera.payment.android.activity.RealNameAuthActivity_;
import com.elmera.payment.android.activity.RedPacketActivity_;
import com.elmera.payment.android.activity.WalletCardActivity_;
import com.elmera.payment.android.activity.WapActivity_;
import com.elmera.payment.android.common.util.MD5;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.PersonMember;
import com.elmera.payment.android.widget.ChooseDialogFragment;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_life)
public class LifeFragment extends Fragment{
	@ViewById
	LinearLayout gift;
	@ViewById
	LinearLayout sst;
	@ViewById
	LinearLayout telephoneRecharge;
	@ViewById
	LinearLayout fullWallet;
	@ViewById
	LinearLayout redPacket;
	@ViewById
	TextView tvTitle;
	@ViewById
	LinearLayout groupBuy;

	
	/**
	 * Refreshed on each resume; null means no one is signed in, and every click handler except sst
	 * branches on it.
	 */
	PersonMember personMember;
	AppContext appContext;
	
	@AfterViews
	void initView(){
		tvTitle.setText(getString(R.string.life));
		// Kept for the click handlers, which read the member from it again to check name
		// authentication.
		appContext = (AppContext) getActivity().getApplication();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Assumes the host is MainActivity; any other host makes this cast throw.
		personMember = ((MainActivity) getActivity()).appContext.getPersonMember();
	}
	
	@Click
	void gift(){
		if(personMember == null){
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else{
			// Reads the member from the application context rather than from the cached field;
			// only the gift, wallet and red-packet tiles apply this check.
			if(!appContext.getPersonMember().nameAuthentication) {
				goRealNameAuth();
				return;
			}
			startActivity(new Intent(getActivity(), GiftActivity_.class));
		}
	}
	
	@Click
	void telephoneRecharge(){
		if(personMember == null){
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else{
			startActivity(new Intent(getActivity(), MobileRechargeActivity_.class));
		}
	}
	
	@Click
	void groupBuy(){
		if(personMember == null){
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else{
			String mememberNo = appContext.getPersonMember().memberNo;
			// The query appends memberNo and a sec value that MD5.get32MD5Twince computes from the
			// member number and its characters at indices 1 to 10, so memberNo needs at least 11
			// characters or substring throws.
			String sec = "&memberNo=" + mememberNo + "&sec=" + MD5.get32MD5Twince(mememberNo, mememberNo.substring(1, 11));
			String ip = getString(R.string.url_release);
			String indexUrl = ip + "/fulllife-web/groupbuy/index.do?sys=android" + sec;
			Intent intent = new Intent(getActivity(), WapActivity_.class);
			intent.putExtra("comeFrom", getString(R.string.life_groupbuy));
			intent.putExtra("targetUrl", indexUrl);
			startActivity(intent);
		}
	}
	
	@Click
	void fullWallet(){
		if(personMember == null){
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else{
			if(!appContext.getPersonMember().nameAuthentication) {
				goRealNameAuth();
				return;
			}
			startActivity(new Intent(getActivity(), WalletCardActivity_.class));
		}
	}
	
	@Click
	void sst(){
		// Skips the login check. When the named package is installed, its loading activity is
		// started directly; otherwise the second-hand web page opens in WapActivity_.
		if(isAvilible(getActivity(), "com.suishoutao.android")){
			Intent i = new Intent();
			ComponentName cn = new ComponentName("com.suishoutao.android", "com.suishoutao.android.activity.LoadingActivity");
			i.setComponent(cn);
			startActivityForResult(i, getActivity().RESULT_OK);
		} else {
			String ip = getString(R.string.url_secondhand);
			String indexUrl = ip + "/fulllife-web/secondhand/main.do";
			Intent intent = new Intent(getActivity(), WapActivity_.class);
			intent.putExtra("comeFrom", getString(R.string.life_sst));
			intent.putExtra("targetUrl", indexUrl);
			startActivity(intent);
		}
	}
	
	@Click
	void redPacket(){
		if(personMember == null){
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else{
			if(!appContext.getPersonMember().nameAuthentication) {
				goRealNameAuth();
				return;
			}
			startActivity(new Intent(getActivity(), RedPacketActivity_.class));
		}
	}
	
	/**
	 * Scans every installed package and compares names without regard to case; an empty package
	 * list yields false.
	 */
	private boolean isAvilible(Context context, String packageName){
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for(int i = 0; i < pinfo.size(); i++){
			if(pinfo.get(i).packageName.equalsIgnoreCase(packageName))
				return true;
		}
		return false;
	}
	
	/**
	 * Shows a two-button dialog: the positive button opens real-name authentication and then
	 * dismisses, and the negative button only dismisses.
	 */
	void goRealNameAuth() {
		ChooseDialogFragment.DialogClickListener listener = new ChooseDialogFragment.DialogClickListener() {

			@Override
			public void doPositiveClick(ChooseDialogFragment dialog) {
				startActivity(new Intent(getActivity(), RealNameAuthActivity_.class));
				dialog.dismiss();
			}

			@Override
			public void doNegativeClick(ChooseDialogFragment dialog) {
				dialog.dismiss();
			}
		};
		ViewUtil.showChoosetDialog(getActivity(), "", getString(R.string.realname_hint), "", getString(R.string.home_goauth), listener);
	}
}
