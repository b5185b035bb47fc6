/*
 * Looks up a user by an id typed into a search box. The button starts SearchUserTask, which calls
 * WebApi.searchUser on a background thread and stores the reply in requestInfo. A positive result
 * code opens UserInfoActivity for the typed id, -999 shows the connection-error toast, and any
 * other code shows the server message in a dialog when it has one. The progress dialog is opened
 * in onPreExecute and closed first thing in handleResult.
 */
package com.calretor.tuodanyy.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;

/**
 * 查找ID
 *
 */
public class SearchIDActivity extends BaseActivity {

    private TextView tvTitle;
    private EditText etSearch;
    private Button btnSearch;
    private ImageView ivBack;

    private String searchId;    //查找对象id
    private CxrRequestInfo<String> requestInfo;
    private ProgressDialog progressDialog = null; // 发起请求等待

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchid);
        initViews();
        initListeners();
    }

    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.toolbar_title);
        tvTitle.setText(R.string.look_for);
        ivBack = (ImageView) findViewById(R.id.toolbar_iv_left);
        ivBack.setVisibility(View.VISIBLE);
        etSearch = (EditText) findViewById(R.id.et_search);
        btnSearch = (Button) findViewById(R.id.btn_search);
    }

    private void initListeners() {
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read as typed, without trimming, so an entry of only spaces passes
                // the empty check and is sent.
                searchId = etSearch.getText().toString();
                if (TextUtils.isEmpty(searchId)) {
                    CommonUtils.showToast(mContext, R.string.search_id_hint);
                } else {
                    new SearchUserTask().execute();
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the toolbar arrow through onKeyDown as if the hardware back key were
                // pressed.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });
    }

    /**
     * Shows requestInfo.resultDes, so it may only run after a search has filled requestInfo; the
     * keyboard is hidden first so it does not cover the dialog.
     */
    private void showResultDialog() {
        CommonUtils.hideSoftInput(mContext);

        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(requestInfo.resultDes).setTitle(R.string.tip)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }

    private class SearchUserTask extends AsyncTask<String, Void, Integer> {

        /**
         * Do background.
         *
         * @param params          the params
         * @return the integer
         */
        protected Integer search(String... params) {

            // Runs on the background thread, and handleResult later reads the reply's message from
            // the shared requestInfo field.
            requestInfo = WebApi.searchUser(mUserId, searchId);

            return requestInfo.resultCode;
        }

        /**
         * Handle result.
         *
         * @param result          the result
         */
        protected void handleResult(Integer result) {
            try {
                CommonUtils.dismissDialog(progressDialog, SearchIDActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result.intValue() > 0) {
                int personId = 0;
                try {
                    // A non-numeric id leaves personId at 0, so the profile screen is opened with
                    // PersonID 0.
                    personId = Integer.parseInt(searchId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The profile screen receives the id parsed from the typed text, not one taken
                // from the server reply; for input 1024 it gets PersonID 1024.
                Intent intent = new Intent();
                intent.setClass(mContext, UserInfoActivity.class);
                intent.putExtra("PersonID", personId);
                startActivity(intent);
            } else if (result.intValue() == -999) {
                CommonUtils.showToast(mContext, R.string.connct_error);
            } else {
                if(!TextUtils.isEmpty(requestInfo.resultDes)) {
                    showResultDialog();
                }
            }

        }

        @Override
        protected void onPreExecute() {
            progressDialog = CommonUtils.showProgressDialog(mContext, getResources().getString(R.string.being_finding), false);

        }

        @Override
        protected Integer doInBackground(String... params) {
            return search(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

    }
}
