/*
 * Static client for the app's HTTP API. Each request method builds a map of string form fields,
 * adds a timestamp from CommonUtils.getServerTime and a token from RequestSigner, posts the map
 * with HttpUtil.httpPost to an endpoint appended to baseUrl, and wraps the reply in a
 * CxrRequestInfo. The wrapper's resultCode and resultDes come from the JSON "code" and "des"
 * members. The typed payload under "result" is decoded only when that code is positive, by
 * ResponseParser or fastjson. Exceptions inside each method's try block are printed and swallowed,
 * so callers get a wrapper back and must test resultCode before trusting its info. baseUrl is
 * shared static state that fetchServerStamp and getScreenPic reload from preferences, so one of
 * them should run before the other calls.
 */
package com.calretor.tuodanyy.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.calretor.tuodanyy.application.PreferenceKeys;
import com.calretor.tuodanyy.bean.AddRuleInfo;
import com.calretor.tuodanyy.bean.AdminInfo;
import com.calretor.tuodanyy.bean.AdvertInfo;
import com.calretor.tuodanyy.bean.CarInfo;
import com.calretor.tuodanyy.bean.CarTypeInfo;
import com.calretor.tuodanyy.bean.ChatSingleActivityInfo;
import com.calretor.tuodanyy.bean.DeliveryAdrInfo;
import com.calretor.tuodanyy.bean.DynamicTagInfo;
import com.calretor.tuodanyy.bean.EditMyInfo;
import com.calretor.tuodanyy.bean.EmojiTypeInfo;
import com.calretor.tuodanyy.bean.GiftInfo;
import com.calretor.tuodanyy.bean.GoodsBoardInfo;
import com.calretor.tuodanyy.bean.GoodsClassInfo;
import com.calretor.tuodanyy.bean.GoodsInfo;
import com.calretor.tuodanyy.bean.GroupInfo;
import com.calretor.tuodanyy.bean.LiveCreateInfo;
import com.calretor.tuodanyy.bean.LiveDetailInfo;
import com.calretor.tuodanyy.bean.LiveVideoInfo;
import com.calretor.tuodanyy.bean.MeetInfo;
import com.calretor.tuodanyy.bean.MeetPraiseInfo;
import com.calretor.tuodanyy.bean.MusicInfo;
import com.calretor.tuodanyy.bean.MyInfo;
import com.calretor.tuodanyy.bean.NewsInfo;
import com.calretor.tuodanyy.bean.PayInfo;
import com.calretor.tuodanyy.bean.TopicListInfo;
import com.calretor.tuodanyy.bean.TopicReply;
import com.calretor.tuodanyy.bean.UpdateStateInfo;
import com.calretor.tuodanyy.bean.UpdateUserInfo;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.bean.UserMeetReply;
import com.calretor.tuodanyy.bean.UserTagInfo;
import com.calretor.tuodanyy.bean.VIPTypeInfo;
import com.calretor.tuodanyy.bean.VedioCheckInfo;
import com.calretor.tuodanyy.bean.VersionInfo;
import com.calretor.tuodanyy.bean.WebUrlInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.openudid.OpenUdidHelper;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.DigestUtil;
import com.calretor.tuodanyy.util.RequestSigner;
import com.calretor.tuodanyy.util.ResponseParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class WebApi {
    /**
     * Prefix that every endpoint name is concatenated onto directly, so it must end with a slash:
     * base plus "DCXGetVersion.ashx" forms the full address. It is not final. fetchServerStamp
     * replaces it with the server's ServerAPIWeb value, and both fetchServerStamp and getScreenPic
     * first reload the copy saved under PreferenceKeys.KEY_SERVER_APP_WEB. Calls made before
     * either of those has run use this built-in default.
     */
    private static String baseUrl = "http://web6.app.example/";
    /**
     * Name of the reply member that holds the payload. getGoodsUserCount spells the literal
     * "result" itself, so changing this field alone would not move that method.
     */
    private static String resultKey = "result";

    /**
     * Asks the server whether versionNum is current. The user id is read from the "userinfo"
     * preferences and falls back to 0 when nothing is stored. That id is passed to RequestSigner
     * together with the timestamp, and phonetype is fixed at "1". The wrapper starts with a blank
     * VersionInfo so its info is not null after a failure. ResponseParser.parseVersionInfo
     * replaces it only when the code is positive.
     */
    public static CxrRequestInfo<VersionInfo> checkVersion(Context context, String versionNum) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        int user_id = sharedPreferences.getInt("UserID", 0);

        VersionInfo versionInfo = new VersionInfo();
        CxrRequestInfo<VersionInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(versionInfo);
        // The timestamp and token are built before the try block, so anything thrown while getting
        // the time or signing reaches the caller instead of being printed here.
        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + user_id);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(user_id, now));
        submitMap.put("phonetype", "1");
        submitMap.put("versionnum", versionNum);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXGetVersion.ashx", submitMap);
            // An empty or non-JSON body makes the JSONObject constructor throw JSONException. That
            // lands in the catch, and the wrapper keeps whatever resultCode it was created with.
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                // Because optInt defaults to 1, a reply with no "code" member counts as success:
                // {"des":"ok"} gives resultCode 1, and the parser then runs. A code of 0 or below
                // keeps the blank VersionInfo.
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseVersionInfo(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }


    /**
     * Requests a verification code for a phone number; otype is forwarded as a decimal string. No
     * user id is involved: the token is built from the phone number, the timestamp and the device
     * OpenUDID, and that same id is also sent as imei. On success, info becomes the "Code" member
     * of the result object, or an empty string when that member is missing.
     */
    public static CxrRequestInfo<String> sendMobileCode(String mobile, int otype) {
        String code = "";
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(code);
        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("timestamp", "" + now);
        submitMap.put("imei", OpenUdidHelper.getOpenUdid());
        submitMap.put("token", RequestSigner.sign(mobile, now, OpenUdidHelper.getOpenUdid()));
        submitMap.put("otype", "" + otype);
        submitMap.put("phone", mobile);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXSetMobileCode.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                // getJSONObject throws when "result" is absent or is not an object. A positive
                // code without a result object therefore ends in the catch, and info remains the
                // initial empty string.
                JSONObject jsonObject1 = jsonObject.getJSONObject(resultKey);
                if (jsonObject1 != null) {
                    String codeString = jsonObject1.optString("Code");
                    cxrRequestInfo.setInfo(codeString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Checks a code that was sent to a phone. The token is built from user 0, the timestamp, the
     * phone and the code, in that order. Only resultCode and resultDes are filled; info is never
     * set, so callers judge success from the code alone.
     */
    public static CxrRequestInfo<String> verifyMobileCode(String mobile, String code) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("timestamp", "" + now);
        submitMap.put("code", code);
        submitMap.put("phone", mobile);
        submitMap.put("token", RequestSigner.sign(0, now, mobile, code));
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXVerifyMobileCode.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Creates an account keyed by phone number. The password is sent as DigestUtil.digest of the
     * typed value, under "pwd". The token is built from user 0 (no id exists yet), the timestamp,
     * the phone and the device OpenUDID. gender travels as a decimal string in "sex", and avatar
     * travels as "faceurl". A positive code yields ResponseParser.parseUserInfo's record; any
     * other outcome leaves the blank UserInfo created up front.
     */
    public static CxrRequestInfo<UserInfo> registerUser(String mobile, String password, String code, String name, int gender, String avatar) {
        UserInfo userInfo = new UserInfo();
        CxrRequestInfo<UserInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(userInfo);
        try {
            Long now = CommonUtils.getServerTime();

            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("timestamp", "" + now);
            // The device id is fetched once and reused for both the imei field and the token, so
            // the two values sent always match.
            String imei = OpenUdidHelper.getOpenUdid();
            submitMap.put("imei", imei);
            submitMap.put("phone", mobile);
            submitMap.put("token", RequestSigner.sign(0, now, mobile, imei));
            String passmd5 = DigestUtil.digest(password);
            submitMap.put("pwd", passmd5);

            submitMap.put("code", code);
            submitMap.put("sex", "" + gender);
            submitMap.put("nickname", name);
            submitMap.put("faceurl", avatar);
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXRegisterX.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseUserInfo(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Registers a user by WeChat openid. The token is built from user 0, the timestamp, the openid
     * and the device OpenUDID. The profile fields are passed on as received, including sex, which
     * is already a string here. The success rule matches registerUser: a positive code gives a
     * parsed UserInfo, and anything else gives the blank one.
     */
    public static CxrRequestInfo<UserInfo> registerWeChatUser(String openid, String nickname, String headimgurl, String sex, String province, String city) {
        UserInfo userInfo = new UserInfo();
        CxrRequestInfo<UserInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(userInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("timestamp", "" + now);
            submitMap.put("openid", openid);
            submitMap.put("imei", OpenUdidHelper.getOpenUdid());
            // OpenUdidHelper.getOpenUdid is called again here instead of reusing a local value.
            // The token and the imei field agree only if the helper returns the same id on both
            // calls.
            submitMap.put("token", RequestSigner.sign(0, now, openid, OpenUdidHelper.getOpenUdid()));

            submitMap.put("nickname", nickname);
            submitMap.put("headimgurl", headimgurl);
            submitMap.put("sex", sex);
            submitMap.put("province", province);
            submitMap.put("city", city);
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXRegisterWX.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseUserInfo(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Reports device, version and location state for userid, then refreshes the stored upload
     * token. actionid is forwarded as a string, and cid is sent as gtclientid. Brand, model and OS
     * release are read from android.os.Build at call time. A positive code yields
     * ResponseParser.parseUpdateStateInfo's result.
     */
    public static CxrRequestInfo<UpdateStateInfo> updateUserStatus(Context context, int userid, int actionid, String province, String city, String adr, String coordinate, String cid) {
        UpdateStateInfo updateStateInfo = new UpdateStateInfo();
        CxrRequestInfo<UpdateStateInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(updateStateInfo);
        try {
            String clientid = "2";
            Map<String, String> submitMap = new HashMap<>();
            Long now = CommonUtils.getServerTime();
            submitMap.put("userid", "" + userid);
            submitMap.put("timestamp", "" + now);
            submitMap.put("coordinate", coordinate);
            String IMEI = OpenUdidHelper.getOpenUdid();
            String versionid = CommonUtils.getVersionName(context) + "";
            submitMap.put("imei", IMEI);
            submitMap.put("clientid", clientid);
            submitMap.put("versionid", versionid);
            submitMap.put("province", province);
            submitMap.put("city", city);
            // The name is reused for a joined string that goes into the token, not for the device
            // id alone. For example, id "abc", client "2", version "1.0", province "P" and city
            // "C" give "abc21.0PC". A null province becomes the text "null" through string
            // concatenation. Changing any part or its order changes the token.
            String imei = IMEI + clientid + versionid + province + city;
            submitMap.put("token", RequestSigner.sign(userid, now, coordinate, imei));
            submitMap.put("actionid", actionid + "");
            submitMap.put("adr", adr);
            submitMap.put("clientbrand", Build.MANUFACTURER);
            submitMap.put("clientmodel", Build.MODEL);
            submitMap.put("os", Build.VERSION.RELEASE);
            submitMap.put("gtclientid", cid);
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXUserUpdateStat.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                // Info is set before the token step below. If "result" is then missing,
                // getJSONObject throws after the parsed info is already in place, and the UpToken
                // save is skipped.
                cxrRequestInfo.setInfo(ResponseParser.parseUpdateStateInfo(jsonObject));
                //获取并保存UpToken
                SharedPreferences sharedPreferences = context.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
                // The UpToken from the result is stored under "UpToken" in the
                // "shared_key_setting" preferences, the same slot that fetchServerStamp writes.
                // optString turns a missing member into an empty string, which then overwrites any
                // earlier token. commit writes synchronously before the method returns.
                JSONObject jsonObject1 = jsonObject.getJSONObject(resultKey);
                String upToken = jsonObject1.optString("UpToken");
                sharedPreferences.edit().putString("UpToken", upToken).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Reads the server clock and learns which host later API calls should use. It does not post to
     * baseUrl. It posts to the host named by the tuodanyy.server system property, falling back to
     * a built-in routing host. Info starts as the device clock in milliseconds, so a failed call
     * still returns a usable timestamp. On success that value is replaced by the server's
     * ServerStamp.
     */
    public static CxrRequestInfo<Long> fetchServerStamp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
        // Reloading first means a host saved by an earlier run is in effect for the rest of the
        // app even if this request fails.
        baseUrl = sharedPreferences.getString(PreferenceKeys.KEY_SERVER_APP_WEB, "http://web6.app.example/");
        Date date = new Date();
        Long currentTime = date.getTime();
        CxrRequestInfo<Long> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(currentTime);
        try {
            Map<String, String> submitMap = new HashMap<>();
            Long now = CommonUtils.getServerTime();
            submitMap.put("timestamp", "" + now);
            // The token is built from user 0 and the timestamp, so this call works before anyone
            // logs in.
            submitMap.put("token", RequestSigner.sign(0, now));
            String jsonString = HttpUtil.httpPost(System.getProperty("tuodanyy.server", "http://route6.app.example/") + "DCXGetServerStamp.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                JSONObject jsonObject1 = jsonObject.getJSONObject(resultKey);
                if (jsonObject1 != null) {
                    // A missing ServerStamp yields 0 through optLong, and that 0 then replaces the
                    // device-time fallback.
                    long dateServer = jsonObject1.optLong("ServerStamp");
                    cxrRequestInfo.setInfo(dateServer);
                    // ServerAPIWeb falls back to the built-in default when absent. The value is
                    // written to both the static field and preferences, so later launches and
                    // getScreenPic start from it.
                    baseUrl = jsonObject1.optString("ServerAPIWeb", "http://web6.app.example/");
                    sharedPreferences.edit().putString(PreferenceKeys.KEY_SERVER_APP_WEB, baseUrl).commit();
                    //获取并保存UpToken
                    String upToken = jsonObject1.optString("UpToken");
                    // Refreshes the same "UpToken" slot that updateUserStatus writes; an absent
                    // member stores an empty string.
                    context.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE).edit().putString("UpToken", upToken).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Logs in with phone and password. The digest of the password is both sent as "pwd" and built
     * into the token along with the phone, so both must come from the same DigestUtil.digest call.
     * The device OpenUDID is sent as imei but is not part of the token. A positive code yields the
     * parsed UserInfo.
     */
    public static CxrRequestInfo<UserInfo> validateUser(Context context, String mobile, String password) {
        UserInfo userInfo = new UserInfo();
        CxrRequestInfo<UserInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(userInfo);
        try {
            Map<String, String> submitMap = new HashMap<>();
            Long now = CommonUtils.getServerTime();
            String digestPswd = DigestUtil.digest(password);
            submitMap.put("phone", mobile);
            submitMap.put("pwd", digestPswd);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(0, now, mobile, digestPswd));

            submitMap.put("imei", OpenUdidHelper.getOpenUdid());
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXValiUser.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseUserInfo(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Sets a new password using a verification code. The new password is digested, and the token
     * is built from user 0, the timestamp, the phone, the code and that digest, in that order.
     * Only the status fields are filled.
     */
    public static CxrRequestInfo<String> recoverPassword(String mobile, String password, String verifyCode) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("timestamp", "" + now);
        submitMap.put("phone", mobile);
        submitMap.put("code", verifyCode);
        String passMD5 = DigestUtil.digest(password);
        submitMap.put("pwd", passMD5);
        // The token order here is phone, then code, then digest; the server checks against that
        // order, so reordering the arguments changes the token.
        submitMap.put("token", RequestSigner.sign(0, now, mobile, verifyCode, passMD5));
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXUserPwdGet.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Changes the password of a logged-in user. The token is built only from the user id and the
     * timestamp. oldpwd is forwarded exactly as the caller passes it, while newpwd is the
     * DigestUtil.digest of newPassword. Only the status fields are filled.
     */
    public static CxrRequestInfo<String> changePassword(int userid, String oldPassword, String newPassword) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userid);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userid, now));
        submitMap.put("oldpwd", oldPassword);
        String digest = DigestUtil.digest(newPassword);
        submitMap.put("newpwd", digest);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXUserPwdMod.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Adds a car to the user's profile with brand, model and two picture references (carpic and
     * cardpic). The request is signed with the user id and timestamp, and only the status fields
     * are filled.
     */
    public static CxrRequestInfo<String> addCar(int userid, String carbrand, String carmodel, String carpic, String cardpic) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userid);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userid, now));
        submitMap.put("carbrand", carbrand);
        submitMap.put("carmodel", carmodel);
        submitMap.put("carpic", carpic);
        submitMap.put("cardpic", cardpic);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXUserAddCar.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Sends the same fields as addCar plus carrecid as "recid", which names the record to change,
     * to its own modify endpoint. Only the status fields are filled.
     */
    public static CxrRequestInfo<String> modifyCar(int userid, String carbrand, String carmodel, String carrecid, String carpic, String cardpic) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userid);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userid, now));
        submitMap.put("carbrand", carbrand);
        submitMap.put("carmodel", carmodel);
        submitMap.put("recid", carrecid);
        submitMap.put("carpic", carpic);
        submitMap.put("cardpic", cardpic);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXUserModCar.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Removes the user's car. Only the user id is sent, with no record id, and only the status
     * fields come back.
     */
    public static CxrRequestInfo<String> deleteCar(int userid) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userid);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userid, now));
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXUserDelCar.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Generic profile update: key names what changes, value1 to value3 carry the new data, and
     * clientid is fixed at "2". A positive code yields ResponseParser.parseUpdateUserInfo's
     * result; any other outcome leaves the blank UpdateUserInfo.
     */
    public static CxrRequestInfo<UpdateUserInfo> updateUserInfo(int userid, String key, String value1, String value2, String value3) {
        UpdateUserInfo updateUserInfo = new UpdateUserInfo();
        CxrRequestInfo<UpdateUserInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(updateUserInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userid);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userid, now));
            submitMap.put("key", key);
            submitMap.put("value1", value1);
            submitMap.put("value2", value2);
            submitMap.put("value3", value3);
            String clientid = "2";
            submitMap.put("clientid", clientid);
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXUpdateUser.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseUpdateUserInfo(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Posts to the same endpoint as updateUserInfo with an extra integer value4 sent as a decimal
     * string. Only resultCode and resultDes reach the caller; info is never set.
     */
    public static CxrRequestInfo<String> updateUserFieldsEx(int userid, String key, String value1, String value2, String value3, int value4) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userid);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userid, now));
            submitMap.put("key", key);
            submitMap.put("value1", value1);
            submitMap.put("value2", value2);
            submitMap.put("value3", value3);
            submitMap.put("value4", "" + value4);
            String clientid = "2";
            submitMap.put("clientid", clientid);
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXUpdateUser.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                jsonObject.optJSONObject(resultKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Fetches a user profile. userid signs the request, personid says whose profile to load, and
     * param is sent unchanged under "isfree". A positive code yields
     * ResponseParser.parseUserInfo's record.
     */
    public static CxrRequestInfo<UserInfo> getUserInfo(int userid, String personid, String param) {
        UserInfo userInfo = new UserInfo();
        CxrRequestInfo<UserInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(userInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userid);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userid, now));
            submitMap.put("personid", personid);
            submitMap.put("isfree", param);
            String jsonString = HttpUtil.httpPost(baseUrl + "GCXGetUserInfo.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseUserInfo(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Looks up users matching data, which is sent as "key". ResponseParser.parseNearbyUsers turns
     * the reply into a list. On failure, the list is the empty ArrayList installed before the
     * request.
     */
    public static CxrRequestInfo<UserInfo> getUserContacts(int userid, String data) {
        List<UserInfo> userInfoList = new ArrayList<>();
        CxrRequestInfo<UserInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(userInfoList);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userid);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userid, now));
            submitMap.put("key", data);
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXGetUserContact.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseNearbyUsers(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Resolves the ids in data, sent as "userids", into user records with the same parser as
     * getUserContacts. On failure, the list stays empty.
     */
    public static CxrRequestInfo<UserInfo> getUserArray(int userid, String data) {
        List<UserInfo> userInfoList = new ArrayList<>();
        CxrRequestInfo<UserInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(userInfoList);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userid);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userid, now));
            submitMap.put("userids", data);
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXGetUserArray.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseNearbyUsers(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Lists car brands for a typeid. ResponseParser.parseCarTypes builds CarTypeInfo entries, and
     * the list stays empty on failure.
     */
    public static CxrRequestInfo<CarTypeInfo> getCarBrands(int userid, int typeid) {
        List<CarTypeInfo> carInfoList = new ArrayList<>();
        CxrRequestInfo<CarTypeInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(carInfoList);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userid);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userid, now));
            submitMap.put("typeid", "" + typeid);
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXGetCarBrand.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseCarTypes(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Lists models of one brand. The argument named model is sent as "brandid", and the reply is
     * parsed with the same parser as getCarBrands.
     */
    public static CxrRequestInfo<CarTypeInfo> getCarModels(int userid, int model) {
        List<CarTypeInfo> carModelInfoList = new ArrayList<>();
        CxrRequestInfo<CarTypeInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(carModelInfoList);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userid);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userid, now));
            submitMap.put("brandid", "" + model);
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXGetCarModel.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseCarTypes(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Loads counters for the user's own page into a MyInfo through ResponseParser.parseMyInfo. The
     * fields are built before the try block, so signing errors reach the caller.
     */
    public static CxrRequestInfo<MyInfo> getMeCount(int userid) {
        MyInfo myInfo = new MyInfo();
        CxrRequestInfo<MyInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(myInfo);
        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userid);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userid, now));
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXGetMeCount.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseMyInfo(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Loads the user's car record; a positive code yields ResponseParser.parseCarInfo's result,
     * and otherwise the blank CarInfo remains.
     */
    public static CxrRequestInfo<CarInfo> getCarDetail(int userid) {
        CarInfo carInfo = new CarInfo();
        CxrRequestInfo<CarInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(carInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userid);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userid, now));
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXUserCarDetail.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseCarInfo(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Registers an uploaded video by its two storage keys. Device model and brand from Build,
     * clientid "2" and the device OpenUDID are attached. Only the status fields are filled.
     */
    public static CxrRequestInfo<String> addVideo(int userid, String key1, String key2) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userid);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userid, now));
            submitMap.put("key1", key1);
            submitMap.put("key2", key2);
            submitMap.put("clientModel", Build.MODEL);
            submitMap.put("clientBrand", Build.MANUFACTURER);
            String clientid = "2";
            submitMap.put("clientid", clientid);
            submitMap.put("imei", OpenUdidHelper.getOpenUdid());

            String jsonString = HttpUtil.httpPost(baseUrl + "DCXAddVedio.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Files a report. personid, topicid and groupid say what is reported. item1 to item4 are
     * integer choices sent as decimal strings, and summary and key are free text. Only the status
     * fields come back.
     */
    public static CxrRequestInfo<String> reportUser(int userid, int personid, int topicid, int groupid, int item1, int item2, int item3, int item4, String summary, String key) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userid);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userid, now));
        submitMap.put("personid", "" + personid);
        submitMap.put("topicid", "" + topicid);
        submitMap.put("groupid", "" + groupid);
        submitMap.put("item1", "" + item1);
        submitMap.put("item2", "" + item2);
        submitMap.put("item3", "" + item3);
        submitMap.put("item4", "" + item4);
        submitMap.put("summary", summary);
        submitMap.put("key", key);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXUserReport.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Sends feedback text with a typeid; personid is forwarded as a decimal string and phone is
     * sent under "tel". Only the status fields are filled.
     */
    public static CxrRequestInfo<String> postAdvice(int userid, int personid, String content, int typeid, String phone) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userid);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userid, now));
        submitMap.put("personid", "" + personid);
        submitMap.put("content", content);
        submitMap.put("typeid", "" + typeid);
        submitMap.put("tel", phone);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXPostAdvice.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Loads a group by id. gid is sent as "hgroupid", and ResponseParser.parseGroupInfo builds the
     * GroupInfo on success.
     */
    public static CxrRequestInfo<GroupInfo> getGroupById(int userid, String gid) {
        GroupInfo groupInfo = new GroupInfo();
        CxrRequestInfo<GroupInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(groupInfo);
        try {
            Long now = CommonUtils.getServerTime();

            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userid);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userid, now));
            submitMap.put("hgroupid", gid);
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXGetGroupByID.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }

            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseGroupInfo(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Stores a code for a phone number. The token is built from the phone and the timestamp
     * instead of a user id, so no login is involved. Only the status fields are filled.
     */
    public static CxrRequestInfo<String> setVideoCode(String phone, String code) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(phone, now));
        submitMap.put("phone", phone);
        submitMap.put("code", code);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "SetVideoCode.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //插入出错日志
    public static CxrRequestInfo<String> logError(Context context, String info) {
        // The user id comes from the "userinfo" preferences, as in checkVersion, and is 0 when
        // nothing is stored. The whole request, including signing, sits inside the try block, so a
        // failure while reporting an error never reaches the caller. Only the status fields are
        // filled.
        CxrRequestInfo<String> errorPost = new CxrRequestInfo<>();
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            int user_id = sharedPreferences.getInt("UserID", 0);
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("error", info);
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXELog.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                errorPost.resultCode = jsonObject.optInt("code", 1);
                errorPost.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorPost;
    }

    /**
     * Sets the avatar to the uploaded key value1. Info starts as "". On a positive code it becomes
     * the result's "Face" URL, or stays "" when the result object or that member is missing.
     */
    public static CxrRequestInfo<String> updateFace(int userid, String value1) {
        String avatar = "";
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(avatar);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("timestamp", "" + now);
            submitMap.put("userid", "" + userid);
            submitMap.put("token", RequestSigner.sign(userid, now));
            submitMap.put("key", value1);
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXUpdateFace.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                // optJSONObject returns null instead of throwing when "result" is absent, which is
                // why the null test follows. setInfo still runs with the empty avatar in that
                // case.
                JSONObject jsonObject1 = jsonObject.optJSONObject(resultKey);
                if (jsonObject1 != null) {
                    avatar = jsonObject1.optString("Face");
                }
                cxrRequestInfo.setInfo(avatar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Lists emoji packs through ResponseParser.parseEmojiTypes. The reply's "ext" member is also
     * kept in resultExtra, and it is read even when the code is not positive.
     */
    public static CxrRequestInfo<EmojiTypeInfo> getEmojiList(int userid) {
        List<EmojiTypeInfo> emojiTypeList = new ArrayList<>();
        CxrRequestInfo<EmojiTypeInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(emojiTypeList);
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userid);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userid, now));
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXGetEmojiList.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
                cxrRequestInfo.resultExtra = jsonObject.optString("ext");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseEmojiTypes(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Loads one emoji pack. The id goes out under "PackID", with capitals as written, and
     * ResponseParser.parseEmojiPack fills the EmojiTypeInfo on success.
     */
    public static CxrRequestInfo<EmojiTypeInfo> getEmojiDetail(int userid, int packid) {
        EmojiTypeInfo emojiType = new EmojiTypeInfo();
        CxrRequestInfo<EmojiTypeInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(emojiType);
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userid);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userid, now));
        submitMap.put("PackID", packid + "");
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXGetEmojiDetail.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseEmojiPack(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Records a share of topicid or weburl on a platform. Info is the result's IsGold integer. It
     * stays 0 when the call fails, when the code is not positive, or when the result object is
     * missing.
     */
    public static CxrRequestInfo<Integer> addUserShare(int userid, int platform, int topicid, int typeid, String weburl) {
        int isGold = 0;
        CxrRequestInfo<Integer> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(isGold);
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userid);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userid, now));
        submitMap.put("platform", platform + "");
        submitMap.put("topicid", topicid + "");
        submitMap.put("typeid", typeid + "");
        submitMap.put("weburl", weburl);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXAddUserShare.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                JSONObject jsonObject1 = jsonObject.optJSONObject(resultKey);
                if (jsonObject1 != null) {
                    isGold = jsonObject1.optInt("IsGold");
                }
                cxrRequestInfo.setInfo(isGold);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Creates an order for a meet record and returns its payment details. Before the PayInfo is
     * accepted, the returned money value is checked against the MoneyToken in the same reply. A
     * mismatch sets resultCode to -999 and leaves the blank PayInfo, so callers must check
     * resultCode before starting a payment.
     */
    public static CxrRequestInfo<PayInfo> addMeetOrder(int userId, int recId, int sort, String remarks) {
        PayInfo payInfo = new PayInfo();
        CxrRequestInfo<PayInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(payInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("recid", recId + "");
            submitMap.put("sort", sort + "");
            submitMap.put("remarks", remarks);
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXMeetOrderAdd.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                PayInfo payInfoNew = ResponseParser.parsePayInfo(jsonObject);
                // The reply's money is passed to RequestSigner.signValue together with the
                // timestamp sent in this request. A reply signed with any other timestamp or
                // amount fails the comparison.
                String md5 = RequestSigner.signValue(payInfoNew.getMoney(), now);
                if (!md5.equals(payInfoNew.getMoneyToken())) {
                    cxrRequestInfo.resultCode = -999;
                } else {
                    cxrRequestInfo.setInfo(payInfoNew);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Searches music by keyword. Note which field each mode goes to: sMode goes out as "typeid"
     * and vMode as "musicid". ResponseParser.parseMusicList fills the list on success.
     */
    public static CxrRequestInfo<MusicInfo> searchMusic(int userId, int vMode, int sMode, String keyword) {
        List<MusicInfo> musicInfoList = new ArrayList<>();
        CxrRequestInfo<MusicInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(musicInfoList);
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<String, String>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userId, now));
        submitMap.put("key", keyword);
        submitMap.put("typeid", sMode + "");
        submitMap.put("musicid", vMode + "");
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXSearchMusic.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseMusicList(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Completes a song's details. Info starts as the caller's own musicInfo object, so a failed
     * call returns it as given. On success info becomes whatever ResponseParser.fillMusicInfo
     * returns for the reply and that object. A null musicInfo fails at the getSongID call, which
     * sits outside the try block.
     */
    public static CxrRequestInfo<MusicInfo> getMusicDetail(int userId, MusicInfo musicInfo) {
        CxrRequestInfo<MusicInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(musicInfo);
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userId, now));
        submitMap.put("songid", "" + musicInfo.getSongID());
        submitMap.put("songname", musicInfo.getSongName());
        submitMap.put("artistname", musicInfo.getArtistName());
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXMusicDetail.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.fillMusicInfo(jsonObject, musicInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Loads a list of strings through ResponseParser.parseLoveList and keeps the "ext" member in
     * resultExtra. On failure, the list stays empty.
     */
    public static CxrRequestInfo<String> getLove(int userId) {
        ArrayList<String> loverList = new ArrayList<>();
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(loverList);
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userId, now));
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXGetLove.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
                cxrRequestInfo.resultExtra = jsonObject.optString("ext");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseLoveList(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //获取启动屏（广告闪屏图片）
    public static CxrRequestInfo<String> getScreenPic(Context context, int user_id) {
        // Reloads baseUrl from preferences before posting, like fetchServerStamp does, so it can
        // run before the stamp call has finished. Info starts as "". It becomes the result's
        // PicUrl only when the code is positive and a result object exists.
        SharedPreferences sharedPreferences = context.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
        baseUrl = sharedPreferences.getString(PreferenceKeys.KEY_SERVER_APP_WEB, "http://web6.app.example/");
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo("");
        try {
            Map<String, String> submitMap = new HashMap<>();
            Long now = CommonUtils.getServerTime();
            submitMap.put("timestamp", "" + now);
            submitMap.put("userid", "" + user_id);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXGetScreenPic.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                JSONObject jsonObject1 = jsonObject.getJSONObject(resultKey);
                if (jsonObject1 != null) {
                    String picurl = jsonObject1.optString("PicUrl");
                    cxrRequestInfo.setInfo(picurl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //获取入口图片及平台ID
    public static CxrRequestInfo<String[]> getScreenEnterPic(Context context) {
        // Info is a two-slot array: slot 0 is PicUrl and slot 1 is PlatID. Both slots stay null
        // unless the code is positive and a result object is present. The token is built from user
        // 0, and the app's version name is sent as versionid. Unlike getScreenPic, it uses baseUrl
        // as it currently stands, without reloading it.
        String[] pics = new String[2];
        CxrRequestInfo<String[]> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(pics);
        try {
            Map<String, String> submitMap = new HashMap<>();
            Long now = CommonUtils.getServerTime();
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(0, now));
            String versionid = CommonUtils.getVersionName(context) + "";
            submitMap.put("versionid", versionid);
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXGetScreenEnterPic.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                JSONObject jsonObject1 = jsonObject.optJSONObject(resultKey);
                if (jsonObject1 != null) {
                    pics[0] = jsonObject1.optString("PicUrl");
                    pics[1] = jsonObject1.optString("PlatID");
                    cxrRequestInfo.setInfo(pics);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Returns the user's WeChat openid. Info is "" when the call fails, when the code is not
     * positive, or when the result has no WXOpenID member.
     */
    public static CxrRequestInfo<String> getWeChatName(int user_id) {
        String openid = "";
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo("");
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXGetWXName.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                JSONObject jsonObject1 = jsonObject.optJSONObject(resultKey);
                if (jsonObject1 != null) {
                    //返回的JSON若无WXOpenID，openid="";
                    if (jsonObject1.has("WXOpenID")) {
                        openid = jsonObject1.optString("WXOpenID");
                    }
                }
                cxrRequestInfo.setInfo(openid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Loads a list of job names through ResponseParser.parseJobNames. The list stays empty on
     * failure.
     */
    public static CxrRequestInfo<String> getJobs(int user_id) {
        List<String> jobList = new ArrayList<>();
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(jobList);
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + user_id);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(user_id, now));
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXGetJob.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseJobNames(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Loads a list of tag names through ResponseParser.parseTagNames; the local is named jobList
     * but holds tags. The list stays empty on failure.
     */
    public static CxrRequestInfo<String> getTags(int user_id) {
        List<String> jobList = new ArrayList<>();
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(jobList);
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + user_id);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(user_id, now));
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXGetTag.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseTagNames(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Loads the tags that belong to anotherUserId, sent as personid, as UserTagInfo entries. The
     * list stays empty on failure.
     */
    public static CxrRequestInfo<UserTagInfo> getUserTags(int user_id, int anotherUserId) {
        List<UserTagInfo> jobList = new ArrayList<>();
        CxrRequestInfo<UserTagInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(jobList);
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + user_id);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(user_id, now));
        submitMap.put("personid", "" + anotherUserId);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXGetUserTag.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseUserTags(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Sends a short message from user_id to toUserId. The text travels as "say", and only the
     * status fields are filled.
     */
    public static CxrRequestInfo<String> sendUserSay(int user_id, int toUserId, String say) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("personid", "" + toUserId);
            submitMap.put("say", say);
            String jsonString = HttpUtil.httpPost(baseUrl + "GCXUserDone.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Fetches the reply state between two users for the given otype, sent as typeid. On success,
     * the raw result text is decoded by fastjson straight into UserMeetReply. Field names
     * therefore must match that class's properties.
     */
    public static CxrRequestInfo<UserMeetReply> getUserReply(int user_id, int toUserId, int otype) {
        UserMeetReply userMeetReply = new UserMeetReply();
        CxrRequestInfo<UserMeetReply> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(userMeetReply);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("personid", "" + toUserId);
            submitMap.put("typeid", "" + otype);
            String jsonString = HttpUtil.httpPost(baseUrl + "GCXUserReply.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                String jsonResult = jsonObject.optString(resultKey);
                cxrRequestInfo.setInfo(JSON.parseObject(jsonResult, UserMeetReply.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Removes another_id, sent as personid, from the caller's side. Only the status fields come
     * back.
     */
    public static CxrRequestInfo<String> deleteUser(int user_id, int another_id) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("personid", "" + another_id);
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXUserDel.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Searches for a user by the text in data, sent as personid. Only resultCode and resultDes are
     * filled; info is never set.
     */
    public static CxrRequestInfo<String> searchUser(int user_id, String data) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("personid", data);
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXUserSearch.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Asks the server for the user's video check state and parses it with
     * ResponseParser.parseVedioCheckInfo. The blank VedioCheckInfo remains on failure.
     */
    public static CxrRequestInfo<VedioCheckInfo> checkVideo(int userId) {
        VedioCheckInfo vedioCheckInfo = new VedioCheckInfo();
        CxrRequestInfo<VedioCheckInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(vedioCheckInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXVedioCheck.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseVedioCheckInfo(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Pages through topics filtered by tag, sex and region; pageNum is the page to fetch. The
     * "ext", "ext2" and "ext3" members are kept as extra result strings.
     * ResponseParser.parseTopicList fills the list on success.
     */
    public static CxrRequestInfo<TopicListInfo> getTopicList(int userId, int pageNum, int tagId, int sex, String province, String city) {
        List<TopicListInfo> topicListInfos = new ArrayList<>();
        CxrRequestInfo<TopicListInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(topicListInfos);
        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userId, now));
        submitMap.put("tagid", "" + tagId);
        submitMap.put("sex", "" + sex);
        submitMap.put("pagenum", String.valueOf(pageNum));
        submitMap.put("province", province);
        submitMap.put("city", city);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXGetTopicList.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
                cxrRequestInfo.resultExtra = jsonObject.optString("ext");
                cxrRequestInfo.resultExtra2 = jsonObject.optString("ext2");
                cxrRequestInfo.resultExtra3 = jsonObject.optString("ext3");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseTopicList(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Loads banner data for a topictype into an AdvertInfo through ResponseParser.parseAdvertInfo.
     * The blank object remains on failure.
     */
    public static CxrRequestInfo<AdvertInfo> getBanners(int user_id, int topictype) {
        AdvertInfo advertInfo = new AdvertInfo();
        CxrRequestInfo<AdvertInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(advertInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("topictype", "" + topictype);
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXGetBanner.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseAdvertInfo(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Requests the rule for a typeid and parses it with ResponseParser.parseAddRuleInfo; the blank
     * AddRuleInfo remains on failure.
     */
    public static CxrRequestInfo<AddRuleInfo> addLoverRule(int userId, int typeId) {
        AddRuleInfo addRuleInfo = new AddRuleInfo();
        CxrRequestInfo<AddRuleInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(addRuleInfo);
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<String, String>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userId, now));
        submitMap.put("typeid", "" + typeId);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXLoverAddRule.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseAddRuleInfo(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Loads theUserId's profile as seen inside live room liveId. The room id is sent as "chatid",
     * and ResponseParser.parseUserDetail builds the record.
     */
    public static CxrRequestInfo<UserInfo> getLiveUserInfo(int userId, int theUserId, int liveId) {
        UserInfo userInfo = new UserInfo();
        CxrRequestInfo<UserInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(userInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("personid", "" + theUserId);
            submitMap.put("chatid", "" + liveId);
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXLiveUserInfo.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseUserDetail(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Loads the state of live room liveId, sent as "chatid", through
     * ResponseParser.parseLiveVideoInfo.
     */
    public static CxrRequestInfo<LiveVideoInfo> getLiveInfo(int userId, int liveId) {
        LiveVideoInfo liveVideoInfo = new LiveVideoInfo();
        CxrRequestInfo<LiveVideoInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(liveVideoInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("chatid", "" + liveId);
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXLiveInfo.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseLiveVideoInfo(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Info is an Object array of length three. On success slot 0 holds the result's Value and slot
     * 1 its DTValue, both boxed Integer values defaulting to 0. Slot 2 is never written and stays
     * null. A positive code without a result object makes getJSONObject throw, so all three slots
     * stay null.
     */
    public static CxrRequestInfo<Object[]> getUserMessages(int userId, int flag, int topidId) {
        Object[] boolArrays = new Object[3];
        CxrRequestInfo<Object[]> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(boolArrays);
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<String, String>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userId, now));
        submitMap.put("flag", "" + flag);
        submitMap.put("itemid", "" + topidId);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXUserMsgGetting.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                JSONObject jsonObject1 = jsonObject.getJSONObject(resultKey);
                boolArrays[0] = jsonObject1.optInt("Value");
                boolArrays[1] = jsonObject1.optInt("DTValue");
                cxrRequestInfo.setInfo(boolArrays);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Stores one message setting: flag and itemid select it, and isPush is sent as "value". Only
     * the status fields come back.
     */
    public static CxrRequestInfo<String> setUserMessage(int userId, int flag, int itemid, int isPush) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<String, String>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userId, now));
        submitMap.put("flag", "" + flag);
        submitMap.put("itemid", "" + itemid);
        submitMap.put("value", "" + isPush);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "DCXUserMsgSetting.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Opens a live room. The argument named typeId is sent as "personid", "typeid" is fixed at "1"
     * and "icr" at "1". On success ResponseParser.parseLiveCreateInfo fills the result.
     */
    public static CxrRequestInfo<LiveCreateInfo> addLive(int user_id, int typeId, String summary) {
        LiveCreateInfo liveCreateInfo = new LiveCreateInfo();
        CxrRequestInfo<LiveCreateInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(liveCreateInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("personid", "" + typeId);
            submitMap.put("summary", summary);
            submitMap.put("typeid", "" + 1);
            submitMap.put("icr", "1");
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXLiveAdd.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseLiveCreateInfo(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Applies admin action typeId in room liveId. user_id is the acting user who signs the
     * request, and userId is the target, sent as personid. Only the status fields come back.
     */
    public static CxrRequestInfo<String> liveAdmin(int user_id, int liveId, int userId, int typeId) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + user_id);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(user_id, now));
        submitMap.put("chatid", "" + liveId);
        submitMap.put("personid", "" + userId);
        submitMap.put("typeid", "" + typeId);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXLiveAdmin.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Joins room liveId, sent as "chatid" with icr "1". On success
     * ResponseParser.parseLiveDetailInfo fills the result.
     */
    public static CxrRequestInfo<LiveDetailInfo> enterLive(int user_id, int liveId) {
        LiveDetailInfo liveDetailInfo = new LiveDetailInfo();
        CxrRequestInfo<LiveDetailInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(liveDetailInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("chatid", "" + liveId);
            submitMap.put("icr", "1");
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXLiveEnter.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseLiveDetailInfo(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Leaves a room; topicId is the room id, sent as "chatid" with icr "1". Only the status fields
     * come back.
     */
    public static CxrRequestInfo<String> exitLive(int user_id, int topicId) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("chatid", "" + topicId);
            submitMap.put("icr", "1");
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXLiveExit.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Sends a periodic update for a room; addGold is sent under "likecount". Only the status
     * fields come back.
     */
    public static CxrRequestInfo<String> sendLiveHeartbeat(int user_id, int topicId, int addGold) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("chatid", "" + topicId);
            submitMap.put("likecount", "" + addGold);
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXLiveHeart.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Posts a flying word in a room. Info starts at 0 and becomes the result's Gold only after the
     * reply's Token passes the check below.
     */
    public static CxrRequestInfo<Integer> sendLiveFlyWord(int user_id, int liveId, String content) {
        CxrRequestInfo<Integer> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(0);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("chatid", "" + liveId);
            submitMap.put("word", content);
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXLiveFlyWord.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                JSONObject jsonObject1 = jsonObject.optJSONObject(resultKey);
                if (jsonObject1 != null) {
                    int gold = jsonObject1.optInt("Gold");
                    String token = jsonObject1.optString("Token");
                    // The expected token is RequestSigner.signValue of the current resultCode and
                    // the request timestamp. With code 1, for example, the reply must carry
                    // signValue(1, now). A mismatch sets resultCode to -1, not the -999 used by
                    // the order methods. Callers testing for a positive code treat it as failure
                    // either way.
                    String md5 = RequestSigner.signValue(cxrRequestInfo.resultCode, now);
                    if (!token.equals(md5)) {
                        cxrRequestInfo.resultCode = -1;
                    } else {
                        cxrRequestInfo.setInfo(gold);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //直播间送礼物，返回{剩余金币, 等级}，-9为金币不足
    public static CxrRequestInfo<int[]> sendLiveGift(int user_id, int liveId, int giftId) {
        // Info starts as {0, 0} and is replaced only when the code is positive and a result object
        // exists. Level defaults to 1 when the result omits it, so a reply of {"Gold":5} gives {5,
        // 1}.
        CxrRequestInfo<int[]> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(new int[2]);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("chatid", "" + liveId);
            submitMap.put("giftid", "" + giftId);
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXLiveGift.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                JSONObject jsonObject1 = jsonObject.optJSONObject(resultKey);
                if (jsonObject1 != null) {
                    cxrRequestInfo.setInfo(new int[]{jsonObject1.optInt("Gold"), jsonObject1.optInt("Level", 1)});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Paged user search. "nearby" is fixed at "1", the integer filters (income, sex, page) are
     * sent as decimal strings, and the other filters go out as given. The "ext" and "ext2" members
     * are kept. ResponseParser.parseNearbyUsers fills the list.
     */
    public static CxrRequestInfo<UserInfo> searchUsers(int userId, String nage1, String nage2, String nheight1, String nheight2, int nincome, String nprovince, String ncity, String coordinate, String nmarry, String nhouse, String ncar, String nhprovince, String nhcity, int nsex, int pageNum) {
        List<UserInfo> userInfoList = new ArrayList<>();
        CxrRequestInfo<UserInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(userInfoList);
        try {
            Long now = CommonUtils.getServerTime();
            String nearBy = "1";
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("nearby", nearBy);
            submitMap.put("nage1", nage1);
            submitMap.put("nage2", nage2);
            submitMap.put("nheight1", nheight1);
            submitMap.put("nheight2", nheight2);
            submitMap.put("nincome", nincome + "");
            submitMap.put("nprovince", nprovince);
            submitMap.put("ncity", ncity);
            submitMap.put("coordinate", coordinate);
            submitMap.put("nmarry", nmarry);
            submitMap.put("nhouse", nhouse);
            submitMap.put("ncar", ncar);
            submitMap.put("nhprovince", nhprovince);
            submitMap.put("nhcity", nhcity);
            submitMap.put("nsex", nsex + "");
            submitMap.put("pagenum", pageNum + "");
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXGetUserList.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
                cxrRequestInfo.resultExtra = jsonObject.optString("ext");
                cxrRequestInfo.resultExtra2 = jsonObject.optString("ext2");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseNearbyUsers(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Resolves a web address for a news item. newsId is sent as "personid" and newsUrl as
     * "weburl", and ResponseParser.parseWebUrlInfo fills the result.
     */
    public static CxrRequestInfo<WebUrlInfo> getWebUrl(int userId, int newsId, String newsUrl) {
        WebUrlInfo webUrlInfo = new WebUrlInfo();
        CxrRequestInfo<WebUrlInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(webUrlInfo);
        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userId, now));
        submitMap.put("personid", "" + newsId);
        submitMap.put("weburl", newsUrl);
        try {
            // Java rejects a catch clause for a checked exception that its try block cannot throw.
            // This never-taken throw lets the ConnectTimeoutException clause below compile. That
            // clause swallows such a timeout without printing and returns the blank WebUrlInfo.
            if (false) throw new ConnectTimeoutException();
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXGetWebUrl.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseWebUrlInfo(jsonObject));
            }
        } catch (ConnectTimeoutException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    public static CxrRequestInfo<NewsInfo> getNewsList(int userId, int pageNum) {
        // Delegates with tag -1, which the three-argument form turns into an empty tagid field.
        return getNewsList(userId, -1, pageNum);
    }

    // tagId: the tab of NewsFragmentActivity, -1 for all news
    public static CxrRequestInfo<NewsInfo> getNewsList(int userId, int tagId, int pageNum) {
        // Pages through news, optionally limited to one tag. On success, the raw result text is
        // decoded by fastjson into a list of NewsInfo, and "ext" is kept in resultExtra.
        List<NewsInfo> newsInfoList = new ArrayList<>();
        CxrRequestInfo<NewsInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(newsInfoList);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("pagenum", "" + pageNum);
            // Negative ids become an empty string: -1 sends "", while 3 sends "3".
            submitMap.put("tagid", tagId < 0 ? "" : "" + tagId);
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXGetNewsList.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
                cxrRequestInfo.resultExtra = jsonObject.optString("ext");
            }
            if (cxrRequestInfo.resultCode > 0) {
                String jsonResult = jsonObject.optString(resultKey);
                cxrRequestInfo.setListInfo(JSON.parseArray(jsonResult, NewsInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Pages through the news items the user has stored. Only "code" is read, not "des", so
     * resultDes stays as the wrapper was created. fastjson decodes the result text into a list of
     * NewsInfo.
     */
    public static CxrRequestInfo<NewsInfo> getMyNewsStore(int userId, int pageNum) {
        List<NewsInfo> newsInfoList = new ArrayList<NewsInfo>();
        CxrRequestInfo<NewsInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(newsInfoList);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("pagenum", "" + pageNum);
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXGetNewsMyStore.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
            }
            if (cxrRequestInfo.resultCode > 0) {
                String jsonResult = jsonObject.optString(resultKey);
                cxrRequestInfo.setListInfo(JSON.parseArray(jsonResult, NewsInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Searches news by the keywords, sent as "keys", one page at a time. As with getMyNewsStore,
     * only "code" is read. fastjson decodes the result text into a list of NewsInfo.
     */
    public static CxrRequestInfo<NewsInfo> searchNews(int userId, String keywords, int pageNum) {
        List<NewsInfo> newsInfoList = new ArrayList<>();
        CxrRequestInfo<NewsInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(newsInfoList);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("keys", keywords);
            submitMap.put("pagenum", "" + pageNum);
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXNewsSearch.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
            }
            if (cxrRequestInfo.resultCode > 0) {
                String jsonResult = jsonObject.optString(resultKey);
                cxrRequestInfo.setListInfo(JSON.parseArray(jsonResult, NewsInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //获取新闻详情
    public static CxrRequestInfo<NewsInfo> getNewsDetail(int userId, int newsId) {
        // Only "code" is read. On success, fastjson decodes the result text into one NewsInfo. On
        // failure, the blank NewsInfo remains.
        NewsInfo newsInfo = new NewsInfo();
        CxrRequestInfo<NewsInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(newsInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("newsid", "" + newsId);
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXGetNewsDetail.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(JSON.parseObject(jsonObject.optString(resultKey), NewsInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //获取新闻回复
    public static CxrRequestInfo<TopicReply> getNewsReplies(int userId, int newsId, int pageNum) {
        // "orderid" is fixed at "1". The reply's result text is decoded by fastjson into
        // TopicReply entries, so news replies share the topic-reply type.
        List<TopicReply> topicReplies = new ArrayList<>();
        CxrRequestInfo<TopicReply> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(topicReplies);

        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<String, String>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userId, now));
        submitMap.put("newsid", String.valueOf(newsId));
        submitMap.put("pagenum", String.valueOf(pageNum));
        submitMap.put("orderid", "1");
        try {
            // Same language rule as in getWebUrl: this never-taken throw allows the silent
            // ConnectTimeoutException clause below to compile. After a timeout, the list stays
            // empty.
            if (false) {
                throw new ConnectTimeoutException();
            }
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXGetNewsReply.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                String jsonString1 = jsonObject.optString(resultKey);
                cxrRequestInfo.setListInfo(JSON.parseArray(jsonString1, TopicReply.class));
            }
        } catch (ConnectTimeoutException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Sets the collect state of a news item; isCollect goes out as "typeid". Only the status
     * fields come back.
     */
    public static CxrRequestInfo<String> setNewsCollect(int userId, int newsId, int isCollect) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("newsid", "" + newsId);
            submitMap.put("typeid", "" + isCollect);
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXSetNewsCollect.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Sets the stored state of a news item; isStore goes out as "typeid". This is the flag whose
     * list getMyNewsStore pages through. Only the status fields come back.
     */
    public static CxrRequestInfo<String> setNewsStore(int userId, int newsId, int isStore) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("newsid", "" + newsId);
            submitMap.put("typeid", "" + isStore);
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXSetNewsStore.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Posts a reply to a news item. The text is sent as "say" along with the device OpenUDID. On
     * success, fastjson decodes the result text into the created TopicReply.
     */
    public static CxrRequestInfo<TopicReply> addNewsReply(int userId, int newsId, String content) {
        TopicReply topicReply = new TopicReply();
        CxrRequestInfo<TopicReply> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(topicReply);

        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("newsid", "" + newsId);
            submitMap.put("say", content);
            submitMap.put("imei", OpenUdidHelper.getOpenUdid());
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXAddNewsReply.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                String jsonResult = jsonObject.optString(resultKey);
                cxrRequestInfo.setInfo(JSON.parseObject(jsonResult, TopicReply.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Deletes reply recId under news item newsId. Only the status fields come back.
     */
    public static CxrRequestInfo<String> deleteNewsReply(int userId, int newsId, int recId) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("newsid", "" + newsId);
            submitMap.put("recid", "" + recId);
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXNewsReplyDel.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Loads the editable copy of the user's profile. fastjson decodes the result text directly
     * into EditMyInfo.
     */
    public static CxrRequestInfo<EditMyInfo> getMyInfo(int userid) {
        EditMyInfo editMyInfo = new EditMyInfo();
        CxrRequestInfo<EditMyInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(editMyInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + userid);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userid, now));
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXGetMyInfo.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                String jsonResult = jsonObject.optString(resultKey);
                cxrRequestInfo.setInfo(JSON.parseObject(jsonResult, EditMyInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * One page of meet records, decoded by fastjson from the result text into MeetInfo entries.
     * The list stays empty on failure.
     */
    public static CxrRequestInfo<MeetInfo> getMeetList(int userId, int pageNum) {
        List<MeetInfo> meetInfoList = new ArrayList<>();
        CxrRequestInfo<MeetInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(meetInfoList);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("pagenum", "" + pageNum);
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXGetMeetList.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                String jsonResult = jsonObject.optString(resultKey);
                cxrRequestInfo.setListInfo(JSON.parseArray(jsonResult, MeetInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Same shape as getMeetList but posts to the endpoint for the user's own meet records.
     */
    public static CxrRequestInfo<MeetInfo> getMyMeetList(int userId, int pageNum) {
        List<MeetInfo> meetInfoList = new ArrayList<>();
        CxrRequestInfo<MeetInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(meetInfoList);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("pagenum", "" + pageNum);
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXGetMeetMeList.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                String jsonResult = jsonObject.optString(resultKey);
                cxrRequestInfo.setListInfo(JSON.parseArray(jsonResult, MeetInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Same shape as getMeetList, posting to the third meet-list endpoint.
     */
    public static CxrRequestInfo<MeetInfo> getWeMeetList(int userId, int pageNum) {
        List<MeetInfo> meetInfoList = new ArrayList<>();
        CxrRequestInfo<MeetInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(meetInfoList);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("pagenum", "" + pageNum);
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXGetWeMeetList.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                String jsonResult = jsonObject.optString(resultKey);
                cxrRequestInfo.setListInfo(JSON.parseArray(jsonResult, MeetInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Same shape as getMeetList, posting to the sort-list endpoint. The reply is still decoded as
     * MeetInfo.
     */
    public static CxrRequestInfo<MeetInfo> getSortList(int userId, int pageNum) {
        List<MeetInfo> meetInfoList = new ArrayList<>();
        CxrRequestInfo<MeetInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(meetInfoList);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("pagenum", "" + pageNum);
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXGetSortList.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                String jsonResult = jsonObject.optString(resultKey);
                cxrRequestInfo.setListInfo(JSON.parseArray(jsonResult, MeetInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Loads the result for meet record recId. fastjson decodes it into MeetPraiseInfo.
     */
    public static CxrRequestInfo<MeetPraiseInfo> getMeetSuccess(int userId, int recId) {
        MeetPraiseInfo meetPraiseInfo = new MeetPraiseInfo();
        CxrRequestInfo<MeetPraiseInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(meetPraiseInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("recid", "" + recId);
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXGetSuccess.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                String jsonResult = jsonObject.optString(resultKey);
                cxrRequestInfo.setInfo(JSON.parseObject(jsonResult, MeetPraiseInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Loads distance data between user_id, who signs the request, and userId, sent as personid.
     * The coordinate travels under "isfree", the key getUserInfo uses for its own parameter.
     * fastjson decodes the reply into ChatSingleActivityInfo.
     */
    public static CxrRequestInfo<ChatSingleActivityInfo> getUserDistance(int user_id, int userId, String coordinate) {
        ChatSingleActivityInfo chatSingleActivityInfo = new ChatSingleActivityInfo();
        CxrRequestInfo<ChatSingleActivityInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(chatSingleActivityInfo);
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + user_id);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(user_id, now));
        submitMap.put("personid", "" + userId);
        submitMap.put("isfree", coordinate);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "GCXGetUserDistance.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                String jsonResult = jsonObject.optString(resultKey);
                cxrRequestInfo.setInfo(JSON.parseObject(jsonResult, ChatSingleActivityInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Publishes a news post: summary text, one image key with its width and height, and ten word
     * fields sent as word1 to word10. Device model, brand, clientid "2" and the device OpenUDID
     * are attached. Only the status fields come back.
     */
    public static CxrRequestInfo<String> addNews(int userId, String summary, String key2, String width2, String height2, String word1
            , String word2, String word3, String word4, String word5, String word6, String word7, String word8, String word9, String word10) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("summary", summary);
            submitMap.put("key2", key2);
            submitMap.put("width2", width2);
            submitMap.put("height2", height2);
            submitMap.put("word1", word1);
            submitMap.put("word2", word2);
            submitMap.put("word3", word3);
            submitMap.put("word4", word4);
            submitMap.put("word5", word5);
            submitMap.put("word6", word6);
            submitMap.put("word7", word7);
            submitMap.put("word8", word8);
            submitMap.put("word9", word9);
            submitMap.put("word10", word10);
            submitMap.put("clientModel", Build.MODEL);
            submitMap.put("clientBrand", Build.MANUFACTURER);
            String clientid = "2";
            submitMap.put("clientid", clientid);
            submitMap.put("imei", OpenUdidHelper.getOpenUdid());

            String jsonString = HttpUtil.httpPost(baseUrl + "FCXAddNews.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //vip可兑换种类
    public static CxrRequestInfo<VIPTypeInfo> getVipItems(int user_id) {
        // Lists purchasable VIP types through ResponseParser.parseVipTypes and keeps "ext", "ext2"
        // and "ext3". Those three are read even when the code is not positive.
        List<VIPTypeInfo> vipTypeInfoList = new ArrayList<>();
        CxrRequestInfo<VIPTypeInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(vipTypeInfoList);
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + user_id);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(user_id, now));
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "GCXGetVIPItem.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
                cxrRequestInfo.resultExtra = jsonObject.optString("ext");
                cxrRequestInfo.resultExtra2 = jsonObject.optString("ext2");
                cxrRequestInfo.resultExtra3 = jsonObject.optString("ext3");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseVipTypes(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //生成vip兑换订单
    public static CxrRequestInfo<PayInfo> addVipOrder(int user_id, String itemId) {
        // Uses the same guard as addMeetOrder, except that the signed value is the reply's price,
        // not its money. A mismatch with MoneyToken sets resultCode to -999 and keeps the blank
        // PayInfo.
        PayInfo payInfo = new PayInfo();
        CxrRequestInfo<PayInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(payInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("itemid", "" + itemId);
            String jsonString = HttpUtil.httpPost(baseUrl + "GCXAddVipOrder.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                PayInfo payInfoNew = ResponseParser.parsePayInfo(jsonObject);
                // For example, a price p and request time now must yield signValue(p, now) equal
                // to the MoneyToken. Otherwise the order is refused here.
                String md5 = RequestSigner.signValue(payInfoNew.getPrice(), now);
                if (!md5.equals(payInfoNew.getMoneyToken())) {
                    cxrRequestInfo.resultCode = -999;
                } else {
                    cxrRequestInfo.setInfo(payInfoNew);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //获取商品类别
    public static CxrRequestInfo<GoodsClassInfo> getGoodsClasses(int user_id, int sortid) {
        // sortid is sent under "top". fastjson decodes the result text into GoodsClassInfo
        // entries, and "ext" is kept in resultExtra.
        List<GoodsClassInfo> jobList = new ArrayList<>();
        CxrRequestInfo<GoodsClassInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(jobList);
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + user_id);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(user_id, now));
        submitMap.put("top", "" + sortid);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXGetGoodsClass.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
                cxrRequestInfo.resultExtra = jsonObject.optString("ext");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(JSON.parseArray(jsonObject.optString(resultKey), GoodsClassInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //获取商品
    public static CxrRequestInfo<GoodsInfo> getGoodsList(int user_id, int classid, int pagenum) {
        // One page of goods in classid; fastjson decodes the result into GoodsInfo entries, and
        // the list stays empty on failure.
        List<GoodsInfo> goodsInfos = new ArrayList<>();
        CxrRequestInfo<GoodsInfo> cxrRequestInfo = new CxrRequestInfo<GoodsInfo>();
        cxrRequestInfo.setListInfo(goodsInfos);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("classid", classid + "");
            submitMap.put("pagenum", pagenum + "");
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXGetGoodsList.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(JSON.parseArray(jsonObject.optString(resultKey), GoodsInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //商品收藏（点赞）
    public static CxrRequestInfo<String> setGoodsCollect(int user_id, int goodsid) {
        // Posts a collect action for goodsid with the device OpenUDID; no on or off flag is sent.
        // Only the status fields come back.
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("goodsid", "" + goodsid);
            submitMap.put("imei", OpenUdidHelper.getOpenUdid());
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXSetGoodsCollect.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //商品详情
    public static CxrRequestInfo<GoodsInfo> getGoodsInfo(int user_id, int goodsid) {
        // The never-taken throw below lets the silent timeout clause compile. On success fastjson
        // decodes the result into GoodsInfo; after a timeout the blank one remains.
        GoodsInfo goodsInfo = new GoodsInfo();
        CxrRequestInfo<GoodsInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(goodsInfo);
        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + user_id);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(user_id, now));
        submitMap.put("goodsid", "" + goodsid);
        try {
            if (false) throw new ConnectTimeoutException();
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXGetGoodsInfo.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(JSON.parseObject(jsonObject.optString(resultKey), GoodsInfo.class));
            }
        } catch (ConnectTimeoutException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //用户的商品点赞数和购买数
    public static CxrRequestInfo<String[]> getGoodsUserCount(int user_id) {
        // Slot 0 holds LikeCount and slot 1 holds BuyCount, each "" when missing from the result.
        // Both slots stay null on failure, or when a positive code comes without a result object,
        // because getJSONObject then throws.
        String[] counts = new String[2];
        CxrRequestInfo<String[]> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(counts);
        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + user_id);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(user_id, now));
        try {
            if (false) throw new ConnectTimeoutException();
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXGetGoodsUserCount.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                counts[0] = jsonObject1.optString("LikeCount", "");
                counts[1] = jsonObject1.optString("BuyCount", "");
                cxrRequestInfo.setInfo(counts);
            }
        } catch (ConnectTimeoutException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * One page of goods tied to the user. likeOrMy is sent as "typeid" and selects which set the
     * server returns. fastjson decodes the reply into GoodsInfo entries.
     */
    public static CxrRequestInfo<GoodsInfo> getMyGoods(int userId, int likeOrMy, int pageNum) {
        List<GoodsInfo> goodsInfoList = new ArrayList<>();
        CxrRequestInfo<GoodsInfo> cxrRequestInfo = new CxrRequestInfo<GoodsInfo>();
        cxrRequestInfo.setListInfo(goodsInfoList);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("pagenum", "" + pageNum);
            submitMap.put("typeid", likeOrMy + "");
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXGetGoodsMine.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(JSON.parseArray(jsonObject.optString(resultKey), GoodsInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //获取收件地址
    public static CxrRequestInfo<DeliveryAdrInfo> getDeliveryAddresses(int user_id) {
        // Loads the user's saved delivery addresses. fastjson decodes them into DeliveryAdrInfo
        // entries, and the list stays empty on failure.
        List<DeliveryAdrInfo> deliveryAdrInfoList = new ArrayList<>();
        CxrRequestInfo<DeliveryAdrInfo> cxrRequestInfo = new CxrRequestInfo<DeliveryAdrInfo>();
        cxrRequestInfo.setListInfo(deliveryAdrInfoList);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<String, String>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXGetUserAdrList.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(JSON.parseArray(jsonObject.optString(resultKey), DeliveryAdrInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //修改收件地址
    public static CxrRequestInfo<String> modifyDeliveryAddress(int user_id, int adrid, String province, String city, String adr, String name, String tel) {
        // Rewrites address adrid with the given province, city, street line, name and phone (sent
        // as "tel"). Only the status fields come back.
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("adrid", "" + adrid);
            submitMap.put("province", province);
            submitMap.put("city", city);
            submitMap.put("adr", adr);
            submitMap.put("name", name);
            submitMap.put("tel", tel);
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXGetUserAdrMod.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //新增收件地址
    public static CxrRequestInfo<String> addDeliveryAddress(int user_id, String province, String city, String adr, String name, String tel) {
        // Sends the same fields as modifyDeliveryAddress without an adrid, to the add endpoint.
        // Only the status fields come back.
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("province", province);
            submitMap.put("city", city);
            submitMap.put("adr", adr);
            submitMap.put("name", name);
            submitMap.put("tel", tel);
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXGetUserAdrAdd.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Deletes address adrid; only the status fields come back.
     */
    public static CxrRequestInfo<String> deleteDeliveryAddress(int user_id, int adrid) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("adrid", "" + adrid);
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXGetUserAdrDel.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //获取商品订单的收件地址
    public static CxrRequestInfo<DeliveryAdrInfo> getGoodsOrder(int user_id, int goodsid) {
        // Fetches the delivery address data for an order of goodsid. fastjson decodes it into
        // DeliveryAdrInfo.
        DeliveryAdrInfo deliveryAdrInfo = new DeliveryAdrInfo();
        CxrRequestInfo<DeliveryAdrInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(deliveryAdrInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("goodsid", "" + goodsid);
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXGetGoodsOrder.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(JSON.parseObject(jsonObject.optString(resultKey), DeliveryAdrInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //生成商品订单
    public static CxrRequestInfo<PayInfo> addGoodsOrder(int user_id, int goodsid, int adrid, int num, String remark, String freight) {
        // Places an order for num items of goodsid, shipped to address adrid. The freight argument
        // is sent under "money". On success, the reply is parsed with ResponseParser.parsePayInfo
        // and accepted as is; no MoneyToken comparison is made, unlike addMeetOrder and
        // addVipOrder.
        PayInfo payInfo = new PayInfo();
        CxrRequestInfo<PayInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(payInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("goodsid", "" + goodsid);
            submitMap.put("adrid", "" + adrid);
            submitMap.put("num", "" + num);
            submitMap.put("remark", remark);
            submitMap.put("money", freight);
            String jsonString = HttpUtil.httpPost(baseUrl + "ECXGetGoodsOrderAdd.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parsePayInfo(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //赠送礼物
    public static CxrRequestInfo<String> addGift(int user_id, int topicid, int giftid, int secret, String summary) {
        // Sends gift giftid on topic topicid. secret is forwarded as a decimal string and the note
        // as "say". Only the status fields come back.
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + user_id);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(user_id, now));
            submitMap.put("topicid", "" + topicid);
            submitMap.put("giftid", "" + giftid);
            submitMap.put("secret", "" + secret);
            submitMap.put("say", summary);
            String jsonString = HttpUtil.httpPost(baseUrl + "GCXAddGiftA.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //获取礼物列表
    public static CxrRequestInfo<GiftInfo> getGiftList(int user_id, int topicid, int userid) {
        // Lists gifts for topicid and personid. Five extra strings, "ext" through "ext5", are
        // kept, and fastjson decodes the list into GiftInfo entries. A connect timeout is
        // swallowed silently through the same never-taken-throw construct used in getWebUrl.
        List<GiftInfo> giftInfoList = new ArrayList<>();
        CxrRequestInfo<GiftInfo> cxrRequestInfo = new CxrRequestInfo<GiftInfo>();
        cxrRequestInfo.setListInfo(giftInfoList);
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + user_id);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(user_id, now));
        submitMap.put("topicid", "" + topicid);
        submitMap.put("personid", "" + userid);
        try {
            if (false) throw new ConnectTimeoutException();
            String jsonString = HttpUtil.httpPost(baseUrl + "GCXGetGiftListA.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
                cxrRequestInfo.resultExtra = jsonObject.optString("ext");
                cxrRequestInfo.resultExtra2 = jsonObject.optString("ext2");
                cxrRequestInfo.resultExtra3 = jsonObject.optString("ext3");
                cxrRequestInfo.resultExtra4 = jsonObject.optString("ext4");
                cxrRequestInfo.resultExtra5 = jsonObject.optString("ext5");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(JSON.parseArray(jsonObject.optString(resultKey), GiftInfo.class));
            }
        } catch (ConnectTimeoutException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Like getTopicList without the sex filter, posting to a different endpoint. It keeps "ext" to
     * "ext3" and parses with ResponseParser.parseTopicList.
     */
    public static CxrRequestInfo<TopicListInfo> getTopicsByTagAndRegion(int userId, int pageNum, int tagId, String province, String city) {
        List<TopicListInfo> topicListInfos = new ArrayList<>();
        CxrRequestInfo<TopicListInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(topicListInfos);
        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userId, now));
        submitMap.put("tagid", "" + tagId);
        submitMap.put("pagenum", String.valueOf(pageNum));
        submitMap.put("province", province);
        submitMap.put("city", city);
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "GCXGetTopicListA.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
                cxrRequestInfo.resultExtra = jsonObject.optString("ext");
                cxrRequestInfo.resultExtra2 = jsonObject.optString("ext2");
                cxrRequestInfo.resultExtra3 = jsonObject.optString("ext3");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseTopicList(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Creates a topic with optional song, audio (key1 with its length in seconds) and image (key2
     * with dimensions). type picks the endpoint: 0 and 1 each map to one, and any other value
     * posts nothing. The song argument travels as "songurl".
     */
    public static CxrRequestInfo<String> addTopic(int userId, int tagId, String summary, String songname, String artistname, String song, int songtime, String key1, int audiosec1, String key2, String width2, String height2, int type) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("tagid", String.valueOf(tagId));
            submitMap.put("summary", summary);
            submitMap.put("songname", songname);
            submitMap.put("artistname", artistname);
            submitMap.put("songurl", song);
            submitMap.put("songtime", "" + songtime);
            submitMap.put("clientModel", Build.MODEL);
            submitMap.put("clientBrand", Build.MANUFACTURER);
            String clientid = "2";
            submitMap.put("clientid", clientid);
            submitMap.put("audiosec1", "" + audiosec1);
            submitMap.put("key1", key1);
            submitMap.put("key2", key2);
            submitMap.put("width2", width2);
            submitMap.put("height2", height2);
            submitMap.put("imei", OpenUdidHelper.getOpenUdid());
            String jsonString = "";
            // With any type other than 0 or 1, jsonString stays "". The JSONObject constructor
            // then throws, the catch prints it, and the wrapper returns unchanged.
            if (type == 0) {
                jsonString = HttpUtil.httpPost(baseUrl + "DCXAddTopic.ashx", submitMap);
            } else if (type == 1) {
                jsonString = HttpUtil.httpPost(baseUrl + "GCXAddTopicA.ashx", submitMap);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //依据话题类型，新增话题
    public static CxrRequestInfo<String> addTopicMedia(int userId, int tagId, String summary, String key, int size, String sec, String key2, int width2, int height2, int type) {
        // Creates a topic around one media key with its size, its duration text "sec" and a cover
        // key with integer width and height. As in addTopic, type 0 or 1 picks the endpoint, and
        // other values send nothing and end in the catch.
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("tagid", "" + tagId);
            submitMap.put("summary", summary);
            submitMap.put("clientModel", Build.MODEL);
            submitMap.put("clientBrand", Build.MANUFACTURER);
            String clientid = "2";
            submitMap.put("clientid", clientid);
            submitMap.put("key", key);
            submitMap.put("key2", key2);
            submitMap.put("size", "" + size);
            submitMap.put("sec", sec);
            submitMap.put("width2", "" + width2);
            submitMap.put("height2", "" + height2);
            submitMap.put("imei", OpenUdidHelper.getOpenUdid());
            String jsonString = "";
            if (type == 0) {
                jsonString = HttpUtil.httpPost(baseUrl + "DCXAddTopic.ashx", submitMap);
            } else if (type == 1) {
                jsonString = HttpUtil.httpPost(baseUrl + "GCXAddTopicA.ashx", submitMap);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //获取话题详情，type 0 或 1 选择接口
    public static CxrRequestInfo<TopicListInfo> getTopicDetail(int userId, int topicId, int type) {
        // type 0 or 1 picks the detail endpoint; any other value posts nothing and ends in the
        // catch with the blank TopicListInfo. On success ResponseParser.parseTopicDetail builds
        // the result.
        TopicListInfo topicListInfo = new TopicListInfo();
        CxrRequestInfo<TopicListInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(topicListInfo);
        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userId, now));
        submitMap.put("topicid", "" + topicId);
        try {
            String jsonString = "";
            if (type == 0) {
                jsonString = HttpUtil.httpPost(baseUrl + "DCXGetTopicDetail.ashx", submitMap);
            } else if (type == 1) {
                jsonString = HttpUtil.httpPost(baseUrl + "GCXGetTopicDetailA.ashx", submitMap);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseTopicDetail(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //收藏话题，type 0 或 1 选择接口
    public static CxrRequestInfo<String> setTopicCollect(int topicId, int userId, int type) {
        // The first argument is the topic and the second the user, the reverse of most methods
        // here, so callers must pass them in that order. The device OpenUDID is sent as imei. Only
        // the status fields come back.
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("topicid", "" + topicId);
            submitMap.put("imei", OpenUdidHelper.getOpenUdid());
            String jsonString = "";
            if (type == 0) {
                jsonString = HttpUtil.httpPost(baseUrl + "DCXSetTopicCollect.ashx", submitMap);
            } else if (type == 1) {
                jsonString = HttpUtil.httpPost(baseUrl + "GCXSetTopicCollectA.ashx", submitMap);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //回复话题
    public static CxrRequestInfo<TopicReply> addTopicReply(Context context, int userId, String topicId, String say, String personid, String emojiName, String key1, int audiosec1, String key2, int width2, int height2, int version, int secret) {
        // Posts a reply to a topic. It may carry text, an emoji name, audio (key1 with seconds),
        // an image (key2 with dimensions) and a secret flag. personid names who is being answered.
        // version 0 or 1 picks the endpoint, and on success ResponseParser.parseTopicReply builds
        // the created reply.
        TopicReply topicReply = new TopicReply();
        CxrRequestInfo<TopicReply> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(topicReply);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("topicid", topicId);
            submitMap.put("say", say);
            submitMap.put("personid", personid);
            submitMap.put("EmojiName", emojiName);
            submitMap.put("clientid", "2");
            submitMap.put("key1", key1);
            submitMap.put("audiosec1", "" + audiosec1);
            submitMap.put("key2", key2);
            submitMap.put("width2", "" + width2);
            submitMap.put("height2", "" + height2);
            submitMap.put("secret", "" + secret);
            submitMap.put("imei", OpenUdidHelper.getOpenUdid());
            String jsonString = "";
            if (version == 0) {
                jsonString = HttpUtil.httpPost(baseUrl + "DCXAddReply.ashx", submitMap);
            } else if (version == 1) {
                jsonString = HttpUtil.httpPost(baseUrl + "GCXAddReplyA.ashx", submitMap);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseTopicReply(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //获取话题回复，version 0 或 1 选择接口
    public static CxrRequestInfo<TopicReply> getTopicReplies(int userid, int topicId, int pageNum, int version) {
        // One page of replies under topicId through ResponseParser.parseTopicReplies. version
        // picks the endpoint. A connect timeout is swallowed silently, leaving the list empty.
        List<TopicReply> topicReplies = new ArrayList<>();
        CxrRequestInfo<TopicReply> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(topicReplies);

        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userid);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userid, now));
        submitMap.put("topicid", String.valueOf(topicId));
        submitMap.put("pagenum", String.valueOf(pageNum));
        try {
            if (false) throw new ConnectTimeoutException();
            String jsonString = "";
            if (version == 0) {
                jsonString = HttpUtil.httpPost(baseUrl + "DCXGetTopicReply.ashx", submitMap);
            } else if (version == 1) {
                jsonString = HttpUtil.httpPost(baseUrl + "GCXGetTopicReplyA.ashx", submitMap);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseTopicReplies(jsonObject));
            }
        } catch (ConnectTimeoutException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //获取话题礼物列表  version  [0,1]
    public static CxrRequestInfo<TopicReply> getTopicGifts(int userid, int topicId, int top, int pageNum, int version) {
        // Pages through gifts on a topic, with "top" forwarded as a decimal string. The reply is
        // parsed into TopicReply entries by the same parser as ordinary replies.
        List<TopicReply> topicReplies = new ArrayList<>();
        CxrRequestInfo<TopicReply> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(topicReplies);

        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userid);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userid, now));
        submitMap.put("topicid", String.valueOf(topicId));
        submitMap.put("top", String.valueOf(top));
        submitMap.put("pagenum", String.valueOf(pageNum));
        try {
            String jsonString = "";
            if (version == 0) {
                jsonString = HttpUtil.httpPost(baseUrl + "DCXGetTopicGift.ashx", submitMap);
            } else if (version == 1) {
                jsonString = HttpUtil.httpPost(baseUrl + "GCXGetTopicGiftA.ashx", submitMap);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseTopicReplies(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * One page of gifts given by personId, parsed into TopicReply entries like getTopicGifts.
     */
    public static CxrRequestInfo<TopicReply> getUserGivenGifts(int user_id, int personId, int pageNum) {
        List<TopicReply> topicReplies = new ArrayList<>();
        CxrRequestInfo<TopicReply> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(topicReplies);

        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + user_id);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(user_id, now));
        submitMap.put("personid", String.valueOf(personId));
        submitMap.put("pagenum", String.valueOf(pageNum));
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "GCXGetUserGiveGiftA.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseTopicReplies(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //获取收藏话题的收藏者列表，flag 0 或 1 选择接口
    public static CxrRequestInfo<UserInfo> getTopicCollectors(int userid, int topicId, int pageNum, int flag) {
        // The collectors come back as user records parsed by ResponseParser.parseNearbyUsers. Any
        // flag other than 0 or 1 sends nothing and leaves the list empty.
        List<UserInfo> userInfoList = new ArrayList<>();
        CxrRequestInfo<UserInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(userInfoList);

        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userid);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userid, now));
        submitMap.put("topicid", String.valueOf(topicId));
        submitMap.put("pagenum", String.valueOf(pageNum));
        try {
            String jsonString = "";
            if (flag == 0) {
                jsonString = HttpUtil.httpPost(baseUrl + "DCXGetTopicCollectUser.ashx", submitMap);
            } else if (flag == 1) {
                jsonString = HttpUtil.httpPost(baseUrl + "GCXGetTopicCollectUserA.ashx", submitMap);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseNearbyUsers(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //删除话题，type 0 或 1 选择接口
    public static CxrRequestInfo<String> deleteTopic(int userId, String topidid, int type) {
        // The topic id is passed as a string and sent unchanged. type 0 or 1 picks the endpoint;
        // only the status fields come back.
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("topicid", topidid);
            String jsonString = "";
            if (type == 0) {
                jsonString = HttpUtil.httpPost(baseUrl + "DCXDeleteTopic.ashx", submitMap);
            } else if (type == 1) {
                jsonString = HttpUtil.httpPost(baseUrl + "GCXDeleteTopicA.ashx", submitMap);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Admin removal of a topic. personid and typeid are sent as decimal strings with two free
     * values. execute 0 or 1 picks the endpoint, and other values send nothing.
     */
    public static CxrRequestInfo<String> deleteTopicAdmin(int userId, String topicId, int personid, int typeid, String value1, String value2, int execute) {
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("topicid", topicId);
            submitMap.put("personid", "" + personid);
            submitMap.put("typeid", "" + typeid);
            submitMap.put("value1", value1);
            submitMap.put("value2", value2);
            String jsonString = "";
            if (execute == 0) {
                jsonString = HttpUtil.httpPost(baseUrl + "DCXDeleteTopicAdmin.ashx", submitMap);
            } else if (execute == 1) {
                jsonString = HttpUtil.httpPost(baseUrl + "GCXDeleteTopicAdminA.ashx", submitMap);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Loads admin data for a topic and person. exec 0 or 1 picks the endpoint, and
     * ResponseParser.parseAdminInfo builds the AdminInfo on success.
     */
    public static CxrRequestInfo<AdminInfo> getTopicAdmin(int userId, int topicId, int personid, int exec) {
        AdminInfo adminInfo = new AdminInfo();
        CxrRequestInfo<AdminInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setInfo(adminInfo);
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("topicid", "" + topicId);
            submitMap.put("personid", "" + personid);
            String jsonString = "";
            if (exec == 0) {
                jsonString = HttpUtil.httpPost(baseUrl + "DCXGetTopicAdmin.ashx", submitMap);
            } else if (exec == 1) {
                jsonString = HttpUtil.httpPost(baseUrl + "GCXGetTopicAdminA.ashx", submitMap);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setInfo(ResponseParser.parseAdminInfo(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    //删除话题的回复
    public static CxrRequestInfo<String> deleteReply(int userId, int topicId, int recId, int version) {
        // version 0 posts to the ECX-prefixed endpoint and version 1 to the GCX one; other values
        // send nothing. Only the status fields come back.
        CxrRequestInfo<String> cxrRequestInfo = new CxrRequestInfo<>();
        try {
            Long now = CommonUtils.getServerTime();
            Map<String, String> submitMap = new HashMap<>();
            submitMap.put("userid", "" + userId);
            submitMap.put("timestamp", "" + now);
            submitMap.put("token", RequestSigner.sign(userId, now));
            submitMap.put("topicid", topicId + "");
            submitMap.put("recid", recId + "");
            String jsonString = "";
            if (version == 0) {
                jsonString = HttpUtil.httpPost(baseUrl + "ECXSetReplyDel.ashx", submitMap);
            } else if (version == 1) {
                jsonString = HttpUtil.httpPost(baseUrl + "GCXSetReplyDelA.ashx", submitMap);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * One page of topics posted by personid, parsed with ResponseParser.parseTopicList. version 0
     * or 1 picks the endpoint.
     */
    public static CxrRequestInfo<TopicListInfo> getTopicListByPerson(int userId, int personid, int pageNum, int version) {
        List<TopicListInfo> topicListInfos = new ArrayList<>();
        CxrRequestInfo<TopicListInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(topicListInfos);
        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userId, now));
        submitMap.put("personid", String.valueOf(personid));
        submitMap.put("pagenum", String.valueOf(pageNum));
        try {
            String jsonString = "";
            if (version == 0) {
                jsonString = HttpUtil.httpPost(baseUrl + "ECXGetTopicListPerson.ashx", submitMap);
            } else if (version == 1) {
                jsonString = HttpUtil.httpPost(baseUrl + "GCXGetTopicListPersonA.ashx", submitMap);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseTopicList(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * One page of replies aimed at the user, parsed into TopicReply entries. flag picks the
     * endpoint, and a connect timeout is swallowed silently through the never-taken throw.
     */
    public static CxrRequestInfo<TopicReply> getTopicRepliesToMe(int userId, int pageNum, int flag) {
        List<TopicReply> topicReplies = new ArrayList<>();
        CxrRequestInfo<TopicReply> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(topicReplies);
        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userId, now));
        submitMap.put("pagenum", String.valueOf(pageNum));
        try {
            if (false) throw new ConnectTimeoutException();
            String jsonString = "";
            if (flag == 0) {
                jsonString = HttpUtil.httpPost(baseUrl + "DCXGetTopicReplyMe.ashx", submitMap);
            } else if (flag == 1) {
                jsonString = HttpUtil.httpPost(baseUrl + "GCXGetTopicReplyMeA.ashx", submitMap);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseTopicReplies(jsonObject));
            }
        } catch (ConnectTimeoutException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * One page of the user's own replies, parsed into TopicReply entries. flag 0 or 1 picks the
     * endpoint.
     */
    public static CxrRequestInfo<TopicReply> getMyTopicReplies(int userId, int pageNum, int flag) {
        List<TopicReply> topicReplies = new ArrayList<>();
        CxrRequestInfo<TopicReply> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(topicReplies);
        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userId, now));
        submitMap.put("pagenum", String.valueOf(pageNum));
        try {
            String jsonString = "";
            if (flag == 0) {
                jsonString = HttpUtil.httpPost(baseUrl + "DCXGetTopicMyReply.ashx", submitMap);
            } else if (flag == 1) {
                jsonString = HttpUtil.httpPost(baseUrl + "GCXGetTopicMyReplyA.ashx", submitMap);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseTopicReplies(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Pages through tags as DynamicTagInfo entries through ResponseParser.parseDynamicTags.
     * version decides both which argument fills "typeid" and which endpoint is called.
     */
    public static CxrRequestInfo<DynamicTagInfo> getTagList(int userId, int type, int tagId, int pageNum, int version) {
        List<DynamicTagInfo> dynamicTagInfoList = new ArrayList<>();
        CxrRequestInfo<DynamicTagInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(dynamicTagInfoList);
        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userId, now));
        submitMap.put("pagenum", "" + pageNum);

        // version 0 sends type as typeid and version 1 sends tagId. For example, type 2 and tagId
        // 7 send "2" under version 0 and "7" under version 1. Any other version sends neither
        // field and no request.
        if (version == 0) {
            submitMap.put("typeid", "" + type);
        } else if (version == 1) {
            submitMap.put("typeid", "" + tagId);
        }
        try {
            String jsonString = "";
            if (version == 0) {
                jsonString = HttpUtil.httpPost(baseUrl + "ECXGetTagList.ashx", submitMap);
            } else if (version == 1) {
                jsonString = HttpUtil.httpPost(baseUrl + "GCXGetTagListA.ashx", submitMap);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseDynamicTags(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * Topics filtered by tag and type. version 0 or 1 picks the endpoint. All ten extra strings,
     * "ext" through "ext10", are copied into the wrapper even when the code is not positive.
     */
    public static CxrRequestInfo<TopicListInfo> getTopicListByTagAndType(int userId, int tagId, int typeId, int pageNum, int version) {
        List<TopicListInfo> topicListInfos = new ArrayList<>();
        CxrRequestInfo<TopicListInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(topicListInfos);
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userId, now));
        submitMap.put("tagid", String.valueOf(tagId));
        submitMap.put("typeid", String.valueOf(typeId));
        // The key is spelled "pageNum" here, not "pagenum" as in most methods. Form keys are sent
        // exactly as written, so changing the case changes the request.
        submitMap.put("pageNum", String.valueOf(pageNum));
        try {
            String jsonString = "";
            if (version == 0) {
                jsonString = HttpUtil.httpPost(baseUrl + "ECXGetTopicListTag.ashx", submitMap);
            } else if (version == 1) {
                jsonString = HttpUtil.httpPost(baseUrl + "GCXGetTopicListTagA.ashx", submitMap);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
                cxrRequestInfo.resultExtra = jsonObject.optString("ext");
                cxrRequestInfo.resultExtra2 = jsonObject.optString("ext2");
                cxrRequestInfo.resultExtra3 = jsonObject.optString("ext3");
                cxrRequestInfo.resultExtra4 = jsonObject.optString("ext4");
                cxrRequestInfo.resultExtra5 = jsonObject.optString("ext5");
                cxrRequestInfo.resultExtra6 = jsonObject.optString("ext6");
                cxrRequestInfo.resultExtra7 = jsonObject.optString("ext7");
                cxrRequestInfo.resultExtra8 = jsonObject.optString("ext8");
                cxrRequestInfo.resultExtra9 = jsonObject.optString("ext9");
                cxrRequestInfo.resultExtra10 = jsonObject.optString("ext10");

            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseTopicList(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }

    /**
     * One page of board entries for goodsid, also using the "pageNum" spelling. fastjson decodes
     * the result text into GoodsBoardInfo entries, and the list stays empty on failure.
     */
    public static CxrRequestInfo<GoodsBoardInfo> getGoodsBoard(int userId, int goodsid, int pageNum) {
        List<GoodsBoardInfo> topicListInfos = new ArrayList<>();
        CxrRequestInfo<GoodsBoardInfo> cxrRequestInfo = new CxrRequestInfo<>();
        cxrRequestInfo.setListInfo(topicListInfos);
        Long now = CommonUtils.getServerTime();
        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        submitMap.put("token", RequestSigner.sign(userId, now));
        submitMap.put("goodsid", String.valueOf(goodsid));
        submitMap.put("pageNum", String.valueOf(pageNum));
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "GCXGetGoodsBoardA.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(JSON.parseArray(jsonObject.optString(resultKey), GoodsBoardInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }
}
