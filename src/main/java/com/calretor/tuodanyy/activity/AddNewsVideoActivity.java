/*
 * Shows the attach-video screen's toolbar: a title, the back arrow and a publish label, laid out
 * over the advice layout. Only the back arrow gets a listener here.
 */
package com.calretor.tuodanyy.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;

public class AddNewsVideoActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backButton;
    private TextView publishButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the advice screen's layout, so this screen's toolbar ids are looked up in that
        // layout.
        setContentView(R.layout.activity_advice);
        initViews();
        bindListeners();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.attach_video);
        backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
        backButton.setVisibility(View.VISIBLE);
        publishButton = (TextView) findViewById(R.id.toolbar_tv_right);
        publishButton.setTextColor(getResources().getColor(R.color.white_trans_0_8));
        publishButton.setText(R.string.publish);
        publishButton.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays a back key-down through onKeyDown, so the arrow behaves like a hardware
                // back press.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });
    }
}
