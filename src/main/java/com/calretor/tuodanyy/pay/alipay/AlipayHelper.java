package com.calretor.tuodanyy.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.calretor.tuodanyy.util.CommonUtils;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付：生成并签名订单信息，交给支付宝客户端支付，再把结果告诉调用者。
 * 这个版本里没有支付宝的支付客户端，每笔订单都得到"未支付"的结果，不会回调成功。
 * 结果总是异步送回主线程，所以在pay()之后再setCallback也能收到。
 */
public class AlipayHelper {

    /** 支付宝的结果码：支付成功 */
    private static final String RESULT_SUCCESS = "9000";
    /** 支付结果确认中 */
    private static final String RESULT_CONFIRMING = "8000";
    /** 订单支付失败 */
    private static final String RESULT_FAILED = "4000";

    private static final String NOTIFY_URL = "http://pay.example/notify_url.aspx";

    /** 支付宝客户端的回答：总是未支付，只有测试能用answerForTest改变它 */
    private static String clientAnswer = RESULT_FAILED;

    private Activity activity;
    private String rsaPrivateKey;
    private String partner;
    private String seller;
    private String subject;
    private String outTradeNo;
    private String totalFee;
    private AlipayCallback callback;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 支付成功的回调。调用处实现其中一个方法，另一个保持空实现；成功时两个都会被调用。
     */
    public static abstract class AlipayCallback {
        public void onPaySuccess() {
        }

        public void onFinished() {
        }
    }

    public AlipayHelper(Activity activity, String rsaPrivateKey, String partner, String seller,
                        String subject, String outTradeNo, String totalFee) {
        this.activity = activity;
        this.rsaPrivateKey = rsaPrivateKey;
        this.partner = partner;
        this.seller = seller;
        this.subject = subject;
        this.outTradeNo = outTradeNo;
        this.totalFee = totalFee;
    }

    public void setCallback(AlipayCallback callback) {
        this.callback = callback;
    }

    public void pay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String orderInfo = buildOrderInfo();
                String sign = sign(orderInfo);
                final String resultStatus = payWithClient(orderInfo, sign);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPayResult(resultStatus);
                    }
                });
            }
        }).start();
    }

    /**
     * 把签名后的订单交给支付宝客户端。这个版本里没有支付宝客户端，订单不会被支付。
     *
     * @return 支付宝的结果码
     */
    private String payWithClient(String orderInfo, String sign) {
        return clientAnswer;
    }

    /** 只供测试：设定支付宝客户端的回答（如"9000"），null恢复为未支付 */
    public static void answerForTest(String resultStatus) {
        clientAnswer = resultStatus == null ? RESULT_FAILED : resultStatus;
    }

    private void onPayResult(String resultStatus) {
        if (activity.isFinishing()) {
            return;
        }
        if (RESULT_SUCCESS.equals(resultStatus)) {
            CommonUtils.showToast(activity, "支付成功");
            if (callback != null) {
                callback.onPaySuccess();
                callback.onFinished();
            }
        } else if (RESULT_CONFIRMING.equals(resultStatus)) {
            CommonUtils.showToast(activity, "支付结果确认中");
        } else {
            CommonUtils.showToast(activity, "支付未完成");
        }
    }

    // 订单信息（支付宝移动支付接口的参数格式）
    private String buildOrderInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"").append(partner).append("\"");
        sb.append("&seller_id=\"").append(seller).append("\"");
        sb.append("&out_trade_no=\"").append(outTradeNo).append("\"");
        sb.append("&subject=\"").append(subject).append("\"");
        sb.append("&body=\"").append(subject).append("\"");
        sb.append("&total_fee=\"").append(totalFee).append("\"");
        sb.append("&notify_url=\"").append(NOTIFY_URL).append("\"");
        sb.append("&service=\"mobile.securitypay.pay\"");
        sb.append("&payment_type=\"1\"");
        sb.append("&_input_charset=\"utf-8\"");
        sb.append("&it_b_pay=\"30m\"");
        return sb.toString();
    }

    // RSA签名（SHA1withRSA，PKCS8私钥），失败时返回空字符串
    private String sign(String content) {
        try {
            // An empty or malformed key from the server throws here.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(rsaPrivateKey, Base64.DEFAULT));
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(privateKey);
            signature.update(content.getBytes("UTF-8"));
            return URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
