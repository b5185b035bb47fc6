/*
 * Opens screens directly by intent, each with the extras it reads, and checks what it hands back.
 * That is the activity it starts, the result code and extras it sets, or the server and preference
 * state it changes. screen builds a plain explicit intent for a class. Tests that need a signed-in
 * user call registerAndSave first, and the last user registered is the one the screen acts as.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.UserInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: the screens nothing in the program starts work when their intent starts them. */
public class UnstartedScreensTest extends AppTestBase {

    private static Intent screen(Class<?> cls) {
        return new Intent(app(), cls);
    }

    @Test
    public void guideLeadsToLoginOrRegister() {
        Activity guide = open(screen(GuideActivity.class).putExtra("Flag", true));
        // Back arrives as a key event, so onKeyDown's handling is what starts the next screen and
        // finishes the guide.
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(LoginOrRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void editIntroReturnsTheEditedText() {
        registerAndSave("13800002401", "我");
        Activity edit = open(screen(EditIntroActivity.class).putExtra("Intro", "喜欢旅行"));
        EditText input = edit.findViewById(R.id.et_editintro);
        assertEquals("喜欢旅行", input.getText().toString());
        input.setText("喜欢旅行和读书");
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The edited text comes back under the same Intro key that carried it in.
        assertEquals("喜欢旅行和读书", shadowOf(edit).getResultIntent().getStringExtra("Intro"));
    }

    @Test
    public void friendTagsListTheFriendsTags() {
        UserInfo friend = registerAndSave("13800002411", "朋友");
        // Three tag values go to the server, the last one empty; the list later shows exactly 2
        // rows, one per non-empty tag.
        WebApi.updateUserInfo(friend.getUserID(), "tag", "爱旅行", "爱读书", "");
        registerAndSave("13800002412", "我");
        Activity tags = open(screen(FriendTagActivity.class).putExtra("Title", "朋友的标签").putExtra("PersonID", friend.getUserID()));
        run(1000);
        assertEquals("朋友的标签", text(tags, R.id.toolbar_title));
        assertEquals(2, ((ListView) tags.findViewById(R.id.lv_friend_tag)).getAdapter().getCount());
    }

    @Test
    public void jobPickerReturnsThePickedJob() throws Exception {
        registerAndSave("13800002421", "我");
        Activity host = open(screen(JobTabActivity.class));
        // The picker lives in a tab of its host; tabChild reaches the activity under the "job"
        // tag, while the result is set on the host.
        Activity jobs = tabChild(host, "job");
        ListView categories = jobs.findViewById(R.id.lv_job);
        assertEquals(8, categories.getAdapter().getCount());
        // performItemClick takes a view, a position and an id; category 1 followed by its child 0
        // picks 程序员.
        categories.performItemClick(null, 1, 1);
        ListView children = jobs.findViewById(R.id.lv_job_child);
        children.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("程序员", shadowOf(host).getResultIntent().getStringExtra("Job"));
        assertTrue(jobs.isFinishing());
    }

    @Test
    public void userMoreBlacklistsAtTheServerAndInChat() throws Exception {
        UserInfo friend = registerAndSave("13800002441", "朋友");
        UserInfo me = registerAndSave("13800002442", "我");
        mainTabs();
        Activity more = open(screen(UserInfoMoreActivity.class).putExtra("PersonID", friend.getUserID()).putExtra("IsFriend", 1));
        run(1000);
        // With IsFriend set to 1, the delete-friend row is shown.
        assertEquals(View.VISIBLE, more.findViewById(R.id.rl_delete_friend).getVisibility());
        more.findViewById(R.id.rl_pull_black).performClick();
        run(1000);
        JSONObject stored = server.user(me.getUserID());
        assertTrue(stored.getJSONArray("Black").contains(friend.getUserID()));
        // The chat blacklist is a string set kept per user under blacklist_<id>, so the friend's
        // ID is matched as a string.
        assertTrue(app().getSharedPreferences("easemob", Context.MODE_PRIVATE)
                .getStringSet("blacklist_" + me.getUserID(), null).contains("" + friend.getUserID()));
    }
}
