/*
 * Searches news by keyword and shows the results in an auto-loading list with pull-to-refresh and
 * load-more paging. A search starts from the keyboard's search action, a tap on a history entry, a
 * refresh or a load-more, and each one runs a SearchTask that captures the keyword and page when
 * it is created. Only the most recently created task may update the screen. Each successful search
 * moves its keyword to the front of a history list, which is saved in preferences as one
 * '|'-joined string and read back by loadHistory.
 */
package com.calretor.tuodanyy.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.NewsListAdapter;
import com.calretor.tuodanyy.adapter.SearchHistoryAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.NewsInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.view.xlist.XListViewByAutoLoad;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the list's refresh and load-more callbacks, both of which start a new SearchTask.
 */
public class NewsSearchActivity extends BaseActivity implements XListViewByAutoLoad
        .LoadListener{

    private EditText searchInput;
    private ImageButton clearButton;
    private TextView cancelButton;

    private LinearLayout historyPanel;
    private TextView clearHistoryButton;
    private ListView historyList;
    private SearchHistoryAdapter historyAdapter;

    private XListViewByAutoLoad listView;
    private NewsListAdapter resultAdapter;

    private String keyword;
    private List<NewsInfo> results;
    private List<String> history;
    private CxrRequestInfo<NewsInfo> response;

    /**
     * Zero-based page of the current search; load-more raises it, and a failed or empty page
     * lowers it again.
     */
    private int pageIndex = 0;
    private int clickedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);
        initViews();
        initListeners();
    }

    private void initViews(){
        searchInput = (EditText)findViewById(R.id.et_query);
        clearButton = (ImageButton)findViewById(R.id.search_clear);
        cancelButton = (TextView)findViewById(R.id.tv_search_cancel);

        listView = (XListViewByAutoLoad)findViewById(R.id.lv_search);
        listView.setXListViewListener(this);
        // Both pull actions stay off until a search returns at least one result.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        resultAdapter = new NewsListAdapter(mContext, null);
        listView.setAdapter(resultAdapter);

        historyPanel = (LinearLayout)findViewById(R.id.ll_search_history_panel);
        clearHistoryButton = (TextView)findViewById(R.id.tv_clear_search_history);
        historyList = (ListView)findViewById(R.id.lv_search_history);
        // history is still unset when the adapter is built; loadHistory gives it items through
        // setItems.
        historyAdapter = new SearchHistoryAdapter(mContext, history);
        historyList.setAdapter(historyAdapter);

        loadHistory();
    }

    private void loadHistory(){
        // A new list is built on each call, and an empty stored string leaves it empty with the
        // panel's visibility unchanged.
        history = new ArrayList<>();
        String str = mPreferences_userinfo.getString("News_search_history", "");
        if(!TextUtils.isEmpty(str)){
            // split takes a regex, so the pipe is escaped; "a|b" gives [a, b].
            String[] tmp = str.split("\\|");
            for(String item : tmp){
                history.add(item);
            }
            historyAdapter.setItems(history);
            if(history.size() > 0){
                historyPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initListeners(){
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除历史记录
                historyPanel.setVisibility(View.GONE);
                // Clears the panel, the adapter, the in-memory list and the stored string
                // together, so they stay in agreement.
                historyAdapter.setItems(null);
                history.clear();
                mPreferences_userinfo.edit().putString("News_search_history", "")
                        .commit();
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // The trimmed keyword is read on any editor action, and an empty one only shows a
                // toast.
                keyword = searchInput.getText().toString().trim();
                if(TextUtils.isEmpty(keyword)){
                    CommonUtils.showToast(mContext, R.string.please_input_search_content);
                }else{
                    // Only the search action starts a query and reports the event as handled.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        //开始查询
                        CommonUtils.hideSoftInput(NewsSearchActivity.this);
                        pageIndex = 0;
                        listView.setSelection(0);
                        // The keyword is converted before the task captures it; searches started
                        // from history use the stored text as it is.
                        keyword = EmojiUtils.replaceEmojiCodes(mContext, keyword);
                        new SearchTask().execute();
                        handled = true;
                    }
                }
                return handled;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0)clearButton.setVisibility(View.VISIBLE);
                else clearButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.getText().clear();
                resultAdapter.setItems(null);
                listView.setVisibility(View.GONE);
                loadHistory();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's first row is not a result, so position 1 maps to item 0 and position
                // 0 opens nothing.
                clickedIndex = position - 1;
                if(clickedIndex>=0){
                    NewsInfo info = resultAdapter.getItems().get(clickedIndex);
                    Intent intent = new Intent(mContext, NewsDetailActivity.class);
                    intent.putExtra("NewsId", info.getNewsID());
                    startActivity(intent);
                }
            }
        });

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                keyword = historyAdapter.getItems().get(position);
                if(!TextUtils.isEmpty(keyword)){
                    pageIndex = 0;
                    listView.setSelection(0);
                    searchInput.setText(keyword);
                    searchInput.setSelection(keyword.length());
                    new SearchTask().execute();
                }
            }
        });
    }

    /**
     * The newest task; results from any older task that finishes later are dropped in
     * onPostExecute.
     */
    private SearchTask latestTask;

    private class SearchTask extends AsyncTask<String, Integer, Integer>{

        /**
         * Field initialisers run when the task is built on the UI thread, so later edits to
         * keyword or pageIndex do not change a request already running.
         */
        private final String taskKeyword = keyword;
        private final int taskPage = pageIndex;
        private CxrRequestInfo<NewsInfo> response;
        private List<NewsInfo> results;

        SearchTask() {
            latestTask = this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The execute parameters are not used; the request uses the captured keyword and page.
            return requestSearch(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            if(this != latestTask){
                return;
            }
            showResult(resultCode);
        }

        protected Integer requestSearch(String... params){
            // Runs on the background thread; the result code it returns drives showResult.
            response = WebApi.searchNews(mUserId, taskKeyword, taskPage);
            results = response.getListInfo();
            return response.resultCode;
        }

        /**
         * A code of 0 or more means the request succeeded, more than 0 means rows came back, 0
         * means none, and -999 is reported as a connection error; other negative codes show the
         * server's description.
         */
        protected void showResult(Integer resultCode){
            if(resultCode>=0){
                historyPanel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                //处理历史记录数据
                history.remove(taskKeyword);
                history.add(0, taskKeyword);
                StringBuffer sb = new StringBuffer();
                for(String item : history){
                    sb.append(item).append("|");
                }
                // Drops the trailing pipe; the list holds at least the keyword just added, so the
                // string is never empty.
                String tmp = sb.substring(0, sb.length()-"|".length());
                mPreferences_userinfo.edit().putString("News_search_history", tmp)
                        .commit();
            }
            if(resultCode>0){
                listView.setPullLoadEnable(true);
                // Page 0 replaces the list and ends the refresh, and later pages append and end
                // the load-more.
                if(pageIndex==0){
                    resultAdapter.setItems(results);
                    listView.stopRefresh();
                }else{
                    resultAdapter.addItems(results);
                    listView.stopLoadMore();
                }
            }else{
                if(resultCode==-999){
                    CommonUtils.showToast(mContext, R.string.connct_error);
                }else{
                    if(!"".equals(response.resultDes)){
                        CommonUtils.showToast(mContext, response.resultDes);
                    }
                }

                // An empty page turns off load-more.
                if(resultCode==0){
                    listView.setPullLoadEnable(false);
                }

                // Steps back so the next load-more asks for the same page again, e.g. a failed
                // page 2 leaves pageIndex at 1; on page 0, an empty result clears the list
                // instead.
                if(pageIndex>0){
                    pageIndex -= 1;
                }else{
                    if(resultCode==0){
                        resultAdapter.setItems(null);
                        CommonUtils.showToast(mContext, "没有搜索结果");
                    }
                }
                // Both indicators stop, because the failure may have come from either a refresh or
                // a load-more.
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always goes back to the first page, so showResult replaces the list.
        pageIndex = 0;
        new SearchTask().execute();
    }

    @Override
    public void onLoadMore() {
        // The page moves forward before the task is built, so the task captures the new page.
        pageIndex += 1;
        new SearchTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
