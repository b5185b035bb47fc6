/*
 * Drives the find-people screens through Robolectric: it seeds users with WebApi calls against the
 * test server, places the device with locate, opens the main tabs, and checks what the lists,
 * grids, dialogs and started intents show. The helpers user, rows and nicks build seeded accounts
 * and read the shown users back out of a ListView, for checks on order and membership. Screens are
 * chained by opening each nextStarted intent and handing results back with deliver, so every step
 * depends on the one before it having started the next screen.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.view.pulltorefresh.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: nearby users with the device's location and filters, search by ID, meet lists. */
public class FindUsersTest extends AppTestBase {

    /** A user somewhere, of some age and sex, as the app's own calls register and place one. */
    static UserInfo user(String phone, String nick, int sex, String province, String coordinate, int age) {
        // Registration has to come first because each later call updates the new user's ID.
        UserInfo u = registerAndSave(phone, nick);
        WebApi.updateUserInfo(u.getUserID(), "sex", "" + sex, "", "");
        // Only the year carries the age: with age 30 it sends the current year minus 30, and the
        // month and day are fixed at 6 and 1.
        WebApi.updateUserInfo(u.getUserID(), "birthday", "" + (Calendar.getInstance().get(Calendar.YEAR) - age), "6", "1");
        // The province fills two arguments. The coordinate is written longitude first, the reverse
        // of locate's argument order.
        WebApi.updateUserStatus(app(), u.getUserID(), 0, province, province, "", coordinate, "");
        return u;
    }

    /** The users a list shows, below its refresh header row. */
    static List<UserInfo> rows(ListView list) {
        List<UserInfo> users = new ArrayList<>();
        // The loop starts at 1 to skip the refresh header at position 0, and the instanceof check
        // drops any row that is not a user. A list holding only its header yields an empty result.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof UserInfo) {
                users.add((UserInfo) list.getItemAtPosition(i));
            }
        }
        return users;
    }

    /**
     * Gives nicknames in display order, so a test can assert who comes first.
     */
    static List<String> nicks(ListView list) {
        List<String> nicks = new ArrayList<>();
        for (UserInfo u : rows(list)) {
            nicks.add(u.getNick());
        }
        return nicks;
    }

    @Test
    public void nearbyListsTheNearestFirstAndOpensTheProfile() {
        // Sits about 0.0001 degree from where the device is placed below, while 远方 is in another
        // province.
        UserInfo near = user("13500007001", "近邻", 2, "北京", "116.4001,39.9001", 30);
        WebApi.updateUserInfo(near.getUserID(), "height", "165", "", "");
        WebApi.updateUserInfo(near.getUserID(), "job", "教育", "", "");
        WebApi.updateUserInfo(near.getUserID(), "nage", "28", "35", "");
        WebApi.updateUserInfo(near.getUserID(), "face1", "seed/banner1.png", "", "");
        user("13500007002", "远方", 2, "广东", "113.26,23.13", 30); // seen last
        // Registered after the seeded users and given no location, as the account that does the
        // browsing.
        registerAndSave("13500007003", "阿北");
        // Latitude comes first here, matching 39.90 and 116.40 against the seed
        // "116.4001,39.9001".
        locate(39.90, 116.40, "北京", "北京");

        Activity tabs = mainTabs();
        openTab(tabs, "dynamic");
        Activity nearby = openTab(tabs, "online");
        // Gives the nearby list time to load from the server before it is read.
        run(500);
        ListView list = nearby.findViewById(R.id.lv_nearby);
        List<String> shown = nicks(list);
        assertEquals("近邻", shown.get(0));
        assertTrue(shown.indexOf("远方") > 0);
        screenshot(nearby, "nearby-list");
        // getChildAt counts from the first visible row, so adapter position 1, the first user, is
        // child 1 minus the first visible position.
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        // Height, the sign for a 1 June birthday (双子座), and the job are joined with " | ".
        assertEquals("165cm | 双子座 | 教育", shown(row, R.id.tv_user_intro));
        // The two nage values are the lower and upper ages, shown as "28-35岁".
        assertEquals("28-35岁", shown(row, R.id.tv_require));
        // The single face1 photo is counted as "1张照片".
        assertEquals("1张照片", shown(row, R.id.tv_pic_des));
        // the grid's cell names her and her distance
        nearby.findViewById(R.id.toolbar_iv_left).performClick();
        run(500);
        GridView grid = ((PullToRefreshGridView) nearby.findViewById(R.id.pull_refresh_gridView)).getRefreshableView();
        // The grid cell's title is the nickname, a space, then the same distance text as the list
        // row.
        assertEquals("近邻 " + text(row, R.id.tv_distance), shown(grid.getChildAt(0), R.id.tv_title));
        // The second click toggles back to the list, so the list click below hits a shown view.
        nearby.findViewById(R.id.toolbar_iv_left).performClick();

        // Position 1 is the first user under the header, which is 近邻.
        list.performItemClick(null, 1, 0);
        Intent profile = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile receives the user ID in "PersonID". The 0 default would mean the extra is
        // missing.
        assertEquals(near.getUserID(), profile.getIntExtra("PersonID", 0));
    }

    @Test
    public void theFilterScreenNarrowsTheListByRegionAgeAndSex() throws Exception {
        // Each of the four seeds fails at most one filter: 沪二十 on age, 沪先生 on sex, and 京三十 on
        // region. Only 沪三十 passes all three.
        user("13500007011", "沪三十", 2, "上海", "121.47,31.23", 30);
        user("13500007012", "沪二十", 2, "上海", "121.48,31.22", 20);
        user("13500007013", "沪先生", 1, "上海", "121.46,31.24", 30);
        user("13500007014", "京三十", 2, "北京", "116.20,40.00", 30);
        registerAndSave("13500007015", "阿南");
        NearbyActivity nearby = (NearbyActivity) openTab("online");
        nearby.findViewById(R.id.toolbar_tv_right).performClick();
        PartnerConditionActivity conditions = open(nextStarted());

        // The country popup is only checked for showing and then dismissed, so the later dialog
        // lookups find the right window.
        conditions.findViewById(R.id.rl_select_country).performClick();
        PopupWindow countries = shadowOf(app()).getLatestPopupWindow();
        assertTrue(countries.isShowing());
        countries.dismiss();
        conditions.findViewById(R.id.rl_select_age).performClick();
        choose(11, 0); // 28 - 不限
        conditions.findViewById(R.id.rl_select_sex).performClick();
        // Position 2 matches the sex value 2 given to the female seeds.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2); // 女

        conditions.findViewById(R.id.rl_select_city).performClick();
        Activity region = open(nextStarted());
        // The region screen is a tab host, and its "adr" child holds the province list.
        Activity provinces = tabChild(region, "adr");
        ListView provinceList = provinces.findViewById(R.id.lv_province);
        // getView builds row 4 directly rather than relying on on-screen children. Clicking its
        // tv_select picks the province and finishes the screen.
        provinceList.getAdapter().getView(4, null, provinceList).findViewById(R.id.tv_select).performClick(); // 上海
        assertTrue(provinces.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(region).getResultCode());
        // Passes the region screen's OK result into the conditions screen, which then updates its
        // city label.
        deliver(conditions, region);
        // The label ends in a space after the province.
        assertEquals("上海 ", text(conditions, R.id.tv_select_city));

        conditions.findViewById(R.id.btn_search).performClick();
        assertTrue(conditions.isFinishing());
        // Searching finishes the conditions screen. Delivering its result to the nearby screen
        // triggers the filtered reload, given time by run(2000).
        deliver(nearby, conditions);
        run(2000);
        List<String> shown = nicks((ListView) nearby.findViewById(R.id.lv_nearby));
        assertTrue(shown.toString(), shown.contains("沪三十"));
        // The shown list is the failure message, so a wrong match names itself.
        assertFalse(shown.toString(), shown.contains("沪二十") || shown.contains("沪先生") || shown.contains("京三十"));
    }

    @Test
    public void searchByIdOpensTheProfileOrSaysThereIsNoSuchUser() {
        UserInfo wanted = registerAndSave("13500007021", "被找");
        registerAndSave("13500007022", "找人");
        Activity mine = openTab("mine");
        mine.findViewById(R.id.rl_search).performClick();
        SearchIDActivity search = open(nextStarted());
        // No registered user has this ID, so the not-found dialog is expected.
        type(search, R.id.et_search, "99999");
        search.findViewById(R.id.btn_search).performClick();
        run(1000);
        assertEquals("没有找到该用户", dialogMessage());
        type(search, R.id.et_search, "" + wanted.getUserID());
        search.findViewById(R.id.btn_search).performClick();
        run(1000);
        assertEquals(wanted.getUserID(), nextStarted().getIntExtra("PersonID", 0));

        // The ID tab of the partner conditions does the same.
        mine.findViewById(R.id.rl_partner_conditions).performClick();
        PartnerConditionActivity conditions = open(nextStarted());
        // Switches the conditions screen to its ID tab, where et_search_id and the same search
        // button are used.
        conditions.findViewById(R.id.rl_filter_by_id).performClick();
        type(conditions, R.id.et_search_id, "" + wanted.getUserID());
        conditions.findViewById(R.id.btn_search).performClick();
        run(1000);
        Intent profile = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(wanted.getUserID(), profile.getIntExtra("PersonID", 0));
    }

    @Test
    public void theMeetListShowsTheDateAndOpensTheOtherProfile() {
        UserInfo other = registerAndSave("13500007031", "约会甲");
        UserInfo me = registerAndSave("13500007032", "约会乙");
        // The other user's message and this user's reply make the one date the meet list shows.
        WebApi.sendUserSay(other.getUserID(), me.getUserID(), "周末见");
        WebApi.getUserReply(me.getUserID(), other.getUserID(), 1);
        openTab("mine").findViewById(R.id.fl_meet_go).performClick();
        Intent intent = nextStarted();
        // The mine tab's meet button sends Meet_type 3, the list titled 我要赴约.
        assertEquals(3, intent.getIntExtra("Meet_type", 0));
        MeetActivity meets = open(intent);
        run(1500);
        assertEquals("我要赴约", text(meets, R.id.toolbar_title));
        ListView list = meets.findViewById(R.id.lv_meet);
        assertEquals(3, list.getAdapter().getCount()); // the refresh header, one date, the footer
        // getView builds row 1, the single date, without depending on layout.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("约会甲", text(row, R.id.tv_nickname2));
        // iv_head2 is the other side's avatar, and clicking it opens that user's profile.
        row.findViewById(R.id.iv_head2).performClick();
        Intent profile = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.getUserID(), profile.getIntExtra("PersonID", 0));
    }

    @Test
    public void noMatchEmptiesTheListTheGridShowsTheSameUsersAndTheIncomeIsKept() {
        // The only seeded user, placed next to where the device is located.
        UserInfo only = user("13500007041", "网格", 2, "西藏", "91.13,29.65", 33);
        registerAndSave("13500007042", "阿藏");
        locate(29.66, 91.14, "西藏", "西藏");
        Activity tabs = mainTabs();
        openTab(tabs, "dynamic");
        NearbyActivity nearby = (NearbyActivity) openTab(tabs, "online");
        run(500);
        ListView list = nearby.findViewById(R.id.lv_nearby);
        assertEquals("网格", rows(list).get(0).getNick());

        // The grid shows the same users and opens the same profile.
        nearby.findViewById(R.id.toolbar_iv_left).performClick();
        GridView grid = ((PullToRefreshGridView) nearby.findViewById(R.id.pull_refresh_gridView)).getRefreshableView();
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.pull_refresh_gridView).getVisibility());
        // The grid has no header row, so its count equals the users under the list's header, and
        // grid position 0 is list position 1.
        assertEquals(rows(list).size(), grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(only.getUserID(), nextStarted().getIntExtra("PersonID", 0));
        nearby.findViewById(R.id.toolbar_iv_left).performClick();

        // Conditions nobody meets empty the list; the income picked stays for the next search.
        nearby.findViewById(R.id.toolbar_tv_right).performClick();
        PartnerConditionActivity conditions = open(nextStarted());
        conditions.findViewById(R.id.rl_select_age).performClick();
        // The only seeded user is 33, so no one can meet this age range.
        choose(43, 43); // 60 - 60
        conditions.findViewById(R.id.rl_monthly_income).performClick();
        choose(3);
        conditions.findViewById(R.id.btn_search).performClick();
        deliver(nearby, conditions);
        run(2000);
        // After the empty search only the header remains, so rows finds no user.
        assertEquals(0, rows(list).size());

        nearby.findViewById(R.id.toolbar_tv_right).performClick();
        conditions = open(nextStarted());
        // The income picked before is shown again when the screen reopens.
        assertEquals("5000-10000元", text(conditions, R.id.tv_monthly_income));
        conditions.findViewById(R.id.btn_search).performClick();
        // Searching again without changes still sends income index 3 in "Post_income". The -1
        // default would mean it is missing.
        assertEquals(3, shadowOf(conditions).getResultIntent().getIntExtra("Post_income", -1));
    }
}
