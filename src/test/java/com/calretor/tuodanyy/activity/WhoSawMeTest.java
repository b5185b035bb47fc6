package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.HorizontalListView;
import com.calretor.tuodanyy.view.xlist.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 23: who saw me, who likes my post. */
public class WhoSawMeTest extends AppTestBase {

    @Test
    public void whoSawMeListsTheVisitorsNewestFirstAndOpensTheirProfile() {
        UserInfo me = registerAndSave("13800001401", "阿看");
        UserInfo first = registerAndSave("13800001402", "先看");
        UserInfo second = registerAndSave("13800001403", "后看");
        CommonUtils.saveUserInfo(RuntimeEnvironment.getApplication(), me, true);
        Activity seen = open(new Intent(RuntimeEnvironment.getApplication(), SeenMyActivity.class));
        run(1500);
        assertEquals("谁看过我", ((TextView) seen.findViewById(R.id.toolbar_title)).getText().toString());
        XListView list = seen.findViewById(R.id.lv_common_user);
        assertEquals(0, FindUsersTest.rows(list).size());

        // Two others open my profile; the list, pulled again, shows them.
        WebApi.getUserInfo(first.getUserID(), "" + me.getUserID(), "");
        WebApi.getUserInfo(second.getUserID(), "" + me.getUserID(), "");
        list.autoRefresh();
        run(1500);
        assertEquals("[后看, 先看]", FindUsersTest.nicks(list).toString());
        list.performItemClick(null, 2, 0);
        Intent profile = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(first.getUserID(), profile.getIntExtra("PersonID", 0));
    }

    @Test
    public void theLikersOfMyPostAreListedAndOpenTheirProfile() {
        UserInfo[] likers = new UserInfo[8];
        for (int i = 0; i < likers.length; i++) {
            likers[i] = registerAndSave("1380000142" + i, "喜欢" + i);
        }
        UserInfo me = UserInfoTest.userWithPosts("13800001431", "阿发", 1);
        int topicId = WebApi.getTopicListByPerson(me.getUserID(), me.getUserID(), 0, 0).getListInfo().get(0).getTopicID();
        for (UserInfo liker : likers) {
            WebApi.setTopicCollect(topicId, liker.getUserID(), 0);
        }
        MainTabActivity tabs = MainTabTest.startMainTabs();
        Activity mine = MainTabTest.openTab(tabs, "mine");
        run(1000);
        mine.findViewById(R.id.tv_preview_homepage).performClick();
        UserInfoActivity profile = open(nextStarted());
        run(2000);
        ListView posts = profile.findViewById(R.id.lv_dynamic);
        posts.performItemClick(null, 2, 0);
        Intent intent = nextStarted();
        assertEquals(topicId, intent.getIntExtra("TopicId", 0));
        DynamicDetailActivity detail = open(intent);
        run(2000);
        HorizontalListView avatars = detail.findViewById(R.id.user_info_hlistview);
        assertEquals(7, avatars.getAdapter().getCount());
        View more = avatars.getAdapter().getView(6, null, avatars);
        more.findViewById(R.id.iv_pic).performClick();
        intent = nextStarted();
        assertEquals(CollectUserActivity.class.getName(), intent.getComponent().getClassName());
        Activity collectors = open(intent);
        run(1500);
        assertEquals("喜欢(8人)", ((TextView) collectors.findViewById(R.id.toolbar_title)).getText().toString());
        ListView list = collectors.findViewById(R.id.lv_common_user);
        List<UserInfo> rows = FindUsersTest.rows(list);
        assertEquals(8, rows.size());
        list.performItemClick(null, 1, 0);
        assertEquals(rows.get(0).getUserID(), nextStarted().getIntExtra("PersonID", 0));
    }
}
