/*
 * Tests two screens that list other users in relation to my profile. The first test has two users
 * view my profile through WebApi.getUserInfo, refreshes the who-saw-me list and expects them
 * newest first. The second test has eight users like my one post, then goes from the mine tab to
 * my profile, the post detail, the liker avatar strip and the full liker list. Each step opens the
 * intent the previous screen started and calls run before checking titles, rows or intent extras.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.view.HorizontalListView;
import com.calretor.tuodanyy.view.xlist.XListView;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 23: who saw me, who likes my post. */
public class WhoSawMeTest extends AppTestBase {

    @Test
    public void whoSawMeListsTheVisitorsNewestFirstAndOpensTheirProfile() {
        int first = newUser("13500023002", "先看");
        int second = newUser("13500023003", "后看");
        UserInfo me = registerAndSave("13500023001", "阿看");
        Activity seen = open(new Intent(app(), SeenMyActivity.class));
        run(1500);
        assertEquals("谁看过我", text(seen, R.id.toolbar_title));
        XListView list = seen.findViewById(R.id.lv_common_user);
        // No one has viewed my profile yet, so the list starts with no user rows.
        assertEquals(0, FindUsersTest.rows(list).size());

        // Two others open my profile; the list, pulled again, shows them.
        WebApi.getUserInfo(first, "" + me.getUserID(), "");
        WebApi.getUserInfo(second, "" + me.getUserID(), "");
        list.autoRefresh();
        run(1500);
        // The second viewer came last and is listed first.
        assertEquals("[后看, 先看]", FindUsersTest.nicks(list).toString());
        // Position 2 is the second visitor row, 先看, whose id is first, as the PersonID check
        // shows; position 1 is 后看.
        list.performItemClick(null, 2, 0);
        Intent profile = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(first, profile.getIntExtra("PersonID", 0));
    }

    @Test
    public void theLikersOfMyPostAreListedAndOpenTheirProfile() {
        UserInfo[] likers = new UserInfo[8];
        for (int i = 0; i < likers.length; i++) {
            // The phones run from 13500023020 to 13500023027, one per liker.
            likers[i] = registerAndSave("1350002302" + i, "喜欢" + i);
        }
        UserInfo me = UserInfoTest.userWithPosts("13500023031", "阿发", 1);
        // The topic id is read back from my own topic list, whose only entry is the post created
        // above.
        int topicId = WebApi.getTopicListByPerson(me.getUserID(), me.getUserID(), 0, 0).getListInfo().get(0).getTopicID();
        for (UserInfo liker : likers) {
            // Each of the eight likers collects the same topic, so its liker count is 8.
            WebApi.setTopicCollect(topicId, liker.getUserID(), 0);
        }
        openTab("mine").findViewById(R.id.tv_preview_homepage).performClick();
        UserInfoActivity profile = open(nextStarted());
        run(2000);
        ListView posts = profile.findViewById(R.id.lv_dynamic);
        // Position 2 is the row of my only post, as the TopicId check below confirms.
        posts.performItemClick(null, 2, 0);
        Intent intent = nextStarted();
        assertEquals(topicId, intent.getIntExtra("TopicId", 0));
        DynamicDetailActivity detail = open(intent);
        run(2000);
        HorizontalListView avatars = detail.findViewById(R.id.user_info_hlistview);
        // Eight likers give seven cells in the strip; the cell at index 6 is the one whose picture
        // opens the full liker list.
        assertEquals(7, avatars.getAdapter().getCount());
        View more = avatars.getAdapter().getView(6, null, avatars);
        more.findViewById(R.id.iv_pic).performClick();
        intent = nextStarted();
        assertEquals(CollectUserActivity.class.getName(), intent.getComponent().getClassName());
        Activity collectors = open(intent);
        run(1500);
        // The title carries the full liker count, 8, not the seven cells the strip shows.
        assertEquals("喜欢(8人)", text(collectors, R.id.toolbar_title));
        ListView list = collectors.findViewById(R.id.lv_common_user);
        List<UserInfo> rows = FindUsersTest.rows(list);
        assertEquals(8, rows.size());
        // Position 1 opens rows.get(0), so list positions run one ahead of row indexes.
        list.performItemClick(null, 1, 0);
        assertEquals(rows.get(0).getUserID(), nextStarted().getIntExtra("PersonID", 0));
    }
}
