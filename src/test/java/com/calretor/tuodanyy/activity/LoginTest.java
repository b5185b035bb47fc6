/*
 * Drives the login screen, the logout in settings and a second chat login for the same user
 * through the running app and the test server. Each test then checks where navigation lands, the
 * saved user id, the chat client's current user and the server's user record. Each test creates
 * its own account with its own phone number, so no test depends on another's server state.
 * openLogin is the shared way in: it taps login on the start screen and opens the activity that
 * tap started.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.bean.UserInfo;
import com.easemob.chat.EMChatManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 3: log in with phone and password, log out from settings, and a login elsewhere logs this device out. */
public class LoginTest extends AccountTestBase {

    /**
     * Taps login on the first screen and opens the intent it fired; the returned activity is the
     * form that the tests type into.
     */
    private static Activity openLogin() {
        click(startApp(), R.id.btn_login);
        return open(nextStarted());
    }

    @Test
    public void loginWithPhoneAndPasswordOpensTheMainTabsLoggedInToChat() {
        int user = newUser("13700000001", "别人");
        Activity login = openLogin();
        type(login, R.id.et_phonenum, "13700000001");
        type(login, R.id.et_pwd, "123456");
        click(login, R.id.btn_login);
        // The chat user name checked below is the numeric user id as text, so an id of 42 must
        // show up as "42".
        assertTrue(follow(5000) instanceof MainTabActivity);
        assertEquals(user, savedUserId());
        assertEquals(String.valueOf(user), EMChatManager.getInstance().getCurrentUser());
        assertTrue(server.user(user).getLongValue("LastSeen") > 0);
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMessageForAWrongPassword() {
        newUser("13700000002", "别人");
        Activity login = openLogin();
        // The three taps check the cases in order: no phone, then a phone with no password, then a
        // wrong password that only the server can reject, which is why only the last tap waits.
        click(login, R.id.btn_login);
        assertEquals(string(R.string.input_account), toast());
        type(login, R.id.et_phonenum, "13700000002");
        click(login, R.id.btn_login);
        assertEquals(string(R.string.login_pwd), toast());
        type(login, R.id.et_pwd, "wrong-password");
        click(login, R.id.btn_login);
        run(1500);
        assertEquals("账号或密码错误", toast());
        // A refused login starts no screen and leaves the saved user id at 0.
        assertNull(nextStarted());
        assertEquals(0, savedUserId());
    }

    @Test
    public void logoutFromSettingsReturnsToLoginOrRegister() {
        registerAndSave("13700000003", "小李");
        SettingActivity settings = openSettings();
        click(settings, R.id.btn_out);
        confirm();
        assertStarted(LoginOrRegisterActivity.class, nextStarted());
        assertEquals(0, savedUserId());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aLoginOfTheSameUserOnAnotherDeviceLogsThisOneOut() throws Exception {
        UserInfo user = registerAndSave("13700000004", "小王");
        SettingActivity settings = openSettings();
        run(1500);
        assertTrue(EMChatManager.getInstance().isConnected());

        // relay sends a chat login for the same id and secret under another device name; this
        // client must then show the conflict dialog and drop its saved user even before confirm.
        relay("chat/login", "username", "" + user.getUserID(), "password", user.getUserSecret(), "device", "another-phone");
        run(2000);

        assertEquals(string(R.string.connect_conflict), dialogMessage());
        assertEquals(0, savedUserId());
        confirm();
        assertStarted(LoginOrRegisterActivity.class, nextStarted());
        assertTrue(settings.isFinishing());
    }
}
