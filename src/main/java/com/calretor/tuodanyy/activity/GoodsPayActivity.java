/*
 * Shows one product from the launching intent and lets the user pick a quantity and a delivery
 * address. It then creates an order on the server and hands payment to Alipay or WeChat Pay. On
 * start, a background load fetches a default address for the user and goods into selectedAdr, and
 * an address chosen on the address screen replaces it. Quantity changes recompute the total from
 * the parsed unit price and refresh both the total label and the pay button. Paying needs a
 * selected address; the payment-type choice then sets payType before PayTask submits the order
 * and, on success, starts the chosen payment SDK with the returned keys and order id.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.DeliveryAdrInfo;
import com.calretor.tuodanyy.bean.PayInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.pay.alipay.AlipayHelper;
import com.calretor.tuodanyy.wxpay.WxPayManager;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.popup.PayTypeDialog;

@SuppressLint("HandlerLeak")
public class GoodsPayActivity extends BaseActivity {

	private TextView toolbarTitle;
	private ImageView backButton;
	private ImageView goodsPic;
	private TextView goodsTitle;
	private TextView goodsPrice;
	private TextView minusButton;
	private TextView plusButton;
	private TextView totalPriceText;
	private TextView countText;
	private LinearLayout deliveryPanel;
	private LinearLayout deliveryInfoPanel;
	private TextView deliveryNameText;
	private TextView deliveryPhoneText;
	private TextView deliveryAdrText;
	private EditText remarkEdit;
	private TextView payButton;

	/**
	 * Starts at 1 and the minus button never lowers it below 1, so every computed total is at
	 * least one unit price.
	 */
	private int quantity = 1;
	private String goodsPicUrl;
	private String goodsName;
	private String goodsPriceText;
	private int goodsId;
	/**
	 * Shared by the background address load, the address screen result and the order task; the pay
	 * button won't go on while it is null.
	 */
	private DeliveryAdrInfo selectedAdr;
	private String remark;
	/**
	 * Parsed from the price extra and left at 0 when the text isn't a number, which makes every
	 * computed total 0.
	 */
	private double unitPrice;
	private PayTypeDialog payPopup;

	private Dialog loadingDialog;

	/**
	 * Written on the background thread in doInBackground and read back in onPostExecute on the UI
	 * thread; payResult is used the same way.
	 */
	private CxrRequestInfo<DeliveryAdrInfo> deliveryAdrResult;
	private CxrRequestInfo<PayInfo> payResult;
	private int payType = 0; // 0 支付宝 1微信支付

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_pay);

		goodsPicUrl = getIntent().getStringExtra("GoodsPic");
		goodsName = getIntent().getStringExtra("GoodsTitle");
		goodsPriceText = getIntent().getStringExtra("GoodsPrice");
		// Price arrives as text, so "12.50" gives 12.5, while "abc" lands in the catch and gives
		// 0.
		try {
			unitPrice = Double.parseDouble(goodsPriceText);
		} catch (NumberFormatException e) {
			unitPrice = 0;
			e.printStackTrace();
		}
		goodsId = getIntent().getIntExtra("GoodsID", 0);
		initViews();
		bindListeners();
		// Runs after initViews because its result fills the delivery views.
		new DeliveryAdrLoadTask().execute();
	}

	private void initViews() {
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		toolbarTitle.setText(R.string.goods_pay);
		goodsPic = (ImageView) findViewById(R.id.iv_goods_pic);
		goodsTitle = (TextView) findViewById(R.id.tv_goods_title);
		goodsPrice = (TextView) findViewById(R.id.tv_goods_price);
		minusButton = (TextView) findViewById(R.id.tv_goods_minus);
		plusButton = (TextView) findViewById(R.id.tv_goods_plus);
		totalPriceText = (TextView) findViewById(R.id.tv_goodsamount);
		countText = (TextView) findViewById(R.id.tv_goods_count);
		deliveryPanel = (LinearLayout) findViewById(R.id.ll_delivery_panel);
		deliveryInfoPanel = (LinearLayout) findViewById(R.id.ll_delivery_or_friend_info);
		deliveryNameText = (TextView) findViewById(R.id.tv_delivery_or_friend_name);
		deliveryPhoneText = (TextView) findViewById(R.id.tv_delivery_phone);
		deliveryAdrText = (TextView) findViewById(R.id.tv_delivery_adr);
		remarkEdit = (EditText) findViewById(R.id.et_remark);
		payButton = (TextView) findViewById(R.id.tv_pay);

		// Skips the Glide request when the activity is already finishing.
		if (!isFinishing()) {
			Glide.with(mContext).load(goodsPicUrl).asBitmap().dontAnimate().dontTransform()
					.placeholder(R.drawable.img_placeholder).into(goodsPic);
		}
		goodsTitle.setText(goodsName);
		goodsPrice.setText(getResources().getString(R.string.goods_price,
				goodsPriceText));
		totalPriceText.setText(getResources().getString(R.string.goods_price,
				goodsPriceText));
		// quantity is still 1 here, so the button shows the unit price.
		payButton
				.setText(getResources().getString(R.string.fast_pay_with_money,
						CommonUtils.formatDouble(unitPrice * quantity)));
	}

	private void bindListeners() {
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the toolbar back arrow through the same key handling as the hardware back
				// key.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
		minusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Floors at 1: with quantity 1 a tap leaves it at 1 and only redraws the labels,
				// while with 3 and unit price 12.5 it becomes 2 and both labels show
				// formatDouble(25.0).
				if (quantity > 1)
					quantity--;
				countText.setText("" + quantity);
				totalPriceText.setText(getResources().getString(
						R.string.goods_price,
						CommonUtils.formatDouble(unitPrice * quantity)));
				payButton.setText(getResources().getString(
						R.string.fast_pay_with_money,
						CommonUtils.formatDouble(unitPrice * quantity)));
			}
		});
		plusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No upper bound; each tap adds one and redraws the count, total and pay button
				// the same way as the minus button.
				quantity++;
				countText.setText("" + quantity);
				totalPriceText.setText(getResources().getString(
						R.string.goods_price,
						CommonUtils.formatDouble(unitPrice * quantity)));
				payButton.setText(getResources().getString(
						R.string.fast_pay_with_money,
						CommonUtils.formatDouble(unitPrice * quantity)));
			}
		});
		deliveryPanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ShowDeliveryAdrActivity.class);
				// 147 is the request code that onActivityResult matches to read the chosen
				// address.
				startActivityForResult(intent, 147);
			}
		});
		payButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Captured now so PayTask sends the remark as it was when pay was tapped.
				remark = remarkEdit.getText().toString();
				// Without an address the order can't be built, so the tap opens the address picker
				// instead.
				if (selectedAdr == null) {
					deliveryPanel.performClick();
					return;
				}
				payPopup = new PayTypeDialog(mContext, 0,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (payPopup != null)
									payPopup.dismiss();

								// Each choice sets payType before starting PayTask because
								// handlePayResult reads it to pick the payment SDK.
								switch (v.getId()) {
								case R.id.ll_alipay: // alipay
									payType = 0;
									new PayTask().execute();
									break;
								case R.id.ll_wxpay: // wxpay
									payType = 1;
									new PayTask().execute();
									break;

								default:
									break;
								}
							}
						});
				payPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled returns leave the current address and views untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 147:
				if (data != null)
					selectedAdr = data
							.getParcelableExtra("DeliveryInfo");
				// When the returned data carries no address, the default address is fetched from
				// the server again instead.
				if (selectedAdr != null) {
					deliveryInfoPanel.setVisibility(View.VISIBLE);
					deliveryNameText.setText(selectedAdr.getName());
					deliveryPhoneText.setText(selectedAdr.getTel());
					deliveryAdrText.setText(selectedAdr.getProvince()
							+ " " + selectedAdr.getCity() + " "
							+ selectedAdr.getAdr());
				} else
					new DeliveryAdrLoadTask().execute();
				break;

			default:
				break;
			}
		}
	}

	private class DeliveryAdrLoadTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the UI thread and fills both shared fields so onPostExecute can render
			// them.
			deliveryAdrResult = WebApi.getGoodsOrder(mUserId, goodsId);
			selectedAdr = deliveryAdrResult.getInfo();
			return deliveryAdrResult.resultCode;
		}

		@Override
		protected void onPostExecute(Integer resultCode) {
			showDeliveryAdr(resultCode);
		}

		protected void showDeliveryAdr(Integer resultCode) {
			// Any non-empty server message is toasted, whatever the result code.
			if (!"".equals(deliveryAdrResult.resultDes)) {
				CommonUtils.showToast(mContext, deliveryAdrResult.resultDes);
			}
			if (resultCode > 0) {
				remarkEdit.setHint(selectedAdr.getRemark());
				// An address id of 0 hides the name and phone panel and shows only the getAdr
				// text; any other id shows name, phone, and province, city and street joined by
				// spaces.
				if (selectedAdr.getAdrID() == 0) {
					deliveryInfoPanel.setVisibility(View.GONE);
					deliveryAdrText.setText(selectedAdr.getAdr());
				} else {
					deliveryInfoPanel.setVisibility(View.VISIBLE);
					deliveryPhoneText.setVisibility(View.VISIBLE);
					deliveryNameText.setText(selectedAdr.getName());
					deliveryPhoneText.setText(selectedAdr.getTel());
					deliveryAdrText.setText(selectedAdr.getProvince()
							+ " " + selectedAdr.getCity() + " "
							+ selectedAdr.getAdr());
				}
			} else if (resultCode == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			}
		}
	}

	private class PayTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Sends the address id, the quantity and the remark taken at the time of the pay tap.
			payResult = WebApi.addGoodsOrder(mUserId, goodsId,
					selectedAdr.getAdrID(), quantity, remark,
					"0");
			return payResult.resultCode;
		}

		protected void onPreExecute() {
			// Shown on the UI thread before the request runs and dismissed in onPostExecute.
			loadingDialog = CommonUtils.showLoadingDialog(mContext);
			super.onPreExecute();
		};

		@Override
		protected void onPostExecute(Integer resultCode) {
			// A failure while dismissing is only logged, so the result is still handled.
			try {
				CommonUtils.dismissDialog(loadingDialog, GoodsPayActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handlePayResult(resultCode);
		}

		protected void handlePayResult(Integer resultCode) {
			if (!"".equals(payResult.resultDes)) {
				CommonUtils.showToast(mContext, payResult.resultDes);
			}
			// Code 1 carries a PayInfo with the order id and the keys for both providers; 100
			// closes the screen, -999 shows the connection error, and other codes only get the
			// server message.
			if (resultCode == 1) {
				PayInfo info = payResult.getInfo();
				String orderID = info.getOrderID();
				String privateKey = info.getPrivateKey();
				String partner = info.getPartner();
				String seller = info.getSeller();
				String wxPartner = info.getWXPartner();
				String wxKey = info.getWXKey();
				if (payType == 0) {
					// Alipay gets the plain total, e.g. 12.5 × 2 = 25.0, and the activity finishes
					// on its success callback.
					AlipayHelper helper = new AlipayHelper(GoodsPayActivity.this,
							privateKey, partner, seller, goodsName, orderID,
							CommonUtils.formatDouble(unitPrice * quantity));
					helper.pay();
					helper.setCallback(new AlipayHelper.AlipayCallback() {
						@Override
						public void onPaySuccess() {
							finish();
						}
					});
				} else if (payType == 1) {
					// WeChat Pay gets the same total multiplied by 100, so 25.0 becomes 2500.0
					// before formatting.
					WxPayManager manager = new WxPayManager(GoodsPayActivity.this,
							wxPartner, wxKey, goodsName, orderID,
							CommonUtils.formatDouble(unitPrice * quantity * 100),
							true);
					// Registered on the class rather than the instance, and set before startPay so
					// completion reaches this screen.
					WxPayManager.setCallback(new WxPayManager.PayCallback() {
						
						@Override
						public void onFinished() {
							CommonUtils.showToast(GoodsPayActivity.this, getResources().getString(R.string.wx_pay_success));
							finish();
						}
					});
					manager.startPay();
				}
			} else if (resultCode == 100) {
				finish();
			} else if (resultCode == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			}
		}
	}
}
