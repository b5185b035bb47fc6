/*
 * Shows meet records, each with two users' avatars and names, and turns the adapter's mode into
 * either a status label or up to two action buttons per row. Button taps record the row in
 * selectedPosition and the operation in pendingOp, and the dialogs and the request task then read
 * both. In mode 2 the first button opens a contact form that submits operation 1, and the second
 * asks for confirmation and submits operation -1. In mode 4 the first button opens
 * MeetPraiseActivity instead. MeetRequestTask sends the operation through WebApi.getUserReply and
 * drops the row on a positive result code, and avatar taps open the matching user's profile.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.MeetActivity;
import com.calretor.tuodanyy.activity.MeetPraiseActivity;
import com.calretor.tuodanyy.activity.UserInfoActivity;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.MeetInfo;
import com.calretor.tuodanyy.bean.UserMeetReply;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;

import java.util.List;

@SuppressLint("InflateParams")
public class MeetListAdapter extends BaseListAdapter<MeetInfo> {

	/**
	 * Index of the row whose button was tapped last, -1 until the first tap; the dialogs and the
	 * request task read their item through it.
	 */
	private int selectedPosition = -1;

	private CxrRequestInfo<UserMeetReply> response;
	private int mode;

	private String contactName, contactPhone;
	private Dialog dialog;

	private int userId;
	/**
	 * Operation code sent with the reply request: 1 from the contact form, -1 from the confirm
	 * dialog.
	 */
	private int pendingOp;

	public MeetListAdapter(Context context, List<MeetInfo> list, int mode) {
		super(context, list);

		this.mode = mode;

		// The user ID comes from the "userinfo" preferences, defaults to 0 when none is stored,
		// and is sent as the acting user in each reply request.
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userId = sp.getInt("UserID", 0);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {

		// A row is inflated only when none is recycled, and ViewHolder.findView is used for every
		// lookup, so the same code serves new and reused rows.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.listitem_meet, null);

		ImageView ivHead1 = (ImageView) ViewHolder.findView(convertView, R.id.iv_head1);
		ImageView ivHead2 = (ImageView) ViewHolder.findView(convertView, R.id.iv_head2);

		TextView tvStatus = (TextView) ViewHolder.findView(convertView, R.id.tv_meet_status);
		TextView tvButton1 = (TextView) ViewHolder.findView(convertView, R.id.tv_meet_button1);
		TextView tvButton2 = (TextView) ViewHolder.findView(convertView, R.id.tv_meet_button2);

		TextView tvName1 = (TextView) ViewHolder.findView(convertView, R.id.tv_nickname1);
		TextView tvName2 = (TextView) ViewHolder.findView(convertView, R.id.tv_nickname2);

		final MeetInfo meetInfo = getItems().get(position);

		Glide.with(context).load(meetInfo.getFace()).asBitmap().dontAnimate().dontTransform().into(ivHead1);
		Glide.with(context).load(meetInfo.getNFace()).asBitmap().dontAnimate().dontTransform().into(ivHead2);

		tvName1.setText(EmojiUtils.buildEmojiSpans(context, tvName1, meetInfo.getUserName()));
		tvName2.setText(EmojiUtils.buildEmojiSpans(context, tvName2, meetInfo.getNUserName()));

		//根据mode决定两个button的显示与隐藏
		if (mode == 1 || mode == 3) {

			// Modes 1 and 3 never show the action buttons. The row shows the item's status text in
			// its colour on a white background, or nothing when that text is empty.
			tvButton1.setVisibility(View.GONE);
			tvButton2.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(meetInfo.getButton())) {
				tvStatus.setVisibility(View.VISIBLE);
				tvStatus.setText(meetInfo.getButton());
				tvStatus.setBackgroundColor(context.getResources().getColor(R.color.white));
				tvStatus.setTextColor(CommonUtils.parseColor(meetInfo.getButtonColor()));
			} else {
				tvStatus.setVisibility(View.GONE);
			}

		} else if (mode == 2) {

			tvStatus.setVisibility(View.GONE);

			// In mode 2 each button appears only when its own text is non-empty and is tinted with
			// its own colour. The background must be a GradientDrawable for the cast to work.
			if (!TextUtils.isEmpty(meetInfo.getButton1())) {
				tvButton1.setVisibility(View.VISIBLE);
				tvButton1.setText(meetInfo.getButton1());
				((GradientDrawable) tvButton1.getBackground()).setColor(
						CommonUtils.parseColor(meetInfo.getButtonColor1()));
			} else {
				tvButton1.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(meetInfo.getButton2())) {
				tvButton2.setVisibility(View.VISIBLE);
				tvButton2.setText(meetInfo.getButton2());
				((GradientDrawable) tvButton2.getBackground()).setColor(
						CommonUtils.parseColor(meetInfo.getButtonColor2()));
			} else {
				tvButton2.setVisibility(View.GONE);
			}

		} else if (mode == 4) {

			// In mode 4 the item type chooses the look. Type 0 shows the status label, type 1
			// shows the same text as a tinted first button, and other types change no visibility
			// here apart from hiding the second button.
			tvButton2.setVisibility(View.GONE);
			if (meetInfo.getType() == 0) {

				tvButton1.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(meetInfo.getButton())) {
					tvStatus.setVisibility(View.VISIBLE);
					tvStatus.setText(meetInfo.getButton());
					tvStatus.setBackgroundColor(context.getResources().getColor(R.color.white));
					tvStatus.setTextColor(CommonUtils.parseColor(meetInfo.getButtonColor()));
				} else {
					tvStatus.setVisibility(View.GONE);
				}

			} else if (meetInfo.getType() == 1) {

				tvStatus.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(meetInfo.getButton())) {
					tvButton1.setVisibility(View.VISIBLE);
					tvButton1.setText(meetInfo.getButton());
					((GradientDrawable) tvButton1.getBackground()).setColor(
							CommonUtils.parseColor(meetInfo.getButtonColor()));
				} else {
					tvButton1.setVisibility(View.GONE);
				}

			}

		}

		// Listeners are set again on each bind so they capture this row's position and item, not
		// those of the row the view showed before.
		tvButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				selectedPosition = position;

				// In mode 4 the praise screen gets the record ID and is started for result with
				// request code 184, but only when the context is a MeetActivity; otherwise the tap
				// does nothing. In mode 2 the contact form runs with operation 1, and other modes
				// ignore the tap.
				if (mode == 4) {
					Intent intent = new Intent(context, MeetPraiseActivity.class);
					intent.putExtra("RecId", getItems().get(selectedPosition).getRecID());
					if (context instanceof MeetActivity) {
						((MeetActivity) context).startActivityForResult(intent, 184);
					}
				} else if (mode == 2) {
					pendingOp = 1;
					showContactDialog();
				}

			}
		});

		tvButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				selectedPosition = position;
				// The confirm path clears any contact details left from an earlier form before
				// submitting operation -1.
				pendingOp = -1;
				contactName = "";
				contactPhone = "";
				showConfirmDialog();

			}
		});

		ivHead1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("PersonID", meetInfo.getUserID());
				context.startActivity(intent);
			}
		});

		ivHead2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("PersonID", meetInfo.getUserID2());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private void showContactDialog() {

		// Name and phone are prefilled from the selected item, and each cursor is placed at the
		// end of its field so the text can be edited directly.
		final MeetInfo meetInfo = getItems().get(selectedPosition);

		contactName = meetInfo.getUserName();
		contactPhone = meetInfo.getMobilePhone();

		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(context);
		View root = LayoutInflater.from(context).inflate(R.layout.view_dlg_edit_panel, null);
		builder.setView(root);
		TextView tvTitle = (TextView) root.findViewById(R.id.tv_title);
		TextView tvSubTitle = (TextView) root.findViewById(R.id.tv_sub_title);
		EditText etName = (EditText) root.findViewById(R.id.et_content1);
		EditText etPhone = (EditText) root.findViewById(R.id.et_content2);
		tvTitle.setText(meetInfo.getContactTitle());
		tvSubTitle.setText(meetInfo.getAttention());
		etName.setText(contactName);
		etName.setSelection(etName.length());
		etPhone.setText(contactPhone);
		etPhone.setSelection(etPhone.length());
		root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog field is assigned below, after these listeners are set but before the
				// dialog is shown, so it is in place by the time a button can be tapped.
				dialog.dismiss();
			}
		});
		root.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				contactName = etName.getText().toString();
				contactPhone = etPhone.getText().toString();
				// Name is checked before phone, so with both empty only the name toast shows. The
				// dialog stays open until both are filled, and only then is the request task
				// started.
				if (TextUtils.isEmpty(contactName)) {
					CommonUtils.showToast(context, R.string.please_input_you_name);
				} else if (TextUtils.isEmpty(contactPhone)) {
					CommonUtils.showToast(context, R.string.please_input_you_phone);
				} else {
					dialog.dismiss();
					new MeetRequestTask().execute();
				}
			}
		});

		dialog = builder.create();
		dialog.show();
	}

	private void showConfirmDialog() {

		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(context);

		MeetInfo meetInfo = getItems().get(selectedPosition);
		// The message is the dialog_by_word string formatted with the item's second button text.
		builder.setMessage(context.getResources().getString(
				R.string.dialog_by_word, meetInfo.getButton2()))
				.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})
				.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The negative slot carries the confirm label, so this button submits,
						// while the positive slot shows cancel and only dismisses.
						dialogInterface.dismiss();
						new MeetRequestTask().execute();
					}
				});

		builder.create().show();
	}

	/**
	 * Sends the pending operation off the UI thread. It takes the selected item and pendingOp when
	 * it is created, not when it runs.
	 */
	private class MeetRequestTask extends AsyncTask<String, Void, Integer> {

		private final MeetInfo item = getItems().get(selectedPosition);
		private final int op = pendingOp;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... strings) {
			return submit(strings);
		}

		@Override
		protected void onPostExecute(Integer integer) {
			handleResult(integer);
		}

		protected Integer submit(String... strings) {

			MeetInfo meetInfo = item;
			// The reply is kept in the adapter's response field, and only its result code goes
			// back to the UI thread. The request names the current user, the item's second user ID
			// and the captured operation.
			response = WebApi.getUserReply(userId, meetInfo.getUserID2(), op);

			return response.resultCode;
		}

		protected void handleResult(Integer result) {

			// Only a positive result code removes the task's item and refreshes the
			// list. Zero or negative leaves the list as it is.
			if (result > 0) {
				// The item is removed by reference rather than by index, so the same record is
				// dropped even if list positions changed while the request ran.
				getItems().remove(item);
				notifyDataSetChanged();
			}

		}
	}
}
