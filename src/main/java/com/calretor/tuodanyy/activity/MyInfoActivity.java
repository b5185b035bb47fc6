/*
 * Shows the signed-in user's "my info" page: profile header, certificate state, counters and a
 * list of entry rows, each of which opens another screen. onCreate looks up all views and then
 * attaches click handlers, once. Each onResume starts LoadMyInfoTask, which fetches counts through
 * WebApi on a worker thread, and at the same time redraws the avatar, nickname and id from the
 * userinfo preferences. When the task finishes, showInfo uses its result to show, hide and label
 * rows and badges. The shared info field is replaced by each load, and many click handlers read
 * it, so a tap before the first load completes sees whatever the initial MyInfo holds.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.PreferenceKeys;
import com.calretor.tuodanyy.bean.MyInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.view.ScrollViewByViewScale;
import com.calretor.tuodanyy.view.popup.CertificateDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Needed because onResume builds a SimpleDateFormat without passing a Locale.
 */
@SuppressLint("SimpleDateFormat")
public class MyInfoActivity extends BaseActivity {

	/**
	 * Set again on every resume from the current clock, with a four-digit year, then a two-digit
	 * month and day, joined by hyphens.
	 */
	private String today;
	private String faceUrl;
	private LinearLayout topPanel;
	private RelativeLayout articleRow;
	private RelativeLayout memberCenterRow;
	private RelativeLayout canteenRow;
	private RelativeLayout sexTopicRow;
	private RelativeLayout myTopicRow;
	private LinearLayout charmCountLayout;
	private ImageView settingTipIcon;
	private ImageView certificate1Icon;
	private ImageView certificate2Icon;
	private ImageView memberTypeIcon;
	private ScrollViewByViewScale scrollView;
	private LinearLayout homeTopLayout;
	private LinearLayout secondPanel;
	private TextView meetGoCount;
	private TextView meetPayCount;
	/**
	 * Read from a string resource in initViews; the value "oppo" hides the member center row.
	 */
	private String marketType;
	private TextView percentText;
	private FrameLayout meetGoLayout;
	private FrameLayout meetPayLayout;

	/**
	 * A new dialog is built on every tap of the certificate row; it is kept in a field so the
	 * dialog's own click listener can dismiss it.
	 */
	private CertificateDialog certificatePopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		initViews();
		bindClicks();
	}

	@Override
	protected void onResume() {
		super.onResume();
		new LoadMyInfoTask().execute();
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		today = simpleDateFormat.format(date);
		faceUrl = mPreferences_userinfo.getString("Face", "");
		nickName = mPreferences_userinfo.getString("NickName", "");
		// The Glide load is skipped while the activity is finishing, so no image request is tied
		// to a closing screen.
		if (!isFinishing()) {
			Glide.with(mContext).load(faceUrl).asBitmap().dontAnimate().dontTransform()
					.placeholder(R.drawable.user_face).into(headImage);
		}

		// An id of 0 is treated as having no user, and the name and id text keep their layout
		// defaults.
		if (mUserId != 0) {
			nicknameText.setText(EmojiUtils.buildEmojiSpans(mContext,
					nicknameText, nickName));
			// The tdyy_id string resource is a format string; the id is passed to it as text.
			userIdText.setText(mContext.getResources().getString(
					R.string.tdyy_id, "" + mUserId));
		}
	}

	private ImageView headImage;
	private String nickName = "";
	private TextView nicknameText;
	private TextView userIdText;
	private TextView marryText;
	private TextView marryNewText;
	private TextView charmValueText;
	private TextView charmCountText;
	private TextView newReplyText;
	private TextView myTopicCountText;
	private TextView canteenText;
	private TextView articleText;
	private TextView canteenNewText;
	private TextView editDataText;
	private TextView videoCertificateText;
	private TextView previewHomepageText;
	private TextView topicText;
	private ImageView memberIcon;
	private RelativeLayout certificateRow;
	private RelativeLayout partnerConditionsRow;
	private RelativeLayout tuodanSuccessRow;
	private RelativeLayout marryRow;
	private RelativeLayout charmValueRow;
	private RelativeLayout searchRow;
	private RelativeLayout myDynamicRow;
	private RelativeLayout myFriendsRow;
	private RelativeLayout settingRow;

	private void initViews() {
		settingTipIcon = (ImageView) findViewById(R.id.iv_setting_tip);

		scrollView = (ScrollViewByViewScale) findViewById(R.id.sv_myinfo);
		topPanel = (LinearLayout) findViewById(R.id.ll_top_panel);
		secondPanel = (LinearLayout) findViewById(R.id.ll_second_panel);

		homeTopLayout = (LinearLayout) findViewById(R.id.ll_home_top);
		// post defers the call until after the view has been laid out, so the pull target already
		// has its measured size when the scroll view receives it.
		homeTopLayout.post(new Runnable() {

			@Override
			public void run() {
				scrollView.setPullTarget(
						findViewById(R.id.ll_home_top), 4);
			}
		});

		nicknameText = (TextView) findViewById(R.id.tv_nickname);
		userIdText = (TextView) findViewById(R.id.tv_userid);
		marryText = (TextView) findViewById(R.id.tv_marry_text);
		marryNewText = (TextView) findViewById(R.id.tv_marry_new);
		charmValueText = (TextView) findViewById(R.id.tv_charm_value);
		charmCountText = (TextView) findViewById(R.id.tv_charm_count);
		newReplyText = (TextView) findViewById(R.id.tv_newreplymecount);
		myTopicCountText = (TextView) findViewById(R.id.tv_my_topic_count);
		canteenText = (TextView) findViewById(R.id.tv_canteen);
		articleText = (TextView) findViewById(R.id.tv_article);
		canteenNewText = (TextView) findViewById(R.id.tv_canteen_new);
		editDataText = (TextView) findViewById(R.id.tv_edit_user_data);
		videoCertificateText = (TextView) findViewById(R.id.tv_video_certificate);
		previewHomepageText = (TextView) findViewById(R.id.tv_preview_homepage);
		topicText = (TextView) findViewById(R.id.tv_topic);

		certificateRow = (RelativeLayout) findViewById(R.id.rl_certificate);
		partnerConditionsRow = (RelativeLayout) findViewById(R.id.rl_partner_conditions);
		tuodanSuccessRow = (RelativeLayout) findViewById(R.id.rl_tuodan_success);
		searchRow = (RelativeLayout) findViewById(R.id.rl_search);
		myDynamicRow = (RelativeLayout) findViewById(R.id.rl_my_dynamic);
		myFriendsRow = (RelativeLayout) findViewById(R.id.rl_my_friends);
		settingRow = (RelativeLayout) findViewById(R.id.rl_setting);
		articleRow = (RelativeLayout) findViewById(R.id.rl_article);
		charmValueRow = (RelativeLayout) findViewById(R.id.rl_charm_value);
		marryRow = (RelativeLayout) findViewById(R.id.rl_marrry);
		memberCenterRow = (RelativeLayout) findViewById(R.id.rl_member_center);
		canteenRow = (RelativeLayout) findViewById(R.id.rl_canteen);
		sexTopicRow = (RelativeLayout) findViewById(R.id.rl_sex_topic);
		myTopicRow = (RelativeLayout) findViewById(R.id.rl_my_topic);

		headImage = (ImageView) findViewById(R.id.iv_head);
		memberIcon = (ImageView) findViewById(R.id.iv_member);
		certificate1Icon = (ImageView) findViewById(R.id.iv_certificate1);
		certificate2Icon = (ImageView) findViewById(R.id.iv_certificate2);
		memberTypeIcon = (ImageView) findViewById(R.id.iv_member_type);

		charmCountLayout = (LinearLayout) findViewById(R.id.ll_charm_count);
		meetGoLayout = (FrameLayout) findViewById(R.id.fl_meet_go);
		meetPayLayout = (FrameLayout) findViewById(R.id.fl_meet_pay);
		meetGoCount = (TextView) findViewById(R.id.tv_meet_go_count);
		meetPayCount = (TextView) findViewById(R.id.tv_meet_pay_count);

		percentText = (TextView) findViewById(R.id.tv_user_data);

		// The "new" marker next to the canteen row stays visible until the row has been tapped
		// once; the canteen click handler sets this flag.
		if (!mPreferences_setting.getBoolean(PreferenceKeys.keyCanteenClick,
				false)) {
			canteenNewText.setVisibility(View.VISIBLE);
		}

		marketType = getResources().getString(R.string.market_type);
		if ("oppo".equals(marketType)) {
			memberCenterRow.setVisibility(View.GONE);
		}
	}

	private void bindClicks() {
		meetGoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both meet entries open the same MeetActivity and differ only in the Meet_type
				// extra.
				Intent intentMeetGo = new Intent(mContext, MeetActivity.class);
				intentMeetGo.putExtra("Meet_type", 3);// 我要赴约
				startActivity(intentMeetGo);
			}
		});
		meetPayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentMeetPay = new Intent(mContext, MeetActivity.class);
				intentMeetPay.putExtra("Meet_type", 4);// 我要买单
				startActivity(intentMeetPay);
			}
		});
		searchRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchIDActivity.class);
				startActivity(intent);
			}
		});
		certificateRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener first dismisses the dialog, then routes by the id of the view
				// clicked inside the dialog; any other id does nothing.
				certificatePopup = new CertificateDialog(mContext,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (certificatePopup != null) {
									certificatePopup.dismiss();
								}
								Intent intent = new Intent();
								switch (v.getId()) {
								case R.id.ll_video_certificate:// 视频认证
									intent.setClass(mContext,
											VideoCertificateActivity.class);
									intent.putExtra("Video_cetificate", true);
									startActivity(intent);
									break;
								case R.id.ll_car_certificate:// 座驾认证
									// A positive car id means a car already exists, so the screen
									// opens in edit mode (Type 1) with that id, e.g. carID 12
									// sends RecId 12. With 0 it opens with no extras, as the add
									// flow.
									if (info.getCarID() > 0) {
										intent.setClass(mContext,
												AddCarActivity.class);
										intent.putExtra("Type", 1);// 修改座驾
										intent.putExtra("RecId",
												info.getCarID());// 车ID
									} else {
										intent.setClass(mContext,
												AddCarActivity.class);
									}
									startActivity(intent);
									break;
								default:
									break;
								}
							}
						});
				// Argument order is the car flag first, then the video flag. In showInfo the same
				// flags drive certificate2Icon and certificate1Icon, where 0 means checked.
				certificatePopup.setCertificateVisibility(info.getNeedCChk(),
						info.getNeedVChk());
				certificatePopup.showAtLocation(v,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		topPanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EditMyInfoActivity.class);
				startActivity(intent);
			}
		});
		editDataText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EditMyInfoActivity.class);
				startActivity(intent);
			}
		});
		videoCertificateText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						VideoCertificateActivity.class);
				startActivity(intent);
			}
		});
		previewHomepageText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserInfoActivity.class);
				intent.putExtra("PersonID", mUserId);
				intent.putExtra("IsOnlyData", true);
				startActivity(intent);
			}
		});
		headImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The head image reuses the top panel's handler, so both open EditMyInfoActivity.
				topPanel.performClick();
			}
		});
		partnerConditionsRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						PartnerConditionActivity.class);
				startActivity(intent);
			}
		});
		tuodanSuccessRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		myDynamicRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyDynamicAndReplyActivity.class);// 我的动态
				intent.putExtra("Show_type", 0);
				startActivity(intent);
			}
		});
		myTopicRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// With pending replies the row opens the reply list and hides the badge right
				// away. The badge comes back on the next resume if the server still reports
				// replies.
				if (info.getReplyCount() > 0) {
					intent.setClass(mContext, DynamicReplyMeActivity.class);// 我的话题
					intent.putExtra("Type", 0);
					intent.putExtra("Show_type", 1);
					myTopicCountText.setVisibility(View.GONE);
				} else {
					intent.setClass(mContext, MyDynamicAndReplyActivity.class);// 我的话题
					intent.putExtra("Show_type", 1);
				}
				startActivity(intent);
			}
		});
		myFriendsRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ContactActivity.class);// 通讯录
				startActivity(intent);
			}
		});

		memberCenterRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VIPTypeActivity.class);
				startActivity(intent);
			}
		});
		canteenRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShowGoodsActivity.class);
				// The title is the row's current label, which showInfo sets from Key1.
				intent.putExtra("Title", canteenText.getText().toString());
				startActivity(intent);
				canteenNewText.setVisibility(View.GONE);
				// commit writes the flag at once, so later creates of this screen no longer show
				// the canteen "new" marker.
				mPreferences_setting
						.edit()
						.putBoolean(PreferenceKeys.keyCanteenClick, true)
						.commit();
			}
		});
		sexTopicRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ShowTopicFragmentActivity.class);
				intent.putExtra("Title", topicText.getText().toString());
				startActivity(intent);
			}
		});
		charmCountLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserInfoActivity.class);
				intent.putExtra("PersonID", mUserId);
				intent.putExtra("IsOnlyData", true);
				startActivity(intent);
			}
		});
		charmValueRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						WebViewForFriendTagActivity.class);
				// All URLs and share texts come from the last loaded info; before any load they
				// are whatever the initial MyInfo holds.
				intent.putExtra("Url", info.getCharmUrl());
				intent.putExtra("ShareTitle", info.getShareTitle());
				intent.putExtra("ShareDescription", info.getShareDes());
				intent.putExtra("SharePicUrl", info.getSharePic());
				intent.putExtra("ShareUrl", info.getShareUrl());
				intent.putExtra("ShareNotice", info.getShareNotice());
				intent.putExtra("Is_url_checked", false);
				startActivity(intent);
			}
		});
		marryRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("Url", info.getMarryUrl());
				startActivity(intent);
			}
		});
		settingRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SettingActivity.class);// 设置
				// The same two account flags decide in showInfo whether the settings tip icon is
				// visible.
				intent.putExtra("AccountIsPhone", info.getAccountIsPhone());
				intent.putExtra("AccountIsPWD", info.getAccountIsPWD());
				intent.putExtra("ShareTitle", info.getShareTitle1());
				intent.putExtra("ShareDescription", info.getShareDes1());
				intent.putExtra("SharePicUrl", info.getSharePic1());
				intent.putExtra("ShareUrl", info.getShareUrl1());
				intent.putExtra("ShareUrl", info.getShareUrl1());
				intent.putExtra("ShareNotice", info.getShareNotice1());
				startActivity(intent);
			}
		});
		articleRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewsActivity.class);
				intent.putExtra("Title", articleText.getText().toString());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Written by doInBackground on a worker thread, then read on the UI thread by showInfo and by
	 * the click handlers. Each load swaps in a new object rather than changing the old one.
	 */
	private MyInfo info = new MyInfo();

	/**
	 * The String params are not read; the Integer result is the server result code that showInfo
	 * tests.
	 */
	private class LoadMyInfoTask extends AsyncTask<String, Object, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// Blocking network call, which is why it sits in doInBackground and not on the UI
			// thread.
			CxrRequestInfo result = WebApi.getMeCount(mUserId);
			info = (MyInfo) result.getInfo();
			return result.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// onPostExecute runs on the UI thread, so showInfo may touch views directly.
			showInfo(result);
		}

		protected void showInfo(Integer result) {
			// Only a positive result code updates the screen; a zero or negative code leaves every
			// view as the previous load left it.
			if (result > 0) {
				if (!TextUtils.isEmpty(info.getSongUrl())) {
					// The song URL is stored only when present, so a response without one keeps
					// the earlier cached value.
					mPreferences_userinfo.edit()
							.putString("SongUrl", info.getSongUrl()).commit();
				}
				// The tip shows when either flag equals 1, e.g. phone 0 and password 1 still shows
				// it.
				if (info.getAccountIsPhone() == 1
						|| info.getAccountIsPWD() == 1) {
					settingTipIcon.setVisibility(View.VISIBLE);

				} else {
					settingTipIcon.setVisibility(View.GONE);
				}

				// Both icons start hidden in the layout and appear after the first successful
				// load; a flag of 0 selects the checked drawable.
				certificate1Icon.setVisibility(View.VISIBLE);
				certificate2Icon.setVisibility(View.VISIBLE);
				if (info.getNeedVChk() == 0) {
					certificate1Icon
							.setImageResource(R.drawable.ic_checked);
				} else {
					certificate1Icon
							.setImageResource(R.drawable.ic_unchecked);
				}
				if (info.getNeedCChk() == 0) {
					certificate2Icon
							.setImageResource(R.drawable.ic_checked);
				} else {
					certificate2Icon
							.setImageResource(R.drawable.ic_unchecked);
				}

				// Each optional row is shown only when the server sends its text, and hidden again
				// when a later load returns it empty.
				if (!TextUtils.isEmpty(info.getCharmDes())) {
					charmValueRow.setVisibility(View.VISIBLE);
					charmValueText.setText(info.getCharmDes());
				} else {
					charmValueRow.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(info.getMarryDes())) {
					marryRow.setVisibility(View.VISIBLE);
					marryText.setText(info.getMarryDes());

				} else {
					marryRow.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(info.getMarryNew())) {
					marryNewText.setVisibility(View.VISIBLE);
					marryNewText.setText(info.getMarryNew());
				} else {
					marryNewText.setVisibility(View.GONE);
				}

				// A positive VIP value shows the member badge and the vip1 drawable; zero or below
				// hides the badge and uses vip0.
				if (info.getUserVip() > 0) {
					memberIcon.setVisibility(View.VISIBLE);
					memberTypeIcon.setImageResource(R.drawable.n_ico_vip1);
				} else {
					memberIcon.setVisibility(View.GONE);
					memberTypeIcon.setImageResource(R.drawable.n_ico_vip0);
				}
				// The badge caps at two digits: 5 shows "5", 98 shows "98", while 99 and 150 both
				// show "99+". Zero or a negative count hides it.
				if (info.getReplyCount() > 0) {
					myTopicCountText.setVisibility(View.VISIBLE);
					if (info.getReplyCount() < 99) {
						myTopicCountText.setText("" + info.getReplyCount());
					} else {
						myTopicCountText.setText("99+");
					}
				} else {
					myTopicCountText.setVisibility(View.GONE);
				}

				// An empty percent keeps whatever text the view already had, unlike the rows
				// above, which are hidden.
				if (!TextUtils.isEmpty(info.getPercent())) {
					percentText.setText(info.getPercent());
				}
				// Each meet counter is shown only when positive, e.g. 3 shows "3" and 0 hides the
				// view.
				if (info.getWeMeetCount() > 0) {
					meetGoCount.setVisibility(View.VISIBLE);
					meetGoCount.setText(info.getWeMeetCount() + "");
				} else {
					meetGoCount.setVisibility(View.GONE);
				}
				if (info.getSortCount() > 0) {
					meetPayCount.setVisibility(View.VISIBLE);
					meetPayCount.setText(info.getSortCount() + "");
				} else {
					meetPayCount.setVisibility(View.GONE);
				}
				// Key1, Key2 and Key3 both label and toggle their rows; the rows' click handlers
				// pass these labels on as titles.
				if (!TextUtils.isEmpty(info.getKey1())) {
					canteenRow.setVisibility(View.VISIBLE);
					canteenText.setText(info.getKey1());
				} else {
					canteenRow.setVisibility(View.GONE);
				}
				// Key2 controls two rows together: the topic row and the user's own topic row.
				if (!TextUtils.isEmpty(info.getKey2())) {
					myTopicRow.setVisibility(View.VISIBLE);
					sexTopicRow.setVisibility(View.VISIBLE);
					topicText.setText(info.getKey2());
				} else {
					myTopicRow.setVisibility(View.GONE);
					sexTopicRow.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(info.getKey3())) {
					articleRow.setVisibility(View.VISIBLE);
					articleText.setText(info.getKey3());
				} else {
					articleRow.setVisibility(View.GONE);
				}

			}
		}
	}
}
