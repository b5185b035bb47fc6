package com.calretor.tuodanyy.activity;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.view.pulltorefresh.PullToRefreshGridView;
import com.calretor.tuodanyy.view.wheel.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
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
        UserInfo u = registerAndSave(phone, nick);
        WebApi.updateUserInfo(u.getUserID(), "sex", "" + sex, "", "");
        WebApi.updateUserInfo(u.getUserID(), "birthday", "" + (Calendar.getInstance().get(Calendar.YEAR) - age), "6", "1");
        WebApi.updateUserStatus(RuntimeEnvironment.getApplication(), u.getUserID(), 0, province, province, "", coordinate, "");
        return u;
    }

    /** The device's last fix, as its location service reports it. */
    static void locateDevice(double lat, double lng, String province) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("province", province);
        extras.putString("city", province);
        fix.setExtras(extras);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The users a list shows, below its refresh header row. */
    static List<UserInfo> rows(ListView list) {
        List<UserInfo> users = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof UserInfo) {
                users.add((UserInfo) list.getItemAtPosition(i));
            }
        }
        return users;
    }

    static List<String> nicks(ListView list) {
        List<String> nicks = new ArrayList<>();
        for (UserInfo u : rows(list)) {
            nicks.add(u.getNick());
        }
        return nicks;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks in a wheel popup: the wheels' items, then its confirm button. */
    private static void pick(int... items) {
        ViewGroup root = (ViewGroup) latestPopup().getContentView();
        ViewGroup wheels = (ViewGroup) root.getChildAt(1);
        for (int i = 0; i < items.length; i++) {
            ((WheelView) wheels.getChildAt(i)).setCurrentItem(items[i]);
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
    }

    @Test
    public void nearbyListsTheNearestFirstAndOpensTheProfile() {
        UserInfo near = user("13800001201", "近邻", 2, "北京", "116.4001,39.9001", 30);
        user("13800001202", "远方", 2, "广东", "113.26,23.13", 30); // seen last
        registerAndSave("13800001203", "阿北");
        locateDevice(39.90, 116.40, "北京");

        MainTabActivity tabs = MainTabTest.startMainTabs();
        MainTabTest.openTab(tabs, "dynamic");
        run(1500);
        Activity nearby = MainTabTest.openTab(tabs, "online");
        run(2000);
        ListView list = nearby.findViewById(R.id.lv_nearby);
        List<String> shown = nicks(list);
        assertEquals("近邻", shown.get(0));
        assertTrue(shown.indexOf("远方") > 0);
        screenshot(nearby, "nearby-list");

        list.performItemClick(null, 1, 0);
        Intent profile = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(near.getUserID(), profile.getIntExtra("PersonID", 0));
    }

    @Test
    public void theFilterScreenNarrowsTheListByRegionAgeAndSex() {
        user("13800001211", "沪三十", 2, "上海", "121.47,31.23", 30);
        user("13800001212", "沪二十", 2, "上海", "121.48,31.22", 20);
        user("13800001213", "沪先生", 1, "上海", "121.46,31.24", 30);
        user("13800001214", "京三十", 2, "北京", "116.20,40.00", 30);
        registerAndSave("13800001215", "阿南");
        MainTabActivity tabs = MainTabTest.startMainTabs();
        NearbyActivity nearby = (NearbyActivity) MainTabTest.openTab(tabs, "online");
        run(1500);
        nearby.findViewById(R.id.toolbar_tv_right).performClick();
        Intent filter = nextStarted();
        PartnerConditionActivity conditions = open(filter);

        conditions.findViewById(R.id.rl_select_country).performClick();
        assertTrue(latestPopup().isShowing());
        latestPopup().dismiss();
        conditions.findViewById(R.id.rl_select_age).performClick();
        pick(11, 0); // 28 - 不限
        conditions.findViewById(R.id.rl_select_sex).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2); // 女

        conditions.findViewById(R.id.rl_select_city).performClick();
        TabActivity region = open(nextStarted());
        TabHost tabHost = region.getTabHost();
        AdrActivity provinces = open(shadowOf(shadowOf(tabHost).getSpecByTag("adr")).getContentAsIntent());
        shadowOf(provinces).setParent(region);
        ListView provinceList = provinces.findViewById(R.id.lv_province);
        provinceList.getAdapter().getView(4, null, provinceList).findViewById(R.id.tv_select).performClick(); // 上海
        assertTrue(provinces.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(region).getResultCode());
        shadowOf(conditions).receiveResult(shadowOf(conditions).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(region).getResultIntent());
        assertEquals("上海 ", ((TextView) conditions.findViewById(R.id.tv_select_city)).getText().toString());

        conditions.findViewById(R.id.btn_search).performClick();
        assertTrue(conditions.isFinishing());
        shadowOf(nearby).receiveResult(filter, Activity.RESULT_OK, shadowOf(conditions).getResultIntent());
        run(2000);
        List<String> shown = nicks((ListView) nearby.findViewById(R.id.lv_nearby));
        assertTrue(shown.toString(), shown.contains("沪三十"));
        assertFalse(shown.toString(), shown.contains("沪二十") || shown.contains("沪先生") || shown.contains("京三十"));
    }

    @Test
    public void searchByIdOpensTheProfileOrSaysThereIsNoSuchUser() {
        UserInfo wanted = registerAndSave("13800001221", "被找");
        registerAndSave("13800001222", "找人");
        MainTabActivity tabs = MainTabTest.startMainTabs();
        Activity mine = MainTabTest.openTab(tabs, "mine");
        run(1000);
        mine.findViewById(R.id.rl_search).performClick();
        SearchIDActivity search = open(nextStarted());
        ((EditText) search.findViewById(R.id.et_search)).setText("99999");
        search.findViewById(R.id.btn_search).performClick();
        run(1000);
        assertEquals("没有找到该用户", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) search.findViewById(R.id.et_search)).setText("" + wanted.getUserID());
        search.findViewById(R.id.btn_search).performClick();
        run(1000);
        assertEquals(wanted.getUserID(), nextStarted().getIntExtra("PersonID", 0));

        // The ID tab of the partner conditions does the same.
        mine.findViewById(R.id.rl_partner_conditions).performClick();
        PartnerConditionActivity conditions = open(nextStarted());
        conditions.findViewById(R.id.rl_filter_by_id).performClick();
        ((EditText) conditions.findViewById(R.id.et_search_id)).setText("" + wanted.getUserID());
        conditions.findViewById(R.id.btn_search).performClick();
        run(1000);
        Intent profile = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(wanted.getUserID(), profile.getIntExtra("PersonID", 0));
    }

    @Test
    public void theMeetListShowsTheDateAndOpensTheOtherProfile() {
        UserInfo other = registerAndSave("13800001231", "约会甲");
        UserInfo me = registerAndSave("13800001232", "约会乙");
        WebApi.sendUserSay(other.getUserID(), me.getUserID(), "周末见");
        WebApi.getUserReply(me.getUserID(), other.getUserID(), 1);
        MainTabActivity tabs = MainTabTest.startMainTabs();
        Activity mine = MainTabTest.openTab(tabs, "mine");
        run(1000);
        mine.findViewById(R.id.fl_meet_go).performClick();
        Intent intent = nextStarted();
        assertEquals(3, intent.getIntExtra("Meet_type", 0));
        MeetActivity meets = open(intent);
        run(1500);
        assertEquals("我要赴约", ((TextView) meets.findViewById(R.id.toolbar_title)).getText().toString());
        ListView list = meets.findViewById(R.id.lv_meet);
        assertEquals(3, list.getAdapter().getCount()); // the refresh header, one date, the footer
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("约会甲", ((TextView) row.findViewById(R.id.tv_nickname2)).getText().toString());
        row.findViewById(R.id.iv_head2).performClick();
        Intent profile = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.getUserID(), profile.getIntExtra("PersonID", 0));
    }

    @Test
    public void noMatchEmptiesTheListTheGridShowsTheSameUsersAndTheIncomeIsKept() {
        UserInfo only = user("13800001241", "网格", 2, "西藏", "91.13,29.65", 33);
        registerAndSave("13800001242", "阿藏");
        locateDevice(29.66, 91.14, "西藏");
        MainTabActivity tabs = MainTabTest.startMainTabs();
        MainTabTest.openTab(tabs, "dynamic");
        run(1500);
        NearbyActivity nearby = (NearbyActivity) MainTabTest.openTab(tabs, "online");
        run(2000);
        ListView list = nearby.findViewById(R.id.lv_nearby);
        assertEquals("网格", rows(list).get(0).getNick());

        // The grid shows the same users and opens the same profile.
        nearby.findViewById(R.id.toolbar_iv_left).performClick();
        GridView grid = ((PullToRefreshGridView) nearby.findViewById(R.id.pull_refresh_gridView)).getRefreshableView();
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.pull_refresh_gridView).getVisibility());
        assertEquals(rows(list).size(), grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(only.getUserID(), nextStarted().getIntExtra("PersonID", 0));
        nearby.findViewById(R.id.toolbar_iv_left).performClick();

        // Conditions nobody meets empty the list; the income picked stays for the next search.
        nearby.findViewById(R.id.toolbar_tv_right).performClick();
        Intent filter = nextStarted();
        PartnerConditionActivity conditions = open(filter);
        conditions.findViewById(R.id.rl_select_age).performClick();
        pick(43, 43); // 60 - 60
        conditions.findViewById(R.id.rl_monthly_income).performClick();
        pick(3);
        conditions.findViewById(R.id.btn_search).performClick();
        shadowOf(nearby).receiveResult(filter, Activity.RESULT_OK, shadowOf(conditions).getResultIntent());
        run(2000);
        assertEquals(0, rows(list).size());

        nearby.findViewById(R.id.toolbar_tv_right).performClick();
        filter = nextStarted();
        conditions = open(filter);
        assertEquals("5000-10000元", ((TextView) conditions.findViewById(R.id.tv_monthly_income)).getText().toString());
        conditions.findViewById(R.id.btn_search).performClick();
        assertEquals(3, shadowOf(conditions).getResultIntent().getIntExtra("Post_income", -1));
    }
}
