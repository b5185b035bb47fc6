// Stand-in for the app's backend: news articles written by users, their votes, bookmarks and replies.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static backend.BackendServer.*;

class News {
    static void register(BackendServer s) {
        // The video articles of the seed (the app publishes pictures and text only), tag 0; the app's articles are tag 1.
        for (Object o : s.seedList("news")) {
            JSONObject n = (JSONObject) o;
            s.news.add(put(new JSONObject(new HashMap<>(n)), "NewsID", s.nextId("news"), "Contents", new JSONArray(),
                    "PostTime", now(), "Views", 0, "Likes", new JSONArray(), "Dislikes", new JSONArray(), "Stores", new JSONArray()));
        }
        s.on("FCXAddNews.ashx", r -> {
            // summary is the title; paragraph i (word1..10) comes before picture i (the ten slots of key2).
            List<String> keys = split(r.s("key2")), w = split(r.s("width2")), h = split(r.s("height2"));
            JSONArray contents = new JSONArray(), pics = new JSONArray(), widths = new JSONArray(), heights = new JSONArray();
            for (int i = 0; i < 10; i++) {
                if (!r.s("word" + (i + 1)).isEmpty()) {
                    contents.add(r.s("word" + (i + 1)));
                }
                if (i < keys.size() && !keys.get(i).isEmpty()) {
                    contents.add(s.url(keys.get(i)));
                    pics.add(s.url(keys.get(i)));
                    widths.add(i < w.size() ? w.get(i) : "0");
                    heights.add(i < h.size() ? h.get(i) : "0");
                }
            }
            if (r.me() == null || r.s("summary").isEmpty() || contents.isEmpty()) {
                return code(-1, r.me() == null ? "请重新登录" : r.s("summary").isEmpty() ? "请输入标题" : "请输入正文");
            }
            String summary = "";
            for (Object c : contents) {
                summary = summary.isEmpty() && !c.toString().startsWith("http") ? c.toString() : summary;
            }
            s.news.add(obj("NewsID", s.nextId("news"), "UserID", r.myId(), "TagID", 1, "Title", r.s("summary"), "Summary", summary,
                    "Contents", contents, "Pics", pics, "JZPicWidth", widths, "JZPicHeight", heights, "PostTime", now(),
                    "Views", 0, "Likes", new JSONArray(), "Dislikes", new JSONArray(), "Stores", new JSONArray()));
            return des(ok(null), "发布成功");
        });
        s.on("FCXGetNewsList.ashx", r -> s.page(r, views(s, r, false, "")));
        s.on("FCXGetNewsMyStore.ashx", r -> s.page(r, views(s, r, true, "")));
        s.on("FCXNewsSearch.ashx", r -> s.page(r, views(s, r, false, r.s("keys"))));
        s.on("FCXGetNewsDetail.ashx", r -> {
            JSONObject n = find(s.news, "NewsID", r.i("newsid"));
            if (n == null) {
                return code(-1, "该文章已删除");
            }
            n.put("Views", n.getIntValue("Views") + 1);
            JSONArray related = new JSONArray();
            for (JSONObject other : Users.reversed(s.news)) {
                if (other != n && other.getIntValue("TagID") == n.getIntValue("TagID") && related.size() < 3) {
                    related.add(view(s, other, r.myId()));
                }
            }
            return ok(put(view(s, n, r.myId()), "Contents", n.getJSONArray("Contents"), "JZPicWidth", n.getJSONArray("JZPicWidth"),
                    "JZPicHeight", n.getJSONArray("JZPicHeight"), "News", related));
        });
        s.on("FCXSetNewsCollect.ashx", r -> {
            // typeid 1 good, 2 bad; one vote each
            JSONObject n = find(s.news, "NewsID", r.i("newsid"));
            if (n == null || n.getJSONArray("Likes").contains(r.myId()) || n.getJSONArray("Dislikes").contains(r.myId())) {
                return code(-1, n == null ? "该文章已删除" : "您已经评价过了");
            }
            n.getJSONArray(r.i("typeid") == 2 ? "Dislikes" : "Likes").add(r.myId());
            return ok(null);
        });
        s.on("FCXSetNewsStore.ashx", r -> {
            // typeid 1 bookmark, 2 remove
            JSONObject n = find(s.news, "NewsID", r.i("newsid"));
            if (n == null) {
                return code(-1, "该文章已删除");
            }
            n.getJSONArray("Stores").remove((Integer) r.myId());
            if (r.i("typeid") == 1) {
                n.getJSONArray("Stores").add(r.myId());
            }
            return des(ok(null), r.i("typeid") == 1 ? "已收藏" : "已取消收藏");
        });
        s.on("FCXGetNewsReply.ashx", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject reply : s.newsReplies) {
                if (reply.getIntValue("TopicID") == r.i("newsid")) {
                    list.add(0, replyView(s, reply));
                }
            }
            return s.page(r, list);
        });
        s.on("FCXAddNewsReply.ashx", r -> {
            JSONObject n = find(s.news, "NewsID", r.i("newsid")), me = r.me();
            String refusal = me == null ? "请重新登录" : Dynamics.refusal(me);
            if (n == null || !refusal.isEmpty() || r.s("say").isEmpty()) {
                return code(-1, n == null ? "该文章已删除" : !refusal.isEmpty() ? refusal : "请输入评论内容");
            }
            JSONObject reply = obj("RecID", s.nextId("newsReply"), "TopicID", n.getIntValue("NewsID"), "UserID", r.myId(),
                    "Content", r.s("say"), "PostTime", now());
            s.newsReplies.add(reply);
            return ok(replyView(s, reply));
        });
        s.on("FCXNewsReplyDel.ashx", r -> {
            JSONObject reply = find(s.newsReplies, "RecID", r.i("recid")), n = find(s.news, "NewsID", r.i("newsid"));
            return reply != null && (reply.getIntValue("UserID") == r.myId() || (n != null && n.getIntValue("UserID") == r.myId()))
                    && s.newsReplies.remove(reply) ? des(ok(null), "已删除") : code(-1, "无法删除");
        });
    }

    /** Articles, newest first: all or the viewer's bookmarks, whose title or summary holds the words, of the tag if one is asked. */
    private static List<JSONObject> views(BackendServer s, Req r, boolean stored, String words) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : Users.reversed(s.news)) {
            if ((!stored || n.getJSONArray("Stores").contains(r.myId()))
                    && (n.getString("Title").contains(words) || n.getString("Summary").contains(words))
                    && (r.s("tagid").isEmpty() || n.getIntValue("TagID") == r.i("tagid"))) {
                out.add(view(s, n, r.myId()));
            }
        }
        return out;
    }

    /** An article as the client reads it (NewsInfo). */
    private static JSONObject view(BackendServer s, JSONObject n, int me) {
        JSONObject u = s.users.get(n.getIntValue("UserID"));
        JSONArray pics = s.withUrls(n, "Pics").getJSONArray("Pics");
        int replies = 0;
        for (JSONObject reply : s.newsReplies) {
            replies += reply.getIntValue("TopicID") == n.getIntValue("NewsID") ? 1 : 0;
        }
        return put(s.withUrls(pick(n, "NewsID", "UserID", "Title", "Summary", "PostTime", "VedioFile", "VedioDes"), "VedioFile"),
                "Pics", pics, "Pic", pics.isEmpty() ? "" : pics.getString(0),
                "PicCount", pics.size(), "PicWidth", pics.isEmpty() ? 0 : Users.number(n.getJSONArray("JZPicWidth").getString(0)),
                "PicHeight", pics.isEmpty() ? 0 : Users.number(n.getJSONArray("JZPicHeight").getString(0)),
                "SupportCount", String.valueOf(n.getIntValue("Views")), "CollectCount", n.getJSONArray("Likes").size(),
                "NoCollectCount", n.getJSONArray("Dislikes").size(),
                "IsCollect", n.getJSONArray("Likes").contains(me) ? 1 : n.getJSONArray("Dislikes").contains(me) ? 2 : 0,
                "IsStore", n.getJSONArray("Stores").contains(me) ? 1 : 2, "ReplyCount", replies,
                "NickName", u.getString("NickName"), "Face", s.url(u.getString("Face")), "VID", u.getIntValue("VID"),
                "ShareTitle", n.getString("Title"), "ShareDes", n.getString("Summary"),
                "SharePic", pics.isEmpty() ? s.url(s.seed.getString("sharePic")) : pics.getString(0), "ShareUrl", s.baseUrl(),
                "Remind", "写评论...");
    }

    /** A news reply as the client reads it (TopicReply through fastjson). */
    private static JSONObject replyView(BackendServer s, JSONObject reply) {
        JSONObject u = s.users.get(reply.getIntValue("UserID"));
        return put(pick(reply, "RecID", "TopicID", "UserID", "PostTime", "Content"), "NickName", u.getString("NickName"),
                "Face", s.url(u.getString("Face")), "Sex", u.getIntValue("Sex"), "Age", Users.age(u), "UserVip", Users.vip(u),
                "VID", u.getIntValue("VID"));
    }
}
