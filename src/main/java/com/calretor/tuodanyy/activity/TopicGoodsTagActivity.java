/*
 * Lists three goods-tag sources, and each row opens ShowDynamicTagActivity in select mode with its
 * own TypeId (0, 1 or 2), Show_type 1 and this screen's title, under request code 157. When that
 * screen returns RESULT_OK, its result intent is passed unchanged to this screen's caller and this
 * screen closes, so the choice travels back two levels. A cancelled or otherwise non-OK result
 * leaves this screen open for another choice.
 */
package com.calretor.tuodanyy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;

/**
 * 商品标签页
 */
public class TopicGoodsTagActivity extends BaseActivity {

    private String title;
    private TextView titleView;
    private ImageView backButton;
    private RelativeLayout browseLayout;
    private RelativeLayout collectLayout;
    private RelativeLayout recentlyBuyLayout;
    /**
     * Type of the last tapped row, written just before it goes into the intent.
     */
    private int typeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_goods_tag);
        // Shown in the toolbar and passed on to every tag screen.
        title = getIntent().getStringExtra("Title");
        initViews();
        initListeners();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(title);
        backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
        backButton.setVisibility(View.VISIBLE);
        browseLayout = (RelativeLayout) findViewById(R.id.rl_goods_browse);
        collectLayout = (RelativeLayout) findViewById(R.id.rl_goods_collect);
        recentlyBuyLayout = (RelativeLayout) findViewById(R.id.rl_goods_recently_buy);
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a built back key press through onKeyDown, so the toolbar arrow acts as the
                // device back key.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });

        browseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeId = 0;
                Intent intent = new Intent(mContext, ShowDynamicTagActivity.class);
                intent.putExtra("TypeTag", ShowDynamicTagActivity.MODE_SELECT);
                intent.putExtra("TypeId", typeId);
                intent.putExtra("Show_type", 1);
                intent.putExtra("Title", title);
                startActivityForResult(intent, 157);
            }
        });

        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeId = 1;
                Intent intent = new Intent(mContext, ShowDynamicTagActivity.class);
                intent.putExtra("TypeTag", ShowDynamicTagActivity.MODE_SELECT);
                intent.putExtra("TypeId", typeId);
                intent.putExtra("Show_type", 1);
                intent.putExtra("Title", title);
                startActivityForResult(intent, 157);
            }
        });

        recentlyBuyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeId = 2;
                Intent intent = new Intent(mContext, ShowDynamicTagActivity.class);
                intent.putExtra("TypeTag", ShowDynamicTagActivity.MODE_SELECT);
                intent.putExtra("TypeId", typeId);
                intent.putExtra("Show_type", 1);
                intent.putExtra("Title", title);
                startActivityForResult(intent, 157);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
        // Other request codes get only the base class handling.
        switch (requestCode) {
            case 157:
                if (resultCode == RESULT_OK) {
                    // The child's intent, extras included, becomes this activity's result before
                    // finish, so the caller receives it in its own onActivityResult.
                    setResult(resultCode, imageReturnIntent);
                    finish();
                }
                break;
        }
    }
}
