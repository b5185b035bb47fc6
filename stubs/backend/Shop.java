// Stand-in for the app's backend: goods, likes, delivery addresses, goods orders, VIP and meet-rating orders (created unpaid).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.*;

class Shop {
    static void register(BackendServer s) {
        s.on("ECXGetGoodsClass.ashx", r -> put(list(s.seedList("goodsClasses")), "ext",
                s.seedList("goodsClasses").isEmpty() ? "0" : s.seedList("goodsClasses").getJSONObject(0).getString("ClassID")));
        s.on("ECXGetGoodsList.ashx", r -> {
            // classid -1 (the client's first request): the class ECXGetGoodsClass preselects; 0: all goods
            int classId = r.i("classid") == -1 && !s.seedList("goodsClasses").isEmpty()
                    ? s.seedList("goodsClasses").getJSONObject(0).getIntValue("ClassID") : r.i("classid");
            List<JSONObject> list = new ArrayList<>();
            for (Object g : s.seedWhere("goods", classId == 0 ? null : "ClassID", classId)) {
                list.add(goods(s, (JSONObject) g, r.myId()));
            }
            return s.page(r, list);
        });
        s.on("ECXGetGoodsInfo.ashx", r -> {
            JSONObject g = s.seedItem("goods", "GoodsID", r.i("goodsid"));
            return g == null ? code(-1, "商品已下架") : ok(goods(s, g, r.myId()));
        });
        s.on("ECXSetGoodsCollect.ashx", r -> {
            // 1 = now liked, 2 = no longer liked
            if (r.me() == null || s.seedItem("goods", "GoodsID", r.i("goodsid")) == null) {
                return code(-1, "商品已下架");
            }
            JSONArray liked = r.me().getJSONArray("GoodsLikes");
            if (liked.remove((Integer) r.i("goodsid"))) {
                return code(2, "");
            }
            liked.add(r.i("goodsid"));
            return code(1, "");
        });
        s.on("ECXGetGoodsUserCount.ashx", r -> ok(obj("LikeCount", String.valueOf(r.me() == null ? 0
                : r.me().getJSONArray("GoodsLikes").size()), "BuyCount", String.valueOf(myOrders(s, r.myId()).size()))));
        s.on("ECXGetGoodsMine.ashx", r -> {
            // typeid 0 liked goods, 1 my orders
            List<JSONObject> list = new ArrayList<>();
            if (r.me() != null && r.i("typeid") == 0) {
                for (Object id : r.me().getJSONArray("GoodsLikes")) {
                    list.add(0, goods(s, s.seedItem("goods", "GoodsID", (Integer) id), r.myId()));
                }
            } else {
                for (JSONObject order : myOrders(s, r.myId())) {
                    JSONObject o = goods(s, s.seedItem("goods", "GoodsID", order.getIntValue("GoodsID")), r.myId());
                    o.putAll(pick(order, "OrderID", "Num", "Amount", "BuyTime", "Message"));
                    list.add(put(o, "Notice", order.getIntValue("Status") == 100 ? "已完成" : "待付款"));
                }
            }
            return s.page(r, list);
        });
        s.on("GCXGetGoodsBoardA.ashx", r -> code(0, "")); // nothing in the app writes evaluations

        // ---- delivery addresses ----
        s.on("ECXGetUserAdrList.ashx", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : s.addresses) {
                if (a.getIntValue("UserID") == r.myId()) {
                    list.add(0, address(a));
                }
            }
            return put(list(list), "ext", String.valueOf(list.size()));
        });
        s.on("ECXGetUserAdrAdd.ashx", r -> {
            if (r.me() == null) {
                return code(-1, "请重新登录");
            }
            JSONObject a = obj("AdrID", 0, "UserID", r.myId());
            JSONObject answer = saveAddress(r, a);
            if (answer.getIntValue("code") > 0) {
                a.put("AdrID", s.nextId("address"));
                s.addresses.add(a);
            }
            return answer;
        });
        s.on("ECXGetUserAdrMod.ashx", r -> {
            JSONObject a = find(s.addresses, "AdrID", r.i("adrid"));
            return a == null || a.getIntValue("UserID") != r.myId() ? code(-1, "地址不存在") : saveAddress(r, a);
        });
        s.on("ECXGetUserAdrDel.ashx", r -> {
            JSONObject a = find(s.addresses, "AdrID", r.i("adrid"));
            return a != null && a.getIntValue("UserID") == r.myId() && s.addresses.remove(a) ? des(ok(null), "已删除")
                    : code(-1, "地址不存在");
        });

        // ---- orders ----
        s.on("ECXGetGoodsOrder.ashx", r -> {
            // The address an order would go to: the latest one, or AdrID 0 with a prompt in Adr.
            JSONObject latest = null;
            for (JSONObject a : s.addresses) {
                latest = a.getIntValue("UserID") == r.myId() ? a : latest;
            }
            JSONObject o = latest == null ? obj("AdrID", 0, "Adr", "请添加收货地址") : address(latest);
            return ok(put(o, "Remark", "给卖家留言", "Message", "", "BonusMoney", 0));
        });
        s.on("ECXGetGoodsOrderAdd.ashx", r -> {
            // 1 = pay (PayInfo), 100 = done without payment (nothing to pay)
            JSONObject g = s.seedItem("goods", "GoodsID", r.i("goodsid")), a = find(s.addresses, "AdrID", r.i("adrid"));
            if (g == null || a == null || a.getIntValue("UserID") != r.myId()) {
                return code(-1, g == null ? "商品已下架" : "请选择收货地址");
            }
            int num = Math.max(1, r.i("num"));
            BigDecimal amount = new BigDecimal(g.getString("Price")).multiply(new BigDecimal(num))
                    .add(new BigDecimal(r.s("money").isEmpty() ? "0" : r.s("money")));
            JSONObject order = put(order(s, r, amount.toPlainString(), g.getString("GoodsName")), "GoodsID", g.getIntValue("GoodsID"),
                    "AdrID", a.getIntValue("AdrID"), "Num", num, "Amount", amount.toPlainString(), "Message", r.s("remark"),
                    "BuyTime", now());
            if (amount.signum() == 0) {
                order.put("Status", 100);
                return code(100, "领取成功");
            }
            return payInfo(order, g.getString("Des"), r);
        });
        s.on("GCXGetVIPItem.ashx", r -> put(list(s.seedWhere("vipItems", null, 0, "VipPic")), "ext", "开通会员",
                "ext2", "会员可下载专属表情", "ext3", r.me() != null && Users.vip(r.me()) == 1
                        ? "会员有效期至 " + new SimpleDateFormat("yyyy-MM-dd").format(r.me().getLongValue("VipEnd")) : "您还不是会员"));
        s.on("GCXAddVipOrder.ashx", r -> {
            JSONObject item = null;
            for (Object v : s.seedList("vipItems")) {
                item = ((JSONObject) v).getString("VipID").equals(r.s("itemid")) ? (JSONObject) v : item;
            }
            if (item == null || r.me() == null) {
                return code(-1, "该会员套餐已下架");
            }
            JSONObject order = put(order(s, r, item.getString("Price"), item.getString("VipTitle")), "VipID", item.getString("VipID"));
            return payInfo(order, item.getString("VipSummary"), r);
        });
        s.on("FCXMeetOrderAdd.ashx", r -> {
            // Rating a meet (sort, remarks) costs a service charge.
            JSONObject say = find(s.says, "RecID", r.i("recid"));
            if (say == null || say.getIntValue("Status") != 1 || Users.other(say, r.myId()) == 0) {
                return code(-1, "约会记录不存在");
            }
            put(say, "Sort", r.i("sort"), "Remarks", r.s("remarks"));
            JSONObject order = put(order(s, r, String.valueOf(s.seed.getIntValue("meetPraiseMoney")), "约会评价服务费"),
                    "RecID", say.getIntValue("RecID"));
            return payInfo(order, "约会评价", r);
        });
    }

    private static List<JSONObject> myOrders(BackendServer s, int me) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : s.orders) {
            if (o.getIntValue("UserID") == me && o.containsKey("GoodsID")) {
                list.add(0, o);
            }
        }
        return list;
    }

    /** A goods item as the client reads it (GoodsInfo), with the viewer's like. */
    private static JSONObject goods(BackendServer s, JSONObject g, int me) {
        int id = g.getIntValue("GoodsID"), likes = 0, buys = 0;
        for (JSONObject u : s.users.values()) {
            likes += u.getJSONArray("GoodsLikes").contains(id) ? 1 : 0;
        }
        boolean bought = false;
        for (JSONObject order : s.orders) {
            if (order.getIntValue("GoodsID") == id && order.getIntValue("Status") == 100) {
                buys += order.getIntValue("Num");
                bought |= order.getIntValue("UserID") == me;
            }
        }
        JSONObject seller = s.users.get(g.getIntValue("UserID"));
        return put(s.withUrls(g, "Pic", "Pics", "CoverPic"), "LikeCount", likes, "BuyCount", buys, "IsBuy", bought ? 1 : 0,
                "IsLike", s.users.containsKey(me) && s.users.get(me).getJSONArray("GoodsLikes").contains(id) ? 1 : 0,
                "MessageCount", 0, "NickName", seller == null ? "" : seller.getString("NickName"),
                "Face", seller == null ? "" : s.url(seller.getString("Face")));
    }

    private static JSONObject address(JSONObject a) {
        return pick(a, "AdrID", "Name", "Tel", "Province", "City", "Adr");
    }

    private static JSONObject saveAddress(Req r, JSONObject a) {
        if (r.s("name").isEmpty() || r.s("tel").isEmpty() || r.s("adr").isEmpty()) {
            return code(-1, "请填写完整的收货信息");
        }
        for (String k : new String[]{"Name", "Tel", "Province", "City", "Adr"}) {
            a.put(k, r.s(k));
        }
        return des(ok(null), "保存成功");
    }

    private static JSONObject order(BackendServer s, Req r, String money, String title) {
        // Status 0 = unpaid; nothing here marks an order paid.
        JSONObject order = obj("OrderID", "TD" + System.currentTimeMillis() + s.nextId("order"), "UserID", r.myId(),
                "Money", money, "Title", title, "Status", 0);
        s.orders.add(order);
        return order;
    }

    /** PayInfo for an unpaid order; MoneyToken = MD5(salt + the request's timestamp + amount), as the client checks it. */
    private static JSONObject payInfo(JSONObject order, String des, Req r) {
        String money = order.getString("Money");
        return ok(put(pick(order, "OrderID", "Money", "Title"), "Price", money, "GoodsName", order.getString("Title"),
                "GoodsDes", des, "Credit", 0, "PrivateKey", "", "Partner", "", "Seller", "", "WXPartner", "", "WXKey", "",
                "MoneyToken", md5(SIGN_SALT + r.s("timestamp") + money)));
    }
}
