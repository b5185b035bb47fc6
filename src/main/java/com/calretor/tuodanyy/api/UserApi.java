/*
 * Wraps the paged "who viewed me" request. It builds a form signed with the user ID and server
 * timestamp, posts it to the API base stored in settings, and returns the result code, description
 * and user list together in one CxrRequestInfo.
 */
package com.calretor.tuodanyy.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.application.PreferenceKeys;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.RequestSigner;
import com.calretor.tuodanyy.util.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserApi {
    //获取看过我的用户列表（分页）
    public static CxrRequestInfo<UserInfo> getSeenMyList(int userId, int pageNum) {
        List<UserInfo> userInfoList = new ArrayList<>();
        CxrRequestInfo<UserInfo> cxrRequestInfo = new CxrRequestInfo<>();
        // An empty list is set first, so on any failure callers get an empty list rather than
        // none.
        cxrRequestInfo.setListInfo(userInfoList);
        // The API base is the one WebApi stored from the route server's answer.
        SharedPreferences sharedPreferences = MyApplication.getInstance().getApplicationContext()
                .getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
        // The fallback base is used only while no server address has been saved under
        // KEY_SERVER_APP_WEB.
        String baseUrl = sharedPreferences.getString(PreferenceKeys.KEY_SERVER_APP_WEB, "http://web6.app.example/");

        Long now = CommonUtils.getServerTime();

        Map<String, String> submitMap = new HashMap<>();
        submitMap.put("userid", "" + userId);
        submitMap.put("timestamp", "" + now);
        // The token is computed by RequestSigner from the same user ID and timestamp sent in the
        // form, so these three fields have to be built from the same values.
        submitMap.put("token", RequestSigner.sign(userId, now));
        submitMap.put("pagenum", String.valueOf(pageNum));
        try {
            String jsonString = HttpUtil.httpPost(baseUrl + "FCXGetSeenMeList.ashx", submitMap);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                // A missing "code" is read as 1, so a reply without it is treated as a success and
                // its list is parsed.
                cxrRequestInfo.resultCode = jsonObject.optInt("code", 1);
                cxrRequestInfo.resultDes = jsonObject.optString("des");
            }
            if (cxrRequestInfo.resultCode > 0) {
                cxrRequestInfo.setListInfo(ResponseParser.parseNearbyUsers(jsonObject));
            }
        } catch (Exception e) {
            // Network and JSON errors are only logged. The caller still receives the object, with
            // whatever result fields were set before the failure.
            e.printStackTrace();
        }
        return cxrRequestInfo;
    }
}
