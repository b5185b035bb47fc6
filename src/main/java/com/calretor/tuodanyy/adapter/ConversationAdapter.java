package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.util.DateFormatter;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表：头像、昵称、最后一条消息、时间和未读数。可按昵称筛选。
 */
@SuppressLint("InflateParams")
public class ConversationAdapter extends BaseListAdapter<UserInfo> implements Filterable {

    /** 筛选前的完整列表 */
    private List<UserInfo> allItems;
    private ConversationFilter filter;

    public ConversationAdapter(Context context, List<UserInfo> items) {
        super(context, items);
        allItems = this.items;
    }

    @Override
    public void setItems(List<UserInfo> items) {
        super.setItems(items);
        allItems = this.items;
    }

    @Override
    public void removeItem(UserInfo item) {
        // While a filter is applied the shown rows are a separate list.
        if (allItems != items) {
            allItems.remove(item);
        }
        super.removeItem(item);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_conversation, null);
        }
        ImageView ivHead = ViewHolder.findView(convertView, R.id.iv_head);
        TextView tvNickname = ViewHolder.findView(convertView, R.id.tv_nickname);
        ImageView ivMember = ViewHolder.findView(convertView, R.id.iv_member);
        TextView tvMsg = ViewHolder.findView(convertView, R.id.tv_msg);
        TextView tvTime = ViewHolder.findView(convertView, R.id.tv_time);
        TextView tvUnread = ViewHolder.findView(convertView, R.id.tv_unread);

        UserInfo user = items.get(position);
        // 用户信息还没取到时显示聊天ID
        String nick = TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick();
        tvNickname.setText(EmojiUtils.buildEmojiSpans(context, tvNickname, nick));
        Glide.with(context).load(user.getFace()).asBitmap().dontAnimate().dontTransform()
                .placeholder(R.drawable.user_face).into(ivHead);
        if (user.getUserVip() > 0) {
            ivMember.setVisibility(View.VISIBLE);
            tvNickname.setTextColor(context.getResources().getColor(R.color.text_member_color));
        } else {
            ivMember.setVisibility(View.GONE);
            tvNickname.setTextColor(context.getResources().getColor(R.color.main_text_color));
        }

        EMConversation conversation = EMChatManager.getInstance().getConversation(user.getUsername());
        int unread = conversation.getUnreadMsgCount();
        if (unread > 0) {
            tvUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            tvUnread.setVisibility(View.VISIBLE);
        } else {
            tvUnread.setVisibility(View.INVISIBLE);
        }
        EMMessage lastMessage = conversation.getLastMessage();
        if (lastMessage != null) {
            tvMsg.setText(EmojiUtils.buildEmojiSpans(context, tvMsg, getDigest(lastMessage)));
            tvTime.setText(DateFormatter.formatRelativeTime(lastMessage.getMsgTime()));
        } else {
            tvMsg.setText("");
            tvTime.setText("");
        }
        return convertView;
    }

    // 最后一条消息的摘要
    private String getDigest(EMMessage message) {
        switch (message.getType()) {
            case TXT:
                if (!TextUtils.isEmpty(message.getStringAttribute("eid", ""))) {
                    return "[表情]";
                }
                return ((TextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            case LOCATION:
                return "[位置]";
            default:
                return "[文件]";
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ConversationFilter();
        }
        return filter;
    }

    // 按昵称筛选，空字符串时恢复完整列表
    private class ConversationFilter extends Filter {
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
                    String nick = TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick();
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
