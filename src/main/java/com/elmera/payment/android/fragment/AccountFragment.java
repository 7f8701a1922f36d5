/*
 * Shows the account tab: the member's name and mobile, the balance, the linked-card counts, and
 * entries to the settings, profile, asset, card, limit and password screens. On each resume it
 * either clears the header or requests the account summary through MobileService and MutiTask.
 * MyResultCallback then writes the reply into the views and into the amount and fumi fields, which
 * are later passed to the asset screen. Every entry except settings opens the login screen instead
 * when no member is logged in.
 */
package com.elmera.payment.android.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.android.AppContext;
import com.elmera.payment.android.R;
import com.elmera.payment.android.activity.BankCardActivity_;
import com.elmera.payment.android.activity.FutongCardActivity_;
import com.elmera.payment.android.activity.LoginActivity_;
import com.elmera.payment.android.activity.PasswordManageActivity_;
import com.elmera.payment.android.activity.PaymentLimitActivity_;
import com.elmera.payment.android.activity.SettingActivity_;
import com.elmera.payment.android.activity.UserAssetActivity_;
import com.elmera.payment.android.activity.UserInfoActivity_;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MobileService;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment(R.layout.fragment_account)
public class AccountFragment extends Fragment{

    /**
     * Set in initView from the activity's Application; onResume and the click handlers read the
     * current member through it.
     */
    AppContext appContext;
    @ViewById
    Button btLogout;

    @ViewById
    RelativeLayout relBankCard;

    @ViewById
    TextView tvMobileNo;

    @ViewById
    RelativeLayout relFutongCard;

    @ViewById
    TextView tvTitle;

    @ViewById
    TextView tvUserName;

    @ViewById
    RelativeLayout relUserInfo;

    @ViewById
    RelativeLayout relUserAsset;

    @ViewById
    ImageView ivRight;

    @ViewById
    TextView tvBankCardNum;

    @ViewById
    TextView tvFutongCardNum;

    @ViewById
    RelativeLayout relPwdManger;

    @ViewById
    RelativeLayout relPaymentLimit;

    @ViewById
    TextView tvAccountAmount;

    /**
     * Balance display string from the last successful reply; null before any reply and after a
     * resume with no member.
     */
    String amount;
    /**
     * Raw fumi value from the last successful reply; reset to 0 when no member is logged in.
     */
    long fumi;

    MobileService service;
    /**
     * Created once in initView and reused, so every balance request reports to the same callback.
     */
    MyResultCallback callback;

    @AfterViews
    void initView(){
        tvTitle.setText(getString(R.string.user));
        appContext = (AppContext) getActivity().getApplication();
        service = MobileService.getInstance(getActivity());
        callback = new MyResultCallback();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header and balance on every resume while a member is logged in; with none,
        // the previous member's header, balance and counts are cleared.
        if(appContext.getPersonMember() != null) {
            btLogout.setVisibility(View.VISIBLE);
            tvUserName.setText(appContext.getPersonMember().memberName.isEmpty() ? "未实名认证" : appContext.getPersonMember().memberName);
            tvMobileNo.setText(appContext.getPersonMember().mobile);
            personalAccount();
        } else {
            btLogout.setVisibility(View.GONE);
            tvUserName.setText(R.string.login);
            tvMobileNo.setText("");
            tvAccountAmount.setText("");
            tvBankCardNum.setText("");
            tvFutongCardNum.setText("");
            amount = null;
            fumi = 0;
        }
    }
    void personalAccount() {
        String serviceName = "personalAccountService";
        // Only reached from the logged-in branch of onResume, so getPersonMember is non-null here.
        JSONObject json = service.personalAccount(appContext.getPersonMember().memberNo);
        MutiTask task = new MutiTask(getActivity(), callback);
        // The reply arrives in MyResultCallback.resultOperate, which does not look at the task id.
        task.execute(0, serviceName, json, null, null);
    }

    @Click
    void ivRight(){
        startActivity(new Intent(getActivity(),SettingActivity_.class));
    }

    @Click
    void relUserInfo(){
        // Login gate repeated by the handlers below: with no member, the login screen opens
        // instead of the target.
        if (appContext.getPersonMember()==null) {
            startActivity(new Intent(getActivity(),LoginActivity_.class));
        }else {
            Intent intent = new Intent(getActivity(),UserInfoActivity_.class);
            startActivity(intent);
        }

    }

    @Click
    void relUserAsset(){
        if (appContext.getPersonMember() == null) {
            startActivity(new Intent(getActivity(),LoginActivity_.class));
        }else {
            Intent intent = new Intent(getActivity(),UserAssetActivity_.class);
            // If no successful reply has arrived yet, this sends a null amount and a fumi of 0.
            intent.putExtra("amount",amount);
            intent.putExtra("fumi",fumi);
            startActivity(intent);
        }
    }


    @Click
    void relFutongCard() {

        if (appContext.getPersonMember() == null) {
            startActivity(new Intent(getActivity(), LoginActivity_.class));

        } else {
            Intent intent = new Intent(getActivity(), FutongCardActivity_.class);
            startActivity(intent);
        }

    }

    @Click
    void relBankCard(){
        if (appContext.getPersonMember() == null){
            startActivity(new Intent(getActivity(),LoginActivity_.class));

        }else {
            Intent intent = new Intent(getActivity(),BankCardActivity_.class);
            intent.putExtra("comeFrom","bankcard");
            startActivity(intent);
        }
    }

    @Click
    void relPaymentLimit(){
        if (appContext.getPersonMember() == null){
            startActivity(new Intent(getActivity(),LoginActivity_.class));

        }else {
            startActivity(new Intent(getActivity(),PaymentLimitActivity_.class));
        }
    }

    @Click
    void relPwdManger() {
        if (appContext.getPersonMember() == null) {
            startActivity(new Intent(getActivity(), LoginActivity_.class));

        } else {
            startActivity(new Intent(getActivity(), PasswordManageActivity_.class));
        }
    }
    @Click
    void btLogout() {
        // Clears the stored member first, so the next onResume takes the logged-out branch and
        // blanks the header and counts.
        appContext.removeMemberInfo();
        btLogout.setVisibility(View.GONE);
        Intent intent = new Intent(getActivity(), LoginActivity_.class);
        // Marks this login launch as following a logout, unlike the plain login launches of the
        // gated entries.
        intent.putExtra("comeFrom","logout");
        startActivity(intent);
    }

    /**
     * Applies the account summary reply to the views and fields; every failure path shows a dialog
     * or toast instead.
     */
    private class MyResultCallback implements AsyncTaskCallback{
        @Override
        public void resultOperate(int taskid, String result, Object extraFlag) {
            // Drops the reply if the fragment is detached, since getString would then throw.
            if (isAdded()){
                if(result != null){

                    try{
                        JSONObject obj = new JSONObject(result);
                        boolean bresult = obj.getBoolean("result");

                        if (bresult){
                            // org.json gives a JSON null as JSONObject.NULL, which equals null, so
                            // a null returnObj keeps the old values; a missing key throws into the
                            // catch.
                            if (!obj.get("returnObj").equals(null)){
                                JSONObject returnObj = obj.getJSONObject("returnObj");
                                amount = StringUtil.divide100(returnObj.getLong("accountAmount"));
                                tvAccountAmount.setText("余额"+amount+"元");
                                fumi = returnObj.getLong("fumi");
                                // For example, cardsAccount 2 shows "已关联2张富通卡".
                                tvFutongCardNum.setText("已关联"+returnObj.getInt("cardsAccount")+"张富通卡");
                                tvBankCardNum.setText("已关联"+returnObj.getInt("bankCardCount")+"张银行卡");
                            }

                        }else{
                            // A missing errorInfo throws and ends in the JSON-error toast.
                            String errorInfo = obj.getString("errorInfo");
                            ViewUtil.showResultDialog(getActivity(),"",errorInfo,"",null);
                        }

                    }catch(Exception e){
                        // Fields set before the failing read keep their new values.
                        e.printStackTrace();
                        ViewUtil.showShortToast(getActivity(),getString(R.string.json_exception));
                    }

                }else{
                    // A null result string is treated as a network failure.
                    ViewUtil.showShortToast(getActivity(),getString(R.string.http_exception));
                }
            }

        }
    }

}
