/*
 * Shows the topics under one tag in a pull-to-refresh list, with a header holding the tag's
 * description, an optional banner image and two sort tabs (newest and hot). Every fetch is a
 * TopicFetchTask run on a four-thread pool. The task snapshots the sort and page when it is
 * created and posts the response to ResultHandler on the main thread. The handler drops responses
 * whose sort and page no longer match the current fields, then updates the header, share data,
 * toolbar buttons and the adapter. Tab taps, pull-to-refresh, load-more and returns from posting
 * screens reset or advance pageIndex before submitting a new task, while returns from the detail
 * screen patch or remove the tapped row in place.
 */
package com.calretor.tuodanyy.activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.TopicListAdapter;
import com.calretor.tuodanyy.adapter.TopicListAdapter2;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.bean.TopicListInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.VoicePlayer;
import com.calretor.tuodanyy.view.popup.DynamicSelectDialog;
import com.calretor.tuodanyy.view.popup.SharePopup;
import com.calretor.tuodanyy.view.xlist.XListViewByAutoLoad;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 动态列表
 *
 */
@SuppressLint("InflateParams")
public class DynamicHotActivity extends BaseActivity implements
        XListViewByAutoLoad.LoadListener {

    /**
     * Size of the fixed pool. Several fetches can run at once and finish in any order, which is
     * why ResultHandler checks each response's sort and page before using it.
     */
    private static int threadCount = 4;

    private TextView backText, joinText, shareText;
    private XListViewByAutoLoad listView;
    /**
     * Either TopicListAdapter or TopicListAdapter2, chosen by showType in initViews; the rest of
     * the class uses it only through BaseListAdapter methods.
     */
    private BaseListAdapter<TopicListInfo> topicAdapter;

    private Handler messageHandler;
    private Dialog loadingDialog;
    private CxrRequestInfo<TopicListInfo> topicResponse;
    /**
     * Items of the latest accepted response; handed to the adapter as a replacement on page 0 or
     * appended on later pages.
     */
    private List<TopicListInfo> topicList;
    /**
     * Read from the Show_type extra. 0 and 1 select the adapter, the toolbar posting button and
     * whether the tag banner area is shown, and the value is passed to every screen this one opens
     * and to each fetch.
     */
    private int showType;
    /**
     * 当前页码
     */
    private int pageIndex = 0;

    private View headerView;
    private LinearLayout advLayout;
    private ImageView advImage;

    private int tagId;
    private String tagTitle;
    private TextView tagDescView;

    private RelativeLayout newTab, hotTab;
    private TextView newTabText, hotTabText;
    private ImageView newUnderline, hotUnderline;

    private ProgressBar loadingBar;
    private ExecutorService executor;
    /**
     * clickedPosition is the adapter index of the last tapped row, read back in onActivityResult
     * for request 118. status is the posting flag parsed from resultExtra, and it keeps its
     * previous value when parsing fails.
     */
    private int clickedPosition = 0, status;

    private DynamicSelectDialog actionPopup;
    private View.OnClickListener popupClickListener;

    private SharePopup sharePopup;
    private String shareImageUrl, shareTitle, shareContent, shareUrl;
    private ImageView addImage;
    private int sortType = 0;// 0最新，1热门

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_hot);
        showType = getIntent().getIntExtra("Show_type", 0);
        tagId = getIntent().getIntExtra("Tagid", 0);
        tagTitle = getIntent().getStringExtra("Title");
        executor = Executors.newFixedThreadPool(threadCount);
        messageHandler = new ResultHandler();
        // Views and listeners must exist before the first task is submitted, because its response
        // is handled on the main thread and touches them.
        initViews();
        initListeners();
        // This dialog is dismissed by the first response the handler receives, even a stale one.
        loadingDialog = CommonUtils.showLoadingDialog(mContext);
        executor.submit(new TopicFetchTask());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (VoicePlayer.isPlaying && VoicePlayer.currentPlayer != null) {
            VoicePlayer.currentPlayer.stop();
        }
        executor.shutdownNow();
    }

    private void initViews() {
        // The header is inflated without a parent and added to the list, so it scrolls with the
        // topics; all header widgets are looked up from it rather than from the activity layout.
        headerView = LayoutInflater.from(mContext).inflate(
                R.layout.view_tag_adv, null);
        tagDescView = (TextView) headerView.findViewById(R.id.tv_tag_des);
        advLayout = (LinearLayout) headerView.findViewById(R.id.ll_adv);
        advImage = (ImageView) headerView.findViewById(R.id.iv_adv);
        loadingBar = (ProgressBar) headerView.findViewById(R.id.loading);

        newTab = (RelativeLayout) headerView
                .findViewById(R.id.rl_dynamic_tag_new);
        hotTab = (RelativeLayout) headerView
                .findViewById(R.id.rl_dynamic_tag_hot);
        newTabText = (TextView) headerView.findViewById(R.id.tv_dynamic_tag_new);
        hotTabText = (TextView) headerView.findViewById(R.id.tv_dynamic_tag_hot);
        newUnderline = (ImageView) headerView
                .findViewById(R.id.iv_dynamic_tag_new_underline);
        hotUnderline = (ImageView) headerView
                .findViewById(R.id.iv_dynamic_tag_hot_underline);

        listView = (XListViewByAutoLoad) findViewById(R.id.xListView);
        listView.setXListViewListener(this);
        // Load-more stays off until a response with items arrives; ResultHandler switches it on or
        // off after that.
        listView.setPullLoadEnable(false);
        listView.addHeaderView(headerView);
        if (showType == 0) {
            topicAdapter = new TopicListAdapter(mContext, topicList, 0);
        } else if (showType == 1) {
            topicAdapter = new TopicListAdapter2(mContext, topicList, 0);
            // Pages using TopicListAdapter2 hide the tag banner block of the header.
            headerView.findViewById(R.id.ll_tag_adv).setVisibility(View.GONE);
        }
        listView.setAdapter(topicAdapter);
        backText = (TextView) findViewById(R.id.toolbar_tv_left);
        backText.setVisibility(View.VISIBLE);
        Drawable drawable = mContext.getResources().getDrawable(
                R.drawable.arrow_back);
        // setCompoundDrawables needs explicit bounds; using the drawable's minimum size draws the
        // arrow at its natural size beside the title.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        backText.setCompoundDrawables(drawable, null, null, null);

        shareText = (TextView) findViewById(R.id.toolbar_tv_right1);
        shareText.setText(R.string.share);
        shareText.setTextColor(getResources().getColor(
                R.color.white_trans_0_5));
        // Hidden until a response arrives and sharePopup is built.
        shareText.setVisibility(View.GONE);
        joinText = (TextView) findViewById(R.id.toolbar_tv_right);
        joinText.setText(R.string.join);
        joinText.setTextColor(getResources()
                .getColor(R.color.white_trans_0_8));
        addImage = (ImageView) findViewById(R.id.toolbar_iv_right);
        addImage.setImageResource(R.drawable.add_pic);
        // The back button doubles as the title: the Title extra when given, otherwise the generic
        // dynamic string.
        if (!TextUtils.isEmpty(tagTitle)) {
            backText.setText(tagTitle);
        } else {
            backText.setText(R.string.dynamic);
        }
    }

    private void initListeners() {
        backText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicHotActivity.this.finish();
            }
        });
        shareText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // sharePopup stays null until ResultHandler builds it, so a tap before that does
                // nothing.
                if (sharePopup != null) {
                    sharePopup.showAtLocation(v,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Two is subtracted from the list position to get the adapter index. For example,
                // list position 5 maps to item 3, and taps at positions 0 or 1 give a negative
                // index and open nothing.
                clickedPosition = position - 2;
                if (clickedPosition >= 0) {
                    TopicListInfo info = (TopicListInfo) topicAdapter.getItem(clickedPosition);
                    Intent intent = new Intent(mContext,
                            DynamicDetailActivity.class);
                    intent.putExtra("Show_type", showType);
                    intent.putExtra("TopicId", info.getTopicID());
                    // Request code 118 lets onActivityResult update or remove this row when the
                    // detail screen returns.
                    startActivityForResult(intent, 118);
                }
            }
        });
        joinText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap and kept in actionPopup so popupClickListener
                // can dismiss it. popupClickListener is assigned at the end of initListeners,
                // before any tap can reach this code.
                actionPopup = new DynamicSelectDialog(DynamicHotActivity.this,
                        popupClickListener);

                actionPopup.showAtLocation(
                        (View) findViewById(R.id.ll_dynamic),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        AddDynamicActivity.class);
                intent.putExtra("Show_type", showType);
                intent.putExtra("IsDynamicTag", 1);
                intent.putExtra("Tagid", tagId);
                intent.putExtra("TagName", tagTitle);
                // Request code 117 makes onActivityResult reload page 0 after a successful post.
                startActivityForResult(intent, 117);

            }
        });

        newTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing. Otherwise the sort
                // switches, paging restarts at 0, the tab styles swap and a fresh page is fetched;
                // replies still in flight for the old sort are then dropped by ResultHandler.
                if (sortType != 0) {
                    sortType = 0;
                    pageIndex = 0;
                    hotTabText.setTextColor(getResources().getColor(
                            R.color.text_color_gray));
                    newTabText.setTextColor(getResources().getColor(
                            R.color.text_yellow));
                    hotTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    newTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    hotUnderline.setVisibility(View.GONE);
                    newUnderline.setVisibility(View.VISIBLE);
                    executor.submit(new TopicFetchTask());
                }
            }
        });
        hotTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the newest tab, with the two styles reversed.
                if (sortType != 1) {
                    sortType = 1;
                    pageIndex = 0;
                    hotTabText.setTextColor(getResources().getColor(
                            R.color.text_yellow));
                    newTabText.setTextColor(getResources().getColor(
                            R.color.text_color_gray));
                    hotTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    newTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    hotUnderline.setVisibility(View.VISIBLE);
                    newUnderline.setVisibility(View.GONE);
                    executor.submit(new TopicFetchTask());
                }
            }
        });
        popupClickListener = new OnClickListener() {
            public void onClick(View v) {
                // Both choices open a posting screen with the same extras and request code 117, so
                // either one triggers a reload on success. Taps on any other view only close the
                // popup.
                if (actionPopup != null)
                    actionPopup.dismiss();
                Intent intent = new Intent();
                switch (v.getId()) {
                    case R.id.ll_dynamic_pic:// 图片
                        intent.setClass(mContext, AddDynamicActivity.class);
                        intent.putExtra("Show_type", showType);
                        intent.putExtra("IsDynamicTag", 1);
                        intent.putExtra("Tagid", tagId);
                        intent.putExtra("TagName", tagTitle);
                        startActivityForResult(intent, 117);
                        break;
                    case R.id.ll_dynamic_video:// 视频
                        intent.setClass(mContext,
                                AddDynamicVideoActivity.class);
                        intent.putExtra("Show_type", showType);
                        intent.putExtra("IsDynamicTag", 1);
                        intent.putExtra("Tagid", tagId);
                        intent.putExtra("TagName", tagTitle);
                        startActivityForResult(intent, 117);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts paging so that the response replaces the whole list.
        pageIndex = 0;
        executor.submit(new TopicFetchTask());
    }

    @Override
    public void onLoadMore() {
        // pageIndex is advanced before submitting so the task captures the next page. If that page
        // comes back empty or fails, ResultHandler steps pageIndex back.
        pageIndex++;
        executor.submit(new TopicFetchTask());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A successful post reloads from page 0 so the new topic appears.
                case 117:
                    pageIndex = 0;
                    executor.submit(new TopicFetchTask());
                    break;
                case 118:
                    if (data != null) {
                        int rescode = data.getIntExtra("Rescode", 0);
                        // Rescode 1 from the detail screen removes the row; any other value copies
                        // the Isliked flag into the row's collect state. The bounds check skips
                        // the change when the list has shrunk since the tap.
                        if (rescode == 1) {
                            if (clickedPosition != -1
                                    && clickedPosition < topicAdapter.getCount()) {
                                topicAdapter.removeItemAt(clickedPosition);
                            }
                        } else {
                            if (clickedPosition != -1
                                    && clickedPosition < topicAdapter.getCount()) {
                                int isLiked = data.getIntExtra("Isliked", 0);
                                topicAdapter.getItems().get(clickedPosition)
                                        .setTopicIsCollect(isLiked);
                                topicAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                    break;
            }
        }
    }

    @SuppressLint("HandlerLeak")
    class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                // The dialog is dismissed before the stale check, so the first reply of any kind
                // closes it.
                CommonUtils.dismissDialog(loadingDialog, DynamicHotActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Drops replies from superseded requests, since each task echoes the sort and page it
            // was created with. For example, a newest-tab page 0 fetch still running when the hot
            // tab is tapped returns arg1 0 while sortType is 1, so it is ignored.
            if (msg.arg1 != sortType || msg.arg2 != pageIndex) {
                return;
            }
            topicResponse = (CxrRequestInfo<TopicListInfo>) msg.obj;
            topicList = topicResponse.getListInfo();
            try {
                status = Integer
                        .parseInt(topicResponse.resultExtra);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // With status 1, showType 0 gets the join button that opens the picture/video popup,
            // and showType 1 gets the add button that goes straight to the picture screen; any
            // other status hides both.
            if (status == 1) {// 是此标签可发表
                if (showType == 0) {
                    joinText.setVisibility(View.VISIBLE);
                    addImage.setVisibility(View.GONE);
                } else if (showType == 1) {
                    joinText.setVisibility(View.GONE);
                    addImage.setVisibility(View.VISIBLE);
                }
            } else {
                joinText.setVisibility(View.GONE);
                addImage.setVisibility(View.GONE);
            }
            // resultExtra2 is the banner image URL, and an empty value hides the banner block.
            if (!TextUtils.isEmpty(topicResponse.resultExtra2)) {
                advLayout.setVisibility(View.VISIBLE);
                int width = 0;
                int height = 0;
                try {
                    width = Integer.parseInt(topicResponse.resultExtra4);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    height = Integer.parseInt(topicResponse.resultExtra5);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Height is scaled to keep the image's aspect ratio at full screen width,
                // multiplying before dividing so integer division does not lose precision. For
                // example, a 750×300 image on a 1080-pixel screen gets 300*1080/750 = 432. A zero
                // or unparsable size leaves the layout height unchanged.
                if (width != 0 && height != 0) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) advImage
                            .getLayoutParams();
                    params.height = height * CommonUtils.getScreenWidth(DynamicHotActivity.this) / width;
                    advImage.setLayoutParams(params);
                }
                // Glide is not started once the activity is finishing. The progress bar shown here
                // is hidden only when the bitmap arrives.
                if (!isFinishing()) {
                    loadingBar.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(topicResponse.resultExtra2)
                            .asBitmap().dontAnimate().dontTransform().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            loadingBar.setVisibility(View.GONE);
                            advImage.setImageBitmap(resource);
                        }
                    });
                }
            } else {
                advLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(topicResponse.resultExtra3)) {
                tagDescView.setVisibility(View.VISIBLE);
                tagDescView.setText(topicResponse.resultExtra3);
            } else {
                tagDescView.setVisibility(View.GONE);
            }
            // Share fields fall back: the image to the banner URL and the title to the description
            // text. Content and URL keep their previous values when the reply leaves them empty.
            if (!TextUtils.isEmpty(topicResponse.resultExtra6)) {
                shareImageUrl = topicResponse.resultExtra6;
            } else {
                shareImageUrl = topicResponse.resultExtra2;
            }
            if (!TextUtils.isEmpty(topicResponse.resultExtra7)) {
                shareTitle = topicResponse.resultExtra7;
            } else {
                shareTitle = topicResponse.resultExtra3;
            }
            if (!TextUtils.isEmpty(topicResponse.resultExtra9)) {
                shareContent = topicResponse.resultExtra9;
            }
            if (!TextUtils.isEmpty(topicResponse.resultExtra10)) {
                shareUrl = topicResponse.resultExtra10;
            }

            // resultExtra8 holds the tab labels separated by commas, newest first. For example,
            // "Latest,Popular" labels the newest tab Latest and the hot tab Popular, and a single
            // entry relabels only the newest tab.
            if (!TextUtils.isEmpty(topicResponse.resultExtra8)) {
                String[] sorts = topicResponse.resultExtra8.split(",");
                if (sorts.length > 0) {
                    newTabText.setText(sorts[0]);
                }
                if (sorts.length > 1) {
                    hotTabText.setText(sorts[1]);
                }
            } else {
                hotTabText.setText(R.string.show_hot1);
                newTabText.setText(R.string.show_new);
            }

            // The share popup is rebuilt on every response so it always carries the latest share
            // fields. The share button shows once the first response has arrived.
            sharePopup = new SharePopup(mContext, mUserId, shareTitle,
                    shareContent, shareImageUrl, shareUrl, "", tagId, 2);
            shareText.setVisibility(View.VISIBLE);
            // msg.what is the server resultCode. A positive code means items came back; they
            // replace the list on page 0 and are appended on later pages.
            if (msg.what > 0) {
                listView.setPullLoadEnable(true);
                if (pageIndex == 0) {
                    topicAdapter.setItems(topicList);
                    listView.stopRefresh();
                } else {
                    topicAdapter.addItems(topicList);
                    listView.stopLoadMore();
                }
            } else {
                // Zero disables load-more and, on page 0, empties the list. On any non-positive
                // code a later page is rolled back so the next load-more asks for that page again:
                // a failed page 2 leaves pageIndex at 1, and the next onLoadMore requests 2.
                if (msg.what == 0) {
                    listView.setPullLoadEnable(false);
                }
                if (pageIndex > 0) {
                    pageIndex--;
                } else if (msg.what == 0) {
                    topicAdapter.setItems(null);
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                // -999 shows the fixed connection-error text; any other code shows the server's
                // resultDes unless it is empty.
                if (msg.what == -999) {
                    CommonUtils.showToast(mContext, R.string.connct_error);
                } else {
                    if (!"".equals(topicResponse.resultDes)) {
                        CommonUtils.showToast(mContext, topicResponse.resultDes);
                    }
                }
            }
        }
    }

    /**
     * Performs the network request on the executor thread, then posts the response and its
     * resultCode to messageHandler. The handler was created on the main thread, so the
     * UI is updated there.
     */
    private class TopicFetchTask implements Runnable {
        /**
         * Captured when the task is constructed on the main thread, so later tab taps or page
         * changes do not alter this request. The echoed values let the handler spot stale replies.
         */
        private final int sort = sortType;
        private final int page = pageIndex;

        @Override
        public void run() {
            // The call returns the response directly, so it runs here on a pool thread rather than
            // on the main thread.
            CxrRequestInfo<TopicListInfo> response = WebApi.getTopicListByTagAndType(
                    mUserId, tagId, sort, page, showType);
            Message msg = messageHandler.obtainMessage();
            msg.what = response.resultCode;
            msg.arg1 = sort;
            msg.arg2 = page;
            msg.obj = response;
            messageHandler.sendMessage(msg);
        }
    }
}
