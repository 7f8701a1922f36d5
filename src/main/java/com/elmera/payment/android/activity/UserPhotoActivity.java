/*
 * Lets the member view and replace the head photo. Tapping the photo toggles an option panel. The
 * camera and album buttons both write into one temp file, imageUri, which is cropped square to 160
 * by 160, then shown and uploaded. The upload (task 0) and the follow-up auto-login (task 1) run
 * through MutiTask and share MyResultCallback, which tells them apart by task id. A successful
 * login reply is saved as "logininfo" in shared preferences, and appContext.personMember is set to
 * null.
 */
package com.elmera.payment.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.elmera.payment.android.AppConfig;
import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.SDCardUtils;
import com.elmera.payment.android.common.util.SerializableUtil;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.entity.LoginInfo;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_user_photo)
public class UserPhotoActivity extends BaseActivity {
    @ViewById
    TextView tvTitle;
    @ViewById
    ImageView ivBack;

    @ViewById
    ImageView ivHeadPhoto;

    @ViewById
    TextView tvUserName;
    @ViewById
    TextView tvMobileNo;

    @ViewById
    LinearLayout linOption;
    @ViewById
    Button btTakePhoto;
    @ViewById
    Button btPickPhoto;
    @ViewById
    Button btCancel;

    // 裁剪框
    static final int[] ASPECT_XY = { 1, 1 };// 裁剪框宽高比
    static final int[] OUTPUT_XY = { 160, 160 };// 裁剪生成图片的宽高

    static final int TAKE_PICTURE = 1;
    static final int CROP_PICTURE = 2;
    static final int CROP_PICTURE_FROM_ALBUM = 3;
    Uri imageUri;
    /**
     * Written only by ivHeadPhoto; the toggle reads linOption's visibility, not this field.
     */
    boolean isShowOption;
    String photoUrl = "";

    String filePath;

    @AfterViews
    void iniView() {
        tvTitle.setText("修改头像");
        ivBack.setVisibility(View.VISIBLE);

        // The directory is created up front so the camera and crop activities can write temp.jpg
        // into it.
        File file = new File(AppConfig.IMG_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        filePath = AppConfig.IMG_DIR + "temp.jpg";
        imageUri = Uri.parse("file://" + filePath);

        photoUrl = new StringBuilder().append(getString(R.string.url_release)).append("/preprocess/mobile/mobileHeadImage/")
                .append(appContext.getPersonMember().headAddress).append(".jpg").toString();

        tvUserName.setText(appContext.getPersonMember().memberName);
        tvMobileNo.setText(appContext.getPersonMember().mobile);
        Picasso picasso = Picasso.with(this);
        picasso.load(photoUrl).placeholder(R.drawable.home_ic_head).into(ivHeadPhoto);
    }

    void photoUpload() {
        String serviceName = "personalInfoService";
        JSONObject json = service.photoUpload(appContext.getPersonMember().memberNo);
        MutiTask task = new MutiTask(this, new MyResultCallback());
        // Task id 0, with filePath as the only file, so the cropped temp.jpg is what gets sent.
        task.execute(0, serviceName, json, new String[] { filePath }, null);
    }

    /**
     * Runs only after a successful upload. It logs in again with the stored mobile and pwd; the
     * reply's returnObj is the member data saved in the callback.
     */
    void personalAutoLogin() {
        String serviceName = "personalLoginService";

        JSONObject json = service.personalAutoLogin(appContext.getPersonMember().mobile, appContext.getPersonMember().pwd);

        MutiTask task = new MutiTask(this, new MyResultCallback());
        task.execute(1, serviceName, json, null, null);

    }

    class MyResultCallback implements AsyncTaskCallback {

        @Override
        public void resultOperate(int taskId, String result, Object extras) {
            // Stops the progress shown after photoUpload on every reply, including the auto-login
            // one.
            stopProgress();

            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        // Under org.json a JSON-null returnObj equals null, so a successful reply
                        // without data ends the flow with no message.
                        if (!obj.get("returnObj").equals(null)) {
                            if (taskId == 0) {
                                // A successful upload chains straight into auto-login, whose reply
                                // returns here as task 1.
                                personalAutoLogin();
                            } else {
                                JSONObject returnObj = obj.getJSONObject("returnObj");
                                Gson gson = new Gson();
                                LoginInfo info = gson.fromJson(returnObj.toString(), LoginInfo.class);
                                SharedPreferencesUtil.saveData(UserPhotoActivity.this, "logininfo", SerializableUtil.obj2Str(info));
                                appContext.personMember = null;
                            }
                        }
                    } else {
                        // A failed result shows the server's errorInfo. A reply that isn't JSON or
                        // lacks a field shows the json_exception toast instead.
                        String errorInfo = obj.getString("errorInfo");
                        showResultDialog("", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(UserPhotoActivity.this, getString(R.string.json_exception));
                }

            } else {
                ViewUtil.showShortToast(UserPhotoActivity.this, getString(R.string.http_exception));
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED counts as success, so a cancelled camera or crop
        // ends the flow here.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
            case TAKE_PICTURE:
                // The camera wrote to imageUri; cropping reads and writes that same URI and
                // returns as CROP_PICTURE.
                cropImageUri(imageUri, this.OUTPUT_XY[0], this.OUTPUT_XY[1], CROP_PICTURE);
                break;
            case CROP_PICTURE:
                // The cropped image is read back from imageUri, not from data, because the crop
                // asks for return-data false.
                if (imageUri != null) {
                    Bitmap bitmap = ViewUtil.decodeUriAsBitmap(imageUri, this);
                    ivHeadPhoto.setImageBitmap(bitmap);
                    photoUpload();
                    showProgress();
                }
                break;
            // The album picker applied the crop itself, so this goes straight to display and
            // upload, like CROP_PICTURE.
            case CROP_PICTURE_FROM_ALBUM:
                if (imageUri != null) {
                    Bitmap bitmap = ViewUtil.decodeUriAsBitmap(imageUri, this);
                    ivHeadPhoto.setImageBitmap(bitmap);
                    photoUpload();
                    showProgress();
                }
                break;
            default:
                break;

            }
        }
    }

    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        // The extras ask for a 1:1 frame scaled to outputX by outputY, JPEG output written back to
        // uri, and no bitmap in the result.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", ASPECT_XY[0]);
        intent.putExtra("aspectY", ASPECT_XY[1]);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    public void cropPictureFromAlbum(int requestCode) {
        // 相册裁剪
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", ASPECT_XY[0]);
        intent.putExtra("aspectY", ASPECT_XY[1]);
        intent.putExtra("outputX", OUTPUT_XY[0]);
        intent.putExtra("outputY", OUTPUT_XY[1]);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);

    }

    @Click
    void ivBack() {
        finish();
    }

    @Click
    void ivHeadPhoto() {
        // Toggles on the panel's current visibility; isShowOption just records the new state.
        isShowOption = linOption.getVisibility() != View.VISIBLE;
        if (isShowOption) {
            linOption.setVisibility(View.VISIBLE);
        } else {
            linOption.setVisibility(View.GONE);
        }

    }

    @Click
    void btTakePhoto() {
        // Both capture buttons stop with a toast when SDCardUtils reports no usable card.
        if (!SDCardUtils.isSDCardEnable()) {
            Toast.makeText(this, R.string.unmount_tip, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full photo to imageUri; the TAKE_PICTURE result then hands it
            // to cropImageUri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, TAKE_PICTURE);
            linOption.setVisibility(View.GONE);

        }
    }

    @Click
    void btPickPhoto() {
        if (!SDCardUtils.isSDCardEnable()) {
            Toast.makeText(this, R.string.unmount_tip, Toast.LENGTH_SHORT).show();
        } else {
            // 相册裁剪
            cropPictureFromAlbum(CROP_PICTURE_FROM_ALBUM);
            linOption.setVisibility(View.GONE);
        }
    }

    @Click
    void btCancel() {
        linOption.setVisibility(View.GONE);

    }

}
