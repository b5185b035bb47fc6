/*
 * Shows and changes whether the user's account is bound to WeChat. On start, LoadWxBindTask asks
 * WebApi for the stored open id and shows the bound state when one exists. Tapping the row while
 * unbound sends a WeChat auth request; the login callback registered with WXEntryActivity then
 * starts BindWxTask with the returned open id, nickname and union id. Long-pressing while bound
 * asks for confirmation and runs BindWxTask with the "unwx" action. The wxOpenId field and the
 * isUnbinding flag are shared by these paths and decide which UI state each task result applies.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.UpdateUserInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WXBindActivity extends BaseActivity {

    private TextView titleText;
    private ImageView backButton;
    private LinearLayout wxPanel;
    private RelativeLayout wxBindLayout;
    private TextView immediateBindText;
    private TextView bindStatusText;

    private Dialog progressDialog;
    private IWXAPI wxApi;
    /**
     * Empty or null means unbound. This value decides whether a tap starts binding or a long press
     * offers unbinding.
     */
    private String wxOpenId;
    /**
     * Both result fields are written in doInBackground and read in onPostExecute, which AsyncTask
     * runs afterwards on the main thread.
     */
    private CxrRequestInfo<String> bindInfoResult;
    private CxrRequestInfo<UpdateUserInfo> bindResult;
    /**
     * Set before each BindWxTask starts, so onPostExecute knows whether the request was a bind or
     * an unbind.
     */
    private boolean isUnbinding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_bind);

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        }

        initViews();
        setListeners();
        new LoadWxBindTask().execute();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.toolbar_title);
        backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.wx_bind);
        wxBindLayout = (RelativeLayout) findViewById(R.id.rl_wx_bind);
        wxPanel = (LinearLayout) findViewById(R.id.ll_wx_panel);
        immediateBindText = (TextView) findViewById(R.id.tv_wx_immediate_bind);
        bindStatusText = (TextView) findViewById(R.id.tv_wx_bind);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });

        wxBindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {// 进入微信绑定注册点击
                // Once bound, a tap does nothing; unbinding is reached only by a long press.
                if (TextUtils.isEmpty(wxOpenId)) {
                    startWxAuth();
                }
            }
        });
        wxBindLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {// 长按解绑
                if (!TextUtils.isEmpty(wxOpenId)) {
                    showUnbindDialog();
                }
                return true;
            }
        });

        // Registered on each creation of this screen. The result array must carry the open id,
        // nickname and union id at positions 0, 1 and 2.
        WXEntryActivity.setLoginCallback(new WXEntryActivity.LoginCallback() {
            @Override
            public void onUserInfo(String... result) {
                wxOpenId = result[0];
                // The nickname is passed through EmojiUtils.stripSpecialChars before it is sent to
                // the server.
                final String nickName = EmojiUtils.stripSpecialChars(result[1]);
                final String unionId = result[2];
                isUnbinding = false;
                // AsyncTask.execute must be called on the main thread, so the task is posted there
                // whatever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new BindWxTask().execute("wx", wxOpenId, nickName, unionId);
                    }
                });
            }

            @Override
            public void onError() {
            }

            @Override
            public Context getContext() {
                return mContext;
            }
        });
    }

    /** 开始微信授权 */
    private void startWxAuth() {
        // Without the WeChat app installed, only a toast is shown and no request is sent.
        if (!wxApi.isWXAppInstalled()) {
            CommonUtils.showToast(mContext, getResources().getString(R.string.wx_no_installed));
        } else {
            // Marks the pending request as a bind so WXEntryActivity handles the response on that
            // path.
            WXEntryActivity.currentType = WXEntryActivity.TYPE_BIND;
            wxApi.registerApp("YOUR_WX_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope asks for profile data, and the state string is returned
            // unchanged with the auth response.
            req.scope = "snsapi_userinfo";
            req.state = "tdyy";
            wxApi.sendReq(req);
        }
    }

    private void showUnbindDialog() {
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setTitle(R.string.tip)
                .setMessage(R.string.dialog_unbind_wx)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        isUnbinding = true;
                        // An unbind sends the "unwx" action with an empty id, nickname and union
                        // id.
                        new BindWxTask().execute("unwx", "", "", "");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /** 加载绑定信息 */
    private class LoadWxBindTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both tasks store their loading dialog in the same progressDialog field.
            progressDialog = CommonUtils.showLoadingDialog(mContext);
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            bindInfoResult = WebApi.getWeChatName(mUserId);
            return bindInfoResult.resultCode;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            try {
                // A failure while dismissing is only logged, so the result below is still applied.
                CommonUtils.dismissDialog(progressDialog, WXBindActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any server message is shown, whether the call succeeded or failed.
            if (!TextUtils.isEmpty(bindInfoResult.resultDes)) {
                CommonUtils.showToast(mContext, bindInfoResult.resultDes);
            }
            // The row is hidden until the first load finishes and is then shown whatever the
            // result.
            wxBindLayout.setVisibility(View.VISIBLE);
            // A positive code means success, and the info holds the open id; an empty id leaves
            // the unbound layout in place.
            if (resultCode > 0) {
                wxOpenId = bindInfoResult.getInfo();
                if (!TextUtils.isEmpty(wxOpenId)) {
                    bindStatusText.setText(mContext.getResources().getString(R.string.wx_has_bind));
                    immediateBindText.setVisibility(View.GONE);
                    wxPanel.setVisibility(View.VISIBLE);
                }
            } else {
                isUnbinding = false;
            }
        }
    }

    /** 微信绑定 */
    private class BindWxTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CommonUtils.showLoadingDialog(mContext);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The parameters are, in order: the action, the open id, the nickname and the union
            // id.
            bindResult = WebApi.updateUserInfo(mUserId, params[0], params[1], params[2], params[3]);
            return bindResult.resultCode;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            try {
                CommonUtils.dismissDialog(progressDialog, WXBindActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(bindResult.resultDes)) {
                CommonUtils.showToast(mContext, bindResult.resultDes);
            }
            if (resultCode > 0) {
                if (isUnbinding) {
                    wxOpenId = "";
                    bindStatusText.setText("");
                    immediateBindText.setVisibility(View.VISIBLE);
                    wxPanel.setVisibility(View.GONE);
                } else {
                    bindStatusText.setText(mContext.getResources().getString(R.string.wx_has_bind));
                    immediateBindText.setVisibility(View.GONE);
                    wxPanel.setVisibility(View.VISIBLE);
                }
            } else {
                // After a failed bind the id is cleared, so a later tap starts auth again. A
                // failed unbind keeps the id, so a long press still offers unbinding.
                if (!isUnbinding) {
                    wxOpenId = "";
                }
            }
        }
    }

}
