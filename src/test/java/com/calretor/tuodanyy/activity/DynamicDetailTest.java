package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
        rowWith((ViewGroup) feed.findViewById(R.id.lv_dynamic), R.id.iv_pop, row).findViewById(R.id.iv_pop).performClick();
        clickInPopup(R.id.ll_dynamic_comment);
        return new Activity[]{feed, open(nextStarted())};
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1500);
    }

    private static JSONObject reply(int recId) {
        for (Object o : server.dynamics("replies")) {
            if (((JSONObject) o).getIntValue("RecID") == recId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void repliesAndLikeFromTheFeedMenu() {
        int other = newUser("13800001401", "阿兰");
        int topic = post(other, "湖边散步", 0).getIntValue("TopicID");
        WebApi.addTopicReply(app(), other, "" + topic, "欢迎留言", "0", "", "", 0, "", 0, 0, 0);
        post(other, "后来的动态", 0);
        int me = registerAndSave("13800001402", "小陈").getUserID();
        Activity[] screens = openFromFeed(1);
        Activity feed = screens[0], detail = screens[1];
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
        assertEquals(0, mine.getIntValue("ToUserID"));
        ViewGroup replies = detail.findViewById(R.id.listView);
        assertEquals(2, replies.getChildCount());

        // a reply to another's reply
        View theirs = replies.getChildAt(0);
        assertEquals("欢迎留言", ((TextView) theirs.findViewById(R.id.tv_summary)).getText().toString());
        theirs.performClick();
        assertEquals("回复 阿兰:", text(detail, R.id.tv_reply_user));
        edit.setText("谢谢");
        detail.findViewById(R.id.tv_reply_confirm).performClick();
        run(1500);
        assertEquals(other, lastStored("replies").getIntValue("ToUserID"));

        // my own reply is deleted
        replies.getChildAt(1).performClick();
        confirmDialog();
        assertNull(reply(mine.getIntValue("RecID")));
        assertEquals(2, replies.getChildCount());

        // like: stored, shown, and handed to the feed's row
        detail.findViewById(R.id.ll_operation_like).performClick();
        run(1500);
        assertTrue(lastLikers(topic).contains(me));
        assertEquals("1人", text(detail, R.id.user_info_likecount));
        assertFalse(detail.findViewById(R.id.ll_operation_like).isEnabled());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(2, result.getIntExtra("Rescode", 0));
        shadowOf(feed).receiveResult(detail.getIntent(), Activity.RESULT_OK, result);
        run(300);
        ViewGroup list = feed.findViewById(R.id.lv_dynamic);
        assertEquals("0", ((TextView) rowWith(list, R.id.iv_pop, 0).findViewById(R.id.tv_likecount)).getText().toString());
        assertEquals("1", ((TextView) rowWith(list, R.id.iv_pop, 1).findViewById(R.id.tv_likecount)).getText().toString());
    }

    private static java.util.List<Integer> lastLikers(int topicId) {
        for (Object o : server.dynamics("topics")) {
            if (((JSONObject) o).getIntValue("TopicID") == topicId) {
                return ((JSONObject) o).getJSONArray("Likers").toJavaList(Integer.class);
            }
        }
        return null;
    }
}
