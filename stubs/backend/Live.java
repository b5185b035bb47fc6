// Stand-in for the app's backend: live rooms (each with a chat room of the chat relay), viewers, heartbeats, fly words and room admin.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static backend.BackendServer.*;

class Live {
    static void register(BackendServer s) {
        s.on("ECXLiveAdd.ashx", r -> {
            JSONObject me = r.me();
            if (me == null) {
                return code(-1, "请重新登录");
            }
            if (openRoom(s, r.myId()) > 0) { // a new room ends the old one
                find(s.lives, "ChatID", openRoom(s, r.myId())).put("Open", 0);
            }
            String title = r.s("summary").isEmpty() ? me.getString("NickName") + "的直播" : r.s("summary");
            JSONObject group = ChatRelay.createGroup(s, String.valueOf(r.myId()), title, "", new JSONArray(), 1);
            JSONObject room = obj("ChatID", s.nextId("live"), "HChatID", group.getString("groupId"), "UserID", r.myId(),
                    "TargetID", r.i("personid"), "Title", title, "Viewers", new JSONArray(), "Visits", 0, "Charm", 0, "Open", 1);
            s.lives.add(room);
            return ok(share(s, put(pick(room, "ChatID", "HChatID", "Charm"), "PubUrl", stream(s, room), "Rph", 405, "Rpw", 720,
                    "Rate", 15, "Kbps", 500, "Level", 1, "Gold", me.getIntValue("Gold"), "HeartTime", 10000), room, me));
        });
        s.on("ECXLiveInfo.ashx", r -> {
            JSONObject room = room(s, r);
            if (room == null) {
                return code(-1, "直播已结束");
            }
            JSONObject host = s.users.get(room.getIntValue("UserID"));
            return ok(put(pick(room, "ChatID", "HChatID", "UserID", "Title"), "PlayUrl", stream(s, room),
                    "Face", s.url(host.getString("Face")), "NickName", host.getString("NickName"), "Summary", room.getString("Title"),
                    "UserVip", Users.vip(host), "City", host.getString("City"),
                    "OnlineDes", room.getJSONArray("Viewers").size() + "人在看", "Level", 1, "LiveType", 1));
        });
        s.on("ECXLiveEnter.ashx", r -> {
            JSONObject room = room(s, r), me = r.me();
            if (room == null || me == null) {
                return code(-1, "直播已结束");
            }
            JSONArray viewers = room.getJSONArray("Viewers");
            if (room.getIntValue("UserID") != r.myId() && !viewers.contains(r.myId())) {
                viewers.add(r.myId());
                room.put("Visits", room.getIntValue("Visits") + 1);
            }
            ChatRelay.join(s, room.getString("HChatID"), String.valueOf(r.myId()));
            JSONObject host = s.users.get(room.getIntValue("UserID"));
            JSONArray list = new JSONArray();
            for (Object id : viewers) {
                list.add(obj("UserID", id, "Face", s.url(s.users.get((Integer) id).getString("Face"))));
            }
            int gold = s.seed.getIntValue("shareGold");
            return ok(share(s, obj("Charm", room.getIntValue("Charm"), "UserOnline", viewers.size(),
                    "UserView", room.getIntValue("Visits"), "UserGold", me.getIntValue("Gold"), "UserLevel", 1, "ExitFlag", 0,
                    "WeChat", gold, "QZone", gold, "Sina", gold, "IsInContact", Users.inContact(s, me, host), "IsGift", 1,
                    "EnterDes", me.getString("NickName") + " 进入了直播间", "UserLists", list), room, host));
        });
        s.on("ECXLiveExit.ashx", r -> {
            JSONObject room = room(s, r);
            if (room != null) {
                room.getJSONArray("Viewers").remove((Integer) r.myId());
                ChatRelay.leave(s, room.getString("HChatID"), String.valueOf(r.myId()));
                room.put("Open", room.getIntValue("UserID") == r.myId() ? 0 : 1); // the host leaving ends the room
            }
            return ok(null);
        });
        s.on("ECXLiveHeart.ashx", r -> {
            JSONObject room = room(s, r);
            if (room == null) {
                return code(-1, "直播已结束");
            }
            put(room, "Charm", room.getIntValue("Charm") + Math.max(0, r.i("likecount")), "LastHeart", System.currentTimeMillis());
            return ok(null);
        });
        s.on("ECXLiveFlyWord.ashx", r -> {
            JSONObject room = room(s, r), me = r.me();
            int price = s.seed.getIntValue("flyWordGold");
            if (room == null || me == null || r.s("word").isEmpty() || me.getIntValue("Gold") < price) {
                return code(-1, room == null || me == null ? "直播已结束" : r.s("word").isEmpty() ? "请输入内容" : "金币不足");
            }
            me.put("Gold", me.getIntValue("Gold") - price);
            // The client checks Token against its signValue(code, timestamp).
            return ok(obj("Gold", me.getIntValue("Gold"), "Token", md5(SIGN_SALT + r.s("timestamp") + "1")));
        });
        s.on("ECXLiveAdmin.ashx", r -> {
            JSONObject room = room(s, r), me = r.me();
            if (room == null || me == null || (room.getIntValue("UserID") != r.myId() && me.getIntValue("IsAdmin") != 1)) {
                return code(-1, "没有权限");
            }
            if (r.i("typeid") == 1) { // put out of the room
                room.getJSONArray("Viewers").remove((Integer) r.i("personid"));
                ChatRelay.leave(s, room.getString("HChatID"), r.s("personid"));
            }
            return des(ok(null), "操作成功");
        });
        s.on("ECXLiveUserInfo.ashx", r -> {
            JSONObject u = s.users.get(r.i("personid")), room = room(s, r);
            if (u == null) {
                return code(-1, "用户不存在");
            }
            JSONObject car = find(s.cars, "UserID", u.getIntValue("UserID"));
            JSONObject o = pick(u, "UserID", "City", "NickName", "Sex", "Province");
            for (String k : new String[]{"Face", "Face1", "Face2", "Face3"}) {
                o.put(k, s.url(u.getString(k)));
            }
            return ok(put(o, "UserIDNice", String.valueOf(u.getIntValue("UserID")),
                    "CarModel", car == null ? "" : car.getString("CarBrand") + " " + car.getString("CarModel"),
                    "UserType", room != null && room.getIntValue("UserID") == u.getIntValue("UserID") ? 1 : 0,
                    "IsInContact", Users.inContact(s, r.me(), u)));
        });
    }

    /** The open live room of a user, or 0. */
    static int openRoom(BackendServer s, int userId) {
        for (JSONObject room : s.lives) {
            if (room.getIntValue("UserID") == userId && room.getIntValue("Open") == 1) {
                return room.getIntValue("ChatID");
            }
        }
        return 0;
    }

    private static JSONObject room(BackendServer s, Req r) {
        JSONObject room = find(s.lives, "ChatID", r.i("chatid"));
        return room != null && room.getIntValue("Open") == 1 ? room : null;
    }

    /** The stream's address (no media server runs here: the NodeMedia stand-in does not stream). */
    private static String stream(BackendServer s, JSONObject room) {
        return "rtmp://127.0.0.1:" + s.getPort() + "/live/" + room.getIntValue("ChatID");
    }

    private static JSONObject share(BackendServer s, JSONObject o, JSONObject room, JSONObject host) {
        return put(o, "Notice", "欢迎来到直播间，请文明发言", "ShareTitle", room.getString("Title"),
                "ShareDes", host.getString("NickName") + "正在直播", "ShareUrl", s.baseUrl(), "SharePic", s.url(host.getString("Face")));
    }
}
