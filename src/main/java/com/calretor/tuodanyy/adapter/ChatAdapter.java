/*
 * Backs the chat ListView of a single conversation. It copies the conversation's messages into an
 * array and gives each row one of 18 layouts by message type and direction; text messages are
 * further split into stickers, voice-call records, video-call records and plain text. It binds
 * every row through a cached ViewHolder. Refresh and scroll requests go through a Handler, so they
 * run in order on one thread. Binding rows also sends outgoing messages that have not been sent
 * yet, tracks upload and download progress with timers or SDK callbacks, and sends read receipts.
 * The selected-link fields are set by a text tap and read later by the shared popup menu listener.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.ChatActivity;
import com.calretor.tuodanyy.activity.ChatMapActivity;
import com.calretor.tuodanyy.activity.ContextMenu;
import com.calretor.tuodanyy.activity.ConversationActivity;
import com.calretor.tuodanyy.activity.DynamicDetailActivity;
import com.calretor.tuodanyy.activity.DynamicHotActivity;
import com.calretor.tuodanyy.activity.EditMyInfoActivity;
import com.calretor.tuodanyy.activity.GestureImageByIMActivity;
import com.calretor.tuodanyy.activity.GoodsDetailActivity;
import com.calretor.tuodanyy.activity.MeetActivity;
import com.calretor.tuodanyy.activity.MyGoodsDetailActivity;
import com.calretor.tuodanyy.activity.ShowGoodsActivity;
import com.calretor.tuodanyy.activity.ShowVideoActivity;
import com.calretor.tuodanyy.activity.UserInfoActivity;
import com.calretor.tuodanyy.activity.VIPTypeActivity;
import com.calretor.tuodanyy.activity.WebViewActivity;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.util.AppLogger;
import com.calretor.tuodanyy.util.BitmapCache;
import com.calretor.tuodanyy.util.BitmapUtil;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.DateFormatter;
import com.calretor.tuodanyy.util.DigestUtil;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.util.GifLoader;
import com.calretor.tuodanyy.util.MessageParser;
import com.calretor.tuodanyy.util.SmileUtils;
import com.calretor.tuodanyy.util.ThumbnailPaths;
import com.calretor.tuodanyy.video.VideoThumbLoader;
import com.calretor.tuodanyy.view.popup.MessageDialog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatDB;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.easemob.util.LatLng;
import com.easemob.util.TextFormater;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Lint is silenced for inflating rows without a parent and for a non-static Handler subclass that
 * keeps a reference to this adapter.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class ChatAdapter extends BaseAdapter {

    // The username passed to the constructor. It is the key for looking up the conversation, and
    // it is passed on to VoicePlayer and to the conversation list refresh once a send succeeds.
    private String conversationId;
    private String peerName;
    // Avatar of the other party, used only for received messages in one-to-one chats; group rows
    // take the avatar from each message's "Face" attribute instead.
    private String avatarUrl;
    private LayoutInflater inflater;
    // The constructor casts the context to this field, so the adapter can only be built from an
    // Activity; every intent, toast and runOnUiThread call goes through it.
    private Activity activity;

    // Holds the most recently shown link menu, so the shared menu listener can dismiss it before
    // acting on the chosen item.
    private MessageDialog popupWindow;
    private EMConversation conversation;
    // This field and the three below are written by a tap on a plain text bubble, just before the
    // link menu opens, and read by menuClickListener once the user picks an action.
    private int selectedPosition;
    private String selectedUrl;
    private String selectedPhone;
    private String selectedEmail;
    // The "userinfo" preferences file; the own user id, the own avatar ("Face") and the id used
    // for web links are all read from it.
    private SharedPreferences prefs;
    // Read once in the constructor and 0 when nothing is stored. A value of 0 makes every sticker
    // that carries a "UserID" count as received in getItemViewType.
    private int userId;

    // The 18 view-type values run from 0 to 17 with no gaps. Each one must stay below
    // getViewTypeCount, or ListView's recycler indexes out of range.
    private static final int MESSAGE_TYPE_RECV_TXT = 0;
    private static final int MESSAGE_TYPE_SENT_TXT = 1;
    private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
    private static final int MESSAGE_TYPE_RECV_IMAGE = 3;
    private static final int MESSAGE_TYPE_SENT_LOCATION = 4;
    private static final int MESSAGE_TYPE_RECV_LOCATION = 5;
    private static final int MESSAGE_TYPE_SENT_VOICE = 6;
    private static final int MESSAGE_TYPE_RECV_VOICE = 7;
    private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
    private static final int MESSAGE_TYPE_RECV_VIDEO = 9;
    private static final int MESSAGE_TYPE_SENT_FILE = 10;
    private static final int MESSAGE_TYPE_RECV_FILE = 11;

    private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 12;
    private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 13;
    private static final int MESSAGE_TYPE_SENT_VIDEO_CALL = 14;
    private static final int MESSAGE_TYPE_RECV_VIDEO_CALL = 15;
    
    private static final int MESSAGE_TYPE_RECV_EMOJI = 16;
    private static final int MESSAGE_TYPE_SENT_EMOJI = 17;

    // A snapshot of the conversation, rebuilt only by the handler's refresh; it stays null until
    // the first refresh, so getCount returns 0 until then. Every position-based method reads this
    // array, not the live conversation.
    EMMessage[] messages = null;

    // 0: 刷新列表, 1: 刷新后滚动到底部, 2: 刷新后滚动到arg1位置
    Handler handler = new Handler() {

        // Copies the conversation's current messages into a new array and then notifies the list,
        // so every row rebinds against the fresh snapshot. The loop calls the conversation's
        // getMessage for each index and ignores the results.
        private void refreshList() {
            messages = (EMMessage[]) conversation.getAllMessages().toArray(
                    new EMMessage[conversation.getAllMessages().size()]);
            for (int i = 0; i < messages.length; i++) {
                conversation.getMessage(i);
            }
            notifyDataSetChanged();
        }

        // The Handler has no explicit Looper, so these cases run on the looper of the thread that
        // built the adapter. Because the queue is first-in first-out, a rebuild (0) queued before
        // a scroll (1 or 2) always finishes before that scroll reads the array.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case 0:
                refreshList();
                break;
            // Only a ChatActivity host exposes the list, so other hosts skip scrolling. The list
            // first jumps to a fixed index and then, 100 ms later, selects the last row.
            // messages.length is read when the runnable runs, so a rebuild that happens in between
            // is picked up. An empty snapshot skips both jumps.
            case 1:
                if (activity instanceof ChatActivity) {
                    final ListView listView = ((ChatActivity) activity).getMessageList();
                    if (messages.length > 0) {
                        listView.setSelection(130);
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(messages.length - 1);
                            }
                        }, 100);
                    }
                }
                break;
            // arg1 carries the target row. scrollToPosition always queues a rebuild first, so the
            // position is applied to the refreshed data.
            case 2: {
                int position = message.arg1;
                if (activity instanceof ChatActivity) {
                    ((ChatActivity) activity).getMessageList().setSelection(position);
                }
                break;
            }
            default:
                break;
            }
        }
    };
    
    // Created once in the constructor and handed to every MessageDialog, so all link menus share
    // one handler that reads the selected* fields.
    private OnClickListener menuClickListener;

    // The chat type parameter is not stored; each row reads its chat type from its own message.
    // The own user id is cached here, so a change in preferences after construction does not reach
    // this adapter.
    public ChatAdapter(Context context, String username, String peerName, int chatType, String avatarUrl) {
        this.conversationId = username;
        this.peerName = peerName;
        this.inflater = LayoutInflater.from(context);
        this.activity = (Activity) context;
        conversation = EMChatManager.getInstance().getConversation(username);
        this.avatarUrl = avatarUrl;
        prefs = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        userId = prefs.getInt("UserID", 0);
        
        menuClickListener = new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Stays 0 if the sender id cannot be parsed, so the web page still opens, with
                // PersonID 0.
                int jumpPersonId = 0;
                // 关闭弹框
                if (popupWindow != null)
                    popupWindow.dismiss();
                
                // Each case handles one of the three rows the MessageDialog can show; any other id
                // only dismisses the popup.
                switch (v.getId()) {
                case R.id.ll_url:// 网页链接
                    // For a received message the sender id must be numeric; for example, a sender
                    // of "1234" gives PersonID 1234, while a non-numeric sender leaves 0. Sent
                    // messages use the own id from preferences.
                    EMMessage message = getMessage(selectedPosition);
                    if (message.direct == Direct.RECEIVE) {
                        try {
                            jumpPersonId = Integer.parseInt(message.getFrom());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }else{
                        jumpPersonId = prefs.getInt("UserID", 0);
                    }
                    
                    Intent intentWeb = new Intent(activity, WebViewActivity.class);
                    intentWeb.putExtra("Url", selectedUrl);
                    intentWeb.putExtra("PersonID", jumpPersonId);
                    activity.startActivity(intentWeb);
                    break;

                case R.id.ll_call:// 打电话
                    // ACTION_DIAL only fills in the dialer with the parsed number, so no call
                    // permission is needed and the user still has to confirm the call.
                    Intent intentCall = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + selectedPhone));
                    activity.startActivity(intentCall);
                    break;

                case R.id.ll_mail:// 发邮件
                    // SENDTO with a mailto URI limits the chooser to email apps. The CC, subject
                    // and body extras are set to empty strings.
                    Intent intentMail = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:"
                            + selectedEmail));
                    intentMail.putExtra(android.content.Intent.EXTRA_CC, "");
                    intentMail.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                    intentMail.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    activity.startActivity(intentMail);
                    break;
                }
            }
        };
    }

    @Override
    public int getCount() {
        // Null before the first refresh, which shows as an empty list.
        return messages == null ? 0 : messages.length;
    }

    // Requests a rebuild, but only when none is already waiting; for example, three refresh(false)
    // calls made before the handler runs produce a single rebuild. When scrollEnd is true a
    // scroll-to-end request is queued every time, and it runs after the pending rebuild.
    public void refresh(boolean scrollEnd) {
        if (!handler.hasMessages(0)) {
            handler.sendMessage(handler.obtainMessage(0));
        }
        
        if(scrollEnd)
            handler.sendMessage(handler.obtainMessage(1));
    }
    
    // Unlike refresh, this does not check for a queued rebuild, so every call adds its own rebuild
    // followed by a scroll to the last row.
    public void refreshAndScrollToEnd(){
        handler.sendMessage(handler.obtainMessage(0));
        handler.sendMessage(handler.obtainMessage(1));
    }
    
    // Queues a rebuild, then a jump to the given row. The position is carried in arg1 and checked
    // only by ListView itself.
    public void scrollToPosition(int position){
        handler.sendMessage(handler.obtainMessage(0));
        Message m = handler.obtainMessage(2);
        m.arg1 = position;
        handler.sendMessage(m);
    }

    public EMMessage getMessage(int i) {
        // Returns null when there is no snapshot or the index is past its end. Callers must pass a
        // non-negative index, because negatives are not checked.
        return messages != null && i < messages.length ? messages[i] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
    	return getMessage(position);
    }

    // The order of these checks must match createRowView, so that a recycled row always has the
    // layout its type promises.
    @Override
    public int getItemViewType(int position) {
        EMMessage message = getMessage(position);
        if (message == null) {
            return -1;
        }

        if (message.getType() == EMMessage.Type.TXT) {
            // A non-empty "pid" attribute marks a sticker, and this check comes before the
            // call-record checks.
            String pid = message.getStringAttribute("pid", "");
            if(!TextUtils.isEmpty(pid)){
                // 根据UserID判断是否为自己的消息
                String jid = message.getStringAttribute("UserID", "");
                if (!TextUtils.isEmpty(jid)) {
                    if (userId != 0 && jid.equals("" + userId)) {
                        message.direct = EMMessage.Direct.SEND;
                    } else {
                        if (!TextUtils.isEmpty(jid)) {
                            message.setFrom(jid);
                        }
                        
                        message.direct = EMMessage.Direct.RECEIVE;
                    }
                }
                
                return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_EMOJI : MESSAGE_TYPE_SENT_EMOJI;
            }else if(message.getBooleanAttribute("is_voice_call", false)){
                return message.direct == Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL : MESSAGE_TYPE_SENT_VOICE_CALL;
            }else if (message.getBooleanAttribute("is_video_call", false)) {
                return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO_CALL
                        : MESSAGE_TYPE_SENT_VIDEO_CALL;
            }
            
           // Any other text message is a normal chat bubble.
           return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
        }
        
        if (message.getType() == EMMessage.Type.IMAGE) {
            return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;

        }
        if (message.getType() == EMMessage.Type.LOCATION) {
            return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LOCATION : MESSAGE_TYPE_SENT_LOCATION;
        }
        if (message.getType() == EMMessage.Type.VOICE) {
            return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
        }
        if (message.getType() == EMMessage.Type.VIDEO) {
            return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO : MESSAGE_TYPE_SENT_VIDEO;
        }
        if (message.getType() == EMMessage.Type.FILE) {
            return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
        } else {
            // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so a null or unlisted message gets a
            // row that ListView does not recycle.
            return -1;// invalid
        }

    }

    @Override
    public int getViewTypeCount() {
        // Must be one more than the largest MESSAGE_TYPE_* value (17).
        return 18;
    }

    // Inflates the row layout for one message. A null parent means the layout params of the root
    // in each XML file are not applied at inflate time. FILE messages and any other type not
    // listed here reach the default branch and get a text row, since the attribute checks there
    // fail for them.
    private View createRowView(EMMessage message, int position) {
        View view = null;

        switch (message.getType()) {
        case LOCATION:
            view = message.direct == Direct.RECEIVE ? inflater.inflate(R.layout.row_received_location, null) : inflater
                    .inflate(R.layout.row_sent_location, null);
            break;
        case IMAGE:
            view = message.direct == Direct.RECEIVE ? inflater.inflate(R.layout.row_received_picture, null) : inflater
                    .inflate(R.layout.row_sent_picture, null);
            break;

        case VOICE:
            view = message.direct == Direct.RECEIVE ? inflater.inflate(R.layout.row_received_voice, null) : inflater
                    .inflate(R.layout.row_sent_voice, null);
            break;
        case VIDEO:
            view = message.direct == Direct.RECEIVE ? inflater.inflate(R.layout.row_received_video, null) : inflater
                    .inflate(R.layout.row_sent_video, null);
            break;
        default:
            // Text rows are chosen in the same order as getItemViewType: sticker, voice call,
            // video call, then plain text.
            String pid = message.getStringAttribute("pid", "");
            if (!TextUtils.isEmpty(pid)) {
                view = message.direct == Direct.RECEIVE ? inflater.inflate(
                        R.layout.row_received_emoji, null) : inflater
                        .inflate(R.layout.row_sent_emoji, null);
            }else if (message.getBooleanAttribute("is_voice_call", false)){
                view = message.direct == Direct.RECEIVE ? inflater.inflate(R.layout.row_received_voice_call, null) : inflater
                        .inflate(R.layout.row_sent_voice_call, null);
            }else if (message.getBooleanAttribute("is_video_call", false)){
                view = message.direct == Direct.RECEIVE ? inflater.inflate(R.layout.row_received_video_call, null) : inflater
                        .inflate(R.layout.row_sent_video_call, null);
            }else
                view = message.direct == Direct.RECEIVE ? inflater.inflate(R.layout.row_received_message, null)
                        : inflater.inflate(R.layout.row_sent_message, null);
            break;
        }
        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EMMessage message = getMessage(position);
        // getView assumes the position is inside the snapshot, because a null message would throw
        // on the first call here.
        final ChatType chatType = message.getChatType();
        // The variant without a default throws when the attribute is absent, which leaves jid
        // null. Further down, a non-empty jid is the test for a sticker row.
        String jid = null;
        try {
            jid = message.getStringAttribute("pid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The "VIP" attribute is parsed as a number. An absent or non-numeric value gives 0, which
        // means no VIP bubble and no member icon.
        int vipLevel = 0;
        try {
            vipLevel = Integer.parseInt(message.getStringAttribute("VIP"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        final ViewHolder holder;
        // A new row gets its holder filled with the view ids of its layout type. Fields a layout
        // lacks stay null. If one lookup throws inside a try, the block ends there and the later
        // fields stay null too. Recycled rows always come from the same view type, so the cached
        // holder matches them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createRowView(message, position);
            if (message.getType() == EMMessage.Type.IMAGE) {
                try {
                    // In image rows, contentText is the upload or download percentage label shown
                    // over the picture, not the message text.
                    holder.picture = ((ImageView) convertView.findViewById(R.id.iv_sendPicture));
                    holder.pictureLayout = (RelativeLayout) convertView.findViewById(R.id.rl_picture);
                    holder.memberIcon = (ImageView) convertView.findViewById(R.id.iv_member);
                    holder.avatar = ((ImageView) convertView.findViewById(R.id.iv_userhead));
                    holder.contentText = (TextView) convertView.findViewById(R.id.percentage);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                    holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
                    holder.nameText = (TextView) convertView.findViewById(R.id.tv_userid);
                } catch (Exception e) {
                }

            } else if (message.getType() == EMMessage.Type.TXT) {
                // Sticker rows reuse the picture and percentage ids, and add a separate GIF view.
                // The label is made non-clickable, so a tap does not reach any text handler.
                if(!TextUtils.isEmpty(jid)){
                    try {
                        holder.picture = (ImageView)convertView.findViewById(R.id.iv_sendPicture);
                        holder.memberIcon = (ImageView) convertView.findViewById(R.id.iv_member);
                        holder.gifImage = (GifImageView)convertView.findViewById(R.id.iv_sendgif);
                        holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                        holder.contentText = (TextView) convertView.findViewById(R.id.percentage);
                        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                        holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
                        holder.nameText = (TextView)convertView.findViewById(R.id.tv_userid);
                        holder.contentText.setClickable(false);
                    } catch (Exception e) {
                    }
                }else{
                    // Plain text rows use tv_chatcontent as contentText, and make it clickable so
                    // that bindTextMessage's link and jump handling can react to taps.
                    try {
                        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                        holder.statusIcon= (ImageView) convertView.findViewById(R.id.msg_status);
                        holder.avatar= (ImageView) convertView.findViewById(R.id.iv_userhead);
                        holder.memberIcon = (ImageView) convertView.findViewById(R.id.iv_member);
                        holder.contentText = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                        holder.nameText = (TextView)convertView.findViewById(R.id.tv_userid);
                        holder.contentText.setClickable(true);
                    } catch (Exception e) {
                    }
                    
                    // Call records draw their bubble on rl_picture, so the background code below
                    // styles pictureLayout, not the text view.
                    if (message.getBooleanAttribute("is_voice_call", false) || message.getBooleanAttribute("is_video_call", false)){
                        try {
                            holder.contentText.setClickable(false);
                            holder.pictureLayout = (RelativeLayout) convertView.findViewById(R.id.rl_picture);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (message.getType() == EMMessage.Type.VOICE) {
                try {
                    // In voice rows, picture is the speaker icon that also plays the clip, and
                    // contentText shows the duration.
                    holder.picture = ((ImageView) convertView.findViewById(R.id.iv_voice));
                    holder.memberIcon = (ImageView) convertView.findViewById(R.id.iv_member);
                    holder.avatar = ((ImageView) convertView.findViewById(R.id.iv_userhead));
                    holder.contentText = (TextView) convertView.findViewById(R.id.tv_length);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                    holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
                    holder.nameText = (TextView)convertView.findViewById(R.id.tv_userid);
                    holder.unreadIcon = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
                } catch (Exception e) {
                }

            } else if (message.getType() == EMMessage.Type.LOCATION) {
                try {
                    holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    holder.contentText = (TextView) convertView.findViewById(R.id.tv_location);
                    holder.locationLayout = (LinearLayout) convertView.findViewById(R.id.ll_location);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                    holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
                    holder.nameText = (TextView)convertView.findViewById(R.id.tv_userid);
                    holder.memberIcon = (ImageView) convertView.findViewById(R.id.iv_member);
                } catch (Exception e) {
                }
            } else if (message.getType() == EMMessage.Type.VIDEO) {
                try {
                    // Video rows put the bubble background on the FrameLayout click area; the
                    // thumbnail, size, length and status button each get their own fields.
                    holder.clickArea =(FrameLayout) convertView.findViewById(R.id.chatting_click_area);
                    holder.picture =(ImageView) convertView.findViewById(R.id.chatting_content_iv);
                    holder.memberIcon = (ImageView) convertView.findViewById(R.id.iv_member);
                    holder.avatar = ((ImageView) convertView.findViewById(R.id.iv_userhead));
                    holder.contentText = (TextView) convertView.findViewById(R.id.percentage);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                    holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
                    holder.sizeText =(TextView)convertView.findViewById(R.id.chatting_size_iv);
                    holder.lengthText =(TextView)convertView.findViewById(R.id.chatting_length_iv);
                    holder.statusButton = (ImageView)convertView.findViewById(R.id.chatting_status_btn);
                    holder.statusContainer = (LinearLayout) convertView.findViewById(R.id.container_status_btn);
                    holder.nameText = (TextView)convertView.findViewById(R.id.tv_userid);
                } catch (Exception e) {
                }

            }
            // The holder is stored on the row, so later binds of this recycled view skip the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each branch reads the bubble's padding before changing its background and writes it back
        // afterwards. A new background drawable can bring its own padding and replace the view's
        // padding. A received bubble uses the VIP style only when the VIP level is above 0 and the
        // chat is not one-to-one; a sent bubble uses it whenever the level is above 0. For
        // example, VIP "2" received in a one-to-one chat gets chatfrom_bg.
        if (message.getType() == EMMessage.Type.IMAGE){
            int paddingBottom = holder.pictureLayout.getPaddingBottom();
            int paddingTop = holder.pictureLayout.getPaddingTop();
            int paddingRight = holder.pictureLayout.getPaddingRight();
            int paddingLeft = holder.pictureLayout.getPaddingLeft();
            if (message.direct == Direct.RECEIVE) {
                if (vipLevel > 0 && message.getChatType() != ChatType.Chat) {
                    holder.pictureLayout.setBackgroundResource(R.drawable.box_vip_left);
                } else {
                    holder.pictureLayout.setBackgroundResource(R.drawable.chatfrom_bg);
                }
            } else {
                if (vipLevel > 0) {
                    holder.pictureLayout.setBackgroundResource(R.drawable.box_vip_right);
                } else {
                    holder.pictureLayout.setBackgroundResource(R.drawable.chatto_bg);
                }
            }
            holder.pictureLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else if (message.getType() == EMMessage.Type.VIDEO){
            int paddingBottom = holder.clickArea.getPaddingBottom();
            int paddingTop = holder.clickArea.getPaddingTop();
            int paddingRight = holder.clickArea.getPaddingRight();
            int paddingLeft = holder.clickArea.getPaddingLeft();
            if (message.direct == Direct.RECEIVE) {
                if (vipLevel > 0 && message.getChatType() != ChatType.Chat) {
                    holder.clickArea.setBackgroundResource(R.drawable.box_vip_left);
                } else {
                    holder.clickArea.setBackgroundResource(R.drawable.chatfrom_bg);
                }
            } else {
                if (vipLevel > 0) {
                    holder.clickArea.setBackgroundResource(R.drawable.box_vip_right);
                } else {
                    holder.clickArea.setBackgroundResource(R.drawable.chatto_bg);
                }
            }
            holder.clickArea.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else if (message.getType() == EMMessage.Type.TXT){
            // Sticker rows (jid non-empty) get no bubble background at all.
            if(TextUtils.isEmpty(jid)){
                if(message.getBooleanAttribute("is_voice_call", false) || message.getBooleanAttribute("is_video_call", false)){
                    int paddingBottom = holder.pictureLayout.getPaddingBottom();
                    int paddingTop = holder.pictureLayout.getPaddingTop();
                    int paddingRight = holder.pictureLayout.getPaddingRight();
                    int paddingLeft = holder.pictureLayout.getPaddingLeft();
                    if (message.direct == Direct.RECEIVE) {
                        if (vipLevel > 0 && message.getChatType() != ChatType.Chat) {
                            holder.pictureLayout.setBackgroundResource(R.drawable.box_vip_left);
                        } else {
                            holder.pictureLayout.setBackgroundResource(R.drawable.chatfrom_bg);
                        }
                    } else {
                        if (vipLevel > 0) {
                            holder.pictureLayout.setBackgroundResource(R.drawable.box_vip_right);
                        } else {
                            holder.pictureLayout.setBackgroundResource(R.drawable.chatto_bg);
                        }
                    }
                    holder.pictureLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }else{
                    // Plain text puts the bubble directly on the text view, so this keeps the
                    // view's own text padding.
                    int paddingBottom = holder.contentText.getPaddingBottom();
                    int paddingTop = holder.contentText.getPaddingTop();
                    int paddingRight = holder.contentText.getPaddingRight();
                    int paddingLeft = holder.contentText.getPaddingLeft();
                    if (message.direct == Direct.RECEIVE) {
                        if (vipLevel > 0 && message.getChatType() != ChatType.Chat) {
                            holder.contentText.setBackgroundResource(R.drawable.box_vip_left);
                        } else {
                            holder.contentText.setBackgroundResource(R.drawable.chatfrom_bg);
                        }
                    } else {
                        if (vipLevel > 0) {
                            holder.contentText.setBackgroundResource(R.drawable.box_vip_right);
                        } else {
                            holder.contentText.setBackgroundResource(R.drawable.chatto_bg);
                        }
                    }
                    holder.contentText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }
            }
        } else if (message.getType() == EMMessage.Type.VOICE){
            // The voice bubble is the speaker icon view itself.
            int paddingBottom = holder.picture.getPaddingBottom();
            int paddingTop = holder.picture.getPaddingTop();
            int paddingRight = holder.picture.getPaddingRight();
            int paddingLeft = holder.picture.getPaddingLeft();
            if (message.direct == Direct.RECEIVE) {
                if (vipLevel > 0 && message.getChatType() != ChatType.Chat) {
                    holder.picture.setBackgroundResource(R.drawable.box_vip_left);
                } else {
                    holder.picture.setBackgroundResource(R.drawable.chatfrom_bg);
                }
            } else {
                if (vipLevel > 0) {
                    holder.picture.setBackgroundResource(R.drawable.box_vip_right);
                } else {
                    holder.picture.setBackgroundResource(R.drawable.chatto_bg);
                }
            }
            holder.picture.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else if (message.getType() == EMMessage.Type.LOCATION){
            int paddingBottom = holder.locationLayout.getPaddingBottom();
            int paddingTop = holder.locationLayout.getPaddingTop();
            int paddingRight = holder.locationLayout.getPaddingRight();
            int paddingLeft = holder.locationLayout.getPaddingLeft();
            if (message.direct == Direct.RECEIVE) {
                if (vipLevel > 0 && message.getChatType() != ChatType.Chat) {
                    holder.locationLayout.setBackgroundResource(R.drawable.box_vip_left);
                } else {
                    holder.locationLayout.setBackgroundResource(R.drawable.chatfrom_bg);
                }
            } else {
                if (vipLevel > 0) {
                    holder.locationLayout.setBackgroundResource(R.drawable.box_vip_right);
                } else {
                    holder.locationLayout.setBackgroundResource(R.drawable.chatto_bg);
                }
            }
            holder.locationLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        

        // Set again on every bind, so a recycled row never keeps the member icon of an earlier VIP
        // message.
        if (vipLevel > 0) {
            holder.memberIcon.setVisibility(View.VISIBLE);
        } else {
            holder.memberIcon.setVisibility(View.GONE);
        }

        // The avatar source depends on the chat and the direction. Received group or room messages
        // use the per-message "Face" URL, or hide the avatar when "ShowFace" is false. Received
        // one-to-one messages use the avatar passed in. Sent messages use the own "Face" from
        // preferences. Every load is skipped once the activity is finishing, so Glide is not
        // started for an activity that is going away.
        if (message.direct == Direct.RECEIVE) {
            if(chatType == ChatType.GroupChat || chatType == ChatType.ChatRoom){
                if (!message.getBooleanAttribute("ShowFace", true)) {
                    holder.avatar.setVisibility(View.GONE);
                } else {
                    holder.avatar.setVisibility(View.VISIBLE);
                    String face = message.getStringAttribute("Face", "");
                    if (!activity.isFinishing())
                        Glide.with(activity).load(face).asBitmap().dontAnimate().dontTransform().placeholder(R.drawable.user_face).into(holder.avatar);
                }
            }else{
                if(!activity.isFinishing())
                    Glide.with(activity).load(avatarUrl).asBitmap().dontAnimate().dontTransform().placeholder(R.drawable.user_face).into(holder.avatar);
            }
        } else {
            String face = prefs.getString("Face", "");
            if(!activity.isFinishing())
                Glide.with(activity).load(face).asBitmap().dontAnimate().dontTransform().placeholder(R.drawable.user_face).into(holder.avatar);
        }

        // A new listener is set on each bind, so a recycled avatar always opens the profile for
        // the message it shows now. A sender id that is not numeric opens profile 0.
        holder.avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserInfoActivity.class);
                if (message.direct == Direct.RECEIVE) {
                    int jumpPersonId = 0;
                    try {
                        jumpPersonId = Integer.parseInt(message.getFrom());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("PersonID", jumpPersonId);
                } else {
                    intent.putExtra("PersonID", userId);
                }
                intent.putExtra("IsOnlyData", true);
                activity.startActivity(intent);
            }
        });

        // 如果是群聊，显示发送方的昵称
        if ((chatType == ChatType.GroupChat || chatType == ChatType.ChatRoom)
                && message.direct == EMMessage.Direct.RECEIVE) {
            // Long-pressing a group member's avatar inserts an @-mention of their "NickName" into
            // the ChatActivity input. In chat rooms the press is consumed but does nothing.
            holder.avatar.setOnLongClickListener(new OnLongClickListener() {
               @Override
               public boolean onLongClick(View v) {
                   if (chatType == ChatType.GroupChat){
                       if (activity instanceof ChatActivity){
                           try {
                            ((ChatActivity)activity).insertAtMention(message.getStringAttribute("NickName"));
                       } catch (EaseMobException e) {
                           e.printStackTrace();
                       }
                       }
                   }
                   return true;
               }
           });
            // Group senders are labelled with their nickname, with emoji spans applied. If the
            // attribute is absent, the exception is logged and the label keeps its earlier text.
            holder.nameText.setVisibility(View.VISIBLE);
            try {
                holder.nameText.setText(EmojiUtils.buildEmojiSpans(activity, holder.nameText, message.getStringAttribute("NickName")));
            } catch (EaseMobException e1) {
                e1.printStackTrace();
            }
        } else {
            // 消息方向是接收的
            if (message.direct == EMMessage.Direct.RECEIVE) {
                // One-to-one received rows hide the name label. Sent rows leave it as their layout
                // defines it.
                holder.nameText.setVisibility(View.GONE);
            }
        }

        // Delivery and read labels apply only to sent one-to-one messages. They are looked up on
        // each bind and checked for null, because not every sent layout has them. When a message
        // is acked, "read" shows and "delivered" is hidden; otherwise "read" is hidden and
        // "delivered" follows isDelivered.
        if (message.direct == EMMessage.Direct.SEND && chatType != ChatType.GroupChat && chatType != ChatType.ChatRoom) {
            // 获取对方是否在消息送达后回执来显示view
            holder.ackText = (TextView)convertView.findViewById(R.id.tv_ack);
            holder.deliveredText = (TextView) convertView.findViewById(R.id.tv_delivered);
            if (holder.ackText != null){
            	if(message.isAcked){
            	    if(holder.deliveredText != null)
            	        holder.deliveredText.setVisibility(View.INVISIBLE);
            		holder.ackText.setVisibility(View.VISIBLE);
            	}else{
            		holder.ackText.setVisibility(View.INVISIBLE);
            		if(holder.deliveredText != null){
            		    if(message.isDelivered){
                            holder.deliveredText.setVisibility(View.VISIBLE);
                        }else{
                            holder.deliveredText.setVisibility(View.INVISIBLE);
                        }
                    }
            	}
            }
            
        } else {
            // 单聊中接收的未读消息，发送已读回执
            if(!message.isAcked && chatType != ChatType.GroupChat && chatType != ChatType.ChatRoom 
                    && !message.getBooleanAttribute("is_voice_call", false)
                    && !message.getBooleanAttribute("is_video_call", false)
                    && message.getType() != EMMessage.Type.VOICE && message.getType() != EMMessage.Type.IMAGE
                    && message.getType() != EMMessage.Type.VIDEO){
                // Reached only for received one-to-one messages that are not yet acked and are not
                // call records, voice, image or video; in practice that means text and location.
                // Image and video are acked when opened, in the thumbnail click handlers. Setting
                // isAcked stops the receipt from being sent again on later binds. If sending
                // fails, isAcked stays false, so the next bind tries again.
                try {
                    // 不是通话记录
                    // 告知对方已读这条消息
                    EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                    message.isAcked = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
               
        }

        // The type-specific binding runs after the shared avatar, name and receipt setup, so it
        // can override the visibility of those shared views.
        switch (message.getType()) {
        // 根据消息type显示item
        case LOCATION: // 位置消息
            bindLocationMessage(message, holder, position, convertView);
            break;
        case IMAGE: // 图片消息
            bindImageMessage(message, holder, position, convertView);
            break;
        case VOICE: // 语音消息
            bindVoiceMessage(message, holder, position, convertView);
            break;
        case VIDEO: // 视频消息
            bindVideoMessage(message, holder, position, convertView);
            break;
        case TXT: // 文本消息
            // The attribute is read again with a default, so a text message without "pid" gives an
            // empty string here instead of an exception.
            jid = message.getStringAttribute("pid", "");
            if(!TextUtils.isEmpty(jid)){       
                bindEmojiMessage(message, holder, position, convertView);
            }else {
                if(message.getBooleanAttribute("is_voice_call", false) || message.getBooleanAttribute("is_video_call", false)){
                    bindPlainTextMessage(message, holder, position);
                } else {
                    bindTextMessage(message, holder, position);
                }
            }
            break;
        default:
            // not supported
        }

        // Only sent rows have a status icon. Tapping it after a failed send asks whether to resend
        // the message at this adapter position.
        if (message.direct == EMMessage.Direct.SEND) {
            holder.statusIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showResendDialog(position);
                }
            });
        }

        // The first row always shows its time. Each later row shows its time only when
        // DateUtils.isCloseEnough says it is far enough from the row before it; the row before is
        // always in the snapshot because the position is above 0.
        TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);

        if (position == 0) {
            timestamp.setText(DateFormatter.formatRelativeTime(message.getMsgTime()));
            timestamp.setVisibility(View.VISIBLE);
        } else {
            // 两条消息时间离得如果稍长，显示时间
            EMMessage prevMessage = getMessage(position - 1);
            if (DateUtils.isCloseEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
                timestamp.setVisibility(View.GONE);
            } else {
                timestamp.setText(DateFormatter.formatRelativeTime(message.getMsgTime()));
                timestamp.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }
    
    @SuppressLint("NewApi")
    private void showResendDialog(final int position) {
        // On confirm, the resend is delegated to the static ChatActivity.instance with the same
        // position, which must index the same snapshot the row was drawn from.
        AlertDialog.Builder dialogBuilder = CommonUtils.createAlertDialogBuilder(activity);
        dialogBuilder.setMessage(R.string.confirm_resend).setTitle(R.string.resend)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 重发消息
                        ChatActivity.instance.resendMessage(position);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder.create().show();
    }

    /**
     * 文本消息
     * 
     * @param message
     * @param holder
     * @param position
     */
    private void bindTextMessage(final EMMessage message, final ViewHolder holder, final int position) {
        // Emoji spans are built first and smiley spans are added on top; the result is set as
        // SPANNABLE so the spans stay active.
        final TextMessageBody txtBody = (TextMessageBody) message.getBody();
        Spannable span = SmileUtils.getSmiledText(activity, holder.contentText, EmojiUtils.buildEmojiSpans(activity, holder.contentText, txtBody.getMessage()));
        // 设置内容
        holder.contentText.setText(span, BufferType.SPANNABLE);
        // Long press opens ContextMenu for result code 3 and passes the row position and the type
        // ordinal, so the activity can tell which message and which action set to use.
        holder.contentText.setOnLongClickListener(new OnLongClickListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onLongClick(View v) {
                activity.startActivityForResult(
                        (new Intent(activity, ContextMenu.class)).putExtra("position", position).putExtra("type",
                                EMMessage.Type.TXT.ordinal()), 3);
                return true;
            }
        });
        // Only sent messages show status. SUCCESS hides both indicators, FAIL shows the retry
        // icon, and INPROGRESS leaves them unchanged. Any other status means the message has not
        // been sent yet, so it is sent from here on its first bind.
        if (message.direct == EMMessage.Direct.SEND) {
            switch (message.status) {
            case SUCCESS: // 发送成功
                holder.progressBar.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                break;
            case FAIL: // 发送失败
                holder.progressBar.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.VISIBLE);
                break;
            case INPROGRESS: // 发送中
                break;
            default:
                sendMessage2(message, holder);
            }
        }
        try {
            // A jump message carries a numeric type in "jid", a target in "tid" and a title in
            // "tname". If "jid" is not numeric, the outer catch ends the method, and this row gets
            // no new click listener.
            final int jumpType = Integer.parseInt(message.getStringAttribute("jid", "0"));
            final String targetId = message.getStringAttribute("tid", "");
            final String targetName = message.getStringAttribute("tname", "");

            holder.contentText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int jumpPersonId = 0;
                    // Positive jump types open a fixed screen: 1 a user profile with tid as the
                    // id, 2 a web page with tid as the URL, 3 profile editing, 4 and 12 a dynamic
                    // detail (Show_type 0 or 1), 5 a tag list titled tname, 6 and 7 the Meet list,
                    // 8 VIP, 9 goods, 10 a goods detail, and 11 own goods. Types above 12 do
                    // nothing. A non-numeric tid for types 4, 5, 10 or 12 is caught, and nothing
                    // opens.
                    if (jumpType > 0) {
                        try {
                        if (jumpType == 1) {// 个人主页
                            try {
                                // Unlike the other numeric targets, a bad id here does not cancel
                                // the jump; the profile opens with PersonID 0.
                                jumpPersonId = Integer.parseInt(targetId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent intentUser = new Intent(activity, UserInfoActivity.class);
                            intentUser.putExtra("PersonID", jumpPersonId);
                            activity.startActivity(intentUser);
                        } else if (jumpType == 2) {// 网页链接
                            // Same sender rule as the popup's web action: the numeric sender id
                            // for received messages, and the own id for sent ones.
                            if (message.direct == Direct.RECEIVE) {
                                try {
                                    jumpPersonId = Integer.parseInt(message.getFrom());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                jumpPersonId = prefs.getInt("UserID", 0);
                            }
                            
                            Intent intentWeb = new Intent(activity, WebViewActivity.class);
                            intentWeb.putExtra("Url", targetId);
                            intentWeb.putExtra("PersonID", jumpPersonId);
                            activity.startActivity(intentWeb);
                        } else if (jumpType == 3) {// 个人资料编辑
                            Intent intentHead = new Intent(activity, EditMyInfoActivity.class);
                            activity.startActivity(intentHead);
                        } else if (jumpType == 4) {// 指定动态
                            Intent intentDetail = new Intent(activity, DynamicDetailActivity.class);
                            intentDetail.putExtra("Show_type", 0);
                            intentDetail.putExtra("TopicId", Integer.parseInt(targetId));
                            activity.startActivity(intentDetail);
                        } else if (jumpType == 5) {// 话题动态
                            Intent intentTitle = new Intent(activity, DynamicHotActivity.class);
                            intentTitle.putExtra("Tagid", Integer.parseInt(targetId));
                            intentTitle.putExtra("Title", targetName);
                            activity.startActivity(intentTitle);
                        }else if (jumpType == 6){//推荐用户列表
                            Intent intentMeet = new Intent(activity, MeetActivity.class);
                            intentMeet.putExtra("Meet_type", 3);
                            activity.startActivity(intentMeet);
                        }else if (jumpType == 7){//推荐用户列表
                            Intent intentMeet = new Intent(activity, MeetActivity.class);
                            intentMeet.putExtra("Meet_type", 4);
                            activity.startActivity(intentMeet);
                        }else if(jumpType == 8){//VIP页面
                            Intent intentVIP = new Intent(activity, VIPTypeActivity.class);
                            activity.startActivity(intentVIP);
                        }else if (jumpType == 9) {//商品列表
                           Intent intentGoods = new Intent(activity, ShowGoodsActivity.class);
                           activity.startActivity(intentGoods);
                        } else if (jumpType == 10) {//商品详情
                            Intent intentGoodsDetail = new Intent(activity, GoodsDetailActivity.class);
                            intentGoodsDetail.putExtra("GoodsID", Integer.parseInt(targetId));
                            activity.startActivity(intentGoodsDetail);
                        }else if (jumpType == 11) {//我的商品
                            Intent intentMyKeep = new Intent(activity, MyGoodsDetailActivity.class);
                            intentMyKeep.putExtra("TypeId", 1);
                            activity.startActivity(intentMyKeep);
                        } else if (jumpType == 12) {// 动态详情
                            Intent intentVoice = new Intent(activity, DynamicDetailActivity.class);
                            intentVoice.putExtra("Show_type", 1);
                            intentVoice.putExtra("TopicId", Integer.parseInt(targetId));
                            activity.startActivity(intentVoice);
                        }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {// 普通页面的文字、电话、邮箱跳转
                        // With no jump type, the tap looks for a URL, phone number and email in
                        // the text. Whichever are found are kept for menuClickListener. If none
                        // are found, nothing happens.
                        selectedPosition = position;
                        selectedUrl = MessageParser.parseUrl(txtBody.getMessage());
                        selectedPhone = MessageParser.parsePhone(txtBody.getMessage());
                        selectedEmail = MessageParser.parseEmail(txtBody.getMessage());

                        if (!TextUtils.isEmpty(selectedUrl) || !TextUtils.isEmpty(selectedPhone)
                                || !TextUtils.isEmpty(selectedEmail)) {

                            // 隐藏键盘
                            CommonUtils.hideSoftInput(activity);

                            // 实例化popupWindow自定义样式
                            popupWindow = new MessageDialog(activity, menuClickListener);

                            // 获取网页、电话、邮箱链接的可见性
                            popupWindow.setUrlVisibility(selectedUrl);
                            // Each setter is given the parsed value; a row whose value is empty is
                            // presumably hidden.
                            popupWindow.setCallVisibility(selectedPhone);
                            popupWindow.setMailVisibility(selectedEmail);

                            // 显示在屏幕底部
                            popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 普通文本消息
     * 
     * @param message
     * @param holder
     * @param position
     */
    private void bindPlainTextMessage(EMMessage message, final ViewHolder holder, final int position) {
        // Call records show the raw text with no emoji spans, no tap actions and no send-status
        // handling; only the long-press menu is attached.
        TextMessageBody txtBody = (TextMessageBody) message.getBody();
        holder.contentText.setText(txtBody.getMessage());
        holder.contentText.setOnLongClickListener(new OnLongClickListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onLongClick(View v) {
                activity.startActivityForResult(
                        (new Intent(activity, ContextMenu.class)).putExtra("position", position).putExtra("type",
                                EMMessage.Type.TXT.ordinal()), 3);
                return true;
            }
        });
        
    }

    /**
     * 图片消息
     * 
     * @param message
     * @param holder
     * @param position
     * @param convertView
     */
    private void bindImageMessage(final EMMessage message, final ViewHolder holder, final int position, final View convertView) {

        // The progress bar is tagged with the row position that it currently shows.
        holder.progressBar.setTag(position);
        holder.picture.setOnLongClickListener(new OnLongClickListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onLongClick(View v) {
                activity.startActivityForResult(
                        (new Intent(activity, ContextMenu.class)).putExtra("position", position).putExtra("type",
                                EMMessage.Type.IMAGE.ordinal()), 3);
                return true;
            }
        });

        // A received image that is still downloading shows a placeholder and gets a download
        // callback. Otherwise the placeholder is shown and the thumbnail is derived from the local
        // file path, if there is one. The early return skips the send-status code below, which
        // applies only to sent images.
        if (message.direct == EMMessage.Direct.RECEIVE) { // 接收的消息
            if (message.status == EMMessage.Status.INPROGRESS) {
                holder.picture.setImageResource(R.drawable.default_image);
                showDownloadProgress(message, holder);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.GONE);
                holder.picture.setImageResource(R.drawable.default_image);
                ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
                if (imgBody.getLocalUrl() != null) {
                    String filePath = imgBody.getLocalUrl();
                    String thumbnailPath = ThumbnailPaths.toThumbnailPath(filePath);
                    loadImageThumbnail(thumbnailPath, holder.picture, filePath, imgBody.getRemoteUrl(), message);
                }
            }

            return;
        }

        // 发送的消息
       String filePath = ((ImageMessageBody) message.getBody()).getLocalUrl();
       String remotePath = null;
       if(new File(filePath).exists()) {
           remotePath = null;
       }else {
           remotePath = "chat/image/";
       }
        String thumbnailPath = ThumbnailPaths.toThumbnailPath(filePath);
        loadImageThumbnail(thumbnailPath, holder.picture, filePath, remotePath, message);
        // Recycled holders may still own a polling timer for the message they showed before.
        // Cancelling it stops that older message from writing its progress into this row.
        if (holder.timer != null)
            holder.timer.cancel();
        switch (message.status) {
        case SUCCESS:
            holder.progressBar.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.GONE);
            break;
        case FAIL:
            holder.progressBar.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            break;
        case INPROGRESS:
            // Polls every 500 ms, starting at once, on the Timer's own thread. The UI changes are
            // posted to the main thread. Each tick shows message.progress, so 40 shows "40%". The
            // timer stops itself on SUCCESS or FAIL, or when the activity is finishing.
            final Timer timer = new Timer();
            holder.timer = timer;
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (activity.isFinishing()) {
                        timer.cancel();
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.contentText.setVisibility(View.VISIBLE);
                            holder.contentText.setText(message.progress + "%");
                            if (message.status == EMMessage.Status.SUCCESS) {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.contentText.setVisibility(View.GONE);
                                timer.cancel();
                            } else if (message.status == EMMessage.Status.FAIL) {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.contentText.setVisibility(View.GONE);
                                holder.statusIcon.setVisibility(View.VISIBLE);
                                CommonUtils.showToast(activity, activity.getString(R.string.send_fail)
                                        + activity.getString(R.string.connect_failuer_toast));
                                timer.cancel();
                            }

                        }
                    });
                }
            }, 0, 500);

            break;
        default:
            // An unsent image starts uploading here, and its progress is shown by
            // sendImageMessage's callbacks, not the timer.
            sendImageMessage(message, holder);
        }

    }
    
    private void bindEmojiMessage(EMMessage message, ViewHolder holder, final int position, View convertView){
        // Sticker layouts may lack a progress bar, so it is checked for null before it is tagged.
        if(holder.progressBar != null){
            holder.progressBar.setTag(position);
        }
        
        // Both the static and the GIF view open the same IMAGE-type context menu, because only one
        // of them is visible at a time.
        holder.picture.setOnLongClickListener(new OnLongClickListener() {
                    
                    @SuppressLint("NewApi")
                    @Override
                    public boolean onLongClick(View v) {
                        activity.startActivityForResult(
                                (new Intent(activity, ContextMenu.class)).putExtra("position", position).putExtra("type",
                                        EMMessage.Type.IMAGE.ordinal()), 3);
                        return true;
                    }
                });
        
        holder.gifImage.setOnLongClickListener(new OnLongClickListener() {
            
            @SuppressLint("NewApi")
            @Override
            public boolean onLongClick(View v) {
                activity.startActivityForResult(
                        (new Intent(activity, ContextMenu.class)).putExtra("position", position).putExtra("type",
                                EMMessage.Type.IMAGE.ordinal()), 3);
                return true;
            }
        });
        
        String pid = message.getStringAttribute("pid", "");
        String eid = message.getStringAttribute("eid", "");
        
        // Stickers are drawn as squares a quarter of the screen width; on a 1080 px wide screen
        // that is 270 by 270.
        holder.picture.getLayoutParams().width = CommonUtils.getScreenWidth(activity) / 4;
        holder.picture.getLayoutParams().height = CommonUtils.getScreenWidth(activity) / 4;
        holder.gifImage.getLayoutParams().width = CommonUtils.getScreenWidth(activity) / 4;
        holder.gifImage.getLayoutParams().height = CommonUtils.getScreenWidth(activity) / 4;
        // The remote address joins a base URL, taken from the "tuodanyy.server" system property or
        // a built-in default, with "emoji/", pid and eid.
        String emojiUrl = System.getProperty("tuodanyy.server", "http://img1.emoji-host.example/") + "emoji/" + pid + "/" + eid;
        // Downloaded stickers sit under a per-user folder named by a digest of "tdyy_" plus the
        // user id, followed by pid and eid. The local file is preferred, and the remote URL is
        // used when the file does not exist.
        String localPath = AppPaths.basePath + DigestUtil.digest("tdyy_" + MyApplication.getInstance().getUserIdString()) + "/" +
                             pid + "/" + eid;
        String localUrl = "file://" + localPath;
        
        // 本地没有表情文件时使用网络地址
        if(!new File(localPath).exists()){
            localUrl = emojiUrl;
        }
        
        // Received stickers only switch the progress views by status; there is no default case, so
        // any other status leaves them as they were. A file name ending in "gif" is loaded as an
        // animation into the GIF view, and anything else as a still image.
        if (message.direct == Direct.RECEIVE) { // 接收的消息
            switch (message.status) {
            case SUCCESS:
                holder.progressBar.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.GONE);
                break;
            case FAIL:
                holder.progressBar.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.GONE);
                break;
            case INPROGRESS:
                
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.VISIBLE);
            }
            if (eid.endsWith("gif")) {
                holder.picture.setVisibility(View.GONE);
                holder.gifImage.setVisibility(View.VISIBLE);
                if(!activity.isFinishing())
                    Glide.with(activity).load(localUrl).asGif().dontAnimate().dontTransform().into(holder.gifImage);
            }else{
                holder.picture.setVisibility(View.VISIBLE);
                holder.gifImage.setVisibility(View.GONE);
                if(!activity.isFinishing())
                    Glide.with(activity).load(localUrl).dontAnimate().dontTransform().into(holder.picture);
            }
        } else {
            // Sent stickers never show a percentage. An unsent sticker is sent here, just like a
            // text message.
            holder.contentText.setVisibility(View.GONE);
            switch (message.status) {
            case SUCCESS:
                holder.progressBar.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                break;
            case FAIL:
                holder.progressBar.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.VISIBLE);
                break;
            case INPROGRESS:
                break;
            default:
                sendMessage2(message, holder);
            }
            if(eid.endsWith("gif")){
                holder.picture.setVisibility(View.GONE);
                holder.gifImage.setVisibility(View.VISIBLE);
                
                // A local GIF is decoded straight from disk. If decoding fails, the null drawable
                // clears the view.
                if(new File(localPath).exists()){
                    GifDrawable gifDrawable = null;
                    try {
                        gifDrawable = new GifDrawable(localPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    
                    holder.gifImage.setImageDrawable(gifDrawable);
                } else {
                    // This branch is reached only when the local file is absent, so localUrl
                    // already holds the remote URL that was chosen above.
                    GifLoader loader = new GifLoader();
                    loader.displayGif(localUrl, holder.gifImage, new GifLoader.GifLoadListener() {
                        
                        @Override
                        public void onGifLoaded(GifDrawable resource, ImageView imageView,
                                String url) {
                            imageView.setImageDrawable(resource);
                        }
                    });
                }
            } else{
                holder.picture.setVisibility(View.VISIBLE);
                holder.gifImage.setVisibility(View.GONE);
                if(!activity.isFinishing())
                    Glide.with(activity).load(localUrl).asBitmap().dontAnimate().dontTransform().into(holder.picture);
            }
        }
    }
    
    

    /**
     * 视频消息
     * 
     * @param message
     * @param holder
     * @param position
     * @param convertView
     */
    private void bindVideoMessage(final EMMessage message, final ViewHolder holder, final int position,
            View convertView) {
        // The thumbnail may be loaded here and again further down. The received branch puts the
        // placeholder back and then reloads the thumbnail over it.
        final VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
        String localThumb = videoBody.getLocalThumb();

        holder.picture.setOnLongClickListener(new OnLongClickListener() {
            
            @SuppressLint("NewApi")
            @Override
            public boolean onLongClick(View v) {
                activity.startActivityForResult(
                        (new Intent(activity, ContextMenu.class)).putExtra("position", position).putExtra("type",
                                EMMessage.Type.VIDEO.ordinal()), 3);
                return true;
            }
        });
        
        if (localThumb != null) {
            loadVideoThumbnail(localThumb, holder.picture, videoBody.getThumbnailUrl(), message);
        }
        
        // Only a positive length is formatted; otherwise the length label keeps its previous text.
        if (videoBody.getLength() > 0) {
            String time = DateUtils.toTimeBySecond(videoBody.getLength());
            holder.lengthText.setText(time);
        }
        
        holder.statusButton.setImageResource(R.drawable.btn_video_pic);

        // Received videos show the size declared in the message. Sent videos show the real size of
        // the local file, and only when that file exists.
        if (message.direct == EMMessage.Direct.RECEIVE) {
            if (videoBody.getVideoFileLength() > 0) {
                String size = TextFormater.getDataSize(videoBody.getVideoFileLength());
                holder.sizeText.setText(size);
            }
        } else {
            if (videoBody.getLocalUrl() != null && new File(videoBody.getLocalUrl()).exists()) {
                String size = TextFormater.getDataSize(new File(videoBody.getLocalUrl()).length());
                holder.sizeText.setText(size);
            }
        }
        if (message.direct == EMMessage.Direct.RECEIVE) {
            System.err.println("it is receive msg");
            // While a received video is downloading, the placeholder stays up and
            // showDownloadProgress refreshes the list once the download finishes.
            if (message.status == EMMessage.Status.INPROGRESS) {
                System.err.println("!!!! back receive");
                holder.picture.setImageResource(R.drawable.default_image);
                showDownloadProgress(message, holder);
            } else {
                System.err.println("!!!! not back receive, show image directly");
                holder.picture.setImageResource(R.drawable.default_image);
                if (localThumb != null) {
                    loadVideoThumbnail(localThumb, holder.picture, videoBody.getThumbnailUrl(), message);
                }
            }

            return;
        }

        // until here, handle sent video
        holder.progressBar.setTag(position);
        // As with images, a timer left from an earlier bind of this holder is cancelled before any
        // new one starts.
        if (holder.timer != null)
            holder.timer.cancel();
        switch (message.status) {
        case SUCCESS:
            holder.progressBar.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.GONE);
            break;
        case FAIL:
            holder.progressBar.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            break;
        case INPROGRESS:
            // The same 500 ms polling as for sent images, reading the message's progress and
            // status.
            final Timer timer = new Timer();
            holder.timer = timer;
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (activity.isFinishing()) {
                        timer.cancel();
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.contentText.setVisibility(View.VISIBLE);
                            holder.contentText.setText(message.progress + "%");
                            if (message.status == EMMessage.Status.SUCCESS) {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.contentText.setVisibility(View.GONE);
                                timer.cancel();
                            } else if (message.status == EMMessage.Status.FAIL) {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.contentText.setVisibility(View.GONE);
                                holder.statusIcon.setVisibility(View.VISIBLE);
                                CommonUtils.showToast(activity, activity.getString(R.string.send_fail)
                                        + activity.getString(R.string.connect_failuer_toast));
                                timer.cancel();
                            }

                        }
                    });
                }
            }, 0, 500);

            break;
        default:
            // Unsent videos use the same upload path as images, which shows a percentage while
            // sending.
            sendImageMessage(message, holder);
        }

    }
    
    /**
     * 语音消息
     * 
     * @param message
     * @param holder
     * @param position
     * @param convertView
     */
    private void bindVoiceMessage(final EMMessage message, final ViewHolder holder, final int position,
            View convertView) {
        // The duration is shown in seconds with a trailing double quote; a length of 7 shows as
        // 7".
        VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
        //时长
        holder.contentText.setText(voiceBody.getLength() + "\"");
        
        // VoicePlayer does the playback on tap. It receives the unread icon and this adapter, and
        // a new one is attached on every bind.
        holder.picture.setOnClickListener(new VoicePlayer(message, holder.picture, holder.unreadIcon, this,
                activity, conversationId));
        
        holder.picture.setOnLongClickListener(new OnLongClickListener() {
            
            @SuppressLint("NewApi")
            @Override
            public boolean onLongClick(View v) {
                activity.startActivityForResult(
                        (new Intent(activity, ContextMenu.class)).putExtra("position", position).putExtra("type",
                                EMMessage.Type.VOICE.ordinal()), 3);
                return true;
            }
        });
        
        // This cast requires the host to be a ChatActivity. The speaker icon animates only while
        // VoicePlayer.playing is true and the activity's draftText holds this message's id.
        // Otherwise it shows a static icon for the bubble's direction.
        if (((ChatActivity) activity).draftText != null && ((ChatActivity) activity).draftText.equals(message.getMsgId()) && VoicePlayer.playing){
            if (message.direct == EMMessage.Direct.RECEIVE) {
                holder.picture.setImageResource(R.drawable.voice_from_icon);
            } else {
                holder.picture.setImageResource(R.drawable.voice_to_icon);
            }
            // The voice_from_icon and voice_to_icon resources must be animation drawables, or this
            // cast fails.
            AnimationDrawable voiceAnimation = (AnimationDrawable) holder.picture.getDrawable();
            voiceAnimation.start();
        } else {
            if (message.direct == EMMessage.Direct.RECEIVE) {
                holder.picture.setImageResource(R.drawable.chatfrom_voice_playing);
            } else {
                holder.picture.setImageResource(R.drawable.chatto_voice_playing);
            }
        }
        if (message.direct == EMMessage.Direct.RECEIVE) {
            // A received voice clip shows its unread dot until it is acked.
            if (message.isAcked) {
                holder.unreadIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.unreadIcon.setVisibility(View.VISIBLE);
            }
            System.err.println("it is receive msg");
            if (message.status == EMMessage.Status.INPROGRESS) {
                // While a received clip downloads, the spinner stays visible. On success it is
                // hidden and the list rebinds; on error it is only hidden.
                holder.progressBar.setVisibility(View.VISIBLE);
                System.err.println("!!!! back receive");
                ((FileMessageBody) message.getBody()).setDownloadCallback(new EMCallBack() {

                    @Override
                    public void onSuccess() {

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                holder.progressBar.setVisibility(View.INVISIBLE);
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String message) {

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                holder.progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                });
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
            }

            return;
        }

        // Sent voice messages follow the same status rule as text, including sending right away
        // when the status is not yet set.
        switch (message.status) {
        case SUCCESS:
            holder.progressBar.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.GONE);
            break;
        case FAIL:
            holder.progressBar.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            break;
        case INPROGRESS:
            break;
        default:
            sendMessage2(message, holder);
            break;
        }
    }

    /**
     * 位置消息
     * 
     * @param message
     * @param holder
     * @param position
     * @param convertView
     */
    private void bindLocationMessage(final EMMessage message, final ViewHolder holder, final int position,
            View convertView) {
        // The address label is looked up on the row each time, not taken from the holder; tapping
        // it opens the map at the message's coordinates.
        TextView locationView = ((TextView) convertView.findViewById(R.id.tv_location));
        LocationMessageBody locBody = (LocationMessageBody) message.getBody();
        locationView.setText(locBody.getAddress());
        LatLng loc = new LatLng(locBody.getLatitude(), locBody.getLongitude());
        locationView.setOnClickListener(new LocationClickListener(loc, locBody.getAddress()));
        
        locationView.setOnLongClickListener(new OnLongClickListener() {
            
            @SuppressLint("NewApi")
            @Override
            public boolean onLongClick(View v) {
                activity.startActivityForResult(
                        (new Intent(activity, ContextMenu.class)).putExtra("position", position).putExtra("type",
                                EMMessage.Type.LOCATION.ordinal()), 3);
                // Returning false leaves the long press unconsumed, so the map click listener can
                // also fire when the finger lifts.
                return false;
            }
        });
        
        // Received locations have no status views to update.
        if (message.direct != EMMessage.Direct.RECEIVE) {
            switch (message.status) {
            case SUCCESS:
                holder.progressBar.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                break;
            case FAIL:
                holder.progressBar.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.VISIBLE);
                break;
            case INPROGRESS:
                break;
            default:
                sendMessage2(message, holder);
            }
            return;
        }
    }
    
    // Shows the spinner and hides the retry icon, then hands the message to the SDK. Both the
    // success and the error callback go to updateSendStatus, which decides the outcome from
    // message.status. If sendMessage throws, the exception is only logged and the spinner stays
    // visible.
    public void sendMessage2(final EMMessage message, final ViewHolder holder) {
        try {
            holder.statusIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                
                @Override
                public void onSuccess() {
                    updateSendStatus(message, holder);
                }
                
                @Override
                public void onError(int code, String error) {
                    updateSendStatus(message, holder);
                }
                
                @Override
                public void onProgress(int progress, String status) {
                    
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示下载进度
     * 
     * @param message
     * @param holder
     */
    private void showDownloadProgress(final EMMessage message, final ViewHolder holder) {
        // The callback is set on the message body, so it fires for the download that is running
        // now. Progress and the hiding of the progress views apply only to images; for other file
        // types only the list refresh on success has an effect. Errors change nothing on screen.
        System.err.println("!!! show download image progress");
        ((FileMessageBody) message.getBody()).setDownloadCallback(new EMCallBack() {

            @Override
            public void onSuccess() {

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (message.getType() == EMMessage.Type.IMAGE) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.contentText.setVisibility(View.GONE);
                        }
                        notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onProgress(final int progress, String status) {
                if (message.getType() == EMMessage.Type.IMAGE) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            holder.contentText.setText(progress + "%");
                        }
                    });
                }
            }

        });
    }

    // Caches the child views of one row. Each message type fills only the fields its layout has,
    // so code must read only the fields that its own type sets. The timer belongs to the row and
    // is cancelled whenever the row is bound again.
    public static class ViewHolder {
        ImageView picture;
        ImageView memberIcon;
        GifImageView gifImage;
        TextView  contentText;
        LinearLayout locationLayout;
        RelativeLayout pictureLayout;
        ProgressBar progressBar;
        ImageView statusIcon;
        ImageView avatar;
        TextView nameText;
        ImageView statusButton;
        TextView lengthText;
        TextView sizeText;
        LinearLayout statusContainer;
        /**
         * Present only in voice rows, where it holds the unread dot.
         */
        ImageView unreadIcon; // 语音未读图标
        TextView ackText;
        TextView deliveredText;
        FrameLayout clickArea;
        /**
         * The progress polling timer of the sent image or video this row shows, if it is still
         * running.
         */
        Timer timer;
    }

    /**
     * load image thumbnail into image view
     * 
     * @param thumbernailPath
     * @param iv
     * @param imagePath
     * @param remoteDir
     * @param message
     * @return always true
     */
    private boolean loadImageThumbnail(final String thumbernailPath, final ImageView iv, final String imagePath, String remoteDir,
            final EMMessage message) {
        // A tap collects every image message in the snapshot, in order, and finds the index of
        // this one. For example, with images at rows 2, 5 and 9 and a tap on row 5, the viewer
        // gets three messages and position 1. Message ids are compared with ==, which compares
        // references.
        iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<EMMessage> imgMsg = new ArrayList<EMMessage>();
                int currentPositon = -1;
                boolean isFounded = false;
                for(int i = 0; i < messages.length; i++) {
                    EMMessage msg = messages[i];
                    if(msg.getType() == EMMessage.Type.IMAGE) {
                        imgMsg.add(msg);
                        if(!isFounded) {
                            currentPositon++;
                            if(msg.getMsgId() == message.getMsgId()) {
                                isFounded = true;
                            }
                        }
                    }
                }
                
                    Intent intent = new Intent(activity, GestureImageByIMActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", currentPositon);
                    bundle.putParcelableArrayList("Messages", imgMsg);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                
                    // Opening a received one-to-one image counts as reading it, so the read
                    // receipt is sent here rather than in getView.
                    if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked
                            && message.getChatType() != ChatType.GroupChat && message.getChatType() != ChatType.ChatRoom) {
                        try {
                            EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                            message.isAcked = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            }
        });
        // A cached bitmap is shown right away. Otherwise it is loaded in the background, keyed by
        // the thumbnail path.
        Bitmap bitmap = BitmapCache.getInstance().get(thumbernailPath);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
            iv.setClickable(true);
        } else {
            AsyncTask<Object, Object, Bitmap> task = new AsyncTask<Object, Object, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Object... args) {
                	return loadThumb(args);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                	showThumb(result);
                }
                
                // Runs off the main thread. It prefers the thumbnail file and, for sent images
                // only, falls back to the original file; both are scaled to fit 200 by 200. A
                // received image with no thumbnail gives null.
                protected Bitmap loadThumb(Object... args) {
                	if(new File(thumbernailPath).exists()) {
                		return BitmapUtil.loadScaledToFit(thumbernailPath, 200, 200);
                	}else if (message.direct == EMMessage.Direct.SEND){
                		return BitmapUtil.loadScaledToFit(imagePath, 200, 200);
                	}else {
                		return null;
                	}
                }
                
                // A loaded bitmap is shown and cached. A null result for a failed message asks the
                // SDK on a new thread to fetch it again, but only while the network is up.
                protected void showThumb(Bitmap bitmap) {
                	if (null != bitmap) {
            			iv.setImageBitmap(bitmap);
            			BitmapCache.getInstance().put(thumbernailPath, bitmap);
                	}else {
                		if(message.status == EMMessage.Status.FAIL) {
                			if (CommonUtils.isNetworkAvailable(activity)) {
                			    new Thread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        EMChatManager.getInstance().asyncFetchMessage(message);
                                    }
                                }).start();
                            }
                		}
                	}
                }
            };
            task.execute();
        }
        // The result is always true, as the Javadoc says.
        return true;
    }

    /**
     * 点击地图消息listener
     * 
     */
    class LocationClickListener implements OnClickListener {

        /**
         * The coordinates and address are captured at bind time, so the tap opens the map with the
         * values shown in the row.
         */
        LatLng loc;
        String address;

        public LocationClickListener(LatLng loc, String address) {
            this.loc = loc;
            this.address = address;
        }

        @Override
        public void onClick(View v) {
            // The longitude, latitude and address are passed as separate extras that
            // ChatMapActivity reads by these key names.
            Intent intent = new Intent(activity, ChatMapActivity.class);
            intent.putExtra("Longitude", loc.longitude);
            intent.putExtra("Latitude", loc.latitude);
            intent.putExtra("Address", address);

            activity.startActivity(intent);
        }
    }

    /**
     * 更新ui上消息发送状态
     * 
     * @param message
     * @param holder
     */
    private void updateSendStatus(final EMMessage message, final ViewHolder holder) {
        // SDK callbacks can arrive off the main thread, so every view change is posted to the UI
        // thread. On success the message is marked delivered both in memory and in the chat
        // database. The list then rebinds, and the conversation list refreshes if that screen
        // exists. File rows use INVISIBLE instead of GONE, so the hidden views keep their space.
        // On failure the retry icon and a toast appear.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (message.getType() == EMMessage.Type.VIDEO) {
                    holder.contentText.setVisibility(View.GONE);
                }
                if (message.status == EMMessage.Status.SUCCESS) {
                    if (message.getType() == EMMessage.Type.FILE) {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        holder.statusIcon.setVisibility(View.INVISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.statusIcon.setVisibility(View.GONE);
                    }
                    message.setDelivered(true);
                    EMChatDB.getInstance().updateMessageDelivered(message.getMsgId(), true);
                    notifyDataSetChanged();
                    if (ConversationActivity.getInstance() != null){
                        ConversationActivity.getInstance().refreshConversation(conversationId, true);
                    }
                } else if (message.status == EMMessage.Status.FAIL) {
                    if (message.getType() == EMMessage.Type.FILE) {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    CommonUtils.showToast(activity, activity.getString(R.string.send_fail)
                            + activity.getString(R.string.connect_failuer_toast));
                }

            }
        });
    }
    
    // Used for images and videos. It starts the label at "0%" and updates it from each SDK
    // progress callback. On success it marks the message delivered in memory and in the database
    // and rebinds the list. On error it shows the retry icon and a toast.
    private void sendImageMessage(final EMMessage message, final ViewHolder holder) {
        try {
            holder.statusIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText("0%");
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                
                @Override
                public void onSuccess() {
                    AppLogger.log("msg", "send image message successfully");
                    activity.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.contentText.setVisibility(View.GONE);
                            message.setDelivered(true);
                            EMChatDB.getInstance().updateMessageDelivered(message.getMsgId(), true);
                            notifyDataSetChanged();
                        }
                    });
                }
                
                @Override
                public void onError(int code, String error) {

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.contentText.setVisibility(View.GONE);
                            holder.statusIcon.setVisibility(View.VISIBLE);
                            CommonUtils.showToast(activity, activity.getString(R.string.send_fail)
                                    + activity.getString(R.string.connect_failuer_toast));
                        }
                    });

                }
                
                @Override
                public void onProgress(final int progress, String status) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            holder.contentText.setText(progress + "%");
                        }
                    });
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * load video's thumbnail Bitmap and display into view
     * 
     * @param thumbnailPath
     *            thumbnail path
     * @param view
     *            display thumbnail Bitmap iamge
     * @param videoUrl
     *            if thumbnailPath not exists, download thumbnail from this path
     * @param message
     *            the message to load
     */
    private void loadVideoThumbnail(String thumbnailPath, ImageView view, String videoUrl, final EMMessage message) {
        // On a cache hit the thumbnail is shown and a tap opens the player with the local path,
        // secret and remote path. A received one-to-one video is acked when it is opened. On a
        // cache miss VideoThumbLoader gets the paths, the view and the message; this branch sets
        // no click listener itself.
        Bitmap bitmap = BitmapCache.getInstance().get(thumbnailPath);
        if (bitmap != null) {
        	
            view.setImageBitmap(bitmap);

            view.setClickable(true);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	VideoMessageBody msgBody = (VideoMessageBody) message.getBody();
                    System.err.println("video view is on click");
                    Intent intent = new Intent(activity, ShowVideoActivity.class);
                    intent.putExtra("localpath", msgBody.getLocalUrl());
                    intent.putExtra("secret", msgBody.getSecret());
                    intent.putExtra("remotepath", msgBody.getRemoteUrl());
                    if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked
                            && message.getChatType() != ChatType.GroupChat && message.getChatType() != ChatType.ChatRoom) {
                        try {
                            EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                            message.isAcked = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    activity.startActivity(intent);
                }
            });

        } else {
         // no local thumbnail pic, download thumbnail from server
         new VideoThumbLoader().execute(thumbnailPath, videoUrl, view, activity, message, this);
         
        }
    }
}
