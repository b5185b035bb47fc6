/*
 * Covers password reset with an SMS code, password change and phone change against the test
 * server. Each test checks the toasts, the stored password digest or phone, and the user saved on
 * the device. openForgetPwd reaches the reset screen from the login screen and requires
 * RegisterType 1 on its intent. server.smsCode supplies the code that the app was sent.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.util.DigestUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: forgotten password (from login), change password and change phone (from settings). */
public class PasswordPhoneTest extends AccountTestBase {

    private static Activity openForgetPwd() {
        click(startApp(), R.id.btn_login);
        click(open(nextStarted()), R.id.tv_forget_pwd);
        Intent intent = nextStarted();
        // RegisterType 1 opens the register screen in forgotten-password mode; the 0 default would
        // mean the extra was missing.
        assertEquals(1, intent.getIntExtra("RegisterType", 0));
        return open(intent);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        int user = newUser("13600000001", "别人");
        Activity forget = openForgetPwd();
        type(forget, R.id.et_phonenum, "13600000001");
        click(forget, R.id.btn_get_code);
        run(1500);
        assertEquals("验证码已发送", toast());
        type(forget, R.id.et_code, server.smsCode("13600000001"));
        type(forget, R.id.et_setpwd, "newpass1");
        type(forget, R.id.et_conpwd, "newpass1");
        click(forget, R.id.btn_register);
        run(1500);
        assertEquals("密码已重置，请重新登录", toast());
        assertTrue(forget.isFinishing());
        // The server stores DigestUtil.digest of the password, so the check compares digests, not
        // plain text.
        assertEquals(DigestUtil.digest("newpass1"), server.user(user).getString("Pwd"));
    }

    @Test
    public void forgottenPasswordRefusesAnUnknownPhoneAndAWrongCode() {
        newUser("13600000002", "别人");
        Activity forget = openForgetPwd();
        type(forget, R.id.et_phonenum, "13600009999");
        click(forget, R.id.btn_get_code);
        run(1500);
        assertEquals("该手机号未注册", toast());

        type(forget, R.id.et_phonenum, "13600000002");
        click(forget, R.id.btn_get_code);
        run(1500);
        // Picks whichever of the two codes differs from the one the server sent, so the code
        // entered is always wrong.
        type(forget, R.id.et_code, "123456".equals(server.smsCode("13600000002")) ? "654321" : "123456");
        type(forget, R.id.et_setpwd, "newpass1");
        type(forget, R.id.et_conpwd, "newpass1");
        click(forget, R.id.btn_register);
        run(1500);
        assertEquals("验证码错误", toast());
        assertFalse(forget.isFinishing());
        click(forget, R.id.tv_privacy_policy);
        // The privacy link starts a screen titled with the privacy_policy string.
        assertEquals(string(R.string.privacy_policy), nextStarted().getStringExtra("Title"));
    }

    @Test
    public void aCodeRequestThatFailsWithoutTheServerCanBeSentAgain() {
        Activity forget = openForgetPwd();
        type(forget, R.id.et_phonenum, "13600000003");
        // With the server stopped, the code request fails, and the button, which is disabled while
        // the request is pending, must become enabled again.
        server.stop();
        click(forget, R.id.btn_get_code);
        // the refused connection can take some seconds to fail
        for (int i = 0; i < 20 && !forget.findViewById(R.id.btn_get_code).isEnabled(); i++) {
            run(500);
        }
        assertTrue(forget.findViewById(R.id.btn_get_code).isEnabled());
    }

    @Test
    public void changePasswordChecksTheOldOneThenLogsOut() {
        UserInfo user = registerAndSave("13600000003", "改密码");
        click(openSettings(), R.id.rl_edit_pwd);
        Activity edit = open(nextStarted());
        // The account's password is 123456, which the second attempt uses, so 000000 must be
        // refused.
        type(edit, R.id.et_old_pwd, "000000");
        type(edit, R.id.et_new_pwd, "newpass2");
        type(edit, R.id.et_con_pwd, "newpass2");
        click(edit, R.id.btn_submit);
        run(1500);
        assertEquals("原密码错误", toast());

        type(edit, R.id.et_old_pwd, "123456");
        click(edit, R.id.btn_submit);
        run(1500);
        assertEquals("密码修改成功，请重新登录", toast());
        // A successful change logs the user out: the login-or-register screen starts and the saved
        // user id is cleared.
        assertStarted(LoginOrRegisterActivity.class, nextStarted());
        assertEquals(0, savedUserId());
        assertEquals(DigestUtil.digest("newpass2"), server.user(user.getUserID()).getString("Pwd"));
    }

    @Test
    public void changePhoneMovesTheAccountToTheNewNumber() {
        UserInfo user = registerAndSave("13600000004", "换号码");
        click(openSettings(), R.id.rl_change_phonenum);
        Activity change = open(nextStarted());
        type(change, R.id.et_phonenum, "13600000005");
        click(change, R.id.btn_get_code);
        run(1500);
        type(change, R.id.et_code, server.smsCode("13600000005"));
        click(change, R.id.btn_change_phonenum);
        run(1500);
        assertEquals("手机号修改成功", toast());
        // RESULT_OK goes back to settings; the new number must be stored both on the server and in
        // the userinfo preferences under PhoneNum.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("13600000005", server.user(user.getUserID()).getString("Phone"));
        assertEquals("13600000005", app().getSharedPreferences("userinfo", 0).getString("PhoneNum", ""));
    }
}
