/*
 * Shows the list of VIP membership types and lets the user buy one through Alipay or WeChat Pay.
 * On creation a runnable on a fixed thread pool loads the list, and a Handler on the main thread
 * receives the server's result code in Message.what, then fills the footer texts and the adapter.
 * Tapping a row stores the chosen type and opens a pay-type popup. Picking an option sets payType
 * and runs PayOrderTask, which creates an order on the server and passes the returned payment
 * details to the matching payment helper. The fields vipList, vipInfoRequest, payRequest,
 * selectedVip and payType are written on background threads or in click handlers and read later on
 * the main thread.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.VipTypeAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.PayInfo;
import com.calretor.tuodanyy.bean.VIPTypeInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.pay.alipay.AlipayHelper;
import com.calretor.tuodanyy.wxpay.WxPayManager;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.popup.PayTypeDialog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 选择会员类型
 */
public class VIPTypeActivity extends BaseActivity {
    /**
     * Size of the fixed pool created in onCreate; the shown code submits a single loading runnable
     * to it.
     */
    private static int threadCount = 4;

    private TextView toolbarTitleView;
    private ImageView backIcon;
    private ListView listView;
    private View footerView;
    private TextView titleText, contentText, deadlineText;
    protected VipTypeAdapter adapter;
    private Handler handler;
    private ExecutorService executor;
    private Dialog loadingDialog;
    private List<VIPTypeInfo> vipList;
    private CxrRequestInfo<VIPTypeInfo> vipInfoRequest;
    private CxrRequestInfo<PayInfo> payRequest;
    private PayTypeDialog payPopup;
    /**
     * Replaced on each row tap; PayOrderTask reads its id in the background and its title when the
     * payment starts.
     */
    private VIPTypeInfo selectedVip = new VIPTypeInfo();

    /**
     * Read in onPayResult after the order returns, so each click handler sets it before starting
     * PayOrderTask.
     */
    private int payType = 0;//支付方式：支付宝0，微信1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_type);

        initViews();
        initListeners();
        // The pool and the handler are created before the runnable is submitted, because the
        // runnable posts its result through the handler field.
        executor = Executors.newFixedThreadPool(threadCount);
        handler = new LoadResultHandler();
        // The dialog stays up until LoadResultHandler dismisses it, whatever the result code.
        loadingDialog = CommonUtils.showLoadingDialog(mContext);
        executor.submit(new LoadVipListRunnable());
    }

    private void initViews() {
        // Inflated with no parent; it is attached to the list below.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.view_viptype_footer, null);
        titleText = (TextView) footerView.findViewById(R.id.tv_title);
        contentText = (TextView) footerView.findViewById(R.id.tv_content);
        deadlineText = (TextView) footerView.findViewById(R.id.tv_deadline);

        backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
        backIcon.setVisibility(View.VISIBLE);
        toolbarTitleView = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitleView.setText(R.string.member_center);
        listView = (ListView) findViewById(R.id.lv_vip_type);
        // Passing false for isSelectable means taps on the footer do not reach the item click
        // listener. The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footerView, null, false);
        // vipList has not been loaded at this point; the rows are supplied later through setItems
        // in LoadResultHandler.
        adapter = new VipTypeAdapter(mContext, vipList);
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so position indexes the adapter's items directly.
                selectedVip = (VIPTypeInfo) adapter.getItems().get(position);
                // A new popup is built for each tap; its listener handles the two payment rows and
                // ignores any other view id.
                payPopup = new PayTypeDialog(mContext, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is closed before the order request starts, whichever option
                        // was chosen.
                        if (payPopup != null) {
                            payPopup.dismiss();
                        }
                        switch (v.getId()) {
                            case R.id.ll_alipay:
                                payType = 0;
                                new PayOrderTask().execute();
                                break;
                            case R.id.ll_wxpay:
                                payType = 1;
                                new PayOrderTask().execute();
                                break;
                            default:
                                break;
                        }
                    }
                });
                // Anchored to the tapped row but placed at the bottom centre of the window.
                payPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops new submissions; a load that is already running is left to finish.
        if (executor != null) {
            executor.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Creates the order off the main thread in doInBackground, then starts the chosen payment on
     * the main thread in onPostExecute.
     */
    private class PayOrderTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return requestPay(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onPayResult(result);
        }

        /**
         * Creates the order for the selected VIP type on the server.
         */
        protected Integer requestPay(String... params) {
            // Kept in a field so onPayResult can read the PayInfo once the task is back on the
            // main thread.
            payRequest = WebApi.addVipOrder(mUserId, selectedVip.getVipID());
            return payRequest.resultCode;
        }

        protected void onPayResult(Integer result) {
            // A positive code means the order was created; -999 shows the connection error toast,
            // and any other code shows nothing.
            if (result > 0) {
                PayInfo info = payRequest.getInfo();
                String order = info.getOrderID();
                String privatekey = info.getPrivateKey();
                String partnerId = info.getPartner();
                String sellerid = info.getSeller();
                String wxPartnerId = info.getWXPartner();
                String wxPartnerKey = info.getWXKey();

                if (payType == 0) {
                    AlipayHelper alipayHelper = new AlipayHelper(VIPTypeActivity.this, privatekey,
                            partnerId, sellerid, selectedVip.getVipTitle(), order, info.getPrice());
                    alipayHelper.pay();
                    alipayHelper.setCallback(new AlipayHelper.AlipayCallback() {
                        @Override
                        public void onPaySuccess() {
                            setResult(RESULT_OK);
                        }
                    });
                } else if (payType == 1) {
                    // If the price string cannot be parsed the value stays 0 and the WeChat order
                    // is built with that amount.
                    double priceDouble = 0;
                    try {
                        priceDouble = Double.parseDouble(info.getPrice());
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    }
                    // The amount is multiplied by 100 before formatting, e.g. a price of "12.50"
                    // becomes 1250.0.
                    WxPayManager wxPayManager = new WxPayManager(VIPTypeActivity.this,
                            wxPartnerId, wxPartnerKey, selectedVip.getVipTitle(),
                            order, CommonUtils.formatDouble(priceDouble * 100), true);
                    WxPayManager.setCallback(new WxPayManager.PayCallback() {
                        @Override
                        public void onFinished() {
                            CommonUtils.showToast(VIPTypeActivity.this, getResources().getString(R.string.wx_pay_success));
                            setResult(RESULT_OK);
                        }
                    });
                    wxPayManager.startPay();
                }
            } else if (result == -999) {
                CommonUtils.showToast(mContext, R.string.connct_error);
            }

        }
    }

    class LoadVipListRunnable implements Runnable {
        @Override
        public void run() {
            // Runs on a pool thread; the network call blocks here and both the request and its
            // list are stored for the handler to read.
            vipInfoRequest = WebApi.getVipItems(mUserId);
            vipList = vipInfoRequest.getListInfo();

            // The server result code travels in what, so handleMessage can branch on it without
            // another field.
            Message msg = handler.obtainMessage();
            msg.what = vipInfoRequest.resultCode;
            handler.sendMessage(msg);
        }
    }

    @SuppressLint("HandlerLeak")
    class LoadResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The loading dialog is dismissed first so it closes on every outcome; a dismissal
                // error is only logged.
                CommonUtils.dismissDialog(loadingDialog, VIPTypeActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (msg.what > 0) {
                // The three extra result strings fill the footer's title, content and deadline
                // lines.
                titleText.setText(vipInfoRequest.resultExtra);
                contentText.setText(vipInfoRequest.resultExtra2);
                deadlineText.setText(vipInfoRequest.resultExtra3);
                adapter.setItems(vipList);
            } else if (msg.what == -999) {
                CommonUtils.showToast(mContext, R.string.connct_error);
            } else if (!"".equals(vipInfoRequest.resultDes)) {
                CommonUtils.showToast(mContext, vipInfoRequest.resultDes);
            }
        }
    }
}
