/*
 * Shows the member's real-name card applications and lets them apply for another card through the
 * offlineCardMgrService. initView starts the history query as task 0. Its reply fills two counter
 * labels and passes the rows to setData, which inflates alternating left and right node views into
 * container and then stacks them by top margin. Tapping ivAddition asks for confirmation, and
 * confirming sends the apply request as task 1, whose success dialog closes the activity. Both
 * requests share MyResultCallback, which branches on the task id.
 */
package com.elmera.payment.android.activity;

import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.DensityUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.WallAuthApplyInfo;
import com.elmera.payment.android.widget.ChooseDialogFragment;
import com.elmera.payment.android.widget.ResultDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_wallet_authaddition)
public class WalletAuthAdditionActivity extends BaseActivity {

    @ViewById
    TextView tvReceivedSuccess;
    @ViewById
    TextView tvApplySuccess;
    @ViewById
    RelativeLayout container;
    @ViewById
    ImageView ivAddition;
    @ViewById
    TextView tvTitle;
    @ViewById
    ImageView ivBack;

    @AfterViews
    void initView() {
        tvTitle.setText("实名卡申请");
        ivBack.setVisibility(View.VISIBLE);
        findCardApply();
        // The progress indicator is shown after the query starts; MyResultCallback hides it
        // through stopProgress on every reply.
        showProgress();
    }

    void findCardApply(){
        String serviceName = "offlineCardMgrService";
        JSONObject json = service.findCardApply(appContext.getPersonMember().memberNo);
        MutiTask task = new MutiTask(this, new MyResultCallback());
        task.execute(0, serviceName, json, null, null);
    }
    void applyCard(){
        String serviceName = "offlineCardMgrService";
        JSONObject json = service.applyCard(appContext.getPersonMember().memberNo);
        MutiTask task = new MutiTask(this, new MyResultCallback());
        // Task id 1 tells MyResultCallback to treat the reply as an application result rather than
        // a history list.
        task.execute(1, serviceName, json, null, null);
    }

    @Click
    void ivBack(){
        finish();
    }

    @Click
    void ivAddition(){
        // Disabled as soon as the dialog opens: cancelling re-enables it, confirming keeps it off
        // until the callback re-enables it.
        ivAddition.setClickable(false);
        // Cancelling dismisses and re-enables the button. Confirming sends the request and leaves
        // the button disabled until the callback runs.
        showChoosetDialog("", "确定要申请一张实名卡吗？", "", "", new ChooseDialogFragment.DialogClickListener() {
            @Override
            public void doNegativeClick(ChooseDialogFragment dialog) {
                dialog.dismiss();
                ivAddition.setClickable(true);
            }

            @Override
            public void doPositiveClick(ChooseDialogFragment dialog) {
                applyCard();
                dialog.dismiss();
                ivAddition.setClickable(false);
            }
        });
    }
    /**
     * Parses the rows with Gson into WallAuthApplyInfo and appends one node per row. Even indices
     * use the left layout and odd ones the right, so entries alternate sides starting on the left.
     * The views are added without their own params, so container supplies RelativeLayout params,
     * which the posted runnable casts and edits.
     */
    void setData(JSONArray applyArray) {
        Gson gson = new Gson();
        List<WallAuthApplyInfo> infos = gson.fromJson(applyArray.toString(), new TypeToken<ArrayList<WallAuthApplyInfo>>() {
        }.getType());
        int len = infos.size();
        for (int index = 0; index != len; index++) {
            View view;
            if(index %2 ==0){
                view  = LayoutInflater.from(this).inflate(R.layout.item_wall_leftnode, null);
            }else{
                view  = LayoutInflater.from(this).inflate(R.layout.item_wall_rightnode, null);
            }
            TextView tvStatus=(TextView)view.findViewById(R.id.tvStatus);
            TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
            WallAuthApplyInfo info = infos.get(index);
            // Html.fromHtml renders the status name on a second line in a coloured font.
            tvStatus.setText(Html.fromHtml("申请成功<br/><font color=\"#dd7e6b\">"+info.statusName+"</font>"));
            // Keeps only the part of applyTime before its first space. An applyTime without a
            // space gives indexOf -1, so substring throws and the caller's catch shows the JSON
            // error toast.
            tvDate.setText(info.applyTime.substring(0,info.applyTime.indexOf(' ')));
            container.addView(view);
        }
        // Deferred with a Handler post so that widths and heights are read after the views added
        // above have had a chance to be laid out.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                int marginTop = 0;
                // The first child sits at the top. Each later child's margin is the running total
                // plus its own height minus 20dp, so neighbouring nodes overlap. With 100px
                // heights and 20dp equal to 40px, the second child goes to 60 and the third to
                // 120.
                for (int i = 1; i <= container.getChildCount(); i++) {
                    View childView = container.getChildAt(i - 1);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) childView.getLayoutParams();
                    lp.width = container.getWidth();
                    if (i == 1) {
                        marginTop = 0;
                    } else {
                        marginTop += childView.getHeight() - DensityUtil.dp2px(WalletAuthAdditionActivity.this, 20.0F);
                    }
                    lp.setMargins(0, marginTop, 0, 0);
                    childView.setLayoutParams(lp);
                }
            }
        });

    }

    class MyResultCallback implements AsyncTaskCallback {
        @Override
        public void resultOperate(int taskId, String result, Object extras) {
            // Re-enabled on every reply, for the initial query as well as for an application.
            ivAddition.setClickable(true);
            stopProgress();
            if (null != result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        if(taskId==0){
                            // JSONObject.NULL equals null, so a JSON null returnObj skips the
                            // update; a missing key makes get throw into the catch.
                            if (!obj.get("returnObj").equals(null)) {
                                JSONObject returnObj = obj.getJSONObject("returnObj");
                                JSONArray resultArray = returnObj.getJSONArray("rows");
                                JSONObject otherData = returnObj.getJSONObject("otherData");
                                // applyCount and drawCount are read as strings and placed on the
                                // line below each label.
                                tvReceivedSuccess.setText("申请成功\n"+otherData.getString("applyCount"));
                                tvApplySuccess.setText("已领取\n"+otherData.getString("drawCount"));
                                setData(resultArray);
                            }

                        }else if(taskId==1){
                            // On a successful application, tapping the dialog dismisses it and
                            // finishes the activity, so the history shown here is not reloaded.
                            showResultDialog("申请成功！", "有效期为7天，请尽快领取！", "", new ResultDialogFragment.DialogClickListener() {
                                @Override
                                public void doClick(ResultDialogFragment dialog) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                        }

                    } else {
                        // A false result shows the server's errorInfo; a reply without that key
                        // throws into the catch instead.
                        String errorInfo = obj.getString("errorInfo");
                        showResultDialog("", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(WalletAuthAdditionActivity.this, getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(WalletAuthAdditionActivity.this, getString(R.string.http_exception));
            }
        }
    }
}
