/*
 * Carries an in-app payment through WeChat in two stages. startPay checks that the WeChat app is
 * installed and runs PrepayTask, which posts a signed XML unified order in the background and
 * parses the XML reply into a map. On the UI thread, onPrepayReceived keeps that map in
 * prepayParams; when it holds a prepay_id, buildPayRequest fills and signs a PayReq and sends it
 * to the WeChat app. Both signatures append key and apiKey to the name=value& string before
 * digesting it; only the order signature is upper-cased.
 */
package com.calretor.tuodanyy.wxpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.DigestUtil;
import com.calretor.tuodanyy.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

@SuppressLint("DefaultLocale")
public class WxPayManager {

    public interface PayCallback {
        void onFinished();
    }

    private String partnerId = "";
    private String apiKey = "";

    private Activity activity;
    private IWXAPI wxApi;
    /**
     * Static, so every instance shares one callback; setCallback replaces it, and nothing in this
     * class invokes it.
     */
    private static PayCallback callback;

    private String outTradeNo;
    private String totalFee;
    private String body;
    private boolean creditEnabled;

    Map<String, String> prepayParams;
    PayReq payReq;

    public static PayCallback getCallback() {
        return callback;
    }

    public static void setCallback(PayCallback cb) {
        callback = cb;
    }

    /**
     * partnerId and apiKey keep their defaults when the arguments are empty. money goes into
     * total_fee as given, and the app is registered under WXEntryActivity.APP_ID before any
     * request.
     */
    public WxPayManager(Activity activity, String partnerId, String apiKey, String title, String orderNo, String money, boolean creditEnabled) {
        this.activity = activity;
        if (!TextUtils.isEmpty(partnerId)) {
            this.partnerId = partnerId;
        }
        if (!TextUtils.isEmpty(apiKey)) {
            this.apiKey = apiKey;
        }

        body = title;
        outTradeNo = orderNo;
        totalFee = money;
        this.creditEnabled = creditEnabled;

        wxApi = WXAPIFactory.createWXAPI(activity, null);
        payReq = new PayReq();

        wxApi.registerApp(WXEntryActivity.APP_ID);
    }

    public void startPay() {
        if (!wxApi.isWXAppInstalled()) {
            CommonUtils.showToast(activity, activity.getResources().getString(R.string.wx_no_installed));
        } else {
            new PrepayTask().execute();
        }
    }

    /**
     * Parameters are joined in list order, so callers must add them by ascending name. Example:
     * [appid=a, body=b] with key K hashes "appid=a&body=b&key=K" and upper-cases the digest.
     */
    private String buildSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(this.apiKey);

        String sign = DigestUtil.digest(sb.toString().getBytes()).toUpperCase();

        Log.e("orion", sign);
        return sign;
    }

    /**
     * Builds the same string as buildSign, but the digest keeps its original case; used only for
     * PayReq.sign.
     */
    private String buildSignRaw(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(this.apiKey);

        String sign = DigestUtil.digest(sb.toString().getBytes());

        Log.e("orion", sign);
        return sign;
    }

    /**
     * Wraps each pair as <name>value</name> inside <xml> in list order, so sign, added last, is
     * the last element.
     */
    private String toXml(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("<xml>");
        for (int i = 0; i < params.size(); i++) {
            sb.append("<" + params.get(i).getName() + ">");

            sb.append(params.get(i).getValue());
            sb.append("</" + params.get(i).getName() + ">");
        }
        sb.append("</xml>");

        Log.e("orion", sb.toString());
        return sb.toString();
    }

    /**
     * Maps each element other than the root to its text; a repeated name keeps the later value.
     * Any exception, such as one for a child element inside a field (which nextText rejects) or
     * for null input, returns null instead of a partial map.
     */
    public Map<String, String> parseXml(String xml) {
        Map<String, String> map = null;
        try {
            map = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (!"xml".equals(name)) {
                            map.put(name, parser.nextText());
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            map = null;
        }
        return map;
    }

    /**
     * The nonce is the digest of 16 random bytes, giving a fresh value on every call.
     */
    private String randomNonce() {
        SecureRandom rnd = new SecureRandom();
        byte[] seed = new byte[16];
        rnd.nextBytes(seed);
        return DigestUtil.digest(seed);
    }

    private long currentTimestamp() {
        // Seconds, not milliseconds, since the epoch.
        return System.currentTimeMillis() / 1000;
    }

    private String buildOrderBody() {
        StringBuffer body = new StringBuffer();
        try {
            String nonce = randomNonce();

            body.append("</xml>");
            List<NameValuePair> nvps = new LinkedList<NameValuePair>();
            nvps.add(new BasicNameValuePair("appid", WXEntryActivity.APP_ID));
            // The local StringBuffer named body hides the field, so the order description is read
            // through this.body.
            nvps.add(new BasicNameValuePair("body", this.body));
            nvps.add(new BasicNameValuePair("input_charset", "UTF-8"));
            // limit_pay is added only when credit is disabled, and sits between input_charset and
            // mch_id to keep names in ascending order.
            if (!creditEnabled) {
                nvps.add(new BasicNameValuePair("limit_pay", "no_credit"));
            }
            nvps.add(new BasicNameValuePair("mch_id", partnerId));
            nvps.add(new BasicNameValuePair("nonce_str", nonce));
            nvps.add(new BasicNameValuePair("notify_url", "http://pay.example/notify_url_wx.aspx"));
            nvps.add(new BasicNameValuePair("out_trade_no", outTradeNo));
            nvps.add(new BasicNameValuePair("spbill_create_ip", "127.0.0.1"));
            nvps.add(new BasicNameValuePair("total_fee", totalFee));
            nvps.add(new BasicNameValuePair("trade_type", "APP"));

            // The signature is computed before the sign pair is appended, so it covers every other
            // field.
            String sign = buildSign(nvps);
            nvps.add(new BasicNameValuePair("sign", sign));
            String xml = toXml(nvps);
            // Re-decoding the default-charset bytes as ISO8859-1 maps each byte to one char, so a
            // three-byte UTF-8 character becomes three chars. Any exception while building the
            // body returns null.
            return new String(xml.toString().getBytes(), "ISO8859-1");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Must run after prepayParams holds a prepay_id. A fresh nonce and timestamp are used, and the
     * six fields are signed in ascending name order: appid, noncestr, package, partnerid,
     * prepayid, timestamp.
     */
    private void buildPayRequest() {

        payReq.appId = WXEntryActivity.APP_ID;
        payReq.partnerId = partnerId;
        payReq.prepayId = (String) prepayParams.get("prepay_id");
        payReq.packageValue = "prepay_id=" + prepayParams.get("prepay_id");
        payReq.nonceStr = randomNonce();
        payReq.timeStamp = String.valueOf(currentTimestamp());

        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", payReq.appId));
        signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
        signParams.add(new BasicNameValuePair("package", payReq.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));

        payReq.sign = buildSignRaw(signParams);

        this.sendPayRequest();
    }

    private void sendPayRequest() {
        wxApi.sendReq(payReq);

    }

    private class PrepayTask extends AsyncTask<Void, Boolean, Map<String, String>> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // 在执行耗时操作之前，打开progressDialog
            progressDialog = CommonUtils.showProgressDialog(activity,
                    activity.getString(R.string.getting_prepayid), false);
        }

        @Override
        protected Map<String, String> doInBackground(Void... params) {

            byte[] buf = HttpPoster.post(
                    String.format("https://api.mch.weixin.qq.com/pay/unifiedorder"),
                    buildOrderBody());
            String content = new String(buf);
            Log.e("orion", content);

            // The parsed map, or null when parsing fails, becomes the argument of onPostExecute.
            return parseXml(content);
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            onPrepayReceived(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPrepayReceived(Map<String, String> result) {
            // 在执行耗时操作完成后,关闭progressDialog
            CommonUtils.dismissDialog(progressDialog, activity);

            prepayParams = result;
            // A null map or a missing prepay_id shows a failure toast and stops without sending a
            // PayReq.
            if (prepayParams == null || prepayParams.get("prepay_id") == null) {
                CommonUtils.showToast(activity, "支付未完成");
                return;
            }
            buildPayRequest();
        }
    }


}
