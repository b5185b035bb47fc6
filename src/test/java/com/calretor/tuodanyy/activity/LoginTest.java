package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.bean.UserInfo;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: log in with phone and password, log out from settings, and a login elsewhere logs this device out. */
public class LoginTest extends AccountTestBase {

    private static Activity openLogin() {
        click(startApp(), R.id.btn_login);
        return open(nextStarted());
    }

    @Test
    public void loginWithPhoneAndPasswordOpensTheMainTabsLoggedInToChat() {
        UserInfo user = registerElsewhere("13700000001");
        Activity login = openLogin();
        type(login, R.id.et_phonenum, "13700000001");
        type(login, R.id.et_pwd, "123456");
        click(login, R.id.btn_login);
        assertTrue(follow(5000) instanceof MainTabActivity);
        assertEquals(user.getUserID(), savedUserId());
        assertEquals(String.valueOf(user.getUserID()), EMChatManager.getInstance().getCurrentUser());
        assertTrue(server.user(user.getUserID()).getLongValue("LastSeen") > 0);
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMessageForAWrongPassword() {
        registerElsewhere("13700000002");
        Activity login = openLogin();
        click(login, R.id.btn_login);
        assertEquals(string(R.string.input_account), toast());
        type(login, R.id.et_phonenum, "13700000002");
        click(login, R.id.btn_login);
        assertEquals(string(R.string.login_pwd), toast());
        type(login, R.id.et_pwd, "wrong-password");
        click(login, R.id.btn_login);
        run(1500);
        assertEquals("账号或密码错误", toast());
        assertNull(nextStarted());
        assertEquals(0, savedUserId());
    }

    @Test
    public void logoutFromSettingsReturnsToLoginOrRegister() {
        registerAndSave("13700000003", "小李");
        SettingActivity settings = openSettings();
        click(settings, R.id.btn_out);
        confirmLatestDialog();
        assertStarted(LoginOrRegisterActivity.class, nextStarted());
        assertEquals(0, savedUserId());
        assertNull(EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void aLoginOfTheSameUserOnAnotherDeviceLogsThisOneOut() throws Exception {
        UserInfo user = registerAndSave("13700000004", "小王");
        SettingActivity settings = openSettings();
        run(1500);
        assertTrue(EMChatManager.getInstance().isConnected());

        String form = "username=" + user.getUserID() + "&password=" + URLEncoder.encode(user.getUserSecret(), "UTF-8")
                + "&device=another-phone";
        HttpURLConnection other = (HttpURLConnection) new URL(server.baseUrl() + "chat/login").openConnection();
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(200, other.getResponseCode());
        run(2000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.connect_conflict), shadowOf(dialog).getMessage().toString());
        assertEquals(0, savedUserId());
        confirmLatestDialog();
        assertStarted(LoginOrRegisterActivity.class, nextStarted());
        assertTrue(settings.isFinishing());
    }

    private static void confirmLatestDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
    }
}
