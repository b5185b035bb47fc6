/*
 * Drives phone registration end to end. openStepOne is not a method here; openStep1 starts the app
 * and opens the first register screen, and firstSteps carries a phone through the number, SMS code
 * and password screens to step 4. The SMS code is read back from the test server, so the code
 * screen always gets the code the server expects. The first test finishes with an album avatar,
 * nickname and sex, then checks the stored user on the server and the chat login. The other two
 * check where the steps stop on bad input, and the links and the cancel dialog.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.calretor.tuodanyy.MediaStoreProvider;
import com.calretor.tuodanyy.R;
import com.easemob.chat.EMChatManager;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 2: register by phone, from login-or-register through the four steps to the main tabs. */
public class RegisterTest extends AccountTestBase {

    /** Step 1 as login-or-register opens it. */
    private static Activity openStep1() {
        click(startApp(), R.id.btn_register);
        return open(nextStarted());
    }

    /** Steps 1 to 3 for a phone: returns step 4 and leaves the code typed in `code[0]`. */
    private static RegisterActivity4 firstSteps(Activity step1, String phone, String[] code) {
        type(step1, R.id.et_phonenum, phone);
        click(step1, R.id.btn_confirm);
        Activity step2 = follow(3000);
        // Read from the test server only after step 1 asked for it. It is stored in code[0] so a
        // caller can later compare it with the Code extra, as the cancel test does.
        code[0] = server.smsCode(phone);
        type(step2, R.id.et_code, code[0]);
        click(step2, R.id.btn_confirm);
        Activity step3 = follow(3000);
        type(step3, R.id.et_pwd, "secret1");
        type(step3, R.id.et_conpwd, "secret1");
        click(step3, R.id.btn_confirm);
        // Step 4 is opened from the started intent and cast, so callers can reach its avatar,
        // nickname and submit views.
        return (RegisterActivity4) open(nextStarted());
    }

    @Test
    public void registerWithAnAlbumAvatarOpensTheMainTabsLoggedInToChat() throws Exception {
        prepareDevice();
        // Gives the album screen a picture to show at position 0 of its grid below.
        MediaStoreProvider.addPicture("DCIM/IMG_0001.jpg", Color.RED);
        RegisterActivity4 step4 = firstSteps(openStep1(), "13900000001", new String[1]);

        // avatar: picked on the album screen, cut on the crop screen, uploaded through Qiniu
        click(step4, R.id.rl_head);
        popup(R.id.ll_photo).performClick();
        run(200);
        Activity album = open(nextStarted());
        ((GridView) album.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // Hands the album screen's result to step 4, which then starts the crop screen opened
        // next.
        deliver(step4, album);
        Activity crop = open(nextStarted());
        run(200);
        click(crop, R.id.toolbar_tv_right);
        run(1000);
        deliver(step4, crop);
        // The long run gives the Qiniu upload time to finish before submit, so the Face checked
        // below is already set.
        run(3000);

        type(step4, R.id.et_nickname, "小芳");
        click(step4, R.id.rl_female_checked);
        click(step4, R.id.btn_submit);
        assertTrue(follow(5000) instanceof MainTabActivity);

        JSONObject user = server.user(savedUserId());
        assertEquals("13900000001", user.getString("Phone"));
        assertEquals("小芳", user.getString("NickName"));
        // 2 is the stored Sex for the female choice clicked above.
        assertEquals(2, user.getIntValue("Sex"));
        assertTrue(user.getString("Face"), user.getString("Face").startsWith(server.baseUrl() + "files/"));
        // Reading one byte proves the uploaded face is actually served at that URL, not only
        // recorded.
        try (InputStream in = new URL(user.getString("Face")).openStream()) {
            assertTrue(in.read() >= 0);
        }
        // The chat login uses the numeric UserID as a string, so both sides are compared as text.
        assertEquals(String.valueOf(user.getIntValue("UserID")), EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void stepsStopAtAnEmptyPhoneARegisteredPhoneAndAWrongCode() {
        newUser("13900000002", "别人");
        Activity step1 = openStep1();
        click(step1, R.id.btn_confirm);
        assertEquals(string(R.string.input_phonenum), toast());

        type(step1, R.id.et_phonenum, "13900000002");
        click(step1, R.id.btn_confirm);
        run(1500);
        assertEquals("该手机号已注册", toast());
        // No next screen was started, so the flow stopped at step 1.
        assertNull(nextStarted());

        type(step1, R.id.et_phonenum, "13900000003");
        click(step1, R.id.btn_confirm);
        Activity step2 = follow(3000);
        // Chooses a code that cannot match: 654321 if the server's code happens to be 123456,
        // otherwise 123456.
        type(step2, R.id.et_code, "123456".equals(server.smsCode("13900000003")) ? "654321" : "123456");
        click(step2, R.id.btn_confirm);
        run(1500);
        assertEquals("验证码错误", toast());
        assertNull(nextStarted());
        // Step 2 stays open after a wrong code, so the user can type it again.
        assertFalse(step2.isFinishing());
    }

    @Test
    public void linksOpenAgreementAndPrivacyPolicyAndCancelKeepsTheCode() {
        Activity step1 = openStep1();
        click(step1, R.id.tv_use);
        // Each link starts the same kind of page, told apart only by its Title extra.
        assertEquals(string(R.string.user_agreement), nextStarted().getStringExtra("Title"));
        click(step1, R.id.tv_privacy_policy);
        assertEquals(string(R.string.privacy_policy), nextStarted().getStringExtra("Title"));

        String[] code = new String[1];
        RegisterActivity4 step4 = firstSteps(step1, "13900000004", code);
        click(step4, R.id.toolbar_iv_left);
        // Confirms the cancel dialog. Going back reopens step 3 with the code typed in step 2, so
        // the user need not ask for a new one.
        confirm();
        Intent back = nextStarted();
        assertStarted(RegisterActivity3.class, back);
        assertEquals(code[0], back.getStringExtra("Code"));
    }
}
