// Stand-in for the app's backend: the emoji store (packs and their zip files) and the music catalogue.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.*;

class EmojiMusic {
    static void register(BackendServer s) {
        s.on("DCXGetEmojiList.ashx", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (Object p : s.seedList("emojiPacks")) {
                list.add(put(pick((JSONObject) p, "PackID", "PackName", "Vip"), "PicTitle", picture(s, (JSONObject) p, "head.png")));
            }
            return list(list);
        });
        s.on("DCXGetEmojiDetail.ashx", r -> {
            // AccessID 1: may download (a free pack, or a VIP user)
            JSONObject p = s.seedItem("emojiPacks", "PackID", r.i("PackID"));
            if (p == null) {
                return code(-1, "表情包已下架");
            }
            int id = p.getIntValue("PackID");
            return ok(put(pick(p, "PackID", "PackName", "PackSummary", "PicListSmall", "PicListBig"),
                    "PicTitle", picture(s, p, "head.png"), "PicBody", picture(s, p, "body.png"),
                    "DownloadUrl", s.url("emoji/" + id + ".zip"), "PackSize", Math.max(1, FileStore.emojiZip(s, id).length / 1024) + "KB",
                    "EmojiCount", split(p.getString("PicListBig")).size(),
                    "AccessID", p.getIntValue("Vip") == 0 || (r.me() != null && Users.vip(r.me()) == 1) ? 1 : 0));
        });
        s.on("DCXSearchMusic.ashx", r -> {
            // musicid: a list (banner); key: words in the song or artist name
            List<JSONObject> list = new ArrayList<>();
            for (Object o : s.seedWhere("music", r.i("musicid") == 0 ? null : "MusicID", r.i("musicid"))) {
                JSONObject m = (JSONObject) o;
                if (m.getString("SongName").contains(r.s("key")) || m.getString("ArtistName").contains(r.s("key"))) {
                    list.add(pick(m, "SongID", "SongName", "ArtistName"));
                }
            }
            return list.isEmpty() ? code(0, "没有找到相关歌曲") : list(list);
        });
        s.on("DCXMusicDetail.ashx", r -> {
            JSONObject m = s.seedItem("music", "SongID", r.i("songid"));
            return m == null ? code(-1, "歌曲不存在")
                    : ok(obj("SongUrl", s.url("music/" + m.getIntValue("SongID") + ".mp3"), "SongTime", m.getIntValue("SongTime")));
        });
    }

    private static String picture(BackendServer s, JSONObject pack, String name) {
        return s.url("emoji/" + pack.getIntValue("PackID") + "/" + name);
    }
}
