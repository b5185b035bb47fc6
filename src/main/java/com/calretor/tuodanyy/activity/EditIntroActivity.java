/*
 * Lets the user edit an intro text received in the "Intro" extra and sends it back under the same
 * key with RESULT_OK when submit is pressed. The toolbar back button goes through onKeyDown, which
 * finishes without setting a result.
 */
package com.calretor.tuodanyy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;

public class EditIntroActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private EditText introEdit;
    private Button submitButton;
    private String intro = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews calls intro.length(), so callers must supply this extra.
        intro = getIntent().getStringExtra("Intro");
        setContentView(R.layout.activity_edit_intro);
        initViews();
    }

    void initViews() {
        introEdit = (EditText) findViewById(R.id.et_editintro);
        backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        submitButton = (Button) findViewById(R.id.btn_submit);
        titleView.setText(R.string.introduction);
        backButton.setVisibility(View.VISIBLE);
        introEdit.setText(intro);
        // Puts the cursor after the existing text.
        introEdit.setSelection(intro.length());
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                KeyEvent keyEvent = new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                // The synthesized event has repeat count 0, so it takes the finish branch in
                // onKeyDown.
                onKeyDown(keyEvent.KEYCODE_BACK, keyEvent);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                intro = introEdit.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("Intro", intro);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishing without setResult gives the caller RESULT_CANCELED, so the old intro stays
        // unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
