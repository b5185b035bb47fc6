/*
 * Shows one goods item fetched by the id passed in the launching intent, and lets the user like
 * it, buy it, chat with its seller or open its pictures, topic and reviews. onCreate wires the
 * views and starts GoodsInfoTask, which fetches the item on a background thread and, on success,
 * calls renderGoods to fill the screen. renderGoods attaches the click listeners last, so most
 * actions stay inert until the item has loaded. LikeTask toggles the like on the server and
 * adjusts the shared likeCount field, which renderGoods seeds from the loaded item. Each like
 * toggle also sets a result for the caller with the new count and like state.
 */
package com.calretor.tuodanyy.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.GoodsPicsAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.GoodsInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.LinearLayoutForListView;

public class GoodsDetailActivity extends BaseActivity {

    private TextView titleText;
    private ImageView leftIcon;
    private TextView rightText;
    private ImageView goodsImage;
    private TextView goodsTitle;
    private TextView priceText;
    private TextView desText;
    private TextView likeCountText;
    private TextView buyCountText;
    private LinearLayoutForListView picList;
    private GoodsPicsAdapter picAdapter;
    private LinearLayout likeLayout;
    private LinearLayout buyLayout;
    private LinearLayout topicLayout;
    private LinearLayout evaluationLayout;
    private ImageView likeImage;
    private TextView promise1Text;
    private TextView promise2Text;
    private TextView promise3Text;
    private TextView promise4Text;
    private TextView evaluationText;

    /**
     * Taken from the "GoodsID" extra; it is 0 when the extra is missing, and the same value goes
     * to every server call and screen launched from here.
     */
    private int goodsId;
    private CxrRequestInfo<GoodsInfo> goodsResponse;
    private GoodsInfo goodsInfo;
    private CxrRequestInfo<String> likeResponse;
    /**
     * Seeded from the server in renderGoods and changed by one on each successful like or unlike,
     * so the shown count follows the user's toggles without a reload.
     */
    private int likeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);

        goodsId = getIntent().getIntExtra("GoodsID", 0);

        initViews();

        // The load runs off the main thread; its result reaches the views only through
        // onPostExecute.
        new GoodsInfoTask().execute();
    }

    private void initViews() {
        this.titleText = (TextView) findViewById(R.id.toolbar_title);
        this.titleText.setText(R.string.goods_detail);
        this.leftIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
        this.leftIcon.setVisibility(View.VISIBLE);
        this.rightText = (TextView) findViewById(R.id.toolbar_tv_right);
        this.rightText.setVisibility(View.VISIBLE);
        this.rightText.setTextColor(getResources().getColor(R.color.text_yellow));
        this.rightText.setText(R.string.contact_shopkeeper);
        this.goodsImage = (ImageView) findViewById(R.id.iv_goods_pic);
        this.goodsTitle = (TextView) findViewById(R.id.tv_goods_title);
        this.priceText = (TextView) findViewById(R.id.tv_goods_price);
        this.desText = (TextView) findViewById(R.id.tv_goods_des);
        this.likeCountText = (TextView) findViewById(R.id.tv_likecount);
        this.buyCountText = (TextView) findViewById(R.id.tv_buycount);
        this.picList = (LinearLayoutForListView) findViewById(R.id.lv_goods_pics);
        this.likeLayout = (LinearLayout) findViewById(R.id.ll_like_goods);
        this.buyLayout = (LinearLayout) findViewById(R.id.ll_buy_goods);
        this.topicLayout = (LinearLayout) findViewById(R.id.ll_goods_topic);
        this.evaluationLayout = (LinearLayout) findViewById(R.id.ll_goods_evaluation);
        this.likeImage = (ImageView) findViewById(R.id.iv_like_goods);
        this.promise1Text = (TextView) findViewById(R.id.tv_goods_promise1);
        this.promise2Text = (TextView) findViewById(R.id.tv_goods_promise2);
        this.promise3Text = (TextView) findViewById(R.id.tv_goods_promise3);
        this.promise4Text = (TextView) findViewById(R.id.tv_goods_promise4);
        this.evaluationText = (TextView) findViewById(R.id.tv_goods_evaluation);
        // The back icon is bound here rather than in bindListeners, so it works even when loading
        // the item fails.
        this.leftIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A synthetic back key-down is routed through this activity's own onKeyDown, so
                // the icon behaves the same as the hardware back key.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                GoodsDetailActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });
    }

    /**
     * Only renderGoods calls this, after a successful load, so the listeners below that read
     * goodsInfo without a null check run only once it is set.
     */
    private void bindListeners() {
        this.rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (goodsInfo != null) {
                    //对方聊天
                    Intent intent = new Intent();
                    intent.setClass(mContext, ChatActivity.class);
                    // The seller id is sent as a string, built by concatenating it onto an empty
                    // string.
                    intent.putExtra("userId", "" + goodsInfo.getUserID());
                    intent.putExtra("Face", goodsInfo.getFace());
                    intent.putExtra("NickName", goodsInfo.getNickName());
                    startActivity(intent);
                }
            }
        });
        this.buyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Passes the picture, name and price already loaded here, so the pay screen shows
                // the item without fetching it again.
                Intent intent = new Intent(mContext, GoodsPayActivity.class);
                intent.putExtra("GoodsPic", goodsInfo.getPic());
                intent.putExtra("GoodsTitle", goodsInfo.getGoodsName());
                intent.putExtra("GoodsPrice", goodsInfo.getPrice());
                intent.putExtra("GoodsID", goodsId);
                startActivity(intent);
            }
        });
        this.likeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A new task is started on each tap; the server's answer decides whether the tap
                // counts as a like or an unlike.
                new LikeTask().execute();
            }

        });
        this.goodsImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //查看商品大图
                Intent intent = new Intent();
                intent.setClass(mContext, GestureImagePagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", 0);
                bundle.putBoolean("Is_Download_orignal", true);
                // The viewer gets a one-element array holding the picture address with
                // "xx_business" replaced by "business"; position 0 selects that only image.
                bundle.putStringArray("Images", new String[]{goodsInfo.getPic().replace("xx_business", "business")});
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        this.topicLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, DynamicHotActivity.class);
                intent.putExtra("Show_type", 1);
                intent.putExtra("Tagid", goodsInfo.getGoodsID());
                intent.putExtra("Title", goodsInfo.getGoodsName());
                startActivity(intent);
            }
        });
        this.evaluationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, GoodsEvaluationActivity.class);
                intent.putExtra("GoodsID", goodsId);
                // The current label text is passed as the title, so the review screen shows the
                // same text, including the count when there is one.
                intent.putExtra("Title", evaluationText.getText().toString());
                startActivity(intent);
            }
        });
    }

    private void renderGoods() {
        // Resets the counter to the server value before any like toggles adjust it.
        likeCount = goodsInfo.getLikeCount();
        // The picture load is skipped while the activity is finishing, so Glide never starts a
        // request for a screen that is going away.
        if (!isFinishing()) {
            Glide.with(mContext).load(this.goodsInfo.getPic())
                    .asBitmap().dontAnimate()
                    .dontTransform()
                    .placeholder(R.drawable.img_placeholder)
                    .into(this.goodsImage);
        }
        this.goodsTitle.setText(goodsInfo.getGoodsName());
        // The price is inserted into a string resource template instead of being shown raw.
        this.priceText.setText(getResources().getString(R.string.goods_price, goodsInfo.getPrice()));
        if (!TextUtils.isEmpty(goodsInfo.getDes())) {
            this.desText.setText(goodsInfo.getDes());
            this.desText.setVisibility(View.VISIBLE);
        } else {
            this.desText.setVisibility(View.GONE);
        }
        // A fresh adapter is built from the whole item, and the list is then given it below.
        this.picAdapter = new GoodsPicsAdapter(mContext, goodsInfo);
        this.likeCountText.setText("" + goodsInfo.getLikeCount());
        this.buyCountText.setText("" + goodsInfo.getBuyCount());
        this.picList.setAdapter(picAdapter);
        // An IsLike of 0 shows the empty heart; any other value shows the selected one.
        if (goodsInfo.getIsLike() == 0) {
            this.likeImage.setImageResource(R.drawable.i_like);
        } else {
            this.likeImage.setImageResource(R.drawable.i_like_select);
        }
        // When the promise text is empty, none of the four labels is changed, so they keep
        // whatever the layout sets.
        if (!TextUtils.isEmpty(goodsInfo.getPromise())) {
            // Up to four comma-separated entries fill the labels in order; for example "a,b" sets
            // promise1 to "a", shows promise2 as "b" and hides promise3 and promise4. Entries
            // after the fourth are ignored.
            String[] ps = goodsInfo.getPromise().split(",");
            this.promise1Text.setText(ps[0]);
            if (ps.length > 3) {
                this.promise4Text.setVisibility(View.VISIBLE);
                this.promise4Text.setText(ps[3]);
            } else {
                this.promise4Text.setVisibility(View.GONE);
            }
            if (ps.length > 2) {
                this.promise3Text.setVisibility(View.VISIBLE);
                this.promise3Text.setText(ps[2]);
            } else {
                this.promise3Text.setVisibility(View.GONE);
            }
            if (ps.length > 1) {
                this.promise2Text.setVisibility(View.VISIBLE);
                this.promise2Text.setText(ps[1]);
            } else {
                this.promise2Text.setVisibility(View.GONE);
            }
        }
        // A positive review count goes into the label through a format resource; zero or less
        // shows the plain label.
        if (goodsInfo.getMessageCount() > 0) {
            this.evaluationText.setText(getResources().getString(R.string.goods_evaluation_with_count, goodsInfo.getMessageCount()));
        } else {
            this.evaluationText.setText(R.string.goods_evaluation);
        }
        // Listeners go on last, after the item is known to be present.
        bindListeners();
    }

    //点击喜欢
    private class LikeTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return likeGoods(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showData(result);
        }

        protected Integer likeGoods(String... params) {
            // Runs on the background thread; the response is kept in a field so that showData can
            // later read its resultDes on the main thread.
            likeResponse = WebApi.setGoodsCollect(mUserId, goodsId);
            return likeResponse.resultCode;
        }

        protected void showData(Integer resultCode) {
            // A code of 1 means liked and 2 means unliked; any other positive code leaves the
            // count and icon as they are but still refreshes the text and sets a result reporting
            // not liked.
            if (resultCode > 0) {
                boolean isLike = false;
                if (resultCode == 1) { /* 喜欢*/
                    // With likeCount at 5, a code of 1 makes it 6 and shows the selected heart; a
                    // code of 2 would make it 4.
                    likeCount++;
                    isLike = true;
                    likeImage.setImageResource(R.drawable.i_like_select);
                } else if (resultCode == 2) {/*取消喜欢*/
                    likeCount--;
                    isLike = false;
                    likeImage.setImageResource(R.drawable.i_like);
                }
                likeCountText.setText("" + likeCount);
                Intent intent = new Intent();
                intent.putExtra("Rescode", 2);
                intent.putExtra("CollectCount", likeCount);
                intent.putExtra("Isliked", isLike ? 1 : 0);
                // Each successful toggle replaces the earlier result, so the caller receives only
                // the last count and state, with Rescode 2, when this screen closes.
                setResult(RESULT_OK, intent);
            } else if (resultCode == -999) {
                CommonUtils.showToast(mContext, R.string.connct_error);
            } else {
                if (!"".equals(likeResponse.resultDes)) {
                    CommonUtils.showToast(mContext, likeResponse.resultDes);
                }
            }
        }
    }

    //获取商品信息
    private class GoodsInfoTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return loadGoodsInfo(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A screen recreated during the load has loaded anew; the destroyed one shows nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
                showData(result);
            }
        }

        protected Integer loadGoodsInfo(String... params) {
            // Both fields are written on the background thread and read in showData, which runs
            // later on the main thread after this method returns.
            goodsResponse = WebApi.getGoodsInfo(mUserId, goodsId);
            goodsInfo = goodsResponse.getInfo();
            return goodsResponse.resultCode;
        }

        protected void showData(Integer resultCode) {
            // Only a positive code renders the item; otherwise the screen stays empty and no
            // listeners other than the back icon are bound.
            if (resultCode > 0) {
                //加载数据
                renderGoods();
            } else if (resultCode == -999) {
                CommonUtils.showToast(mContext, R.string.connct_error);
            } else {
                if (!"".equals(goodsResponse.resultDes)) {
                    CommonUtils.showToast(mContext, goodsResponse.resultDes);
                }
            }
        }
    }
}
