/*
 * Shows a list of jobs fetched from the server and returns the tapped one to the caller. onCreate
 * shows a loading dialog and submits JobLoader to a fixed thread pool. JobLoader calls
 * WebApi.getJobs, keeps the reply in requestInfo and posts the result code to JobHandler.
 * JobHandler closes the dialog and, on a positive code, fills the adapter on the UI thread.
 * Tapping a row sets RESULT_OK with the job text under the Job extra and finishes.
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
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.SelectTagAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 选择职业
 */
public class SelectJobActivity extends BaseActivity {

    private TextView tvTitle;
    private ImageView ivBack;
    private ListView lvJobs;
    protected SelectTagAdapter adapter;
    private Handler handler;
    private ExecutorService executorService;
    private Dialog loadingDialog; //发起请求等待
    /**
     * Pool size for executorService, though onCreate submits only one JobLoader.
     */
    private static int threadCount = 4;
    private CxrRequestInfo<String> requestInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tag);

        initViews();
        initListeners();
        // The pool and the handler must exist before JobLoader is submitted, because the loader
        // posts to handler when it finishes.
        executorService = Executors.newFixedThreadPool(threadCount);
        handler = new JobHandler();
        loadingDialog = CommonUtils.showLoadingDialog(mContext);
        executorService.submit(new JobLoader());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new tasks but lets a running JobLoader finish.
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.toolbar_iv_left);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.toolbar_title);
        tvTitle.setText(R.string.job);

        lvJobs = (ListView) findViewById(R.id.lv_select_tag);

        // The adapter starts with no items; JobHandler adds them once the request succeeds.
        adapter = new SelectTagAdapter(mContext , null);
        lvJobs.setAdapter(adapter);
    }

    private void initListeners(){
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectJobActivity.this.finish();
            }
        });

        lvJobs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                // The adapter item at the tapped position is cast to String and returned as the
                // Job extra.
                intent.putExtra("Job",(String)adapter.getItem(position));
                setResult(RESULT_OK,intent);
                SelectJobActivity.this.finish();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    class JobHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                CommonUtils.dismissDialog(loadingDialog, SelectJobActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // msg.what carries requestInfo.resultCode: a positive code fills the list, -999 shows
            // the connection-error toast, and any other code toasts the server message when it is
            // non-empty.
            if(msg.what > 0){
                adapter.setItems(requestInfo.getListInfo());

            }else if (msg.what == -999) {
                CommonUtils.showToast(mContext, R.string.connct_error);
            } else {
                if(!"".equals(requestInfo.resultDes)){
                    CommonUtils.showToast(mContext, requestInfo.resultDes);
                }
            }
        }
    }

    class JobLoader implements Runnable {

        @Override
        public void run() {

            // Runs on a pool thread and writes requestInfo before sending the message, so
            // JobHandler reads the reply that belongs to this message.
            requestInfo = WebApi.getJobs(mUserId);

            Message message = handler.obtainMessage();
            message.what = requestInfo.resultCode;
            handler.sendMessage(message);
        }

    }
}
