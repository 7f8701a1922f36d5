/*
 * Shows the signed-in member's profile from appContext.getPersonMember() and routes taps to the
 * photo, QR-code, real-name and mobile-change screens. The text fields are filled once in iniView.
 * The head photo is requested again on every onResume.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.util.StringUtil;
import com.elmera.payment.android.widget.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {

    @ViewById
    TextView tvTitle;
    @ViewById
    ImageView ivBack;

    @ViewById
    TextView tvUserName;
    @ViewById
    TextView tvIdentityCardNo;
    @ViewById
    TextView tvJobNo;
    @ViewById
    TextView tvMobileNo;
    @ViewById
    ImageView ivQrcode;
    @ViewById
    TextView tvQRMobile;
    @ViewById
    TextView tvMobile;

    @ViewById
    RelativeLayout relPhoto;
    @ViewById
    CircleImageView ivHeadPhoto;
    @ViewById
    TextView modiyPhoto;
    @ViewById
    RelativeLayout relQRCode;
    @ViewById
    RelativeLayout relModifyMobile;

    @AfterViews
    void iniView() {
        tvTitle.setText(getString(R.string.user_info));
        ivBack.setVisibility(View.VISIBLE);

        // Name, ID and job number appear only for name-authenticated members. Otherwise the name
        // view gets a fixed notice and the other two keep their layout text.
        if (appContext.getPersonMember().nameAuthentication) {
            tvUserName.setText(appContext.getPersonMember().memberName);
            // Both the ID and the job number go through StringUtil.coverIdentityCardNo before
            // display.
            tvIdentityCardNo.setText(StringUtil.coverIdentityCardNo(appContext.getPersonMember().certNo));
            tvJobNo.setText(StringUtil.coverIdentityCardNo(appContext.getPersonMember().jobNumFoxconn));
        } else {
            tvUserName.setText("未实名认证");
        }

        tvMobileNo.setText(appContext.getPersonMember().mobile);
        tvQRMobile.setText(appContext.getPersonMember().mobile);
        tvMobile.setText(appContext.getPersonMember().mobile);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The URL is the release base, then the fixed head-image path, the member's headAddress
        // and ".jpg". Picasso shows home_ic_head until the image loads.
        String photoUrl = new StringBuilder().append(getString(R.string.url_release))
                .append("/preprocess/mobile/mobileHeadImage/").append(appContext.getPersonMember().headAddress)
                .append(".jpg").toString();
        Picasso picasso = Picasso.with(this);
        picasso.load(photoUrl).placeholder(R.drawable.home_ic_head).into(ivHeadPhoto);

    }

    @Click
    void ivBack() {
        finish();
    }

    @Click
    void ivHeadPhoto() {
        startActivity(new Intent(this, UserPhotoActivity_.class));
    }

    @Click
    void tvUserName() {
        // An authenticated name opens the photo screen; otherwise the tap leads to real-name
        // authentication.
        if (appContext.getPersonMember().nameAuthentication) {
            startActivity(new Intent(this, UserPhotoActivity_.class));
        } else {
            startActivity(new Intent(this, RealNameAuthActivity_.class));
        }
    }

    @Click
    void modiyPhoto() {
        startActivity(new Intent(this, UserPhotoActivity_.class));
    }

    @Click
    void relQRCode() {
        startActivity(new Intent(this, UserQRCodeActivity_.class));
    }

    @Click
    void relModifyMobile() {
        Intent intent = new Intent();
        intent.putExtra("comeFrom", "mobileModify");
        // Both targets get comeFrom "mobileModify". Authenticated members go to ID-card
        // verification, others to mobile verification.
        if (appContext.getPersonMember().nameAuthentication) {
            intent.setClass(this, VerifyIDCardActivity_.class);
        } else {
            intent.setClass(this, MobileVerifyActivity_.class);
        }
        startActivity(intent);
    }

}
