// Stand-in for the app's backend: dynamics (kind 0, DCX/ECX paths) and topics (kind 1, GCX...A paths), replies, likes, gifts, topic admin, tags and banners.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.*;

class Dynamics {
    static void register(BackendServer s) {
        for (int kind = 0; kind < 2; kind++) {
            final int k = kind;
            String a = kind == 0 ? "" : "A", d = kind == 0 ? "DCX" : "GCX", e = kind == 0 ? "ECX" : "GCX";
            s.on(e + "GetTopicListTag" + a + ".ashx", r -> tagList(s, r, k));
            s.on(e + "GetTopicListPerson" + a + ".ashx", r -> s.page(r, views(s, byUser(s, r.i("personid"), k), r.me())));
            s.on(e + "GetTagList" + a + ".ashx", r -> {
                // v0: typeid is the screen's mode (all tags); v1: typeid is the tag group.
                List<JSONObject> tags = new ArrayList<>();
                for (Object o : s.seedWhere("dynamicTags", "Kind", k, "Pic", "Banner", "Face")) {
                    JSONObject t = (JSONObject) o;
                    if ((k == 0 || r.i("typeid") == 0 || t.getIntValue("Type") == r.i("typeid"))) {
                        tags.add(put(t, "ClickCount", String.valueOf(topicsOfTag(s, k, t.getIntValue("TagID")).size())));
                    }
                }
                return s.page(r, tags);
            });
            s.on(d + "GetTopicDetail" + a + ".ashx", r -> detail(s, r, k));
            s.on(d + "AddTopic" + a + ".ashx", r -> addTopic(s, r, k));
            s.on(d + "SetTopicCollect" + a + ".ashx", r -> {
                // 1 = now liked, 2 = no longer liked
                JSONObject t = topic(s, r, k);
                if (t == null) {
                    return code(-1, "该内容已删除");
                }
                if (t.getJSONArray("Likers").remove((Integer) r.myId())) {
                    return code(2, "");
                }
                t.getJSONArray("Likers").add(r.myId());
                return code(1, "");
            });
            s.on(d + "DeleteTopic" + a + ".ashx", r -> {
                JSONObject t = topic(s, r, k);
                return t != null && mayDelete(r, t.getIntValue("UserID")) && s.topics.remove(t) ? des(ok(null), "已删除")
                        : code(-1, "无法删除");
            });
            s.on(d + "GetTopicCollectUser" + a + ".ashx", r -> {
                List<JSONObject> rows = new ArrayList<>();
                for (Object id : topic(s, r, k) == null ? new JSONArray() : topic(s, r, k).getJSONArray("Likers")) {
                    rows.add(0, Users.row(s, s.users.get((Integer) id), r.me()));
                }
                return s.page(r, rows);
            });
            s.on(d + "AddReply" + a + ".ashx", r -> addReply(s, r, k));
            s.on(d + "GetTopicReply" + a + ".ashx", r -> s.page(r, replyViews(s, seenBy(s, r.myId(), replies(s, k, "TopicID", r.i("topicid"))))));
            s.on(e + "SetReplyDel" + a + ".ashx", r -> {
                JSONObject reply = find(s.replies, "RecID", r.i("recid")), t = topic(s, r, k);
                return reply != null && (reply.getIntValue("UserID") == r.myId() || mayDelete(r, t == null ? 0 : t.getIntValue("UserID")))
                        && s.replies.remove(reply) ? des(ok(null), "已删除") : code(-1, "无法删除");
            });
            s.on(d + "GetTopicReplyMe" + a + ".ashx", r -> s.page(r, replyViews(s, repliesToMe(s, r.myId(), k))));
            s.on(d + "GetTopicMyReply" + a + ".ashx", r -> s.page(r, replyViews(s, replies(s, k, "UserID", r.myId()))));
            s.on(d + "GetTopicGift" + a + ".ashx", r -> {
                // top 5: the first five; top 0: all, paged
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject g : s.gifts) {
                    if (g.getIntValue("TopicID") == r.i("topicid")) {
                        rows.add(0, giftView(s, g));
                    }
                }
                return r.i("top") > 0 ? list(rows.subList(0, Math.min(rows.size(), r.i("top")))) : s.page(r, rows);
            });
            s.on(d + "GetTopicAdmin" + a + ".ashx", r -> {
                JSONObject t = topic(s, r, k), author = s.users.get(r.i("personid"));
                return t == null || author == null ? code(-1, "该内容已删除") : ok(obj("Item1", t.getIntValue("Item1"),
                        "Item2", t.getIntValue("Item2"), "Item3", author.getIntValue("NoTopic"),
                        "Item4", author.getLongValue("GagUntil") > System.currentTimeMillis() ? 1 : 0, "Item5", t.getIntValue("Item5")));
            });
            s.on(d + "DeleteTopicAdmin" + a + ".ashx", r -> admin(s, r, k));
        }
        s.on("ECXGetTopicList.ashx", r -> regionList(s, r, 0));
        s.on("GCXGetTopicListA.ashx", r -> regionList(s, r, 1));
        s.on("ECXGetBanner.ashx", r -> ok(obj("Banners", new JSONArray(s.seedWhere("banners", "TopicType",
                r.i("topictype"), "Pic")))));
        s.on("ECXLoverAddRule.ashx", r -> {
            // typeid 1 picture dynamic, 2 video dynamic, 3 picture topic, 4 video topic; a topic may carry a tag
            // (Topic names the tag chip); UpChoice 1: a video is picked from the phone's videos
            if (r.me() == null) {
                return code(-1, "请重新登录");
            }
            String refusal = refusal(r.me());
            int type = Math.max(0, Math.min(4, r.i("typeid")));
            return ok(obj("Wish", type <= 2 ? "这一刻的想法..." : "说说你的话题...",
                    "Explain", new String[]{"发布动态", "发布动态", "发布视频", "发布话题", "发布视频话题"}[type], "UpSize", 20,
                    "UpTime", 60, "UpChoice", 1, "Flag", refusal.isEmpty() ? 0 : 2, "FlagDes", refusal,
                    "UpToken", Account.upToken(s), "Topic", type >= 3 ? "选择标签" : ""));
        });
        s.on("GCXGetGiftListA.ashx", r -> put(list(s.seedWhere("gifts", null, 0, "Pic")),
                "ext", String.valueOf(r.me() == null ? 0 : r.me().getIntValue("Gold")), "ext2", "获取金币,0,0",
                "ext3", "分享内容可获得金币", "ext4", "金币不足", "ext5", "匿名赠送"));
        s.on("GCXAddGiftA.ashx", r -> {
            JSONObject me = r.me(), gift = s.seedItem("gifts", "GiftID", r.i("giftid")), t = find(s.topics, "TopicID", r.i("topicid"));
            if (me == null || gift == null || t == null || t.getIntValue("UserID") == r.myId()) {
                return code(-1, t != null && t.getIntValue("UserID") == r.myId() ? "不能给自己送礼物" : "该内容已删除");
            }
            if (me.getIntValue("Gold") < gift.getIntValue("Gold")) {
                return code(-1, "金币不足");
            }
            me.put("Gold", me.getIntValue("Gold") - gift.getIntValue("Gold"));
            JSONObject author = s.users.get(t.getIntValue("UserID"));
            author.put("Charm", author.getIntValue("Charm") + gift.getIntValue("Gold"));
            s.gifts.add(obj("RecID", s.nextId("gift"), "TopicID", t.getIntValue("TopicID"), "Kind", t.getIntValue("Kind"),
                    "UserID", r.myId(), "ToUserID", author.getIntValue("UserID"), "GiftID", gift.getIntValue("GiftID"),
                    "Secret", r.i("secret"), "Say", r.s("say"), "PostTime", now()));
            // 999 keeps the gift screen open: gifts sent in a row (Hit)
            return code(gift.getIntValue("Hit") == 1 ? 999 : 1, "赠送成功");
        });
        s.on("GCXGetUserGiveGiftA.ashx", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : s.gifts) {
                if (g.getIntValue("UserID") == r.i("personid") && (g.getIntValue("Secret") == 0 || r.i("personid") == r.myId())) {
                    rows.add(0, giftView(s, g));
                }
            }
            return s.page(r, rows);
        });
    }

    /** Why a user may not post or reply now, or "". */
    static String refusal(JSONObject u) {
        return u.getLongValue("GagUntil") > System.currentTimeMillis() ? "您已被禁言，暂时不能发布"
                : u.getIntValue("NoTopic") == 1 ? "您已被禁止发布内容" : "";
    }

    private static boolean mayDelete(Req r, int authorId) {
        return r.me() != null && (authorId == r.myId() || r.me().getIntValue("IsAdmin") == 1);
    }

    static List<JSONObject> byUser(BackendServer s, int userId, int kind) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : topicsOfTag(s, kind, 0)) {
            if (t.getIntValue("UserID") == userId) {
                list.add(t);
            }
        }
        return list;
    }

    /** Topics of a kind and tag (0 = any), newest first. */
    static List<JSONObject> topicsOfTag(BackendServer s, int kind, int tagId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : s.topics) {
            if (t.getIntValue("Kind") == kind && (tagId == 0 || t.getIntValue("TagID") == tagId)) {
                list.add(0, t);
            }
        }
        return list;
    }

    private static List<JSONObject> replies(BackendServer s, int kind, String key, int value) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject reply : s.replies) {
            if (reply.getIntValue("Kind") == kind && reply.getIntValue(key) == value) {
                list.add(0, reply);
            }
        }
        return list;
    }

    /** The replies a user may read: a secret reply only its writer and the topic's author see. */
    private static List<JSONObject> seenBy(BackendServer s, int viewer, List<JSONObject> replies) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject reply : replies) {
            JSONObject t = find(s.topics, "TopicID", reply.getIntValue("TopicID"));
            if (reply.getIntValue("Secret") == 0 || reply.getIntValue("UserID") == viewer || (t != null && t.getIntValue("UserID") == viewer)) {
                list.add(reply);
            }
        }
        return list;
    }

    /** Replies by others to my topics or addressed to me, newest first. */
    static List<JSONObject> repliesToMe(BackendServer s, int me, int kind) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject reply : s.replies) {
            JSONObject t = find(s.topics, "TopicID", reply.getIntValue("TopicID"));
            if (reply.getIntValue("Kind") == kind && reply.getIntValue("UserID") != me
                    && (reply.getIntValue("ToUserID") == me || (t != null && t.getIntValue("UserID") == me))) {
                list.add(0, reply);
            }
        }
        return list;
    }

    private static JSONObject topic(BackendServer s, Req r, int kind) {
        JSONObject t = find(s.topics, "TopicID", r.i("topicid"));
        return t != null && t.getIntValue("Kind") == kind ? t : null;
    }

    /** Where a user is: the last reported place, else the profile's. */
    private static String[] region(JSONObject u) {
        boolean loc = !u.getString("LocProvince").isEmpty();
        return new String[]{u.getString(loc ? "LocProvince" : "Province"), u.getString(loc ? "LocCity" : "City")};
    }

    /** The main lists; a regional tag (and every topic list) needs a region, else -88 asks for one. */
    private static JSONObject regionList(BackendServer s, Req r, int kind) {
        JSONObject me = r.me(), tag = s.seedItem("dynamicTags", "TagID", r.i("tagid"));
        String province = r.s("province"), city = r.s("city");
        if ((kind == 1 || (tag != null && tag.getIntValue("Region") == 1)) && province.isEmpty() && me != null) {
            province = region(me)[0];
            city = region(me)[1];
            if (province.isEmpty()) {
                return code(-88, "请先选择您所在的地区");
            }
        }
        List<JSONObject> list = new ArrayList<>();
        // tag 1 is the list screens' first tab (推荐, the forum's page): every topic of the kind
        for (JSONObject t : topicsOfTag(s, kind, r.i("tagid") == 1 ? 0 : r.i("tagid"))) {
            if ((province.isEmpty() || province.equals(t.getString("Province"))) && (city.isEmpty() || city.equals(t.getString("City")))
                    && (r.i("sex") == 0 || s.users.get(t.getIntValue("UserID")).getIntValue("Sex") == r.i("sex"))) {
                list.add(t);
            }
        }
        return put(s.page(r, views(s, list, me)), "ext2", province.isEmpty() ? "" : province + "," + city);
    }

    /** A tag's page: typeid 0 newest, 1 hottest; the ext fields describe the tag. */
    private static JSONObject tagList(BackendServer s, Req r, int kind) {
        JSONObject tag = s.seedItem("dynamicTags", "TagID", r.i("tagid"));
        List<JSONObject> list = topicsOfTag(s, kind, r.i("tagid"));
        if (r.i("typeid") == 1) {
            list.sort((a, b) -> Integer.compare(heat(s, b), heat(s, a)));
        }
        JSONObject page = s.page(r, views(s, list, r.me()));
        return tag == null ? page : put(page, "ext", String.valueOf(tag.getIntValue("Post")), "ext2", s.url(tag.getString("Banner")),
                "ext3", tag.getString("TagSubject"), "ext4", "720", "ext5", "300", "ext6", s.url(tag.getString("Pic")),
                "ext7", tag.getString("TagName"), "ext8", "最新,最热", "ext9", tag.getString("TagSubject"), "ext10", s.baseUrl());
    }

    private static int heat(BackendServer s, JSONObject t) {
        int hot = t.getLongValue("HotUntil") > System.currentTimeMillis() ? 100000 : 0;
        return hot + t.getJSONArray("Likers").size() * 2 + replies(s, t.getIntValue("Kind"), "TopicID", t.getIntValue("TopicID")).size()
                + t.getIntValue("Views") / 10;
    }

    /** Topics as the lists read them, without those of users the viewer hides. */
    private static List<JSONObject> views(BackendServer s, List<JSONObject> topics, JSONObject viewer) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : topics) {
            if (viewer == null || !viewer.getJSONArray("Shield").contains(t.getIntValue("UserID"))) {
                list.add(view(s, t, viewer));
            }
        }
        return list;
    }

    /** A topic as the lists read it (TopicItem). */
    private static JSONObject view(BackendServer s, JSONObject t, JSONObject viewer) {
        JSONObject author = s.users.get(t.getIntValue("UserID")), tag = s.seedItem("dynamicTags", "TagID", t.getIntValue("TagID"));
        JSONObject car = find(s.cars, "UserID", author.getIntValue("UserID"));
        JSONArray pics = t.getJSONArray("Pics"), nicks = new JSONArray(), contents = new JSONArray();
        List<JSONObject> replies = seenBy(s, viewer == null ? 0 : viewer.getIntValue("UserID"),
                replies(s, t.getIntValue("Kind"), "TopicID", t.getIntValue("TopicID"))), gifts = new ArrayList<>();
        for (JSONObject g : s.gifts) {
            if (g.getIntValue("TopicID") == t.getIntValue("TopicID")) {
                gifts.add(g);
            }
        }
        for (JSONObject reply : replies.subList(0, Math.min(3, replies.size()))) {
            nicks.add(s.users.get(reply.getIntValue("UserID")).getString("NickName"));
            contents.add(reply.getString("Content"));
        }
        boolean liked = viewer != null && t.getJSONArray("Likers").contains(viewer.getIntValue("UserID"));
        JSONObject lastGift = gifts.isEmpty() ? null : s.seedItem("gifts", "GiftID", gifts.get(gifts.size() - 1).getIntValue("GiftID"));
        return put(pick(t, "TopicID", "PostTime", "Summary", "Pics", "PicWidth", "PicHeight", "AudioFile", "AudioSec", "VedioFile",
                "VedioSize", "SongName", "ArtistName", "SongUrl", "SongTime", "ClientName"), "IsEnc", 0,
                "Pic", !t.getString("Cover").isEmpty() ? t.getString("Cover") : pics.isEmpty() ? "" : pics.getString(0),
                "PicCount", pics.size(), "SupportCount", t.getIntValue("Views"), "CollectCount", t.getJSONArray("Likers").size(),
                "CollectCountDes", "", "ReplyCount", replies.size(), "GiftCount", gifts.size(),
                "GiftPic", lastGift == null ? "" : s.url(lastGift.getString("Pic")), "GiftW", 60, "GiftH", 60,
                "isLike", liked ? 1 : 0, "isCollect", liked ? 1 : 0, "UserID", author.getIntValue("UserID"),
                "NickName", author.getString("NickName"), "Face", s.url(author.getString("Face")), "Sex", author.getIntValue("Sex"),
                "Age", Users.age(author), "UserVip", Users.vip(author), "VID", author.getIntValue("VID"),
                "LevelCity", t.getString("City"), "Adr", (t.getString("Province") + " " + t.getString("City")).trim(),
                "ClientID", "2", "CarBrand", car == null ? "" : car.getString("CarBrand"),
                "CarModel", car == null ? "" : car.getString("CarModel"), "TName", tag == null ? "" : tag.getString("TagName"),
                "Color", tag == null ? "" : tag.getString("Color"), "IsAdmin", viewer == null ? 0 : viewer.getIntValue("IsAdmin"),
                "ChatID", Live.openRoom(s, author.getIntValue("UserID")), "ReplyNick", nicks, "ReplyContent", contents);
    }

    private static JSONObject detail(BackendServer s, Req r, int kind) {
        JSONObject t = topic(s, r, kind), me = r.me();
        if (t == null) {
            return code(-1, "该内容已删除");
        }
        t.put("Views", t.getIntValue("Views") + 1);
        JSONObject o = view(s, t, me), author = s.users.get(t.getIntValue("UserID"));
        String refusal = me == null ? "请先登录" : t.getIntValue("Item2") == 1 ? "该内容已禁止回复" : refusal(me);
        JSONArray ids = new JSONArray(), faces = new JSONArray();
        for (Object id : t.getJSONArray("Likers")) {
            ids.add(0, id);
            faces.add(0, s.url(s.users.get((Integer) id).getString("Face")));
        }
        return ok(put(o, "IsAdv", t.getIntValue("Item1"), "IsInContact", me == null ? 0 : Users.inContact(s, me, author),
                "Remind", "说点什么吧", "ShareGold", s.seed.getIntValue("shareGold"), "CharmDes", "魅力值 " + author.getIntValue("Charm"),
                "ShareTitle", author.getString("NickName") + "的动态", "ShareDes", t.getString("Summary"),
                "SharePic", o.getString("Pic").isEmpty() ? s.url(author.getString("Face")) : o.getString("Pic"),
                "ShareUrl", s.baseUrl(), "Flag", refusal.isEmpty() ? 0 : 2, "FlagDes", refusal, "SecretDes", "悄悄回复", "GoodsID", 0,
                "JZPicWidth", t.getJSONArray("JZPicWidth"), "JZPicHeight", t.getJSONArray("JZPicHeight"),
                "CUserID", ids, "CUserFace", faces));
    }

    /** DCXAddTopic with pictures (key2, comma lists) and voice (key1), or a video (key, cover key2). */
    private static JSONObject addTopic(BackendServer s, Req r, int kind) {
        JSONObject me = r.me();
        if (me == null || !refusal(me).isEmpty()) {
            return code(-1, me == null ? "请重新登录" : refusal(me));
        }
        JSONArray pics = new JSONArray(), widths = new JSONArray(), heights = new JSONArray();
        List<String> keys = split(r.s("key2")), w = split(r.s("width2")), h = split(r.s("height2"));
        String video = r.s("key");
        for (int i = 0; video.isEmpty() && i < keys.size(); i++) {
            if (!keys.get(i).isEmpty()) {
                pics.add(s.url(keys.get(i)));
                widths.add(i < w.size() ? w.get(i) : "0");
                heights.add(i < h.size() ? h.get(i) : "0");
            }
        }
        if (!video.isEmpty()) {
            pics.add(s.url(r.s("key2"))); // the lists show and play a video from its cover, the first picture
        }
        if (r.s("summary").isEmpty() && pics.isEmpty() && video.isEmpty() && r.s("key1").isEmpty()) {
            return code(-1, "请输入内容");
        }
        s.topics.add(obj("TopicID", s.nextId("topic"), "Kind", kind, "UserID", r.myId(), "TagID", r.i("tagid"),
                "Summary", r.s("summary"), "Pics", pics, "JZPicWidth", widths, "JZPicHeight", heights,
                "PicWidth", Users.number(w.get(0)), "PicHeight", Users.number(h.get(0)),
                "Cover", video.isEmpty() ? "" : s.url(r.s("key2")), "VedioFile", s.url(video), "VedioSize", r.i("size"),
                "AudioFile", s.url(r.s("key1")), "AudioSec", r.i("audiosec1"), "SongName", r.s("songname"),
                "ArtistName", r.s("artistname"), "SongUrl", r.s("songurl"), "SongTime", r.i("songtime"),
                "ClientName", (r.s("clientBrand") + " " + r.s("clientModel")).trim(), "Province", region(me)[0],
                "City", region(me)[1], "PostTime", now(), "Likers", new JSONArray(), "Views", 0));
        return ok(null);
    }

    private static JSONObject addReply(BackendServer s, Req r, int kind) {
        JSONObject t = topic(s, r, kind), me = r.me();
        if (t == null || me == null) {
            return code(-1, "该内容已删除");
        }
        String refusal = t.getIntValue("Item2") == 1 ? "该内容已禁止回复" : refusal(me), emoji = r.s("EmojiName");
        if (!refusal.isEmpty() || (r.s("say").isEmpty() && emoji.isEmpty() && r.s("key1").isEmpty() && r.s("key2").isEmpty())) {
            return code(-1, refusal.isEmpty() ? "请输入回复内容" : refusal);
        }
        // A sticker "<pack id>|<name>" shows the emoji pack's picture.
        JSONObject reply = obj("RecID", s.nextId("reply"), "Kind", kind, "TopicID", t.getIntValue("TopicID"), "UserID", r.myId(),
                "ToUserID", r.i("personid"), "Content", r.s("say"), "IsEmoji", emoji.isEmpty() ? 0 : 1,
                "ReplyPic", s.url(emoji.isEmpty() ? r.s("key2") : "emoji/" + emoji.replace('|', '/')),
                "ReplyPicWidth", r.i("width2") > 0 || emoji.isEmpty() ? r.i("width2") : 100,
                "ReplyPicHeight", r.i("height2") > 0 || emoji.isEmpty() ? r.i("height2") : 100,
                "AudioFile", s.url(r.s("key1")), "AudioSec", r.i("audiosec1"), "Secret", r.i("secret"), "PostTime", now());
        s.replies.add(reply);
        return ok(replyView(s, reply));
    }

    private static List<JSONObject> replyViews(BackendServer s, List<JSONObject> replies) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject reply : replies) {
            list.add(replyView(s, reply));
        }
        return list;
    }

    /** A reply as the lists read it (ReplyItem). */
    private static JSONObject replyView(BackendServer s, JSONObject reply) {
        JSONObject u = s.users.get(reply.getIntValue("UserID")), t = find(s.topics, "TopicID", reply.getIntValue("TopicID"));
        JSONObject author = t == null ? null : s.users.get(t.getIntValue("UserID")), to = s.users.get(reply.getIntValue("ToUserID"));
        return put(pick(reply, "RecID", "UserID", "TopicID", "PostTime", "Content", "ReplyPic", "ReplyPicWidth", "ReplyPicHeight",
                "AudioFile", "AudioSec", "IsEmoji"), "TopicType", reply.getIntValue("Kind"),
                "TopicUserID", author == null ? 0 : author.getIntValue("UserID"),
                "TopicNickName", author == null ? "" : author.getString("NickName"), "Title", t == null ? "" : t.getString("Summary"),
                "NickName", u.getString("NickName"), "Face", s.url(u.getString("Face")), "Sex", u.getIntValue("Sex"),
                "Age", Users.age(u), "UserVip", Users.vip(u), "VID", u.getIntValue("VID"),
                "ReplyNickName", to == null ? "" : to.getString("NickName"), "VedioFile", "", "GiftName", "", "GiftPic", "");
    }

    /** A gift as the gift lists read it (ReplyItem with the gift's name and picture). */
    private static JSONObject giftView(BackendServer s, JSONObject g) {
        JSONObject gift = s.seedItem("gifts", "GiftID", g.getIntValue("GiftID")), u = s.users.get(g.getIntValue("UserID"));
        boolean secret = g.getIntValue("Secret") == 1;
        return put(pick(g, "RecID", "TopicID", "PostTime"), "UserID", secret ? 0 : u.getIntValue("UserID"),
                "NickName", secret ? "匿名用户" : u.getString("NickName"), "Face", secret ? "" : s.url(u.getString("Face")),
                "Sex", secret ? 0 : u.getIntValue("Sex"), "Age", secret ? 0 : Users.age(u), "UserVip", secret ? 0 : Users.vip(u),
                "TopicUserID", g.getIntValue("ToUserID"), "TopicType", g.getIntValue("Kind"), "Content", g.getString("Say"),
                "GiftName", gift.getString("Name"), "GiftPic", s.url(gift.getString("Pic")));
    }

    /** Topic admin: 0 delete, 1 mark ad, 2 forbid replies, 3 forbid the author's posts, 4 gag, 5 warn, 6 freeze, 7 hot, 8 review. */
    private static JSONObject admin(BackendServer s, Req r, int kind) {
        JSONObject me = r.me(), t = topic(s, r, kind), author = s.users.get(r.i("personid"));
        if (me == null || me.getIntValue("IsAdmin") != 1 || t == null || author == null) {
            return code(-1, me == null || me.getIntValue("IsAdmin") != 1 ? "没有权限" : "该内容已删除");
        }
        long days = Math.max(1, r.i("value1")) * 86400000L, now = System.currentTimeMillis();
        switch (r.i("typeid")) {
            case 0: s.topics.remove(t); break;
            case 1: t.put("Item1", 1 - t.getIntValue("Item1")); break;
            case 2: t.put("Item2", 1 - t.getIntValue("Item2")); break;
            case 3: author.put("NoTopic", 1 - author.getIntValue("NoTopic")); break;
            case 4: author.put("GagUntil", author.getLongValue("GagUntil") > now ? 0L : now + days); break;
            case 5: author.put("Notice", "您发布的内容违反了社区规范，请注意言行"); break;
            case 6: author.put("Frozen", 1); break;
            case 7: t.put("HotUntil", now + days); break;
            case 8: t.put("Item5", r.i("value1")); break;
            default: return code(-1, "未知操作");
        }
        return des(ok(null), "操作成功");
    }
}
