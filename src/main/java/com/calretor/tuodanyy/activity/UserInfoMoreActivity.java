/*
 * Provides the "more" screen for another user. It shows delete and clear-record actions based on
 * personId and the IsFriend extra, loads the current blacklist and shield settings from the
 * server, and lets the user toggle them, report, share, remove the friend or clear the chat. Each
 * toggle flips its state field first, and an AsyncTask then sends the new value. If the request
 * fails, onPostExecute flips the field back, so the field keeps matching the server. Blacklisting
 * also changes the chat SDK's local blacklist and undoes that change when the server request fails
 * or throws.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.popup.SharePopup;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;

/**
 * 更多页面
 */
@SuppressLint("NewApi")
public class UserInfoMoreActivity extends BaseActivity {

	private int personId;
	/**
	 * The value 1 marks the person as a friend; the delete-friend and clear-record rows are shown
	 * only then, for IDs of 1000 and above.
	 */
	private int isFriend;
	private RelativeLayout clearRecordsLayout;
	private RelativeLayout reportLayout;
	private LinearLayout deletePanel;
	private RelativeLayout deleteFriendLayout;
	private RelativeLayout blackListLayout;
	private RelativeLayout shieldDynamicLayout;
	private RelativeLayout shareLayout;
	private ImageView blackListSwitch;
	private ImageView shieldSwitch;
	private TextView titleView;
	private ImageView backView;
	private Dialog loadingDialog;
	
	private int blackListState = 0;		// 0关闭 1开启
	/**
	 * Uses the same 0/1 (off/on) encoding as blackListState.
	 */
	private int shieldState = 0;
	private ProgressDialog progressDialog = null;
	/**
	 * These are fields so that onPostExecute can read each result's resultDes after doInBackground
	 * has stored it.
	 */
	private CxrRequestInfo<String> blackListResult, shieldResult, deleteFriendResult;
	/**
	 * Element 0 holds the blacklist state and element 1 the shield state, both parsed as integers.
	 */
	private CxrRequestInfo<Object[]> settingsResult;
	
	private String shareTitle = "";
	private String shareDescription = "";
	private String shareUrl = "";
	private String sharePicUrl =  "";
	protected SharePopup shareDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_more);
		personId = getIntent().getIntExtra("PersonID", 0);
		isFriend = getIntent().getIntExtra("IsFriend", 0);
		initViews();
		initListeners();
		new LoadSettingsTask().execute();
		
		shareTitle = getIntent().getStringExtra("ShareTitle");
		shareDescription = getIntent().getStringExtra("ShareDescription");
		sharePicUrl = getIntent().getStringExtra("SharePicUrl");
		shareUrl = getIntent().getStringExtra("ShareUrl");

		// The share popup is built once, from the share extras read above, and reused on every tap
		// of the share row.
		shareDialog = new SharePopup(mContext, mUserId, shareTitle, shareDescription,
				sharePicUrl, shareUrl, "", personId, 4);
	}
	
	private void initViews(){
		titleView = (TextView) findViewById(R.id.toolbar_title);
		backView = (ImageView) findViewById(R.id.toolbar_iv_left);
		backView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.more);
		clearRecordsLayout = (RelativeLayout) findViewById(R.id.rl_clear_records);
		reportLayout = (RelativeLayout) findViewById(R.id.rl_report);
		deleteFriendLayout = (RelativeLayout) findViewById(R.id.rl_delete_friend);
		deletePanel = (LinearLayout) findViewById(R.id.ll_delete_panel);
		blackListLayout = (RelativeLayout) findViewById(R.id.rl_pull_black);
		shieldDynamicLayout = (RelativeLayout) findViewById(R.id.rl_shield_dynamic);
		shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
		blackListSwitch = (ImageView) findViewById(R.id.iv_pull_black);
		shieldSwitch = (ImageView) findViewById(R.id.iv_shield_dynamic);
		
		// IDs below 1000 hide the delete panel but always allow clearing records. Higher IDs show
		// the panel, and friends also get the delete-friend and clear-record rows.
		if(personId < 1000){
			deletePanel.setVisibility(View.GONE);
			clearRecordsLayout.setVisibility(View.VISIBLE);
		} else{
			deletePanel.setVisibility(View.VISIBLE);
			if(isFriend == 1){
				deleteFriendLayout.setVisibility(View.VISIBLE);
				clearRecordsLayout.setVisibility(View.VISIBLE);
			} else{
				deleteFriendLayout.setVisibility(View.GONE);
				clearRecordsLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Maps 0 to the off image and 1 to the on image; any other value leaves the image unchanged.
	 */
	private void refreshSwitches(){
		if(blackListState == 0){
			blackListSwitch.setImageResource(R.drawable.push_turn_off);
		} else if(blackListState == 1){
			blackListSwitch.setImageResource(R.drawable.push_turn_on);
		}
		
		if(shieldState == 0){
			shieldSwitch.setImageResource(R.drawable.push_turn_off);
		} else if(shieldState == 1){
			shieldSwitch.setImageResource(R.drawable.push_turn_on);
		}
	}
	
	private void initListeners(){
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
		
		blackListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Math.abs(state - 1) flips 0 to 1 and 1 to 0. The state changes before the task
				// starts, and the task reads this new value as the target.
				blackListState = Math.abs(blackListState-1);
				new PullBlackTask().execute();
			}
		});
		
		shieldDynamicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shieldState = Math.abs(shieldState-1);
				new ShieldDynamicTask().execute();
			}
		});
		
		reportLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ReportUserActivity.class);
				intent.putExtra("PersonID", personId);
				startActivity(intent);
			}
		});
		
		deleteFriendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteFriendDialog();
			}
		});
	
		clearRecordsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClearRecordsDialog();
			}
		});
		
		shareLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareDialog.showAtLocation(v,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
	}
	
	/** 显示删除好友提示框 **/
	private void showDeleteFriendDialog(){
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_delete_friend).setTitle(R.string.delete)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new DeleteFriendTask().execute();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void showClearRecordsDialog(){
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(R.string.clear_all_records).setTitle(R.string.clear)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The conversation is keyed by personId as a string. An open ConversationActivity
				// is refreshed so it shows the cleared chat.
				EMChatManager.getInstance().clearConversation("" + personId);
				if(ConversationActivity.getInstance() != null){
					ConversationActivity.getInstance().refreshConversation("" + personId, true);
				}
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	// 加载配置信息
	private class LoadSettingsTask extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected void onPreExecute() {
			loadingDialog = CommonUtils.showLoadingDialog(mContext);
			// The blacklist row stays disabled until the server state is known, so a tap cannot
			// flip a state that has not been loaded yet.
			blackListLayout.setEnabled(false);
			
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			settingsResult = WebApi.getUserMessages(mUserId, 0, personId);
			return settingsResult.resultCode;
		}

		@Override
		protected void onPostExecute(Integer resultCode) {
			try {
				CommonUtils.dismissDialog(loadingDialog, UserInfoMoreActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			blackListLayout.setEnabled(true);
			// The switches become visible even when the load fails, but their images are set only
			// on success.
			blackListSwitch.setVisibility(View.VISIBLE);
			shieldSwitch.setVisibility(View.VISIBLE);
			if (resultCode > 0) {
				Object[] info = settingsResult.getInfo();
				// 0:拉黑 1:屏蔽
				try {
					// If parsing fails, the remaining states keep their previous values; for
					// example, a bad element 1 leaves shieldState unchanged while blackListState
					// is already updated.
					blackListState = Integer.parseInt(info[0].toString());
					shieldState = Integer.parseInt(info[1].toString());
				} catch (NumberFormatException e) {
				}
				refreshSwitches();
			}
		}
	}
	
	// 拉黑好友
	private class PullBlackTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			progressDialog = CommonUtils.showProgressDialog(mContext,
					mContext.getResources().getString(R.string.editting),false);
			super.onPreExecute();
		}

		/**
		 * Applies the given state to the SDK blacklist: 0 removes the person and 1 adds them. It
		 * is called with the opposite state to undo a change.
		 */
		private void setLocalBlackList(int state) throws Exception {
			if(state == 0){
				EMContactManager.getInstance().deleteUserFromBlackList(personId+"");
			} else if(state == 1){
				EMContactManager.getInstance().addUserToBlackList(personId+"", true);
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			// A null result tells onPostExecute that the exception path ran, so there is no server
			// message to show.
			blackListResult = null;
			boolean localChanged = false;
			try {
				if(blackListState == 0){
					EMContactManager.getInstance().deleteUserFromBlackList(personId+"");
				} else if(blackListState == 1){
					EMContactManager.getInstance().addUserToBlackList(personId+"", true);
				}
				// Records that the local list has already changed, so the catch block knows to
				// undo it.
				localChanged = true;
				blackListResult = WebApi.setUserMessage(mUserId, 0, 
						personId, blackListState);
				// When the server rejects the change, the local list is set back and the
				// non-positive code makes onPostExecute restore blackListState.
				if(blackListResult.resultCode <= 0){
					localChanged = false;
					setLocalBlackList(Math.abs(blackListState-1));
				}
			} catch (Exception e) {
				if(localChanged){
					try {
						setLocalBlackList(Math.abs(blackListState-1));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				// doInBackground runs off the main thread, so the dialog and toast are posted to
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							CommonUtils.dismissDialog(progressDialog, UserInfoMoreActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						CommonUtils.showToast(mContext, R.string.shield_failed);
					}
				});
				// Returning 0 sends onPostExecute down its restore branch.
				return 0;
			}
			return blackListResult.resultCode;
		}

		@Override
		protected void onPostExecute(Integer resultCode) {
			try {
				CommonUtils.dismissDialog(progressDialog, UserInfoMoreActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(blackListResult != null && !"".equals(blackListResult.resultDes)) CommonUtils.showToast(mContext, blackListResult.resultDes);
			
			// 成功则更新开关图标，失败则还原状态
			if (resultCode > 0) {
				if(blackListState == 0){
					blackListSwitch.setImageResource(R.drawable.push_turn_off);
				} else if(blackListState == 1){
					blackListSwitch.setImageResource(R.drawable.push_turn_on);
				}
			} else {
				// For example, toggling on changes 0 to 1; a failed request brings it back to 0,
				// and the switch image was never changed.
				blackListState = Math.abs(blackListState-1);
			}
		}
	}
	
	// 屏蔽动态
	private class ShieldDynamicTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			progressDialog = CommonUtils.showProgressDialog(mContext,
					mContext.getResources().getString(R.string.editting),false);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Uses the same call as the blacklist with type 3, but it touches only the server and
			// has no local SDK change to undo.
			shieldResult = WebApi.setUserMessage(mUserId, 3, 
					personId, shieldState);
			return shieldResult.resultCode;
		}

		@Override
		protected void onPostExecute(Integer resultCode) {
			try {
				CommonUtils.dismissDialog(progressDialog, UserInfoMoreActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!"".equals(shieldResult.resultDes)) CommonUtils.showToast(mContext, shieldResult.resultDes);
			
			// 成功则更新开关图标，失败则还原状态
			if (resultCode > 0) {
				if(shieldState == 0){
					shieldSwitch.setImageResource(R.drawable.push_turn_off);
				} else if(shieldState == 1){
					shieldSwitch.setImageResource(R.drawable.push_turn_on);
				}
			} else {
				// This restores the shield state before the toggle, mirroring the blacklist task.
				shieldState = Math.abs(shieldState - 1);
			}
		}
	}

	// 解除好友关系
	private class DeleteFriendTask extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			deleteFriendResult = WebApi.deleteUser(mUserId, personId);
			return deleteFriendResult.resultCode;
		}

		@Override
		protected void onPostExecute(Integer resultCode) {
			// On success the delete row is hidden, and any open ChatActivity is finished.
			if (resultCode > 0) {
				deleteFriendLayout.setVisibility(View.GONE);
				if(ChatActivity.instance != null){
					ChatActivity.instance.finish();
				}
			}
		}
	}
}
