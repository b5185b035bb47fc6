/*
 * Screen for composing and publishing a post made of text with emoticons, up to 8 pictures, one
 * recorded voice clip or one chosen song, and an optional topic tag. onCreate reads the launch
 * extras, builds views and listeners, and starts LoadRuleTask, whose server rule sets the topic
 * row, hint and title, and decides whether the publish button is enabled. A publish click copies
 * the picture paths into a queue; uploadPictures sends them one at a time, each upload starting
 * from the previous one's completion, and then calls publishDynamic, which uploads any confirmed
 * voice clip before PublishTask posts everything. picInfos and picPathList are kept in step by
 * onActivityResult, while voicePath, voiceLength and hasVoice are set by the recording callbacks
 * and cleared by the delete dialogs.
 */
package com.calretor.tuodanyy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.MusicPlayClickListener;
import com.calretor.tuodanyy.adapter.TopicPicsAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.bean.AddRuleInfo;
import com.calretor.tuodanyy.bean.EmoticonBean;
import com.calretor.tuodanyy.bean.MusicInfo;
import com.calretor.tuodanyy.bean.PicInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.service.MusicPlayService;
import com.calretor.tuodanyy.util.BitmapUtil;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.util.ElapsedTimer;
import com.calretor.tuodanyy.util.RequestSigner;
import com.calretor.tuodanyy.util.SmileUtils;
import com.calretor.tuodanyy.util.VoicePlayer;
import com.calretor.tuodanyy.util.VoiceToggle;
import com.calretor.tuodanyy.view.HorizontalListView;
import com.calretor.tuodanyy.view.ResizeLayout;
import com.calretor.tuodanyy.view.emoji.AutoHeightLayout;
import com.calretor.tuodanyy.view.emoji.EmoticonBuilder;
import com.calretor.tuodanyy.view.emoji.EmoticonsIndicatorView;
import com.calretor.tuodanyy.view.emoji.EmoticonsPageView;
import com.calretor.tuodanyy.view.emoji.listener.EmoticonClickListener;
import com.calretor.tuodanyy.view.popup.MusicVoiceDialog;
import com.calretor.tuodanyy.view.popup.PhotoSelectDialog;
import com.easemob.util.VoiceRecorder;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 发布动态界面
 */
@SuppressLint({"NewApi", "ClickableViewAccessibility", "Wakelock"})
public class AddDynamicActivity extends BaseActivity {

    private ImageView backButton;
    private TextView publishButton;
    private TextView titleView;
    private RelativeLayout emotionPanel;
    private RelativeLayout emotionContainer;
    private LinearLayout emotionBar;
    private HorizontalListView picListView;
    private RelativeLayout voiceMusicLayout;
    private LinearLayout voiceRecordLayout;
    private EditText contentEdit;
    // Set just before the camera intent is started with request code 102 and read back in
    // onActivityResult, because the camera result carries no path of its own.
    private String cameraImagePath = "";
    // Selected pictures backing the adapter; passed to the preview and album screens, and replaced
    // by the list they return under code 101.
    private ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
    // File paths in the same order as picInfos; rebuilt from picInfos on code 101, appended on
    // code 102, and copied into pendingPicPaths on each publish click.
    private ArrayList<String> picPathList = new ArrayList<String>();
    private String content = "";
    // Last bundle sent to the preview screen or returned by a picker; in case 101, when no data
    // comes back, this earlier bundle is read again.
    private Bundle pickedBundle;
    private String titleText;
    private int dynamicTagType = 0;//0普通动态，1标签动态
    private FrameLayout tagLayout;
    private TextView tagTextView;
    private ImageView tagDeleteButton;
    // Tag id sent with the post; 0 when the launch intent has none or after the tag delete button
    // is pressed, replaced from the tag picker under code 157.
    private int tagId;
    private String tagName;
    // From the "Show_type" extra: 0 puts the tag name into the text, 1 shows it in the tag row; it
    // also picks the rule type asked for in LoadRuleTask and is sent with the post.
    private int showType;
    private ImageView voiceIconView;
    private TextView voiceLengthView;
    private PhotoSelectDialog photoPopup;
    private MusicVoiceDialog voiceMusicPopup;
    private View.OnClickListener photoClickListener;
    private View.OnClickListener voiceMusicClickListener;
    private EmoticonsPageView emoticonPageView;
    private EmoticonsIndicatorView emoticonIndicatorView;
    private ScrollView scrollView;
    private AutoHeightLayout autoHeightLayout;
    private ImageView emotionButton;
    private ImageView keyboardButton;
    private TopicPicsAdapter picAdapter;
    private LinearLayout voiceShowLayout;
    private LinearLayout musicPlayLayout;
    private ImageView voiceMusicDeleteButton;
    private TextView musicLengthView;
    // Empty until a recording finishes with a positive length; cleared again by either delete
    // dialog.
    private String voicePath = "";
    private int voiceLength;
    private ProgressBar voiceProgress;
    private TextView voiceTimeView;
    private TextView voiceConfirmView;
    private TextView voiceCancelView;
    private ImageView voiceDeleteButton;
    private ImageView voiceStartButton;
    private UploadManager uploadManager;
    // Becomes true only when a take is confirmed; publishDynamic uploads the voice file only when
    // this is true and voicePath is non-empty.
    private boolean hasVoice;
    // Starts as an empty MusicInfo so PublishTask can always read its getters, even when no song
    // was picked.
    private MusicInfo musicInfo = new MusicInfo();
    // picUrls, picHeights and picWidths hold comma-separated upload keys and bitmap sizes in
    // upload order, recreated on every publish click.
    private StringBuffer picUrls;
    private StringBuffer picHeights;
    private StringBuffer picWidths;
    // Upload key of the voice file, set only after a successful voice upload and sent with the
    // post.
    private String uploadedVoiceUrl;
    private ProgressDialog progressDialog;
    private VoiceRecorder voiceRecorder;
    private PowerManager.WakeLock wakeLock;
    // Counts a recording from 0 to 120; its listener updates the progress and ends the take in
    // onFinish.
    private ElapsedTimer recordTimer;
    private CxrRequestInfo<String> publishResult;
    private CxrRequestInfo<AddRuleInfo> ruleResult;
    private AddRuleInfo ruleInfo;
    private SharedPreferences prefs;
    // Queue of picture paths still waiting to be uploaded; uploadPictures removes its head on each
    // step.
    private ArrayList<String> pendingPicPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The wake lock and recorder are created before initViews because the touch listener
        // installed there uses both; initListeners runs after initViews since every listener is
        // attached to a view found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dynamic);

        // Launch extras: "Title", "IsDynamicTag", "Show_type", "Tagid" and "TagName"; integer
        // extras default to 0 when absent.
        titleText = getIntent().getStringExtra("Title");
        dynamicTagType = getIntent().getIntExtra("IsDynamicTag", 0);
        showType = getIntent().getIntExtra("Show_type", 0);
        tagId = getIntent().getIntExtra("Tagid", 0);
        tagName = getIntent().getStringExtra("TagName");
        prefs = getSharedPreferences("shared_key_setting", MODE_PRIVATE);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Dim-screen wake lock kept while recording: acquired on ACTION_DOWN and released in
        // onFinish, on a failed start, or in onPause.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "dynamic");
        voiceRecorder = new VoiceRecorder(new Handler());
        initViews();
        initPicAdapter();
        initEmoticons();
        initListeners();

        // The voice/music delete button does nothing until a voice take is confirmed or a song is
        // chosen, at which point it becomes clickable with the delete icon.
        voiceMusicDeleteButton.setClickable(false);
        // The publish button stays disabled until this task finds a rule flag that is neither 1
        // nor above 1.
        new LoadRuleTask().execute();
        uploadManager = CommonUtils.newUploadManager();
    }

    private void initPicAdapter() {
        // The adapter receives the same picture list and the limit 8 that the item click checks;
        // onActivityResult builds a new adapter the same way whenever the list changes.
        picAdapter = new TopicPicsAdapter(mContext, picInfos, 8);
        picListView.setAdapter(picAdapter);
    }

    /**
     * 初始化控件
     */
    void initViews() {
        contentEdit = (EditText) findViewById(R.id.et_dynamic_content);
        emotionPanel = (RelativeLayout) findViewById(R.id.rl_emotion_keyboard_panel);
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
        picListView = (HorizontalListView) findViewById(R.id.hlv_dynamic_pics);
        picListView.setVisibility(View.VISIBLE);

        backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
        publishButton = (TextView) findViewById(R.id.toolbar_tv_right);
        publishButton.setTextColor(getResources().getColor(R.color.white_trans_0_8));
        publishButton.setText(R.string.publish);
        publishButton.setVisibility(View.VISIBLE);
        // Enabled later by LoadRuleTask only, so publishing is impossible before a rule is loaded.
        publishButton.setEnabled(false);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        backButton.setVisibility(View.VISIBLE);

        emotionBar = (LinearLayout) findViewById(R.id.ll_reply);
        emotionButton = (ImageView) findViewById(R.id.reply_emotion);
        keyboardButton = (ImageView) findViewById(R.id.reply_keyboard);
        emotionContainer = (RelativeLayout) findViewById(R.id.rl_show_face);

        tagLayout = (FrameLayout) findViewById(R.id.fl_dynamic_tag);
        tagTextView = (TextView) findViewById(R.id.tv_dynamic_tag);
        tagDeleteButton = (ImageView) findViewById(R.id.iv_tag_del);
        voiceMusicLayout = (RelativeLayout) findViewById(R.id.rl_voice_or_music);

        voiceCancelView = (TextView) findViewById(R.id.tv_voice_cancel);
        voiceConfirmView = (TextView) findViewById(R.id.tv_voice_confirm);
        voiceStartButton = (ImageView) findViewById(R.id.iv_recorder_start_voice);
        voiceDeleteButton = (ImageView) findViewById(R.id.iv_recorder_voice_delete);
        // Press and hold on this button records; after a take is finished, the touch listener is
        // swapped for a playback click listener and restored on delete or confirm.
        voiceStartButton.setOnTouchListener(new VoiceTouchListener());

        voiceRecordLayout = (LinearLayout) findViewById(R.id.ll_recorder_voice);
        voiceProgress = (ProgressBar) findViewById(R.id.pb_recorder_voice);
        // A maximum of 120 matches the timer's upper bound of 120, so each elapsed value from
        // onTick maps straight onto the bar, e.g. 30 fills a quarter.
        voiceProgress.setMax(120);
        voiceTimeView = (TextView) findViewById(R.id.tv_recorder_audiosec);
        voiceTimeView.setText("0\"");

        voiceIconView = (ImageView) findViewById(R.id.iv_show_voice);
        voiceMusicDeleteButton = (ImageView) findViewById(R.id.iv_voice_or_music_delete);
        voiceShowLayout = (LinearLayout) findViewById(R.id.ll_show_voice);
        musicPlayLayout = (LinearLayout) findViewById(R.id.ll_music_play);
        voiceLengthView = (TextView) findViewById(R.id.tv_show_voice_length);
        musicLengthView = (TextView) findViewById(R.id.tv_music_length);
        scrollView = (ScrollView) findViewById(R.id.sv_dynamic);
        autoHeightLayout = (AutoHeightLayout) findViewById(R.id.aht_add_dynamic);
        // The emoticon container is the view AutoHeightLayout shows and sizes in the soft
        // keyboard's place.
        autoHeightLayout.setAutoHeightLayoutView(emotionContainer);

        emoticonPageView = (EmoticonsPageView) findViewById(R.id.view_epv);
        emoticonIndicatorView = (EmoticonsIndicatorView) findViewById(R.id.view_eiv);
        titleView.setText(R.string.add_dynamic);

        // Only tag posts get a preset tag: with showType 0 the tag name becomes the starting text
        // with the cursor at its end; with showType 1 it appears as "#name#" in the tag row, with
        // its delete button.
        if (dynamicTagType == 1) {
            if (showType == 0) {
                contentEdit.setText(tagName);
                contentEdit.setSelection(tagName.length());
            } else if (showType == 1) {
                tagLayout.setVisibility(View.VISIBLE);
                tagTextView.setText("#" + tagName + "#");
                tagDeleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initEmoticons() {
        // 表情builder
        EmoticonBuilder builder = CommonUtils.buildDefaultEmojiSets(mContext);
        emoticonPageView.setBuilder(builder);
    }

    /**
     * 初始化监听
     */
    private void initListeners() {

        // Opens the topic tag picker under code 157, titled with the rule's topic; ignored while
        // ruleInfo is still null, before LoadRuleTask has finished.
        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ruleInfo == null) {
                    return;
                }
                Intent intent = new Intent(mContext, TopicGoodsTagActivity.class);
                intent.putExtra("Title", ruleInfo.getTopic());
                startActivityForResult(intent, 157);
            }
        });

        // Drops the chosen tag: tagId 0 and an empty name are sent on publish, and the row falls
        // back to the rule's own topic.
        tagDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ruleInfo == null) {
                    return;
                }
                tagId = 0;
                tagName = "";
                tagTextView.setText("#" + ruleInfo.getTopic() + "#");
                tagDeleteButton.setVisibility(View.GONE);
            }
        });

        // Touching the picture strip hides the voice panel; returning false lets the list still
        // handle the touch for scrolling and item clicks.
        picListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                voiceRecordLayout.setVisibility(View.GONE);
                return false;
            }
        });

        picListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position opens the photo source popup only while fewer than 8 pictures
                // are held; at 8, that position is previewed like every other item.
                if (picAdapter.getCount() - 1 == position) {
                    if (picInfos.size() < 8) {
                        CommonUtils.hideSoftInput(AddDynamicActivity.this);
                        photoPopup = new PhotoSelectDialog(mContext, photoClickListener);
                        photoPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        openPreview(position);
                    }
                } else {
                    openPreview(position);
                }
            }

            // The position and the full list go to the preview screen; its result returns under
            // code 101, the same code the album picker uses, so both are handled by one case.
            public void openPreview(int position) {
                Intent intent = new Intent(mContext, PreviewImagePagerActivity.class);
                pickedBundle = new Bundle();
                pickedBundle.putInt("position", position);
                pickedBundle.putParcelableArrayList("Images", picInfos);
                intent.putExtras(pickedBundle);
                startActivityForResult(intent, 101);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only attached pictures trigger the discard prompt; text, voice or music alone
                // let the screen close at once.
                if (picInfos.size() > 0) {
                    showCancelDialog();
                } else {
                    finish();
                }
            }
        });

        photoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first; each branch then asks for its permission through
                // Acp, and only onGranted continues, while a denial does nothing.
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                switch (v.getId()) {
                    case R.id.ll_camera:
                        com.mylhyl.acp.Acp.getInstance(mContext).request(new com.mylhyl.acp.AcpOptions.Builder()
                                .setPermissions(new String[]{Manifest.permission.CAMERA})
                                .setDeniedMessage(mContext.getString(R.string.denied_msg_camera))
                                .setRationalMessage(mContext.getString(R.string.ration_msg_camera)).build(),
                                new com.mylhyl.acp.AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        // The camera folder is created if missing, and each
                                        // capture gets a fresh random file name so earlier shots
                                        // are not overwritten.
                                        File file = new File(AppPaths.cameraDir);
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }
                                        String filename = UUID.randomUUID().toString() + ".png";
                                        cameraImagePath = AppPaths.cameraDir + filename;
                                        File out = new File(cameraImagePath);
                                        // The target file is created ahead of time; a failure here
                                        // is swallowed, and the camera is launched only if the
                                        // file really exists.
                                        try {
                                            out.createNewFile();
                                        } catch (Exception e) {
                                        }
                                        if (out.exists()) {
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
                                            startActivityForResult(intent, 102);
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                    }
                                });
                        break;
                    case R.id.ll_photo:
                        com.mylhyl.acp.Acp.getInstance(mContext).request(new com.mylhyl.acp.AcpOptions.Builder()
                                .setPermissions(
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                                .setDeniedMessage(mContext.getString(R.string.
                                        denied_msg_storage))
                                .setRationalMessage(mContext.getString(R.string.
                                        ration_msg_storage)).build(),
                                new com.mylhyl.acp.AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        // The album picker receives the current list so it starts
                                        // from the existing selection; it returns the whole new
                                        // list under code 101.
                                        Intent intent = new Intent(mContext, AlbumImageGridActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelableArrayList("Images", picInfos);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 101);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                    }
                                });
                        break;
                    default:
                        break;
                }
            }
        };

        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the text box shows the emoticon bar and panel, hides the voice panel,
                // and leaves the emoticon button, not the keyboard button, visible.
                if (hasFocus) {
                    emotionBar.setVisibility(View.VISIBLE);
                    emotionPanel.setVisibility(View.VISIBLE);
                    voiceRecordLayout.setVisibility(View.GONE);
                    emotionButton.setVisibility(View.VISIBLE);
                    keyboardButton.setVisibility(View.INVISIBLE);

                    autoHeightLayout.showAutoView();
                }
            }
        });

        // Repeats the focus handler because tapping a box that already has focus fires no focus
        // change.
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emotionBar.setVisibility(View.VISIBLE);
                emotionPanel.setVisibility(View.VISIBLE);
                voiceRecordLayout.setVisibility(View.GONE);
                emotionButton.setVisibility(View.VISIBLE);
                keyboardButton.setVisibility(View.INVISIBLE);

                autoHeightLayout.showAutoView();
            }
        });

        autoHeightLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onFirstHeightMatched(final int height) {
                // The new height is applied in a posted runnable so the resize takes effect after
                // the current layout pass; onHeightChanged does the same.
                autoHeightLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        autoHeightLayout.setAutoViewHeight(height);
                    }
                });
            }

            @Override
            public void onLastHeightMatched(int height) {
                // A visible emoticon button means the emoticon panel was not chosen, so on the
                // last height match the auto view and the bar are both hidden.
                if (emotionButton.getVisibility() == View.VISIBLE) {
                    autoHeightLayout.hideAutoView();
                    autoHeightLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            emotionBar.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onHeightChanged(final int height) {
                autoHeightLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        autoHeightLayout.setAutoViewHeight(height);
                    }
                });
            }
        });

        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to emoticons swaps the two buttons, shows the auto view and hides the
                // soft keyboard so the panel takes its place.
                voiceRecordLayout.setVisibility(View.GONE);
                emotionButton.setVisibility(View.INVISIBLE);
                keyboardButton.setVisibility(View.VISIBLE);
                autoHeightLayout.showAutoView();
                CommonUtils.hideSoftInput(mContext);
            }
        });


        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reverse switch: the keyboard button hides, the emoticon button returns, and
                // the soft keyboard opens on the text box.
                voiceRecordLayout.setVisibility(View.GONE);
                keyboardButton.setVisibility(View.INVISIBLE);
                emotionButton.setVisibility(View.VISIBLE);
                CommonUtils.showSoftInput2(contentEdit);
            }
        });

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emoji codes in the text are converted before sending; the non-cancelable
                // progress dialog stays up until an upload fails or PublishTask finishes.
                content = EmojiUtils.replaceEmojiCodes(mContext,
                        contentEdit.getText().toString());
                progressDialog = CommonUtils.showProgressDialog(mContext, getString(R.string.being_sending), false);
                // Uploads consume a copy, so picPathList keeps every path and a retry after a
                // failed upload starts again from the first picture with empty buffers.
                pendingPicPaths = new ArrayList<String>();
                pendingPicPaths.addAll(picPathList);
                picUrls = new StringBuffer();
                picHeights = new StringBuffer();
                picWidths = new StringBuffer();
                // With pictures, publishDynamic is reached from the last upload's completion;
                // without any, it is called at once.
                if (pendingPicPaths.size() > 0) {
                    uploadPictures();
                } else {
                    publishDynamic();
                }
            }
        });

        voiceMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the voice-or-music chooser; once a take is confirmed or a song is picked,
                // this row is disabled, so only one of the two can be attached.
                CommonUtils.hideSoftInput(AddDynamicActivity.this);
                voiceMusicPopup = new MusicVoiceDialog(mContext, voiceMusicClickListener);
                voiceMusicPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        voiceDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteVoiceDialog();
            }
        });

        // Hides the panel only; an unconfirmed take stays in voicePath until it is deleted or
        // confirmed.
        voiceCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecordLayout.setVisibility(View.GONE);
            }
        });

        voiceMusicDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteMusicDialog();
            }
        });

        voiceConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no finished take, confirm just closes the panel; otherwise the take is
                // attached as a voice chip played by VoicePlayer, and the delete button is armed.
                if (TextUtils.isEmpty(voicePath)) {
                    voiceRecordLayout.setVisibility(View.GONE);
                } else {
                    hasVoice = true;
                    voiceMusicLayout.setEnabled(false);
                    voiceShowLayout.setVisibility(View.VISIBLE);
                    musicPlayLayout.setVisibility(View.INVISIBLE);
                    voiceShowLayout.setOnClickListener(new VoicePlayer(voicePath,
                            voiceIconView, voiceLengthView, voiceLength, (Activity) mContext));
                    voiceMusicDeleteButton.setClickable(true);
                    voiceMusicDeleteButton.setImageResource(R.drawable.ico_delete);
                    voiceLengthView.setText(voiceLength + "\"");

                    // The recording panel is reset to its fresh state and the start button gets
                    // back its touch listener, while voicePath and voiceLength are kept for
                    // publishing.
                    voiceRecordLayout.setVisibility(View.GONE);
                    voiceTimeView.setText("0\"");
                    voiceProgress.setProgress(0);
                    voiceDeleteButton.setVisibility(View.GONE);
                    voiceStartButton.setImageResource(R.drawable.start_voice_selector);
                    voiceStartButton.setOnTouchListener(new VoiceTouchListener());
                }
            }
        });

        voiceMusicClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voiceMusicPopup != null) {
                    voiceMusicPopup.dismiss();
                }
                switch (v.getId()) {
                    // The recording panel is shown and the emoticon bar hidden before the audio
                    // permission request; both Acp callbacks are empty, so the panel stays shown
                    // whatever the outcome.
                    case R.id.ll_voice:
                        voiceRecordLayout.setVisibility(View.VISIBLE);
                        emotionBar.setVisibility(View.GONE);

                        com.mylhyl.acp.Acp.getInstance(mContext).request(new com.mylhyl.acp.AcpOptions.Builder()
                                        .setPermissions(new String[]{Manifest.permission.RECORD_AUDIO})
                                        .setDeniedMessage(mContext.getString(R.string.denied_msg_audio))
                                        .setRationalMessage(mContext.getString(R.string.ration_msg_audio))
                                        .build(),
                                new com.mylhyl.acp.AcpListener() {
                                    @Override
                                    public void onGranted() {
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                    }
                                });

                        break;
                    case R.id.ll_music:
                        // Music search is opened with "Type" true, and the chosen song returns
                        // under code 156.
                        Intent intent = new Intent(mContext, MusicSearchActivity.class);
                        intent.putExtra("Type", true);
                        startActivityForResult(intent, 156);
                        break;
                    default:
                        break;
                }
            }
        };

        // Keeps the page indicator in step with the emoticon pages: selection, page count, page
        // change and scroll offset are each passed on.
        emoticonPageView.setOnIndicatorListener(new EmoticonsPageView.IndicatorListener() {
            @Override
            public void onPageSelected(int position) {
                emoticonIndicatorView.moveTo(position);
            }

            @Override
            public void onCountChanged(int count) {
                emoticonIndicatorView.setIndicatorCount(count);
            }

            @Override
            public void onPageChanged(int page) {
                emoticonIndicatorView.resetTo(page);
            }

            @Override
            public void onPageScrolled(int page, int scroll) {
                emoticonIndicatorView.moveBetween(page, scroll);
            }
        });

        emoticonPageView.setIViewListener(new EmoticonClickListener() {
            @Override
            public void onEmoticonClick(EmoticonBean emoticonBean) {
                // The text box takes focus first so deletes and inserts act at its cursor.
                if (contentEdit != null) {
                    contentEdit.setFocusable(true);
                    contentEdit.setFocusableInTouchMode(true);
                    contentEdit.requestFocus();
                    if (emoticonBean.getEventType() == 1)// 删除键
                    {
                        if (!TextUtils.isEmpty(contentEdit.getText())) {
                            // Deletion looks only at text before the cursor: if it ends with "]"
                            // and the matching slice from the last "[" is a SmileUtils key, e.g. a
                            // code like "[abc]", that whole slice is removed at once; otherwise a
                            // single DEL key event removes one character.
                            int selectionStart = contentEdit.getSelectionStart();
                            if (selectionStart > 0) {
                                String body = contentEdit.getText().toString().substring(0, selectionStart);
                                int i = body.lastIndexOf("[");
                                if (body.endsWith("]")) {
                                    if (i != -1) {
                                        CharSequence cs = body.substring(i, selectionStart).toString();
                                        if (SmileUtils.containsKey(cs.toString()))
                                            contentEdit.getEditableText().delete(i, selectionStart);
                                        else {
                                            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL,
                                                    0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                                            contentEdit.dispatchKeyEvent(event);
                                        }
                                    } else {
                                        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL,
                                                0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                                        contentEdit.dispatchKeyEvent(event);
                                    }

                                } else {
                                    KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL,
                                            0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                                    contentEdit.dispatchKeyEvent(event);
                                }

                            }
                        }
                    } else if (emoticonBean.getEventType() != 2) {
                        // For other events except type 2, the emoticon's name picks a public
                        // static field of SmileUtils by reflection, and its String value is the
                        // text inserted.
                        try {
                            // 按名称从SmileUtils中取出表情文本
                            Field field = Class.forName("com.calretor.tuodanyy.util.SmileUtils").getField(emoticonBean.getmName());
                            int curPosition = contentEdit.getSelectionStart();
                            Editable text = contentEdit.getEditableText();
                            // A cursor below 0 or at or past the end appends; for a cursor at the
                            // end this gives the same text as inserting there.
                            if (curPosition < 0 || curPosition >= text.length()) {
                                text.append((String) field.get(null));
                            } else {
                                text.insert(curPosition, (String) field.get(null));
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onPageChangeTo(int position) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are handled, while super receives every result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // Preview and album both return here; with no data, the bundle sent to the
                    // preview is read again, and a missing list becomes an empty one.
                    if (data != null) {
                        pickedBundle = data.getExtras();
                    }
                    if (pickedBundle != null) {
                        picInfos = pickedBundle.getParcelableArrayList("Images");
                    }
                    if (picInfos == null) {
                        picInfos = new ArrayList<PicInfo>();
                    }
                    // A new adapter is needed because picInfos now refers to another list;
                    // picPathList is rebuilt from it so both keep the same order.
                    picAdapter = new TopicPicsAdapter(mContext, picInfos, 8);
                    picListView.setAdapter(picAdapter);
                    picPathList.clear();
                    for (PicInfo info : picInfos) {
                        picPathList.add(info.getPath());
                    }
                    break;
                case 102:
                    // The camera returns no path, so the one prepared before launch is used; the
                    // new picture is added to both lists.
                    picInfos.add(new PicInfo(cameraImagePath, 1));
                    picAdapter = new TopicPicsAdapter(mContext, picInfos, 8);
                    picListView.setAdapter(picAdapter);
                    picPathList.add(cameraImagePath);
                    break;
                case 156:
                    if (data != null) {
                        // The song is shown as a music chip instead of the voice chip, and "#song
                        // name#" is appended to the text; the delete dialog later searches for
                        // this exact string to remove it.
                        musicInfo = data.getParcelableExtra("MusicInfo");
                        voiceMusicLayout.setEnabled(false);
                        voiceShowLayout.setVisibility(View.INVISIBLE);
                        musicPlayLayout.setVisibility(View.VISIBLE);
                        voiceMusicDeleteButton.setClickable(true);
                        voiceMusicDeleteButton.setImageResource(R.drawable.ico_delete);
                        Editable text = contentEdit.getEditableText();
                        text.insert(text.length(),"#" + musicInfo.getSongName() + "#");
                        musicLengthView.setText(CommonUtils.formatDuration(musicInfo.getSongTime()));
                        musicPlayLayout.setOnClickListener(new MusicPlayClickListener(this, musicInfo));
                    }
                    break;
                case 157:
                    if (data != null) {
                        tagId = data.getIntExtra("Tagid", 0);
                        String tagname = data.getStringExtra("TagName");
                        // With showType 0, the first occurrence of the old tag name in the text is
                        // replaced, e.g. "Cats are great" with old "Cats" and new "Dogs" gives
                        // "Dogs are great"; when no old name is found, the new name is inserted at
                        // the start.
                        if (showType == 0) {
                            Editable text = contentEdit.getEditableText();
                            content = contentEdit.getText().toString();
                            if (!TextUtils.isEmpty(tagName) && content.contains(tagName)) {
                                int start = content.indexOf(tagName);
                                text.replace(start, start + tagName.length(), tagname);
                            } else {
                                text.insert(0, tagname);
                            }
                        } else if (showType == 1) {
                            tagTextView.setText("#" + tagname + "#");
                            tagDeleteButton.setVisibility(View.VISIBLE);
                        }
                        // Stored last so the next tag change searches the text for the name now
                        // shown.
                        tagName = tagname;
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showCertificateDialog() {
        // Shown when the rule flag is 1 and not cancelable: the positive button, labeled cancel,
        // just closes the screen, while the other closes it and opens the profile editor.
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(ruleInfo.getFlagDes()).setTitle(R.string.tip)
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.go_certificate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                        Intent intent = new Intent(mContext, EditMyInfoActivity.class);
                        startActivity(intent);
                    }
                }).setCancelable(false);

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showFlagDialog() {
        // Shown when the rule flag is above 1; its only button closes the screen, so no post can
        // be made.
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(ruleInfo.getFlagDes()).setTitle(R.string.tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setCancelable(false);

        AlertDialog alert = builder.create();
        alert.show();
    }

    @SuppressLint("NewApi")
    private void showDeleteVoiceDialog() {
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(R.string.dialog_delete_dynamic)
                .setTitle(R.string.delete)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Removes the recorded file and clears its path and length, stops any
                        // VoiceToggle playback, then resets the panel and restores the
                        // press-to-record listener that onFinish removed.
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(voicePath)) {
                            File voiceFile = new File(voicePath);
                            voiceFile.delete();
                            voicePath = "";
                            voiceLength = 0;
                        }
                        if (VoiceToggle.isPlaying && VoiceToggle.currentPlayer != null) {
                            VoiceToggle.currentPlayer.stop();
                        }
                        voiceTimeView.setText("0\"");
                        voiceProgress.setProgress(0);
                        voiceDeleteButton.setVisibility(View.GONE);
                        voiceStartButton.setImageResource(R.drawable.start_voice_selector);
                        voiceStartButton.setOnTouchListener(new VoiceTouchListener());
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first back event, not auto-repeats, is handled here; each press closes one
        // layer: the emoticon bar first, then the voice panel, then the discard prompt when
        // pictures exist, otherwise it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (emotionBar.getVisibility() == View.VISIBLE) {
                autoHeightLayout.hideAutoView();
                emotionButton.setVisibility(View.VISIBLE);
                keyboardButton.setVisibility(View.INVISIBLE);
                emotionBar.setVisibility(View.GONE);
                handled = true;
            } else if (voiceRecordLayout.getVisibility() == View.VISIBLE) {
                voiceRecordLayout.setVisibility(View.GONE);
                handled = true;
            } else if (picInfos.size() > 0) {
                showCancelDialog();
                handled = true;
            } else {
                finish();
                handled = true;
            }
        } else {
            // Keys other than a first back press go to the default handling.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen releases the wake lock, stops both voice players, and stops the timer
        // of a recording in progress, the same call ACTION_UP makes.
        if (wakeLock.isHeld())
            wakeLock.release();
        if (VoicePlayer.isPlaying
                && VoicePlayer.currentPlayer != null)
            VoicePlayer.currentPlayer.stop();

        if (VoiceToggle.isPlaying
                && VoiceToggle.currentPlayer != null)
            VoiceToggle.currentPlayer.stop();

        if (voiceRecorder.isRecording()) {
            recordTimer.stop();
        }
    }

    private void showCancelDialog() {
        // Confirm discards the draft by closing the screen; cancel keeps editing.
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setTitle(getResources().getString(R.string.tip));
        builder.setMessage(getResources().getString(R.string.dialog_dynamic_cancel));
        builder.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showDeleteMusicDialog() {
        // Shared by voice and music: a stored voice path is checked first and its chip removed;
        // otherwise a song with a URL is removed along with the first "#song name#" in the text,
        // and musicInfo is reset to empty.
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(R.string.dialog_delete_dynamic)
                .setTitle(R.string.delete)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(voicePath)) {
                            if (VoicePlayer.isPlaying
                                    && VoicePlayer.currentPlayer != null)
                                VoicePlayer.currentPlayer.stop();
                            // Either branch re-enables the voice/music row and returns the delete
                            // button to the arrow icon, non-clickable, so a new voice or song can
                            // be chosen.
                            voiceMusicLayout.setEnabled(true);
                            hasVoice = false;
                            voicePath = "";
                            voiceLength = 0;
                            voiceShowLayout.setVisibility(View.INVISIBLE);
                            voiceMusicDeleteButton.setClickable(false);
                            voiceMusicDeleteButton.setImageResource(R.drawable.arrow_right);
                        } else if (!TextUtils.isEmpty(musicInfo.getSongUrl())) {
                            voiceMusicLayout.setEnabled(true);
                            musicPlayLayout.setVisibility(View.INVISIBLE);
                            voiceMusicDeleteButton.setClickable(false);
                            voiceMusicDeleteButton.setImageResource(R.drawable.arrow_right);
                            Editable text = contentEdit.getEditableText();
                            content = contentEdit.getText().toString();
                            String musicTopic = "#" + musicInfo.getSongName() + "#";
                            if (content.contains(musicTopic)) {
                                int start = content.indexOf(musicTopic);
                                text.replace(start, start + musicTopic.length(), "");
                            }
                            musicInfo = new MusicInfo();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void restoreMusic() {
        // Unmutes music and sends PlayStatus 3 only when a MusicPlayService instance exists; used
        // after a take ends or fails to start.
        CommonUtils.setMusicMuted(mContext, false);
        if (MusicPlayService.getInstance() != null) {
            Intent intent = new Intent();
            intent.setClass(mContext, MusicPlayService.class);
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("PlayStatus", 3);
            mContext.startService(intent);
        }
    }

    // Press-and-hold recorder: ACTION_DOWN starts the recorder and a 0 to 120 timer, ACTION_UP
    // stops the timer, and VoiceRecordCallback ends the take when the timer finishes.
    class VoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // Pressing the record button mutes music and sends PlayStatus 2 to a running
                    // MusicPlayService. onFinish, or a failed start, undoes both, sending PlayStatus 3.
                    CommonUtils.setMusicMuted(mContext, true);
                    if (MusicPlayService.getInstance() != null) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, MusicPlayService.class);
                        intent.setPackage(mContext.getPackageName());
                        intent.putExtra("PlayStatus", 2);
                        mContext.startService(intent);
                    }

                    // Without mounted storage no take is made, and the music changes made above
                    // are undone right away.
                    if (!CommonUtils.isSdCardMounted()) {
                        CommonUtils.showToast(mContext, R.string.send_voice_need_sdcard_support);
                        restoreMusic();
                        break;
                    }
                    try {
                        recordTimer = ElapsedTimer.getInstance();
                        v.setPressed(true);
                        wakeLock.acquire();
                        if (VoicePlayer.isPlaying)
                            VoicePlayer.currentPlayer.stop();
                        // Recording is started only when not already running, so a second press
                        // does not start another recorder.
                        if (!voiceRecorder.isRecording()) {
                            voiceRecorder.startRecording(null, 0+"",
                                    mContext);
                        }
                        recordTimer.start(0L, 120L);
                        recordTimer.setListener(new VoiceRecordCallback());
                        voiceTimeView.setText("0\"");
                        handled = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        v.setPressed(false);
                        if (wakeLock.isHeld())
                            wakeLock.release();
                        CommonUtils.showToast(mContext, R.string.recoding_fail);
                        restoreMusic();
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves are consumed so the press is not taken over by a scrolling parent.
                    handled = true;
                    break;
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    // Stopping the timer is all ACTION_UP does; the recorder itself is stopped in
                    // onFinish.
                    if (recordTimer != null) {
                        recordTimer.stop();
                    }
                    handled = true;
                    break;
                default:
                    break;
            }
            return handled;
        }
    }

    // Timer callbacks update views only through runOnUiThread, so they may arrive on any thread.
    private class VoiceRecordCallback implements ElapsedTimer.ElapsedListener {
        @Override
        public void onTick(final long elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The elapsed count is shown with a trailing quote and used directly as
                    // progress, e.g. 15 shows 15" and an eighth of the 120 bar.
                    voiceTimeView.setText(elapsed + "\"");
                    voiceProgress.setProgress((int) elapsed);
                }
            });
        }

        @Override
        public void onFinish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (wakeLock.isHeld())
                        wakeLock.release();

                    restoreMusic();

                    // stopRecoding returns the take's length; a positive length keeps the file and
                    // turns the start button into a VoiceToggle player, while zero or less only
                    // shows a toast.
                    voiceLength = voiceRecorder.stopRecoding();
                    voiceTimeView.setText(voiceLength + "\"");
                    voiceProgress.setProgress(voiceLength);

                    if (voiceLength > 0) {
                        voicePath = voiceRecorder.getVoiceFilePath();
                        // The touch listener is removed so pressing the button now plays the take
                        // instead of recording over it.
                        voiceStartButton.setOnTouchListener(null);
                        voiceStartButton.setPressed(false);

                        voiceStartButton.setImageResource(R.drawable.play_voice_selector);
                        voiceDeleteButton.setVisibility(View.VISIBLE);

                        voiceStartButton.setOnClickListener(new VoiceToggle(voicePath,
                                voiceStartButton, AddDynamicActivity.this));
                    } else {
                        CommonUtils.showToast(mContext, "录音时间太短");
                    }
                }
            });
        }
    }

    private class LoadRuleTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // showType 0 asks for rule type 1 and showType 1 for rule type 3; the result and its
            // info are stored in fields for onPostExecute and the dialogs.
            if (showType == 0) {
                ruleResult = WebApi.addLoverRule(mUserId, 1);
            } else if (showType == 1) {
                ruleResult = WebApi.addLoverRule(mUserId, 3);
            }
            ruleInfo = ruleResult.getInfo();
            return ruleResult.resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Nothing is applied if the screen is closing or the result code is 0 or below; in
            // that case the publish button stays disabled.
            if (!isFinishing()) {
                if (result > 0) {
                    if (!TextUtils.isEmpty(ruleInfo.getTopic())) {
                        tagLayout.setVisibility(View.VISIBLE);
                        // When both showType and the tag type are 1, initViews already filled the
                        // tag row with the launch tag, so it is not overwritten with the rule's
                        // topic.
                        if (!(showType == 1 && dynamicTagType == 1))
                            tagTextView.setText("#" + ruleInfo.getTopic() + "#");
                    } else {
                        tagLayout.setVisibility(View.GONE);
                    }
                    contentEdit.setHint(ruleInfo.getWish());
                    if (!TextUtils.isEmpty(ruleInfo.getExplain()))
                        titleView.setText(ruleInfo.getExplain());
                    // Flag 1 asks for a certificate, flags above 1 block posting with a message,
                    // and any other value enables publishing.
                    if (ruleInfo.getFlag() == 1) {
                        showCertificateDialog();
                    } else if (ruleInfo.getFlag() > 1) {
                        showFlagDialog();
                    } else {
                        publishButton.setEnabled(true);
                    }
                }
            }
        }
    }

    private void uploadPictures() {
        // Takes the head of the queue, scales it to the configured width and compresses it to JPEG
        // at the configured quality, so the stored width and height are those of the scaled
        // bitmap.
        final Bitmap bitmap = BitmapUtil.loadScaledToWidth(pendingPicPaths.remove(0), CommonUtils.getPicSize(MyApplication.getInstance().getApplicationContext()));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, CommonUtils.getPicPress(MyApplication.getInstance().getApplicationContext()), baos);
        // Each picture gets a fresh request id plus ".jpg" as its upload key, and the same bitmap
        // is read in the completion for its size.
        uploadManager.put(baos.toByteArray(), RequestSigner.generateRequestId(mUserId)+".jpg", RequestSigner.getUpToken(mContext), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    // More pending paths mean a trailing comma and the next upload; the last one
                    // is appended without a comma, so three pictures give "k1,k2,k3" with widths
                    // and heights in the same order.
                    if (pendingPicPaths.size() > 0) {
                        picUrls.append(key).append(",");
                        picWidths.append(bitmap.getWidth()).append(",");
                        picHeights.append(bitmap.getHeight()).append(",");
                        uploadPictures();
                    } else {
                        picUrls.append(key);
                        picWidths.append(bitmap.getWidth());
                        picHeights.append(bitmap.getHeight());
                        publishDynamic();
                    }
                } else {
                    CommonUtils.showToast(mContext, info.error);
                    try {
                        CommonUtils.dismissDialog(progressDialog, AddDynamicActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null);
    }

    private void publishDynamic() {
        // A voice file is uploaded only when a take was confirmed; its key keeps the file's own
        // extension, taken from the last dot in the path.
        if (hasVoice && !TextUtils.isEmpty(voicePath)) {
            uploadManager.put(voicePath, RequestSigner.generateRequestId(mUserId)+voicePath.substring(voicePath.lastIndexOf(".")), RequestSigner.getUpToken(mContext), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // PublishTask starts only after the voice upload succeeds; a failure shows the
                    // error and closes the dialog.
                    if (info.isOK()) {
                        uploadedVoiceUrl = key;
                        new PublishTask().execute();
                    } else {
                        CommonUtils.showToast(mContext, info.error);
                        try {
                            CommonUtils.dismissDialog(progressDialog, AddDynamicActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, null);
        } else {
            new PublishTask().execute();
        }
    }

    private class PublishTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Sends everything at once; with no song the empty MusicInfo supplies its defaults,
            // and the picture buffers are empty strings when no pictures were attached.
            publishResult = WebApi.addTopic(mUserId, tagId, content,
                    musicInfo.getSongName(), musicInfo.getArtistName(),
                    musicInfo.getSongUrl(), musicInfo.getSongTime(), uploadedVoiceUrl,
                    voiceLength, picUrls.toString(), picWidths.toString(),
                    picHeights.toString(), showType);
            return publishResult.resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The progress dialog is closed whatever the result so the user can try again.
            if (!isFinishing()) {
                try {
                    CommonUtils.dismissDialog(progressDialog, AddDynamicActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On success, a non-empty server message is shown in a dialog that closes the
                // screen; an empty message closes at once with RESULT_OK.
                if (result > 0) {
                    if (!"".equals(publishResult.resultDes)) {
                        showMessageDialog(publishResult.resultDes);
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else if (result == -999) {
                    CommonUtils.showToast(mContext, R.string.connct_error);
                } else if (!"".equals(publishResult.resultDes)) {
                    CommonUtils.showToast(mContext, publishResult.resultDes);
                }
            }
        }
    }

    private void showMessageDialog(String message) {
        // Not cancelable, and its only button closes the screen, so the message must be confirmed.
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(message).setTitle(R.string.tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setCancelable(false);

        AlertDialog alert = builder.create();
        alert.show();
    }
}
