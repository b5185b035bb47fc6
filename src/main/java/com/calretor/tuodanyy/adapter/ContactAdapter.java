/*
 * Builds the friend list rows for a list already sorted by pinyin initial, and serves as the
 * SectionIndexer behind the letter bar. Every method derives a row's letter from getLetter, so
 * headers, section positions and the section array agree. The letter is the first character of the
 * user's pinyin field in upper case, or "#" when that field is empty. Scans run over items, the
 * rows currently shown, so after a filter only the letters that matched are indexed.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表。列表按拼音首字母排好序，每组的第一行显示字母；
 * 可按昵称筛选，并为右侧的字母索引提供每个字母第一行的位置。
 */
@SuppressLint("InflateParams")
public class ContactAdapter extends FilterableUserAdapter implements SectionIndexer {

    public ContactAdapter(Context context, List<UserInfo> items) {
        super(context, items);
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
        showUser(user, ivHead, tvNickname, ivMember);
        return convertView;
    }

    // 拼音首字母（大写），没有时为"#"
    private String getLetter(UserInfo user) {
        if (TextUtils.isEmpty(user.getSpy())) {
            return "#";
        }
        // For example, a pinyin field of "zhang" gives "Z".
        return user.getSpy().substring(0, 1).toUpperCase();
    }

    /**
     * 字母对应的第一行的位置，没有这个字母时返回-1。
     * 这里的section就是字母本身（右侧字母索引传入的字符），getSectionForPosition也返回字母。
     */
    @Override
    public int getPositionForSection(int section) {
        // The section arrives as a character code. For example 98 ('b') becomes "B", and the scan
        // returns the first row whose letter is "B".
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
        // Returns the letter's character code, such as 90 for "Z", matching the form
        // getPositionForSection takes. Out-of-range positions give 0.
        return getLetter(items.get(position)).charAt(0);
    }

    @Override
    public Object[] getSections() {
        // Letters are collected in the order they first appear, which on a sorted list is
        // alphabetical. contains() keeps each letter once.
        List<String> sections = new ArrayList<String>();
        for (UserInfo user : items) {
            String letter = getLetter(user);
            if (!sections.contains(letter)) {
                sections.add(letter);
            }
        }
        return sections.toArray();
    }
}
