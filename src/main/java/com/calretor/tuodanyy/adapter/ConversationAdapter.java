/*
 * Builds conversation list rows: the shared user part comes from FilterableUserAdapter, and the
 * message part comes from the chat SDK conversation keyed by the user's chat ID. Each row shows
 * the unread count and a digest and relative time of the last message. Nicknames fall back to the
 * chat ID, both on screen and when filtering. Removal keeps the unfiltered list in step with the
 * shown one.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.group.MessageHandler;
import com.calretor.tuodanyy.util.DateFormatter;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.List;

/**
 * 会话列表：头像、昵称、最后一条消息、时间和未读数。可按昵称筛选。
 */
@SuppressLint("InflateParams")
public class ConversationAdapter extends FilterableUserAdapter {

    public ConversationAdapter(Context context, List<UserInfo> items) {
        super(context, items);
    }

    @Override
    public void removeItem(UserInfo item) {
        // While a filter is applied the shown rows are a separate list.
        if (allItems != items) {
            allItems.remove(item);
        }
        super.removeItem(item);
    }

    // 用户信息还没取到时显示聊天ID
    @Override
    protected String getShownNick(UserInfo user) {
        // getShownNick is also used by the filter, so a user without a nickname can be found by
        // typing part of the chat ID.
        return TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick();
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
        showUser(user, ivHead, tvNickname, ivMember);

        // The conversation is looked up by chat ID each time the row is bound, so the unread count
        // and last message are current whenever the list is redrawn.
        EMConversation conversation = EMChatManager.getInstance().getConversation(user.getUsername());
        int unread = conversation.getUnreadMsgCount();
        if (unread > 0) {
            // Counts above 99 are capped. For example 150 shows "99+" and 7 shows "7".
            tvUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            tvUnread.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space, so the other views in the row do not shift when
            // the count drops to zero.
            tvUnread.setVisibility(View.INVISIBLE);
        }
        EMMessage lastMessage = conversation.getLastMessage();
        if (lastMessage != null) {
            tvMsg.setText(EmojiUtils.buildEmojiSpans(context, tvMsg, getDigest(lastMessage)));
            tvTime.setText(DateFormatter.formatRelativeTime(lastMessage.getMsgTime()));
        } else {
            // Rows are recycled, so an empty conversation has to clear the text left by a previous
            // row.
            tvMsg.setText("");
            tvTime.setText("");
        }
        return convertView;
    }

    // 最后一条消息的摘要，大表情显示为"[表情]"
    private String getDigest(EMMessage message) {
        // A text message with a non-empty "eid" attribute is shown as the sticker label. Every
        // other message gets the digest from MessageHandler.
        if (message.getType() == EMMessage.Type.TXT && !TextUtils.isEmpty(message.getStringAttribute("eid", ""))) {
            return "[表情]";
        }
        return MessageHandler.getDigest(message);
    }
}
