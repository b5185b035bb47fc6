/*
 * Exercises the news features end to end against the test server: publishing an article with a
 * picture, listing and opening it, replies, votes, sharing, reporting, storing, the video and
 * article tabs, search with history, and paging. Helpers find popup views through the window
 * manager's view list, feed a picked picture to the form as an album result, and read row titles
 * out of list adapters. Tests then check the server's stored news and replies directly. Other
 * users' articles are published through WebApi.addNews before the reading user registers, so the
 * account registered last is the one acting in the app.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.MediaStoreProvider;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.UserInfo;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: news lists, the article form, the detail screen with replies, votes, store and report. */
public class NewsTest extends AppTestBase {

    /** The view of the popup shown last. */
    static View topWindow() {
        // Reads WindowManagerGlobal's private mViews list by reflection; the last entry is the
        // window added most recently, so call this right after a popup opens and before any other
        // window appears.
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return views.get(views.size() - 1);
    }

    /** Picks a picture of the phone into a slot of the article form through the album. */
    private static void pickPicture(Activity form, int slot, String name) {
        prepareDevice();
        // addPicture returns the file path that the album would hand back, and that path is passed
        // below as the Images extra of the result.
        String path = MediaStoreProvider.addPicture(name, 0);
        form.findViewById(slot).performClick();
        // The slot shows a source popup; ll_photo starts the album screen, which is not run here,
        // so its result is delivered by hand.
        topWindow().findViewById(R.id.ll_photo).performClick();
        run(200);
        Intent album = nextStarted();
        assertEquals(AlbumImageGridActivity.class.getName(), album.getComponent().getClassName());
        assertTrue(album.getBooleanExtra("IsSelectPic", false));
        // receiveResult hands RESULT_OK and the path to the form's onActivityResult as if the
        // album had returned them.
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("Images", path));
    }

    /** The title shown in each row of a news list. */
    static String rowTitles(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Indices 0 and count - 1 are skipped because the adapter wraps the rows with one header
        // and one footer; with 4 entries, rows 1 and 2 are read. Every title ends in '|', so an
        // empty list gives "".
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            // getView with no recycled view builds a fresh row, so the titles come from the
            // adapter's data, not from what is on screen.
            View row = list.getAdapter().getView(i, null, list);
            sb.append(((TextView) row.findViewById(R.id.tv_title)).getText()).append('|');
        }
        return sb.toString();
    }

    @Test
    public void publishedArticleIsListedFromMyInfoAndOpens() throws Exception {
        registerAndSave("13800001501", "写手");
        Activity form = open(new Intent(app(), AddNewsArticleActivity.class));
        type(form, R.id.et_title, "周末去哪儿约会");
        type(form, R.id.et_paragraph_1, "公园散步就很好");
        pickPicture(form, R.id.iv_pic_2, "park.jpg");
        form.findViewById(R.id.toolbar_tv_right).performClick();
        run(3000);
        assertEquals("发布成功", dialogMessage());
        confirm();
        assertTrue(form.isFinishing());
        JSONObject stored = server.news().get(server.news().size() - 1);
        // Contents must be the paragraph followed by the picture entries: the JSON of Pics, minus
        // its opening bracket, is spliced after the first element, so Pics ["a.jpg"] makes the
        // expected ["text","a.jpg"].
        assertEquals("[\"公园散步就很好\"," + stored.getJSONArray("Pics").toJSONString().substring(1), stored.getJSONArray("Contents").toJSONString());
        // The first picture name must resolve to a file that the server holds, so the upload
        // happened and not only the name was sent.
        assertNotNull(server.file(stored.getJSONArray("Pics").getString(0)));

        Activity myInfo = openTab("mine");
        myInfo.findViewById(R.id.rl_article).performClick();
        Intent newsIntent = nextStarted();
        // This is the same Title extra that openNews puts on its own intent, so both routes open
        // the same list.
        assertEquals("文章", newsIntent.getStringExtra("Title"));
        Activity news = open(newsIntent);
        run(1500);
        ListView list = news.findViewById(R.id.lv_news);
        assertTrue(rowTitles(list), rowTitles(list).startsWith("周末去哪儿约会|"));
        // Position 1 is the first data row, because position 0 is the list header.
        list.performItemClick(null, 1, 0);
        Activity detail = open(nextStarted());
        run(1500);
        assertEquals("公园散步就很好", text(detail, R.id.tv_summary));
        screenshot(detail, "news-detail-article");
    }

    @Test
    public void secondPublishSendsACleanPictureList() throws Exception {
        registerAndSave("13800001502", "重发");
        Activity form = open(new Intent(app(), AddNewsArticleActivity.class));
        type(form, R.id.et_title, "   ");
        // The picture goes into the last slot, iv_pic_10; after the refused first try, Pics must
        // still hold exactly one entry.
        pickPicture(form, R.id.iv_pic_10, "last.jpg");
        form.findViewById(R.id.toolbar_tv_right).performClick();
        run(2000);
        // The server refuses a blank title; the form stays open for another try.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
        type(form, R.id.et_title, "最后一张");
        form.findViewById(R.id.toolbar_tv_right).performClick();
        run(2000);
        assertEquals("发布成功", dialogMessage());
        JSONObject stored = server.news().get(server.news().size() - 1);
        assertEquals("最后一张", stored.getString("Title"));
        JSONArray pics = stored.getJSONArray("Pics");
        assertEquals(1, pics.size());
        assertNotNull(pics.getString(0), server.file(pics.getString(0)));
    }

    /** An article by another user, published through the app's API. */
    private static int publishAs(String phone, String title, String key) {
        // The suffix is the phone from index 9 on, the last two digits of an 11-digit number:
        // "13800001503" gives "03".
        UserInfo author = registerAndSave(phone, "作者" + phone.substring(9));
        // An empty key means no picture, and then width and height are sent empty too; with a key,
        // 64 by 48 is sent. After the body text, every other field is empty.
        WebApi.addNews(author.getUserID(), title, key, key.isEmpty() ? "" : "64", key.isEmpty() ? "" : "48",
                "正文", "", "", "", "", "", "", "", "", "");
        return author.getUserID();
    }

    /** Taps the article with the title in a news list and opens its detail. */
    private static Activity openDetail(Activity list, String title) {
        ListView rows = list.findViewById(R.id.lv_news);
        // Splitting the '|'-joined titles gives data-row indices, and adding 1 skips the header; a
        // missing title gives -1 + 1 = 0, which the next assert rejects.
        int position = Arrays.asList(rowTitles(rows).split("\\|")).indexOf(title) + 1;
        assertTrue(rowTitles(rows), position > 0);
        rows.performItemClick(null, position, 0);
        Activity detail = open(nextStarted());
        run(1500);
        return detail;
    }

    /** The news list as MyInfo's article row opens it. */
    private static Activity openNews() {
        Activity news = open(new Intent(app(), NewsActivity.class).putExtra("Title", "文章"));
        run(1500);
        return news;
    }

    @Test
    public void replyIsAddedAndDeletedVotesCountOnceShareAndReport() {
        int author = publishAs("13800001503", "评论区见", "");
        UserInfo me = registerAndSave("13800001504", "读者");
        Activity detail = openDetail(openNews(), "评论区见");
        // NewsId from the detail's intent is the key that newsOf and repliesOn use to find this
        // article's server entries.
        int newsId = detail.getIntent().getIntExtra("NewsId", 0);

        detail.findViewById(R.id.tv_write_reply).performClick();
        run(200);
        // The reply box is a DialogFragment found by its tag "reply"; its dialog holds both the
        // input and the send button.
        DialogFragment reply = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("reply");
        ((EditText) reply.getDialog().findViewById(R.id.et_reply_content)).setText("说得好");
        reply.getDialog().findViewById(R.id.tv_add_reply).performClick();
        run(1000);
        ViewGroup replies = detail.findViewById(R.id.lv_reply);
        assertEquals(1, replies.getChildCount());
        assertEquals("说得好", ((TextView) replies.getChildAt(0).findViewById(R.id.tv_summary)).getText().toString());
        assertEquals("1", text(detail, R.id.tv_replycount));
        // repliesOn counts the server replies whose TopicID is this news id, so the screen's count
        // and the stored count are checked separately.
        assertEquals(1, repliesOn(newsId));

        replies.getChildAt(0).findViewById(R.id.tv_reply_del).performClick();
        // Deleting asks for confirmation; after confirm, both the row and the server reply must be
        // gone.
        confirm();
        assertEquals(0, replies.getChildCount());
        assertEquals(0, repliesOn(newsId));

        // one vote each: the second tap only says so
        detail.findViewById(R.id.tv_good).performClick();
        run(1000);
        assertEquals("1", text(detail, R.id.tv_good));
        assertTrue(newsOf(newsId).getJSONArray("Likes").contains(me.getUserID()));
        // The refusal toast is checked without waiting, and Dislikes must stay empty on the
        // server.
        detail.findViewById(R.id.tv_bad).performClick();
        assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());
        assertTrue(newsOf(newsId).getJSONArray("Dislikes").isEmpty());

        // the share sheet carries the article
        detail.findViewById(R.id.iv_share).performClick();
        run(1000);
        // topWindow is now the share sheet; its weibo entry starts the share screen with the
        // article's body as ShareSubject.
        topWindow().findViewById(R.id.tv_share_weibo).performClick();
        run(300);
        Intent weibo = nextStarted();
        assertEquals(WeiboShareActivity.class.getName(), weibo.getComponent().getClassName());
        assertEquals("正文", weibo.getStringExtra("ShareSubject"));

        detail.findViewById(R.id.tv_report).performClick();
        Intent report = nextStarted();
        assertEquals(ReportUserActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets the author's id, not the reader's, as PersonID.
        assertEquals(author, report.getIntExtra("PersonID", 0));
    }

    /**
     * A linear search over the server's news that returns null when no entry has that NewsID; the
     * callers would then throw a NullPointerException on getJSONArray.
     */
    private static JSONObject newsOf(int newsId) {
        for (JSONObject n : server.news()) {
            if (n.getIntValue("NewsID") == newsId) {
                return n;
            }
        }
        return null;
    }

    /**
     * Counts every stored reply whose TopicID matches, giving 0 when there are none.
     */
    private static int repliesOn(int newsId) {
        int count = 0;
        for (JSONObject r : server.newsReplies()) {
            count += r.getIntValue("TopicID") == newsId ? 1 : 0;
        }
        return count;
    }

    @Test
    public void storedNewsIsListedInTheStoreAndLeavesItWhenRemoved() {
        // Two articles with picture keys, published in this order and stored in the same order by
        // the loop below.
        publishAs("13800001505", "值得收藏甲", "seed/store1.png");
        publishAs("13800001506", "值得收藏乙", "seed/store2.png");
        UserInfo me = registerAndSave("13800001507", "收藏家");
        Activity news = openNews();
        for (String title : new String[]{"值得收藏甲", "值得收藏乙"}) {
            Activity detail = openDetail(news, title);
            detail.findViewById(R.id.iv_like).performClick();
            run(800);
            assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
            // Each store leaves a result intent on the detail with Rescode 1.
            assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("Rescode", 0));
        }

        news.findViewById(R.id.toolbar_tv_right).performClick();
        Activity store = open(nextStarted());
        run(1500);
        ListView rows = store.findViewById(R.id.lv_news_store);
        // The article stored last is listed first.
        assertEquals("值得收藏乙|值得收藏甲|", rowTitles(rows));

        // removed in the detail opened from the store: the row goes
        rows.performItemClick(null, 2, 0);
        Activity detail = open(shadowOf(store).getNextStartedActivityForResult().intent);
        run(1500);
        detail.findViewById(R.id.iv_like).performClick();
        run(800);
        deliver(store, detail);
        assertEquals("值得收藏乙|", rowTitles(rows));

        // removed in edit mode
        store.findViewById(R.id.toolbar_tv_right).performClick();
        // In edit mode each row shows a delete control; getView(1) builds the first data row,
        // where the control must be visible.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_news_del).getVisibility());
        row.findViewById(R.id.tv_news_del).performClick();
        run(800);
        assertEquals("", rowTitles(rows));
        // With the list empty the edit toggle hides, and no server article may still list this
        // user in Stores.
        assertEquals(View.GONE, store.findViewById(R.id.toolbar_tv_right).getVisibility());
        for (JSONObject n : server.news()) {
            assertTrue(!n.getJSONArray("Stores").contains(me.getUserID()));
        }
    }

    @Test
    public void eachTabListsItsOwnNewsAndAVideoPlaysInThePlayer() {
        publishAs("13800001508", "一篇文章", "");
        registerAndSave("13800001509", "看视频");
        NewsFragmentActivity tabs = (NewsFragmentActivity) open(new Intent(app(), NewsFragmentActivity.class));
        run(1500);
        // fragments.get(0) is the video tab; these two titles are not published by this test, so
        // they come from the server's own data.
        ListView videos = tabs.fragments.get(0).getView().findViewById(R.id.lv_news);
        assertEquals("怎样开口才不尴尬|三分钟学会约会穿搭|", rowTitles(videos));
        ((ViewGroup) tabs.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        run(1500);
        String articles = rowTitles((ListView) tabs.fragments.get(1).getView().findViewById(R.id.lv_news));
        assertTrue(articles, articles.contains("一篇文章|") && !articles.contains("三分钟学会约会穿搭"));
        tabs.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals(NewsStoreActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Position 2 is the second video row after the header.
        videos.performItemClick(null, 2, 0);
        Activity detail = open(nextStarted());
        run(1500);
        JCVideoPlayerStandard player = detail.findViewById(R.id.videocontroller);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The player URL is the server base URL, then files/, then the stored video key.
        assertEquals(server.baseUrl() + "files/seed/news1.mp4", player.url);
        assertEquals("第一次约会这样穿最加分", text(detail, R.id.tv_summary));
        // a related video opens in the same screen
        ViewGroup related = detail.findViewById(R.id.lv_video_list);
        // Related videos are plain child views, not adapter rows, so the loop taps the row whose
        // title matches; the same player must then switch to the second video's URL.
        for (int i = 0; i < related.getChildCount(); i++) {
            if (((TextView) related.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals("怎样开口才不尴尬")) {
                related.getChildAt(i).performClick();
            }
        }
        run(1500);
        assertEquals(server.baseUrl() + "files/seed/news2.mp4", player.url);
        screenshot(detail, "news-detail-video");
    }

    @Test
    public void searchFindsNewsAndKeepsTheHistory() {
        registerAndSave("13800001510", "搜索者");
        Activity search = open(new Intent(app(), NewsSearchActivity.class));
        EditText query = search.findViewById(R.id.et_query);
        // Search runs on the keyboard's search action; a query of spaces only is refused with a
        // toast.
        query.setText("   ");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        query.setText("开场白");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run(1000);
        ListView results = search.findViewById(R.id.lv_search);
        assertEquals("怎样开口才不尴尬|", rowTitles(results));
        results.performItemClick(null, 1, 0);
        assertEquals(NewsDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        query.setText("没有这个词");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run(1000);
        assertEquals("没有搜索结果", ShadowToast.getTextOfLatestToast());

        // the next visit offers both words, newest first; a tap searches again
        search = open(new Intent(app(), NewsSearchActivity.class));
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_history_panel).getVisibility());
        ListView history = search.findViewById(R.id.lv_search_history);
        // Both words were kept, the one that found nothing and the one that found a result, and
        // the newest comes first, so position 1 is the word that found a result.
        assertEquals(2, history.getAdapter().getCount());
        history.performItemClick(null, 1, 0);
        run(1000);
        assertEquals("开场白", ((EditText) search.findViewById(R.id.et_query)).getText().toString());
        assertEquals("怎样开口才不尴尬|", rowTitles((ListView) search.findViewById(R.id.lv_search)));
    }

    @Test
    public void newsListLoadsTheNextPageAtItsEnd() {
        // One article plus twenty more makes 21 by this author, more than the first page of 20
        // rows.
        int author = publishAs("13800001511", "分页0", "");
        for (int i = 1; i <= 20; i++) {
            WebApi.addNews(author, "分页" + i, "", "", "", "正文", "", "", "", "", "", "", "", "", "");
        }
        registerAndSave("13800001512", "翻页");
        ListView rows = openNews().findViewById(R.id.lv_news);
        // The wrapped adapter holds only data rows; the outer HeaderViewListAdapter adds the
        // header and the footer.
        ListAdapter items = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        assertEquals(20, items.getCount());
        // the footer row loads more
        ((ViewGroup) rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows)).getChildAt(0).performClick();
        run(1500);
        // The second page adds up to 20 more rows, so the count is 40, or every stored article if
        // there are fewer.
        assertEquals(Math.min(40, server.news().size()), items.getCount());
    }
}
