/*
 * Shows the member's account balance and fumi count. It first displays the amount and fumi extras,
 * then refreshes both from the server on every onResume. personalAccount sends the member number
 * through MutiTask, and MyResultCallback overwrites both text views when the reply succeeds. The
 * recharge row goes to bank-card recharge only for name-authenticated members; others are offered
 * real-name authentication.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.widget.ChooseDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_user_asset)
public class UserAssetActivity extends BaseActivity {
    @ViewById
    TextView tvTitle;
    @ViewById
    ImageView ivBack;
    @ViewById
    TextView tvAmount;// 账户余额
    @ViewById
    TextView tvFumi;// 福蜜余额
    @ViewById
    RelativeLayout relRecharge;

    @Extra
    long fumi;
    @Extra
    String amount;

    MyResultCallback callback = new MyResultCallback();

    @AfterViews
    void iniView() {
        tvTitle.setText(getString(R.string.user_asset));
        ivBack.setVisibility(View.VISIBLE);
        // amount is shown as passed in; the server refresh later formats its own value.
        tvAmount.setText(amount + "元");
        tvFumi.setText(fumi + "个");
    }

    @Click
    void ivBack() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        personalAccount();
    }

    void personalAccount() {
        String serviceName = "personalAccountService";
        JSONObject json = service.personalAccount(this.appContext.getPersonMember().memberNo);
        MutiTask task = new MutiTask(this, callback);
        // Task id 0; the callback ignores the id, so only this one request kind passes through it.
        task.execute(0, serviceName, json, null, null);

    }

    @Click
    void relRecharge() {
        // Members without name authentication get a two-button dialog instead; only its positive
        // button opens RealNameAuthActivity_.
        if (!appContext.getPersonMember().nameAuthentication) {
            showChoosetDialog("", this.getString(R.string.realname_hint), "取消", "前往实名",
                    new ChooseDialogFragment.DialogClickListener() {
                        @Override
                        public void doPositiveClick(ChooseDialogFragment f) {
                            f.dismiss();
                            startActivity(new Intent(UserAssetActivity.this, RealNameAuthActivity_.class));
                        }

                        @Override
                        public void doNegativeClick(ChooseDialogFragment f) {
                            f.dismiss();
                        }
                    });
        } else {
            Intent intent = new Intent(this, BankCardActivity_.class);
            // Same target as the transfer screen's withdraw button, told apart by the comeFrom
            // value.
            intent.putExtra("comeFrom", "recharge");
            startActivity(intent);
        }
    }

    private class MyResultCallback implements AsyncTaskCallback {

        @Override
        public void resultOperate(int taskId, String result, Object extras) {
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    // Under org.json, JSONObject.NULL equals null, so a reply whose returnObj is
                    // JSON null is skipped. A missing key throws and is caught below.
                    if (bresult && !obj.get("returnObj").equals(null)) {
                        JSONObject returnObj = obj.getJSONObject("returnObj");
                        // accountAmount arrives as a long and passes through StringUtil.divide100
                        // before display.
                        String amount = StringUtil.divide100(returnObj.getLong("accountAmount"));
                        tvAmount.setText(amount + "元");

                        long fumi = returnObj.getLong("fumi");
                        tvFumi.setText(fumi + "个");
                    }
                } catch (Exception e) {
                    // Parse failures are only logged, leaving the extras' values or the last
                    // refresh on screen.
                    e.printStackTrace();
                }
            }
        }
    }
}
