/*
 * Lists the wallet cards linked to the current member and opens card details, card linking or
 * real-name card application. The list is reloaded in every onResume through the
 * offlineCardMgrService, so returning from the linking screen fetches it again. MyResultCallback
 * replaces the contents of infoList with the parsed reply and hands that list to the
 * WalletCardAdapter. Item clicks index into the same infoList.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.android.R;
import com.elmera.payment.android.adapter.WalletCardAdapter;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.WalletCardInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_walletcard)
public class WalletCardActivity extends BaseActivity {


    @ViewById
    TextView tvTitle;
    @ViewById
    TextView tvRight;
    @ViewById
    ImageView ivBack;
    @ViewById
    TextView tvHint;
    @ViewById
    ListView listView;
    @ViewById
    Button btAddition;
    WalletCardAdapter adapter;
    /**
     * Created in iniView and reused; it is cleared and refilled on each successful non-null reply.
     */
    List<WalletCardInfo> infoList;

    @AfterViews
    void iniView(){
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText("富钱包");
        tvRight.setText("实名卡申请");
        btAddition.setEnabled(true);
        infoList = new ArrayList<WalletCardInfo>();
        adapter = new WalletCardAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * AndroidAnnotations runs the AfterViews method during onCreate, so the adapter and infoList
     * already exist when this first runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        findCardRelate();
        showProgress();
    }

    void findCardRelate(){
        String serviceName = "offlineCardMgrService";
        JSONObject json = service.findCardRelate(appContext.getPersonMember().memberNo);
        MutiTask task = new MutiTask(this, new MyResultCallback());
        task.execute(0, serviceName, json, null, null);
    }


    /**
     * Appends the parsed cards without clearing; the callback clears infoList before calling this.
     */
    void addData(JSONArray jsonArray){
        Gson gson = new Gson();
        List<WalletCardInfo> infos = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<WalletCardInfo>>() {
        }.getType());
        infoList.addAll(infos);
    }

    @Click
    void ivBack(){
        finish();
    }

    @Click
    void tvRight(){
        startActivity(new Intent(this,WalletAuthAdditionActivity_.class));
    }

    @ItemClick
    void listView(int position){
        Intent intent = new Intent(this,WalletActivity_.class);
        // The position indexes infoList, and the card goes to WalletActivity_ as the extra "info".
        WalletCardInfo info = infoList.get(position);
        intent.putExtra("info",info);
        startActivity(intent);
    }

    @Click
    void btAddition(){
        startActivity(new Intent(this,WalletAdditionActivity_.class));
    }


    class MyResultCallback implements AsyncTaskCallback {
        @Override
        public void resultOperate(int taskId, String result, Object extras) {
            stopProgress();
            if (null != result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        // A JSON null returnObj equals null and leaves the current list untouched;
                        // here returnObj is read directly as an array.
                        if (!obj.get("returnObj").equals(null)) {
                            // Cleared before refilling so repeated onResume loads do not duplicate
                            // cards; an error reply leaves the previous list in place.
                            infoList.clear();
                            JSONArray returnArray = obj.getJSONArray("returnObj");
                            addData(returnArray);
                            adapter.setData(infoList);
                        }
                    } else {
                        String errorInfo = obj.getString("errorInfo");
                        showResultDialog("", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(WalletCardActivity.this, getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(WalletCardActivity.this, getString(R.string.http_exception));
            }
        }
    }


}
