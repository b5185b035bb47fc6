/*
 * Robolectric tests that drive a post's detail screen through its views. Each test seeds users,
 * posts, replies or gifts through WebApi. It registers the viewing user last, then opens the
 * detail from the menu of a feed row. The test checks each action twice: in the server's stored
 * lists, read with lastStored and stored, and on screen. A screen that finishes hands its result
 * intent back to its caller with deliver. The looper then runs so the caller can refresh its rows
 * or counts.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.util.CommonUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: a dynamic's detail: replies, likes, delete, gifts, likers, admin, pictures. */
public class DynamicDetailTest extends DynamicsTestBase {

    /** Opens the detail of one of the feed's rows (0 the first) through its menu ("评论"). */
    private static Activity[] openFromFeed(int row) {
        Activity feed = openTab("dynamic");
        // rowWith counts only children that hold the menu button, so row 1 is the second post even
        // when the list has other child views; the click opens the popup whose comment entry
        // starts the detail.
        rowWith((ViewGroup) feed.findViewById(R.id.lv_dynamic), R.id.iv_pop, row).findViewById(R.id.iv_pop).performClick();
        popup(R.id.ll_dynamic_comment).performClick();
        // Both screens are returned because tests later deliver the detail's result back to the
        // feed.
        return new Activity[]{feed, open(nextStarted())};
    }

    @Test
    public void repliesAndLikeFromTheFeedMenu() {
        int other = newUser("13800001401", "阿兰");
        int topic = post(other, "湖边散步", 0).getIntValue("TopicID");
        // The author replies before the viewer arrives, so the detail opens with one reply already
        // listed.
        WebApi.addTopicReply(app(), other, "" + topic, "欢迎留言", "0", "", "", 0, "", 0, 0, 0, 0);
        post(other, "后来的动态", 0);
        int me = registerAndSave("13800001402", "小陈").getUserID();
        // The later post is listed first, so the lakeside post sits at row 1, as the title
        // assertion confirms.
        Activity[] screens = openFromFeed(1);
        Activity feed = screens[0], detail = screens[1];
        // Gives the detail time to load the post and its replies from the server before anything
        // is read.
        run(2000);
        assertEquals("湖边散步", text(detail, R.id.tv_summary));
        // another's post offers no delete
        assertTrue(detail.findViewById(R.id.toolbar_tv_right1).getVisibility() != View.VISIBLE);

        // the menu's comment opens the composer: a reply to the post
        EditText edit = detail.findViewById(R.id.et_reply_content);
        edit.setText("真美");
        detail.findViewById(R.id.tv_reply_confirm).performClick();
        run(1500);
        JSONObject mine = lastStored("replies");
        assertEquals("真美", mine.getString("Content"));
        // A reply to the post itself carries ToUserID 0; the reply to a reply below carries the
        // other user's id instead.
        assertEquals(0, mine.getIntValue("ToUserID"));
        ViewGroup replies = detail.findViewById(R.id.listView);
        // Two rows, oldest first: the seeded reply at 0 and the one just sent at 1.
        assertEquals(2, replies.getChildCount());

        // a reply to another's reply
        View theirs = replies.getChildAt(0);
        assertEquals("欢迎留言", text(theirs, R.id.tv_summary));
        // Tapping another's reply addresses the composer to its author, shown in the label above
        // the input.
        theirs.performClick();
        assertEquals("回复 阿兰:", text(detail, R.id.tv_reply_user));
        edit.setText("谢谢");
        detail.findViewById(R.id.tv_reply_confirm).performClick();
        run(1500);
        assertEquals(other, lastStored("replies").getIntValue("ToUserID"));

        // my own reply is deleted
        replies.getChildAt(1).performClick();
        // Tapping one's own reply raises a confirmation dialog, accepted here.
        confirm();
        assertNull(stored("replies", "RecID", mine.getIntValue("RecID")));
        // Three rows before the delete (the seeded reply, 真美 and 谢谢) leave two.
        assertEquals(2, replies.getChildCount());

        // like: stored, shown, and handed to the feed's row
        detail.findViewById(R.id.ll_operation_like).performClick();
        run(1500);
        assertTrue(stored("topics", "TopicID", topic).getJSONArray("Likers").contains(me));
        assertEquals("1人", text(detail, R.id.user_info_likecount));
        // The like control is disabled once used.
        assertFalse(detail.findViewById(R.id.ll_operation_like).isEnabled());
        // The detail sets Rescode 2 in its result while still open; the feed only sees it once
        // delivered below.
        assertEquals(2, shadowOf(detail).getResultIntent().getIntExtra("Rescode", 0));
        deliver(feed, detail);
        run(300);
        ViewGroup list = feed.findViewById(R.id.lv_dynamic);
        // Row 0 is the newer post, left at 0 likes; row 1 is the one liked here.
        assertEquals("0", text(rowWith(list, R.id.iv_pop, 0), R.id.tv_likecount));
        assertEquals("1", text(rowWith(list, R.id.iv_pop, 1), R.id.tv_likecount));

        // a reply with "悄悄回复" ticked is sent as a secret one
        detail.findViewById(R.id.ll_operation_reply).performClick();
        assertTrue(detail.findViewById(R.id.tv_reply_secret).isShown());
        assertEquals("悄悄回复", text(detail, R.id.tv_reply_secret));
        // Ticking the toggle before sending makes the stored reply carry Secret 1.
        detail.findViewById(R.id.tv_reply_secret).performClick();
        edit.setText("只给你看");
        detail.findViewById(R.id.tv_reply_confirm).performClick();
        run(1500);
        assertEquals("只给你看", lastStored("replies").getString("Content"));
        assertEquals(1, lastStored("replies").getIntValue("Secret"));
    }

    @Test
    public void voiceAndPictureReplyWithPreview() throws Exception {
        int other = newUser("13800001403", "阿秀");
        post(other, "今天的晚霞", 0);
        registerAndSave("13800001404", "小何");
        // Only one post exists, so row 0 is it.
        Activity detail = openFromFeed(0)[1];
        run(2000);
        detail.findViewById(R.id.reply_voice).performClick();
        recordVoice(detail.findViewById(R.id.iv_start_voice));
        detail.findViewById(R.id.reply_image).performClick();
        popup(R.id.ll_camera).performClick();
        run(200);
        takePicture(detail);
        // the picked picture opens in the preview
        detail.findViewById(R.id.iv_show_image).performClick();
        Intent preview = nextStarted();
        assertEquals(PreviewImagePagerActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the single picked picture in the "Images" list.
        assertEquals(1, preview.getExtras().getParcelableArrayList("Images").size());
        type(detail, R.id.et_reply_content, "听听这个");
        detail.findViewById(R.id.tv_reply_confirm).performClick();
        // The longer wait covers sending the voice and picture along with the text; the stored
        // reply names both files, checked by extension.
        run(3000);
        JSONObject reply = lastStored("replies");
        assertEquals("听听这个", reply.getString("Content"));
        assertTrue(reply.getString("AudioFile").endsWith(".amr"));
        assertTrue(reply.getString("ReplyPic").endsWith(".jpg"));
    }

    @Test
    public void ownPostIsDeletedAndLeavesTheFeed() {
        int me = registerAndSave("13800001405", "小罗").getUserID();
        // The older of two own posts, so it sits at feed row 1.
        int older = post(me, "要删的动态", 0).getIntValue("TopicID");
        post(me, "留下的动态", 0);
        Activity[] screens = openFromFeed(1);
        Activity feed = screens[0], detail = screens[1];
        run(2000);
        TextView delete = detail.findViewById(R.id.toolbar_tv_right1);
        // On one's own post the right toolbar action is shown, labelled 删除.
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        confirm();
        assertNull(stored("topics", "TopicID", older));
        // Deleting finishes the detail; delivering its result lets the feed drop the row.
        assertTrue(detail.isFinishing());
        deliver(feed, detail);
        run(300);
        ViewGroup list = feed.findViewById(R.id.lv_dynamic);
        assertEquals("留下的动态", text(rowWith(list, R.id.iv_pop, 0), R.id.tv_summary));
        // A missing row 1 passes, since the feed may show fewer rows after the delete.
        assertTrue(rowWith(list, R.id.iv_pop, 1) == null || !"要删的动态".equals(text(rowWith(list, R.id.iv_pop, 1), R.id.tv_summary)));
    }

    @Test
    public void giftsThenTheirGivers() {
        int author = newUser("13800001406", "阿芳");
        int topic = post(author, "生日快乐", 0).getIntValue("TopicID");
        int friend = newUser("13800001407", "阿亮");
        // A third user's gift; the detail later counts three: this one and the two the viewer
        // sends.
        WebApi.addGift(friend, topic, 2, 0, "");
        registerAndSave("13800001408", "小孙");
        Activity detail = openFromFeed(0)[1];
        run(2000);
        detail.findViewById(R.id.ll_operation_gift).performClick();
        Activity gifts = next();
        assertTrue(text(gifts, R.id.tv_my_gold).contains("100"));
        GridView grid = gifts.findViewById(R.id.gv_gift);
        // a rose (Hit): sent, the screen stays for more
        grid.performItemClick(null, 0, 0);
        confirm();
        assertFalse(gifts.isFinishing());
        // Sending the rose takes the gold from 100 to 99.
        assertTrue(text(gifts, R.id.tv_my_gold).contains("99"));
        // a ring costs more than is left
        grid.performItemClick(null, 2, 2);
        run(300);
        // With 99 left the ring is refused, and the reason appears as a dialog message.
        assertEquals("金币不足", dialogMessage());
        // a chocolate: sent, the screen closes with the count
        grid.performItemClick(null, 1, 1);
        confirm();
        assertTrue(gifts.isFinishing());
        // GiftCount counts what was sent on this screen: the rose and the chocolate.
        assertEquals(2, shadowOf(gifts).getResultIntent().getIntExtra("GiftCount", 0));
        deliver(detail, gifts);
        run(1500);
        // The seeded gift plus the two sent makes 3件.
        assertEquals("3件", text(detail, R.id.user_info_giftcount));

        // the givers: picking another's gift addresses the reply to them
        detail.findViewById(R.id.rl_more_gift).performClick();
        Activity givers = next();
        // The givers screen is started with the detail's updated total of 3.
        assertEquals(3, givers.getIntent().getIntExtra("GiftCount", 0));
        ListView list = givers.findViewById(R.id.lv_receive_gift);
        assertEquals(3, rows(list));
        // ListView positions include header rows, which rows() leaves out; the label assertion
        // shows position 3 lands on the friend's gift.
        list.performItemClick(null, 3, 0);
        // The reply label on the detail is set only when the givers screen's result is delivered.
        deliver(detail, givers);
        assertEquals("回复 阿亮:", text(detail, R.id.tv_reply_user));
    }

    @Test
    public void adminGagsTheAuthorAndDeletesThePost() {
        UserInfo author = registerAndSave("13800001409", "阿华");
        int topic = post(author.getUserID(), "广告内容", 0).getIntValue("TopicID");
        // The viewer signed in with this number sees 管理 rather than 删除 on another's post, as
        // asserted below.
        registerAndSave("13800000000", "管理员");
        Activity detail = openFromFeed(0)[1];
        run(2000);
        TextView admin = detail.findViewById(R.id.toolbar_tv_right1);
        assertEquals("管理", admin.getText().toString());
        admin.performClick();
        Activity panel = next();
        // The panel learns whose account to act on through PersonID, here the post's author.
        assertEquals(author.getUserID(), panel.getIntent().getIntExtra("PersonID", 0));
        type(panel, R.id.et_gag, "1");
        panel.findViewById(R.id.rl_gag).performClick();
        // A gag of 1 is typed and applied after its confirmation.
        confirm();
        panel.findViewById(R.id.rl_topic_delete).performClick();
        confirm();
        assertNull(stored("topics", "TopicID", topic));
        deliver(detail, panel);
        assertTrue(detail.isFinishing());
        // After the panel's result the detail finishes with Rescode 1, unlike the 2 a like sets.
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("Rescode", 0));

        // the gagged author is told so when posting, and cannot publish
        CommonUtils.saveUserInfo(app(), author, true);
        Activity feed = openTab("dynamic");
        Activity post = open(plus(feed, R.id.ll_dynamic_pic));
        run(1500);
        assertEquals("您已被禁言，暂时不能发布", dialogMessage());
        // The publish button stays disabled while the gag holds, and dismissing the dialog closes
        // the post screen.
        assertFalse(post.findViewById(R.id.toolbar_tv_right).isEnabled());
        confirm();
        assertTrue(post.isFinishing());
    }
}
