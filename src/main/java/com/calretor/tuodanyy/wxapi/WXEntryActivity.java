/*
 * Receives WeChat SDK callbacks in a screen with no UI: onCreate and onNewIntent hand the intent
 * to the SDK, which calls onResp, and then finish. For login or bind, chosen by currentType before
 * the request, an ERR_OK auth response starts UserInfoThread. That thread exchanges the code for
 * an access token, fetches the profile over HTTP and posts the result to the LoginCallback on the
 * main thread. Other responses go to the RespListener. Both callbacks sit in static fields, so the
 * requesting screen must set them before the request.
 */
package com.calretor.tuodanyy.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.calretor.tuodanyy.api.HttpUtil;
import com.calretor.tuodanyy.util.CommonUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信回调界面：接收授权登录、绑定和分享的结果。
 * 授权时用code换取access_token，再取用户信息交给登录或绑定界面；分享的结果交给RespListener。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /** 分享等其他请求 */
    public static final int TYPE_OTHER = 0;
    /** 微信登录 */
    public static final int TYPE_LOGIN = 1;
    /** 绑定微信 */
    public static final int TYPE_BIND = 2;

    /** 发起请求前由调用处设置，决定如何处理返回结果 */
    public static int currentType = TYPE_OTHER;

    /**
     * Static so they outlive this activity, which finishes right after each response; they stay
     * set until replaced.
     */
    private static LoginCallback loginCallback;
    private static RespListener respListener;

    private IWXAPI api;

    /**
     * 授权登录和绑定的结果。登录时参数依次为openid、昵称、性别、城市、省份、头像地址；
     * 绑定时为openid、昵称、unionid。回调在主线程。
     */
    public interface LoginCallback {
        void onUserInfo(String... params);

        void onError();

        Context getContext();
    }

    /**
     * 分享等其他请求的结果
     */
    public interface RespListener {
        void onResult(BaseResp resp);
    }

    public static void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public static void setRespListener(RespListener listener) {
        respListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (currentType == TYPE_LOGIN || currentType == TYPE_BIND) {
            // Read once into a local so a setLoginCallback call during this response cannot switch
            // which callback it reaches.
            final LoginCallback callback = loginCallback;
            if (callback == null) {
                return;
            }
            // Only an ERR_OK auth response carries a code; a cancel, a denial or any other
            // response type goes to onError.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
                // The two HTTP calls run off the main thread; passing currentType in keeps a later
                // change from altering how this result is built.
                new UserInfoThread(((SendAuth.Resp) resp).code, currentType, callback).start();
            } else {
                callback.onError();
            }
        } else if (respListener != null) {
            respListener.onResult(resp);
        }
    }

    // 用授权code换取access_token，再取用户信息
    private static class UserInfoThread extends Thread {
        private String code;
        private int type;
        private LoginCallback callback;
        /**
         * Bound to the main looper so both the result and the error reach the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        UserInfoThread(String code, int type, LoginCallback callback) {
            this.code = code;
            this.type = type;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                JSONObject token = new JSONObject(HttpUtil.httpGet(
                        "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + APP_ID
                                + "&secret=" + APP_SECRET + "&code=" + code + "&grant_type=authorization_code"));
                // getString throws when a reply lacks the token, such as an error reply, which
                // sends control to the catch branch.
                String accessToken = token.getString("access_token");
                String openid = token.getString("openid");
                JSONObject user = new JSONObject(HttpUtil.httpGet(
                        "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openid));
                final String[] params;
                if (type == TYPE_LOGIN) {
                    // optInt gives 0 when sex is missing, and the value is passed on as text.
                    params = new String[]{openid, user.optString("nickname"), String.valueOf(user.optInt("sex")),
                            user.optString("city"), user.optString("province"), user.optString("headimgurl")};
                } else {
                    // Any type other than login builds the bind parameters, which include unionid.
                    params = new String[]{openid, user.optString("nickname"), user.optString("unionid")};
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUserInfo(params);
                    }
                });
            } catch (Exception e) {
                // Network, JSON and missing-field failures all end here; the toast and onError
                // both run on the main thread.
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.showToast(callback.getContext(), "获取微信用户信息失败");
                        callback.onError();
                    }
                });
            }
        }
    }
}
