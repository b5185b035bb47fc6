/*
 * Holds the parts shared by the friend and conversation lists: nickname filtering and binding the
 * avatar, nickname and member badge. Two lists are kept. allItems is the full data, and items is
 * what the adapter shows. They are the same object until a filter result replaces items.
 * Subclasses override getShownNick so that display and matching use the same text.
 */
package com.calretor.tuodanyy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.util.EmojiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表和会话列表共用的部分：按显示的昵称筛选，显示头像、昵称和会员标识。
 */
abstract class FilterableUserAdapter extends BaseListAdapter<UserInfo> implements Filterable {

    /** 筛选前的完整列表 */
    protected List<UserInfo> allItems;
    /**
     * Created lazily by getFilter and reused, so results from one filter instance keep replacing
     * items in order.
     */
    private NickFilter filter;

    FilterableUserAdapter(Context context, List<UserInfo> items) {
        super(context, items);
        // Starts as an alias of items, so without filtering the two names refer to one list.
        allItems = this.items;
    }

    @Override
    public void setItems(List<UserInfo> items) {
        super.setItems(items);
        // New data resets both lists to the same object. Any filter in force is dropped until the
        // next query.
        allItems = this.items;
    }

    /**
     * 列表里显示、筛选时比较的昵称
     */
    protected String getShownNick(UserInfo user) {
        return user.getNick();
    }

    // 头像和昵称；会员显示会员图标，昵称用会员的颜色
    protected void showUser(UserInfo user, ImageView ivHead, TextView tvNickname, ImageView ivMember) {
        // The avatar is loaded as a bitmap without animation or transformation, and the default
        // face shows until the image arrives.
        Glide.with(context).load(user.getFace()).asBitmap().dontAnimate().dontTransform()
                .placeholder(R.drawable.user_face).into(ivHead);
        tvNickname.setText(EmojiUtils.buildEmojiSpans(context, tvNickname, getShownNick(user)));
        // Any userVip above 0 counts as a member. Both branches set the color and visibility,
        // because a recycled view may still carry the other state.
        if (user.getUserVip() > 0) {
            ivMember.setVisibility(View.VISIBLE);
            tvNickname.setTextColor(context.getResources().getColor(R.color.text_member_color));
        } else {
            ivMember.setVisibility(View.GONE);
            tvNickname.setTextColor(context.getResources().getColor(R.color.main_text_color));
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new NickFilter();
        }
        return filter;
    }

    // 按昵称筛选，空字符串时恢复完整列表
    private class NickFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // Filtering works on a copy of allItems, so later changes to the full list cannot
            // disturb the loop.
            List<UserInfo> source = new ArrayList<UserInfo>(allItems);
            if (TextUtils.isEmpty(prefix)) {
                results.values = source;
                results.count = source.size();
            } else {
                // Matching is a case-insensitive substring test. For example "AN" lowercases to
                // "an" and matches "Xiaoan". Users whose shown nickname is null never match.
                String query = prefix.toString().toLowerCase();
                List<UserInfo> matched = new ArrayList<UserInfo>();
                for (UserInfo user : source) {
                    String nick = getShownNick(user);
                    if (nick != null && nick.toLowerCase().contains(query)) {
                        matched.add(user);
                    }
                }
                results.values = matched;
                results.count = matched.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown rows change; allItems keeps the full list for the next query.
            items = (List<UserInfo>) results.values;
            notifyDataSetChanged();
        }
    }
}
