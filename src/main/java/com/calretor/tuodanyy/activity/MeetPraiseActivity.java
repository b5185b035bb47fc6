/*
 * Shows the page for paying after a successful meeting. The recommendation id comes from the
 * launching intent, and a background load fills in the matchmaker's avatar, name, fee, suggested
 * score and comment. The user can then change the 1–5 score and edit the comment. Pressing pay
 * opens a payment-type dialog, creates an order on a background thread, and hands the returned
 * order data to either the Alipay or the WeChat pay helper. The listeners and both tasks share the
 * score, comment, payType and praiseInfo fields. Payment completion sets RESULT_OK and closes the
 * screen.
 */
package com.calretor.tuodanyy.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.MeetPraiseInfo;
import com.calretor.tuodanyy.bean.PayInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.pay.alipay.AlipayHelper;
import com.calretor.tuodanyy.wxpay.WxPayManager;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.view.popup.PayTypeDialog;

/**
 * 见面成功支付
 */
public class MeetPraiseActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backIcon;
    private ImageView headView;// 头像
    private ImageView scoreImage1, scoreImage2, scoreImage3, scoreImage4, scoreImage5;// 评分图标
    private TextView matchmakerView;// 红娘名
    private TextView serviceChargeView;// 服务费
    private EditText commentEdit;// 评语
    private Button payButton;

    /**
     * Read from the "RecId" extra and 0 when absent; it is sent with both the load request and the
     * order request.
     */
    private int recId;// 推荐ID
    /**
     * 0 means no score chosen yet; the star listeners set 1 to 5, and loading replaces a 0 with 5.
     */
    private int score = 0;// 评分
    /**
     * 0 selects Alipay and 1 selects WeChat; the dialog sets it before starting PayTask, which
     * reads it in onPostExecute.
     */
    private int payType = 0;
    /**
     * Captured when pay is tapped, then read on the background thread by PayTask.
     */
    private String comment;// 评语

    /**
     * Assigned on LoadTask's background thread; the head and pay listeners return early while it
     * is still null, so taps before loading ends do nothing.
     */
    private MeetPraiseInfo praiseInfo;
    private PayTypeDialog payDialog;
    private CxrRequestInfo<MeetPraiseInfo> praiseRequest;
    private CxrRequestInfo<PayInfo> payRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_praise);
        recId = getIntent().getIntExtra("RecId", 0);
        initViews();
        setListeners();

        //获取界面数据
        new LoadTask().execute();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.meet_pay);
        backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
        backIcon.setVisibility(View.VISIBLE);

        headView = (ImageView) findViewById(R.id.iv_head);
        scoreImage1 = (ImageView) findViewById(R.id.iv_mark_score1);
        scoreImage2 = (ImageView) findViewById(R.id.iv_mark_score2);
        scoreImage3 = (ImageView) findViewById(R.id.iv_mark_score3);
        scoreImage4 = (ImageView) findViewById(R.id.iv_mark_score4);
        scoreImage5 = (ImageView) findViewById(R.id.iv_mark_score5);
        matchmakerView = (TextView) findViewById(R.id.tv_matchmaker);
        serviceChargeView = (TextView) findViewById(R.id.tv_service_charge);
        commentEdit = (EditText) findViewById(R.id.et_comment);
        payButton = (Button) findViewById(R.id.btn_pay);
    }

    private void setListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a back key-down event and routes it through onKeyDown, so the toolbar
                // icon behaves like the hardware back key.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (praiseInfo == null) {
                    return;
                }
                Intent it = new Intent(mContext, UserInfoActivity.class);
                it.putExtra("PersonID", praiseInfo.getUserID());
                startActivity(it);
            }
        });

        // Each icon sets score to its own position and redraws; for example, tapping the third
        // gives three good icons followed by two bad ones.
        scoreImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = 1;
                updateScoreImages();
            }
        });

        scoreImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = 2;
                updateScoreImages();
            }
        });

        scoreImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = 3;
                updateScoreImages();
            }
        });

        scoreImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = 4;
                updateScoreImages();
            }
        });

        scoreImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = 5;
                updateScoreImages();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No order can be made until the page data has loaded.
                if (praiseInfo == null) {
                    return;
                }
                // 获取评语
                comment = commentEdit.getText().toString();
                // The text is read once here, so edits made while the dialog is open are not
                // included in the order.
                comment = EmojiUtils.replaceEmojiCodes(mContext, comment);

                // 弹出支付框
                payDialog = new PayTypeDialog(mContext, praiseInfo.getIsWX(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (payDialog != null){
                            payDialog.dismiss();
                        }

                        //0支付宝 1微信
                        switch (v.getId()) {
                            case R.id.ll_alipay:
                                payType = 0;
                                new PayTask().execute();
                                break;
                            case R.id.ll_wxpay:
                                payType = 1;
                                new PayTask().execute();
                                break;
                        }
                    }
                });
                // Anchored to the tapped button and shown at the bottom centre of the window.
                payDialog.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /**
     * 更新评分
     */
    private void updateScoreImages(){
        // Marks the first score icons as good and the rest as bad. A score of 0, or any value
        // outside 1 to 5, leaves the icons unchanged.
        if (score == 1){
            scoreImage1.setImageResource(R.drawable.i_evaluate_good);
            scoreImage2.setImageResource(R.drawable.i_evaluate_bad);
            scoreImage3.setImageResource(R.drawable.i_evaluate_bad);
            scoreImage4.setImageResource(R.drawable.i_evaluate_bad);
            scoreImage5.setImageResource(R.drawable.i_evaluate_bad);
        } else if (score == 2) {
            scoreImage1.setImageResource(R.drawable.i_evaluate_good);
            scoreImage2.setImageResource(R.drawable.i_evaluate_good);
            scoreImage3.setImageResource(R.drawable.i_evaluate_bad);
            scoreImage4.setImageResource(R.drawable.i_evaluate_bad);
            scoreImage5.setImageResource(R.drawable.i_evaluate_bad);
        } else if (score == 3) {
            scoreImage1.setImageResource(R.drawable.i_evaluate_good);
            scoreImage2.setImageResource(R.drawable.i_evaluate_good);
            scoreImage3.setImageResource(R.drawable.i_evaluate_good);
            scoreImage4.setImageResource(R.drawable.i_evaluate_bad);
            scoreImage5.setImageResource(R.drawable.i_evaluate_bad);
        } else if (score == 4) {
            scoreImage1.setImageResource(R.drawable.i_evaluate_good);
            scoreImage2.setImageResource(R.drawable.i_evaluate_good);
            scoreImage3.setImageResource(R.drawable.i_evaluate_good);
            scoreImage4.setImageResource(R.drawable.i_evaluate_good);
            scoreImage5.setImageResource(R.drawable.i_evaluate_bad);
        } else if (score == 5) {
            scoreImage1.setImageResource(R.drawable.i_evaluate_good);
            scoreImage2.setImageResource(R.drawable.i_evaluate_good);
            scoreImage3.setImageResource(R.drawable.i_evaluate_good);
            scoreImage4.setImageResource(R.drawable.i_evaluate_good);
            scoreImage5.setImageResource(R.drawable.i_evaluate_good);
        }
    }

    /**
     * 请求支付数据
     */
    private class PayTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // Creates the order from the user id, recommendation, score and comment. The request
            // is kept in a field so that onPostExecute can read its info on the main thread.
            payRequest = WebApi.addMeetOrder(mUserId, recId, score, comment);
            return payRequest.resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onPayResult(result);
        }

        protected void onPayResult(Integer result) {
            // A positive result code means the order was created; payInfo carries the credentials
            // for both pay services, and only one set is used.
            if (result > 0) {
                PayInfo payInfo = payRequest.getInfo();
                String orderId = payInfo.getOrderID();
                String privateKey = payInfo.getPrivateKey();
                String aliPartner = payInfo.getPartner();
                String aliSeller = payInfo.getSeller();

                String partnerId = payInfo.getWXPartner();
                String packageValue = payInfo.getWXKey();

                if (payType == 0){
                    // On Alipay completion, the callback returns RESULT_OK to the caller and
                    // closes the page.
                    AlipayHelper alipayHelper = new AlipayHelper(MeetPraiseActivity.this,
                            privateKey, aliPartner, aliSeller, payInfo.getTitle(),
                            orderId, payInfo.getMoney());
                    alipayHelper.pay();
                    alipayHelper.setCallback(new AlipayHelper.AlipayCallback() {

                        @Override
                        public void onFinished() {
                            // 支付完成
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else if (payType == 1) {
                    // The fee arrives as a string. A parse failure is logged and leaves 0. The
                    // value is multiplied by 100 before formatting, so "12.5" becomes 1250.0.
                    double money = 0d;
                    try {
                        money = Double.parseDouble(payInfo.getMoney());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    WxPayManager wxPayManager = new WxPayManager(MeetPraiseActivity.this,
                            partnerId, packageValue, payInfo.getTitle(), orderId,
                            CommonUtils.formatDouble(money * 100), true);
                    // The callback is registered on the class before startPay, so it is in place
                    // when the WeChat result comes back.
                    WxPayManager.setCallback(new WxPayManager.PayCallback() {
                        @Override
                        public void onFinished() {
                            CommonUtils.showToast(MeetPraiseActivity.this,
                                    getResources().getString(R.string.wx_pay_success));
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    wxPayManager.startPay();
                }
            } else {
                // -999 shows a connection error; any other non-positive code ends without
                // feedback.
                if (result == -999) {
                    CommonUtils.showToast(mContext, R.string.connct_error);
                }
            }
        }
    }

    /**
     * 请求页面数据
     */
    private class LoadTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The request and its info are both stored in fields on the background thread;
            // onLoadResult reads them after the task returns to the main thread.
            praiseRequest = WebApi.getMeetSuccess(mUserId, recId);
            praiseInfo = praiseRequest.getInfo();
            return praiseRequest.resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onLoadResult(result);
        }

        protected void onLoadResult(Integer result) {
            // The result can arrive after the user has left the page, so the views are not touched
            // once the activity is finishing.
            if (isFinishing()) return ;
            if (result > 0) {
                // 加载头像
                Glide.with(mContext).load(praiseInfo.getFace()).asBitmap().dontAnimate().dontTransform()
                        .into(headView);
                // The server's value is the starting score; 0 is treated as unset and shows all
                // five icons as good.
                score = praiseInfo.getSort();
                if (score == 0){
                    score = 5;
                }
                updateScoreImages();
                // The button keeps its layout text unless the server sends a non-empty label.
                if (!TextUtils.isEmpty(praiseInfo.getButton())) {
                    payButton.setText(praiseInfo.getButton());
                }

                matchmakerView.setText(EmojiUtils.buildEmojiSpans(mContext, matchmakerView, praiseInfo.getNickName()));
                // The fee is shown with the yuan character appended.
                serviceChargeView.setText(praiseInfo.getMoney() + "元");
                // Remarks1 becomes the hint and Remarks2 the prefilled comment, with the cursor
                // placed after its last character.
                commentEdit.setHint(praiseInfo.getRemarks1());
                commentEdit.setText(praiseInfo.getRemarks2());
                commentEdit.setSelection(commentEdit.length());
            }
        }
    }
}
