/*
 * Gift panel for a live room. The user picks a gift in the grid and presses send, and a
 * GiftSendTask posts it off the main thread and then updates the gold balance and the listener. A
 * gift whose hit is 1 starts combo mode: the send button hides and tripleText counts down 30 ticks
 * of 100 ms, and each tap on it sends again and restarts the count. A short balance, either from
 * the local check or from result code -9, ends the combo and shows a prompt. gold starts at 0, so
 * until setGold runs every gift with a price above 0 leads to that prompt.
 */
package com.calretor.tuodanyy.view.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.GiftInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.LiveGiftGridView;

import java.util.List;

public class LiveGiftDialog extends BasePopupWindow {

	private LiveGiftGridView giftGrid;
	private Button sendButton;
	private TextView goldText;
	private TextView tripleText;
	private LinearLayout rechargeLayout;
	/**
	 * Read once in the constructor from the "userinfo" preferences; 0 when the key is absent.
	 */
	private int userId;
	private int roomId;
	/**
	 * Null when no grid cell is selected; both send paths do nothing while it is null.
	 */
	private GiftInfo selectedGift;
	private OnGiftSelectedListener listener;
	private int gold;
	/**
	 * Number of sends in the current combo; reset to 0 when the countdown ends, when gold runs
	 * short and in resetButton.
	 */
	private int clickCount;
	/**
	 * Remaining 100 ms ticks before combo mode ends.
	 */
	private int countdown;
	/**
	 * Non-null while the short-gold prompt is showing, so a second shortage does not stack another
	 * prompt on top.
	 */
	private AlertDialog.Builder dialogBuilder;
	CxrRequestInfo<int[]> request;

	public LiveGiftDialog(Context context) {
		super((Activity) context, R.layout.ppw_live_gift);

		userId = activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE)
				.getInt("UserID", 0);

		// initViews must run first because initListeners attaches listeners to the views it finds.
		initViews();
		initListeners();
	}

	private void initViews() {
		giftGrid = (LiveGiftGridView) contentView
				.findViewById(R.id.gv_live_gift);
		sendButton = (Button) contentView.findViewById(R.id.btn_send_gift);
		goldText = (TextView) contentView.findViewById(R.id.tv_gold);
		tripleText = (TextView) contentView.findViewById(R.id.tv_gift_triple);
		rechargeLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_live_recharge);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		// Dims the host while shown. The base dismiss restores alpha 1.
		attrs.alpha = 0.6f;
		activity.getWindow().setAttributes(attrs);
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private void initListeners() {
		giftGrid.setOnLiveGiftGridViewItemClick(new LiveGiftGridView.OnGiftItemClickListener() {
			@Override
			public void onGiftSelected(boolean isSelected, GiftInfo gift) {
				// Deselecting a cell clears the selection, so pressing send then does nothing.
				selectedGift = isSelected ? gift : null;
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedGift != null) {
					// Compares against the last gold given to setGold, either by the caller or
					// after a successful send; the server can still refuse with -9.
					if (gold < selectedGift.getGold()) {
						resetCountdown();
					} else {
						// Only gifts with hit 1 enter combo mode; other gifts are sent once and
						// the send button stays visible.
						if (selectedGift.getHit() == 1) {
							sendButton.setVisibility(View.INVISIBLE);
							tripleText.setVisibility(View.VISIBLE);

							// 30 ticks at 100 ms each gives about 3 seconds to tap again before
							// the send button comes back.
							countdown = 3 * 10;
							tripleText.setText(""+countdown);
							// Incremented before the task is built, so the first combo send
							// carries 1, the second 2, and so on.
							clickCount++;
							// Removing the pending tick first keeps only one countdown chain
							// running; two chains would count down twice as fast.
							handler.removeCallbacks(countdownRunnable);
							handler.postDelayed(countdownRunnable, 100);
						}
						// 赠送礼物
						new GiftSendTask(clickCount, selectedGift)
								.execute();
					}
				}
			}
		});

		// Reached only in combo mode. It repeats the send with the same gift, resets the count to
		// 30 and does not check hit again.
		tripleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedGift != null) {
					if (gold < selectedGift.getGold()) {
						resetCountdown();
					} else {
						sendButton.setVisibility(View.INVISIBLE);
						tripleText.setVisibility(View.VISIBLE);

						countdown = 3 * 10;
						tripleText.setText(""+countdown);
						clickCount++;
						handler.removeCallbacks(countdownRunnable);
						handler.postDelayed(countdownRunnable, 100);
						// 赠送礼物
						new GiftSendTask(clickCount, selectedGift)
								.execute();
					}
				}
			}
		});

		contentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss(); // 关闭窗口
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * Ends the combo the same way resetButton does, then shows the short-gold prompt.
	 */
	private void resetCountdown() {
		handler.removeCallbacks(countdownRunnable);
		sendButton.setVisibility(View.VISIBLE);
		tripleText.setVisibility(View.GONE);
		clickCount = 0;
		showShortGoldDialog();
	}

	/**
	 * 设置直播间和礼物列表
	 */
	public void setGifts(int roomId, List<GiftInfo> gifts) {
		this.roomId = roomId;
		// roomId is kept for GiftSendTask, which reads it when the task runs.
		giftGrid.setAdapter(gifts);
	}

	public void setGold(int gold) {
		this.gold = gold;
		// Formats R.string.live_gold with the balance passed as a string.
		goldText.setText(activity.getResources().getString(R.string.live_gold, "" + gold));
	}

	/**
	 * Takes clickCount and the gift when it is created, so later taps do not change what this send
	 * reports. Each task keeps its own response in its own request field.
	 */
	private class GiftSendTask extends AsyncTask<String, Void, Integer> {
		private int clickCount;
		private GiftInfo gift;
		private CxrRequestInfo<int[]> request;

		public GiftSendTask(int clickCount, GiftInfo gift) {
			this.clickCount = clickCount;
			this.gift = gift;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Runs on a background thread; onPostExecute then delivers the code to handleResult on
			// the main thread.
			return requestGift(params);
		}

		protected Integer requestGift(String... params) {
			// The response is kept so handleResult can read the balance values or the error text.
			request = WebApi.sendLiveGift(userId, roomId, gift.getGiftID());
			return request.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		protected void handleResult(Integer result) {
			// A positive code means success: info[0] becomes the new gold, and info[1] is passed
			// to the listener as its second argument.
			if (result > 0) {
				gold = request.getInfo()[0];
				int producerGold = request.getInfo()[1];
				if (listener != null) {
					// A send outside combo mode has clickCount 0 and is reported as 1, so the
					// gift's click number is at least 1.
					if (clickCount == 0) {
						clickCount = 1;
					}
					gift.setGiftClickNum(clickCount);
					listener.onGiftSelected(gold, producerGold, gift);
				}
				// Runs even when no listener is set, so the balance text always reflects the
				// server value.
				setGold(gold);
			} else if (result == -9) {
				resetCountdown();
			} else {
				// Any other code shows resultDes as a toast, or nothing when it is empty.
				if (!TextUtils.isEmpty(request.resultDes)) {
					CommonUtils.showToast(activity, request.resultDes);
				}
			}
		}
	}

	public void setListener(OnGiftSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Ends combo mode without the short-gold prompt; for use by callers.
	 */
	public void resetButton() {
		sendButton.setVisibility(View.VISIBLE);
		tripleText.setVisibility(View.GONE);
		handler.removeCallbacks(countdownRunnable);
		clickCount = 0;
	}

	/**
	 * Each tick only posts message 0; the countdown logic runs in handleMessage.
	 */
	private Runnable countdownRunnable = new Runnable() {
		public void run() {
			handler.sendEmptyMessage(0);
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Decrements before showing the value: starting at 30, the first tick shows 29 and the
			// 30th shows 0, which restores the send button.
			countdown--;
			tripleText.setText(""+countdown);
			if (countdown == 0) {
				handler.removeCallbacks(countdownRunnable);

				sendButton.setVisibility(View.VISIBLE);
				tripleText.setVisibility(View.GONE);
				clickCount = 0;
			} else {
				handler.postDelayed(countdownRunnable, 100);
			}
		}
	};

	/**
	 * Shows one confirm or cancel prompt for a gold shortage. It cannot be dismissed with the back
	 * button, because setCancelable is false.
	 */
	private void showShortGoldDialog() {
		// The prompt is built only while dialogBuilder is null; either button clears it.
		if (dialogBuilder == null) {
			dialogBuilder = CommonUtils.createAlertDialogBuilder(activity);
			dialogBuilder
					.setTitle(R.string.tip)
					.setMessage(R.string.dialog_live_gold_short)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Clearing the builder lets a later shortage show the prompt
									// again.
									dialogBuilder = null;
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialogBuilder = null;
									dialog.dismiss();
								}
							}).setCancelable(false).show();
		}
	}
	
	/**
	 * Receives the new gold balance, the second value from the server response, and the gift after
	 * each successful send.
	 */
	public interface OnGiftSelectedListener {
		void onGiftSelected(int leftGold, int exp, GiftInfo gift);
	}
}
