/*
 * Runs the full-screen start screen: a banner image, buttons that open LoginActivity or
 * RegisterActivity1, and an optional WeChat login entry. On creation it closes any open
 * MainTabActivity and publishes itself in the static instance, which is cleared in onDestroy, so
 * the login screens can close it. It shows a cached banner at once, and LoadBannerTask then
 * fetches the banner URL and the WeChat flag, saving the new image for later launches. WeChat
 * login registers a callback with WXEntryActivity and sends an auth request; the returned profile
 * goes to WxLoginTask, then loginChat with one retry, UpdateLocationStateTask and finally
 * MainTabActivity.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.PreferenceKeys;
import com.calretor.tuodanyy.bean.UpdateStateInfo;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.BitmapUtil;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.DigestUtil;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.wxapi.WXEntryActivity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.igexin.sdk.PushManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

/**
 * 开屏界面和登录注册选择界面.
 * 
 */
public class LoginOrRegisterActivity extends Activity {
	private CxrRequestInfo<UserInfo> loginRequest;
	private UserInfo userInfo;
	private Button loginButton;
	private Button registerButton;
	private Context context;
	/**
	 * Set in onCreate and reset to null in onDestroy, so other screens check it for null before
	 * finishing this one.
	 */
	public static LoginOrRegisterActivity instance;
	/**
	 * Covers server registration and chat sign-in, while wxLoginDialog only covers the wait for
	 * the WeChat authorization result.
	 */
	private ProgressDialog loginDialog = null;
	private CxrRequestInfo<UpdateStateInfo> updateStateRequest;
	private UpdateStateInfo updateStateInfo;
	private int picSize;

	private SharedPreferences prefs;
	private CxrRequestInfo<String[]> bannerRequest;
	private String bannerUrl;
	private ImageView bannerView;
	private String bannerPath;
	private LinearLayout wxLoginLayout;
	private LinearLayout panelLayout;
	private ProgressDialog wxLoginDialog = null;
	/**
	 * Only the value 1 from the banner response makes the WeChat entry visible; it keeps its
	 * previous value when the returned text does not parse as an integer.
	 */
	private int wxLoginEnabled = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen flags are set before setContentView so the layout is laid out without
		// the status bar.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_loginorregister);

		// Finishing an open main tab screen means reaching this screen leaves no main tabs behind
		// it in the back stack.
		if (MainTabActivity.getInstance() != null)
			MainTabActivity.getInstance().finish();
		context = this;
		instance = this;
		if (wxApi == null)
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",
					false);
		prefs = getSharedPreferences(
				"shared_key_setting", MODE_PRIVATE);
		// The URL saved by the last successful LoadBannerTask; it must be read before initViews,
		// which derives the cached file path from it.
		bannerUrl = prefs.getString(PreferenceKeys.keyEnterPicUrl, "");
		initViews();
		setListeners();
		new LoadBannerTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	private void initViews() {
		bannerView = (ImageView) findViewById(R.id.iv_banner);
		loginButton = (Button) findViewById(R.id.btn_login);
		registerButton = (Button) findViewById(R.id.btn_register);
		panelLayout = (LinearLayout) findViewById(R.id.ll_panel);
		wxLoginLayout = (LinearLayout) findViewById(R.id.ll_wx_login);
		// The file name comes from DigestUtil.toFileName(bannerUrl), the same name LoadBannerTask
		// saves under, so a banner downloaded on an earlier launch is found here. With no saved
		// URL, the isEmpty test sends it to the bundled banner.
		bannerPath = AppPaths.IMAGE_DIR + DigestUtil.toFileName(bannerUrl);
		if (!TextUtils.isEmpty(bannerUrl) && new File(bannerPath).exists()) {
			bannerView.setImageBitmap(BitmapUtil.loadBitmap(bannerPath));
		} else {
			final Bitmap b = CommonUtils.decodeBitmapFromResource(this,
					R.drawable.banner);
			bannerView.setImageBitmap(b);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause report this screen's visible time to the analytics SDK and are
		// called in pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void setListeners() {
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginOrRegisterActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		});

		registerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginOrRegisterActivity.this,
						RegisterActivity1.class);
				startActivity(intent);
			}
		});

		wxLoginLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback must be set before startWxLogin(), because the WeChat result comes
				// back through it. The params order is openid, nickname, sex, city, province, head
				// URL; WxLoginTask hands them to registerWeChatUser in that method's order.
				WXEntryActivity.setLoginCallback(new WXEntryActivity.LoginCallback() {
					@Override
					public void onUserInfo(final String... params) {
						CommonUtils.dismissDialog(wxLoginDialog,
								LoginOrRegisterActivity.this);
						final String openid = params[0];
						// Only the nickname goes through stripSpecialChars; the other profile
						// fields are passed on unchanged.
						final String nickname = EmojiUtils
								.stripSpecialChars(params[1]);
						final String sex = params[2];
						final String city = params[3];
						final String province = params[4];
						final String userHeadUrl = params[5];
						// runOnUiThread makes sure WxLoginTask is created and executed on the UI
						// thread, whatever thread delivers the callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new WxLoginTask().execute(openid, nickname,
										sex, city, province, userHeadUrl);
							}
						});
					}

					@Override
					public void onError() {
						CommonUtils.dismissDialog(wxLoginDialog,
								LoginOrRegisterActivity.this);
					}

					@Override
					public Context getContext() {
						return context;
					}
				});
				startWxLogin();
			}
		});
	}

	private IWXAPI wxApi;

	private void startWxLogin() {
		// Returns before the request and before the progress dialog, so no dialog is left open
		// when the WeChat app is missing.
		if (!wxApi.isWXAppInstalled()) {
			CommonUtils.showToast(LoginOrRegisterActivity.this, getResources()
					.getString(R.string.wx_no_installed));
			return;
		}
		WXEntryActivity.currentType = WXEntryActivity.TYPE_LOGIN;
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		SendAuth.Req req = new SendAuth.Req();
		// snsapi_userinfo asks WeChat for profile access rather than the base scope, and state is
		// echoed back with the auth response.
		req.scope = "snsapi_userinfo";
		req.state = "cxr";
		wxApi.sendReq(req);
		// Shown after the request is sent; the callback's onUserInfo or onError dismisses it.
		wxLoginDialog = CommonUtils.showProgressDialog(context, context
				.getResources().getString(R.string.being_wx_login), false);
	}

	private class WxLoginTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			// A failure to show the dialog is printed and swallowed so the registration request
			// still runs.
			try {
				loginDialog = CommonUtils.showProgressDialog(context, context
						.getResources().getString(R.string.being_login), false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			onWxLoginResult(result);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The array arrives as openid, nickname, sex, city, province, head URL, and is passed
			// as indexes 0, 1, 5, 2, 4, 3, so the head URL goes third and province comes before
			// city.
			loginRequest = WebApi.registerWeChatUser(params[0], params[1],
					params[5], params[2], params[4], params[3]);
			userInfo = loginRequest.getInfo();
			return loginRequest.resultCode;
		}

		protected void onWxLoginResult(Integer result) {
			// The server description is shown before the branch, so it appears on success and
			// failure alike, and there is no special case for -999 here.
			if (!TextUtils.isEmpty(loginRequest.resultDes)) {
				CommonUtils.showToast(context, loginRequest.resultDes);
			}
			if (result <= 0) {
				try {
					CommonUtils.dismissDialog(loginDialog,
							LoginOrRegisterActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				loginChat(0);
			}
		}
	}

	/**
	 * Same one-retry scheme as LoginActivity.loginChat: attempt 0 retries once on error, and the
	 * second error still saves the user info with false and opens the main tabs.
	 */
	private void loginChat(final int attempt) {
		EMChatManager.getInstance().login(userInfo.getUserID() + "",
				userInfo.getUserSecret(), new EMCallBack() {
					@Override
					public void onSuccess() {
						try {
							CommonUtils.dismissDialog(loginDialog,
									LoginOrRegisterActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						CommonUtils.saveUserInfo(context, userInfo, true);
						EMChatManager.getInstance().updateCurrentUserNick(
								userInfo.getNick());
						// Unlike LoginActivity, the status upload sends the action id returned
						// with the login response instead of a fixed value.
						new UpdateLocationStateTask().execute();
						finish();
						if (LoginOrRegisterActivity.instance != null)
							LoginOrRegisterActivity.instance.finish();
						Intent intent = new Intent(LoginOrRegisterActivity.this,
								MainTabActivity.class);
						startActivity(intent);
						// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();

						try {
							List<EMGroup> groups = EMGroupManager.getInstance()
									.getGroupsFromServer();
							// Each group is fetched again by id and stored locally; an
							// EaseMobException stops the loop and keeps groups stored so far.
							for (EMGroup item : groups) {
								EMGroupManager
										.getInstance()
										.createOrUpdateLocalGroup(
												EMGroupManager.getInstance()
														.getGroupFromServer(
																item.getGroupId()));
							}
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						if (attempt == 0) {
							loginChat(1);
						} else {
							try {
								CommonUtils.dismissDialog(loginDialog,
										LoginOrRegisterActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
							CommonUtils.saveUserInfo(context, userInfo, false);
							new UpdateLocationStateTask().execute();
							if (LoginOrRegisterActivity.instance != null)
								LoginOrRegisterActivity.instance.finish();
							Intent intent = new Intent(context,
									MainTabActivity.class);
							startActivity(intent);
							finish();
						}
					}
				});
	}

	/**
	 * 上传定位与推送信息，并保存拍摄原始图片张数等设置
	 */
	private class UpdateLocationStateTask extends
			AsyncTask<String, Void, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Settings are saved only for a positive result and a positive picSize, so a zero
			// keeps the values stored earlier.
			if (result > 0) {
				picSize = updateStateInfo.getPicSize();
				if (picSize > 0) {
					// 保存拍摄原始图片数
					SharedPreferences sp = getSharedPreferences("userinfo",
							Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putInt("PicSize", picSize);
					editor.putInt("Beauty",
							updateStateInfo.getBeauty());
					editor.putInt("BeautyLevel",
							updateStateInfo.getBeautyLevel());
					editor.commit();
				}
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			SharedPreferences sp;

			// The same variable is reused: first the location file for province, city, address and
			// coordinates, then the user file for the push client id.
			sp = context.getSharedPreferences("BDLocation", Context.MODE_PRIVATE);
			String province = sp.getString("Province",
					"");
			String city = sp
					.getString("City", "");
			String address = sp
					.getString("Adr", "");
			String coordinates = sp.getString(
					"coordinate", "");

			sp = context.getSharedPreferences("userinfo",
					Context.MODE_PRIVATE);
			String clientId = sp
					.getString("clientid", "");
			// The push SDK is asked for the client id only when none is cached.
			if (TextUtils.isEmpty(clientId)) {
				clientId = PushManager.getInstance().getClientid(context);
			}
			updateStateRequest = WebApi.updateUserStatus(context,
					userInfo.getUserID(), userInfo.getActionId(), province,
					city, address, coordinates, clientId);
			updateStateInfo = updateStateRequest.getInfo();
			return updateStateRequest.resultCode;
		}
	}

	/**
	 * Fetches the start screen settings: index 0 of the returned array is the banner URL and index
	 * 1 is the WeChat login flag as text.
	 */
	private class LoadBannerTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			onBannerResult(result);
		}

		@Override
		protected Integer doInBackground(String... params) {
			bannerRequest = WebApi.getScreenEnterPic(context);
			return bannerRequest.resultCode;
		}

		protected void onBannerResult(Integer result) {
			super.onPostExecute(result);
			if (result > 0) {
				bannerUrl = bannerRequest.getInfo()[0];
				try {
					// A flag that is not a number leaves wxLoginEnabled unchanged, so the WeChat
					// entry stays as the layout set it.
					wxLoginEnabled = Integer.parseInt(bannerRequest.getInfo()[1]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (wxLoginEnabled == 1) {
					wxLoginLayout.setVisibility(View.VISIBLE);
					// The panel slides in from the bottom at constant speed when the WeChat entry
					// is shown.
					Animation animation = AnimationUtils.loadAnimation(
							context, R.anim.wx_slide_in_from_bottom);
					animation.setInterpolator(new LinearInterpolator());
					panelLayout.startAnimation(animation);
				}
				// The URL is stored so the next launch's initViews can find the downloaded file by
				// the same derived name.
				prefs.edit()
						.putString(PreferenceKeys.keyEnterPicUrl, bannerUrl)
						.commit();
				bannerPath = AppPaths.IMAGE_DIR + DigestUtil.toFileName(bannerUrl);
				// Nothing is downloaded when a file for this URL already exists; a new URL gives a
				// new file name and so a new download.
				if (!new File(bannerPath).exists()) {
					// The download is skipped while the activity is finishing, since Glide.with
					// binds the request to this activity's lifecycle.
					if (!isFinishing()) {
						Glide.with(context).load(bannerUrl).asBitmap()
								.dontAnimate().dontTransform().into(new SimpleTarget<Bitmap>() {
									@SuppressLint("NewApi")
									@Override
									public void onResourceReady(final Bitmap resource,
												  final GlideAnimation<? super Bitmap> glideAnimation) {
										// Saved under toFileName(bannerUrl); the banner on screen
										// does not change now, and initViews shows the new image
										// on a later launch once the file exists at bannerPath.
										BitmapUtil
												.saveBitmap(
														resource,
														DigestUtil
																.toFileName(bannerUrl));
									}
								});
					}
				}
			}
		}
	}
}
