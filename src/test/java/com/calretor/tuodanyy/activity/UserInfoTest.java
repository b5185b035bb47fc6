/*
 * Builds users on the test server through the app's own web calls and reaches a profile through
 * the search by ID on the mine tab. It then checks what the profile lists and what its buttons,
 * popup menu and report screen send to the server. openProfile, posts and loadMore all work on the
 * profile's dynamic list, whose adapter wraps the posts in header rows and a footer; posts
 * subtracts those rows. Each test registers the viewed user first and the viewer last, so the
 * viewer is the signed-in user.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.MediaStoreProvider;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.HttpUtil;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.MeetInfo;
import com.calretor.tuodanyy.bean.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: a user's profile with its posts, tags and actions. */
public class UserInfoTest extends AppTestBase {

    /** A user with tags and posts, as the app's own calls make one. */
    static UserInfo userWithPosts(String phone, String nick, int posts) {
        UserInfo u = registerAndSave(phone, nick);
        // Two tags and an empty third value; the profile's tag panel later holds exactly 2
        // entries.
        WebApi.updateUserInfo(u.getUserID(), "tag", "爱旅行", "爱读书", "");
        // The loop counts from 1 through posts inclusive, creating exactly that many topics with
        // numbered titles.
        for (int i = 1; i <= posts; i++) {
            WebApi.addTopic(u.getUserID(), 1, nick + "的动态" + i, "", "", "", 0, "", 0, "", "", "", 0);
        }
        return u;
    }

    /** The profile as the search by ID opens it from the "me" tab. */
    static UserInfoActivity openProfile(int personId) {
        openTab("mine").findViewById(R.id.rl_search).performClick();
        // The search screen is opened from the intent the click queued, so no older intent may
        // still be waiting in the queue.
        SearchIDActivity search = open(nextStarted());
        type(search, R.id.et_search, "" + personId);
        search.findViewById(R.id.btn_search).performClick();
        run(1000);
        // The search result starts the profile; the 2000 ms run lets its loading finish before the
        // caller reads the list.
        UserInfoActivity profile = open(nextStarted());
        run(2000);
        return profile;
    }

    /** The posts the profile lists, below its two header rows. */
    private static int posts(UserInfoActivity profile) {
        ListView list = profile.findViewById(R.id.lv_dynamic);
        // Subtracts 3 for the two header rows and the footer, so an adapter of 23 rows means 20
        // posts.
        return list.getAdapter().getCount() - 3;
    }

    @Test
    public void aProfileShowsItsTagsAndPostsAndSendsAGreeting() {
        UserInfo other = userWithPosts("13500008001", "小雨", 2);
        UserInfo me = registerAndSave("13500008002", "阿风");
        UserInfoActivity profile = openProfile(other.getUserID());
        // The nickname sits in a header row of the list, so it is looked up inside lv_dynamic.
        assertEquals("小雨", text(profile.findViewById(R.id.lv_dynamic), R.id.tv_nickname));
        ViewGroup tags = profile.findViewById(R.id.lv_dynamic).findViewById(R.id.ll_tag_panel);
        assertEquals(2, tags.getChildCount());
        assertEquals("爱旅行", text(tags.getChildAt(0), R.id.tv_user_tag));
        assertEquals(2, posts(profile));
        screenshot(profile, "user-info");

        // For a user who is not a friend the action reads 打招呼; after sending, it reads 已打招呼 and is
        // disabled.
        assertEquals("打招呼", text(profile, R.id.tv_invite_meet));
        profile.findViewById(R.id.tv_invite_meet).performClick();
        AlertDialog greet = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) greet.findViewById(R.id.et_content)).setText("周末一起爬山吗");
        greet.findViewById(R.id.btn_confirm).performClick();
        run(1000);
        assertEquals("已打招呼", text(profile, R.id.tv_invite_meet));
        assertFalse(profile.findViewById(R.id.tv_invite_meet).isEnabled());
        // The greeting reaches the other user's meet list, page 0, with the sender as UserID2.
        List<MeetInfo> received = WebApi.getMyMeetList(other.getUserID(), 0).getListInfo();
        assertEquals("周末一起爬山吗", received.get(0).getTitle());
        assertEquals(me.getUserID(), received.get(0).getUserID2());
    }

    @Test
    public void aFriendsProfileOpensTheChatDeletesTheFriendAndShares() {
        UserInfo other = registerAndSave("13500008011", "小雪");
        UserInfo me = registerAndSave("13500008012", "阿山");
        // A message from the other user followed by a reply from me makes the two friends, so the
        // profile's action reads 发消息.
        WebApi.sendUserSay(other.getUserID(), me.getUserID(), "你好");
        WebApi.getUserReply(me.getUserID(), other.getUserID(), 1);
        UserInfoActivity profile = openProfile(other.getUserID());
        assertEquals("发消息", text(profile, R.id.tv_invite_meet));

        profile.findViewById(R.id.fl_start_talk).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the friend's ID as a string extra named userId.
        assertEquals("" + other.getUserID(), chat.getStringExtra("userId"));

        profile.findViewById(R.id.iv_userinfo_more).performClick();
        // popup finds the view in the open popup window, and confirm accepts the dialog the delete
        // shows.
        popup(R.id.ll_delete_friends).performClick();
        confirm();
        assertEquals(0, WebApi.getUserContacts(me.getUserID(), "").getListInfo().size());
        // After the delete, the contact list is empty and the action falls back to the greeting.
        assertEquals("打招呼", text(profile, R.id.tv_invite_meet));

        profile.findViewById(R.id.iv_userinfo_more).performClick();
        // The menu, opened again, hides the delete row now that the two are no longer friends.
        assertEquals(View.GONE, popup(R.id.ll_delete_friends).getVisibility());
        popup(R.id.ll_share).performClick();
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aReportCarriesTheReasonAndTheUploadedPicture() throws Exception {
        UserInfo other = registerAndSave("13500008021", "骗子");
        UserInfo me = registerAndSave("13500008022", "阿正");
        UserInfoActivity profile = openProfile(other.getUserID());
        profile.findViewById(R.id.iv_userinfo_more).performClick();
        popup(R.id.ll_report).performClick();
        Intent intent = nextStarted();
        // The report screen receives the reported user's ID as an int extra.
        assertEquals(other.getUserID(), intent.getIntExtra("PersonID", 0));
        ReportUserActivity report = open(intent);
        // Choosing fraud is what the server later stores as item2 "1".
        report.findViewById(R.id.ll_fraud).performClick();
        type(report, R.id.et_other, "骗钱");

        prepareDevice();
        report.findViewById(R.id.rl_screenshot).performClick();
        popup(R.id.ll_photo).performClick();
        run(200);
        Intent album = nextStarted();
        assertEquals(AlbumImageGridActivity.class.getName(), album.getComponent().getClassName());
        assertTrue(album.getBooleanExtra("IsSelectPic", false));
        // The album answers with the path of the picture picked.
        String picture = MediaStoreProvider.addPicture("shot.jpg", 0);
        // The album's answer is delivered against the album intent, so it reaches the report
        // screen's pending request.
        shadowOf(report).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("Images", picture));
        assertEquals(View.VISIBLE, report.findViewById(R.id.iv_screenshot).getVisibility());

        report.findViewById(R.id.toolbar_tv_right).performClick();
        // 3000 ms covers the picture upload and the report call before the result dialog is read.
        run(3000);
        assertEquals("举报成功，我们会尽快处理", dialogMessage());
        List<JSONObject> reports = server.reports();
        // The newest report is the last one the server stored.
        JSONObject stored = reports.get(reports.size() - 1);
        assertEquals("" + me.getUserID(), stored.getString("userid"));
        assertEquals("" + other.getUserID(), stored.getString("personid"));
        assertEquals("1", stored.getString("item2"));
        assertEquals("骗钱", stored.getString("summary"));
        // The stored key names the uploaded picture; a non-empty GET of files/<key> shows it
        // reached the server.
        assertFalse(HttpUtil.httpGet(server.baseUrl() + "files/" + stored.getString("key")).isEmpty());
        confirm();
        assertTrue(report.isFinishing());
    }

    /** Asks for the next page as the list's "more" row does. */
    private static void loadMore(UserInfoActivity profile) {
        ListView list = profile.findViewById(R.id.lv_dynamic);
        // The footer is the adapter's last row; building its view gives the "more" control as its
        // first child.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.getChildAt(0).performClick();
        run(1500);
    }

    @Test
    public void myOwnProfileHasNoActionsAndItsPostsPageToTheEnd() {
        // 21 posts against a first page of 20 leave exactly one for the second page.
        UserInfo me = userWithPosts("13500008031", "阿多", 21);
        openTab("mine").findViewById(R.id.tv_preview_homepage).performClick();
        Intent intent = nextStarted();
        assertEquals(me.getUserID(), intent.getIntExtra("PersonID", 0));
        UserInfoActivity profile = open(intent);
        run(2000);
        assertEquals(View.GONE, profile.findViewById(R.id.ll_user_operation).getVisibility());
        assertEquals(20, posts(profile));
        loadMore(profile);
        assertEquals(21, posts(profile));
        ListView list = profile.findViewById(R.id.lv_dynamic);
        // The footer view is taken before the last load; with no page left, the count stays 21 and
        // the footer's more control ends up GONE.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        loadMore(profile);
        assertEquals(21, posts(profile));
        assertEquals(View.GONE, footer.getChildAt(0).getVisibility());
    }
}
