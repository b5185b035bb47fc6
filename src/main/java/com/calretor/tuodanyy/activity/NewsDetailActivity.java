/*
 * Shows one news item, fetched by the id passed in the launching intent, either as an article (a
 * content list plus an optional ad banner) or as a video with a list of related items, followed by
 * a paged list of replies. Each network action runs in its own AsyncTask: doInBackground calls
 * WebApi and stores the response in a request field, and onPostExecute reads resultCode and
 * resultDes from that field to update views. A code above zero means success, and -999 is shown as
 * a connection error. LoadNewsTask replaces the shared news object and, on success, calls
 * showNewsDetail, which renders it and starts LoadRepliesTask. The vote, store, reply and delete
 * tasks then patch news and the views in place instead of reloading. Tapping a related video
 * resets page and newsId and reloads the whole screen.
 */
package com.calretor.tuodanyy.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.ArticleImageAdapter;
import com.calretor.tuodanyy.adapter.ReplyAdapter;
import com.calretor.tuodanyy.adapter.SmallPicNewsAdapter;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.NewsInfo;
import com.calretor.tuodanyy.bean.TopicReply;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.view.LinearLayoutForListView;
import com.calretor.tuodanyy.view.LoadStateView;
import com.calretor.tuodanyy.view.popup.ReplyDialogFragment;
import com.calretor.tuodanyy.view.popup.SharePopup;
import com.calretor.tuodanyy.view.pulltorefresh.PullToRefreshBase;
import com.calretor.tuodanyy.view.pulltorefresh.PullToRefreshScrollView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.List;

public class NewsDetailActivity extends BaseActivity {
	/**
	 * Id of the item on screen, read from the "NewsId" extra with 0 as the default. Every WebApi
	 * call uses it, and tapping a related video replaces it.
	 */
	private int newsId;
	private ProgressDialog progressDialog = null;
	
	private View toolbarPanel;
	private ImageView leftButton;
	private ImageView rightButton;
	private TextView toolbarTitle;
	
	/**
	 * Starts as an empty NewsInfo so listeners that fire before the first load read default
	 * values. LoadNewsTask replaces the whole object, so never keep a reference to an older
	 * instance.
	 */
	private NewsInfo news = new NewsInfo();
	
	/**
	 * Each request field holds the last response of its task. It is written in doInBackground and
	 * read in onPostExecute, so each task must assign it before returning its resultCode.
	 */
	private CxrRequestInfo<NewsInfo> newsRequest;
	private CxrRequestInfo<TopicReply> replyListRequest;
	private CxrRequestInfo<String> collectRequest;
	private CxrRequestInfo<String> storeRequest;
	private CxrRequestInfo<TopicReply> addReplyRequest;
	private CxrRequestInfo<String> deleteReplyRequest;
	
	/**
	 * Zero-based reply page. A pull-up raises it before loading, and a failed or empty later page
	 * lowers it again so the next pull asks for the same page.
	 */
	private int page = 0;
	/**
	 * Adapter index of the reply chosen for deletion. The delete click sets it, and
	 * DeleteReplyTask reads it both to find the reply and to remove the row. It stays -1 until a
	 * reply is picked.
	 */
	private int replyPosition = -1;
	
	/**
	 * Scroll offset saved when the reply button jumps to the replies, and restored on the next
	 * press.
	 */
	private int savedScrollY;
	private PullToRefreshScrollView refreshScrollView;
	private LinearLayout newsLayout;
	private LinearLayout mainPanel;
	private LinearLayout articlePanel;
	
	private TextView summaryView;
	private TextView nicknameView;
	private TextView postTimeView;
	private LinearLayoutForListView replyListView;
	private List<TopicReply> replyList;
	private ReplyAdapter replyAdapter;
	private LinearLayoutForListView articleListView;
	private ArticleImageAdapter articleAdapter;
	private ImageView adImage;
	private LoadStateView loadStateView;
	private JCVideoPlayer videoPlayer;
	private SmallPicNewsAdapter videoAdapter;
	private LinearLayoutForListView videoListView;
	private LinearLayout topPanel;

	private TextView goodView;
	private TextView badView;
	/**
	 * The layout's own labels, captured in initViews so a zero count can put them back.
	 */
	private CharSequence goodDefaultText;
	private CharSequence badDefaultText;
	private TextView reportView;
	private TextView writeReplyView;
	private TextView replyCountView;
	private FrameLayout replyFrame;
	
	private ImageView likeImage;
	private ImageView shareImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		newsId = getIntent().getIntExtra("NewsId", 0);
		
		initViews();
		bindListeners();
		// Views and listeners must exist before this task starts, because its result writes to
		// them.
		new LoadNewsTask().execute();
	}
	
	private void initViews(){
		topPanel = (LinearLayout)this.findViewById(R.id.ll_top_panel);
		toolbarPanel = this.findViewById(R.id.toolbar_panel);
		toolbarPanel.setBackgroundColor(getResources().getColor(R.color.toolbar_news_color));
		toolbarTitle = (TextView)this.findViewById(R.id.toolbar_title);

	
		leftButton = (ImageView)this.findViewById(R.id.toolbar_iv_left);
		leftButton.setImageResource(R.drawable.arrow_news_back);
		leftButton.setVisibility(View.VISIBLE);

		rightButton = (ImageView)this.findViewById(R.id.toolbar_iv_right);
		rightButton.setImageResource(R.drawable.ico_news_more);
		rightButton.setVisibility(View.VISIBLE);

	
		refreshScrollView = (PullToRefreshScrollView)this.findViewById(R.id.pull_refresh_scrollview);
		// Pulling stays off until a reply page loads; onRepliesLoaded then switches it to
		// PULL_FROM_END.
		refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		newsLayout = (LinearLayout)this.findViewById(R.id.ll_news_detail);
		mainPanel = (LinearLayout)this.findViewById(R.id.ll_main_panel);
		articlePanel = (LinearLayout)this.findViewById(R.id.ll_article_panel);
		videoPlayer = (JCVideoPlayer)this.findViewById(R.id.videocontroller);
		// Keeps an 11:16 frame. For example, a 1080 px wide screen gives 1080 * 11 / 16 = 742 px,
		// because integer division drops the .5.
		videoPlayer.getLayoutParams().height = CommonUtils.getScreenWidth(this) * 11 / 16;
		
		
		summaryView = (TextView)this.findViewById(R.id.tv_summary);
		nicknameView = (TextView)this.findViewById(R.id.tv_nickname);
		postTimeView = (TextView)this.findViewById(R.id.tv_posttime);
		replyListView = (LinearLayoutForListView)this.findViewById(R.id.lv_reply);
		articleListView = (LinearLayoutForListView)this.findViewById(R.id.lv_article);
		
		videoListView = (LinearLayoutForListView)this.findViewById(R.id.lv_video_list);
		
		// replyList has not been assigned yet at this point; the adapter gets its rows later
		// through setItems and addItems.
		replyAdapter = new ReplyAdapter(this, replyList);
		replyListView.setAdapter(replyAdapter);
		adImage = (ImageView)this.findViewById(R.id.iv_article_adv);
		
		loadStateView = (LoadStateView)this.findViewById(R.id.downloadStatusView);
		// The loading state stays until the reply result hides it or switches it to the error or
		// empty state.
		loadStateView.showLoading();
		
		goodView = (TextView)this.findViewById(R.id.tv_good);
		badView = (TextView)this.findViewById(R.id.tv_bad);
		goodDefaultText = goodView.getText();
		badDefaultText = badView.getText();
		reportView = (TextView)this.findViewById(R.id.tv_report);
		writeReplyView = (TextView)this.findViewById(R.id.tv_write_reply);
		replyCountView = (TextView)this.findViewById(R.id.tv_replycount);
		replyFrame = (FrameLayout)this.findViewById(R.id.fl_reply);
		likeImage = (ImageView)this.findViewById(R.id.iv_like);
		shareImage = (ImageView)this.findViewById(R.id.iv_share);
	}
	
	private void bindListeners(){
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// behave like the hardware back key
				KeyEvent kEvent=new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				// Passes a synthetic back-key down event into onKeyDown, so the toolbar arrow
				// follows the same path as the key.
				onKeyDown(KeyEvent.KEYCODE_BACK,kEvent);			}
		});
		// Only pull-up is handled, and it loads the next reply page; pull-down does nothing.
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// page is raised before the task runs, because loadReplies reads it on the
				// background thread.
				page += 1;
				new LoadRepliesTask().execute();
			}
		});
		
		goodView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// isCollect 0 is the only value that sends a vote. Values 1 and 2 only toast which
				// vote already exists, so each item accepts one vote, and any other value does
				// nothing.
				if(news.getIsCollect() == 1){
					CommonUtils.showToast(mContext, R.string.has_news_up);
				} else if(news.getIsCollect() == 2){
					CommonUtils.showToast(mContext, R.string.has_news_down);
				} else if(news.getIsCollect() == 0){
					new CollectTask(1).execute();
				}
			}
		});		
		
		// Same check as the good button, but it sends vote type 2.
		badView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if(news.getIsCollect() == 1){
					CommonUtils.showToast(mContext, R.string.has_news_up);
				} else if(news.getIsCollect() == 2){
					CommonUtils.showToast(mContext, R.string.has_news_down);
				} else if(news.getIsCollect() == 0){
					new CollectTask(2).execute();
				}
			}
		});
		
		reportView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, ReportUserActivity.class);
				intent.putExtra("PersonID", news.getUserID());
				startActivity(intent);
			} 
		});
		
		likeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When isStore is 1, the tap sends 2 to remove the item; any other value sends 1
				// to store it.
				if(news.getIsStore() == 1){
					new StoreTask(2).execute();
				} else
					new StoreTask(1).execute();
			}
		});
		
		// toggles between the reply list and the previously read position
		replyFrame.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Past the article panel, the tap returns to the saved offset; otherwise it saves
				// the offset and jumps to mainPanel's height. For example, reading at 500 saves
				// 500 and jumps down, and the next tap returns to 500.
				if(((ScrollView)refreshScrollView.getRefreshableView()).getScrollY() >= articlePanel.getHeight()){
					((ScrollView)refreshScrollView.getRefreshableView()).scrollTo(0, savedScrollY);
				} else {
					savedScrollY = ((ScrollView)refreshScrollView.getRefreshableView()).getScrollY();
					((ScrollView)refreshScrollView.getRefreshableView()).scrollTo(0, mainPanel.getHeight());
				}
			}
		});
		
		writeReplyView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// A flag of 1 opens a dialog that can lead to EditMyInfoActivity, and a flag above
				// 1 only shows flagDes. Zero or less opens the reply dialog.
				if(news.getFlag() == 1){
					showFlagDialog();
				} else if(news.getFlag() > 1){
					showFlagInfoDialog();
				} else{
					ReplyDialogFragment dialogFragment = new ReplyDialogFragment();
					// The remind text is passed to the dialog, and the submitted text goes to
					// AddReplyTask.
					dialogFragment.setup(news.getRemind(), new ReplyDialogFragment.ReplySubmitListener(){
						@Override
						public void onReplySubmitted(String content) {
							new AddReplyTask(content).execute();
						}
					});
					dialogFragment.show(getSupportFragmentManager(), "reply");
				}
			}
		});
		
		// Listens to the delete control inside each reply row; the row position is kept, then
		// confirmation is asked.
		replyAdapter.setClickListener(R.id.tv_reply_del, new BaseListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View parent, View view, Integer position, Object object) {
				replyPosition = position;
				showDeleteReplyDialog();
			}
		});
		
		videoListView.setOnclickLinstener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row's tag holds its adapter position. Playback stops, the view scrolls to
				// the top and page returns to 0, so the new item's replies start from the first
				// page.
				NewsInfo n = (NewsInfo) videoAdapter.getItem((Integer)v.getTag());
				JCVideoPlayer.releaseAllVideos();
				((ScrollView)refreshScrollView.getRefreshableView()).scrollTo(0, 0);
				page = 0;
				newsId = n.getNewsID();
				new LoadNewsTask().execute();
			}
		});
		
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The toolbar's right button does the same as the share icon.
				shareImage.performClick();
			}
		});
		
		shareImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the share popup at the bottom centre of the window, filled from the item's
				// share fields and newsId.
				new SharePopup(mContext, mUserId, news.getShareTitle(), news.getShareDes(), news.getSharePic(), news.getShareUrl(), "", newsId, 5).showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	
	private void showNewsDetail(){
		// Replies start loading before rendering, using the current page (0 on first load and
		// after a video switch).
		new LoadRepliesTask().execute();
		newsLayout.setVisibility(View.VISIBLE);
		
		// A non-empty video file selects the video layout; otherwise the article layout is used
		// with a larger summary text size.
		if(!TextUtils.isEmpty(news.getVedioFile())){
			summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			topPanel.setVisibility(View.GONE);
			articleListView.setVisibility(View.GONE);
			adImage.setVisibility(View.GONE);
			videoPlayer.setVisibility(View.VISIBLE);
			videoListView.setVisibility(View.VISIBLE);
			videoPlayer.setUp(news.getVedioFile(), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
			// A simulated tap on the player's start button begins playback without user action.
			videoPlayer.startButton.performClick();
			// The related items from news.getNews() fill the list under the player.
			videoAdapter = new SmallPicNewsAdapter(mContext, news.getNews());
			videoListView.setAdapter(videoAdapter);
		} else{
			summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
			topPanel.setVisibility(View.VISIBLE);
			articleListView.setVisibility(View.VISIBLE);
			
			videoPlayer.setVisibility(View.GONE);
			videoListView.setVisibility(View.GONE);
			articleAdapter = new ArticleImageAdapter(mContext, news.getContents());
			articleListView.setAdapter(articleAdapter);
			if(!TextUtils.isEmpty(news.getAdPic())){
				// The height is set in a posted runnable, because getWidth is 0 before layout. For
				// example, a 900 px wide banner gets 300 px.
				adImage.post(new Runnable() {
					@Override
					public void run() {
						LayoutParams params = adImage.getLayoutParams();
						params.height = adImage.getWidth() / 3;
					}
				});
				Glide.with(mContext).load(news.getAdPic()).dontAnimate().dontTransform().into(adImage);
				adImage.setVisibility(View.VISIBLE);
				adImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, WebViewActivity.class);
						intent.putExtra("Url", news.getAdUrl());
						startActivity(intent);
					}
		        });
			} else{
				adImage.setVisibility(View.GONE);
			}
		}
		summaryView.setText(news.getSummary());
		// postTimeView receives the title, run through EmojiUtils so emoji codes are shown as
		// spans.
		postTimeView.setText(EmojiUtils.buildEmojiSpans(mContext, postTimeView, news.getTitle()));
		// Counts are written only when above zero, so a zero count shows the text from the layout.
		if(news.getCollectCount() > 0){
			goodView.setText("" + news.getCollectCount());
		} else {
			goodView.setText(goodDefaultText);
		}
		
		if(news.getNoCollectCount() > 0){
			badView.setText("" + news.getNoCollectCount());
		} else {
			badView.setText(badDefaultText);
		}
		
		// isCollect 1 highlights good and 2 highlights bad; anything else shows both in gray.
		// setBounds is needed because setCompoundDrawables draws using the drawable's own bounds.
		if(news.getIsCollect() == 1){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.i_good_select);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			goodView.setCompoundDrawables(drawable, null, null, null);
			goodView.setTextColor(getResources().getColor(R.color.text_news_red_color));
			
			drawable = mContext.getResources().getDrawable(R.drawable.i_bad);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			badView.setCompoundDrawables(drawable, null, null, null);
			badView.setTextColor(getResources().getColor(R.color.text_color_gray));
		} else if(news.getIsCollect() == 2){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.i_good);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			goodView.setCompoundDrawables(drawable, null, null, null);
			goodView.setTextColor(getResources().getColor(R.color.text_color_gray));
			
			drawable = mContext.getResources().getDrawable(R.drawable.i_bad_select);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			badView.setCompoundDrawables(drawable, null, null, null);
			badView.setTextColor(getResources().getColor(R.color.text_news_red_color));
		} else {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.i_good);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			goodView.setCompoundDrawables(drawable, null, null, null);
			goodView.setTextColor(getResources().getColor(R.color.text_color_gray));
			
			drawable = mContext.getResources().getDrawable(R.drawable.i_bad);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			badView.setCompoundDrawables(drawable, null, null, null);
			badView.setTextColor(getResources().getColor(R.color.text_color_gray));
		}
		
		// An isStore value other than 1 or 2 leaves the icon as it was.
		if(news.getIsStore() == 1){
			likeImage.setImageResource(R.drawable.i_like_select);
		} else if(news.getIsStore() == 2){
			likeImage.setImageResource(R.drawable.i_like);
		}
		
		// The count badge is hidden at zero; AddReplyTask and DeleteReplyTask keep it in step
		// afterwards.
		if(news.getReplyCount() > 0){
			replyCountView.setText("" + news.getReplyCount());
			replyCountView.setVisibility(View.VISIBLE);
		} else{
			replyCountView.setVisibility(View.GONE);
		}
	}

	/**
	 * The positive button, labelled cancel, only closes the dialog. The negative button opens
	 * EditMyInfoActivity.
	 */
	private void showFlagDialog(){
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(news.getFlagDes())
		.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.go_certificate, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, EditMyInfoActivity.class);
				startActivity(intent);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();		
	}
	
	/**
	 * Shows flagDes with a single confirm button, and offers no way on.
	 */
	private void showFlagInfoDialog(){
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(news.getFlagDes())
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();		
	}
	
	/**
	 * Confirming starts DeleteReplyTask, which uses the replyPosition set just before this dialog
	 * opened.
	 */
	private void showDeleteReplyDialog(){
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_delete_dynamic);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					new DeleteReplyTask().execute();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * The reply text comes through the constructor; the execute params are ignored.
	 */
	private class AddReplyTask extends AsyncTask<String, Void, Integer>{
		private String replyContent;
		
		public AddReplyTask(String content){
			replyContent = content;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			return sendReply(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onReplySent(result);
		}
		
		protected Integer sendReply(String... params){
			// Emoji in the text are converted by EmojiUtils.replaceEmojiCodes before sending.
			addReplyRequest = WebApi.addNewsReply(mUserId, newsId, EmojiUtils.replaceEmojiCodes(mContext, replyContent));
			return addReplyRequest.resultCode;
		}
		
		protected void onReplySent(Integer result){
			// Returns early when the activity is finishing, so no views are touched after it
			// closes.
			if(isFinishing())
				return;
			// On success, the returned reply goes to the top and the adapter is set again so the
			// rows are rebuilt. The count goes up locally (4 becomes 5), and the loading state is
			// hidden in case the list was empty before.
			if(result > 0){				
				if(!"".equals(addReplyRequest.resultDes)){
					CommonUtils.showToast(mContext, addReplyRequest.resultDes);
				}
				loadStateView.hide();
				replyListView.setVisibility(View.VISIBLE);
				replyAdapter.insertItem(0, addReplyRequest.getInfo());
				replyListView.setAdapter(replyAdapter);
				news.setReplyCount(news.getReplyCount() + 1);
				replyCountView.setText("" + news.getReplyCount());
				replyCountView.setVisibility(View.VISIBLE);
			} else if(result == -999){
				CommonUtils.showToast(mContext, R.string.connct_error);
			} else if(!"".equals(addReplyRequest.resultDes)){
				CommonUtils.showToast(mContext, addReplyRequest.resultDes);
			}
		}		
	}
	
	/**
	 * Both vote buttons are disabled while the request runs, so a second vote cannot start; they
	 * are enabled again whatever the result.
	 */
	private class CollectTask extends AsyncTask<String, Void, Integer>{
		private int collectType;
		
		public CollectTask(int type){
			collectType = type;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			goodView.setEnabled(false);
			badView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(String... params) {
			return collectNews(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onCollectResult(result);
		}
		
		protected Integer collectNews(String... params){
			collectRequest = WebApi.setNewsCollect(mUserId, newsId, collectType);
			return collectRequest.resultCode;
		}
		
		protected void onCollectResult(Integer result){
			if(isFinishing())
				return;
			if(!"".equals(collectRequest.resultDes)){
				CommonUtils.showToast(mContext, collectRequest.resultDes);
			}
			goodView.setEnabled(true);
			badView.setEnabled(true);
			// On success, only the chosen side is updated: its count rises (0 becomes "1",
			// replacing the default label), it is highlighted, and isCollect is set so later taps
			// only toast.
			if(result > 0){
				if(collectType == 1){
					news.setCollectCount(news.getCollectCount() + 1);
					news.setIsCollect(collectType);
					goodView.setText("" + news.getCollectCount());
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.i_good_select);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					goodView.setCompoundDrawables(drawable, null, null, null);
					goodView.setTextColor(getResources().getColor(R.color.text_news_red_color));
				} else if(collectType == 2){
					news.setNoCollectCount(news.getNoCollectCount() + 1);
					news.setIsCollect(collectType);
					badView.setText("" + news.getNoCollectCount());
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.i_bad_select);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					badView.setCompoundDrawables(drawable, null, null, null);
					badView.setTextColor(getResources().getColor(R.color.text_news_red_color));
				}
			} else if(result == -999){
				CommonUtils.showToast(mContext, R.string.connct_error);
			}
		}
	}
	
	/**
	 * Type 1 stores the item and type 2 removes it, matching the icons set in onStoreResult.
	 */
	private class StoreTask extends AsyncTask<String, Void, Integer>{
		private int storeType;
		
		public StoreTask(int type){
			storeType = type;
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			return storeNews(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onStoreResult(result);
		}
		
		protected Integer storeNews(String... params){
			storeRequest = WebApi.setNewsStore(mUserId, newsId, storeType);
			return storeRequest.resultCode;
		}
		
		protected void onStoreResult(Integer result){
			if(isFinishing())
				return;
			if(!"".equals(storeRequest.resultDes)){
				CommonUtils.showToast(mContext, storeRequest.resultDes);
			}
			
			if(result > 0){
				// isStore is updated first so the next tap on likeImage sends the opposite type.
				news.setIsStore(storeType);
				if(storeType == 1){
					likeImage.setImageResource(R.drawable.i_like_select);
				} else if(storeType == 2){
					likeImage.setImageResource(R.drawable.i_like);
				}
				
				// The result intent carries the new store state as "Rescode". Each success
				// overwrites it, so the caller gets the last state set.
				Intent intent = new Intent();
				intent.putExtra("Rescode", storeType);
				setResult(RESULT_OK, intent);
			}  else if(result == -999){
				CommonUtils.showToast(mContext, R.string.connct_error);
			}
		}
	}
	
	private class LoadNewsTask extends AsyncTask<String, Void, Integer>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			return loadNews(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onNewsLoaded(result);
		}
		
		/**
		 * Runs on the background thread and replaces news with the response before the result code
		 * is returned.
		 */
		protected Integer loadNews(String... params){
			newsRequest = WebApi.getNewsDetail(mUserId, newsId);
			news = newsRequest.getInfo();
			return newsRequest.resultCode;
		}
		
		protected void onNewsLoaded(Integer result){
			if(!"".equals(newsRequest.resultDes)){
				CommonUtils.showToast(mContext, newsRequest.resultDes);
			}
			if(isFinishing())
				return;
			// Only a positive code renders; otherwise the screen stays in its current state apart
			// from the toast.
			if(result > 0){
				showNewsDetail();
			}
		}		
	}
	
	
	private class LoadRepliesTask extends AsyncTask<Integer, Void, Integer>{
		@Override
		protected Integer doInBackground(Integer ... params) {
			return loadReplies(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onRepliesLoaded(result);
		}
		
		/**
		 * replyList is replaced by the rows of this page only; onRepliesLoaded decides whether to
		 * replace or append them.
		 */
		protected Integer loadReplies(Integer... params){
			replyListRequest = WebApi.getNewsReplies(mUserId, newsId, page);
			replyList = replyListRequest.getListInfo();
			return replyListRequest.resultCode;
		}
		
		protected void onRepliesLoaded(Integer result){
			if(isFinishing())
				return;
			// The pull indicator is ended whatever the result.
			refreshScrollView.onRefreshComplete();
			if(result > 0){
				refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				replyListView.setVisibility(View.VISIBLE);
				// Page 0 replaces all rows, and later pages append. The adapter is then set again
				// so the rows are rebuilt.
				if(page == 0){
					loadStateView.hide();
					replyAdapter.setItems(replyList);
				} else{
					loadStateView.hide();
					replyAdapter.addItems(replyList);
				}
				replyListView.setAdapter(replyAdapter);
			} else if(result == -999){
				if(page > 0){
					page--;
				}
				loadStateView.showError();
				CommonUtils.showToast(mContext, R.string.connct_error);
			} else if(result == 0){
				refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
				if(page > 0){
					page--;
				} else{
					replyListView.setVisibility(View.GONE);
					loadStateView.showEmpty(mContext, R.string.no_reply);
				}
				
				if(!"".equals(replyListRequest.resultDes)){
					CommonUtils.showToast(mContext, replyListRequest.resultDes);
				}
			} else{
				if(page > 0){
					page--;
				}
				loadStateView.hide();
				if(!"".equals(replyListRequest.resultDes)){
					CommonUtils.showToast(mContext, replyListRequest.resultDes);
				}
			}
		}
	}
	
	private class DeleteReplyTask extends AsyncTask<String, Void, Integer>{
		@Override
		protected Integer doInBackground(String... params) {
			return deleteReply(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onDeleteResult(result);
		}
		
		/**
		 * Reads the reply at replyPosition on the background thread and sends its RecID.
		 */
		protected Integer deleteReply(String... params){
			TopicReply reply = (TopicReply) replyAdapter.getItem(replyPosition);
			deleteReplyRequest = WebApi.deleteNewsReply(mUserId, newsId, reply.getRecID());
			return deleteReplyRequest.resultCode;
		}
		
		protected void onDeleteResult(Integer result){
			if(isFinishing())
				return;
			if(!"".equals(deleteReplyRequest.resultDes)){
				CommonUtils.showToast(mContext, deleteReplyRequest.resultDes);
			}
			
			// On success, the row is removed and the count drops (1 becomes 0, which hides the
			// badge). If no rows remain, the empty message is shown and pulling is turned off.
			if(result > 0){
				replyAdapter.removeItemAt(replyPosition);
				replyListView.setAdapter(replyAdapter);
				news.setReplyCount(news.getReplyCount() - 1);
				if(news.getReplyCount() > 0){
					replyCountView.setText("" + news.getReplyCount());
					replyCountView.setVisibility(View.VISIBLE);
				} else
					replyCountView.setVisibility(View.GONE);
				
				if(replyAdapter.getCount() == 0){
					loadStateView.showEmpty(mContext, R.string.no_reply);
					refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
					replyListView.setVisibility(View.GONE);
				}
			}
		}		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Releasing the player in onPause stops playback whenever the screen leaves the
		// foreground.
		videoPlayer.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases every JCVideoPlayer instance when the activity is destroyed.
		JCVideoPlayer.releaseAllVideos();
	}
}
