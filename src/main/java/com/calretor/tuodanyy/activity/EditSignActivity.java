/*
 * Lets the user edit a signature received in the "Sign" extra and sends it back under that key
 * with RESULT_OK when submit is pressed. On start, one LoadSignRunnable calls WebApi.getLove on a
 * pool thread and stores the reply in the shared response field, posting only the result code.
 * SignHandler then reads that field on the main thread, sets the box's hint from resultExtra and
 * fills the suggestion list, or hides the list when the code is not positive. Tapping a suggestion
 * copies its text into the box.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.LoveAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditSignActivity extends BaseActivity {

    /**
     * The pool has four threads, but this screen submits a single task.
     */
    private static int threadCount = 4;
    private ExecutorService executor;
    private Handler handler;

    private ImageView backButton;
    private TextView titleView;
    private EditText signEdit;
    private Button submitButton;
    private ListView declarationList;
    protected LoveAdapter adapter;
    private CxrRequestInfo<String> response;
    /**
     * Replaced by the "Sign" extra in onCreate; initViews calls sign.length(), so callers must
     * supply it.
     */
    private String sign = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sign = getIntent().getStringExtra("Sign");
        setContentView(R.layout.activity_edit_sign);

        initViews();
        initListeners();

        executor = Executors.newFixedThreadPool(threadCount);
        // Created before the task is submitted because the runnable posts through it.
        handler = new SignHandler();

        executor.submit(new LoadSignRunnable());

    }

    private void initViews() {
        signEdit = (EditText) findViewById(R.id.et_editsign);
        backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        submitButton = (Button) findViewById(R.id.btn_submit);
        declarationList = (ListView) findViewById(R.id.lv_declaration);
        titleView.setText(R.string.self_introduction);
        backButton.setVisibility(View.VISIBLE);
        signEdit.setText(sign);
        signEdit.setSelection(sign.length());

        // Starts with no items; SignHandler fills it once the load succeeds.
        adapter = new LoveAdapter(mContext, null);
        declarationList.setAdapter(adapter);
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyEvent keyEvent = new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(keyEvent.KEYCODE_BACK, keyEvent);
            }
        });

        //提交按钮
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //点击提交个性签名
                sign = signEdit.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("Sign", sign);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        declarationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped suggestion replaces the box text, and the cursor moves to its end.
                signEdit.setText(adapter.getItem(position).toString());
                signEdit.setSelection(signEdit.length());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishing here sets no result, so the caller gets RESULT_CANCELED and keeps the old
        // signature.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (executor != null) {
            // shutdown lets a running load finish but accepts no new tasks.
            executor.shutdown();
        }
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    class SignHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The hint is set for every outcome, both success and failure.
            signEdit.setHint(response.resultExtra);
            // A positive code fills the list; any other code hides the list entirely.
            if (msg.what > 0) {
                adapter.setItems(response.getListInfo());
            } else {
                declarationList.setVisibility(View.GONE);
            }
        }
    }

    private class LoadSignRunnable implements Runnable {
        @Override
        public void run() {
            // Written on the pool thread; the handler reads this field once the message arrives.
            response = WebApi.getLove(mUserId);

            Message msg = handler.obtainMessage();
            // Only the result code travels in the message; the data stays in the shared response
            // field.
            msg.what = response.resultCode;
            handler.sendMessage(msg);
        }
    }
}
