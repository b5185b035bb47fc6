/*
 * Opens the web pages linked from the mine tab and checks how each page loads and what its more
 * menu and share sheet do. It also checks how the page's JavaScript bridge starts screens and how
 * its file chooser answers the page. openPage clicks a row and opens the intent that click queued.
 * callBridge invokes a named bridge method by reflection on another thread, then runs the looper.
 * started turns the next queued intent into a short name plus sorted extras for exact comparison.
 * Share results come back as toasts and as the user's Gold and Shares on the test server.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.MediaStoreProvider;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.bean.UserInfo;
import com.sina.weibo.sdk.api.a.d;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: web pages from MyInfo's links, their JS bridge and file chooser, and the share sheet. */
public class WebShareTest extends AppTestBase {

    private static Activity openPage(UserInfo me, int row) {
        openTab("mine").findViewById(row).performClick();
        // Opens the queued intent and waits 1000 ms so the page's load is recorded before callers
        // check it.
        Activity page = open(nextStarted());
        run(1000);
        return page;
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.webview);
    }

    @Test
    public void marryRowOpensItsPageAndASharedPageEarnsTheRewardOnce() {
        UserInfo me = registerAndSave("13800002101", "分享者");
        Activity page = openPage(me, R.id.rl_marrry);
        String url = server.baseUrl() + "files/seed/marry.html";
        assertEquals(url, page.getIntent().getStringExtra("Url"));
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
        // For the app's own page, the user agent carries /ddtdyy/<userId>/.
        assertTrue(webView(page).getSettings().getUserAgentString().contains("/ddtdyy/" + me.getUserID() + "/"));

        // the more menu: copy, open in the browser, share with what getWebUrl answered
        page.findViewById(R.id.toolbar_iv_right).performClick();
        // The more menu is a popup, so its views are reached through the newest window.
        NewsTest.topWindow().findViewById(R.id.ll_copy).performClick();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clip.getText().toString());
        page.findViewById(R.id.toolbar_iv_right).performClick();
        NewsTest.topWindow().findViewById(R.id.ll_browser).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(url), browser.getData());

        int gold = (Integer) server.user(me.getUserID()).get("Gold");
        // The same share runs twice: the first earns 5 gold and says so, the second only says
        // 分享成功.
        for (String toast : new String[]{"分享成功，获得5金币", "分享成功"}) {
            page.findViewById(R.id.toolbar_iv_right).performClick();
            NewsTest.topWindow().findViewById(R.id.ll_share).performClick();
            NewsTest.topWindow().findViewById(R.id.tv_share_weibo).performClick();
            run(300);
            Intent weiboIntent = nextStarted();
            assertEquals("遇见对的人", weiboIntent.getStringExtra("ShareSubject"));
            assertEquals(url, weiboIntent.getStringExtra("ShareUrl"));
            // The share screen receives the page's subject and URL as extras.
            WeiboShareActivity weibo = (WeiboShareActivity) open(weiboIntent);
            // Weibo is not installed: its download is refused and the screen closes
            assertEquals("取消下载", ShadowToast.getTextOfLatestToast());
            assertTrue(weibo.isFinishing());
            // what Weibo answers after a share
            weibo.a(new d());
            run(800);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            // After the answer, the app starts StartAppActivity.
            assertEquals(StartAppActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        // Gold rises by 5, not 10, because the reward is paid only once.
        assertEquals(gold + 5, server.user(me.getUserID()).get("Gold"));

        // a link to another site is followed without the user's id and token
        assertFalse(shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), "http://other.example/"));
        assertFalse(webView(page).getSettings().getUserAgentString().contains("/ddtdyy/"));
    }

    @Test
    public void charmRowOpensTheFriendTagPageWithItsShareSheetAndNoAppIsInstalled() {
        UserInfo me = registerAndSave("13800002102", "魅力");
        Activity page = openPage(me, R.id.rl_charm_value);
        // The charm row opens the friend-tag page, whose share sheet appears without a tap.
        assertTrue(page instanceof WebViewForFriendTagActivity);
        assertEquals(server.baseUrl() + "files/seed/charm.html", shadowOf(webView(page)).getLastLoadedUrl());
        // the share sheet opens by itself
        NewsTest.topWindow().findViewById(R.id.tv_share_wx).performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        // Cleared so the QQ check can tell whether any toast followed.
        ShadowToast.reset();
        page.findViewById(R.id.toolbar_iv_right).performClick();
        NewsTest.topWindow().findViewById(R.id.ll_share).performClick();
        NewsTest.topWindow().findViewById(R.id.tv_share_QQ).performClick();
        run(500);
        // QQ answers with an error: nothing is recorded
        assertNull(ShadowToast.getTextOfLatestToast());
        // An empty Shares list shows that the failed QQ share recorded nothing.
        assertTrue(((List<?>) server.user(me.getUserID()).get("Shares")).isEmpty());
    }

    /** Calls a bridge method from another thread, as the page's script does. */
    private static void callBridge(Activity page, String name, String... args) throws Exception {
        // The page's script reaches the bridge under the name TDYYWebView.
        Object bridge = shadowOf(webView(page)).getJavascriptInterface("TDYYWebView");
        // Each argument is passed as a String, so the lookup asks for one String parameter per
        // argument; a bridge method with other parameter types is not found.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod(name, types);
        method.setAccessible(true);
        // A one-slot array carries the worker thread's exception back to the test thread.
        final Exception[] failure = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                method.invoke(bridge, (Object[]) args);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.start();
        // join waits for the call to finish, then run(200) processes whatever it posted to the
        // main looper.
        thread.join();
        run(200);
        if (failure[0] != null) {
            // Reflection wraps the bridge's own error in an InvocationTargetException, which is
            // rethrown as the test's failure.
            throw failure[0];
        }
    }

    private static String started() {
        Intent intent = nextStarted();
        if (intent == null) {
            return null;
        }
        List<String> extras = new ArrayList<>();
        // Keys are sorted through a TreeSet so the text is stable, for example
        // UserInfoActivity[PersonID=12]; an intent without extras gives [].
        for (String key : new java.util.TreeSet<>(intent.getExtras() == null ? new java.util.HashSet<>() : intent.getExtras().keySet())) {
            extras.add(key + "=" + intent.getExtras().get(key));
        }
        // Only the ".activity." prefix is removed from the short class name.
        return intent.getComponent().getShortClassName().replace(".activity.", "") + extras;
    }

    @Test
    public void jsBridgeOpensTheScreensItNames() throws Exception {
        UserInfo me = registerAndSave("13800002103", "桥");
        Activity page = openPage(me, R.id.rl_marrry);
        callBridge(page, "TDYYUserInfo", "12");
        assertEquals("UserInfoActivity[PersonID=12]", started());
        callBridge(page, "TDYYUserInfo", "abc");
        // A non-numeric ID starts nothing.
        assertNull(started());
        callBridge(page, "TDYYUserMod");
        assertEquals("EditMyInfoActivity[]", started());
        callBridge(page, "TDYYTagInfo", "2", "晒照");
        assertEquals("DynamicHotActivity[Tagid=2, Title=晒照]", started());
        callBridge(page, "TDYYTopicInfo", "5");
        // TopicInfo and BBSTopicInfo open the same detail screen, told apart by Show_type 0 or 1.
        assertEquals("DynamicDetailActivity[Show_type=0, TopicId=5]", started());
        callBridge(page, "TDYYBBSTopicInfo", "6");
        assertEquals("DynamicDetailActivity[Show_type=1, TopicId=6]", started());
        callBridge(page, "TDYYShop");
        assertEquals("ShowGoodsActivity[]", started());
        callBridge(page, "TDYYGoods", "1");
        assertEquals("GoodsDetailActivity[GoodsID=1]", started());
        callBridge(page, "TDYYBuy");
        assertEquals("MyGoodsDetailActivity[TypeId=1]", started());
        callBridge(page, "TDYYTopicAdd");
        // Adding a post first offers a choice in a popup; the picture option starts
        // AddDynamicActivity.
        NewsTest.topWindow().findViewById(R.id.ll_dynamic_pic).performClick();
        assertEquals("AddDynamicActivity[Show_type=0]", started());
        callBridge(page, "TDYYWebShare");
        assertTrue(NewsTest.topWindow().findViewById(R.id.tv_share_weibo).isShown());
    }

    @Test
    public void fileChooserHandsThePageThePickedPictureOrNothing() throws Exception {
        UserInfo me = registerAndSave("13800002104", "上传");
        Activity page = openPage(me, R.id.rl_marrry);
        prepareDevice();
        final List<Uri[]> received = new ArrayList<>();
        // Every value handed to the page is collected, including null.
        ValueCallback<Uri[]> callback = received::add;
        String picture = MediaStoreProvider.addPicture("upload.jpg", 0);
        // The results run OK, cancel, OK, so the middle pick is the cancelled one.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            // what the page's <input type=file> does
            shadowOf(webView(page)).getWebChromeClient().onShowFileChooser(webView(page), callback, null);
            NewsTest.topWindow().findViewById(R.id.ll_photo).performClick();
            run(200);
            // The album is started for a result, so it is taken from the for-result queue.
            Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
            assertEquals(AlbumImageGridActivity.class.getName(), album.getComponent().getClassName());
            shadowOf(page).receiveResult(album, result, new Intent().putExtra("Images", picture));
        }
        // a cancelled pick answers the page with nothing, so its next upload works
        assertEquals(3, received.size());
        assertEquals(Uri.fromFile(new File(picture)), received.get(0)[0]);
        assertNull(received.get(1));
        assertEquals(Uri.fromFile(new File(picture)), received.get(2)[0]);
    }
}
