// Stand-in for the app's backend: user profiles, search, contacts, greetings and meets, blacklist, chat groups as users.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static backend.BackendServer.*;

class Users {
    /** The details line of a user's page and rows: field and unit. */
    private static final String[][] INFO = {{"Height", "cm"}, {"Weight", "kg"}, {"Atom", ""}, {"Job", ""},
            {"Income", ""}, {"Education", ""}, {"Marry", ""}, {"House", ""}, {"Car", ""}, {"HCity", ""}};

    static void register(BackendServer s) {
        s.on("GCXGetUserInfo.ashx", r -> {
            JSONObject u = s.users.get(r.i("personid"));
            if (u == null) {
                return code(-1, "用户不存在");
            }
            if (r.me() != null && r.me() != u) {
                s.visits.add(0, obj("UserID", r.myId(), "PersonID", u.getIntValue("UserID"), "Time", now()));
            }
            return ok(full(s, u, r.me()));
        });
        // Who looked at my profile, newest first, once each (UserApi.getSeenMyList).
        s.on("FCXGetSeenMeList.ashx", r -> {
            List<JSONObject> rows = new ArrayList<>();
            List<Integer> seen = new ArrayList<>();
            for (JSONObject v : s.visits) {
                if (v.getIntValue("PersonID") == r.myId() && !seen.contains(v.getIntValue("UserID"))) {
                    seen.add(v.getIntValue("UserID"));
                    rows.add(put(row(s, s.users.get(v.getIntValue("UserID")), r.me()), "Title", v.getString("Time")));
                }
            }
            return s.page(r, rows);
        });
        s.on("DCXGetUserTag.ashx", r -> {
            JSONObject u = s.users.get(r.i("personid"));
            List<JSONObject> tags = new ArrayList<>();
            if (u != null && !u.getString("Tag").isEmpty()) {
                List<String> colors = split(u.getString("TagColor"));
                for (String name : split(u.getString("Tag"))) {
                    tags.add(obj("Name", name, "Color", colors.get(tags.size() % colors.size()), "Face", s.url(u.getString("Face")),
                            "Time", u.getString("TagTime"), "From", u.getString("NickName")));
                }
            }
            return list(tags);
        });
        s.on("FCXGetUserList.ashx", r -> search(s, r));
        s.on("DCXUserSearch.ashx", r -> s.users.get(r.i("personid")) == null ? code(-1, "没有找到该用户") : ok(null));
        s.on("DCXGetUserContact.ashx", r -> {
            List<JSONObject> rows = new ArrayList<>();
            String key = r.s("key");
            for (Object id : r.me() == null ? new JSONArray() : r.me().getJSONArray("Contacts")) {
                JSONObject u = s.users.get((Integer) id);
                if (key.isEmpty() || u.getString("NickName").contains(key) || key.equals(id.toString())) {
                    rows.add(row(s, u, r.me()));
                }
            }
            return list(rows);
        });
        s.on("DCXGetUserArray.ashx", r -> {
            // Chat names: user ids, and group ids after a "Q" (rows with UserID 0 carry XGroupID).
            List<JSONObject> rows = new ArrayList<>();
            for (String id : split(r.s("userids"))) {
                id = id.startsWith("Q") ? id.substring(1) : id;
                JSONObject g = ChatRelay.group(s, id);
                JSONObject u = g == null && id.matches("\\d{1,9}") ? s.users.get(Integer.parseInt(id)) : null;
                if (u != null) {
                    rows.add(row(s, u, r.me()));
                } else if (g != null) {
                    rows.add(obj("UserID", 0, "XGroupID", id, "GroupID", number(id), "NickName", g.getString("name"),
                            "Sign", g.getString("desc"), "Face", ""));
                }
            }
            return list(rows);
        });
        s.on("DCXGetGroupByID.ashx", r -> {
            JSONObject g = ChatRelay.group(s, r.s("hgroupid"));
            if (g == null) {
                return code(-1, "群组不存在");
            }
            JSONObject owner = s.users.get(number(g.getString("owner")));
            boolean member = g.getJSONArray("members").contains(String.valueOf(r.myId()));
            JSONObject o = obj("GroupID", number(g.getString("groupId")), "HGroupID", g.getString("groupId"),
                    "Name", g.getString("name"), "Summary", g.getString("desc"), "GroupMaxCount", "500",
                    "GroupUserCount", g.getJSONArray("members").size(), "UserCategory", member ? 1 : 0,
                    "GroupCanJoin", 1, "CanJoin", 1, "CanInvite", member ? 1 : 0, "Level", 1, "Pics", new JSONArray());
            if (owner != null) {
                put(o, "GroupAdminID", owner.getIntValue("UserID"), "GroupAdminName", owner.getString("NickName"),
                        "GroupAdminFace", s.url(owner.getString("Face")), "Face", s.url(owner.getString("Face")),
                        "Province", owner.getString("Province"), "City", owner.getString("City"),
                        "UserCategoryAdmin", owner.getIntValue("UserID") == r.myId() ? 1 : 0);
            }
            return ok(o);
        });
        s.on("ECXUserDel.ashx", r -> {
            JSONObject me = r.me(), u = s.users.get(r.i("personid"));
            if (me == null || u == null) {
                return code(-1, "用户不存在");
            }
            me.getJSONArray("Contacts").remove((Integer) u.getIntValue("UserID"));
            u.getJSONArray("Contacts").remove((Integer) me.getIntValue("UserID"));
            return des(ok(null), "已删除好友");
        });
        s.on("GCXUserDone.ashx", r -> {
            // A greeting: a meet request the other user accepts or refuses (GCXUserReply).
            JSONObject me = r.me(), u = s.users.get(r.i("personid"));
            if (me == null || u == null || me == u) {
                return code(-1, "用户不存在");
            }
            if (u.getJSONArray("Black").contains(me.getIntValue("UserID"))) {
                return code(-1, "对方已将你加入黑名单");
            }
            s.says.add(0, obj("RecID", s.nextId("say"), "UserID", r.myId(), "UserID2", u.getIntValue("UserID"),
                    "Say", r.s("say"), "Status", contact(me, u) ? 1 : 0, "Sort", 0, "Remarks", "", "CreateTime", now()));
            return des(ok(null), "已发送");
        });
        s.on("GCXUserReply.ashx", r -> {
            JSONObject me = r.me(), u = s.users.get(r.i("personid"));
            JSONObject say = u == null ? null : pendingSay(s, u.getIntValue("UserID"), r.myId());
            if (me == null || say == null) {
                return code(-1, "没有待处理的请求");
            }
            boolean accept = r.i("typeid") == 1;
            say.put("Status", accept ? 1 : -1);
            if (accept && !contact(me, u)) {
                me.getJSONArray("Contacts").add(u.getIntValue("UserID"));
                u.getJSONArray("Contacts").add(me.getIntValue("UserID"));
            }
            return ok(obj("ChatFlag", accept ? 1 : -2, "ChatDes", accept ? "" : "你已拒绝对方"));
        });
        s.on("GCXGetUserDistance.ashx", r -> {
            JSONObject me = r.me(), u = s.users.get(r.i("personid"));
            if (me == null || u == null) {
                return code(-1, "用户不存在");
            }
            // -2 cannot chat, -1 the other's greeting waits for accept/refuse, 1 can chat.
            JSONObject say = pendingSay(s, u.getIntValue("UserID"), me.getIntValue("UserID"));
            boolean blocked = u.getJSONArray("Black").contains(me.getIntValue("UserID"));
            boolean blocking = me.getJSONArray("Black").contains(u.getIntValue("UserID"));
            return ok(obj("Distance", distance(me, u), "IsFriends", contact(me, u) ? 1 : 0, "IsInContact", inContact(s, me, u),
                    "Title", u.getString("NickName"), "Remind", "说点什么吧", "NewEmoji", s.seedList("emojiPacks").size(),
                    "ChatFlag", blocked || blocking ? -2 : say != null ? -1 : 1,
                    "ChatDes", blocked ? "对方已将你加入黑名单" : blocking ? "你已将对方加入黑名单"
                            : say != null ? u.getString("NickName") + "：" + say.getString("Say") : ""));
        });
        s.on("DCXUserMsgGetting.ashx", r -> {
            JSONObject me = r.me();
            return ok(obj("Value", me != null && me.getJSONArray("Black").contains(r.i("itemid")) ? 1 : 0,
                    "DTValue", me != null && me.getJSONArray("Shield").contains(r.i("itemid")) ? 1 : 0));
        });
        s.on("DCXUserMsgSetting.ashx", r -> {
            // flag 0: blacklist (the relay then refuses their messages), 3: hide their dynamics.
            JSONObject me = r.me();
            if (me == null || s.users.get(r.i("itemid")) == null || (r.i("flag") != 0 && r.i("flag") != 3)) {
                return code(-1, "设置失败");
            }
            JSONArray set = me.getJSONArray(r.i("flag") == 0 ? "Black" : "Shield");
            set.remove((Integer) r.i("itemid"));
            if (r.i("value") == 1) {
                set.add(r.i("itemid"));
            }
            return ok(null);
        });
        s.on("FCXGetMeetList.ashx", r -> meetPage(s, r, 0));
        s.on("FCXGetMeetMeList.ashx", r -> meetPage(s, r, 1));
        s.on("FCXGetWeMeetList.ashx", r -> meetPage(s, r, 2));
        s.on("FCXGetSortList.ashx", r -> meetPage(s, r, 3));
        s.on("FCXGetSuccess.ashx", r -> {
            JSONObject say = find(s.says, "RecID", r.i("recid"));
            if (say == null || say.getIntValue("Status") != 1 || other(say, r.myId()) == 0) {
                return code(-1, "约会记录不存在");
            }
            JSONObject u = s.users.get(other(say, r.myId()));
            return ok(obj("UserID", u.getIntValue("UserID"), "NickName", u.getString("NickName"), "Face", s.url(u.getString("Face")),
                    "Sort", say.getIntValue("Sort"), "Money", s.seed.getIntValue("meetPraiseMoney"), "IsWX", 0,
                    "Remarks1", "说说这次约会的感受", "Remarks2", say.getString("Remarks"), "Button", "提交评价"));
        });
    }

    // ---- views of a user ----

    static int vip(JSONObject u) {
        return u.getLongValue("VipEnd") > System.currentTimeMillis() ? 1 : 0;
    }

    static int age(JSONObject u) {
        int year = u.getIntValue("BirthYear");
        return year > 0 ? Calendar.getInstance().get(Calendar.YEAR) - year : 0;
    }

    static int percent(JSONObject u) {
        String[] keys = {"Face", "Sign", "Province", "Job", "Tag", "Height", "Marry", "Education", "Income", "UserAudioFile"};
        int n = 0;
        for (String k : keys) {
            n += u.getString(k).isEmpty() ? 0 : 1;
        }
        return n * 100 / keys.length;
    }

    static boolean contact(JSONObject me, JSONObject u) {
        return me != null && me.getJSONArray("Contacts").contains(u.getIntValue("UserID"));
    }

    /** 2 = contact, 1 = my greeting waits for an answer, 0 = none. */
    static int inContact(BackendServer s, JSONObject me, JSONObject u) {
        return contact(me, u) ? 2 : me != null && pendingSay(s, me.getIntValue("UserID"), u.getIntValue("UserID")) != null ? 1 : 0;
    }

    static JSONObject pendingSay(BackendServer s, int from, int to) {
        for (JSONObject say : s.says) {
            if (say.getIntValue("UserID") == from && say.getIntValue("UserID2") == to && say.getIntValue("Status") == 0) {
                return say;
            }
        }
        return null;
    }

    /** Distance between two users' last reported coordinates ("lng,lat"), or "". */
    static String distance(JSONObject a, JSONObject b) {
        double m = meters(a.getString("Coordinate"), b.getString("Coordinate"));
        return m < 0 ? "" : m < 1000 ? (int) m + "m" : String.format("%.1fkm", m / 1000);
    }

    static double meters(String c1, String c2) {
        try {
            List<String> p = split(c1), q = split(c2);
            return meters(Double.parseDouble(p.get(1)), Double.parseDouble(p.get(0)), Double.parseDouble(q.get(1)),
                    Double.parseDouble(q.get(0)));
        } catch (Exception e) {
            return -1;
        }
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** The full profile (login, register, a user's page). The secret and the phone go only to the user. */
    static JSONObject full(BackendServer s, JSONObject u, JSONObject viewer) {
        boolean self = viewer == u;
        JSONObject o = pick(u, "UserID", "Province", "City", "NickName", "Sign", "BirthYear", "BirthMonth", "BirthDay", "Sex",
                "UserAudioSec", "Intro", "Job", "SongName", "ArtistName", "SongUrl", "SongTime", "Love", "VID", "Tag", "Height",
                "TagColor", "Income", "IsAdmin", "IsTD");
        put(Account.urls(s, o, u), "UserSecret", self ? u.getString("UserSecret") : "", "Phone", self ? u.getString("Phone") : "",
                "Age", age(u), "UserVip", vip(u), "Distance", viewer == null || self ? "" : distance(viewer, u),
                "PicCount", Dynamics.byUser(s, u.getIntValue("UserID"), 0).size(), "IsFriends", contact(viewer, u) ? 1 : 0,
                "IsInContact", self ? 0 : inContact(s, viewer, u), "ChatID", Live.openRoom(s, u.getIntValue("UserID")),
                "Type", 3, "Title", "打个招呼", "Notice", "你好，很高兴认识你！",
                "Button", self ? "" : contact(viewer, u) ? "发消息" : "打招呼", "ButtonColor", "#ff7f9e",
                "Button1", "已打招呼", "ButtonColor1", "#cccccc", "ShareTitle", u.getString("NickName"),
                "ShareDes", u.getString("Sign"), "SharePic", s.url(u.getString("Face")), "ShareUrl", s.baseUrl(), "UserSVip", 0);
        JSONArray faces = faces(s, u), tags = new JSONArray();
        List<String> colors = split(u.getString("TagColor"));
        for (String t : u.getString("Tag").isEmpty() ? new ArrayList<String>() : split(u.getString("Tag"))) {
            tags.add(obj("Name", t, "Color", colors.get(tags.size() % colors.size())));
        }
        return put(o, "Faces", faces, "FriendTag", tags, "FriendTagCount", String.valueOf(tags.size()),
                "UserInfor", details(u), "Lover", wishes(u));
    }

    private static JSONArray faces(BackendServer s, JSONObject u) {
        JSONArray faces = new JSONArray();
        for (String k : new String[]{"Face", "Face1", "Face2", "Face3"}) {
            if (!u.getString(k).isEmpty()) {
                faces.add(s.url(u.getString(k)));
            }
        }
        return faces;
    }

    /** UserInfor: the filled profile values with their units, in one line. */
    static String details(JSONObject u) {
        List<String> parts = new ArrayList<>();
        for (String[] row : INFO) {
            if (!u.getString(row[0]).isEmpty()) {
                parts.add(u.getString(row[0]) + row[1]);
            }
        }
        return String.join(" | ", parts);
    }

    /** Lover: the partner conditions the user set, in one line; unset and "不限" ones left out. */
    static String wishes(JSONObject u) {
        List<String> parts = new ArrayList<>();
        parts.add(range(u, "NAge", "岁"));
        parts.add(range(u, "NHeight", "cm"));
        parts.add(u.getString("NEducation"));
        parts.add(u.getString("NIncome"));
        parts.add((u.getString("NProvince") + " " + u.getString("NCity")).trim());
        parts.removeIf(p -> p.isEmpty() || p.equals("不限"));
        return String.join(" ", parts);
    }

    /** A from-to condition; 0 leaves that end open. */
    private static String range(JSONObject u, String key, String unit) {
        int from = number(u.getString(key + "From")), to = number(u.getString(key + "To"));
        return from == 0 && to == 0 ? "" : from == 0 ? to + unit + "以下" : to == 0 ? from + unit + "以上" : from + "-" + to + unit;
    }

    /** A row of a user list. */
    static JSONObject row(BackendServer s, JSONObject u, JSONObject viewer) {
        JSONObject car = find(s.cars, "UserID", u.getIntValue("UserID"));
        int pics = faces(s, u).size();
        return put(pick(u, "UserID", "NickName", "Sign", "Sex", "VID", "Tag", "TagColor"), "Face", s.url(u.getString("Face")),
                "Pic", s.url(u.getString("Face1").isEmpty() ? u.getString("Face") : u.getString("Face1")),
                "CarModel", car == null ? "" : car.getString("CarBrand") + " " + car.getString("CarModel"), "Age", age(u),
                "Distance", viewer == null ? "" : distance(viewer, u), "UserVip", vip(u), "GroupID", 0,
                "Location", (u.getString("Province") + " " + u.getString("City")).trim(),
                "Online", System.currentTimeMillis() - u.getLongValue("LastSeen") < 10 * 60 * 1000 ? 1 : 0,
                "Title", details(u), "Lover", wishes(u), "PicDes", pics == 0 ? "" : pics + "张照片",
                "DisDes", (u.getString("NickName") + " " + (viewer == null ? "" : distance(viewer, u))).trim());
    }

    static int number(String s) {
        String digits = s.replaceAll("^\\D*(\\d{0,9}).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static JSONObject search(BackendServer s, Req r) {
        JSONObject me = r.me();
        List<JSONObject> found = new ArrayList<>();
        JSONArray incomes = s.seedList("incomes"); // nincome: the dialog's index, 0 is "any"
        for (JSONObject u : s.users.values()) {
            int age = age(u), height = number(u.getString("Height"));
            if (u != me && u.getIntValue("UserID") >= 10000 && u.getIntValue("Frozen") == 0
                    && !(me != null && u.getJSONArray("Black").contains(me.getIntValue("UserID")))
                    && (r.i("nage1") == 0 || age >= r.i("nage1")) && (r.i("nage2") == 0 || age <= r.i("nage2"))
                    && (number(r.s("nheight1")) == 0 || height >= number(r.s("nheight1")))
                    && (number(r.s("nheight2")) == 0 || height <= number(r.s("nheight2")))
                    && matches(r, "nprovince", u, "Province") && matches(r, "ncity", u, "City")
                    && matches(r, "nhprovince", u, "HProvince") && matches(r, "nhcity", u, "HCity")
                    && matches(r, "nmarry", u, "Marry") && matches(r, "nhouse", u, "House") && matches(r, "ncar", u, "Car")
                    && (r.i("nsex") <= 0 || u.getIntValue("Sex") == r.i("nsex"))
                    && (r.i("nincome") <= 0 || r.i("nincome") > incomes.size() || incomes.getString(r.i("nincome") - 1).equals(u.getString("Income")))) {
                found.add(u);
            }
        }
        // Nearest first when the caller's place is known, then those of no known place, the latest seen first.
        String here = r.s("coordinate").isEmpty() && me != null ? me.getString("Coordinate") : r.s("coordinate");
        found.sort((a, b) -> {
            double da = meters(here, a.getString("Coordinate")), db = meters(here, b.getString("Coordinate"));
            return da < 0 && db < 0 ? Long.compare(b.getLongValue("LastSeen"), a.getLongValue("LastSeen"))
                    : da < 0 || db < 0 ? Boolean.compare(da < 0, db < 0) : Double.compare(da, db);
        });
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : found) {
            rows.add(row(s, u, me));
        }
        return put(s.page(r, rows), "ext", "1", "ext2", "共" + rows.size() + "人");
    }

    private static boolean matches(Req r, String field, JSONObject u, String key) {
        String wanted = r.s(field);
        return wanted.isEmpty() || wanted.equals("不限") || wanted.equals("0") || wanted.equals(u.getString(key));
    }

    static int other(JSONObject say, int me) {
        return say.getIntValue("UserID") == me ? say.getIntValue("UserID2")
                : say.getIntValue("UserID2") == me ? say.getIntValue("UserID") : 0;
    }

    /** Meets of a user: 0 sent, 1 received, 2 accepted (to go), 3 accepted (to pay and rate). */
    static List<JSONObject> meets(BackendServer s, int me, int kind) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject say : s.says) {
            boolean mine = other(say, me) != 0;
            if ((kind == 0 && say.getIntValue("UserID") == me) || (kind == 1 && say.getIntValue("UserID2") == me)
                    || (kind >= 2 && mine && say.getIntValue("Status") == 1)) {
                list.add(say);
            }
        }
        return list;
    }

    /** A meet list: UserID is always the viewer (whose name and phone the accept dialog fills in), UserID2 the other. */
    private static JSONObject meetPage(BackendServer s, Req r, int kind) {
        JSONObject me = r.me();
        if (me == null) {
            return code(-1, "请重新登录");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject say : meets(s, r.myId(), kind)) {
            JSONObject u = s.users.get(other(say, r.myId()));
            int status = say.getIntValue("Status"), sort = say.getIntValue("Sort");
            boolean rate = kind == 3, answer = kind == 1 && status == 0;
            rows.add(obj("RecID", say.getIntValue("RecID"), "UserID", r.myId(), "UserID2", u.getIntValue("UserID"),
                    "Face", s.url(me.getString("Face")), "NFace", s.url(u.getString("Face")), "UserName", me.getString("NickName"),
                    "NUserName", u.getString("NickName"), "MobilePhone", me.getString("Phone"), "Title", say.getString("Say"),
                    "CreateTime", say.getString("CreateTime"), "ContactTitle", "留下联系方式",
                    "Attention", "对方将看到你的称呼和手机号", "Type", rate ? 1 : 0,
                    "Button", rate ? "评价" : status == 1 ? (sort > 0 ? "已评价" : "已接受") : status == -1 ? "已拒绝" : "等待回应",
                    "ButtonColor", "#ff7f9e", "Button1", answer ? "接受" : "", "ButtonColor1", "#ff7f9e",
                    "Button2", answer ? "拒绝" : "", "ButtonColor2", "#999999"));
        }
        return s.page(r, rows);
    }

    static List<JSONObject> reversed(List<JSONObject> list) {
        List<JSONObject> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }
}
