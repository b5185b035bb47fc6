/*
 * Publishes a video post. A video comes either from the starting intent or from a picker, recorder
 * or player screen launched later; a background thread reads its path, size and duration and
 * builds a thumbnail. The user can type text with emoticons and pick a topic tag. RuleLoadTask
 * fetches the posting rules for showType and enables the publish button only when the rule flag is
 * 0 or below. Publishing is a chain: video upload, then uploadThumbnail on success, then
 * SubmitTask on its success, with any upload failure showing the error and dismissing the progress
 * dialog. The background thread, upload callbacks and tasks all share fields such as videoPath,
 * videoDuration, thumbnail, tagId, tagName and content.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.bean.AddRuleInfo;
import com.calretor.tuodanyy.bean.EmoticonBean;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.BitmapUtil;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.util.RequestSigner;
import com.calretor.tuodanyy.util.SmileUtils;
import com.calretor.tuodanyy.view.ResizeLayout;
import com.calretor.tuodanyy.view.emoji.AutoHeightLayout;
import com.calretor.tuodanyy.view.emoji.EmoticonBuilder;
import com.calretor.tuodanyy.view.emoji.EmoticonsIndicatorView;
import com.calretor.tuodanyy.view.emoji.EmoticonsPageView;
import com.calretor.tuodanyy.view.emoji.listener.EmoticonClickListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * 发布动态视频
 */
@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class AddDynamicVideoActivity extends BaseActivity {

	private AutoHeightLayout autoHeightLayout;
	private LinearLayout replyLayout;
	private ImageView emotionIcon;// 显示表情的图标
	private ImageView keyboardIcon;// 显示键盘的图标
	private RelativeLayout faceLayout;// 表情布局
	private ImageView toolbarLeftIcon, thumbnailView, playIcon;
	private TextView toolbarRightText, tagText, titleText;
	private ImageView tagDeleteIcon;
	private FrameLayout tagLayout;
	// Topic tag id sent with the post; reset to 0 when the user deletes the tag.
	private int tagId;
	// Current tag text; in showType 0 it is the substring of the content that a newly picked tag
	// replaces.
	private String tagName;
	private EditText contentEditText;
	private ScrollView scrollView;
	private EmoticonsPageView emoticonPageView;
	private EmoticonsIndicatorView emoticonIndicator;

	private Uri videoUri;
	// An empty path means no video is attached; the back, thumbnail and exit logic all test it
	// with TextUtils.isEmpty.
	private String videoPath = "";
	// videoDuration is in milliseconds, as MediaPlayer reports it; SubmitTask turns it into
	// seconds.
	private int videoSize, videoDuration;
	// Keys returned by the two uploads, filled in their completion callbacks before SubmitTask
	// reads them.
	private String videoKey = "", imageKey = "";
	private Bitmap thumbnail;  //视频的缩略图
	// Size of the scaled cover bitmap that was actually uploaded, not of the raw thumbnail.
	private int imageWidth, imageHeight;

	// Post text with emoji codes replaced, captured when publish is pressed.
	private String content = "";
	private AlertDialog uploadDialog;
	private ProgressBar uploadProgressBar;  //上传进度条
	private TextView uploadTextView;  //上传进度
	// Holds a default instance until RuleLoadTask replaces it; listeners read topic, upChoice,
	// upSize and upTime from whichever instance is current.
	private AddRuleInfo ruleInfo = new AddRuleInfo();
	private CxrRequestInfo<String> submitResult;
	private CxrRequestInfo<AddRuleInfo> ruleResult;

	private UploadManager uploadManager; //七牛上传文件的管理类
	private static final int TAG_SCAN = 0x9D;
	private static final int VIDEO_REQUEST = 0x95;  //选择视频的请求状态码
	private static final int VIDEO_DELETE = 0x96;  //删除视频
	// 0xFFFFFFFF is -1 as an int, the same value as Activity.RESULT_OK, so results from the
	// launched screens match it and setResult in SubmitTask returns it.
	private static final int RESULT_OK = 0xFFFFFFFF;   //返回成功状态码

	// showType 0 keeps the tag inside the content text and showType 1 shows it in a separate
	// label; isDynamicTag 1 means the intent passed a tag in.
	private int showType, isDynamicTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_dynamic_video);
		// Intent extras are read before initViews, because initViews uses isDynamicTag, showType
		// and tagName.
		videoUri = getIntent().getParcelableExtra("Video_Uri");
		showType = getIntent().getIntExtra("Show_type", 0);
		isDynamicTag = getIntent().getIntExtra("IsDynamicTag", 0);
		tagId = getIntent().getIntExtra("Tagid", 0);
		tagName = getIntent().getStringExtra("TagName");
		uploadManager = CommonUtils.newUploadManager();
		initViews();
		// Views must exist before loadVideoInfo, whose UI callback writes into thumbnailView and
		// playIcon.
		if (videoUri != null) {
			loadVideoInfo();
		}
		initEmoticons();
		bindListeners();
		// Runs last; until it succeeds the publish button stays disabled.
		new RuleLoadTask().execute();
	}

	/**
	 * 加载视频信息
	 */
	private void loadVideoInfo() {
		// Uses a plain thread because the content query, MediaPlayer prepare and thumbnail
		// extraction can block.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// When onActivityResult has already supplied the path, the query is skipped and
				// only the duration and thumbnail are recomputed.
				if (TextUtils.isEmpty(videoPath)) {
					String[] projects = { MediaColumns.DATA, MediaColumns.DURATION, MediaColumns.SIZE };
					Cursor cursor = getContentResolver().query(videoUri, projects, null, null, null);
					if (cursor.moveToNext()) {
						videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaColumns.DATA));
						videoSize = cursor.getInt(cursor.getColumnIndexOrThrow(MediaColumns.SIZE));
					}
					if (cursor != null) {
						cursor.close();
					}
				}
				MediaPlayer mediaPlayer = null;
				try {
					// Prepares a player only to read the length in ms; on failure videoDuration
					// keeps its earlier value, which is 0 unless a returned result set it, so the
					// publish check rejects it as too short.
					mediaPlayer = new MediaPlayer();
			        mediaPlayer.setDataSource(videoPath);
			        mediaPlayer.prepare();
			        videoDuration = mediaPlayer.getDuration();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block frees the player on both the success and the exception
					// path.
					if (mediaPlayer != null) {
						mediaPlayer.stop();
				        mediaPlayer.release();
					}
				}
				// This same bitmap is later scaled and uploaded as the cover in uploadThumbnail.
				thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
				// View changes must run on the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						thumbnailView.setScaleType(ScaleType.CENTER_CROP);
						thumbnailView.setImageBitmap(thumbnail);
						playIcon.setVisibility(View.VISIBLE);
					}
				});
			}
		}).start();
	}

	void initViews() {
		contentEditText = findViewById(R.id.et_dynamic_content);
		contentEditText.setFocusable(true);
		contentEditText.setFocusableInTouchMode(true);
		contentEditText.requestFocus();
		toolbarLeftIcon = findViewById(R.id.toolbar_iv_left);
		toolbarRightText = findViewById(R.id.toolbar_tv_right);
		toolbarRightText.setTextColor(getResources().getColor(R.color.white_trans_0_8));
		toolbarRightText.setText(R.string.publish);
		toolbarRightText.setVisibility(View.VISIBLE);
		// Disabled until RuleLoadTask finds the rule flag allows posting.
		toolbarRightText.setEnabled(false);
		titleText = findViewById(R.id.toolbar_title);
		toolbarLeftIcon.setVisibility(View.VISIBLE);
		replyLayout = findViewById(R.id.ll_reply);
		emotionIcon = findViewById(R.id.reply_emotion);
		keyboardIcon = findViewById(R.id.reply_keyboard);
		faceLayout = findViewById(R.id.rl_show_face);
		thumbnailView = findViewById(R.id.iv_video_thumbnail);
		playIcon = findViewById(R.id.iv_play_video);
		tagLayout = findViewById(R.id.fl_dynamic_tag);
		tagText = findViewById(R.id.tv_dynamic_tag);
		tagDeleteIcon = findViewById(R.id.iv_tag_del);
		scrollView = findViewById(R.id.sv_dynamic_video);
		autoHeightLayout = findViewById(R.id.aht_add_dynamic_video);
		// faceLayout is the emoticon panel that autoHeightLayout shows, hides and sizes.
		autoHeightLayout.setAutoHeightLayoutView(faceLayout);
        emoticonPageView = findViewById(R.id.view_epv);
        emoticonIndicator = findViewById(R.id.view_eiv);
        titleText.setText(R.string.attach_video);

		// A tag passed in by the intent goes into the text with the cursor at its end for showType
		// 0, or into the #name# label with a delete icon for showType 1.
		if (isDynamicTag == 1) {
			if (showType == 0) {
				contentEditText.setText(tagName);
				contentEditText.setSelection(tagName.length());
			} else if (showType == 1) {
				tagLayout.setVisibility(View.VISIBLE);
				tagText.setText("#" + tagName + "#");
				tagDeleteIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initEmoticons() {
		EmoticonBuilder builder = CommonUtils.buildDefaultEmojiSets(mContext);
		emoticonPageView.setBuilder(builder);  //表情view构建及添加数据
	}

	private void bindListeners() {
		// Touching the content area closes the emoticon panel and reply bar; returning false lets
		// the scroll view still handle the touch.
		scrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				autoHeightLayout.hideAutoView();
				replyLayout.setVisibility(View.GONE);
				return false;
			}
		});

		tagLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the tag picker with the rule topic as its title; the choice comes back as
				// TAG_SCAN.
				Intent intent = new Intent(mContext, TopicGoodsTagActivity.class);
				intent.putExtra("Title", ruleInfo.getTopic());
				startActivityForResult(intent, TAG_SCAN);
			}
		});

		tagDeleteIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the chosen tag so the post is sent with tagId 0, and the label falls back
				// to the rule topic.
				tagId = 0;
				tagName = "";
				tagText.setText("#" + ruleInfo.getTopic() + "#");
				tagDeleteIcon.setVisibility(View.GONE);
			}
		});

		toolbarLeftIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With a video attached, leaving asks for confirmation first.
				if (!TextUtils.isEmpty(videoPath)) {
					showExitDialog();
				} else {
					finish();
				}
			}
		});

		thumbnailView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Storage, camera and audio permissions are requested before any video screen
				// opens; a denial does nothing.
				com.mylhyl.acp.Acp.getInstance(mContext).request(new com.mylhyl.acp.AcpOptions.Builder().setPermissions(
							android.Manifest.permission.READ_EXTERNAL_STORAGE,
							android.Manifest.permission.CAMERA,
							android.Manifest.permission.RECORD_AUDIO)
						.setDeniedMessage(mContext.getString(R.string.denied_msg_camera_audio_storage))
						.setRationalMessage(mContext.getString(R.string.ration_msg_camera_audio_storage)).build(),
						new com.mylhyl.acp.AcpListener() {

							@Override
							public void onGranted() {
								Intent intent = new Intent();
								// Without a video, upChoice 1 opens the gallery grid with an
								// optional size limit, and any other value opens the recorder; a
								// time limit is passed only when above 0. With a video, the player
								// opens in edit mode, and its result clears the video.
								if (TextUtils.isEmpty(videoPath)) {
									if (ruleInfo.getUpChoice() == 1) {
										intent.setClass(mContext, ImageVideoGridActivity.class);  //选择相册中的视频
										if (ruleInfo.getUpSize() > 0) {
											intent.putExtra("Video_upSize", ruleInfo.getUpSize());
										}
									} else {
										intent.setClass(mContext, RecorderVideoActivity.class);  //录制视频
									}
									if (ruleInfo.getUpTime() > 0) {
										intent.putExtra("Video_upTime", ruleInfo.getUpTime());
									}
									startActivityForResult(intent, VIDEO_REQUEST); 
								} else {
									intent.setClass(mContext, VideoPlayActivity.class); //编辑视频
									intent.putExtra("Video_path", videoPath);
									intent.putExtra("IsEdit", true);
									startActivityForResult(intent, VIDEO_DELETE); 
								}
							}

							@Override
							public void onDenied(List<String> permissions) {
							}
						});
			}
		});
		contentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus shows the reply bar in keyboard mode, with the emoji icon visible
				// and the keyboard icon hidden.
				if (hasFocus) {
					replyLayout.setVisibility(View.VISIBLE);
					emotionIcon.setVisibility(View.VISIBLE);
					keyboardIcon.setVisibility(View.INVISIBLE);
					autoHeightLayout.showAutoView();
				}
			}
		});

		// Repeats the focus logic because tapping a field that already has focus fires no focus
		// change.
		contentEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				replyLayout.setVisibility(View.VISIBLE);
				emotionIcon.setVisibility(View.VISIBLE);
				keyboardIcon.setVisibility(View.INVISIBLE);
				autoHeightLayout.showAutoView();
			}
		});
		autoHeightLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void onFirstHeightMatched(final int height) {
				// Heights are applied in a posted runnable so the change lands after the current
				// layout pass.
				autoHeightLayout.post(new Runnable() {
					@Override
					public void run() {
						autoHeightLayout.setAutoViewHeight(height);
					}
				});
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
			
			@Override
			public void onLastHeightMatched(final int height) {
				// A visible emotion icon means the keyboard, not the emoticon grid, was in use, so
				// when this callback fires the panel and reply bar are hidden.
				if (emotionIcon.getVisibility() == View.VISIBLE) {
					autoHeightLayout.hideAutoView();
					autoHeightLayout.post(new Runnable(){
						@Override
						public void run() {
							replyLayout.setVisibility(View.GONE);
						}
					});
				}
			}
		});

		emotionIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to emoticon mode: shows the keyboard icon, opens the panel and hides
				// the soft input.
				emotionIcon.setVisibility(View.INVISIBLE);
				keyboardIcon.setVisibility(View.VISIBLE);
				autoHeightLayout.showAutoView();
				CommonUtils.hideSoftInput(mContext);
			}
		});

		keyboardIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardIcon.setVisibility(View.INVISIBLE);
				emotionIcon.setVisibility(View.VISIBLE);
				// Switches back to typing mode by showing the soft input.
				CommonUtils.showSoftInput2(contentEditText);
			}
		});

		toolbarRightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Guards checked before anything is uploaded: the file must exist and be at least
				// 1000 ms long.
				if (!new File(videoPath).exists()) {
					CommonUtils.showToast(mContext, R.string.dynamic_video_no_exist);
					return;
				}
				if (videoDuration < 1000) {
					CommonUtils.showToast(mContext, R.string.dynamic_video_too_short);
					return;
				}
				content = contentEditText.getText().toString();
        		// Emoji in the text are turned into codes before the text is sent.
        		content = EmojiUtils.replaceEmojiCodes(mContext, content);
				// The dialog must exist before put, since the progress handler writes into
				// uploadProgressBar.
				showUploadDialog();
				// The remote key is a generated request id plus the extension from the last dot,
				// so /x/clip.mp4 gives id + ".mp4".
				uploadManager.put(videoPath, RequestSigner.generateRequestId(mUserId) + 
								videoPath.substring(videoPath.lastIndexOf(".")), 
								RequestSigner.getUpToken(mContext), 
								new UpCompletionHandler() {

					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						Log.i("qiniu", key + ", " + info + ", " + response);
						// On success the key is stored and the cover upload starts; on failure the
						// error is shown and the dialog is closed, so the user can press publish
						// again.
						if (info.isOK()) {
							videoKey = key;
							uploadThumbnail();
						} else {
							CommonUtils.showToast(mContext, info.error);
							try {
								CommonUtils.dismissDialog(uploadDialog, AddDynamicVideoActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, 
				new UploadOptions(null, null, false, 
						new UpProgressHandler() {

							@Override
							public void progress(String key, double percent) {
								Log.i("qiniu", key + ": " + percent);
								// percent runs from 0 to 1 and is scaled by 1000, so 0.42 becomes
								// 420.
								uploadProgressBar.setProgress((int) (percent * 1000));// 设置进度条的主要进度
							}
						}, 
						new UpCancellationSignal() {
							@Override
							public boolean isCancelled() {
								// Never signals cancellation, so the upload runs until it
								// completes or fails.
								return false;
							}
						}));
			}
		});
		
		// Keeps the page indicator dots in step with the emoticon pager.
		emoticonPageView.setOnIndicatorListener(new EmoticonsPageView.IndicatorListener() {
            @Override
            public void onIndicatorCountChanged(int count) {
            	emoticonIndicator.setIndicatorCount(count);
            }

            @Override
            public void onIndicatorIndexChanged(int index) {
            	emoticonIndicator.setCurrentIndex(index);
            }

			@Override
			public void onEmoticonPageChanged(int index) {
				emoticonIndicator.jumpToIndex(index);
			}

			@Override
			public void onEmoticonIndicatorChanged(int start, int nextPage) {
				emoticonIndicator.moveToIndex(start, nextPage);
			}
        });

        emoticonPageView.setIViewListener(new EmoticonClickListener() {
            @Override
            public void onEmoticonClick(EmoticonBean bean) {
                // Focus is requested first so edits go to the content field.
                if (contentEditText == null) {
                    return;
                }
                contentEditText.setFocusable(true);
                contentEditText.setFocusableInTouchMode(true);
                contentEditText.requestFocus();
                // Event type 1 is delete and 2 is ignored; every other type inserts an emoticon.
                if (bean.getEventType() == 1L) { // 删除键
                    if (!TextUtils.isEmpty(contentEditText.getText())) {
                        int selectionStart = contentEditText.getSelectionStart();
                        if (selectionStart > 0) {
                        	// Deletes one whole emoticon code when the text before the cursor ends
                        	// with "]" and the span from its last "[" up to the cursor is accepted
                        	// by SmileUtils.containsKey; for "hi[x]" with the cursor at 5, "[x]"
                        	// goes in one step. In every other case a soft-keyboard DEL event
                        	// removes one character.
                        	String body = contentEditText.getText().toString().substring(0, selectionStart);
                            int lastIndexOf = body.lastIndexOf("[");
                            if (body.endsWith("]") && lastIndexOf != -1) {
                                String em = body.substring(lastIndexOf, selectionStart).toString();
                                if (SmileUtils.containsKey(em)) {
                                	contentEditText.getEditableText().delete(lastIndexOf, selectionStart);
                                } else {
        							KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
        									KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        							contentEditText.dispatchKeyEvent(event);
                                }
                            } else {
        						KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
        								KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        						contentEditText.dispatchKeyEvent(event);
                            }
                        }
                    }
                } else if (bean.getEventType() != 2L) {
                	try {
                		// Reads the public static String field of SmileUtils named by the bean and
                		// inserts its value at the cursor.
                		Class<SmileUtils> cls = (Class<SmileUtils>) Class.forName("com.calretor.tuodanyy.util.SmileUtils"); 
                		Field field = cls.getField(bean.getmName());
                		int index = contentEditText.getSelectionStart();
                		Editable et = contentEditText.getEditableText();
                		// When the cursor is at the end of the text (index equals length) or is
                		// negative, the code is appended instead.
                		if (index >= 0 && index < et.length()) { //插入表情
                			et.insert(index, (String) field.get(null));
                		} else {
                			et.append((String) field.get(null));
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

            @Override
            public void onEmoticonPageSelected(int page) {
            }
        });
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Results are handled only when resultCode equals -1; the super call runs either way.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case VIDEO_REQUEST:
				if (data != null) {
					videoUri = (Uri) data.getParcelableExtra("uri");
					// The returned path is set before loadVideoInfo, so that method skips the
					// content query and recomputes the duration and thumbnail from the path. With
					// no data, it reruns on the previous path.
					videoPath = data.getStringExtra("Video_path");
					videoDuration = data.getIntExtra("Duration", 0); 
					videoSize = data.getIntExtra("Video_size", 0); 
				}
				loadVideoInfo();
				break;
			case VIDEO_DELETE:  //删除视频
				// Clears the video so the thumbnail goes back to the add icon and the next tap
				// opens a picker again.
				videoUri = null;
				videoPath = "";
				playIcon.setVisibility(View.GONE);
				thumbnailView.setScaleType(ScaleType.CENTER_INSIDE);
				thumbnailView.setImageResource(R.drawable.m_ico_add);
				break;
			case TAG_SCAN:
				if (data != null) {
					tagId = data.getIntExtra("Tagid", 0);
					String tag = data.getStringExtra("TagName");
					// In showType 0, the first occurrence of the old tag text is replaced, or the
					// tag is inserted at the start: with "Cats are fun", old "Cats" and new
					// "Dogs", the text becomes "Dogs are fun".
					if (showType == 0) {
						Editable et = contentEditText.getEditableText();
						content = contentEditText.getText().toString();
						if (!TextUtils.isEmpty(tagName) && 
								content.contains(tagName)) {
							int index = content.indexOf(tagName);
							et.replace(index, index + tagName.length(), tag);
						} else {
							et.insert(0, tag);
						}
					} else if (showType == 1) {
						tagText.setText("#" + tag + "#");
						tagDeleteIcon.setVisibility(View.VISIBLE);
					}
					// Remembers the new tag so the next pick replaces it rather than adding a
					// second one.
					tagName = tag;
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Shown for rule flag 1; it cannot be dismissed, and both buttons close this screen, with one
	// also opening the profile editor.
	private void showCertifyDialog() {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(ruleInfo.getFlagDes())
				.setTitle(R.string.tip)
				.setPositiveButton(R.string.cancel, 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				})
				.setNegativeButton(R.string.go_certificate, 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
						Intent intent = new Intent(mContext, EditMyInfoActivity.class);
						startActivity(intent);
					}
				}).setCancelable(false);
		builder.create().show();
	}

	// Shown for a rule flag above 1; confirming only closes the screen.
	private void showConfirmDialog() {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(ruleInfo.getFlagDes())
				.setTitle(R.string.tip)
				.setPositiveButton(R.string.confirm, 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				}).setCancelable(false);
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held back key act once; the first press closes the reply
		// panel, and a later one leaves as the toolbar back does.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (replyLayout.getVisibility() == View.VISIBLE) {
				autoHeightLayout.hideAutoView();
				emotionIcon.setVisibility(View.VISIBLE);
				keyboardIcon.setVisibility(View.INVISIBLE);
				replyLayout.setVisibility(View.GONE);
			} else {
				if (!TextUtils.isEmpty(videoPath)) {
					showExitDialog();
				} else {
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	// Confirming finishes the screen and discards the picked video; cancelling only closes the
	// dialog.
	private void showExitDialog() {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setTitle(getResources().getString(R.string.tip));
		builder.setMessage(getResources().getString(R.string.dialog_dynamic_video_cancel));
		builder.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

    /**
     * 上传视频封面
     */
	private void uploadThumbnail() {
		// Runs from the video upload callback; the thumbnail is scaled to the configured width and
		// compressed to JPEG at the configured quality before upload.
		thumbnail = BitmapUtil.scaleToWidth(thumbnail, CommonUtils.getPicSize(MyApplication.getInstance()
												.getApplicationContext()));
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		thumbnail.compress(Bitmap.CompressFormat.JPEG, CommonUtils.getPicPress(MyApplication.getInstance()
					.getApplicationContext()), bao);
		// The cover key is a fresh request id plus ".jpg"; no progress options are passed, so the
		// bar does not move during this step.
		uploadManager.put(bao.toByteArray(), RequestSigner.generateRequestId(mUserId) + ".jpg", 
							RequestSigner.getUpToken(mContext), new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				Log.i("qiniu", key + ", " + info + ", " + response);
				if (info.isOK()) {
					imageKey = key;
					// The dimensions come from the scaled bitmap, matching the image that was
					// uploaded.
					imageWidth = thumbnail.getWidth();
					imageHeight = thumbnail.getHeight();
					new SubmitTask().execute();
				} else {
					CommonUtils.showToast(mContext, info.error);
					try {
						CommonUtils.dismissDialog(uploadDialog, AddDynamicVideoActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, null);
	}
	
    /**
     *  展示视频上传进度框
     */
	private void showUploadDialog() {
		// The dialog cannot be cancelled, so the user cannot leave until an upload fails or
		// SubmitTask dismisses it.
		LinearLayout upLoadLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_upload_video, null);
		uploadProgressBar = upLoadLayout.findViewById(R.id.pb_upload);
		uploadTextView = upLoadLayout.findViewById(R.id.tv_upload);
		uploadDialog = CommonUtils.createAlertDialogBuilder(mContext).setCancelable(false).setView(upLoadLayout).create();
		uploadDialog.show();
	}
	
	// Shows a server message whose confirm button closes the screen without setting a result.
	private void showMessageDialog(String msg) {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(msg)
				.setTitle(R.string.tip)
				.setPositiveButton(R.string.confirm, 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				}).setCancelable(false);
		builder.create().show();
	}
	
	private class SubmitTask extends AsyncTask<String, String, Integer> {
		 @Override
		 protected void onPreExecute() {
		 }
		 
		 @Override
		 protected Integer doInBackground(String... params) {
			 // The duration is sent as seconds in a string: 12345 ms gives "12.345".
			 submitResult = WebApi.addTopicMedia(mUserId, tagId, content, videoKey, videoSize, "" + videoDuration/1000.0, 
					 											imageKey, imageWidth, imageHeight, showType);
			 return submitResult.resultCode;
		 }

		 @Override
		 protected void onPostExecute(Integer result) {
			// Skips the UI work if the screen is already closing.
			if (isFinishing())
					return;
			try {
				CommonUtils.dismissDialog(uploadDialog, AddDynamicVideoActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Result codes of 0 or below are failures: -999 shows a connection error, other codes
			// show the server text if it is non-empty, and the dialog is already gone so publish
			// can be retried.
			if (result <= 0) {
				if (result == -999) {
					CommonUtils.showToast(mContext, R.string.connct_error);
				} else if (!("").equals(submitResult.resultDes)) {
					CommonUtils.showToast(mContext, submitResult.resultDes);
				}
				return;
			}
			// On success, a non-empty server message is shown and closes the screen without
			// setResult; otherwise -1 is returned to the caller.
			if (!("").equals(submitResult.resultDes)) {
				showMessageDialog(submitResult.resultDes);
				return;
			}
			setResult(RESULT_OK);
			finish();
		 }
	}
	 
	private class RuleLoadTask extends AsyncTask<String, String, Integer> {

		 @Override
		 protected Integer doInBackground(String... params) {
			 // showType 0 asks for rule type 2 and showType 1 for rule type 4.
			 if (showType == 0) {
				 ruleResult = WebApi.addLoverRule(mUserId, 2);
			 } else if (showType == 1) {
				 ruleResult = WebApi.addLoverRule(mUserId, 4);
			 }
			 // Replaces the shared ruleInfo, which the tag, thumbnail and dialog code read
			 // afterwards.
			 ruleInfo = ruleResult.getInfo();
			 return ruleResult.resultCode;
		 }

		@Override
		protected void onPostExecute(Integer result) {
			// On a failed load nothing is applied and the publish button stays disabled.
			if (isFinishing() || result <= 0) {
				return;
			}
			if (!TextUtils.isEmpty(ruleInfo.getTopic())) {
				tagLayout.setVisibility(View.VISIBLE);
				// The topic fills the label unless a tag passed in for showType 1 already occupies
				// it.
				if (showType != 1 || isDynamicTag != 1) {
					tagText.setText("#" + ruleInfo.getTopic() + "#");
				}
			}  else {
				tagLayout.setVisibility(View.GONE);
			}
			contentEditText.setHint(ruleInfo.getWish());
			if (!TextUtils.isEmpty(ruleInfo.getExplain())) {
				titleText.setText(ruleInfo.getExplain());
			}
			// Flag 1 asks for certification, a flag above 1 shows a notice, and only 0 or below
			// enables publishing.
			if (ruleInfo.getFlag() == 1) {
				showCertifyDialog();
			} else if (ruleInfo.getFlag() > 1) {
				showConfirmDialog();
			} else {
				toolbarRightText.setEnabled(true);
			}
		}

	}
	
}
