/*
 * Shows a paged list of topic replies, either replies made to the user or the user's own replies,
 * chosen by the "Type" extra (0 or 1). Each LoadRepliesRunnable copies pageIndex when it is
 * created, fetches that page through WebApi on a pool thread and posts the result code, page
 * number and response to ReplyHandler. ReplyHandler runs on the main thread: page 0 replaces the
 * adapter's items, later pages are appended, and failures step pageIndex back. onRefresh and
 * onLoadMore only move pageIndex and submit a new runnable, so the handler's page check is what
 * keeps the list consistent.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.TopicReplyAdapter;
import com.calretor.tuodanyy.bean.TopicReply;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.VoicePlayer;
import com.calretor.tuodanyy.view.xlist.XListViewByAutoLoad;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 动态回复界面
 */
public class DynamicReplyMeActivity extends BaseActivity implements XListViewByAutoLoad.LoadListener {

    private static int threadCount = 4;  // 定义线程池中线程数量
    private ExecutorService executor;    // 线程池对象
    private Handler handler;

    /**
     * Zero-based page that is shown or being requested; changed only on the main thread by
     * onRefresh, onLoadMore and the handler.
     */
    private int pageIndex = 0;

    private TextView titleView;
    private ImageView backButton;
    /**
     * Adapter index of the last tapped row, which is the list position minus one.
     */
    private int selectedPosition = 0;
    private Dialog loadingDialog;

    private TopicReplyAdapter adapter;
    /**
     * Still null when initViews builds the adapter; later set to each accepted page's list.
     */
    private List<TopicReply> replies;
    private XListViewByAutoLoad listView;
    /**
     * Latest response the handler accepted; its resultDes feeds the failure toast.
     */
    private CxrRequestInfo<TopicReply> response;
    private int replyType;
    private int showType;
    private int forumId = 0;   // 论坛id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);

        showType = getIntent().getIntExtra("Show_type", 0);
        replyType = getIntent().getIntExtra("Type", 0);  //0:对我的回复  1：我的回复
        forumId = getIntent().getIntExtra("ForumId", 0);

        initViews();
        initListeners();

        // Four worker threads means a refresh and a load-more can run at the same time. Each one
        // hands its result to the handler through its own message.
        executor = Executors.newFixedThreadPool(threadCount);  //线程池初始化
        // Built in onCreate, so it handles messages on the main thread; it must exist before the
        // first submit because the runnable calls handler.obtainMessage.
        handler = new ReplyHandler();//handler初始化
        loadingDialog = CommonUtils.showLoadingDialog(mContext);  //载入对话框显示

        // The first load requests page 0, since pageIndex is still 0 here.
        executor.submit(new LoadRepliesRunnable());  //提交任务到线程池
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (VoicePlayer.isPlaying && VoicePlayer.currentPlayer != null) {  //销毁的时候释放播放器
            VoicePlayer.currentPlayer.stop();
        }
        // Queued loads never start, and running ones are interrupted.
        executor.shutdownNow();
        super.onDestroy();
    }

    private void initViews() {
        // listView
        listView = (XListViewByAutoLoad) findViewById(R.id.xListView);
        listView.setXListViewListener(this);  //设置listview 监听器
        // Load-more stays off until a page arrives with a positive result code.
        listView.setPullLoadEnable(false);  //关闭加载更多开关
        adapter = new TopicReplyAdapter(mContext, replies, replyType, showType);  //adapter初始化
        listView.setAdapter(adapter);     //adapter配置

        backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        backButton.setVisibility(View.VISIBLE);
        if (replyType == 1) {  //设置标题
            titleView.setText(R.string.my_reply);
        } else {
            titleView.setText(R.string.reply_my);
        }
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();  //关闭当前活动
            }
        });
        //设置列表的点击响应，进入动态详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position 0 is ignored and the rest shift down by one to index the adapter, e.g.
                // tapping position 3 opens adapter item 2.
                if (position != 0) {
                    selectedPosition = position - 1;
                    TopicReply reply = (TopicReply) adapter.getItem(selectedPosition);
                    Intent intent = new Intent(mContext, DynamicDetailActivity.class);
                    intent.putExtra("Show_type", showType);
                    intent.putExtra("TopicId", reply.getTopicID());
                    startActivity(intent);  //开始详情页面
                    // Any voice clip still playing is stopped when the detail screen opens.
                    if (VoicePlayer.isPlaying && VoicePlayer.currentPlayer != null) {
                        VoicePlayer.currentPlayer.stop();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The runnable copies pageIndex when it is constructed, so setting 0 first makes it
        // request page 0.
        pageIndex = 0;
        executor.submit(new LoadRepliesRunnable());// 重新加载数据
    }

    @Override
    public void onLoadMore() {
        // E.g. from page 2 this requests page 3; if page 3 fails, the handler puts pageIndex back
        // to 2.
        pageIndex = pageIndex + 1;
        executor.submit(new LoadRepliesRunnable());// 加载更多数据
    }

    @SuppressLint("HandlerLeak")
    class ReplyHandler extends Handler {

        public ReplyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The loading dialog is closed on every message, stale or not; an error while
                // closing is only printed.
                CommonUtils.dismissDialog(loadingDialog, DynamicReplyMeActivity.this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A result for a page other than the current one is stale and is dropped.
            if (msg.arg1 != pageIndex) {
                return;
            }
            response = (CxrRequestInfo<TopicReply>) msg.obj;
            replies = response.getListInfo();
            // A positive result code means the page has data, so more pages may follow.
            if (msg.what > 0) {
                listView.setPullLoadEnable(true);  //打开加载更多
                // Page 0 replaces all items and resets the adapter; any other page is appended.
                if (msg.arg1 == 0) {
                    adapter.setItems(replies);   //更新adapter
                    listView.setAdapter(adapter);   //更新listView
                    listView.stopRefresh();   //停止刷新动作
                } else {
                    adapter.addItems(replies);
                    adapter.notifyDataSetChanged();
                    listView.stopLoadMore(); //停止增加动作
                }
            } else {
                // Code 0 turns load-more off; negative codes leave it as it was.
                if (msg.what == 0) {
                    listView.setPullLoadEnable(false);  //取消加载更多
                }
                // Stepping back lets the next load-more ask for the same page again, e.g. a failed
                // page 3 leaves pageIndex at 2.
                if (pageIndex > 0) {
                    pageIndex -= 1;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                // -999 shows the connection error; any other non-positive code shows the server's
                // description if it is not empty.
                if (msg.what == -999) {
                    CommonUtils.showToast(mContext, R.string.connct_error);
                } else if (!"".equals(response.resultDes)) {
                    CommonUtils.showToast(mContext, response.resultDes);
                }
            }
        }
    }

    class LoadRepliesRunnable implements Runnable {
        /**
         * Copied on the main thread when the task is created, so later changes to pageIndex do not
         * change what this task requests.
         */
        private final int page = pageIndex;

        @Override
        public void run() {
            CxrRequestInfo<TopicReply> result = null;
            // Type 0 requests replies to the user and type 1 the user's own replies, both with the
            // copied page and showType.
            if (replyType == 0) {
                result = WebApi
                        .getTopicRepliesToMe(mUserId, page, showType);
            } else if (replyType == 1) {
                result = WebApi.getMyTopicReplies(mUserId, page,
                        showType);
            }

            // The page is handed over through the message. It carries the result code, the
            // requested page and the response, and the handler sets replies and response on the
            // main thread.
            Message msg = handler.obtainMessage();
            msg.what = result.resultCode;
            msg.arg1 = page;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }
}
