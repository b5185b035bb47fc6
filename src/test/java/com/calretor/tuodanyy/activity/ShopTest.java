/*
 * Walks the shop, VIP and meet payment screens opened from the mine tab. Payments are answered
 * through AlipayHelper.answerForTest: with null orders stay unpaid, and with "9000" they are paid.
 * The @After method puts null back, so one test's answer does not leak into the next. The helpers
 * chain together: shop opens the canteen, buy goes from a goods position through its detail to the
 * pay screen, and pay taps a pay button before choosePay picks a pay type in the popup. Each test
 * registers its own buyer, and some first add a delivery address through WebApi so the pay screen
 * has one.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.MeetPraiseInfo;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.pay.alipay.AlipayHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 and 17: the shop, VIP and meet payment, from the "me" tab; billing answers unpaid. */
public class ShopTest extends AppTestBase {

    @After
    public void unpaidAgain() {
        // Back to unpaid, the default the other tests rely on.
        AlipayHelper.answerForTest(null);
    }

    /** Clicks the view and opens the screen the click started. */
    private static Activity clickOpen(Activity activity, int id) {
        // Fails here if the view is hidden, since performClick on a hidden view could still fire
        // and hide a layout fault.
        assertTrue(activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
        return follow(3000);
    }

    /** Taps the pay button, then Alipay or WeChat in the pay type sheet. */
    private static void pay(Activity activity, int payButton, int payType) {
        activity.findViewById(payButton).performClick();
        choosePay(payType);
    }

    private static void choosePay(int payType) {
        popup(payType).performClick();
        // The wait lets the payment answer and its toast arrive before the caller checks them.
        run(2000);
    }

    /** From the shop: the goods at the position -> its detail -> buy. */
    private static Activity buy(Activity shop, int position) {
        pick(shop.findViewById(R.id.gv_goods), position);
        Activity detail = follow(1000);
        run(1500);
        // Extra runs around the click give the detail's and the pay screen's loads time to finish.
        Activity pay = clickOpen(detail, R.id.ll_buy_goods);
        run(1500);
        return pay;
    }

    private static Activity shop() {
        Activity shop = clickOpen(openTab("mine"), R.id.rl_canteen);
        run(1500);
        return shop;
    }

    @Test
    public void shopFromTheMeTabOrdersAndPaysUnpaid() {
        UserInfo me = registerAndSave("13800001601", "买家");
        WebApi.addDeliveryAddress(me.getUserID(), "北京", "海淀", "中关村大街1号", "张三", "13900001111");
        Activity shop = shop();
        assertEquals("商城", text(shop, R.id.toolbar_title));
        // The seed has two goods classes.
        assertEquals(2, ((AdapterView<?>) shop.findViewById(R.id.gv_goods_type)).getCount());
        // The first class (flowers) is preselected and its goods are shown.
        assertEquals(1, ((AdapterView<?>) shop.findViewById(R.id.gv_goods)).getCount());
        pick(shop.findViewById(R.id.gv_goods), 0);
        Activity detail = follow(1000);
        run(1500);
        assertEquals("十一枝红玫瑰", text(detail, R.id.tv_goods_title));
        assertEquals("¥99.00", text(detail, R.id.tv_goods_price));
        detail.findViewById(R.id.ll_like_goods).performClick();
        run(1000);
        // One like raises the count from 0 to 1.
        assertEquals("1", text(detail, R.id.tv_likecount));
        deliver(shop, detail);
        AdapterView<?> grid = shop.findViewById(R.id.gv_goods);
        // getView with a null convertView builds a fresh row from the adapter's data, so this
        // checks that the shop really took the like delivered back from the detail.
        assertEquals("1", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_likecount)).getText().toString());
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.lv_goods_pics)).getChildCount());
        Activity topic = clickOpen(detail, R.id.ll_goods_topic);
        // The topic screen is opened for tag 1.
        assertEquals(1, topic.getIntent().getIntExtra("Tagid", 0));
        Activity reviews = clickOpen(detail, R.id.ll_goods_evaluation);
        run(1000);
        assertEquals("商品评价", text(reviews, R.id.toolbar_title));
        // Contact the shopkeeper: a chat with the seed's staff user who sells the goods.
        detail.findViewById(R.id.toolbar_tv_right).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The shopkeeper is the seed's staff user 100.
        assertEquals("100", chat.getStringExtra("userId"));

        Activity pay = clickOpen(detail, R.id.ll_buy_goods);
        run(1500);
        // The address is shown as province, city and detail joined by spaces.
        assertEquals("北京 海淀 中关村大街1号", shown(pay, R.id.tv_delivery_adr));
        pay.findViewById(R.id.tv_goods_plus).performClick();
        // One tap on plus makes the quantity 2, so the total is 2 × 99 = 198.
        assertEquals("立即支付 ¥198", text(pay, R.id.tv_pay));
        pay(pay, R.id.tv_pay, R.id.ll_alipay);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        // An unpaid answer shows a toast and leaves the pay screen open for another try.
        assertFalse(pay.isFinishing());

        // The order is on the server, shown under "mine": one liked, one bought (two roses, 198).
        Activity myGoods = clickOpen(shop, R.id.toolbar_tv_right);
        run(1500);
        assertEquals("1", text(myGoods, R.id.tv_like_goods_count));
        assertEquals("1", text(myGoods, R.id.tv_buy_goods_count));
        Activity bought = clickOpen(myGoods, R.id.rl_buy_goods);
        run(1500);
        AdapterView<?> list = bought.findViewById(R.id.lv_mygoodsdetail);
        // The row at position 1 holds the order: two roses at 99.00 each, 198.00.
        TextView amount = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_goodsamount);
        assertEquals("¥198.00", amount.getText().toString());
        screenshot(bought, "shop-bought");
    }

    @Test
    public void goodsDetailRecreatedBeforeItsGoodsArriveShowsThem() {
        registerAndSave("13800001605", "买家");
        Activity shop = shop();
        pick(shop.findViewById(R.id.gv_goods), 0);
        List<Runnable> loads = new ArrayList<>();
        // Async tasks are queued into loads instead of run, so the goods load is still pending
        // when the screen is recreated.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<GoodsDetailActivity> detail = Robolectric.buildActivity(GoodsDetailActivity.class, nextStarted()).setup();
        // Restores the normal executor, so the rest of the test runs tasks as usual.
        ShadowPausedAsyncTask.reset();
        // a configuration change, such as a new system language, recreates the screen while it loads
        detail.recreate();
        // Running the queued loads only after recreation checks that the new screen instance still
        // receives the goods.
        loads.forEach(Runnable::run);
        run(1500);
        assertEquals("十一枝红玫瑰", text(detail.get(), R.id.tv_goods_title));
    }

    @Test
    public void anAddressIsAddedWithItsRegionAndChosenBeforeTheOrder() throws Exception {
        registerAndSave("13800001602", "新买家");
        Activity pay = buy(shop(), 0);
        assertEquals("请添加收货地址", shown(pay, R.id.tv_delivery_adr));
        // Without an address the server takes no order.
        pay(pay, R.id.tv_pay, R.id.ll_alipay);
        // With no address chosen the order is refused before any payment starts.
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        Activity addresses = clickOpen(pay, R.id.ll_delivery_panel);
        run(1000);
        Activity edit = clickOpen(addresses, R.id.toolbar_tv_right);
        edit.findViewById(R.id.toolbar_tv_right).performClick();
        // Saving without a region is refused with a toast.
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());

        Activity regionTabs = clickOpen(edit, R.id.tv_city);
        Activity region = tabChild(regionTabs, "adr");
        // Province position 2 and city position 3 in the seed's lists give the region asserted
        // below.
        pick(region.findViewById(R.id.lv_province), 2);
        pick(region.findViewById(R.id.lv_city), 3);
        deliver(edit, regionTabs);
        assertEquals("北京 海淀", text(edit, R.id.tv_city));

        type(edit, R.id.et_detail_adr, "中关村大街2号");
        type(edit, R.id.et_consignee, "李四");
        type(edit, R.id.et_contact_tel, "13900002222");
        edit.findViewById(R.id.toolbar_tv_right).performClick();
        run(1500);
        // A successful save closes the edit screen, and its result is then handed to the address
        // list.
        assertTrue(edit.isFinishing());
        deliver(addresses, edit);
        run(1500);
        assertEquals(1, ((AdapterView<?>) addresses.findViewById(R.id.lv_delivery_adr)).getCount());
        pick(addresses.findViewById(R.id.lv_delivery_adr), 0);
        // Picking the new address and delivering it fills all three fields on the pay screen.
        deliver(pay, addresses);
        assertEquals("北京 海淀 中关村大街2号", shown(pay, R.id.tv_delivery_adr));
        assertEquals("李四", shown(pay, R.id.tv_delivery_or_friend_name));
        assertEquals("13900002222", shown(pay, R.id.tv_delivery_phone));
    }

    @Test
    public void freeGoodsAndAPaidAnswerCloseThePayScreen() {
        UserInfo me = registerAndSave("13800001603", "领礼包");
        WebApi.addDeliveryAddress(me.getUserID(), "上海", "徐汇", "漕溪北路1号", "王五", "13900003333");
        Activity shop = shop();
        // The gifts class: the free gift needs no payment.
        pick(shop.findViewById(R.id.gv_goods_type), 1);
        run(1500);
        // Position 1 in that class is the free gift, and position 0 is priced.
        Activity pay = buy(shop, 1);
        pay(pay, R.id.tv_pay, R.id.ll_alipay);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // A priced order closes the screen only when the payment answers paid.
        AlipayHelper.answerForTest("9000");
        pay = buy(shop, 0);
        pay(pay, R.id.tv_pay, R.id.ll_alipay);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void vipFromTheMeTabOrdersAndPaysUnpaid() {
        registerAndSave("13800001604", "想当会员");
        Activity vip = clickOpen(openTab("mine"), R.id.rl_member_center);
        run(1500);
        AdapterView<?> items = vip.findViewById(R.id.lv_vip_type);
        assertEquals(3, items.getCount()); // two items and the footer
        // The footer row at position 2 shows the membership state.
        TextView footer = items.getAdapter().getView(2, null, items).findViewById(R.id.tv_deadline);
        assertEquals("您还不是会员", footer.getText().toString());
        // Picking an item opens the pay type popup directly, so choosePay is used without a pay
        // button.
        pick(vip.findViewById(R.id.lv_vip_type), 1);
        choosePay(R.id.ll_alipay);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        pick(vip.findViewById(R.id.lv_vip_type), 1);
        choosePay(R.id.ll_wxpay);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        // Neither the unpaid answer nor the WeChat failure set an OK result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vip).getResultCode());
        // Only a paid answer reports the purchase to the caller.
        AlipayHelper.answerForTest("9000");
        pick(vip.findViewById(R.id.lv_vip_type), 1);
        choosePay(R.id.ll_alipay);
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
    }

    @Test
    public void meetPaymentRatesTheMeetAndPaysUnpaid() {
        UserInfo her = registerAndSave("13800001605", "小红");
        UserInfo me = registerAndSave("13800001606", "小刚");
        WebApi.sendUserSay(me.getUserID(), her.getUserID(), "周末一起吃饭吧");
        // Creates a said-and-replied meet between the two users, so the meet list has an entry to
        // rate.
        WebApi.getUserReply(her.getUserID(), me.getUserID(), 1);
        Activity meets = clickOpen(openTab("mine"), R.id.fl_meet_pay);
        run(1500);
        assertEquals("我要买单", text(meets, R.id.toolbar_title));
        AdapterView<?> list = meets.findViewById(R.id.lv_meet);
        // Row 1's first button offers the rating.
        TextView rate = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_meet_button1);
        assertEquals("评价", rate.getText().toString());
        rate.performClick();
        Activity praise = follow(1000);
        run(1500);
        assertEquals("小红", text(praise, R.id.tv_matchmaker));
        assertEquals("10元", text(praise, R.id.tv_service_charge));
        praise.findViewById(R.id.iv_mark_score3).performClick();
        type(praise, R.id.et_comment, "很开心");
        pay(praise, R.id.btn_pay, R.id.ll_alipay);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(praise.isFinishing());
        // The rating went to the server with the order.
        MeetPraiseInfo stored = WebApi.getMeetSuccess(me.getUserID(), praise.getIntent().getIntExtra("RecId", 0)).getInfo();
        // The third score star stores a sort of 3.
        assertEquals(3, stored.getSort());
        assertEquals("很开心", stored.getRemarks2());
        AlipayHelper.answerForTest("9000");
        pay(praise, R.id.btn_pay, R.id.ll_alipay);
        assertTrue(praise.isFinishing());
        // A paid answer closes the praise screen and reports RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(praise).getResultCode());
    }
}
