/*
 * Sends one share to Weibo, then returns to the app's launcher activity. onCreate reads the
 * subject and URL from the intent and the image from BitmapCache2, sets up shareHandler and sends
 * the request right away. The response arrives in a(d) through f.a_2, which passes it to the
 * static listener set by setShareCallback, finishes this activity and starts StartAppActivity. A
 * restart with saved state, or a new intent, hands that intent to shareHandler.a together with
 * this activity.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.BitmapCache2;
import com.calretor.tuodanyy.util.CommonUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.a.d;
import com.sina.weibo.sdk.api.a.e;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.g;
import com.sina.weibo.sdk.api.a.h;
import com.sina.weibo.sdk.api.a.j;
import com.sina.weibo.sdk.api.a.n;
import com.sina.weibo.sdk.exception.WeiboShareException;

/**
 * 微博分享中转Activity<br/>
 * 分享结果通过setShareCallback设置的ShareResultListener回调
 */
public class WeiboShareActivity extends Activity implements f.a_2 {

	private g shareHandler=null;
	/**
	 * Static, so a listener set before this activity starts is seen by it; it stays set until
	 * replaced.
	 */
	private static ShareResultListener callback;

	private Bitmap thumbnail=null;//分享的图片
	private String shareSubject="";
	private String shareUrl="";


	/**
	 * 设置分享结果的回调
	 * @param listener 回调
     */
	public static void setShareCallback(ShareResultListener listener)
	{
		callback=listener;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_share);

		shareSubject=getIntent().getStringExtra("ShareSubject");
		shareUrl=getIntent().getStringExtra("ShareUrl");
		// When nothing is cached, buildImageObject falls back to the launcher icon.
		thumbnail= BitmapCache2.getImage();

		shareHandler= n.a(this, "YOUR_WEIBO_APP_KEY");

		// With saved state, the starting intent is passed to shareHandler.a just as onNewIntent
		// does with a new one.
		if (savedInstanceState != null) {
			shareHandler.a(getIntent(), this);
		}

		shareToWeibo();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		shareHandler.a(intent, this);
	}


	/**
	 * 微博分享实现
	 */
	private void shareToWeibo(){
		// When shareHandler.a() is false, a listener is registered whose callback shows a toast
		// and finishes this activity.
		if (!shareHandler.a()) {
			shareHandler.a(new e() {
				@Override
				public void a() {
					CommonUtils.showToast(WeiboShareActivity.this, "取消下载");
					finish();
				}
			});
		}
		try {
			if(shareHandler.a(true)){
				shareHandler.c();
				// The request depends on shareHandler.b(): 10351 or above sends text plus image in
				// a j request, anything lower sends text only in an h request.
				if (shareHandler.b() >= 10351 ) {
					com.sina.weibo.sdk.api.b msg = new com.sina.weibo.sdk.api.b();
					msg.a = buildTextObject();
					msg.b = buildImageObject();
					j request = new j();
					request.a = String.valueOf(System.currentTimeMillis());
					request.b = msg;
					shareHandler.a(request);
					
				} else {
					com.sina.weibo.sdk.api.a_2 textObject = new com.sina.weibo.sdk.api.a_2();
					textObject.a = buildTextObject();
					h req = new h();
					req.a = String.valueOf(System.currentTimeMillis());
					req.b = textObject;
					shareHandler.a(req);
				}
			}
		} catch (WeiboShareException e) {
			// The exception is logged and its message shown; the activity stays open.
			e.printStackTrace();
			CommonUtils.showToast(this, e.getMessage());
		}
	}


	/**
	 * The listener, if one is set, is told first; then this activity finishes and the launcher
	 * activity is started in a new task.
	 */
	@Override
	public void a(d response) {
		if(callback!=null)
		{
			callback.onShareResult(response);
		}
		finish();
		// 重新打开应用的启动Activity
		Intent intent=new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setComponent(new ComponentName("com.calretor.tuodanyy", "com.calretor.tuodanyy.activity.StartAppActivity"));
		startActivity(intent);
	}

	private TextObject buildTextObject() {
		TextObject textObject = new TextObject();
		textObject.g = shareSubject+" "+shareUrl+" 来自@示例应用";
		return textObject;
	}

	private ImageObject buildImageObject() {
		ImageObject imageObject = new ImageObject();
		if(thumbnail==null) {
			thumbnail=BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
		}
		imageObject.a(thumbnail);
		return imageObject;
	}

	/**
	 * 分享完成后的回调，通过setShareCallback设置
	 */
	public interface ShareResultListener
	{
		/**
		 * 分享完成，需要在此回调中提示结果
		 */
		public void onShareResult(d response);
	}

}
