/*
 * Screen for sending gifts for a topic. onCreate reads TopicId and PersonID, shows a loading
 * dialog and submits GiftListLoader to a thread pool. The loader fetches the list and passes its
 * result code to GiftHandler, which on the UI thread fills the grid, parses the gold balance and
 * sets the recharge texts and the anonymous toggle. A grid tap picks a path by the gift's SureID,
 * and every path ends in sendGift. sendGift checks the balance and either shows the gold-short
 * dialog or runs SendGiftTask. On success the task lowers the local balance, returns a running
 * GiftCount as the result and closes the page unless the code is 999.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.GiftAdapter2;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.GiftInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.view.EmojiEditText;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 赠送礼物
 */
@SuppressLint({"NewApi", "InflateParams"})
public class GiftActivty extends BaseActivity {
    private TextView myGoldView;//我的金币数量
    private TextView getGoldView;//获得金币
    private GridView giftGrid;// 礼物网格
    private GiftAdapter2 giftAdapter; // 礼物GridView列表的适配器
    private GiftInfo selectedGift; // 被选中的礼物
    private String sayText; // 随礼物发送的言语

    private CxrRequestInfo<GiftInfo> giftResponse; // 请求礼物列表返回的封装
    private CxrRequestInfo<String> sendResponse; // 请求送礼物返回的封装
    private List<GiftInfo> giftList; // 礼物列表

    // Created in onCreate on the main thread, so handleMessage runs on the main looper and may
    // touch views.
    private Handler handler;
    private Dialog progressDialog;
    // Size of the pool; the shown code submits a single GiftListLoader to it.
    private static int threadPoolSize = 4;
    private ExecutorService executor;
    private int topicId;
    private int personId; // 个人Id
    // Holds 0 or 1, flipped by the toolbar toggle and sent with each gift.
    private int anonymous = 0; // 是否勾选（默认未勾选）
    // Balance parsed from the list response's resultExtra and lowered locally after each
    // successful send; sendGift compares gift prices against it.
    private int gold;
    private int giftCount = 0;// 已成功赠送的次数

    private TextView titleView;
    private ImageView backIcon;
    private TextView anonymousToggle;
    private String rechargeMessage;// 立即充值的提示信息
    private String goldShortMessage;// 金币不足的提示信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        topicId = getIntent().getIntExtra("TopicId", 0);
        personId = getIntent().getIntExtra("PersonID", 0);
        // Shut down in onDestroy.
        executor = Executors.newFixedThreadPool(threadPoolSize);
        handler = new GiftHandler();
        initViews();
        initListeners();
        // Dismissed in GiftHandler whatever the result code.
        progressDialog = CommonUtils.showLoadingDialog(mContext);
        executor.submit(new GiftListLoader());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown stops new submissions but does not interrupt a GiftListLoader that is already
        // running.
        executor.shutdown();
    }

    private void initViews() {
        myGoldView = (TextView) findViewById(R.id.tv_my_gold);
        getGoldView = (TextView) findViewById(R.id.tv_get_gold);
        // Starts with no items; GiftHandler calls setItems once the list arrives.
        giftAdapter = new GiftAdapter2(mContext, null);
        giftGrid = (GridView) findViewById(R.id.gv_gift);
        giftGrid.setAdapter(giftAdapter);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
        backIcon.setVisibility(View.VISIBLE);
        titleView.setText(R.string.gift);
        anonymousToggle = (TextView) findViewById(R.id.toolbar_tv_right);
        anonymousToggle.setTextColor(mContext.getResources().getColor(R.color.white_trans_0_8));
    }

    private void initListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a synthetic back key-down event to onKeyDown, so the toolbar icon acts
                // like the back key.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });

        anonymousToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 0为未选中
                anonymous = Math.abs(anonymous - 1);
                Drawable drawable;
                // Math.abs(anonymous - 1) flips 0 to 1 and 1 to 0, and the icon then shows the new
                // state.
                if (anonymous == 0) {
                    drawable = getResources().getDrawable(R.drawable.ico_unchecked);
                } else {
                    drawable = getResources().getDrawable(R.drawable.ico_checked);
                }
                // setCompoundDrawables draws with the drawable's own bounds, so they must be set
                // first or nothing is visible.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                anonymousToggle.setCompoundDrawables(drawable, null, null, null);
            }
        });

        giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored in a field because the dialogs and sendGift read the selection later;
                // clearing sayText stops an earlier message from going out with this gift.
                selectedGift = (GiftInfo) giftAdapter.getItem(position);

                sayText = ""; // 对礼物留言清空
                if (selectedGift.getSureID() == 1) { // 点击后直接送礼物
                    sendGift();
                } else if (selectedGift.getSureID() == -1) { // 选择礼物的同时可以说点什么留言
                    showSayDialog();
                } else { // 选择礼物后弹框确认
                    // Any SureID other than 1 and -1, including 0, takes the confirm dialog.
                    showSendConfirmDialog();
                }
            }
        });
    }

    private void showSendConfirmDialog() {
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        // The message is the dialog_send_gift text followed by the gift name and a question mark.
        builder.setMessage(getResources().getString(R.string.dialog_send_gift) +
                selectedGift.getName() + "?").setTitle(R.string.tip).setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        sendGift();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void sendGift() {
        // Uses the balance from the last response minus local deductions. Example: gold 50 and a
        // 100-gold gift opens the gold-short dialog and sends nothing.
        if (gold < selectedGift.getGold()) {
            showGoldShortDialog();
        } else {
            // A new task per send; it takes its copy of the selection, anonymous flag and message
            // when constructed here.
            new SendGiftTask().execute();
        }
    }

    private void showRechargeDialog() {
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        // rechargeMessage comes from resultExtra3; the only caller opens this dialog when that
        // text is non-empty.
        builder.setMessage(rechargeMessage).setTitle(R.string.tip).setPositiveButton(R.string.go_recharge,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(mContext, VIPTypeActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.get_it, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showGoldShortDialog() {
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        // Falls back to the local gold_short string when the server sent no text.
        if (TextUtils.isEmpty(goldShortMessage)) {
            // Cached in the field, so later dialogs reuse this text.
            goldShortMessage = getResources().getString(R.string.gold_short);
        }
        builder.setMessage(goldShortMessage).setTitle(R.string.tip).setPositiveButton(R.string.go_recharge,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(mContext, VIPTypeActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.get_it, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showSayDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_gift_dialog, null);
        final EmojiEditText sayEdit = (EmojiEditText) view.findViewById(R.id.et_say);
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setTitle(R.string.gift_say).setView(view).
                setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Read only on confirm, and emoji codes are replaced before the text is
                        // sent.
                        sayText = sayEdit.getText().toString();
                        sayText = EmojiUtils.replaceEmojiCodes(mContext,sayText);
                        sendGift();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 请求送礼物
     */
    private class SendGiftTask extends AsyncTask<String, Void, Integer> {
        ProgressDialog progressDialog;
        // Taken on the UI thread when the task is created.
        private final GiftInfo gift = selectedGift;
        private final int giftAnonymous = anonymous;
        private final String giftSay = sayText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) { // 异步请求
            // Runs on a background thread; the network call and the sendResponse write both happen
            // here.
            return sendGiftRequest(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            onSendResult(resultCode);
        }

        protected Integer sendGiftRequest(String... params) {
            // Uses the gift, anonymous flag and message taken when the task was created.
            sendResponse = WebApi.addGift(mUserId, topicId,
                    gift.getGiftID(), giftAnonymous, giftSay);
            // sendResponse is an activity field written here and read by onSendResult on the UI
            // thread after the task completes.
            return sendResponse.resultCode;
        }

        protected void onSendResult(Integer resultCode) { // 请求送礼返回结果
            try {
                CommonUtils.dismissDialog(progressDialog, GiftActivty.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Result codes: above 0 is success, 999 is success that keeps the page open, -999 is a
            // connection error, and anything else shows the server's resultDes if it is non-empty.
            if (resultCode > 0) {
                if (!"".equals(sendResponse.resultDes)) {
                    CommonUtils.showToast(mContext, sendResponse.resultDes);
                }
                // The count adds up across sends while the page stays open, and setResult is
                // called again each time. Example: two sends that both return 999 leave GiftCount
                // at 2.
                giftCount = giftCount + 1;
                Intent intent = new Intent();
                intent.putExtra("GiftCount", giftCount);
                setResult(RESULT_OK, intent);
                // The balance is reduced locally instead of being reloaded. Example: gold 200 and
                // a 30-gold gift shows 170.
                gold = gold - gift.getGold();
                myGoldView.setText(getResources().getString(R.string.my_gold, "" + gold));
                myGoldView.setVisibility(View.VISIBLE);
                if (resultCode != 999) { // 999时不关闭页面，可继续赠送
                    GiftActivty.this.finish();
                }
            } else if (resultCode == -999) {
                CommonUtils.showToast(mContext, R.string.connct_error);
            } else {
                if (!"".equals(sendResponse.resultDes)) {
                    CommonUtils.showToast(mContext, sendResponse.resultDes);
                }
            }
        }
    }

    /**
     * 返回礼物列表结果
     */
    @SuppressLint("HandlerLeak")
    class GiftHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                CommonUtils.dismissDialog(progressDialog, GiftActivty.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // msg.what carries the list request's resultCode, with the same meaning of above 0,
            // -999 and others as for sending.
            if (msg.what > 0) {
                giftAdapter.setItems(giftList);
                try {
                    // If parsing fails, gold keeps its earlier value, which is 0 on the first
                    // load.
                    gold = Integer.parseInt(giftResponse.resultExtra);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                myGoldView.setText(getResources().getString(R.string.my_gold, gold + ""));
                myGoldView.setVisibility(View.VISIBLE);
                // resultExtra2 to resultExtra5 carry the earn-gold label, the recharge prompt, the
                // gold-short text and the anonymous label.
                String getGold = giftResponse.resultExtra2;
                rechargeMessage = giftResponse.resultExtra3;
                goldShortMessage = giftResponse.resultExtra4;
                if (!TextUtils.isEmpty(getGold)) {
                    // resultExtra2 is comma separated and must hold at least three fields, of
                    // which only the first is shown. With fewer, the label and its tap action
                    // are skipped.
                    String[] data = getGold.split(",");
                    if (data.length >= 3) {
                        getGoldView.setText(data[0]);
                        getGoldView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The label opens the recharge dialog only when the response
                                // supplied a recharge message.
                                if (!TextUtils.isEmpty(rechargeMessage)) {
                                    showRechargeDialog();
                                }
                            }
                        });
                    }
                }
                // The anonymous toggle appears only when resultExtra5 has text; it uses that text
                // as its label and starts with the unchecked icon.
                if (!TextUtils.isEmpty(giftResponse.resultExtra5)) {
                    anonymousToggle.setVisibility(View.VISIBLE);
                    anonymousToggle.setText(giftResponse.resultExtra5);
                    Drawable drawable = getResources().getDrawable(R.drawable.ico_unchecked);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    anonymousToggle.setCompoundDrawables(drawable, null, null, null);
                } else {
                    anonymousToggle.setVisibility(View.GONE);
                }
            } else if (msg.what == -999) {
                CommonUtils.showToast(mContext, R.string.connct_error);
            } else {
                if (!"".equals(giftResponse.resultDes)) {
                    CommonUtils.showToast(mContext, giftResponse.resultDes);
                }
            }
        }
    }

    /**
     * 请求礼物列表
     */
    class GiftListLoader implements Runnable {
        @Override
        public void run() {
            // Runs on a pool thread. Both fields are assigned before the message is sent, and
            // handleMessage reads them only after the message arrives.
            giftResponse = WebApi.getGiftList(mUserId, topicId, personId);
            giftList = giftResponse.getListInfo();
            // obtainMessage takes a pooled Message already targeted at this handler; only what is
            // set, to the result code.
            Message msg = handler.obtainMessage();
            msg.what = giftResponse.resultCode;
            handler.sendMessage(msg);
        }
    }

}
