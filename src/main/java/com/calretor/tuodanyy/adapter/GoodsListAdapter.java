/*
 * List adapter for goods rows. It reuses or inflates listitem_mygoods, loads the picture with
 * Glide when the Activity is not finishing, and fills the title, price and like count through
 * formatted string resources. A purchase panel showing quantity, amount and buy time appears only
 * for goods with a positive quantity.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.GoodsInfo;

import java.util.List;

@SuppressLint({"NewApi", "InflateParams"})
public class GoodsListAdapter extends BaseListAdapter<GoodsInfo> {
    public GoodsListAdapter(Context context, List<GoodsInfo> items) {
        super(context, items);
        // This context is cast to Activity when binding rows, so it must be an Activity.
        this.activityContext = context;
    }

    private Context activityContext;

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A null parent is used when inflating, which is why the InflateParams lint warning is
            // suppressed on the class.
            convertView = inflater.inflate(R.layout.listitem_mygoods, null);
        }
        LinearLayout ll_goods_panel = ViewHolder.findView(convertView, R.id.ll_goods_panel);
        ImageView iv_goods_pic = ViewHolder.findView(convertView, R.id.iv_goods_pic);
        TextView tv_title = ViewHolder.findView(convertView, R.id.tv_title);
        TextView tv_likecount = ViewHolder.findView(convertView, R.id.tv_likecount);
        TextView tv_goods_price = ViewHolder.findView(convertView, R.id.tv_goods_price);
        LinearLayout ll_goodscount_panel = ViewHolder.findView(convertView, R.id.ll_goodscount_panel);
        TextView tv_goodscount = ViewHolder.findView(convertView, R.id.tv_goodscount);
        TextView tv_goodsamount = ViewHolder.findView(convertView, R.id.tv_goodsamount);
        TextView tv_buy_time = ViewHolder.findView(convertView,
                R.id.tv_buy_time);
        final GoodsInfo goods = getItems().get(position);
        if (!((Activity) activityContext).isFinishing()) {
            Glide.with(activityContext).load(goods.getPic()).asBitmap().dontAnimate()
                    .dontTransform()
                    .placeholder(R.drawable.img_placeholder).into(iv_goods_pic);
        }
        tv_title.setText(goods.getGoodsName());
        // The goods_price string is used for both the unit price here and the total amount below.
        tv_goods_price.setText(activityContext.getResources().getString(R.string.goods_price, goods.getPrice()));
        tv_likecount.setText(activityContext.getResources().getString(R.string.goods_like_count, goods.getLikeCount()));
        // Both branches set visibility, so a recycled row never keeps the panel from an earlier
        // item. When the quantity is 0 or less, the panel's texts are left stale but hidden.
        if (goods.getNum() > 0) {
            ll_goodscount_panel.setVisibility(View.VISIBLE);
            // Appending an empty string turns the numeric quantity into text for setText.
            tv_goodscount.setText(goods.getNum() + "");
            tv_goodsamount.setText(activityContext.getResources().getString(R.string.goods_price, goods.getAmount()));
            tv_buy_time.setText(goods.getBuyTime());
        } else {
            ll_goodscount_panel.setVisibility(View.GONE);
        }
        return convertView;
    }
}
