/*
 * Reports a payment outcome to the caller on the main thread. pay() reads the static clientAnswer,
 * which holds the failure code unless answerForTest changed it, and posts onPayResult to the main
 * looper. onPayResult shows a toast matching the result code. Only the success code calls the
 * callback, and it calls both of its methods.
 */
package com.calretor.tuodanyy.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.calretor.tuodanyy.util.CommonUtils;

/**
 * 支付宝支付：把订单交给支付宝客户端支付，再把结果告诉调用者。
 * 这个版本里没有支付宝的支付客户端，每笔订单都得到"未支付"的结果，不会回调成功。
 * 结果总是在pay()返回之后送回主线程，所以在pay()之后再setCallback也能收到。
 */
public class AlipayHelper {

    /** 支付宝的结果码：支付成功 */
    private static final String RESULT_SUCCESS = "9000";
    /** 支付结果确认中 */
    private static final String RESULT_CONFIRMING = "8000";
    /** 订单支付失败 */
    private static final String RESULT_FAILED = "4000";

    /** 支付宝客户端的回答：总是未支付，只有测试能用answerForTest改变它 */
    private static String clientAnswer = RESULT_FAILED;

    private Activity activity;
    private AlipayCallback callback;
    /**
     * The handler is bound to the main looper, so onPayResult always runs on the UI thread,
     * whichever thread called pay().
     */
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

    /** 订单的密钥、商户、标题、单号和金额只有支付宝客户端用得上，这个版本里没有它 */
    public AlipayHelper(Activity activity, String rsaPrivateKey, String partner, String seller,
                        String subject, String outTradeNo, String totalFee) {
        this.activity = activity;
    }

    public void setCallback(AlipayCallback callback) {
        this.callback = callback;
    }

    public void pay() {
        // The answer is captured when pay() is called, so a later answerForTest does not change a
        // result that is already posted.
        final String resultStatus = clientAnswer;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onPayResult(resultStatus);
            }
        });
    }

    /** 只供测试：设定支付宝客户端的回答（如"9000"），null恢复为未支付 */
    public static void answerForTest(String resultStatus) {
        clientAnswer = resultStatus == null ? RESULT_FAILED : resultStatus;
    }

    private void onPayResult(String resultStatus) {
        // A finishing activity gets neither a toast nor a callback.
        if (activity.isFinishing()) {
            return;
        }
        if (RESULT_SUCCESS.equals(resultStatus)) {
            CommonUtils.showToast(activity, "支付成功");
            if (callback != null) {
                callback.onPaySuccess();
                // onFinished is called only here, after onPaySuccess. The confirming and failed
                // results call no callback method at all.
                callback.onFinished();
            }
        } else if (RESULT_CONFIRMING.equals(resultStatus)) {
            CommonUtils.showToast(activity, "支付结果确认中");
        } else {
            CommonUtils.showToast(activity, "支付未完成");
        }
    }
}
