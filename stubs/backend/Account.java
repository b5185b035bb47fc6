// Stand-in for the app's backend: route, start-up and misc calls, account (SMS code, register, login, password, status), profile and car.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import static backend.BackendServer.*;

class Account {
    /** FCXUpdateUser keys that set one text field from value1. */
    private static final String[][] TEXT_KEYS = {{"height", "Height"}, {"weight", "Weight"}, {"marry", "Marry"},
            {"education", "Education"}, {"house", "House"}, {"car", "Car"}, {"love", "Love"}, {"marrytime", "MarryTime"},
            {"baby", "Baby"}, {"meet", "Meet"}, {"body", "Body"}, {"sexview", "SexView"}, {"cook", "Cook"},
            {"character", "Character"}, {"neducation", "NEducation"}, {"job", "Job"}, {"usersign", "Sign"}};
    /** FCXUpdateUser keys that set two fields from value1 and value2. */
    private static final String[][] PAIR_KEYS = {{"adr", "Province", "City"}, {"home", "HProvince", "HCity"},
            {"nadr", "NProvince", "NCity"}, {"nhome", "NHProvince", "NHCity"}, {"nage", "NAgeFrom", "NAgeTo"},
            {"nheight", "NHeightFrom", "NHeightTo"}};
    private static final String[] ZODIAC = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
            "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    private static final int[] ZODIAC_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] TEXT_FIELDS = ("Phone Pwd WXOpenID NickName Face Face1 Face2 Face3 Sign Intro Province City"
            + " Adr Coordinate HProvince HCity Job Tag TagColor TagTime Love Height Weight Marry Education House Car Income"
            + " MarryTime Baby Meet Body SexView Cook Character Atom NProvince NCity NHProvince NHCity NAgeFrom NAgeTo"
            + " NHeightFrom NHeightTo NEducation NIncome UserAudioFile SongName ArtistName SongUrl VedioFile Notice"
            + " LocProvince LocCity LocAdr").split(" ");
    private static final String[] INT_FIELDS = ("Sex BirthYear BirthMonth BirthDay UserAudioSec SongTime IsTD Gold Charm VID"
            + " IsAdmin Frozen NoTopic").split(" ");

    /** A user record; its keys are the wire names. */
    static JSONObject newUser(JSONObject from) {
        JSONObject u = new JSONObject();
        for (String k : TEXT_FIELDS) {
            u.put(k, "");
        }
        for (String k : INT_FIELDS) {
            u.put(k, 0);
        }
        put(u, "VipEnd", 0L, "GagUntil", 0L, "LastSeen", 0L, "Created", now());
        for (String k : new String[]{"Black", "Shield", "Contacts", "Shares", "GoodsLikes"}) {
            u.put(k, new JSONArray());
        }
        u.putAll(from);
        return u;
    }

    static void register(BackendServer s) {
        // ---- route and start-up ----
        s.on("DCXGetServerStamp.ashx", r -> ok(obj("ServerStamp", System.currentTimeMillis(), "ServerAPIWeb", s.baseUrl(),
                "UpToken", upToken(s))));
        s.on("DCXGetVersion.ashx", r -> ok(s.withUrls(s.seed.getJSONObject("version"), "DownUrl")));
        s.on("DCXGetScreenPic.ashx", r -> ok(obj("PicUrl", s.url(s.seed.getString("guidePic")))));
        s.on("DCXGetScreenEnterPic.ashx", r -> ok(obj("PicUrl", s.url(s.seed.getString("enterPic")), "PlatID", "1")));
        s.on("DCXGetJob.ashx", r -> names(s, "jobs", "Job"));
        s.on("DCXGetTag.ashx", r -> names(s, "tags", "Tag"));
        s.on("DCXGetLove.ashx", r -> put(names(s, "loves", "Love"), "ext", s.seed.getString("loveHint")));
        s.on("DCXELog.ashx", r -> report(s, r, "error"));
        s.on("DCXPostAdvice.ashx", r -> des(report(s, r, "advice"), "感谢您的反馈"));
        s.on("DCXUserReport.ashx", r -> des(report(s, r, "report"), "举报成功，我们会尽快处理"));
        s.on("ECXGetWebUrl.ashx", r -> ok(obj("OpenNative", 0, "OpenBrowser", 0, "TopicID", r.i("personid"),
                "ShareTitle", s.seed.getString("shareTitle"), "ShareDes", s.seed.getString("shareDes"),
                "ShareUrl", r.s("weburl"), "SharePic", s.url(s.seed.getString("sharePic")))));
        s.on("DCXAddUserShare.ashx", r -> {
            // The first share of an item on a platform earns the share reward in gold.
            JSONObject me = r.me();
            String mark = r.s("typeid") + "/" + r.s("topicid") + "/" + r.s("platform") + "/" + r.s("weburl");
            int gold = 0;
            if (me != null && !me.getJSONArray("Shares").contains(mark)) {
                me.getJSONArray("Shares").add(mark);
                gold = s.seed.getIntValue("shareGold");
                me.put("Gold", me.getIntValue("Gold") + gold);
            }
            return des(ok(obj("IsGold", gold)), gold > 0 ? "分享成功，获得" + gold + "金币" : "分享成功");
        });

        // ---- uploaded keys ----
        // Only turns an uploaded key into its URL (the avatar before registration, car photos).
        s.on("DCXUpdateFace.ashx", r -> ok(obj("Face", s.url(r.s("key")))));
        s.on("DCXAddVedio.ashx", r -> {
            JSONObject me = r.me();
            if (me == null || r.s("key1").isEmpty()) {
                return code(-1, "请先录制视频");
            }
            put(me, "VedioFile", s.url(r.s("key1")), "VedioPic", s.url(r.s("key2")), "VID", 1);
            return des(ok(null), "视频认证已提交");
        });
        s.on("DCXVedioCheck.ashx", r -> {
            boolean done = r.me() != null && r.me().getIntValue("VID") > 0;
            return ok(obj("Summary", done ? "您已通过视频认证" : "录制一段本人视频，通过认证后可获得认证标识",
                    "Button", done ? "重新认证" : "开始认证", "NeedVChk", done ? 0 : 1));
        });

        // ---- account ----
        s.on("DCXSetMobileCode.ashx", r -> {
            String phone = r.s("phone");
            boolean known = byPhone(s, phone) != null;
            if (phone.isEmpty() || (r.i("otype") == 0) == known) {
                return code(-1, phone.isEmpty() ? "请输入手机号" : known ? "该手机号已注册" : "该手机号未注册");
            }
            // The client keeps Code and hands it to SetVideoCode: an opaque token, not the SMS code.
            String token = s.randomHex(16);
            s.smsCodes.put(phone, new String[]{String.valueOf(100000 + s.random.nextInt(900000)), token});
            return des(ok(obj("Code", token)), "验证码已发送");
        });
        s.on("DCXVerifyMobileCode.ashx", r -> codeOk(s, r.s("phone"), r.s("code")) ? ok(null) : code(-1, "验证码错误"));
        s.on("SetVideoCode.ashx", r -> {
            String[] sent = s.smsCodes.get(r.s("phone"));
            return sent != null && sent[1].equals(r.s("code")) ? des(ok(null), "请注意接听语音来电") : code(-1, "请先获取验证码");
        });
        s.on("DCXRegisterX.ashx", r -> {
            String phone = r.s("phone");
            if (byPhone(s, phone) != null || !codeOk(s, phone, r.s("code"))) {
                return code(-1, byPhone(s, phone) != null ? "该手机号已注册" : "验证码错误");
            }
            if (r.s("pwd").isEmpty() || r.s("nickname").isEmpty()) {
                return code(-1, "请填写昵称和密码");
            }
            s.smsCodes.remove(phone);
            JSONObject u = put(create(s), "Phone", phone, "Pwd", r.s("pwd"), "NickName", r.s("nickname"), "Sex", r.i("sex"),
                    "Face", r.s("faceurl"), "IsAdmin", s.seedList("adminPhones").contains(phone) ? 1 : 0);
            return des(ok(Users.full(s, u, u)), "注册成功");
        });
        s.on("DCXRegisterWX.ashx", r -> {
            String openid = r.s("openid");
            if (openid.isEmpty()) {
                return code(-1, "微信授权失败");
            }
            JSONObject u = null;
            for (JSONObject x : s.users.values()) {
                u = openid.equals(x.getString("WXOpenID")) ? x : u;
            }
            int action = u == null ? 1 : 0;
            if (u == null) {
                // WeChat's sex: 1 male, 2 female, 0 unknown
                u = put(create(s), "WXOpenID", openid, "NickName", r.s("nickname"), "Face", r.s("headimgurl"),
                        "Sex", r.i("sex") == 2 ? 2 : 1, "Province", r.s("province"), "City", r.s("city"));
            }
            if (u.getIntValue("Frozen") == 1) {
                return code(-1, "该账号已被冻结");
            }
            return des(ok(put(Users.full(s, u, u), "ActionID", action)), "登录成功");
        });
        s.on("DCXValiUser.ashx", r -> {
            JSONObject u = byPhone(s, r.s("phone"));
            u = u == null ? s.users.get(r.i("phone")) : u;
            if (u == null || u.getString("Pwd").isEmpty() || !u.getString("Pwd").equals(r.s("pwd"))) {
                return code(-1, "账号或密码错误");
            }
            return u.getIntValue("Frozen") == 1 ? code(-1, "该账号已被冻结") : ok(Users.full(s, u, u));
        });
        s.on("DCXUserPwdGet.ashx", r -> {
            JSONObject u = byPhone(s, r.s("phone"));
            if (u == null || !codeOk(s, r.s("phone"), r.s("code"))) {
                return code(-1, u == null ? "该手机号未注册" : "验证码错误");
            }
            s.smsCodes.remove(r.s("phone"));
            u.put("Pwd", r.s("pwd"));
            return des(ok(null), "密码已重置，请重新登录");
        });
        s.on("DCXUserPwdMod.ashx", r -> {
            // oldpwd is the digest of the typed password, or the UserSecret when no password was set.
            JSONObject me = r.me();
            if (me == null || (!r.s("oldpwd").equals(me.getString("UserSecret")) && !r.s("oldpwd").equals(me.getString("Pwd")))) {
                return code(-1, "原密码错误");
            }
            me.put("Pwd", r.s("newpwd"));
            return des(ok(null), "密码修改成功，请重新登录");
        });
        s.on("DCXUserUpdateStat.ashx", r -> {
            JSONObject me = r.me();
            if (r.myId() == 0) { // a screen before login (sign-up) asks for the picture settings only
                return ok(obj("PicSize", 800, "PicPress", 0.6, "Beauty", 0, "BeautyLevel", 0, "UserVip", 0, "ReplyCount", 0,
                        "UpToken", upToken(s)));
            }
            if (me == null || me.getIntValue("Frozen") == 1) {
                return code(-100, me == null ? "登录已失效，请重新登录" : "该账号已被冻结");
            }
            me.put("Coordinate", r.s("coordinate").isEmpty() ? me.getString("Coordinate") : r.s("coordinate"));
            for (String k : new String[]{"Province", "City", "Adr"}) {
                if (!r.s(k).isEmpty()) {
                    me.put("Loc" + k, r.s(k));
                    me.put(k, me.getString(k).isEmpty() ? r.s(k) : me.getString(k));
                }
            }
            me.put("LastSeen", System.currentTimeMillis());
            if (!r.s("gtclientid").isEmpty()) { // the push client id the server's pushes go to
                me.put("GtClientID", r.s("gtclientid"));
            }
            String notice = me.getString("Notice");
            if (!notice.isEmpty()) { // a warning from an admin, shown once
                me.put("Notice", "");
                return code(-50, notice);
            }
            return ok(obj("PicSize", 800, "PicPress", 0.6, "Beauty", 0, "BeautyLevel", 0, "UserVip", Users.vip(me),
                    "ReplyCount", Dynamics.repliesToMe(s, me.getIntValue("UserID"), 0).size(), "UpToken", upToken(s)));
        });
        s.on("DCXGetWXName.ashx", r -> {
            JSONObject me = r.me();
            return ok(me == null || me.getString("WXOpenID").isEmpty() ? obj() : obj("WXOpenID", me.getString("WXOpenID")));
        });

        // ---- profile ----
        s.on("FCXUpdateUser.ashx", r -> updateUser(s, r));
        s.on("FCXGetMyInfo.ashx", r -> {
            JSONObject me = r.me();
            if (me == null) {
                return code(-1, "请重新登录");
            }
            JSONObject o = pick(me, "UserID", "VID", "UserAudioSec", "Sex", "BirthYear", "BirthMonth", "BirthDay", "NickName",
                    "Atom", "Height", "Weight", "Marry", "Province", "City", "HProvince", "HCity", "Job", "House", "Income",
                    "TagColor", "Tag", "Love", "MarryTime", "Baby", "Meet", "Body", "SexView", "Cook", "Education", "Car",
                    "Character", "Sign", "NProvince", "NCity", "NAgeFrom", "NAgeTo", "NHeightFrom", "NHeightTo", "NEducation",
                    "NHProvince", "NHCity", "NIncome");
            return ok(put(urls(s, o, me), "Age", Users.age(me)));
        });
        s.on("FCXGetMeCount.ashx", r -> {
            JSONObject me = r.me();
            if (me == null) {
                return code(-1, "请重新登录");
            }
            int id = me.getIntValue("UserID");
            JSONObject car = find(s.cars, "UserID", id);
            return ok(obj("SongUrl", me.getString("SongUrl"), "AccountIsPhone", me.getString("Phone").isEmpty() ? 1 : 0,
                    "AccountIsPWD", me.getString("Pwd").isEmpty() ? 1 : 0, "NeedVChk", me.getIntValue("VID") > 0 ? 0 : 1,
                    "NeedCChk", car != null && car.getIntValue("IsChecked") == 1 ? 0 : 1,
                    "Key2", "话题", // Key2: the forum rows' label, shown only when set; ReplyCount: replies to my topics
                    "ReplyCount", Dynamics.repliesToMe(s, id, 1).size(), "CarID", car == null ? 0 : car.getIntValue("RecID"),
                    "Charm", String.valueOf(me.getIntValue("Charm")), "CharmDes", "魅力值",
                    "ShareTitle", s.seed.getString("shareTitle"), "ShareDes", s.seed.getString("shareDes"),
                    "SharePic", s.url(s.seed.getString("sharePic")), "ShareUrl", s.baseUrl(),
                    "ShareTitle1", s.seed.getString("shareTitle1"), "ShareDes1", s.seed.getString("shareDes1"),
                    "SharePic1", s.url(s.seed.getString("sharePic")), "ShareUrl1", s.baseUrl(),
                    "ShareNotice1", s.seed.getString("shareNotice1"),
                    "CharmUrl", s.url("seed/charm.html"), "MarryDes", "脱单服务", "MarryUrl", s.url("seed/marry.html"), "Key3", "文章",
                    "MeetCount", Users.meets(s, id, 0).size(), "MeetMeCount", Users.meets(s, id, 1).size(),
                    "WeMeetCount", Users.meets(s, id, 2).size(), "SortCount", Users.meets(s, id, 3).size(),
                    "Percent", Users.percent(me) + "%", "UserVip", Users.vip(me),
                    "Key1", "商城")); // Key1: the shop row's label (shown only when set)
        });

        // ---- car ----
        s.on("DCXGetCarBrand.ashx", r -> list(s.seedWhere("carBrands", null, 0, "BrandPic")));
        s.on("DCXGetCarModel.ashx", r -> list(s.seedWhere("carModels", "BrandID", r.i("brandid"), "ModelPic")));
        s.on("DCXUserCarDetail.ashx", r -> {
            JSONObject car = find(s.cars, "UserID", r.myId());
            JSONObject o = car == null ? obj() : pick(car, "IsChecked", "CarBrand", "CarModel", "CarPic", "CardPic");
            return ok(put(o, "Url", "", "Title", car == null ? "认证您的爱车"
                    : "已认证：" + car.getString("CarBrand") + " " + car.getString("CarModel")));
        });
        s.on("DCXUserAddCar.ashx", r -> saveCar(s, r, null));
        s.on("DCXUserModCar.ashx", r -> {
            JSONObject car = find(s.cars, "RecID", r.i("recid"));
            return car == null || car.getIntValue("UserID") != r.myId() ? code(-1, "车辆不存在") : saveCar(s, r, car);
        });
        s.on("DCXUserDelCar.ashx", r -> s.cars.remove(find(s.cars, "UserID", r.myId())) ? des(ok(null), "已删除")
                : code(-1, "车辆不存在"));
    }

    /** A Qiniu-shaped upload token with ten filler characters at position 10 (the client drops them). */
    static String upToken(BackendServer s) {
        String policy = "{\"scope\":\"tuodanyy\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 30 * 24 * 3600) + "}";
        Base64.Encoder b64 = Base64.getUrlEncoder();
        String real = "tdyyLocalAccessKey:" + b64.encodeToString(md5(policy).getBytes(StandardCharsets.UTF_8))
                + ":" + b64.encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        return real.substring(0, 10) + s.randomHex(10) + real.substring(10);
    }

    static JSONObject byPhone(BackendServer s, String phone) {
        for (JSONObject u : s.users.values()) {
            if (!phone.isEmpty() && phone.equals(u.getString("Phone"))) {
                return u;
            }
        }
        return null;
    }

    /** The picture and voice fields of a user, as URLs. */
    static JSONObject urls(BackendServer s, JSONObject o, JSONObject u) {
        for (String k : new String[]{"Face", "Face1", "Face2", "Face3", "UserAudioFile"}) {
            o.put(k, s.url(u.getString(k)));
        }
        return o;
    }

    private static boolean codeOk(BackendServer s, String phone, String code) {
        String[] sent = s.smsCodes.get(phone);
        return sent != null && sent[0].equals(code);
    }

    private static JSONObject create(BackendServer s) {
        JSONObject u = newUser(obj("UserID", s.nextId("user"), "UserSecret", s.randomHex(16),
                "Gold", s.seed.getIntValue("newUserGold")));
        s.users.put(u.getIntValue("UserID"), u);
        return u;
    }

    private static JSONObject names(BackendServer s, String list, String key) {
        List<Object> out = new ArrayList<>();
        for (Object name : s.seedList(list)) {
            out.add(obj(key, name));
        }
        return list(out);
    }

    private static JSONObject report(BackendServer s, Req r, String kind) {
        s.reports.add(put(new JSONObject(new HashMap<>(r.f)), "Kind", kind, "Time", now()));
        return ok(null);
    }

    private static JSONObject updateUser(BackendServer s, Req r) {
        JSONObject me = r.me();
        if (me == null) {
            return code(-1, "请重新登录");
        }
        String key = r.s("key"), v1 = r.s("value1"), v2 = r.s("value2"), v3 = r.s("value3");
        for (String[] k : TEXT_KEYS) {
            me.put(k[1], k[0].equals(key) ? v1 : me.get(k[1]));
        }
        for (String[] k : PAIR_KEYS) {
            if (k[0].equals(key)) {
                put(me, k[1], v1, k[2], v2);
            }
        }
        JSONArray incomes = s.seedList("incomes");
        int n = r.i("value1");
        switch (key) {
            case "face": case "face1": case "face2": case "face3": // a key, or -1 to delete
                me.put("F" + key.substring(1), v1.equals("-1") ? "" : v1);
                break;
            case "nickname": // value2 is the new name
                me.put("NickName", v2.isEmpty() ? v1 : v2);
                break;
            case "sex":
                me.put("Sex", n);
                break;
            case "birthday":
                int month = r.i("value2"), day = r.i("value3");
                put(me, "BirthYear", n, "BirthMonth", month, "BirthDay", day);
                me.put("Atom", month >= 1 && month <= 12 ? ZODIAC[day < ZODIAC_DAY[month - 1] ? month - 1 : month] : "");
                break;
            case "tag":
                List<String> tags = new ArrayList<>(), colors = new ArrayList<>();
                for (String t : new String[]{v1, v2, v3}) {
                    if (!t.isEmpty()) {
                        colors.add(s.seedList("tagColors").getString(tags.size() % s.seedList("tagColors").size()));
                        tags.add(t);
                    }
                }
                put(me, "Tag", String.join(",", tags), "TagColor", String.join(",", colors), "TagTime", now());
                break;
            case "income": // the dialog's index + 1
                me.put("Income", n >= 1 && n <= incomes.size() ? incomes.getString(n - 1) : v1);
                break;
            case "nincome": // the dialog's index; 0 is "any"
                me.put("NIncome", n == 0 ? "不限" : n <= incomes.size() ? incomes.getString(n - 1) : v1);
                break;
            case "audio": // seconds (0 deletes), key
                put(me, "UserAudioSec", n, "UserAudioFile", n == 0 ? "" : v2);
                break;
            case "phone": // new phone, SMS code
                if (byPhone(s, v1) != null || !codeOk(s, v1, v2)) {
                    return code(-1, byPhone(s, v1) != null ? "该手机号已注册" : "验证码错误");
                }
                s.smsCodes.remove(v1);
                me.put("Phone", v1);
                return des(ok(put(urls(s, obj(), me), "UserAudioSec", String.valueOf(me.getIntValue("UserAudioSec")))),
                        "手机号修改成功");
            case "TD":
                me.put("IsTD", n);
                break;
            case "wx": // openid, nickname, unionid
                for (JSONObject u : s.users.values()) {
                    if (u != me && v1.equals(u.getString("WXOpenID"))) {
                        return code(-1, "该微信已绑定其他账号");
                    }
                }
                me.put("WXOpenID", v1);
                break;
            case "unwx":
                me.put("WXOpenID", "");
                break;
            case "music": // song, artist, URL, seconds
                put(me, "SongName", v1, "ArtistName", v2, "SongUrl", v3, "SongTime", r.i("value4"));
                break;
            default:
                break;
        }
        return ok(put(urls(s, obj(), me), "UserAudioSec", String.valueOf(me.getIntValue("UserAudioSec"))));
    }

    private static JSONObject saveCar(BackendServer s, Req r, JSONObject car) {
        if (r.s("carbrand").isEmpty() || r.s("carpic").isEmpty()) {
            return code(-1, "请选择车型并上传照片");
        }
        if (car == null) {
            if (find(s.cars, "UserID", r.myId()) != null) {
                return code(-1, "您已添加过车辆");
            }
            car = obj("RecID", s.nextId("car"), "UserID", r.myId());
            s.cars.add(car);
        }
        // No one reviews cars here: a submitted car counts as checked.
        put(car, "CarBrand", r.s("carbrand"), "CarModel", r.s("carmodel"), "CarPic", s.url(r.s("carpic")),
                "CardPic", s.url(r.s("cardpic")), "IsChecked", 1);
        return des(ok(null), "车辆认证已提交");
    }
}
