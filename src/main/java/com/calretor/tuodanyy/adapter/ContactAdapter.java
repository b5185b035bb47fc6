package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.util.EmojiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表。列表按拼音首字母排好序，每组的第一行显示字母；
 * 可按昵称筛选，并为右侧的字母索引提供每个字母第一行的位置。
 */
@SuppressLint("InflateParams")
public class ContactAdapter extends BaseListAdapter<UserInfo> implements Filterable, SectionIndexer {

    /** 筛选前的完整列表 */
    private List<UserInfo> allItems;
    private ContactFilter filter;

    public ContactAdapter(Context context, List<UserInfo> items) {
        super(context, items);
        allItems = this.items;
    }

    @Override
    public void setItems(List<UserInfo> items) {
        super.setItems(items);
        allItems = this.items;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_contact, null);
        }
        TextView tvHeader = ViewHolder.findView(convertView, R.id.tv_header);
        ImageView ivHead = ViewHolder.findView(convertView, R.id.iv_head);
        TextView tvNickname = ViewHolder.findView(convertView, R.id.tv_nickname);
        ImageView ivMember = ViewHolder.findView(convertView, R.id.iv_member);

        UserInfo user = items.get(position);
        String letter = getLetter(user);
        // 每组字母的第一行显示字母
        if (position == 0 || !letter.equals(getLetter(items.get(position - 1)))) {
            tvHeader.setText(letter);
            tvHeader.setVisibility(View.VISIBLE);
        } else {
            tvHeader.setVisibility(View.GONE);
        }
        Glide.with(context).load(user.getFace()).asBitmap().dontAnimate().dontTransform()
                .placeholder(R.drawable.user_face).into(ivHead);
        tvNickname.setText(EmojiUtils.buildEmojiSpans(context, tvNickname, user.getNick()));
        if (user.getUserVip() > 0) {
            ivMember.setVisibility(View.VISIBLE);
            tvNickname.setTextColor(context.getResources().getColor(R.color.text_member_color));
        } else {
            ivMember.setVisibility(View.GONE);
            tvNickname.setTextColor(context.getResources().getColor(R.color.main_text_color));
        }
        return convertView;
    }

    // 拼音首字母（大写），没有时为"#"
    private String getLetter(UserInfo user) {
        if (TextUtils.isEmpty(user.getSpy())) {
            return "#";
        }
        return user.getSpy().substring(0, 1).toUpperCase();
    }

    /**
     * 字母对应的第一行的位置，没有这个字母时返回-1。
     * 这里的section就是字母本身（右侧字母索引传入的字符），getSectionForPosition也返回字母。
     */
    @Override
    public int getPositionForSection(int section) {
        String letter = String.valueOf((char) section).toUpperCase();
        for (int i = 0; i < items.size(); i++) {
            if (letter.equals(getLetter(items.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= items.size()) {
            return 0;
        }
        return getLetter(items.get(position)).charAt(0);
    }

    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<String>();
        for (UserInfo user : items) {
            String letter = getLetter(user);
            if (!sections.contains(letter)) {
                sections.add(letter);
            }
        }
        return sections.toArray();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    // 按昵称筛选，空字符串时恢复完整列表
    private class ContactFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            List<UserInfo> source = new ArrayList<UserInfo>(allItems);
            if (TextUtils.isEmpty(prefix)) {
                results.values = source;
                results.count = source.size();
            } else {
                String query = prefix.toString().toLowerCase();
                List<UserInfo> matched = new ArrayList<UserInfo>();
                for (UserInfo user : source) {
                    if (user.getNick() != null && user.getNick().toLowerCase().contains(query)) {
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
