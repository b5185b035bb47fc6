/*
 * Drives the dynamics screens against the test server: feed paging, a row's like and share menu, a
 * picture saved to the album, the regional forum, a tag's page, and the me tab's own dynamics and
 * replies. Each test first seeds users and topics through the server or WebApi. It then registers
 * and saves the app's user, opens a tab, and clicks real views. It calls run to let server calls
 * and callbacks finish, then checks both the screen and the server's stored records. openBanner
 * finds the banner page that is currently in view and clicks it.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: browse the dynamics feed, the forum, a tag's page and my own dynamics and replies. */
public class BrowseDynamicsTest extends DynamicsTestBase {

    /** Taps the banner that the list shows and opens the screen it starts. */
    private static Activity openBanner(Activity list) {
        // The pager keeps several banner pages as children.
        ViewPager banners = list.findViewById(R.id.adv_pager);
        for (int i = 0; i < banners.getChildCount(); i++) {
            // Only the page whose left edge equals the pager's scroll offset is on screen, so only
            // that one is clicked. For example, with pages 120 wide and scrollX at 120, the child
            // at left 120 is clicked.
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
                banners.getChildAt(i).performClick();
            }
        }
        // Returns the screen that the banner click started.
        return next();
    }

    @Test
    public void feedPagesToTheEnd() {
        // 25 posts are more than one page of 20, so the feed has to load at least one more page.
        int other = newUser("13800001301", "阿强");
        for (int i = 0; i < 25; i++) {
            post(other, "第" + i + "条", 0);
        }
        // Counts only kind 0 topics in the server's store, including any it already held. This is
        // the total that paging has to reach.
        int all = 0;
        for (Object t : server.dynamics("topics")) {
            all += ((com.alibaba.fastjson.JSONObject) t).getIntValue("Kind") == 0 ? 1 : 0;
        }
        registerAndSave("13800001302", "小林");
        Activity feed = openTab("dynamic");
        ListView list = feed.findViewById(R.id.lv_dynamic);
        // The first page holds 20 rows, and the newest post (number 24) leads it.
        assertEquals(20, rows(list));
        assertEquals("第24条", text(rowWith(list, R.id.iv_pop, 0), R.id.tv_summary));
        boolean more = true;
        // After each scroll to the end, the list should grow by at most 20 rows, capped at the
        // total. For example, with all = 25, page 1 expects min(25, 40) = 25. The loop stops when
        // scrollToEnd gives false, or after 9 pages.
        for (int page = 1; more && page < 10; page++) {
            more = scrollToEnd(list);
            assertEquals(Math.min(all, 20 * (page + 1)), rows(list));
        }
        // the page after the last answers no rows: loading stops
        assertFalse(more);
        assertEquals(all, rows(list));
    }

    @Test
    public void likeOnceAndShareFromARowsMenu() {
        // The post's server id is kept so its stored record can be looked up after the like.
        int topic = post(newUser("13800001309", "阿云"), "春天来了", 0).getIntValue("TopicID");
        int me = registerAndSave("13800001310", "小钱").getUserID();
        Activity feed = openTab("dynamic");
        View row = rowWith((ViewGroup) feed.findViewById(R.id.lv_dynamic), R.id.iv_pop, 0);
        row.findViewById(R.id.iv_pop).performClick();
        popup(R.id.ll_dynamic_like).performClick();
        // The like goes through the server, so the run lets the request and its callback finish.
        // Only then are the stored Likers list and the row's count checked.
        run(1500);
        assertTrue(stored("topics", "TopicID", topic).getJSONArray("Likers").contains(me));
        assertEquals("1", text(row, R.id.tv_likecount));
        // liked: the menu offers no second like (which would take it back)
        row.findViewById(R.id.iv_pop).performClick();
        assertFalse(popup(R.id.ll_dynamic_like).isEnabled());
        // the menu's share opens the detail with its share sheet
        popup(R.id.ll_dynamic_share).performClick();
        next();
        assertTrue(popup(R.id.tv_share_weibo) != null);
    }

    @Test
    public void aPostsPictureOpensFullScreenAndIsSavedToTheAlbum() {
        // Adds a topic of the other user that carries the seed picture banner1.png, so the feed
        // row shows its first picture slot.
        WebApi.addTopic(newUser("13800001311", "阿霞"), 0, "晚霞", "", "", "", 0, "", 0, "seed/banner1.png", "64", "48", 0);
        registerAndSave("13800001312", "小宋");
        Activity feed = openTab("dynamic");
        View picture = rowWith((ViewGroup) feed.findViewById(R.id.lv_dynamic), R.id.iv_pop, 0).findViewById(R.id.iv_topic_pic_1);
        assertTrue(picture.isShown());
        picture.performClick();
        Activity pager = next();
        assertTrue(pager instanceof GestureImagePagerActivity);
        pager.findViewById(R.id.iv_download).performClick();
        // The save happens after the click, so the run waits for it before reading the toast.
        run(1500);
        assertEquals("已保存到相册!", ShadowToast.getTextOfLatestToast());
        // The saved picture is looked up through the media store's images table, by its display
        // name.
        try (Cursor saved = app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            assertTrue(saved.moveToFirst());
            // The stored name is the seed file's name with a TDYY_ prefix.
            assertEquals("TDYY_banner1.png", saved.getString(0));
        }
    }

    @Test
    public void forumAsksForARegionAndListsItsTopics() {
        int other = newUser("13800001303", "阿珍");
        // Places the other user in Shenzhen, so both of the user's topics below belong to that
        // region's forum.
        WebApi.updateUserInfo(other, "adr", "广东省", "深圳市", "");
        post(other, "深圳的话题", 1);
        // Of the two topics, only this one is added under tag 12, so it is the only one the tag
        // page later lists.
        WebApi.addTopic(other, 12, "周末一起打球", "", "", "", 0, "", 0, "", "", "", 1);
        registerAndSave("13800001304", "小周");
        Activity mine = openTab("mine");
        mine.findViewById(R.id.rl_sex_topic).performClick();
        Activity forum = next();
        // With no region chosen yet, the forum first asks for one. Confirming starts the region
        // screen with Type 0.
        assertEquals("请先选择您所在的地区", dialogMessage());
        confirm();
        Intent region = nextStarted();
        assertEquals(AdrTabActivity.class.getName(), region.getComponent().getClassName());
        assertEquals(0, region.getIntExtra("Type", -1));
        // the region screen answers the picked province and city
        shadowOf(forum).receiveResult(region, Activity.RESULT_OK,
                new Intent().putExtra("Province", "广东省").putExtra("City", "深圳市"));
        // The region result makes the forum load that city's topics, and the run waits for the
        // load.
        run(1500);
        ListView list = forum.findViewById(R.id.lv_dynamic);
        assertEquals(2, rows(list));
        // Rows are newest first, so the earlier post sits in the second row that has a menu
        // button.
        assertEquals("深圳的话题", text(rowWith(list, R.id.iv_pop, 1), R.id.tv_summary));
        // the forum's banner opens its tag's page with the forum's topics
        Activity tag = openBanner(forum);
        ListView tagged = tag.findViewById(R.id.xListView);
        assertEquals(1, rows(tagged));
        assertEquals("周末一起打球", text(rowWith(tagged, R.id.iv_pop, 0), R.id.tv_summary));
    }

    @Test
    public void tagPageFromTheBannerSortsSharesAndTakesPosts() {
        int other = newUser("13800001305", "阿伟");
        WebApi.addTopic(other, 2, "先发的照片", "", "", "", 0, "", 0, "", "", "", 0);
        // lastStored returns the topic just added, so this id belongs to the older of the two
        // tag-2 topics.
        int liked = lastStored("topics").getIntValue("TopicID");
        WebApi.addTopic(other, 2, "后发的照片", "", "", "", 0, "", 0, "", "", "", 0);
        // The older topic gets the collect call, so the hot sort puts it first.
        WebApi.setTopicCollect(liked, other, 0);
        int me = registerAndSave("13800001306", "小吴").getUserID();
        Activity feed = openTab("dynamic");
        Activity tag = openBanner(feed);
        // The feed's banner leads to tag 2, whose description comes from the server.
        assertEquals(2, tag.getIntent().getIntExtra("Tagid", 0));
        assertEquals("晒出你的生活", text(tag, R.id.tv_tag_des));
        ListView list = tag.findViewById(R.id.xListView);
        // The default order is newest first.
        assertEquals("后发的照片", text(rowWith(list, R.id.iv_pop, 0), R.id.tv_summary));
        tag.findViewById(R.id.rl_dynamic_tag_hot).performClick();
        run(1500);
        // The hot tab reorders the list, so the collected older topic now leads.
        assertEquals("先发的照片", text(rowWith(list, R.id.iv_pop, 0), R.id.tv_summary));

        // share: title and content as the server gave them
        assertEquals(View.VISIBLE, tag.findViewById(R.id.toolbar_tv_right1).getVisibility());
        tag.findViewById(R.id.toolbar_tv_right1).performClick();
        run(1000);
        popup(R.id.tv_share_weibo).performClick();
        // The Weibo item starts a screen whose subject is the tag's description.
        Intent weibo = nextStarted();
        assertEquals("晒出你的生活", weibo.getStringExtra("ShareSubject"));

        // join: a post under this tag
        tag.findViewById(R.id.toolbar_tv_right).performClick();
        popup(R.id.ll_dynamic_pic).performClick();
        Activity post = next();
        EditText text = post.findViewById(R.id.et_dynamic_content);
        // The post screen opens with the tag's name already in the text, so the appended words
        // follow it.
        assertEquals("晒照", text.getText().toString());
        text.append(" 我的新照片");
        post.findViewById(R.id.toolbar_tv_right).performClick();
        run(1500);
        // The new stored post belongs to tag 2 and to me.
        assertEquals(2, lastStored("topics").getIntValue("TagID"));
        assertEquals(me, lastStored("topics").getIntValue("UserID"));
        // deliver hands the post screen's result back to the tag page. After switching to the new
        // tab, the post appears first.
        deliver(tag, post);
        run(1500);
        tag.findViewById(R.id.rl_dynamic_tag_new).performClick();
        run(1500);
        assertEquals("晒照 我的新照片", text(rowWith(list, R.id.iv_pop, 0), R.id.tv_summary));
    }

    @Test
    public void myDynamicsAndRepliesFromTheMeTab() {
        int other = newUser("13800001307", "阿美");
        int me = registerAndSave("13800001308", "小郑").getUserID();
        // Sets up one topic of mine, one of the other user's, and one reply by the other user to
        // mine. My dynamics list should then show only my topic, and replies to me only that
        // reply.
        int mine = post(me, "我的动态", 0).getIntValue("TopicID");
        post(other, "别人的动态", 0);
        WebApi.addTopicReply(app(), other, "" + mine, "写得好", "0", "", "", 0, "", 0, 0, 0, 0);

        Activity meTab = openTab("mine");
        meTab.findViewById(R.id.rl_my_dynamic).performClick();
        Activity hub = next();
        // the me tab passes no counts: none is shown
        assertEquals("", text(hub, R.id.tv_dynamic_count));
        assertEquals("", text(hub, R.id.tv_my_reply_count));
        hub.findViewById(R.id.rl_my_dynamic).performClick();
        Activity myDynamics = next();
        assertEquals(me, myDynamics.getIntent().getIntExtra("PersonID", 0));
        ListView list = myDynamics.findViewById(R.id.xListView);
        assertEquals(1, rows(list));
        // The single row is clicked at position 1, and that opens the detail of my topic.
        list.performItemClick(null, 1, 0);
        Intent detail = nextStarted();
        assertEquals(DynamicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(mine, detail.getIntExtra("TopicId", 0));

        hub.findViewById(R.id.rl_reply_my).performClick();
        Activity toMe = next();
        ListView replies = toMe.findViewById(R.id.xListView);
        assertEquals(1, rows(replies));
        // The reply row shows the reply's own text.
        assertEquals("写得好", text(rowWith(replies, R.id.tv_summary, 0), R.id.tv_summary));
        replies.performItemClick(null, 1, 0);
        assertEquals(mine, nextStarted().getIntExtra("TopicId", 0));
    }
}
