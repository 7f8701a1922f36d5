/*
 * Links a wallet card number to the current member through the offlineCardMgrService. The
 * text-change handler enables the next button only while etCardNo.getValue() is 16 characters
 * long. The click handler then requires the displayed text to be 19 characters, blocks further
 * clicks and sends the request. MyResultCallback restores the button, parses the JSON reply, and
 * shows either a success dialog that closes the screen, the server's errorInfo, or a toast for a
 * parse or network failure. MyTextWatcher is a separate formatter that groups card digits in fours
 * with spaces and keeps the cursor in step.
 */
package com.elmera.payment.android.activity;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.common.net.AsyncTaskCallback;
import com.elmera.payment.android.common.net.MutiTask;
import com.elmera.payment.android.common.util.ViewUtil;
import com.elmera.payment.android.widget.ClearEditText;
import com.elmera.payment.android.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_wallet_addition)
public class WalletAdditionActivity extends BaseActivity {


    @ViewById
    Button btNext;
    @ViewById
    ClearEditText etCardNo;
    @ViewById
    ImageView ivBack;
    @ViewById
    TextView tvTitle;

    @AfterViews
    void initView() {
        tvTitle.setText("富钱包");
        ivBack.setVisibility(View.VISIBLE);
        etCardNo.setEditStyle(1);
    }

    /**
     * Builds the request body through service and runs it as task id 0 on a MutiTask; the reply
     * arrives in MyResultCallback.resultOperate, which does not look at the id.
     */
    void addCardRelate(String cardNo) {
        String serviceName = "offlineCardMgrService";
        JSONObject json = service.addCardRelate(appContext.getPersonMember().memberNo, cardNo);
        MutiTask task = new MutiTask(this, new MyResultCallback());
        task.execute(0, serviceName, json, null, null);
    }


    @TextChange
    void etCardNo() {
        // Runs on every edit, and the button is enabled only at exactly 16 characters of
        // getValue(), so 15 or 17 leave it disabled.
        if (etCardNo.getValue().length() == 16) {
            btNext.setEnabled(true);
        } else {
            btNext.setEnabled(false);
        }
    }

    @Click
    void btNext() {
        String walletNo = etCardNo.getText().toString();
        // This checks the displayed text rather than getValue(): any length other than 19 shows
        // the prompt and sends nothing.
        if (walletNo.length() != 19) {
            showResultDialog("", "请输入16位卡号", "", null);
        } else {
            // Blocks repeat taps while the request is in flight; MyResultCallback makes the button
            // clickable again whatever the outcome.
            btNext.setClickable(false);
            addCardRelate(etCardNo.getValue());
        }
    }


    @Click
    void ivBack() {
        finish();
    }

    class MyResultCallback implements AsyncTaskCallback {
        @Override
        public void resultOperate(int taskId, String result, Object extras) {
            // Done before parsing, so every path, including the catch and the null branch, leaves
            // the button usable and the progress indicator stopped.
            btNext.setClickable(true);
            stopProgress();
            // A null result is treated as a network failure; a reply that is not JSON, or that
            // lacks result or errorInfo, throws into the catch and shows the JSON error toast.
            if (null != result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        showResultDialog("", "添加成功！", "", new ResultDialogFragment.DialogClickListener() {
                            @Override
                            public void doClick(ResultDialogFragment dialog) {
                                finish();
                            }
                        });
                    } else {
                        String errorInfo = obj.getString("errorInfo");
                        showResultDialog("", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(WalletAdditionActivity.this, getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(WalletAdditionActivity.this, getString(R.string.http_exception));
            }
        }
    }


    /**
     * Reformats input as groups of four separated by spaces. beforeTextChanged records the old
     * length and space count, onTextChanged copies the new text and decides whether to reformat,
     * and afterTextChanged rebuilds the text and moves the cursor.
     */
    class MyTextWatcher implements TextWatcher {
        int beforeTextLength = 0;
        int onTextLength = 0;
        boolean isChanged = false;
        int location = 0;// 记录光标的位置
        private char[] tempChar;
        EditText editText;
        private StringBuffer buffer = new StringBuffer();
        int konggeNumberB = 0;

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextLength = s.length();
            buffer.append(s.toString());
            // Skips reformatting when the length is unchanged, when the text has 3 or fewer
            // characters, or when isChanged is already set; the last case is the re-entrant call
            // caused by setText in afterTextChanged, which clears the flag instead.
            if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Empties buffer so the next onTextChanged holds only the new text, and counts the
            // spaces in the old text for the cursor adjustment below.
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ')
                    konggeNumberB++;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isChanged) {
                location = etCardNo.getSelectionEnd();
                int index = 0;
                // Strips every existing space so the groups are rebuilt from digits alone.
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ')
                        buffer.deleteCharAt(index);
                    else
                        index++;
                }

                index = 0;
                int konggeNumberC = 0;
                while (index < buffer.length()) {
                    // Inserting at 4, 9 and 14 of the growing buffer gives groups of four:
                    // 1234567890123456 becomes 1234 5678 9012 3456, which is 19 characters with
                    // konggeNumberC equal to 3.
                    if (index == 4 || index == 9 || index == 14) {
                        buffer.insert(index, ' ');
                        konggeNumberC++;
                    }
                    index++;
                }

                // Moves the cursor right by the spaces gained, but never back when spaces were
                // lost. For example, typing a fifth digit after 1234 gives 0 old spaces and 1 new
                // one, so cursor 5 becomes 6.
                if (konggeNumberC > konggeNumberB) {
                    location += (konggeNumberC - konggeNumberB);
                }

                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();
                // Clamps the cursor into the new text so setSelection gets a valid index.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                // setText re-enters this watcher while isChanged is still true, so the nested
                // onTextChanged clears the flag and returns, and no second reformat occurs.
                editText.setText(str);
                Editable etable = editText.getText();
                Selection.setSelection(etable, location);
                isChanged = false;
            }

        }

    }

}
