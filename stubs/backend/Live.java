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
                    "TargetID", r.i("personid"), "Title", title, "Viewers", new JSONArray(), "Admins", new JSONArray(), "Visits", 0, "Charm", 0, "Open", 1);
            s.lives.add(room);
            return ok(share(s, put(pick(room, "ChatID", "HChatID"), "Charm", me.getIntValue("Charm"), "PubUrl", stream(s, room), "Rph", 405, "Rpw", 720,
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
                    "OnlineDes", room.getJSONArray("Viewers").size() + "人在看", "Level", 1,
                    "LiveType", room.getIntValue("TargetID") > 0 ? 1 : 0)); // 1: a live for one user (the client hides sharing)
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
            return ok(share(s, obj("Charm", host.getIntValue("Charm"), "UserOnline", viewers.size(),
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
                // The client sends no leave (LID 6) or end (LID 7) message itself.
                ChatRelay.tell(s, room.getString("HChatID"), r.s("userid"), "", room.getIntValue("Open") == 1
                        ? obj("LID", "6", "UserID", r.s("userid")) : obj("LID", "7"));
            }
            return ok(null);
        });
        s.on("ECXLiveHeart.ashx", r -> {
            JSONObject room = room(s, r);
            if (room == null) {
                return code(-1, "直播已结束");
            }
            put(room, "Likes", r.i("likecount"), "LastHeart", System.currentTimeMillis()); // the likes so far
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
        // typeid as LiveActivity sends it: 1/2 set/revoke a room admin, 3 (host) and 4 (room admin) put out, 5 close, 6 warn (staff)
        s.on("ECXLiveAdmin.ashx", r -> {
            JSONObject room = room(s, r), me = r.me();
            int type = r.i("typeid"), role = room == null || me == null ? 0 : role(room, me);
            if (type < 1 || type > 6 || role == 0 || (type <= 3 && role != 1) || (type == 4 && role != 2) || (type >= 5 && role != 3)
                    || (type <= 4 && r.i("personid") == room.getIntValue("UserID"))) {
                return code(-1, "没有权限");
            }
            JSONObject target = s.users.get(r.i("personid"));
            String name = target == null ? "" : target.getString("NickName"), group = room.getString("HChatID");
            if (type <= 2) {
                room.getJSONArray("Admins").remove((Integer) r.i("personid"));
                if (type == 1) {
                    room.getJSONArray("Admins").add(r.i("personid"));
                }
            } else if (type <= 4) {
                ChatRelay.tell(s, group, r.s("userid"), name + "被请出了直播间", obj("LID", "99", "TID", "1", "UID", r.s("personid")));
                room.getJSONArray("Viewers").remove((Integer) r.i("personid"));
                ChatRelay.leave(s, group, r.s("personid"));
            } else if (type == 5) {
                room.put("Open", 0);
                ChatRelay.tell(s, group, r.s("userid"), "", obj("LID", "7"));
            } else {
                ChatRelay.tell(s, group, r.s("userid"), "系统警告：请主播文明直播", obj("LID", "99"));
            }
            return des(ok(null), "操作成功");
        });
        // A gift to the host: the gift's gold moves to the host's charm; the room is told the charm (LID 99, TID 2).
        s.on("ECXLiveGift.ashx", r -> {
            JSONObject room = room(s, r), me = r.me(), gift = s.seedItem("gifts", "GiftID", r.i("giftid"));
            if (room == null || me == null || gift == null) {
                return code(-1, room == null ? "直播已结束" : "礼物不存在");
            }
            int gold = gift.getIntValue("Gold");
            if (me.getIntValue("Gold") < gold) {
                return code(-9, "金币不足");
            }
            JSONObject host = s.users.get(room.getIntValue("UserID"));
            me.put("Gold", me.getIntValue("Gold") - gold);
            host.put("Charm", host.getIntValue("Charm") + gold);
            room.put("Charm", room.getIntValue("Charm") + gold);
            ChatRelay.tell(s, room.getString("HChatID"), r.s("userid"), host.getString("NickName") + "魅力+" + gold,
                    obj("LID", "99", "TID", "2", "UID", String.valueOf(gold)));
            return ok(obj("Gold", me.getIntValue("Gold"), "Level", 1));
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
                    "UserType", room == null || r.me() == null || r.me() == u ? 0 : role(room, r.me()), // what the asker may do
                    "IsInContact", Users.inContact(s, r.me(), u)));
        });
    }

    /** The asker's part in a room, as LiveAdminDialog shows it: 1 host, 2 room admin, 3 staff, 0 none. */
    private static int role(JSONObject room, JSONObject me) {
        int id = me.getIntValue("UserID");
        return room.getIntValue("UserID") == id ? 1 : room.getJSONArray("Admins").contains(id) ? 2 : me.getIntValue("IsAdmin") == 1 ? 3 : 0;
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
