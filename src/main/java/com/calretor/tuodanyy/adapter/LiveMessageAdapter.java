/*
 * Feeds a ListView with EaseMob chat messages that arrive one at a time through addMessage, which
 * also scrolls a LiveActivity host to the newest row. getView reads each message's "LID"
 * attribute: 99 shows a single system line, and any other value shows the nickname followed by the
 * text, coloured by that value. Emoji and smiley spans are built over the text first, and the
 * nickname prefix then gets its own colour span.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.LiveActivity;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.util.SmileUtils;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"InflateParams","HandlerLeak"})
public class LiveMessageAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;

	private Activity activity;

	private SharedPreferences prefs;
	private int userId;
	

	List<EMMessage> messages = null;

	public static class MessageHolder {
		TextView nickname;
		TextView messageText;
		TextView systemText;
		LinearLayout container;
	}
	
	// The context must be an Activity, since it is cast here and later used for resources and to
	// reach the host's list view.
	public LiveMessageAdapter(Context context, String roomName) {
	  inflater = LayoutInflater.from(context);

	  activity = (Activity) context;
	  
	  prefs = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	  userId = prefs.getInt("UserID", 0);

	  messages = new ArrayList<EMMessage>();

	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addMessage(EMMessage message) {
		
	    messages.add(message);
	    // Refreshing before setSelection gives the list its new count, so the last index is valid;
	    // after the third message the selection moves to index 2. Only a LiveActivity host is
	    // scrolled.
	    notifyDataSetChanged();
	    
	    if (activity instanceof LiveActivity) {
	        ListView chatListView = ((LiveActivity) activity).getChatListView();
	  	    if (messages.size() > 0)
	  		    chatListView.setSelection(messages.size() - 1);
	    }
	    
	}
	
    public EMMessage getMessage(int position) {
        return messages.get(position);
    }

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final EMMessage message = getMessage(position);
		
		
		MessageHolder holder = null;
		// A new row finds its four views once and keeps them in a holder set as the view's tag,
		// and a recycled row reads them back from that tag.
		if (convertView == null) {
			holder = new MessageHolder();
			convertView = inflater.inflate(R.layout.row_live_message, null);
			
			holder.nickname = (TextView)convertView.findViewById(R.id.tv_nickname);
			holder.messageText = (TextView)convertView.findViewById(R.id.tv_msg);
			holder.systemText = (TextView)convertView.findViewById(R.id.tv_msg_sys);
			holder.container = (LinearLayout)convertView.findViewById(R.id.ll_msg);
			
			convertView.setTag(holder);
		}else{
			holder = (MessageHolder)convertView.getTag();
		}
		
		int lid = 0;
		
		// A missing or non-numeric LID falls back to 0, the normal case: "5" parses to 5 and later
		// picks the gift colour, while "abc" is shown as normal text.
		try {
			lid = Integer.parseInt(message.getStringAttribute("LID"));
		} catch (Exception e) {
			lid = 0;
		}
		
		// Each message must carry a text body, since any other body type fails this cast.
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
			
		if (lid == 99) {
			
			// Both branches set the visibility of the container and of the system line, because a
			// recycled row may still show whichever one the previous message used.
			holder.container.setVisibility(View.GONE);
			holder.systemText.setVisibility(View.VISIBLE);
			
			Spannable span = SmileUtils.getSmiledText(activity, holder.systemText, EmojiUtils.buildEmojiSpans(
					activity, holder.systemText, txtBody.getMessage()));
			holder.systemText.setText(span, TextView.BufferType.SPANNABLE);
			
		} else {
		
		    holder.container.setVisibility(View.VISIBLE);
		    holder.systemText.setVisibility(View.GONE);
		    
		    String nickname = "";
		
		    // If the NickName attribute cannot be read, the nickname stays empty and the line
		    // begins with the two separator spaces.
		    try {
		    	nickname = message.getStringAttribute("NickName");
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			
			String messageText = nickname + "  " + txtBody.getMessage();
			
			Spannable span = SmileUtils.getSmiledText(activity, holder.messageText, EmojiUtils.buildEmojiSpans(
					activity, holder.messageText, messageText));
			
			// 显示类型 0 普通 1 进场 3 关注 5 礼物
			if (lid == 0) {
				holder.messageText.setTextColor(activity.getResources().getColor(R.color.msg_live_normal_color));
			} else if (lid == 1) {
				holder.messageText.setTextColor(activity.getResources().getColor(R.color.msg_live_enter_color));
			} else if (lid == 3) {
				holder.messageText.setTextColor(activity.getResources().getColor(R.color.msg_live_attention_color));
			} else if (lid == 4) {
				// Value 4 uses the normal colour, the same as 0 and any value not listed here.
				holder.messageText.setTextColor(activity.getResources().getColor(R.color.msg_live_normal_color));
			} else if (lid == 5) {
				holder.messageText.setTextColor(activity.getResources().getColor(R.color.msg_live_gift_color));
			} else {
				holder.messageText.setTextColor(activity.getResources().getColor(R.color.msg_live_normal_color));
			}
		
			// The nickname is measured after the same emoji conversion as the full line. That
			// length ends a colour span that starts at 0, so only the nickname prefix takes the
			// translucent white.
			int nicknameLength = EmojiUtils.buildEmojiSpans(
					activity, holder.messageText, nickname).length();
		
			span.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.white_trans_0_6)), 0, nicknameLength,
		            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		
		    holder.messageText.setText(span, TextView.BufferType.SPANNABLE);
		    
		}
		
		return convertView;
	}


}
