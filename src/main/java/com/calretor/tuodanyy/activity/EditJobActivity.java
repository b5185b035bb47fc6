/*
 * Lets the user type a job or pick one from SelectJobActivity, then returns the text under the
 * "Job" extra with RESULT_OK. The box is filled from the incoming "Job" extra. A pick from the
 * selector comes back through onActivityResult under request code 155 and overwrites the box.
 * Submit sends whatever the box holds at that moment.
 */
package com.calretor.tuodanyy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;

public class EditJobActivity extends BaseActivity {

    private TextView titleView;
    private ImageView backButton;
    private Button submitButton;
    private EditText jobEdit;
    private TextView selectJobView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_job);
        initViews();
        initListeners();
    }

    private void initViews() {

        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.job);
        backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
        backButton.setVisibility(View.VISIBLE);
        submitButton = (Button) findViewById(R.id.btn_submit);
        jobEdit = (EditText) findViewById(R.id.et_job);
        selectJobView = (TextView) findViewById(R.id.tv_select_job);
        String job = getIntent().getStringExtra("Job");
        // A missing or empty extra leaves the box empty.
        if (!TextUtils.isEmpty(job)) {
            jobEdit.setText(job);
            // Moves the cursor to the end of the filled text.
            jobEdit.setSelection(jobEdit.length());
        }
    }

    private void initListeners() {

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("Job", jobEdit.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                KeyEvent keyEvent = new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                // This class does not override onKeyDown, so the synthesized back key-down goes to
                // the inherited handler.
                onKeyDown(keyEvent.KEYCODE_BACK, keyEvent);
            }
        });

        selectJobView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转选择工作界面
                Intent intent = new Intent();
                intent.setClass(mContext, SelectJobActivity.class);
                // Request code 155 is the one onActivityResult matches to take the picked job.
                startActivityForResult(intent, 155);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, leaves the typed job unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 155:
                    if (data != null) {
                        String job = data.getStringExtra("Job");
                        jobEdit.setText(job);
                        // Puts the cursor after the picked job so further typing appends to it.
                        jobEdit.setSelection(jobEdit.length());
                    }
                    break;
            }
        }
    }
}
