/*
 * Binds each TopicListInfo in the list to a recycled row view and wires each row's taps to other
 * screens. A row shows author badges, a voice or music clip, a summary, a link, up to three
 * pictures, a video or live marker and up to three replies. One popup menu serves every row:
 * tapping a row's pop button stores that row's topic and like-count view in fields, and the menu's
 * like, comment and share buttons act on them. Like runs CollectTask, which copies those fields
 * when it is created, calls the web API off the UI thread, then updates the topic, the view and
 * the menu. Tapping the first picture of a live topic runs LiveTask, guarded by canRequest, which
 * asks for camera and audio permission before opening the live screen.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.ContextMenu;
import com.calretor.tuodanyy.activity.DynamicDetailActivity;
import com.calretor.tuodanyy.activity.GestureImagePagerActivity;
import com.calretor.tuodanyy.activity.LiveActivity;
import com.calretor.tuodanyy.activity.UserInfoActivity;
import com.calretor.tuodanyy.activity.VideoPlayActivity;
import com.calretor.tuodanyy.activity.WebViewActivity;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.LiveVideoInfo;
import com.calretor.tuodanyy.bean.MusicInfo;
import com.calretor.tuodanyy.bean.TopicListInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.DateFormatter;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.util.SmileUtils;
import com.calretor.tuodanyy.util.VoicePlayer;
import com.calretor.tuodanyy.view.popup.DynamicCommentDialog;

import java.util.List;

/**
 * 文件名：TopicListAdapter.java
 * 说明：动态列表
 */
@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TopicListAdapter extends BaseListAdapter<TopicListInfo>
{
    private int showType;
    /**
     * The "userinfo" preferences, read once in the constructor for the signed-in user's id.
     */
    private SharedPreferences prefs;

    /**
     * Response of the last live lookup, held in a field so onLiveResult can still read resultDes
     * after doInBackground has returned.
     */
    CxrRequestInfo<LiveVideoInfo> liveRequest;
    /**
     * Response of the last like request, held for the same reason, so the failure branch of
     * onCollectResult can show resultDes.
     */
    private CxrRequestInfo<String> collectRequest;

    /**
     * Payload of the last live lookup; the permission callback reads it only when access is
     * granted, not when the request was made.
     */
    private LiveVideoInfo liveInfo;
    /**
     * Topic the menu or a live tap last targeted. It starts as an empty, non-null object, so
     * getMenuTopic and the menu's comment and share buttons have a topic id to read even before
     * any row is chosen.
     */
    private TopicListInfo topic = new TopicListInfo();
    /**
     * Read from the "UserID" preference and 0 when that key is absent; it is sent with both the
     * live lookup and the like request.
     */
    private int userId = 0;
    /**
     * Cleared in LiveTask.onPreExecute and set again in onLiveResult; a live-picture tap while it
     * is false does nothing.
     */
    private boolean canRequest = true;

    /**
     * Created once per adapter and shared by all rows, which is why the row being acted on must be
     * stored in topic and likeCountView before the menu opens.
     */
    private DynamicCommentDialog menuDialog;
    /**
     * Like-count view of the row whose menu was opened; CollectTask copies it when constructed and
     * updates that view.
     */
    private TextView likeCountView;
    /**
     * Chat id of the live topic last tapped; LiveTask reads it in the background request and again
     * when building the LiveActivity intent.
     */
    private int chatId;

    public TopicListAdapter(Context context, List<TopicListInfo> list,
                            int type)
    {
        super(context, list);
        showType = type;
        prefs = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        userId = prefs.getInt("UserID", 0);

        // The listener tells the menu's buttons apart by view id; ids not matched by any case are
        // ignored.
        menuDialog = new DynamicCommentDialog(context, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Built on every click but only the comment and share branches use it.
                Intent intent = new Intent();
                switch (v.getId())
                {

                    case R.id.ll_dynamic_like:
                        // Like does not dismiss the menu here; CollectTask dismisses it 200 ms
                        // after a successful response, and on failure the menu stays open.
                        new CollectTask().execute();
                        break;
                    case R.id.ll_dynamic_comment:
                        if (menuDialog != null)
                        {
                            menuDialog.dismiss();
                        }
                        // 评论
                        intent.setClass(context, DynamicDetailActivity.class);
                        // Comment and share open the same detail screen for the stored topic and
                        // differ only in Dynamic_operation: 1 for comment, 3 for share.
                        intent.putExtra("Show_type", 0);
                        intent.putExtra("TopicId", topic.getTopicID());
                        intent.putExtra("Dynamic_operation", 1);
                        ((Activity)context).startActivityForResult(intent,118);
                        break;
                    case R.id.ll_dynamic_share:
                        // 分享
                        if (menuDialog != null)
                        {
                            menuDialog.dismiss();
                        }
                        intent.setClass(context, DynamicDetailActivity.class);
                        intent.putExtra("Show_type", 0);
                        intent.putExtra("TopicId", topic.getTopicID());
                        // Operation 3 asks the detail screen for the share action; the rest of the
                        // intent matches the comment branch.
                        intent.putExtra("Dynamic_operation", 3);
                        ((Activity)context).startActivityForResult(intent,118);
                        break;
                }
            }
        });
    }

    /**
     * Fills one row for position, reusing the passed view or inflating a new one with no parent.
     * Every optional element is set both shown and hidden across its branches, so a recycled view
     * keeps nothing from the topic it showed before.
     */
    @Override
    public View createView(final int position, View view, ViewGroup parent)
    {

        if (view == null)
        {
            view = inflater.inflate(R.layout.listitem_show_dynamic, null);
        }

        LinearLayout ll_sex_panel = ViewHolder.findView(view, R.id.ll_sex_panel);
        TextView tv_age = ViewHolder.findView(view, R.id.tv_age);
        ImageView iv_sex = ViewHolder.findView(view, R.id.iv_sex);
        ImageView iv_v_certificate = ViewHolder.findView(view, R.id.iv_v_certificate);

        ImageView userFace = ViewHolder.findView(view, R.id.user_info_head_avatar);
        TextView userName = ViewHolder.findView(view, R.id.user_info_name);
        TextView sendTime = ViewHolder.findView(view, R.id.tv_send_time);
        TextView summary = ViewHolder.findView(view, R.id.tv_summary);
        TextView WebUrl = ViewHolder.findView(view, R.id.tv_weburl);
        TextView showTime = ViewHolder.findView(view, R.id.tv_show_time);

        LinearLayout linImage = ViewHolder.findView(view, R.id.ll_show_image);
        LinearLayout ll_reply = ViewHolder.findView(view, R.id.ll_reply);
        TextView watchCount = ViewHolder.findView(view, R.id.tv_watchcount);
        final TextView likeCount = ViewHolder.findView(view, R.id.tv_likecount);
        TextView tv_city = ViewHolder.findView(view, R.id.tv_city);

        ImageView iv_topic_pic_1 = ViewHolder.findView(view,
                R.id.iv_topic_pic_1);
        ImageView iv_topic_pic_2 = ViewHolder.findView(view,
                R.id.iv_topic_pic_2);
        ImageView iv_topic_pic_3 = ViewHolder.findView(view,
                R.id.iv_topic_pic_3);
        TextView nickName1 = ViewHolder.findView(view, R.id.tv_nickname1);
        TextView content1 = ViewHolder.findView(view, R.id.tv_content1);

        TextView nickName2 = ViewHolder.findView(view, R.id.tv_nickname2);
        TextView content2 = ViewHolder.findView(view, R.id.tv_content2);

        TextView nickName3 = ViewHolder.findView(view, R.id.tv_nickname3);
        TextView content3 = ViewHolder.findView(view, R.id.tv_content3);

        LinearLayout ll_reply_panel1 = ViewHolder.findView(view,
                R.id.ll_reply_panel1);
        LinearLayout ll_reply_panel2 = ViewHolder.findView(view,
                R.id.ll_reply_panel2);
        LinearLayout ll_reply_panel3 = ViewHolder.findView(view,
                R.id.ll_reply_panel3);

        ImageView iv_voice = ViewHolder.findView(view, R.id.iv_voice);
        ImageView iv_play_video = ViewHolder.findView(view, R.id.iv_play_video);
        LinearLayout ll_voice = ViewHolder.findView(view, R.id.ll_voice);
        TextView tv_voice_length = ViewHolder.findView(view, R.id.tv_voice_length);

        LinearLayout layMusic = ViewHolder.findView(view, R.id.ll_music);
        TextView songTime = ViewHolder.findView(view, R.id.tv_song_time);
        ImageView iv_member = ViewHolder.findView(view, R.id.iv_member);
        ImageView iv_pop = ViewHolder.findView(view, R.id.iv_pop);


        // Row data comes from the base adapter's list at this position.
        final TopicListInfo item = getItems().get(position);

        // City shows only for a non-empty value; otherwise its space is removed with GONE.
        if (!TextUtils.isEmpty(item.getLevelCity()))
        {
            tv_city.setVisibility(View.VISIBLE);
            tv_city.setText(item.getLevelCity());
        }
        else
        {
            tv_city.setVisibility(View.GONE);
        }

        // An age of 0 hides the label; for example, age 23 shows "23".
        if (item.getAge() != 0)
        {
            tv_age.setText(item.getAge() + "");
            tv_age.setVisibility(View.VISIBLE);
        }
        else
        {
            tv_age.setVisibility(View.GONE);
        }

        // Sex 2 picks the girl icon and background, 1 the boy ones, and any other value hides the
        // whole panel.
        if (item.getSex() == 2)
        {
            iv_sex.setImageResource(R.drawable.ico_girl);
            ll_sex_panel.setBackgroundResource(R.drawable.sex_girl_bg_shape);
            ll_sex_panel.setVisibility(View.VISIBLE);
        }
        else if (item.getSex() == 1)
        {
            iv_sex.setImageResource(R.drawable.ico_boy);
            ll_sex_panel.setBackgroundResource(R.drawable.sex_boy_bg_shape);
            ll_sex_panel.setVisibility(View.VISIBLE);
        }
        else
        {
            ll_sex_panel.setVisibility(View.GONE);
        }

        // Only a VID of exactly 1 shows the certificate badge.
        if (item.getVID() == 1)
        {
            iv_v_certificate.setVisibility(View.VISIBLE);
        }
        else
        {
            iv_v_certificate.setVisibility(View.GONE);
        }

        // Any positive UserVip shows the member icon and member-colored name; both branches set
        // the color because a recycled name view keeps its last color.
        if (item.getUserVip() > 0)
        {
            iv_member.setVisibility(View.VISIBLE);
            userName.setTextColor(context.getResources().getColor(R.color.text_member_color));
        }
        else
        {
            userName.setTextColor(context.getResources().getColor(R.color.text_dynamic_color));
            iv_member.setVisibility(View.GONE);
        }

        // Voice wins over music: a topic with both an audio file and a song URL shows only the
        // voice clip. Example: AudioSec 15 shows 15".
        if (!TextUtils.isEmpty(item.getAudioFile()))
        {
            ll_voice.setVisibility(View.VISIBLE);
            layMusic.setVisibility(View.GONE);
            tv_voice_length.setText(item.getAudioSec() + "\"");
            // Each bind installs a new VoicePlayer, replacing the listener left by an earlier
            // topic on this view.
            ll_voice.setOnClickListener(new VoicePlayer(item.getAudioFile(),
                    iv_voice, tv_voice_length, item.getAudioSec(),
                    (Activity) context));
        }
        else if (!TextUtils.isEmpty(item.getSongUrl()))
        {
            ll_voice.setVisibility(View.GONE);
            layMusic.setVisibility(View.VISIBLE);
            // Copies the song fields into a MusicInfo for the click listener; it is created per
            // bind, so each row plays its own song.
            final MusicInfo musicInfo = new MusicInfo();
            musicInfo.setSongName(item.getSongName());
            musicInfo.setArtistName(item.getArtistName());
            musicInfo.setSongUrl(item.getSongUrl());
            musicInfo.setSongTime(item.getSongTime());
            layMusic.setOnClickListener(new MusicPlayClickListener((Activity)context,musicInfo));
            songTime.setText(CommonUtils.formatDuration(item.getSongTime()));
        }
        else
        {
            ll_voice.setVisibility(View.GONE);
            layMusic.setVisibility(View.GONE);
        }

        // The view named for send time receives the topic title; the posting time goes into
        // showTime below.
        sendTime.setText(item.getTitle());
        // The count labelled as watches shows the topic's support count.
        watchCount.setText(item.getSupportCount() + "");
        likeCount.setText(item.getCollectCount() + "");
        // Icon is the pressed heart only when TopicIsCollect is 1. setCompoundDrawables draws with
        // the drawable's own bounds, so they must be set from its minimum size first, or it would
        // not appear.
        Drawable likeDrawable = context.getResources().getDrawable(item.getTopicIsCollect() == 1
                ? R.drawable.topic_like_pressed : R.drawable.topic_like_normal);
        likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
        likeCount.setCompoundDrawables(likeDrawable, null, null, null);
        userName.setText(EmojiUtils.buildEmojiSpans(context, userName, item.getNickName()));
        // A missing post time blanks the label instead of leaving a recycled value.
        if (!TextUtils.isEmpty(item.getPostTime()))
        {
            showTime.setText(DateFormatter.formatRelativeTime(item
                    .getPostTime()));
        }
        else
        {
            showTime.setText("");
        }

        // An empty summary is hidden. Otherwise the text goes through emoji spans, then smiley
        // replacement, and is stored as SPANNABLE so the spans stay.
        if (TextUtils.isEmpty(item.getSummary()))
        {
            summary.setText("");
            summary.setVisibility(View.GONE);
        }
        else
        {
            summary.setText(SmileUtils.getSmiledText(context, summary,
                    EmojiUtils.buildEmojiSpans(context, summary, item.getSummary())), BufferType.SPANNABLE);
            summary.setVisibility(View.VISIBLE);
        }

        // A missing title or color clears the text or restores the layout's blue, so a recycled
        // link view keeps nothing from the previous topic.
        if (!TextUtils.isEmpty(item.getWebUrl()))
        {
            WebUrl.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.getWebTitle()))
            {
                WebUrl.setText(item.getWebTitle());
            }
            else
            {
                WebUrl.setText("");
            }
            if (!TextUtils.isEmpty(item.getWebColor()))
            {
                WebUrl.setTextColor(CommonUtils.parseColor(item.getWebColor()));
            }
            else
            {
                WebUrl.setTextColor(context.getResources().getColor(R.color.text_blue));
            }
        }
        else
        {
            WebUrl.setVisibility(View.GONE);
        }

        // Loads are skipped once the hosting Activity is finishing, so Glide is not asked to start
        // work for a screen on its way out; the avatar keeps whatever it showed before.
        if (!((Activity) context).isFinishing())
        {
            Glide.with(context).load(item.getUserPicFace()).asBitmap()
                    .dontAnimate().dontTransform()
                    .placeholder(R.drawable.user_face).into(userFace);
        }

        final String[] pics = item.getPics();

        // Clears all three slots and makes them INVISIBLE before loading, so a recycled row never
        // flashes an old picture and hidden slots still keep their width.
        iv_topic_pic_1.setImageDrawable(null);
        iv_topic_pic_2.setImageDrawable(null);
        iv_topic_pic_3.setImageDrawable(null);

        iv_topic_pic_1.setVisibility(View.INVISIBLE);
        iv_topic_pic_2.setVisibility(View.INVISIBLE);
        iv_topic_pic_3.setVisibility(View.INVISIBLE);

        // A null or empty array hides the whole picture strip.
        if (pics != null && pics.length > 0)
        {
            linImage.setVisibility(View.VISIBLE);
            // Slots fill in order as the array allows. For example, two URLs show slots 1 and 2
            // while slot 3 stays INVISIBLE; four or more URLs still show only the first three.
            if (pics.length >= 1)
            {
                if (!((Activity) context).isFinishing())
                {
                    Glide.with(context).load(pics[0])
                            .dontAnimate().dontTransform()
                            .placeholder(R.drawable.img_placeholder)
                            .into(iv_topic_pic_1);
                }
                iv_topic_pic_1.setVisibility(View.VISIBLE);
            }
            if (pics.length >= 2)
            {
                if (!((Activity) context).isFinishing())
                {
                    Glide.with(context).load(pics[1])
                            .dontAnimate().dontTransform()
                            .placeholder(R.drawable.img_placeholder)
                            .into(iv_topic_pic_2);
                }
                iv_topic_pic_2.setVisibility(View.VISIBLE);
            }

            if (pics.length >= 3)
            {
                if (!((Activity) context).isFinishing())
                {
                    Glide.with(context).load(pics[2])
                            .dontAnimate().dontTransform()
                            .placeholder(R.drawable.img_placeholder)
                            .into(iv_topic_pic_3);
                }
                iv_topic_pic_3.setVisibility(View.VISIBLE);
            }
            // With exactly one picture, slot 2 collapses to GONE, while slot 3 stays INVISIBLE.
            if (pics.length == 1)
            {
                iv_topic_pic_2.setVisibility(View.GONE);
            }
        }
        else
        {
            linImage.setVisibility(View.GONE);
        }

        // The overlay only marks the row: a video file wins over a positive chat id, and the tap
        // itself is handled by the first picture's listener.
        if (!TextUtils.isEmpty(item.getVideoFile()))
        {
            iv_play_video.setVisibility(View.VISIBLE);
            iv_play_video.setImageResource(R.drawable.btn_video_pic);
        }else if (item.getChatID()>0){//直播
            iv_play_video.setVisibility(View.VISIBLE);
            iv_play_video.setImageResource(R.drawable.btn_live_pic);
        }
        else
        {
            iv_play_video.setVisibility(View.GONE);
        }

        // 评论
        final String[] replyNickName = item.getReplyNickName();
        final String[] replyContent = item.getReplyContent();

        // All three reply panels are hidden first, then reopened one by one below.
        ll_reply_panel1.setVisibility(View.GONE);
        ll_reply_panel2.setVisibility(View.GONE);
        ll_reply_panel3.setVisibility(View.GONE);
        // Both arrays must be non-empty. The nickname count decides how many panels open, and each
        // content line is set only when the content array is long enough for that index.
        if (replyNickName != null && replyNickName.length > 0
                && replyContent != null && replyContent.length > 0)
        {
            ll_reply.setVisibility(View.VISIBLE);
            if (replyNickName.length >= 1)
            {
                ll_reply_panel1.setVisibility(View.VISIBLE);
                nickName1.setText(EmojiUtils
                        .buildEmojiSpans(context, nickName1, replyNickName[0]));
                if (replyContent.length >= 1)
                {
                    content1.setText(SmileUtils.getSmiledText(context, content1,
                                    EmojiUtils.buildEmojiSpans(context, content1, ":" + replyContent[0])),
                                    BufferType.SPANNABLE);
                }
            }
            if (replyNickName.length >= 2)
            {
                ll_reply_panel2.setVisibility(View.VISIBLE);

                nickName2.setText(EmojiUtils
                        .buildEmojiSpans(context, nickName2, replyNickName[1]));
                if (replyContent.length >= 2)
                {
                    content2.setText(SmileUtils.getSmiledText(context, content2,
                                    EmojiUtils.buildEmojiSpans(context, content2, ":" + replyContent[1])),
                                    BufferType.SPANNABLE);
                }
            }
            if (replyNickName.length >= 3)
            {
                ll_reply_panel3.setVisibility(View.VISIBLE);
                nickName3.setText(EmojiUtils
                        .buildEmojiSpans(context, nickName3, replyNickName[2]));
                if (replyContent.length >= 3)
                {
                    content3.setText(SmileUtils.getSmiledText(context, content3,
                                    EmojiUtils.buildEmojiSpans(context, content3, ":" + replyContent[2])),
                                    BufferType.SPANNABLE);
                }
            }
        }else
        {
            ll_reply.setVisibility(View.GONE);
        }

        // First-picture tap: a video opens the player, a positive chat id starts a live lookup,
        // and anything else opens the gallery at picture 0.
        iv_topic_pic_1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!TextUtils.isEmpty(item.getVideoFile()))
                {
                    Intent intent = new Intent(context,VideoPlayActivity.class);
                    intent.putExtra("Video_path",item.getVideoFile());
                    context.startActivity(intent);
                }else if (item.getChatID()>0){
                    if (canRequest){
                        // Both fields must be set before execute(), because LiveTask reads chatId
                        // from the field on its background thread.
                        topic = item;
                        chatId = item.getChatID();
                        new LiveTask().execute();
                    }
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(context, GestureImagePagerActivity.class);
                    Bundle data = new Bundle();

                    int index = 0;
                    data.putString("NickName",item.getNickName());
                    data.putBoolean("Is_can_download",true);
                    String userIDNice = item.getUserIDNice();
                    // Falls back to the numeric user id as text; for example, an empty UserIDNice
                    // with user id 42 sends "42".
                    data.putString("UserIDNICE",TextUtils.isEmpty(userIDNice) ? item.getUserID()+"" : userIDNice);
                    data.putInt("position", index);
                    data.putStringArray("Images", CommonUtils.stripSuffix320(pics));
                    intent.putExtras(data);
                    context.startActivity(intent);
                }
            }
        });

        // The second and third pictures always open the gallery, at index 1 and 2, without
        // checking for video or live.
        iv_topic_pic_2.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(context, GestureImagePagerActivity.class);
                Bundle data = new Bundle();
                data.putString("NickName",item.getNickName());
                data.putBoolean("Is_can_download",true);
                String userIDNice = item.getUserIDNice();
                data.putString("UserIDNICE",TextUtils.isEmpty(userIDNice) ? item.getUserID()+"" : userIDNice);
                data.putInt("position", 1);
                data.putStringArray("Images", CommonUtils.stripSuffix320(pics));
                intent.putExtras(data);
                context.startActivity(intent);
            }
        });

        iv_topic_pic_3.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(context, GestureImagePagerActivity.class);
                Bundle data = new Bundle();
                data.putString("NickName",item.getNickName());
                data.putBoolean("Is_can_download",true);
                String userIDNice = item.getUserIDNice();
                data.putString("UserIDNICE",TextUtils.isEmpty(userIDNice) ? item.getUserID()+"" : userIDNice);
                data.putInt("position", 2);
                data.putStringArray("Images", CommonUtils.stripSuffix320(pics));
                intent.putExtras(data);
                context.startActivity(intent);
            }
        });

        // Long press opens ContextMenu with type 100 and this row's position, under request code
        // 132. Returning true consumes the press, so the summary's click listener does not also
        // fire.
        summary.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                Intent intent = new Intent(context, ContextMenu.class);
                intent.putExtra("type", 100);
                intent.putExtra("position", position);
                ((Activity) context).startActivityForResult(intent, 132);
                return true;
            }
        });

        // A tap on the summary opens the author's profile.
        summary.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("PersonID", item.getUserID());
                context.startActivity(intent);
            }
        });

        // Opens the topic's link in the in-app web view, also passing the author's id.
        WebUrl.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("Url", item.getWebUrl());
                intent.putExtra("PersonID", item.getUserID());
                context.startActivity(intent);
            }
        });

        iv_pop.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The menu acts on this row: its topic and its like count view.
                topic = item;
                likeCountView = likeCount;
                // Syncs the shared menu's like button with this row before showing it.
                menuDialog.setLikeState(item.getTopicIsCollect());
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // The menu content is measured by hand because it may not have been laid out yet,
                // and its measured size would then be 0.
                menuDialog.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // Places the menu left of the button with its bottom level with the button's
                // bottom. Example: button at (900, 500) and 60 tall, menu 400×120, gives
                // (900−400−10, 500−120+60) = (490, 440).
                menuDialog.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - menuDialog.getContentView().getMeasuredWidth() - 10,
                        location[1] - menuDialog.getContentView().getMeasuredHeight() + v.getHeight());
            }
        });

        return view;
    }

    /** The topic the row menu was last opened for. */
    public TopicListInfo getMenuTopic()
    {
        // Also set by a live-picture tap, so it can hold a topic the menu was never opened for.
        return topic;
    }

    private void showMessage(String message)
    {
        // Shows a one-button alert whose confirm button only dismisses it.
        CommonUtils.createAlertDialogBuilder(context).setTitle(R.string.tip)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * The string parameters are passed along but never read; all inputs come from the userId and
     * chatId fields.
     */
    private class LiveTask extends AsyncTask<String, Integer, Integer>{

        @Override
        protected Integer doInBackground(String... params) {
            return requestLive(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onLiveResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread inside execute(), so the flag is already false for a second
            // tap that comes before the request finishes.
            canRequest = false;
        }

        protected Integer requestLive(String... params) {
            // The response object is kept in liveRequest so onLiveResult can read its description.
            liveRequest = WebApi.getLiveInfo(userId,chatId);
            liveInfo = liveRequest.getInfo();
            return liveRequest.resultCode;
        }

        protected void onLiveResult(Integer result) {
            // Cleared on every outcome, so a failed lookup does not block later taps.
            canRequest = true;
            // A positive code opens the live screen after permissions. A code of -999 shows a
            // toast. Any other code shows the server's description in a dialog, or nothing when it
            // is empty.
            if (result > 0) {
                // The Acp helper requests camera and record-audio permission together; the live
                // screen opens only from onGranted, and onDenied does nothing here.
                com.mylhyl.acp.Acp.getInstance(context).request(new com.mylhyl.acp.AcpOptions.Builder()
                        .setPermissions(Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO)
                        .setDeniedMessage(context.getString(R.string.denied_msg_camera_audio))
                        .setRationalMessage(context.getString(R.string.ration_msg_camera_audio)).build(), new com.mylhyl.acp.AcpListener() {
                    @Override
                    public void onGranted() {
                        //直播页面
                        Intent intent = new Intent(context, LiveActivity.class);
                        // Live_type 2 and the stream and host details come from liveInfo; the room
                        // id is the tapped topic's chatId.
                        intent.putExtra("Live_type", 2);
                        intent.putExtra("Play_url", liveInfo.getPlayUrl());
                        intent.putExtra("PersonID", liveInfo.getUserID());
                        intent.putExtra("Face", liveInfo.getFace());
                        intent.putExtra("HChatID", liveInfo.getHChatID());
                        intent.putExtra("ChatRoomID", chatId);
                        intent.putExtra("NickName",liveInfo.getNickName());
                        intent.putExtra("BufferTime",liveInfo.getBufferTime());
                        intent.putExtra("MaxBufferTime",liveInfo.getMaxBufferTime());
                        intent.putExtra("TimeOut",liveInfo.getTimeOut());
                        context.startActivity(intent);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {

                    }
                });
            } else if (result == -999) {
                CommonUtils.showToast(context, R.string.connct_error);
            }else {
                if (!TextUtils.isEmpty(liveRequest.resultDes)){
                    showMessage(liveRequest.resultDes);
                }
            }
        }
    }

    /**
     * The field initializers run when the menu's like click constructs the task. That copies the
     * current topic and like view, so opening the menu on another row before the response arrives
     * does not redirect this result.
     */
    private class CollectTask extends AsyncTask<String, Integer, Integer> {

        private final TopicListInfo collectTopic = topic;
        private final TextView collectView = likeCountView;

        @Override
        protected Integer doInBackground(String... params) {
            return requestCollect(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onCollectResult(result);
        }

        protected Integer requestCollect(String... params) {

            // Sends the copied topic's id and the stored user id; the response is kept in
            // collectRequest so the failure branch can read its description.
            collectRequest = WebApi.setTopicCollect(collectTopic.getTopicID(),userId,0);
            return collectRequest.resultCode;
        }

        protected void onCollectResult(Integer result) {
            if (result > 0) {
                // Code 1 means the topic is now liked and code 2 that it is unliked. For example,
                // a count of 7 becomes 8 with the pressed icon for 1, or 6 with the normal icon
                // for 2. Other positive codes change nothing but still refresh and close the menu.
                if (result==1){
                    int count = collectTopic.getCollectCount()+1;
                    collectTopic.setCollectCount(count);
                    collectTopic.setTopicIsCollect(1);
                    Drawable leftDrawable  = context.getResources().getDrawable(R.drawable.topic_like_pressed);
                    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                    collectView.setCompoundDrawables(leftDrawable, null, null, null);
                    collectView.setText(count + "");
                }else if (result==2){
                    int count = collectTopic.getCollectCount()-1;
                    collectTopic.setCollectCount(count);
                    collectTopic.setTopicIsCollect(0);
                    Drawable leftDrawable  = context.getResources().getDrawable(R.drawable.topic_like_normal);
                    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                    collectView.setCompoundDrawables(leftDrawable, null, null, null);
                    collectView.setText(count + "");
                }
                // Refreshes the menu from the topic field, which is the topic the menu was last
                // opened on.
                menuDialog.setLikeState(topic.getTopicIsCollect());
                // Waits 200 ms on a plain thread, then dismisses through runOnUiThread, because a
                // popup may only be dismissed on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (menuDialog != null)
                                {
                                    menuDialog.dismiss();
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // On failure, -999 shows a toast, and any other code shows the server's
                // description as a toast unless it is empty.
                if (result == -999) {
                    CommonUtils.showToast(context,R.string.connct_error);
                }else if (!"".equals(collectRequest.resultDes)){
                    CommonUtils.showToast(context,collectRequest.resultDes);
                }
            }
        }
    }
}
