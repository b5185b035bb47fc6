/*
 * Exercises WeChat sign-in and binding on a device where WeChat is not installed. WeChat's answer
 * is delivered by calling the login callback that WXEntryActivity keeps in a static field. Tests
 * reach the sign-in chooser through startApp. They read results as toasts, started intents and the
 * user record on the test server.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 4: WeChat login and binding, with WeChat not installed; the answers WeChat's screen hands on. */
public class WeChatTest extends AccountTestBase {

    @Test
    public void wechatLoginSaysWeChatIsMissingAndItsAnswerScreenClosesAtOnce() {
        Activity chooser = startApp();
        run(1000);
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.ll_wx_login).getVisibility());
        click(chooser, R.id.ll_wx_login);
        assertEquals(string(R.string.wx_no_installed), toast());
        // With WeChat missing, no screen starts.
        assertNull(nextStarted());
        // Opened without any answer from WeChat, the entry screen finishes at once.
        assertTrue(open(new Intent(chooser, WXEntryActivity.class)).isFinishing());
    }

    @Test
    public void wechatUserInfoRegistersTheUserWithItsPictureSexAndRegion() {
        click(startApp(), R.id.ll_wx_login);
        // what WXEntryActivity hands on after WeChat's answer: openid, nickname, sex, city, province, picture
        WXEntryActivity.LoginCallback answer = ReflectionHelpers.getStaticField(WXEntryActivity.class, "loginCallback");
        answer.onUserInfo("wx-openid-1", "微信用户", "2", "深圳", "广东", "http://wx.example/head.jpg");
        assertTrue(follow(5000) instanceof MainTabActivity);
        JSONObject user = server.user(savedUserId());
        assertEquals("wx-openid-1", user.getString("WXOpenID"));
        assertEquals("http://wx.example/head.jpg", user.getString("Face"));
        // Sex arrives as the string "2" and is stored as the integer 2.
        assertEquals(2, user.getIntValue("Sex"));
        assertEquals("广东", user.getString("Province"));
        assertEquals("深圳", user.getString("City"));
    }

    @Test
    public void bindingScreenShowsTheBoundWeChatUnbindsItAndCannotBindWithoutWeChat() {
        WebApi.fetchServerStamp(app());
        // The server stamp is fetched first, then a WeChat-registered user is saved as signed in,
        // so the binding screen finds a bound account.
        CommonUtils.saveUserInfo(app(), WebApi.registerWeChatUser("wx-openid-2", "绑定者", "", "1", "", "").getInfo(), true);
        click(openSettings(), R.id.rl_wx_bind);
        Activity bind = open(nextStarted());
        run(1500);
        assertEquals(string(R.string.wx_has_bind), text(bind, R.id.tv_wx_bind));

        // A long click, once confirmed, unbinds the account, and WXOpenID is stored empty.
        bind.findViewById(R.id.rl_wx_bind).performLongClick();
        confirm();
        assertEquals("", server.user(savedUserId()).getString("WXOpenID"));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.tv_wx_immediate_bind).getVisibility());

        click(bind, R.id.rl_wx_bind);
        // Binding again needs WeChat, so only the missing-WeChat toast appears.
        assertEquals(string(R.string.wx_no_installed), toast());
    }
}
