/*
 * Lists the news stored for mUserId, fetched page by page through WebApi.getMyNewsStore in
 * LoadNewsTask. Pull-to-refresh restarts at page 0 and load-more advances pageIndex. The first
 * refresh is started from onCreate through a posted runnable. The edit toggle switches the adapter
 * into a mode whose per-row delete control starts DeleteNewsTask, which calls WebApi.setNewsStore
 * and removes the row on success. Tapping a row opens NewsDetailActivity with request code 100,
 * and deletePosition, shared by both paths, tells onActivityResult which row to drop when the
 * detail screen returns Rescode 2.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.NewsListAdapter;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.NewsInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.xlist.XListViewByAutoLoad;
import com.calretor.tuodanyy.view.xlist.XListViewByAutoLoad.LoadListener;

import java.util.List;

public class NewsStoreActivity extends BaseActivity implements LoadListener {

    private TextView titleView;
    private TextView editView;
    private ImageView backView;

    private XListViewByAutoLoad listView;
    private NewsListAdapter adapter;
    /**
     * Zero-based page last requested: refresh resets it to 0, load-more increments it, and a
     * failed load-more steps it back.
     */
    private int pageIndex = 0;
    /**
     * True while the toolbar shows cancel and the adapter is in edit mode.
     */
    private boolean editMode;
    /**
     * Adapter index of the row last tapped or last deleted; DeleteNewsTask reads it when
     * constructed and onActivityResult reads it for request 100.
     */
    private int deletePosition;

    /**
     * Holds the latest delete response so onDeleteResult can show its resultDes.
     */
    private CxrRequestInfo<String> deleteResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_store);
        initViews();
        initListeners();
        loadInitialData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.store);
        backView = (ImageView) findViewById(R.id.toolbar_iv_left);
        backView.setVisibility(View.VISIBLE);
        editView = (TextView) findViewById(R.id.toolbar_tv_right);
        editView.setText(R.string.edit);
        editView.setTextColor(getResources().getColor(R.color.white_trans_0_8));
        listView = (XListViewByAutoLoad) findViewById(R.id.lv_news_store);
        listView.setXListViewListener(this);
        // Load-more stays off until a page loads with a positive result code.
        listView.setPullLoadEnable(false);

        // Starts with no items; the first refresh fills it.
        adapter = new NewsListAdapter(mContext, null);
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the toolbar back arrow through the same back-key handling as the hardware
                // key.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });
        // 编辑模式
        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the mode and the label: edit shows cancel, cancel shows edit.
                editMode = !editMode;
                if (editMode) {
                    editView.setText(R.string.cancel);
                } else {
                    editView.setText(R.string.edit);
                }

                adapter.setEditMode(editMode);
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of adapter indices, so position 0 maps to -1 and
                // opens nothing, while position 3 opens item 2.
                deletePosition = position - 1;
                if (deletePosition >= 0) {
                    NewsInfo newsInfo = adapter.getItems().get(deletePosition);
                    Intent detailIntent = new Intent(mContext, NewsDetailActivity.class);
                    detailIntent.putExtra("NewsId", newsInfo.getNewsID());
                    // Request code 100 is matched in onActivityResult, which relies on
                    // deletePosition still pointing at this row.
                    startActivityForResult(detailIntent, 100);
                }
            }
        });
        // 删除
        adapter.setClickListener(R.id.tv_news_del, new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, View view, Integer index, Object item) {
                // Must be set before the task is created, because DeleteNewsTask reads
                // deletePosition in its field initializer.
                deletePosition = index;
                new DeleteNewsTask().execute();
            }
        });
    }

    private void loadInitialData() {
        // Deferred through post so the list is scrolled to the top and refreshed after onCreate
        // has returned.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
                listView.startRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The reset must come before the task is created, since LoadNewsTask copies pageIndex when
        // it is constructed.
        pageIndex = 0;
        new LoadNewsTask().execute();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the task is created so the new task copies the next page number.
        pageIndex++;
        new LoadNewsTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        // A missing Rescode defaults to 1, which leaves the list unchanged; only 2
                        // removes the row at deletePosition.
                        int rescode = data.getIntExtra("Rescode", 1);
                        if (rescode == 2) {
                            adapter.removeItemAt(deletePosition);
                        }
                    }
                    break;
            }
        }
    }

    private class LoadNewsTask extends AsyncTask<String, Void, Integer> {
        /**
         * Copied on the UI thread at construction, so later changes to pageIndex do not alter
         * which page this task requests or how its result is merged.
         */
        private final int page = pageIndex;
        private CxrRequestInfo<NewsInfo> newsResult;
        private List<NewsInfo> newsList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return loadNews(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            onLoadResult(resultCode);
        }

        protected Integer loadNews(String... params) {
            // Runs off the UI thread with the page taken when the task was created.
            newsResult = WebApi.getMyNewsStore(mUserId, page);
            newsList = newsResult.getListInfo();
            return newsResult.resultCode;
        }

        protected void onLoadResult(Integer resultCode) {
            // A positive code means a page arrived: page 0 replaces the rows, later pages are
            // appended.
            if (resultCode > 0) {
                editView.setVisibility(View.VISIBLE);
                listView.setPullLoadEnable(true);
                if (page == 0) {
                    adapter.setItems(newsList);
                    listView.stopRefresh();
                } else {
                    adapter.addItems(newsList);
                    listView.stopLoadMore();
                }
            } else {
                // On failure, -999 shows the connection error toast and a non-empty resultDes is
                // shown as well, so both toasts can appear.
                if (resultCode == -999) {
                    CommonUtils.showToast(mContext, R.string.connct_error);
                }
                if (!"".equals(newsResult.resultDes)) {
                    CommonUtils.showToast(mContext, newsResult.resultDes);
                }
                // Code 0 turns load-more off.
                if (resultCode == 0) {
                    listView.setPullLoadEnable(false);
                }
                // A failed later page rolls pageIndex back so the next load-more asks for it
                // again; for example, a failed page 3 returns pageIndex to 2.
                if (page > 0) {
                    // A refresh started meanwhile has already reset pageIndex.
                    if (pageIndex == page) {
                        pageIndex--;
                    }
                } else if (resultCode == 0) {
                    // 没有数据
                    editView.setVisibility(View.GONE);
                    adapter.setItems(null);
                }
                // Both indicators are stopped because the failed task may have been either a
                // refresh or a load-more.
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    }

    private class DeleteNewsTask extends AsyncTask<String, Void, Integer> {

        private int deleteType = 2;
        /**
         * Keeping the NewsInfo object rather than its index lets onDeleteResult find the row again
         * with indexOf after other rows have moved.
         */
        private final NewsInfo item = adapter.getItems().get(deletePosition);

        @Override
        protected Integer doInBackground(String... params) {
            return deleteNews(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            onDeleteResult(resultCode);
        }

        protected Integer deleteNews(String... params) {
            // The item was taken from deletePosition when the task was created.
            deleteResult = WebApi.setNewsStore(mUserId, item.getNewsID(),
                    deleteType);
            return deleteResult.resultCode;
        }

        protected void onDeleteResult(Integer resultCode) {
            // Skips all UI work once the activity is finishing.
            if (!isFinishing()) {
                if (resultCode > 0) {
                    // Looked up again because the row may have moved or been removed since the
                    // task started; -1 leaves the list as it is.
                    int position = adapter.getItems().indexOf(item);
                    if (position >= 0) {
                        adapter.removeItemAt(position);
                    }
                    // When the last row goes, edit mode is switched off and the toggle is hidden,
                    // matching the empty state that LoadNewsTask sets.
                    if (adapter.getCount() > 0) {
                        editView.setVisibility(View.VISIBLE);
                    } else {
                        editView.setVisibility(View.GONE);
                        editView.setText(R.string.edit);
                        editMode = false;
                        adapter.setEditMode(false);
                    }
                } else {
                    // Unlike LoadNewsTask, -999 shows only the connection toast and not resultDes.
                    if (resultCode == -999) {
                        CommonUtils.showToast(mContext, R.string.connct_error);
                    } else if (!"".equals(deleteResult.resultDes)) {
                        CommonUtils.showToast(mContext, deleteResult.resultDes);
                    }
                }
            }
        }
    }

}
