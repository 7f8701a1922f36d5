/*
 * Screen for moving money from the member's account to a bank card that arrives as an extra. Each
 * onResume shows progress and asks personalAccountService for the balance; the shared callback
 * stores it in availableAmt and shows it in red. Typing an amount recomputes the fee from params
 * and records the minimum. Next checks the amount against the balance and that minimum, then opens
 * PayConfirmFragment with a PayInfo that holds the amount and the card id.
 */
package com.elmera.payment.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.BankCardInfo;
import com.elmera.payment.android.entity.PayInfo;
import com.elmera.payment.android.widget.PayConfirmFragment;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_account_withdraw)
public class AccountWithdrawActivity extends BaseActivity {
    /**
     * Created once in initView and reused by every balance request sent from onResume.
     */
    MyResultCallback  callback;
    @ViewById
    TextView          tvTitle;
    @ViewById
    ImageView         ivBack;
    @ViewById
    TextView          tvUserName;
    @ViewById
    TextView          etWithdrawAmount;
    @ViewById
    TextView          tvWithdrawFee;
    @ViewById
    Button            btNext;
    @Extra
    BankCardInfo      bankcardinfo;
    @ViewById
    TextView          tvCardNo;
    @ViewById
    TextView          txAvailableAmt;
    /**
     * Balance string from the latest reply; it is null until the first reply, and while it is null
     * btNext skips the balance check.
     */
    String            availableAmt;
    @ViewById
    TextView          tvBankName;
    /**
     * Set by the text watcher from params and read by btNext, so it holds the value from the last
     * keystroke that passed the watcher's checks.
     */
    String            withdrawMinAmt;
    /**
     * Only displayed; btNext does not put it into PayInfo.
     */
    float             withdrawFee;

    @AfterViews
    void initView() {
        tvTitle.setText("转账确认");
        ivBack.setVisibility(View.VISIBLE);
        callback = new MyResultCallback();
        String cardno = bankcardinfo.bankcardNo;
        tvCardNo.setText(StringUtil.coverBankCardNo(cardno));
        tvBankName.setText(bankcardinfo.bankName);

        // Both limits are read from params once, when the views are set up, so later changes to
        // params do not reach the hint.
        etWithdrawAmount.setHint("单笔限额" + appContext.params.getRealNamePayMaxAmount() + " " + "每日累计限额" + appContext.params.getRealNamePayAmountLimit());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback stops this progress when the balance reply arrives.
        showProgress();
        // Runs on every resume, so the name and balance are reloaded each time the screen comes
        // back into view.
        tvUserName.setText(appContext.getPersonMember().memberName);
        personalAccount();
    }

    void personalAccount() {
        String serviceName = "personalAccountService";
        JSONObject json = service.personalAccount(appContext.getPersonMember().memberNo);
        // Uses task id 0, which the callback requires before it reads the balance.
        MutiTask task = new MutiTask(this, callback);
        task.execute(0, serviceName, json, null, null);
    }

    @Click
    void ivBack() {
        finish();
    }


    @TextChange
    void etWithdrawAmount() {
        // Next stays disabled while the field is empty or a lone decimal point, or params are not
        // loaded. The fee code below needs params and a number.
        if (etWithdrawAmount.getText().toString().length() == 0 || etWithdrawAmount.getText().toString().equals(".") || appContext.params == null) {
            btNext.setEnabled(false);
            return;
        }
        btNext.setEnabled(true);
        withdrawMinAmt = appContext.params.getWithdrawMinAmt();
        // In mode "2" (fixed, see RiskParams) the fee is a fixed sum in hundredths, so 200 shows as
        // 2.00. In mode "1" the fee is a rate times the typed amount, so 0.005 * 1000 shows as 5.00.
        if (appContext.params.getWithdrawFeeMode().equals("2")) {
            withdrawFee = appContext.params.getWithdrawFee() / 100f;
        } else {
            withdrawFee = appContext.params.getWithdrawFee() * Float.parseFloat(etWithdrawAmount.getText().toString());
        }
        // Formats to two decimal places and appends the currency text.
        tvWithdrawFee.setText(new StringBuilder().append(new DecimalFormat("0.00").format(withdrawFee)).append("元").toString());
    }

    @Click
    void btNext() {
        String payAmt = etWithdrawAmount.getText().toString();
        if (payAmt.equals("")) {
            ViewUtil.showShortToast(this, "请输入付款金额");
        } else if (availableAmt != null && new BigDecimal(payAmt).compareTo(new BigDecimal(availableAmt)) == 1) {
            ViewUtil.showShortToast(this, "您的余额不足");
        } else if (new BigDecimal(withdrawMinAmt).compareTo(new BigDecimal(payAmt)) == 1) {
            ViewUtil.showShortToast(this, "提现金额不能小于" + withdrawMinAmt);
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The title names the member, the bank and the card's last four digits.
            PayConfirmFragment fragment = PayConfirmFragment.newInstance("转账至 " + appContext.getPersonMember().memberName + " " + bankcardinfo.bankName + "(" + bankcardinfo.bankcardNoLastFour + ")", null);
            Bundle bundle = new Bundle();
            bundle.putString("comeFrom", "withdraw");
            PayInfo info = new PayInfo();
            // The amount goes in as a float and the card id as a string in other; the fee is not
            // included.
            info.payAmt = Float.parseFloat(payAmt);
            info.other = bankcardinfo.id + "";// 存储id
            bundle.putSerializable("payinfo", info);
            fragment.setArguments(bundle);
            fragment.show(ft, "");
        }
    }


    private class MyResultCallback implements AsyncTaskCallback {
        @Override
        public void resultOperate(int taskId, String result, Object extras) {
            stopProgress();
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        if (!obj.get("returnObj").equals(null)) {// 根据returnObj是否为空来判断是否有返回数据
                            JSONObject returnObj = obj.getJSONObject("returnObj");
                            // Only task id 0, the balance request, updates the screen; replies
                            // with any other id change nothing.
                            if (taskId == 0) {
                                if (returnObj != null && bresult) {
                                    // The long accountAmount is turned by StringUtil.divide100
                                    // into the string that btNext compares against.
                                    availableAmt = StringUtil.divide100(returnObj.getLong("accountAmount"));
                                    String availableAmount = getString(R.string.available_amount);
                                    // The balance is wrapped in a red font tag and placed into the
                                    // format string, which Html.fromHtml then renders.
                                    availableAmount = String.format(availableAmount, "<font color='#FF3300'>" + availableAmt + "</font>");
                                    txAvailableAmt.setText(Html.fromHtml(availableAmount));
                                } else {
                                    txAvailableAmt.setText(obj.getString("errorInfo"));
                                }

                            }
                        }
                    } else {
                        String errorInfo = obj.getString("errorInfo");
                        showResultDialog("", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(AccountWithdrawActivity.this, getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(AccountWithdrawActivity.this, getString(R.string.http_exception));
            }
        }
    }
}
