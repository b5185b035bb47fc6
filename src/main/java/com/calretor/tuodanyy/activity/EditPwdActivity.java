/*
 * Changes the account password, or sets one when the "AccountIsPWD" extra is 1. In that mode the
 * old password comes from the stored "UserSecret" preference, and the old-password box is disabled
 * and shows a fixed placeholder. Otherwise the typed old password is digested before it is sent.
 * Submit checks the inputs in order (old not empty, new not empty, trimmed new at least 6
 * characters, confirmation equal), then SubmitPwdTask calls WebApi.changePassword on a background
 * thread. On success the user info is cleared, this screen and the main tab are closed, and the
 * login screen opens.
 */
package com.calretor.tuodanyy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.DigestUtil;

public class EditPwdActivity extends BaseActivity {

    private TextView titleView;
    private ImageView backButton;
    private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
    private Button submitButton;
    private String oldPwd, newPwd, confirmPwd;
    /**
     * 1 selects set-password mode; any other value selects change-password mode.
     */
    private int accountIsPwd;
    private CxrRequestInfo<String> response;
    private ProgressDialog progressDialog = null;     //提交进度对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pwd);
        accountIsPwd = getIntent().getIntExtra("AccountIsPWD", 0);
        initViews();
        initListeners();
    }

    private void initViews() {

        // 初始化控件
        backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        backButton.setVisibility(View.VISIBLE);

        oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.et_con_pwd);
        submitButton = (Button) findViewById(R.id.btn_submit);
        if (accountIsPwd == 1) {
            titleView.setText(R.string.set_pwd);  //设置密码
            // The stored value is sent as it is, because the digest step is skipped in this mode.
            oldPwd = mPreferences_userinfo.getString("UserSecret", "");  //获取旧密码
            // Only a display placeholder; the box is never read while accountIsPwd is 1.
            oldPwdEdit.setText("1111111111");      //旧密码占位显示
            oldPwdEdit.setEnabled(false);
        } else {
            titleView.setText(R.string.update_pw);  //更新密码
        }
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                KeyEvent keyEvent = new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(keyEvent.KEYCODE_BACK, keyEvent);
            }
        });

        //提交密码
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Read again on every click, so each submit digests the freshly typed text once.
                if (accountIsPwd != 1) {  //非设置密码模式时从输入框获取旧密码
                    oldPwd = oldPwdEdit.getText().toString();
                }
                if (TextUtils.isEmpty(oldPwd)) {   //如果旧密码输入为空，提示输入旧密码
                    CommonUtils.showToast(mContext, R.string.input_old_pwd);
                } else {
                    newPwd = newPwdEdit.getText().toString();
                    if (TextUtils.isEmpty(newPwd)) {   //如果新密码为空，提示设置新密码
                        CommonUtils.showToast(mContext, R.string.set_new_pwd);
                    } else if (newPwd.trim().length() < 6) {   //如果新密码小于6位，提示密码长度较少
                        CommonUtils
                                .showToast(mContext, R.string.pwd_length_less);
                    } else {
                        confirmPwd = confirmPwdEdit.getText().toString();
                        // The confirmation must match exactly, spaces included.
                        if (!newPwd.equals(confirmPwd)) {  //密码不匹配，提示两次输入的密码不一致
                            CommonUtils.showToast(mContext,
                                    R.string.pwd_not_same);
                        } else {
                            new SubmitPwdTask().execute(new String[0]);  //密码验证通过，提交修改
                        }
                    }
                }
            }
        });
    }

    /**
     * doInBackground runs submitPassword off the main thread; onPreExecute and onPostExecute run
     * on the main thread and handle the dialog and the outcome.
     */
    private class SubmitPwdTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return submitPassword((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CommonUtils.showProgressDialog(mContext,
                    getResources().getString(R.string.being_submitted), false);
        }

        protected Integer submitPassword(String... params) {
            if (accountIsPwd != 1) {   //非设置密码模式时对输入的旧密码做摘要
                oldPwd = DigestUtil.digest(oldPwd);
            }
            // Kept in a field so handleResult can read resultDes after the background step.
            response = WebApi.changePassword(mUserId, oldPwd, newPwd);   //改密码请求
            return response.resultCode;   //返回密码更改结果
        }

        protected void handleResult(Integer resultCode) {
            // The dialog is dismissed only while it is showing and the activity is not finishing.
            if (progressDialog.isShowing() && EditPwdActivity.this != null
                    && !EditPwdActivity.this.isFinishing()) {
                progressDialog.dismiss();
            }

            // A positive code means success: the session is cleared and the main tab closed, so
            // the user has to sign in again on the login screen.
            if (resultCode > 0) {
                if (!"".equals(response.resultDes)) {
                    CommonUtils.showToast(mContext, response.resultDes);
                }
                finish();
                MyApplication.getInstance().clearUserInfo();


                MainTabActivity.getInstance().finish();
                startActivity(new Intent(mContext,
                        LoginOrRegisterActivity.class));
            } else if (resultCode == -999) {
                CommonUtils.showToast(mContext, R.string.connct_error);
            } else if (!"".equals(response.resultDes)) {
                CommonUtils.showToast(mContext, response.resultDes);
            }
        }
    }
}
