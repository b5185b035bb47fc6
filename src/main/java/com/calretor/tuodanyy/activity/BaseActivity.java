/*
 * Base screen that other activities extend. On creation it loads three preference stores and the
 * stored user id, and registers a chat connection listener; a disconnect reported as a conflict
 * wipes user data and shows a dialog that leads to the login screen. On resume, only while the
 * shared AppPaths.initialized flag is false, it fetches the server time stamp in the background
 * and asks for location permission. Granting the permission runs a single location fix, saves it
 * and then posts the user status; denying it posts the status with whatever location was stored
 * before. The status reply updates user settings, logs the user out on -100, or shows the server's
 * message on -50, and onStop clears the flag once the app leaves the foreground, so the next
 * resume repeats this work.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.application.PreferenceKeys;
import com.calretor.tuodanyy.bean.UpdateStateInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.group.MessageHandler;
import com.calretor.tuodanyy.service.MusicPlayService;
import com.calretor.tuodanyy.util.CommonUtils;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChatManager;
import com.igexin.sdk.PushManager;

import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class BaseActivity extends AppCompatActivity {
	protected SharedPreferences mPreferences_setting;
	protected Context mContext;
	protected SharedPreferences mPreferences_userinfo;
	/**
	 * Read from "userinfo" under "UserID"; 0 when no user id has been stored.
	 */
	protected int mUserId;
	private ConnectionConflictListener mMyConnectionListener;
	private AlertDialog.Builder mConflictBuilder;
	
	protected SharedPreferences mPreferences_location;

	private AlertDialog.Builder mServerErrorBuilder;
	
	private UpdateStateInfo mUpdateStateInfo;
	private int mPicSize;

	private Long serverStamp;

	/**
	 * Set by showConflictDialog and written by onSaveInstanceState, so an activity recreated after
	 * a conflict goes straight to login instead of initialising.
	 */
	private boolean mIsConflict = false;
	private AMapLocationClient mlocationClient;
	private LocationCallback mAMapLocationListener;
	private CxrRequestInfo<Long> cxrRequestServerStampInfo;
	private CxrRequestInfo<UpdateStateInfo> mCxrRequestUpdateStateInfo;
	private int mReplyCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On this path mContext and the preference fields stay unset and no connection listener is
		// registered; the activity closes itself and the main tab screen and then opens login.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
			finish();
			if(MainTabActivity.getInstance()!=null)
			{
				MainTabActivity.getInstance().finish();
			}
			startActivity(new Intent(BaseActivity.this, LoginOrRegisterActivity.class));
		} else {
			mContext = this;
			mPreferences_setting = mContext.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
			mPreferences_location=mContext.getSharedPreferences("BDLocation", Activity.MODE_PRIVATE);
			mPreferences_userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			mUserId = mPreferences_userinfo.getInt("UserID", 0);
			mMyConnectionListener = new ConnectionConflictListener();
			// Each instance registers its own listener, and onDestroy removes it again.
			EMChatManager.getInstance().addConnectionListener(mMyConnectionListener);
		}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isConflict", mIsConflict);
	}

	private void showConflictDialog() {
		// User data is wiped before any dialog is shown, so the session is already gone even when
		// the activity is finishing or showing the dialog throws.
		MyApplication.getInstance().clearUserInfo();
		getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().clear().commit();
		mIsConflict = true;
		if (!isFinishing()) {
			try {
				// The builder is kept while the dialog is up and set back to null by the confirm
				// button or by onDestroy.
				if (mConflictBuilder == null)
					mConflictBuilder = CommonUtils.createAlertDialogBuilder(mContext);

				mConflictBuilder.setTitle(R.string.notification);
				// 设置对话框消息
				mConflictBuilder.setMessage(R.string.connect_conflict);
				mConflictBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mConflictBuilder = null;
						finish();
						if(MainTabActivity.getInstance()!=null)
						{
							MainTabActivity.getInstance().finish();
						}
						startActivity(new Intent(mContext, LoginOrRegisterActivity.class));
					}
				});
				// Not cancelable, so the confirm button is the only way out, and it always ends on
				// the login screen.
				mConflictBuilder.setCancelable(false);
				// 显示对话框
				mConflictBuilder.create().show();
			} catch (Exception e) {
			}
		}
	}

	private class ConnectionConflictListener implements ConnectionListener {
		@Override
		public void onConnecting(String msg) {
		}

		@Override
		public void onConnected() {
		}

		@Override
		public void onDisConnected(String error) {
			// Only disconnects whose error text contains "conflict" trigger the logout; every
			// other connection event is ignored.
			if (error != null && error.contains("conflict")) {
				// The chat SDK calls back on its own thread; the dialog needs the main one.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showConflictDialog();
					}
				});
			}
		}

		@Override
		public void onReConnecting() {
		}

		@Override
		public void onReConnected() {
		}
	}

	private void showServerErrorDialog(String message) {
		// A non-null builder means an error dialog is already open, so any later message is
		// dropped until confirm clears the field.
		if (mServerErrorBuilder == null) {
			mServerErrorBuilder = CommonUtils.createAlertDialogBuilder(mContext);
			mServerErrorBuilder.setMessage(message).setTitle(R.string.tip).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mServerErrorBuilder = null;
				}
			});

			mServerErrorBuilder.create().show();
		}
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		MessageHandler.getInstance(mContext).start();
		
		if (MusicPlayService.getInstance() != null) {
		MusicPlayService.getInstance().showSuspendIcon();
		}
		
		com.umeng.analytics.MobclickAgent.onResume(this);
		// The flag is shared across activities: the first BaseActivity subclass to resume sets it
		// and runs the startup requests, and later resumes skip them until onStop resets it.
		if (!AppPaths.initialized) {
			AppPaths.initialized = true;
			ServerStampTask serverStampTask = new ServerStampTask();
			serverStampTask.execute();
			// The permission result picks the path: granted runs initLBS, whose callback starts
			// UpdateStateTask; denied starts UpdateStateTask at once, so the status is posted once
			// per initialisation either way.
			com.mylhyl.acp.Acp.getInstance(this).request(new com.mylhyl.acp.AcpOptions.Builder().setPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION").setDeniedMessage(mContext.getString(R.string.denied_msg_storage)).setRationalMessage(mContext.getString(R.string.ration_msg_storage)).build(), new com.mylhyl.acp.AcpListener() {

				@Override
				public void onGranted() {
					initLBS();
				}

				@Override
				public void onDenied(List<String> permissions) {
					UpdateStateTask updateStateTask = new UpdateStateTask();
					updateStateTask.execute();
				}

			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The flag is reset only when no foreground process for this package remains, so moving
		// between the app's own activities does not rerun the startup work.
		if (!isAppOnForeground()) {
			if (MusicPlayService.getInstance() != null) {
				MusicPlayService.getInstance().hideSuspendIcon();
			}
			AppPaths.initialized = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mConflictBuilder != null) {
			mConflictBuilder.create().dismiss();
			mConflictBuilder = null;
		}

		if (mServerErrorBuilder != null) {
			mServerErrorBuilder.create().dismiss();
			mServerErrorBuilder = null;
		}
		
		
		if(mlocationClient!=null)
		{
			mlocationClient.onDestroy();
		}
		// Removes the listener registered in onCreate.
		EMChatManager.getInstance().removeConnectionListener(mMyConnectionListener);
	}

	/**
	 * Scans the running processes for one whose name equals this package and whose importance is
	 * IMPORTANCE_FOREGROUND; a null process list counts as not in the foreground.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(mContext.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public boolean isLastVisitTime() {
		mPreferences_location = mContext.getSharedPreferences("BDLocation", Activity.MODE_PRIVATE);
		Long lastTime= mPreferences_location.getLong("lastVisitTime", 0l);
		Long nowTime = new Date().getTime();
		
		// True only when the network is up and more than two hours (7,200,000 ms) have passed
		// since "lastVisitTime"; with nothing stored, lastTime is 0, so any online check returns
		// true.
		if (CommonUtils.isNetworkAvailable(mContext) && (nowTime - 2 * 60 * 60 * 1000 - lastTime) > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private void initLBS() {
		// The client is kept in a field so that the callback can stop it and onDestroy can destroy
		// it.
		mAMapLocationListener = new LocationCallback();
		mlocationClient = new AMapLocationClient(this);
		AMapLocationClientOption locationOption = new AMapLocationClientOption();
		// 设置定位监听
		mlocationClient.setLocationListener(mAMapLocationListener);
		// 设置定位模式为高精度模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位参数
		mlocationClient.setLocationOption(locationOption);
		locationOption.setOnceLocation(true);
		// 启动定位
		mlocationClient.startLocation();
		
	}

	public class LocationCallback implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// Stopping on the first callback keeps this to a single fix.
			mlocationClient.stopLocation();
			mPreferences_location=mContext.getSharedPreferences("BDLocation", Activity.MODE_PRIVATE);
			SharedPreferences.Editor mEditor_location=mPreferences_location.edit();
			if (amapLocation != null) {
				// 当定位成功时进行操作
				String cityName = amapLocation.getProvince();
				String strAdr = amapLocation.getAddress();
				String provinceName = amapLocation.getCity();
				if (TextUtils.isEmpty(provinceName)) {
					provinceName = amapLocation.getDistrict();
				}
				if (TextUtils.isEmpty(cityName)) {
					cityName = "";
				}
				if (TextUtils.isEmpty(provinceName)) {
					provinceName = "";
				}

				if(!TextUtils.isEmpty(provinceName))
				{
					// A trailing "市" is dropped from the city, and a trailing "省" or "市" from the
					// province; empty values were already turned into "" and skip this.
					if (provinceName.endsWith("市")) {
						provinceName = provinceName.substring(0, provinceName.length() - 1);
					}
					
				}
				if(!TextUtils.isEmpty(cityName))
				{
					if (cityName.endsWith("省")||cityName.endsWith("市")) {
						
						cityName = cityName.substring(0, cityName.length() - 1);
						
					}
				}
				mEditor_location.putLong("lastVisitTime", new Date().getTime());
				mEditor_location.putString("City", provinceName);
				mEditor_location.putString("Province", cityName);
				mEditor_location.putString("Adr", strAdr);
				mEditor_location.putString("coordinate", amapLocation.getLongitude() + "," + amapLocation.getLatitude());
			} else {
				// A null fix still records the visit time and blanks every field, so the status
				// request then sends empty strings.
				mEditor_location.putLong("lastVisitTime", new Date().getTime());
				mEditor_location.putString("City", "");
				mEditor_location.putString("Province", "");
				mEditor_location.putString("Adr", "");
				mEditor_location.putString("coordinate", "");
			}
			mEditor_location.commit();
			// The status task starts only after commit, so fetchUpdateState reads the values just
			// saved.
			UpdateStateTask updateStateTask = new UpdateStateTask();
			updateStateTask.execute();

		}
	}

	private class UpdateStateTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return fetchUpdateState(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			applyUpdateState(result);
		}

		protected Integer fetchUpdateState(String... params) {
			// The keys are crossed again: the "Province" value goes into city and "City" into
			// province, and both are passed to updateUserStatus in that order.
			String city = mPreferences_location.getString("Province", "");
			String province = mPreferences_location.getString("City", "");
			String strAdr = mPreferences_location.getString("Adr", "");
			String coordinate = mPreferences_location.getString("coordinate", "");
			// Uses the client id saved in "userinfo", or the push SDK's client id when none is
			// saved.
			String clientid=mContext.getSharedPreferences("userinfo", Activity.MODE_PRIVATE).getString("clientid", "");
			if(TextUtils.isEmpty(clientid))
			{
				clientid=PushManager.getInstance().getClientid(mContext);
			}
			// Runs on the background thread and leaves its result in fields that applyUpdateState
			// reads on the main thread.
			mCxrRequestUpdateStateInfo = WebApi.updateUserStatus(mContext, mUserId, 0, city, province, strAdr, coordinate,clientid);
			mUpdateStateInfo = mCxrRequestUpdateStateInfo.getInfo();
			return mCxrRequestUpdateStateInfo.resultCode;
		}

		protected void applyUpdateState(Integer resultCode) {
			super.onPostExecute(resultCode);
			if (resultCode > 0) {
				mPicSize = mUpdateStateInfo.getPicSize();
				// PicSize is saved only when positive, so a zero reply keeps the previous value;
				// the other settings are always overwritten.
				if (mPicSize > 0) {
					mPreferences_userinfo.edit().putInt("PicSize", mPicSize).commit();
				}
				int picPress = mUpdateStateInfo.getPicPress();
				mPreferences_userinfo.edit().putInt("PicPress", picPress).commit();
				mPreferences_userinfo.edit().putInt("Beauty", mUpdateStateInfo.getBeauty()).commit();
				mPreferences_userinfo.edit().putInt("BeautyLevel", mUpdateStateInfo.getBeautyLevel()).commit();
				mPreferences_userinfo.edit().putInt("VIP", mUpdateStateInfo.getUserVip()).commit();

			} else if (resultCode == -100) {
				// -100 clears the user, finishes the main tab screen if one exists and opens
				// login.
				MyApplication.getInstance().clearUserInfo();
				if (MainTabActivity.getInstance() != null) {
					MainTabActivity.getInstance().finish();
				}
				
				startActivity(new Intent(mContext, LoginOrRegisterActivity.class));
			} else if (resultCode == -50 && !TextUtils.isEmpty(mCxrRequestUpdateStateInfo.resultDes)) {
				showServerErrorDialog(mCxrRequestUpdateStateInfo.resultDes);
			}
		}
	}

	private class ServerStampTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return loadServerStamp(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			saveServerStamp(result);
		}

		protected Integer loadServerStamp(String... params) {
			cxrRequestServerStampInfo = WebApi.fetchServerStamp(mContext);
			serverStamp = cxrRequestServerStampInfo.getInfo();

			return cxrRequestServerStampInfo.resultCode;
		}

		protected void saveServerStamp(Integer resultCode) {
			super.onPostExecute(resultCode);
			// The server stamp is saved together with the device time at the moment of saving, so
			// the two stamps describe the same instant.
			if (resultCode > 0) {
				SharedPreferences.Editor mEditor = getSharedPreferences("shared_key_setting", Activity.MODE_PRIVATE).edit();
				mEditor.putLong(PreferenceKeys.keyServerStamp, serverStamp);

				mEditor.putLong(PreferenceKeys.keyLocalStamp, new Date().getTime());
				mEditor.commit();
			}
		}
	}

	 @Override
	 public boolean onKeyDown( int keyCode, KeyEvent event ) { 
		 boolean ret = false;
		 // Only the first, non-repeated back press finishes the activity and consumes the event;
		 // any other key, including a held back key, goes to the default handling.
		 if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) { 
			  finish();
			  
			  ret = true;
		  } else {
			  ret = super.onKeyDown(keyCode, event);
		  } 
		 
		  return ret; 
		} 

}
