/*
 * Shows a popup of share targets (two WeChat scenes, Weibo, QQ and QZone) for one item, and
 * records the share with the server once a target reports success. The constructor stores the
 * title, content, link and image URL. It then calls initSdks, which fills in default text, creates
 * the QQ and WeChat clients, starts loading the thumbnail and registers result listeners on
 * WXEntryActivity and WeiboShareActivity. Each click dismisses the popup and calls one share
 * method, which sets shareType. The success callbacks later read that field to start a
 * ShareRecordTask, which calls WebApi.addUserShare off the main thread and toasts the server's
 * message.
 */
package com.calretor.tuodanyy.view.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.WeiboShareActivity;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.BitmapCache2;
import com.calretor.tuodanyy.util.BitmapUtil;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class SharePopup extends BasePopupWindow {

	/**
	 * Holds the loaded thumbnail, or the launcher icon if the load failed; it is null until the
	 * Glide callback runs.
	 */
	private Bitmap thumbBitmap = null;
	/**
	 * Starts true, but initSdks sets it to false before loading. The WeChat and Weibo share
	 * methods do nothing while it is false, so a click during the load only dismisses the popup.
	 */
	private boolean thumbReady = true;

	private int source;
	private int sourceId;
	/**
	 * Channel code set by each share method just before sending: 1 and 4 for the two WeChat
	 * methods, 2 for Weibo, 3 for QZone and 5 for QQ. Success callbacks read it when they fire, so
	 * it always names the last channel chosen.
	 */
	private int shareType;
	private String title = "";
	private String content = "";
	private String url = "";
	private String imageUrl = "";
	/**
	 * Passed as the fourth argument to addUserShare; the value 3 also makes the link the extra
	 * value.
	 */
	private int type = 0;

	private TextView wxFriendsView;
	private TextView wxView;
	private TextView weiboView;
	private TextView qzoneView;
	private TextView qqView;
	private TextView noticeView;
	private Button cancelButton;
	private IWXAPI wxApi;
	private CxrRequestInfo<Integer> requestInfo;
	/**
	 * Stays null unless type is 3, in which case it holds the link URL.
	 */
	private String extraValue;

	public SharePopup(Context context, int sourceId, String imgName,
			String thisContent, String imgUrl, String merchantUrl,
			String notice, int source, int type) {
		// The context must be an Activity or this cast throws ClassCastException.
		super((Activity) context, R.layout.ppw_share);
		this.sourceId = sourceId;
		this.source = source;
		this.type = type;

		title = imgName;
		this.content = thisContent;
		this.imageUrl = imgUrl;
		this.url = merchantUrl;

		if (this.type == 3) {
			extraValue = this.url;
		}

		wxFriendsView = (TextView) contentView
				.findViewById(R.id.tv_share_wx_friends);
		wxView = (TextView) contentView.findViewById(R.id.tv_share_wx);
		weiboView = (TextView) contentView.findViewById(R.id.tv_share_weibo);
		qzoneView = (TextView) contentView.findViewById(R.id.tv_share_QZone);
		qqView = (TextView) contentView.findViewById(R.id.tv_share_QQ);
		noticeView = (TextView) contentView.findViewById(R.id.tv_notice);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);

		// A null or empty notice hides the label entirely instead of showing a blank line.
		if (!TextUtils.isEmpty(notice)) {
			noticeView.setVisibility(View.VISIBLE);
			noticeView.setText(notice);
		} else {
			noticeView.setVisibility(View.GONE);
		}

		// initSdks runs first so the title and content defaults are in place before any share
		// method can read them.
		initSdks();
		bindClickListeners();

		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// For example, with the top of pop_layout at 800, a release at y 500 dismisses the
				// popup, while one at y 900 does not.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true, so every touch on the content view is consumed.
				return true;
			}
		});
	}

	/**
	 * The QQ client created in initSdks and used by shareQq and shareQZone.
	 */
	Tencent tencent;

	private void initSdks() {
		// 分享信息
		if (TextUtils.isEmpty(title)) {
			// An empty title falls back to the app name and empty content to a fixed slogan, so
			// every share carries non-empty text.
			title = activity.getResources().getString(R.string.app_name);
		}
		if (TextUtils.isEmpty(content)) {
			content = "脱单摇摇-脱单神器，13天告别单身";
		}

		// QQ
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				activity);

		// 微信
		wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID",
				false);
		wxApi.registerApp("YOUR_WX_APP_ID");
		
		// 下载图片
		thumbReady = false;
		// Loads the image asynchronously. On success or failure thumbReady goes back to true, with
		// the launcher icon as the bitmap on failure, so the WeChat and Weibo buttons become
		// usable either way.
		Glide.with(activity).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

				thumbReady = true;
				thumbBitmap = bitmap;
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				super.onLoadFailed(e, errorDrawable);

				thumbReady = true;
				thumbBitmap = BitmapFactory.decodeResource(
						activity.getResources(), R.mipmap.ic_launcher);
			}

		});

		// 监听分享成功的返回
		WXEntryActivity.setRespListener(new WXEntryActivity.RespListener() {

			@Override
			public void onResult(BaseResp resp) {
				// Only ERR_OK records a share; any other code takes no action.
				switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					// 报告分享数据
					new ShareRecordTask(SharePopup.this.shareType)
							.execute();
					break;
				}
			}
		});

		// 监听微博分享结果
		WeiboShareActivity.setShareCallback(new WeiboShareActivity.ShareResultListener() {

			@Override
			public void onShareResult(com.sina.weibo.sdk.api.a.d response) {
				// Only the 0 case starts a record task; other values are ignored.
				switch (response.b) {
				case 0:
					new ShareRecordTask(SharePopup.this.shareType)
							.execute();
					break;
				}
			}
		});
	}

	/**
	 * Each target button dismisses the popup before calling its share method, so the popup closes
	 * even when that method then does nothing.
	 */
	private void bindClickListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {// 取消

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		// wxView calls shareWxTimeline, which posts to the WeChat session scene with shareType 4.
		wxView.setOnClickListener(new View.OnClickListener() {// 微信好友

					@Override
					public void onClick(View v) {
						dismiss();
						shareWxTimeline();
					}
				});

		// wxFriendsView calls shareWxSession, which posts to the timeline scene with shareType 1.
		wxFriendsView.setOnClickListener(new View.OnClickListener() {// 微信朋友圈

					@Override
					public void onClick(View v) {
						dismiss();
						shareWxSession();
					}
				});

		// 新浪微博
		weiboView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				shareWeibo();
			}
		});

		qzoneView.setOnClickListener(new View.OnClickListener() {// QQ空间

					@Override
					public void onClick(View v) {
						dismiss();
						shareQZone();
					}
				});

		qqView.setOnClickListener(new View.OnClickListener() {// QQ

					@Override
					public void onClick(View v) {
						dismiss();
						shareQq();
					}
				});
	}

	/**
	 * Sends the link to the WeChat timeline scene, using only content as the message title. While
	 * the thumbnail loads it does nothing; without WeChat installed it shows a toast and returns.
	 */
	private void shareWxSession() {
		if (thumbReady) {
			if (!wxApi.isWXAppInstalled()) {
				CommonUtils.showToast(
						activity,
						activity.getResources().getString(
								R.string.wx_no_installed));
				return;
			}

			WXEntryActivity.currentType = WXEntryActivity.TYPE_OTHER;
			shareType = 1;

			// With an image URL, the thumbnail is scaled to fit 180 by 180, cut from the top-left
			// to exactly 180 by 180 and compressed. Without one, the launcher icon is decoded
			// instead and thumbBitmap is ignored.
			Bitmap transLogo = !TextUtils.isEmpty(imageUrl) ? CommonUtils
					.compressBitmap(Bitmap.createBitmap(
							BitmapUtil.scaleToFit(thumbBitmap, 180, 180), 0, 0, 180,  180)) : BitmapFactory.decodeResource(
							activity.getResources(), R.mipmap.ic_launcher);

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = content;
			msg.setThumbImage(transLogo);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = createTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		}
	}
	

	/**
	 * 获得唯一的微信标识
	 */
	private String createTransaction(String type) {
		// Prefixes the current time in milliseconds with the type, for example "webpage" followed
		// by the millisecond count; a null type gives the digits alone. Two calls in the same
		// millisecond return the same string.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	/**
	 * Same checks and thumbnail as shareWxSession, but posts to the session scene and sends the
	 * title plus content as the description.
	 */
	private void shareWxTimeline() { // 微信
		if (thumbReady) {
			if (!wxApi.isWXAppInstalled()) {
				CommonUtils.showToast(
						activity,
						activity.getResources().getString(
								R.string.wx_no_installed));
				return;
			}

			shareType = 4;
			WXEntryActivity.currentType = WXEntryActivity.TYPE_OTHER;

			Bitmap transLogo = !TextUtils.isEmpty(imageUrl) ? CommonUtils
					.compressBitmap(Bitmap.createBitmap(
							BitmapUtil.scaleToFit(thumbBitmap, 180, 180), 0, 0, 180, 180)) : BitmapFactory.decodeResource(
							activity.getResources(), R.mipmap.ic_launcher);

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = content;
			msg.setThumbImage(transLogo);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = createTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(req);
		}
	}

	/**
	 * Hands the content and link to WeiboShareActivity as intent extras, and the bitmap through
	 * BitmapCache2 rather than the intent. The result comes back through the callback registered
	 * in initSdks.
	 */
	private void shareWeibo() {
		if (thumbReady) {
			shareType = 2;
			Intent intent = new Intent(activity, WeiboShareActivity.class);
			  intent.putExtra("ShareSubject", content);
			  intent.putExtra("ShareUrl", url);
			  BitmapCache2.setImage(thumbBitmap);
			activity.startActivity(intent);
		}
	}


	/**
	 * Unlike the WeChat and Weibo methods, this does not wait for thumbReady, because it passes QQ
	 * the image URL rather than the bitmap. With no image URL it uses the string returned by
	 * CommonUtils.saveShareIcon.
	 */
	private void shareQq() { // QQ好友
		shareType = 5;

		Bundle bundle = new Bundle();
		bundle.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE,
				com.tencent.connect.share.QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		bundle.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE,
				title);
		bundle.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY,
				content);
		bundle.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL,
				url);
		bundle.putString(
				com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_URL,
				!TextUtils.isEmpty(imageUrl) ? imageUrl : CommonUtils
						.saveShareIcon(activity));
		bundle.putString(
				com.tencent.connect.share.QQShare.SHARE_TO_QQ_APP_NAME,
				activity.getResources().getString(R.string.app_name));

		// Only onComplete records the share; cancel and error are ignored.
		tencent.shareToQQ(activity, bundle, new IUiListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onError(UiError error) {
			}

			@Override
			public void onComplete(Object response) {
				new ShareRecordTask(SharePopup.this.shareType)
						.execute();
			}
		});
	}

	/**
	 * Image-and-text QZone share. The one image, a URL or the saved icon string, goes in a
	 * single-element list because this key takes a string array list.
	 */
	private void shareQZone() {
		shareType = 3;
		final Bundle params = new Bundle();
		params.putInt(
				com.tencent.connect.share.QzoneShare.SHARE_TO_QZONE_KEY_TYPE,
				com.tencent.connect.share.QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT); // 类型-此处为title和图片
		params.putString(
				com.tencent.connect.share.QzoneShare.SHARE_TO_QQ_TITLE, title); // title
		params.putString(
				com.tencent.connect.share.QzoneShare.SHARE_TO_QQ_SUMMARY,
				content); // 摘要
		params.putString(
				com.tencent.connect.share.QzoneShare.SHARE_TO_QQ_TARGET_URL,
				url); // 链接到的页面url

		String gettedIcon = TextUtils.isEmpty(imageUrl) ? CommonUtils
				.saveShareIcon(activity) : imageUrl;
		ArrayList<String> shareImg = new ArrayList<String>();
		shareImg.add(gettedIcon);
		params.putStringArrayList(
				com.tencent.connect.share.QzoneShare.SHARE_TO_QQ_IMAGE_URL,
				shareImg);
		tencent.shareToQzone(activity, params,
				new IUiListener() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onError(UiError error) {
					}

					@Override
					public void onComplete(Object response) {
						new ShareRecordTask(SharePopup.this.shareType)
								.execute();
					}
				});
	}

	/**
	 * Reports one completed share to the server. doInBackground runs the blocking WebApi call and
	 * stores the response in the outer requestInfo; onPostExecute then toasts its resultDes on the
	 * main thread if it is non-empty.
	 */
	private class ShareRecordTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Shadows the outer type: here it is the channel code, while SharePopup.this.type is the
		 * popup's own type value.
		 */
		private int type;

		public ShareRecordTask(int type) {
			this.type = type;
		}

		@Override
		protected Integer doInBackground(String... params) {
			return recordShare(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showResult(result);
		}

		/**
		 * Arguments go in the order sourceId, channel code, source, popup type, extraValue; the
		 * params passed in are not used.
		 */
		protected Integer recordShare(String... params) {
			requestInfo = WebApi.addUserShare(
					sourceId, type, source,
					SharePopup.this.type, extraValue);
			return requestInfo.resultCode;
		}

		protected void showResult(Integer result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(requestInfo.resultDes)) {
				CommonUtils.showToast(activity,
						requestInfo.resultDes);
			}
			if (result > 0) {
			}
		}
	}
}
