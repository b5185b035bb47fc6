/*
 * Shows a paged list of reviews for one goods item, with pull-to-refresh and load-more. Each
 * refresh or load-more submits a LoadTask to a small thread pool, and each task records at
 * construction the page it will request. A task fetches that page and posts the result code, the
 * page and the response to ResultHandler on the main thread. The handler replaces the list for
 * page 0 and appends for later pages, and on failure steps pageIndex back so the next load-more
 * asks for the same page again. onDestroy stops the pool and drops results already queued.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.GoodsEvaluationAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.GoodsBoardInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.xlist.XListViewByAutoLoad;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoodsEvaluationActivity extends BaseActivity implements XListViewByAutoLoad.LoadListener {

    /**
     * With four threads a refresh and a load-more can run at the same time, and their results are
     * applied in whatever order they arrive.
     */
    private static int THREAD_COUNT = 4;
    private ImageView backIcon;
    private TextView titleText;
    private XListViewByAutoLoad listView;
    private List<GoodsBoardInfo> boardList;
    protected GoodsEvaluationAdapter adapter;
    private String title;
    /**
     * Advanced by onLoadMore and reset by onRefresh; ResultHandler decrements it after a failed
     * load.
     */
    private int pageIndex = 0;
    private CxrRequestInfo<GoodsBoardInfo> response;
    private int goodsId;
    private Handler handler;
    private ExecutorService executor;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_evaluation);

        title = getIntent().getStringExtra("Title");
        goodsId = getIntent().getIntExtra("GoodsID", 0);

        initViews();
        bindListeners();

        loadingDialog = CommonUtils.showLoadingDialog(mContext);
        executor = Executors.newFixedThreadPool(THREAD_COUNT);
        // The handler must exist before the first task is submitted because LoadTask posts through
        // it; created here on the main thread, it delivers results there.
        handler = new ResultHandler();
        this.executor.submit(new LoadTask());
    }

    private void initViews() {
        this.backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
        this.backIcon.setVisibility(View.VISIBLE);
        this.titleText = (TextView) findViewById(R.id.toolbar_title);
        if (!TextUtils.isEmpty(title)) {
            this.titleText.setText(title);
        } else {
            this.titleText.setText(R.string.goods_evaluation);
        }
        this.listView = (XListViewByAutoLoad) findViewById(R.id.lv_goods_evaluation);
        this.listView.setXListViewListener(this);
        // Load-more stays off until a page loads successfully, so the user cannot page past an
        // empty or failed first load.
        this.listView.setPullLoadEnable(false);
        // The list is still null at this point, so the adapter starts with no reviews; data
        // arrives later through setItems or addItems.
        this.adapter = new GoodsEvaluationAdapter(mContext, boardList);
        this.listView.setAdapter(this.adapter);
    }

    private void bindListeners() {
        this.backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        this.pageIndex = 0;
        this.executor.submit(new LoadTask());
    }

    @Override
    public void onLoadMore() {
        this.pageIndex++;
        this.executor.submit(new LoadTask());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // Interrupts running loads and discards queued tasks so no new network work starts
            // after the screen is gone.
            executor.shutdownNow();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @SuppressLint("HandlerLeak")
    class ResultHandler extends Handler {

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // The shared response field is overwritten by each message, so resultDes below always
            // refers to the result currently being handled.
            response = (CxrRequestInfo<GoodsBoardInfo>) msg.obj;
            boardList = response.getListInfo();
            try {
                // The dialog is dismissed on every result; any exception from dismissing is only
                // printed, so a dismissal failure cannot stop the list update.
                CommonUtils.dismissDialog(loadingDialog, GoodsEvaluationActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (msg.what > 0) {
                listView.setPullLoadEnable(true);
                // arg1 carries the requested page, so a page-0 result replaces the list and any
                // later page is appended.
                if (msg.arg1 == 0) {
                    adapter.setItems(boardList);
                    listView.stopRefresh();
                } else {
                    adapter.addItems(boardList);
                    listView.stopLoadMore();
                }
            } else {
                if (msg.what == 0) {
                    // A zero code turns off load-more, while a negative code leaves it as it was.
                    listView.setPullLoadEnable(false);
                }
                if (pageIndex > 0) {
                    // For example, after a failed load-more of page 2 the index drops to 1, and
                    // the next load-more requests page 2 again.
                    pageIndex--;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                if (msg.what == -999) {
                    CommonUtils.showToast(mContext, R.string.connct_error);
                } else {
                    if (!"".equals(response.resultDes)) {
                        CommonUtils.showToast(mContext, response.resultDes);
                    }
                }
            }

        }
    }

    class LoadTask implements Runnable {

        /**
         * Copied once, so a later onRefresh or onLoadMore changing pageIndex cannot alter which
         * page this task requests or reports in arg1.
         */
        private final int page = pageIndex;

        @Override
        public void run() {
            // pageIndex is read when the task is created on the main thread, not when it runs.
            CxrRequestInfo<GoodsBoardInfo> result = WebApi.getGoodsBoard(mUserId, goodsId, page);
            // Obtaining the message from the handler ties it to that handler's main-thread queue.
            Message msg = handler.obtainMessage();
            // The result code travels as msg.what, the page as msg.arg1 and the response as
            // msg.obj.
            msg.what = result.resultCode;
            msg.arg1 = page;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }
}
