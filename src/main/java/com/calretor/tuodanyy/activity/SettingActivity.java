/*
 * Settings screen that toggles chat notification options and a server-side "tuodan" flag, and
 * opens account, cache, update, help, rating, sharing and logout actions. The sound, new-message
 * and vibrate switches are local: each click flips a field, redraws its icon, applies it to the
 * EMChatOptions and commits it to the "shared_key_setting" preferences. The tuodan switch is
 * flipped first and sent through UpdateSettingTask; its icon and stored value change only after a
 * positive result, and a failure flips it back. Account state comes from the AccountIsPhone and
 * AccountIsPWD extras, and a successful request 169 updates it.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.application.PreferenceKeys;
import com.calretor.tuodanyy.bean.UpdateUserInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.UpdateChecker;
import com.calretor.tuodanyy.view.popup.SharePopup;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

import java.io.File;

@SuppressLint({ "NewApi", "UseSparseArrays", "SdCardPath" })
public class SettingActivity extends BaseActivity {

	private RelativeLayout changePhoneLayout, editPwdLayout, clearCacheLayout,
			versionUpdateLayout, wxBindLayout;
	private RelativeLayout soundLayout, newMsgLayout, vibrateLayout, tuodanLayout;
	// Mirror the stored switch values; click handlers flip these and write them back, so they must
	// stay in step with the icons.
	private boolean soundEnabled, vibrateEnabled, notificationEnabled;
	// An int because it is sent to the server as a string and kept under "setting_tuodan"; 1 draws
	// the icon as on, any other value as off.
	private int tuodanEnabled;
	private RelativeLayout contactUsLayout, noviceGuideLayout, praiseLayout;
	private RelativeLayout tellPeopleLayout;
	private TextView changePhoneText, editPwdText, accountSecurityText,
			accountSecurityLowText, versionText;
	private Button logoutButton;
	private ImageView soundIcon, notificationIcon, vibrateIcon, tuodanIcon, backButton;
	private SharedPreferences preferences;
	private Dialog progressDialog;
	private int accountIsPhone, accountIsPwd;
	private EMChatOptions chatOptions;
	private TextView titleView;
	private SharePopup shareWindow;
	private CxrRequestInfo<UpdateUserInfo> updateUserResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Both extras default to 0 when absent; a value of 1 switches the labels to the bind-phone
		// and set-password texts and shows the low-security indicator.
		accountIsPhone = getIntent().getIntExtra("AccountIsPhone", 0);
		accountIsPwd = getIntent().getIntExtra("AccountIsPWD", 0);
		preferences = getSharedPreferences("shared_key_setting", MODE_PRIVATE);
		chatOptions = EMChatManager.getInstance().getChatOptions();
		String shareTitle = getIntent().getStringExtra("ShareTitle");
		String shareDescription = getIntent().getStringExtra("ShareDescription");

		String sharePicUrl = getIntent().getStringExtra("SharePicUrl");
		String shareUrl = getIntent().getStringExtra("ShareUrl");
		String shareNotice = getIntent().getStringExtra("ShareNotice");

		// Built once here and shown only by the tell-people row.
		shareWindow = new SharePopup(mContext, mUserId, shareTitle,
				shareDescription, sharePicUrl, shareUrl, shareNotice, 0, 0);
		// initViews must run first, because loadSwitchStates sets images on the icons it looks up
		// and initListeners attaches to the views it finds.
		initViews();
		loadSwitchStates();
		initListeners();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText(R.string.setting);
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		versionUpdateLayout = (RelativeLayout) findViewById(R.id.rl_version_update);
		editPwdLayout = (RelativeLayout) findViewById(R.id.rl_edit_pwd);
		changePhoneLayout = (RelativeLayout) findViewById(R.id.rl_change_phonenum);
		wxBindLayout = (RelativeLayout) findViewById(R.id.rl_wx_bind);
		soundLayout = (RelativeLayout) findViewById(R.id.rl_sound);
		newMsgLayout = (RelativeLayout) findViewById(R.id.rl_newmsg);
		vibrateLayout = (RelativeLayout) findViewById(R.id.rl_vibrate);
		contactUsLayout = (RelativeLayout) findViewById(R.id.rl_contact_us);
		noviceGuideLayout = (RelativeLayout) findViewById(R.id.rl_novice_guide);
		praiseLayout = (RelativeLayout) findViewById(R.id.rl_praise);
		tellPeopleLayout = (RelativeLayout) findViewById(R.id.rl_tell_people);
		tuodanLayout = (RelativeLayout) findViewById(R.id.rl_tuodan);
		logoutButton = (Button) findViewById(R.id.btn_out);

		changePhoneText = (TextView) findViewById(R.id.tv_change_phonenum);
		editPwdText = (TextView) findViewById(R.id.tv_edit_pwd);
		accountSecurityText = (TextView) findViewById(R.id.tv_account_and_security);
		accountSecurityLowText = (TextView) findViewById(R.id.tv_account_and_security_low);
		versionText = (TextView) findViewById(R.id.tv_versionname);
		soundIcon = (ImageView) findViewById(R.id.iv_sound);
		notificationIcon = (ImageView) findViewById(R.id.iv_newmsg);
		vibrateIcon = (ImageView) findViewById(R.id.iv_vibrate);
		tuodanIcon = (ImageView) findViewById(R.id.iv_tuodan);

		if (accountIsPhone == 1 || accountIsPwd == 1) {
			accountSecurityText.setVisibility(View.GONE);
			accountSecurityLowText.setVisibility(View.VISIBLE);
			if (accountIsPhone == 1) {
				changePhoneText.setText(R.string.bind_phonenum);
			}
			if (accountIsPwd == 1) {
				editPwdText.setText(R.string.set_pwd);
			}
		}
		versionText.setText(getResources().getString(R.string.app_name) + " "
				+ CommonUtils.getVersionName(mContext));
	}

	private void loadSwitchStates() {
		// All three default to true, so with nothing saved the notification switches show as on.
		soundEnabled = preferences.getBoolean(PreferenceKeys.keySound, true);
		vibrateEnabled = preferences.getBoolean(PreferenceKeys.keyVibrate, true);
		notificationEnabled = preferences.getBoolean(PreferenceKeys.keyNewMsg, true);
		// Read from the user-info preferences rather than the settings file, defaulting to 0
		// (off).
		tuodanEnabled = mPreferences_userinfo.getInt("setting_tuodan", 0);
		if (soundEnabled) {
			soundIcon.setImageResource(R.drawable.push_turn_on);
		} else {
			soundIcon.setImageResource(R.drawable.push_turn_off);
		}
		if (notificationEnabled) {
			notificationIcon.setImageResource(R.drawable.push_turn_on);
		} else {
			notificationIcon.setImageResource(R.drawable.push_turn_off);
		}
		if (vibrateEnabled) {
			vibrateIcon.setImageResource(R.drawable.push_turn_on);
		} else {
			vibrateIcon.setImageResource(R.drawable.push_turn_off);
		}
		if (tuodanEnabled == 1) {
			tuodanIcon.setImageResource(R.drawable.push_turn_on);
		} else {
			tuodanIcon.setImageResource(R.drawable.push_turn_off);
		}
	}

	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a synthesized back key-down through onKeyDown so the toolbar button takes
				// the same path as a hardware back press.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});
		tuodanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only turning the flag on asks for confirmation; turning it off goes straight to
				// the request.
				if (tuodanEnabled == 0) {
					showTuodanDialog();
				} else {
					// Maps 1 to 0 and 0 to 1; the icon is not redrawn here but in handleResult
					// once the server answers.
					tuodanEnabled = Math.abs(tuodanEnabled - 1);
					new UpdateSettingTask().execute("TD", tuodanEnabled + "", "", "");
				}
			}
		});
		soundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (soundEnabled) {
					soundEnabled = false;
					soundIcon.setImageResource(R.drawable.push_turn_off);
				} else {
					soundIcon.setImageResource(R.drawable.push_turn_on);
					soundEnabled = true;
				}
				// Applied to the chat options at once and saved with a synchronous commit.
				chatOptions.setNoticeBySound(soundEnabled);
				preferences.edit().putBoolean(PreferenceKeys.keySound, soundEnabled)
						.commit();
			}
		});
		newMsgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning notifications off also forces sound and vibrate off; turning them back
				// on restores only the notification flag, so sound and vibrate stay off until
				// toggled on their own.
				if (notificationEnabled) {
					notificationEnabled = false;
					soundEnabled = false;
					vibrateEnabled = false;
					notificationIcon.setImageResource(R.drawable.push_turn_off);
					soundIcon.setImageResource(R.drawable.push_turn_off);
					vibrateIcon.setImageResource(R.drawable.push_turn_off);
				} else {
					notificationIcon.setImageResource(R.drawable.push_turn_on);
					notificationEnabled = true;
				}
				// All three values are applied and saved on every click so the chat options and
				// preferences agree with the icons.
				chatOptions.setNotificationEnable(notificationEnabled);
				chatOptions.setNoticeBySound(soundEnabled);
				chatOptions.setNoticedByVibrate(vibrateEnabled);
				preferences.edit()
						.putBoolean(PreferenceKeys.keyNewMsg, notificationEnabled)
						.commit();
				preferences.edit().putBoolean(PreferenceKeys.keySound, soundEnabled)
						.commit();
				preferences.edit()
						.putBoolean(PreferenceKeys.keyVibrate, vibrateEnabled)
						.commit();
			}
		});
		vibrateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vibrateEnabled) {
					vibrateEnabled = false;
					vibrateIcon.setImageResource(R.drawable.push_turn_off);
				} else {
					vibrateIcon.setImageResource(R.drawable.push_turn_on);
					vibrateEnabled = true;
				}
				chatOptions.setNoticedByVibrate(vibrateEnabled);
				preferences.edit().putBoolean(PreferenceKeys.keyVibrate, vibrateEnabled)
						.commit();
			}
		});
		editPwdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EditPwdActivity.class);
				intent.putExtra("AccountIsPWD", accountIsPwd);
				startActivity(intent);
			}
		});
		changePhoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChangePhoneNumActivity.class);
				intent.putExtra("AccountIsPhone", accountIsPhone);
				// Request 169 is used only when accountIsPhone is 1; otherwise no result is
				// handled.
				if (accountIsPhone == 1) {
					startActivityForResult(intent, 169);
				} else {
					startActivity(intent);
				}
			}
		});
		wxBindLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WXBindActivity.class);
				startActivity(intent);
			}
		});
		clearCacheLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown on the UI thread before the worker starts, and dismissal is
				// posted back with runOnUiThread because views may only be touched on the main
				// thread.
				progressDialog = CommonUtils.showLoadingDialog(mContext);
				new Thread(new Runnable() {
					public void run() {
						clearAppCache(mContext);
						clearExternalCache(mContext);
						// Besides the app's own cache directories, this also deletes
						// AppPaths.cachePath and the video and voice folders under the external
						// storage root.
						CommonUtils.deleteFile(new File(AppPaths.cachePath), mContext);
						CommonUtils.deleteFile(new File(Environment
								.getExternalStorageDirectory() + "/tudyy/video"), mContext);
						CommonUtils.deleteFile(new File(Environment
								.getExternalStorageDirectory() + "/tudyy/voice"), mContext);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CommonUtils.dismissDialog(progressDialog);
								CommonUtils.showToast(SettingActivity.this, "清除完成");
							}
						});

					}
				}).start();
			}
		});
		versionUpdateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The true argument is passed to UpdateChecker with this context; the check runs
				// each time the row is tapped.
				new UpdateChecker(true, mContext).checkUpdate();
			}
		});
		contactUsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AdviceActivity.class);
				startActivity(intent);
			}
		});
		noviceGuideLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("Title", getResources().getString(R.string.novice_guide));
				intent.putExtra("Url", "http://app.example/m/help.html");
				startActivity(intent);
			}
		});

		praiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Opens the store page for this package; if no app can handle the market URI,
					// startActivity throws and the catch only logs it.
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(goToMarket);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tellPeopleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareWindow != null) {
					shareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutDialog();
			}
		});
	}

	private void showLogoutDialog() {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder
				.setMessage(R.string.dialog_exit)
				.setTitle(R.string.out)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Finishes this screen, clears the stored user info, finishes
								// MainTabActivity and ConversationActivity when their instances
								// exist, then opens LoginOrRegisterActivity.
								finish();
								MyApplication.getInstance().clearUserInfo();
								if (MainTabActivity.getInstance() != null) {
									MainTabActivity.getInstance().finish();
								}
								if (ConversationActivity.getInstance() != null) {
									ConversationActivity.getInstance().finish();
								}
								Intent intent = new Intent(mContext,
										LoginOrRegisterActivity.class);
								startActivity(intent);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void clearAppCache(Context activity) {
		// Deletes the internal cache directory of the given context.
		CommonUtils.deleteFile(activity.getCacheDir(), mContext);
	}

	public void clearExternalCache(Context context) {
		// The external cache directory is cleared only while storage is mounted; otherwise nothing
		// is done.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			CommonUtils.deleteFile(context.getExternalCacheDir(), mContext);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results act, and only request 169 is handled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 169:
				// A phone is now bound, so the label returns to change-phone; the low-security
				// indicator stays only while accountIsPwd is still 1.
				accountIsPhone = 0;
				changePhoneText.setText(R.string.change_phonenum);
				if (accountIsPwd == 1) {
					accountSecurityText.setVisibility(View.GONE);
					accountSecurityLowText.setVisibility(View.VISIBLE);
				} else {
					accountSecurityText.setVisibility(View.VISIBLE);
					accountSecurityLowText.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}

		}
	}

	private void showTuodanDialog() {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder
				.setMessage(R.string.has_tuodan_tip)
				.setTitle(R.string.tip)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Example: with tuodanEnabled at 0, confirming sets it to 1 and
								// sends "TD" with "1".
								tuodanEnabled = Math.abs(tuodanEnabled - 1);
								new UpdateSettingTask().execute("TD", tuodanEnabled + "",
										"", "");
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private class UpdateSettingTask extends AsyncTask<String, String, Integer> {

		/**
		 * Records which key this task sent so handleResult knows whether to update the tuodan
		 * icon; stays empty until requestUpdate runs.
		 */
		private String settingKey = "";
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the main thread and keeps the full response in updateUserResult for
			// onPostExecute to read.
			return requestUpdate(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		protected Integer requestUpdate(String... params) {
			// The callers here pass the key, the new value and two empty strings.
			updateUserResult = WebApi.updateUserInfo(mUserId, params[0], params[1],
					params[2], params[3]);
			settingKey = params[0];
			return updateUserResult.resultCode;
		}

		protected void handleResult(Integer result) {
			// The server's description is shown on success and failure alike, unless it is empty.
			if (!"".equals(updateUserResult.resultDes)) {
				CommonUtils.showToast(mContext, updateUserResult.resultDes);
			}
			// On success the icon is drawn from the value flipped before the request and stored
			// under "setting_tuodan"; for example 0 confirmed to 1 shows the on icon and saves 1.
			if (result > 0) {
				if (settingKey == "TD") {
					if (tuodanEnabled == 1) {
						tuodanIcon.setImageResource(R.drawable.push_turn_on);
					} else {
						tuodanIcon.setImageResource(R.drawable.push_turn_off);
					}
					mPreferences_userinfo.edit().putInt("setting_tuodan",
							tuodanEnabled).commit();
				}
			} else {
				// request failed: revert the local toggle
				if (settingKey == "TD") {
					// Example: a failed attempt to turn it off takes 0 back to 1; the icon was
					// never changed, so it still shows on.
					tuodanEnabled = Math.abs(tuodanEnabled - 1);
				}
			}
		}
	}
}
