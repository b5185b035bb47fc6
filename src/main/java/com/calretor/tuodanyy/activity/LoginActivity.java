/*
 * Runs the password login screen: the login button checks that account and password are not blank,
 * then LoginTask validates them against the web API off the UI thread. A positive result leads to
 * loginChat, which signs in to the chat SDK and retries once on error. Both chat outcomes save the
 * user info, start UpdateStateTask, finish this screen and the chooser screen, and open
 * MainTabActivity. The click handler writes account and password for LoginTask, and LoginTask's
 * background step fills userInfo, which loginChat and UpdateStateTask then read, so those two only
 * run after a successful login result.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.UpdateStateInfo;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.igexin.sdk.PushManager;

import java.util.List;

/**
 * 登录页面
 * 
 */
@SuppressLint("DefaultLocale")
public class LoginActivity extends Activity {
	private Context context;
	private ImageView backIcon;
	private TextView titleView;
	/**
	 * Kept as a field so onLoginResult, on the UI thread, can read resultDes after doInBackground
	 * has filled it.
	 */
	private CxrRequestInfo<UserInfo> loginRequest;
	private EditText phoneEdit;
	private EditText pwdEdit;

	private String account = "";
	private String password = "";
	private UserInfo userInfo;
	private Button loginButton;
	/**
	 * Shown in LoginTask.onPreExecute and dismissed either on a failed login or at the end of
	 * loginChat, whichever way the chat sign-in goes.
	 */
	private ProgressDialog progressDialog = null;
	private TextView forgetPwdView;
	private CxrRequestInfo<UpdateStateInfo> updateStateRequest;
	private UpdateStateInfo updateStateInfo;
	private int picSize;
	/**
	 * Holds the stored province, city, address and coordinate strings that UpdateStateTask sends
	 * to the server.
	 */
	private SharedPreferences locationPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		locationPrefs = context.getSharedPreferences("BDLocation",
				Context.MODE_PRIVATE);
		initViews();
		setListeners();
	}

	private void initViews() {
		backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText(R.string.login);
		backIcon.setVisibility(View.VISIBLE);

		phoneEdit = (EditText) findViewById(R.id.et_phonenum);
		pwdEdit = (EditText) findViewById(R.id.et_pwd);

		loginButton = (Button) findViewById(R.id.btn_login);
		forgetPwdView = (TextView) findViewById(R.id.tv_forget_pwd);
	}

	private void setListeners() {
		backIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		forgetPwdView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ie = new Intent(context, ForgetPwdActivity.class);
				ie.putExtra("RegisterType", 1);
				startActivity(ie);
			}
		});

		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				account = phoneEdit.getText().toString();
				// Both tests are true for the same input once trimmed; an account of "   " trims
				// to empty, shows the toast and sends no request.
				if ("".equals(account.trim())||TextUtils.isEmpty(account.trim())) {
					CommonUtils.showToast(context, R.string.input_account);
				} else {
					password = pwdEdit.getText().toString();
					if ("".equals(password.trim())||TextUtils.isEmpty(password.trim())) {
						CommonUtils.showToast(context, R.string.login_pwd);
					} else {
						// A new task is created on every click because an AsyncTask instance can
						// only be executed once.
						new LoginTask().execute();
					}
				}
			}
		});
	}

	/**
	 * attempt is 0 on the first call; the first onError calls again with 1, and a second error
	 * falls through to the same exit as success but saves the user info with false instead of
	 * true. Example: error then success runs onSuccess from the second call.
	 */
	private void loginChat(final int attempt) {
		// 获取登录用户的id和userSecret，去登录环信聊天系统

		EMChatManager.getInstance().login(userInfo.getUserID() + "",
				userInfo.getUserSecret(), new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						// Any exception while dismissing is printed and swallowed so the save, the
						// status upload and the switch to the main tabs still happen.
						try {
							CommonUtils.dismissDialog(progressDialog,
									LoginActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						CommonUtils.saveUserInfo(context, userInfo, true);
						EMChatManager.getInstance().updateCurrentUserNick(
								userInfo.getNick());
						// Started before finish(); the task keeps using this activity's fields and
						// context after the screen is finished.
						new UpdateStateTask().execute();
						finish();
						// Closes the login or register chooser too, so going back from the main
						// tabs does not return to it.
						if (LoginOrRegisterActivity.instance != null)
							LoginOrRegisterActivity.instance.finish();
						Intent intent = new Intent(LoginActivity.this,
								MainTabActivity.class);
						startActivity(intent);

						// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();

						// Each server group is fetched again by id and stored locally; an
						// EaseMobException ends the loop, and groups already stored stay stored.
						try {
							List<EMGroup> groups = EMGroupManager.getInstance()
									.getGroupsFromServer();
							for (EMGroup item : groups) {
								EMGroupManager.getInstance()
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
								CommonUtils.dismissDialog(progressDialog,
										LoginActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
							CommonUtils.saveUserInfo(context, userInfo, false);
							new UpdateStateTask().execute();
							finish();
							if (LoginOrRegisterActivity.instance != null)
								LoginOrRegisterActivity.instance.finish();
							Intent intent = new Intent(LoginActivity.this,
									MainTabActivity.class);
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * 上传定位与推送信息，并保存拍摄原始图片张数等设置
	 */
	private class UpdateStateTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only a positive result code is treated as success, and settings are written only
			// when picSize is above zero, so a zero leaves the previously saved values, including
			// Beauty and BeautyLevel, untouched.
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
			String province = locationPrefs.getString("Province", "");
			String city = locationPrefs.getString("City", "");
			String address = locationPrefs.getString("Adr", "");
			String coordinates = locationPrefs.getString("coordinate", "");
			SharedPreferences sp = context.getSharedPreferences("userinfo",
					Context.MODE_PRIVATE);
			// The cached push client id is used first; only when it is empty is the push SDK asked
			// for it.
			String clientId = sp
					.getString("clientid", "");
			if (TextUtils.isEmpty(clientId)) {
				clientId = PushManager.getInstance().getClientid(context);
			}
			// 2 为用户动作类型
			updateStateRequest = WebApi.updateUserStatus(context,
					userInfo.getUserID(), 2, province,
					city, address, coordinates, clientId);
			// updateStateInfo is set on the background thread and read only in onPostExecute,
			// after this method returns.
			updateStateInfo = updateStateRequest.getInfo();
			return updateStateRequest.resultCode;
		}
	}

	/**
	 * 登录异步请求
	 */
	private class LoginTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CommonUtils.showProgressDialog(context,
					R.string.being_login, false);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onLoginResult(result);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Only the account goes through replaceEmojiCodes before sending; the password is sent
			// as typed.
			String ac = EmojiUtils.replaceEmojiCodes(context, account);
			loginRequest = WebApi.validateUser(context, ac, password);
			userInfo = loginRequest.getInfo();
			return loginRequest.resultCode;
		}

		protected void onLoginResult(Integer result) {
			// Zero or below is a failure: -999 gets the fixed connection-error toast, other
			// failures show the server's description when it is not empty. On success the
			// description is shown too, the dialog stays open and loginChat(0) starts the chat
			// sign-in.
			if (result <= 0) {
				try {
					CommonUtils.dismissDialog(progressDialog, LoginActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result == -999) {
					CommonUtils.showToast(context, R.string.connct_error);
				} else if (!"".equals(loginRequest.resultDes)) {
					CommonUtils.showToast(context, loginRequest.resultDes);
				}

			} else {
				if (!"".equals(loginRequest.resultDes)) {
					CommonUtils.showToast(context, loginRequest.resultDes);
				}

				loginChat(0);
			}
		}
	}
}
