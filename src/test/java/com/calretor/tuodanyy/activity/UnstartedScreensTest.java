package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.util.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: the screens nothing in the program starts work when their intent starts them. */
public class UnstartedScreensTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent screen(Class<?> cls) {
        return new Intent(app(), cls);
    }

    @Test
    public void guideLeadsToLoginOrRegister() {
        Activity guide = open(screen(GuideActivity.class).putExtra("Flag", true));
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
        assertEquals("喜欢旅行和读书", shadowOf(edit).getResultIntent().getStringExtra("Intro"));
    }

    @Test
    public void friendTagsListTheFriendsTags() {
        UserInfo friend = registerAndSave("13800002411", "朋友");
        WebApi.updateUserInfo(friend.getUserID(), "tag", "爱旅行", "爱读书", "");
        registerAndSave("13800002412", "我");
        Activity tags = open(screen(FriendTagActivity.class).putExtra("Title", "朋友的标签").putExtra("PersonID", friend.getUserID()));
        run(1000);
        assertEquals("朋友的标签", ((TextView) tags.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(2, ((ListView) tags.findViewById(R.id.lv_friend_tag)).getAdapter().getCount());
    }

    @Test
    public void jobPickerReturnsThePickedJob() {
        registerAndSave("13800002421", "我");
        Activity host = open(screen(JobTabActivity.class));
        // Robolectric's TabActivity keeps its tabs in a host of its own.
        TabHost tabHost = ((TabActivity) host).getTabHost();
        Intent tab = shadowOf(shadowOf(tabHost).getSpecByTag("job")).getContentAsIntent();
        ActivityController<JobActivity> child = Robolectric.buildActivity(JobActivity.class, tab);
        shadowOf(child.get()).setParent(host);
        Activity jobs = child.setup().get();
        ListView categories = jobs.findViewById(R.id.lv_job);
        assertEquals(8, categories.getAdapter().getCount());
        categories.performItemClick(null, 1, 1);
        ListView children = jobs.findViewById(R.id.lv_job_child);
        children.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("程序员", shadowOf(host).getResultIntent().getStringExtra("Job"));
        assertTrue(jobs.isFinishing());
    }

    @Test
    public void newsTabsAndSearch() {
        registerAndSave("13800002431", "我");
        Activity news = open(screen(NewsFragmentActivity.class));
        run(1000);
        ViewGroup tabs = news.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getChildCount());
        assertEquals(app().getString(R.string.article), ((TextView) tabs.getChildAt(1).findViewById(R.id.tv_dynamic_tab_title)).getText().toString());
        news.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals(NewsStoreActivity.class.getName(), nextStarted().getComponent().getClassName());

        Activity search = open(screen(NewsSearchActivity.class));
        EditText query = search.findViewById(R.id.et_query);
        query.setText("恋爱");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run(1000);
        assertEquals("恋爱", app().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("News_search_history", ""));
    }

    @Test
    public void userMoreBlacklistsAtTheServerAndInChat() throws Exception {
        UserInfo friend = registerAndSave("13800002441", "朋友");
        UserInfo me = registerAndSave("13800002442", "我");
        open(screen(MainTabActivity.class));
        run(1000);
        Activity more = open(screen(UserInfoMoreActivity.class).putExtra("PersonID", friend.getUserID()).putExtra("IsFriend", 1));
        run(1000);
        assertEquals(View.VISIBLE, more.findViewById(R.id.rl_delete_friend).getVisibility());
        more.findViewById(R.id.rl_pull_black).performClick();
        run(1000);
        JSONObject stored = ((JSONObject) server.state("users")).getJSONObject("" + me.getUserID());
        assertTrue(stored.getJSONArray("Black").contains(friend.getUserID()));
        assertTrue(app().getSharedPreferences("easemob", Context.MODE_PRIVATE)
                .getStringSet("blacklist_" + me.getUserID(), null).contains("" + friend.getUserID()));
    }

    @Test
    public void seenMeListsWhoLookedAtMyProfile() {
        UserInfo me = registerAndSave("13800002451", "我");
        UserInfo visitor = registerAndSave("13800002452", "访客");
        WebApi.getUserInfo(visitor.getUserID(), "" + me.getUserID(), "");
        CommonUtils.saveUserInfo(app(), me, true);
        Activity seen = open(screen(SeenMyActivity.class));
        run(1000);
        ListView list = seen.findViewById(R.id.lv_common_user);
        assertEquals(visitor.getUserID(), ((UserInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).getUserID());
    }
}
