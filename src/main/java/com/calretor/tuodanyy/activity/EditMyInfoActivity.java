/*
 * Lets the signed-in user view and edit their own profile, photos, voice introduction and song.
 * onCreate binds views and listeners, then starts two background tasks: one fetches the
 * video-check state and one fetches the profile, which showUserInfo copies into fields and text
 * views. Each edit goes through a picker, a dialog or a child activity whose result arrives in
 * onActivityResult. The new value is then sent by UpdateUserInfoTask as an action name plus up to
 * three values, and only the row matching that action is refreshed. Photos and recordings are
 * first uploaded with UploadManager, and the returned key is then saved through the same update
 * call.
 */
package com.calretor.tuodanyy.activity;

import com.bumptech.glide.Glide;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.MusicPlayClickListener;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.bean.EditMyInfo;
import com.calretor.tuodanyy.bean.MusicInfo;
import com.calretor.tuodanyy.bean.UpdateUserInfo;
import com.calretor.tuodanyy.bean.UserTagInfo;
import com.calretor.tuodanyy.bean.VedioCheckInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.service.MusicPlayService;
import com.calretor.tuodanyy.util.BitmapUtil;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.ElapsedTimer;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.util.RequestSigner;
import com.calretor.tuodanyy.util.VoicePlayer;
import com.calretor.tuodanyy.util.VoiceToggle;
import com.calretor.tuodanyy.view.popup.MusicVoiceDialog;
import com.calretor.tuodanyy.view.popup.PhotoTipDialog;
import com.calretor.tuodanyy.view.popup.PreviewDeleteDialog;
import com.calretor.tuodanyy.view.wheel.AgeDialog;
import com.calretor.tuodanyy.view.wheel.AgeDialog.OnAgeSelectedListener;
import com.calretor.tuodanyy.view.wheel.BirthdayPicker;
import com.calretor.tuodanyy.view.wheel.BirthdayPicker.OnBirthdaySelectListener;
import com.calretor.tuodanyy.view.wheel.HeightDialog;
import com.calretor.tuodanyy.view.wheel.HeightDialog.OnHeightSelectedListener;
import com.calretor.tuodanyy.view.wheel.HeightPicker;
import com.calretor.tuodanyy.view.wheel.HeightPicker.OnHeightSelectListener;
import com.calretor.tuodanyy.view.wheel.MonthlyIncomeDialog;
import com.calretor.tuodanyy.view.wheel.MonthlyIncomeDialog.OnMonthlyIncomeSelectedListener;
import com.calretor.tuodanyy.view.wheel.OptionPicker;
import com.calretor.tuodanyy.view.wheel.OptionPicker.OnOptionSelectListener;
import com.easemob.chat.EMChatManager;
import com.easemob.util.VoiceRecorder;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 修改个人资料界面
 */
@SuppressLint({"NewApi", "ClickableViewAccessibility", "Wakelock"})
public class EditMyInfoActivity extends BaseActivity {
    // Hex color strings without a leading '#', which createTagView passes to
    // CommonUtils.parseColor. They are static, so colors read by showUserInfo stay in place for
    // later instances in the same process. The first, second and third tag positions use
    // tagColor1, tagColor2 and tagColor3 respectively, both when the profile loads and after a tag
    // edit.
    private static String tagColor1 = "FF0033";
    private static String tagColor2 = "5F00FE";
    private static String tagColor3 = "FC6775";
    // Rows for the lifestyle fields. Each row's click listener opens an OptionPicker over a string
    // array resource, seeded with the current field value, and sends the pick under its own action
    // name.
    private LinearLayout educationLayout, housingLayout, carLayout, longDistanceLayout, marryTimeLayout,
            wantBabyLayout, favoriteMeetLayout, charmBodyLayout, sexViewLayout, cookLayout, characterLayout;
    // Rows for the wished-for place, age, height, education, income and hometown. Their values are
    // sent with action names that begin with "n", and for several of them an empty value or "0" is
    // shown as the unlimited text.
    private LinearLayout nAdrLayout, nAgeLayout, nHeightLayout, nEducationLayout, nIncomeLayout, nHometownLayout;
    private TextView chooseSongText, nicknameText, signText, sexText, birthdayText, adrText, jobText, bodyHeightText,
            incomeText, bodyWeightText, maritalStatusText, hometownText, educationText, housingText, carText,
            longDistanceText, marryTimeText, wantBabyText, favoriteMeetText, charmBodyText, sexViewText, cookText,
            characterText;
    // Text views for the n-prefixed rows. showUserInfo and onUpdateDone format them from the
    // string fields below rather than reading them back.
    private TextView nAdrText, nAgeText, nHeightText, nEducationText, nIncomeText, nHometownText;
    // Shared by the avatar upload, the voice upload and the delete and save tasks. Whichever path
    // last assigned it is the one that gets dismissed, and every completion path dismisses it
    // through CommonUtils.dismissDialog inside a try/catch.
    private ProgressDialog progressDialog;

    // The four photo slots. Slot 0 uses the "face" action and is the only one whose returned URL
    // is also written to the user preferences; slots 1 to 3 use "face1" to "face3".
    private ImageView faceImage0, faceImage1, faceImage2, faceImage3;

    // ------------------------声音------------------------
    private ProgressBar recorderProgress;
    private TextView recorderSecText;
    private VoiceRecorder voiceRecorder;
    // voiceLength is the length in seconds of the voice saved on the server, shown followed by a
    // double quote mark. voiceSeconds is the length of the current unsent recording as returned by
    // stopRecoding, and it is sent with the upload.
    private int voiceLength, voiceSeconds;
    private ImageView showVoiceImage, voiceDeleteImage, musicDeleteImage;
    private LinearLayout showVoiceLayout, musicPlayLayout;
    private TextView showVoiceLengthText, musicLengthText;

    // ------------------------音乐------------------------
    private MusicInfo musicInfo = new MusicInfo();
    // ------------------------视频认证------------------------
    private TextView videoCertificateTipText;
    // Display text of the user's own income. The server, however, receives the picker index plus
    // one, not this text.
    private String income;

    // Created once in onCreate by CommonUtils.newUploadManager and reused for both the photo
    // upload and the voice upload.
    private UploadManager uploadManager;

    // Preview-or-delete popup for a filled photo slot. It is created anew on each tap, and
    // avatarOptionListener dismisses it before acting.
    private PreviewDeleteDialog avatarPopup;

    // Listener for the preview and delete buttons of avatarPopup. It decides which slot to act on
    // by reading avatarIndex.
    private OnClickListener avatarOptionListener;

    // The profile as returned by LoadUserInfoTask. It stays null until that task finishes, and
    // showUserInfo reads every field and the tag lists from it.
    private EditMyInfo editInfo;
    // Each task keeps its request object in a field. That way onPostExecute, which runs on the
    // main thread after doInBackground, can read resultDes and getInfo from the same response.
    private CxrRequestInfo<UpdateUserInfo> updateRequest, voiceUploadRequest;
    private CxrRequestInfo<String> musicSaveRequest;
    private CxrRequestInfo<UpdateUserInfo> voiceDeleteRequest;
    private CxrRequestInfo<String> musicDeleteRequest;
    // The value 1 is shown as male and 2 as female. The choice dialog checks item sex - 1, and the
    // value 2 selects the woman variants of the charm and character lists, while any other value
    // selects the man variants.
    private int sex;
    private TextView voiceCancelText, voiceConfirmText;
    private ImageView recorderStartImage, recorderDeleteImage;
    private LinearLayout recorderLayout;
    // Created in onCreate. It is acquired when a recording press starts, and released in onFinish,
    // in onPause, or when the start fails.
    private WakeLock wakeLock;
    // Fetched from ElapsedTimer.getInstance on each press. Touch-up and onPause stop it, and its
    // listener drives the seconds text, the progress bar and the end of the recording.
    private ElapsedTimer recordTimer;
    private CxrRequestInfo<VedioCheckInfo> videoCheckRequest;
    // Set by LoadVideoCheckTask. The click on the video tip text reads its summary, so it is
    // expected to be non-null by the time that text is tapped.
    private VedioCheckInfo videoCheckInfo;
    // The profile request, kept so that onUserInfoLoaded can show its resultDes after
    // doInBackground has filled it.
    private CxrRequestInfo<EditMyInfo> editInfoRequest;
    private ImageView toolbarBackIcon;
    private TextView toolbarTitle, toolbarRightText;

    private OnClickListener photoOptionListener;

    private OnClickListener voiceOptionListener;

    // Popup dismissed by voiceOptionListener before it dispatches on the clicked view id.
    private MusicVoiceDialog optionPopup;
    private LinearLayout nicknameLayout, signLayout, sexLayout, birthdayLayout, adrLayout, voiceLayout, musicLayout;
    private LinearLayout jobLayout, bodyHeightLayout, tagLayout, tagPanelLayout, incomeLayout, bodyWeightLayout,
            maritalStatusLayout;
    // Photo-source popup (album or camera). It is created when an empty slot is tapped and
    // dismissed both by photoOptionListener and at the start of onActivityResult.
    private PhotoTipDialog photoPopup;
    private LinearLayout hometownLayout;
    // Fixed file name under AppPaths.photoDir where the camera writes its picture. The result for
    // request 102 reads it back from that path, so each capture overwrites the previous one.
    private String cameraFileName = "Camera_head.jpg";
    // Tags currently shown in tagPanelLayout. The names of the first three are passed to
    // EditTagActivity as Tag1 to Tag3.
    private List<UserTagInfo> userTags = new ArrayList<UserTagInfo>();
    // Cropped picture loaded from the crop result. It is shown in the slot after a successful face
    // update, then set back to null.
    private Bitmap avatarBitmap = null;
    // Birth date parts, where 0 means unset. The birthday text is built only when all three are
    // non-zero, and BirthdayPicker is seeded with them as they stand.
    private int birthYear = 0;
    private int birthMonth = 0;
    private int birthDay = 0;
    // nickname holds the loaded name and is sent alongside the new one. newNickname holds the
    // value returned by UpdateNickNameActivity until a successful update shows it, stores it and
    // resets it to an empty string.
    private String nickname = "";
    private String province = "";
    private String city = "";
    private String sign = "";
    private String newNickname = "";
    private String job = "";
    private String height = "";
    // Tag texts returned by EditTagActivity. The tag branch of onUpdateDone renders only the
    // non-empty ones.
    private String tag1 = "", tag2 = "", tag3 = "";
    private String weight = "";
    private String maritalStatus = "";
    private String hometownProvince = "";
    private String hometownCity = "";
    private String education = "";
    private String housing = "";
    private String car = "";
    private String longDistance = "";
    private String marryTime = "";
    private String wantBaby = "";
    private String favoriteMeet = "";
    private String charmBody = "";
    private String sexView = "";
    private String cook = "";
    private String character = "";
    private String nProvince = "";
    private String nCity = "";
    // Age and height bounds kept as strings, where "0" means unlimited. Display code turns "0"
    // into the unlimited text, and the dialogs turn that text back into "0".
    private String nAgeFrom = "";
    private String nAgeTo = "";
    private String nHeightFrom = "";
    private String nHeightTo = "";
    private String nEducation = "";
    private String nIncome = "";
    private String nHometownProvince = "";
    private String nHometownCity = "";

    // Photo URLs per slot, where an empty string means the slot is empty. A tap on an empty slot
    // opens the photo-source chooser, and a tap on a filled slot opens preview or delete.
    private String face0Url = "";
    private String face1Url = "";
    private String face2Url = "";
    private String face3Url = "";
    // Passed to ImageFilterCropActivity as PicType. Each slot tap sets it to 0, and onUpdateDone
    // refreshes a face slot only while it is 0.
    private int picType = 0;
    // Set to 0 to 3 by the slot taps before any popup opens, and -1 until then. The upload
    // completion and the delete button read it to choose between the "face", "face1", "face2" and
    // "face3" actions.
    private int avatarIndex = -1;
    // URL of the voice saved on the server, where empty means none. While it is non-empty, tapping
    // the voice row does not open the recorder, and the delete icon is active.
    private String voiceFileUrl = "";
    // Local file of the last recording that has not been uploaded yet. When it is empty, the
    // confirm button only closes the recorder panel.
    private String recordedPath = "";
    // Storage key handed back by a successful upload. It is then sent as the value of the
    // following profile update.
    private String uploadedKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_myinfo);
        // bindViews must run first, because bindListeners attaches to the views it looks up.
        bindViews();
        bindListeners();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Screen-dim wake lock that keeps the device awake only while a recording is held; it is
        // acquired per press, not here.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "editinfo");
        // The Handler is created on the main thread here, so it is tied to the main looper.
        voiceRecorder = new VoiceRecorder(new Handler());

        uploadManager = CommonUtils.newUploadManager();
        // The two fetches are independent. Each task's onPostExecute touches only its own views,
        // so they may finish in either order.
        new LoadVideoCheckTask().execute();
        // 获取用户信息
        new LoadUserInfoTask().execute();
    }

    // Fetches the profile through WebApi.getMyInfo off the main thread, then shows the server
    // message and renders the profile on success.
    private class LoadUserInfoTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return requestUserInfo(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            onUserInfoLoaded(resultCode);
        }

        protected Integer requestUserInfo(String... params) {
            // Blocking network call made from doInBackground. Both fields it fills are read in
            // onPostExecute.
            editInfoRequest = WebApi.getMyInfo(mUserId);
            editInfo = editInfoRequest.getInfo();
            return editInfoRequest.resultCode;
        }

        protected void onUserInfoLoaded(Integer resultCode) {
            // The server message is shown whenever it is non-empty, even on success. A resultCode
            // above zero is what counts as success.
            if (!"".equals(editInfoRequest.resultDes)) {
                CommonUtils.showToast(mContext, editInfoRequest.resultDes);
            }
            // Skipped once the activity is finishing, so that views are not filled after it has
            // gone.
            if (!isFinishing() && resultCode > 0) {
                showUserInfo();
            }
        }

    }

    // Asks the server whether video verification is needed and styles the verification tip text to
    // match.
    private class LoadVideoCheckTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return requestVideoCheck(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            onVideoCheckLoaded(resultCode);
        }

        protected Integer requestVideoCheck(String... params) {
            videoCheckRequest = WebApi.checkVideo(mUserId);
            videoCheckInfo = videoCheckRequest.getInfo();
            return videoCheckRequest.resultCode;
        }

        protected void onVideoCheckLoaded(Integer resultCode) {
            if (!"".equals(videoCheckRequest.resultDes)) {
                CommonUtils.showToast(mContext, videoCheckRequest.resultDes);
            }
            if (!isFinishing() && resultCode > 0) {
                // When NeedVChk is 1 the tip becomes enabled with a red background, and for any
                // other value it gets a gray one. In both cases the label comes from getButton.
                if (videoCheckInfo.getNeedVChk() == 1) {
                    videoCertificateTipText.setEnabled(true);
                    videoCertificateTipText.setBackgroundColor(mContext.getResources().getColor(R.color.video_certificate_red_color));
                } else {
                    videoCertificateTipText.setBackgroundColor(mContext.getResources().getColor(R.color.video_certificate_gray_color));
                }
                videoCertificateTipText.setText(videoCheckInfo.getButton());
            }
        }
    }

    // Copies every profile value into the activity fields that the pickers and dialogs later start
    // from, then renders all rows, photos, voice, song and tags. It must only run after editInfo
    // has been loaded.
    private void showUserInfo() {
        nickname = editInfo.getNickName();
        province = editInfo.getProvince();
        city = editInfo.getCity();
        face0Url = editInfo.getFace();
        face1Url = editInfo.getFace1();
        face2Url = editInfo.getFace2();
        face3Url = editInfo.getFace3();
        birthYear = editInfo.getBirthYear();
        birthMonth = editInfo.getBirthMonth();
        birthDay = editInfo.getBirthDay();
        sign = editInfo.getSign();
        sex = editInfo.getSex();
        job = editInfo.getJob();
        height = editInfo.getHeight();
        income = editInfo.getIncome();
        voiceFileUrl = editInfo.getUserAudioFile();
        voiceLength = editInfo.getUserAudioSec();
        // The song is not in the profile answer: it comes from the keys that login and
        // SaveMusicTask write and DeleteMusicTask clears.
        musicInfo.setSongName(mPreferences_userinfo.getString("SongName", ""));
        musicInfo.setArtistName(mPreferences_userinfo.getString("ArtistName", ""));
        musicInfo.setSongUrl(mPreferences_userinfo.getString("SongUrl", ""));
        musicInfo.setSongTime(mPreferences_userinfo.getInt("SongTime", 0));
        weight = editInfo.getWeight();
        maritalStatus = editInfo.getMarry();
        hometownProvince = editInfo.getHProvince();
        hometownCity = editInfo.getHCity();
        education = editInfo.getEducation();
        housing = editInfo.getHouse();
        car = editInfo.getCar();
        longDistance = editInfo.getLove();
        marryTime = editInfo.getMarryTime();
        wantBaby = editInfo.getBaby();
        favoriteMeet = editInfo.getMeet();
        charmBody = editInfo.getBody();
        sexView = editInfo.getSexView();
        cook = editInfo.getCook();
        character = editInfo.getCharacter();
        nProvince = editInfo.getNProvince();
        nCity = editInfo.getNCity();
        nAgeFrom = editInfo.getNAgeFrom();
        nAgeTo = editInfo.getNAgeTo();
        nHeightFrom = editInfo.getNHeightFrom();
        nHeightTo = editInfo.getNHeightTo();
        nEducation = editInfo.getNEducation();
        nIncome = editInfo.getNIncome();
        nHometownProvince = editInfo.getNHProvince();
        nHometownCity = editInfo.getNHCity();

        if (!isFinishing()) {
            // A photo is loaded only for a non-empty URL, with user_face as the placeholder while
            // loading, so an empty slot keeps whatever image the layout gives it.
            if (!TextUtils.isEmpty(face0Url)) {
                Glide.with(mContext).load(face0Url).asBitmap().dontAnimate().dontTransform().placeholder(R.drawable.user_face).into(faceImage0);
            }
            if (!TextUtils.isEmpty(face1Url)) {
                Glide.with(mContext).load(face1Url).asBitmap().dontAnimate().dontTransform().placeholder(R.drawable.user_face).into(faceImage1);
            }
            if (!TextUtils.isEmpty(face2Url)) {
                Glide.with(mContext).load(face2Url).asBitmap().dontAnimate().dontTransform().placeholder(R.drawable.user_face).into(faceImage2);
            }
            if (!TextUtils.isEmpty(face3Url)) {
                Glide.with(mContext).load(face3Url).asBitmap().dontAnimate().dontTransform().placeholder(R.drawable.user_face).into(faceImage3);
            }
        }
        // Nickname and sign are rendered through EmojiUtils spans. When edited values are sent,
        // they go through replaceEmojiCodes instead.
        nicknameText.setText(EmojiUtils.buildEmojiSpans(mContext, nicknameText, nickname));
        signText.setText(EmojiUtils.buildEmojiSpans(mContext, signText, sign));
        jobText.setText(job);
        // Province and city are joined with one space, so an empty part leaves a leading or
        // trailing space.
        adrText.setText(province + " " + city);
        incomeText.setText(income);
        maritalStatusText.setText(maritalStatus);
        hometownText.setText(hometownProvince + " " + hometownCity);
        educationText.setText(education);
        housingText.setText(housing);
        carText.setText(car);
        longDistanceText.setText(longDistance);
        marryTimeText.setText(marryTime);
        wantBabyText.setText(wantBaby);
        favoriteMeetText.setText(favoriteMeet);
        charmBodyText.setText(charmBody);
        sexViewText.setText(sexView);
        cookText.setText(cook);
        characterText.setText(character);
        // The unlimited text is shown only when both the province and the city are empty.
        if (TextUtils.isEmpty(nProvince) && TextUtils.isEmpty(nCity)) {
            nAdrText.setText(R.string.unlimited);
        } else {

            nAdrText.setText(nProvince + " " + nCity);
        }
        String ageFrom = nAgeFrom;
        String ageTo = nAgeTo;

        // A bound of "0" becomes the unlimited text, and any other value gets the age unit. For
        // example, "25" and "0" render as the age_with_unit text for 25, then " - ", then the
        // unlimited text.
        if ("0".equals(ageFrom)) {
            ageFrom = getResources().getString(R.string.unlimited);
        } else {
            ageFrom = getResources().getString(R.string.age_with_unit, ageFrom);
        }
        if ("0".equals(ageTo)) {
            ageTo = getResources().getString(R.string.unlimited);
        } else {
            ageTo = getResources().getString(R.string.age_with_unit, ageTo);
        }
        nAgeText.setText(ageFrom + " - " + ageTo);
        String heightFrom = nHeightFrom;
        String heightTo = nHeightTo;

        if ("0".equals(heightFrom)) {
            heightFrom = getResources().getString(R.string.unlimited);
        } else {
            heightFrom = getResources().getString(R.string.body_height_with_unit, heightFrom);
        }
        if ("0".equals(heightTo)) {
            heightTo = getResources().getString(R.string.unlimited);
        } else {
            heightTo = getResources().getString(R.string.body_height_with_unit, heightTo);
        }
        nHeightText.setText(heightFrom + " - " + heightTo);
        nEducationText.setText(nEducation);
        // An empty desired income is shown as unlimited; otherwise the server text is shown as it
        // stands.
        if (TextUtils.isEmpty(nIncome)) {
            nIncomeText.setText(R.string.unlimited);
        } else {
            nIncomeText.setText(nIncome);
        }
        if (TextUtils.isEmpty(nHometownProvince) && TextUtils.isEmpty(nHometownCity)) {
            nHometownText.setText(R.string.unlimited);
        } else {
            nHometownText.setText(nHometownProvince + " " + nHometownCity);
        }
        // An empty or "0" height or weight leaves the row text unchanged.
        if (!TextUtils.isEmpty(height) && !"0".equals(height)) {
            bodyHeightText.setText(getResources().getString(R.string.body_height_with_unit, height));
        }
        if (!TextUtils.isEmpty(weight) && !"0".equals(weight)) {
            bodyWeightText.setText(getResources().getString(R.string.body_weight_with_unit, weight));
        }
        // The age is only the difference between the current year number and the birth year. Month
        // and day add the constellation text but do not change the age.
        if (birthYear != 0 && birthMonth != 0 && birthDay != 0) {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            int age = year - birthYear;
            birthdayText.setText(birthYear + "-" + birthMonth + "-" + birthDay + "  "
                    + CommonUtils.getConstellation(birthMonth, birthDay) + "  " + age + "岁");
        }
        // Any value other than 1 or 2 leaves the sex text unset.
        if (sex == 1) {
            sexText.setText(R.string.male);
        } else if (sex == 2) {
            sexText.setText(R.string.female);
        }
        // With a saved voice, the player row appears and the voice row is disabled so that a tap
        // does not open the recorder. Without one, the delete icon turns into a disabled arrow and
        // the player row is hidden.
        if (!TextUtils.isEmpty(voiceFileUrl)) {
            showVoiceLayout.setVisibility(View.VISIBLE);
            voiceDeleteImage.setImageResource(R.drawable.ico_delete);
            showVoiceLengthText.setText(voiceLength + "\"");
            voiceLayout.setEnabled(false);
            showVoiceLayout.setOnClickListener(new VoicePlayer(voiceFileUrl, showVoiceImage, showVoiceLengthText,
                    voiceLength, (Activity) mContext));
        } else {
            voiceDeleteImage.setImageResource(R.drawable.arrow_right);
            voiceDeleteImage.setEnabled(false);
            showVoiceLayout.setVisibility(View.INVISIBLE);
        }

        // The song follows the same pattern: a stored URL shows the player and its length and
        // enables the delete icon, while no URL shows the choose-song hint.
        if (!TextUtils.isEmpty(musicInfo.getSongUrl())) {
            chooseSongText.setVisibility(View.GONE);
            musicPlayLayout.setVisibility(View.VISIBLE);
            musicDeleteImage.setImageResource(R.drawable.ico_delete);
            musicLengthText.setText(CommonUtils.formatDuration(musicInfo.getSongTime()));
            musicDeleteImage.setEnabled(true);
            musicLayout.setEnabled(false);
            musicPlayLayout.setOnClickListener(new MusicPlayClickListener(this, musicInfo));
        } else {
            chooseSongText.setVisibility(View.VISIBLE);
            musicDeleteImage.setImageResource(R.drawable.arrow_right);
            musicDeleteImage.setEnabled(false);
            musicPlayLayout.setVisibility(View.INVISIBLE);
        }
        // Tags and colors arrive as comma-separated lists. Colors cycle by index mod 3 into
        // tagColor1 to tagColor3, so with colors A,B,C,D the fourth entry D overwrites tagColor1.
        // Tag i then takes the color for i mod 3.
        if (!TextUtils.isEmpty(editInfo.getTag())) {
            String[] tags = editInfo.getTag().split(",");
            String[] tagColor = editInfo.getTagColor().split(",");
            for (int i = 0; i < tagColor.length; i++) {
                if (i % 3 == 0) {
                    tagColor1 = tagColor[i];
                } else if (i % 3 == 1) {
                    tagColor2 = tagColor[i];
                } else if (i % 3 == 2) {
                    tagColor3 = tagColor[i];
                }
            }
            if (tags.length > 0) {
                // The panel is emptied before the tag views are added again.
                tagPanelLayout.removeAllViews();
                for (int i = 0; i < tags.length; i++) {
                    if (i % 3 == 0) {
                        userTags.add(new UserTagInfo(tags[i], tagColor1));
                        tagPanelLayout.addView(createTagView(new UserTagInfo(tags[i], tagColor1)));
                    } else if (i % 3 == 1) {
                        userTags.add(new UserTagInfo(tags[i], tagColor2));
                        tagPanelLayout.addView(createTagView(new UserTagInfo(tags[i], tagColor2)));
                    } else if (i % 3 == 2) {
                        userTags.add(new UserTagInfo(tags[i], tagColor3));
                        tagPanelLayout.addView(createTagView(new UserTagInfo(tags[i], tagColor3)));
                    }
                }
            }
            tagPanelLayout.setVisibility(View.VISIBLE);
        } else {
            tagPanelLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        // Looks up every view used by the screen and sets the toolbar title and the Preview text.
        // It also installs the record button's touch listener and the progress limit.
        toolbarBackIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.edit_user_info);
        toolbarBackIcon.setVisibility(View.VISIBLE);
        toolbarRightText = (TextView) findViewById(R.id.toolbar_tv_right);
        toolbarRightText.setText(R.string.preview);
        toolbarRightText.setVisibility(View.VISIBLE);
        nicknameLayout = (LinearLayout) findViewById(R.id.ll_nickName);
        signLayout = (LinearLayout) findViewById(R.id.ll_sign);
        sexLayout = (LinearLayout) findViewById(R.id.ll_sex);
        birthdayLayout = (LinearLayout) findViewById(R.id.ll_birthday);
        adrLayout = (LinearLayout) findViewById(R.id.ll_adr);
        voiceLayout = (LinearLayout) findViewById(R.id.ll_voice);
        musicLayout = (LinearLayout) findViewById(R.id.ll_music);
        jobLayout = (LinearLayout) findViewById(R.id.ll_job);
        bodyHeightLayout = (LinearLayout) findViewById(R.id.ll_body_height);
        tagLayout = (LinearLayout) findViewById(R.id.ll_tag);
        bodyWeightLayout = (LinearLayout) findViewById(R.id.ll_body_weight);
        maritalStatusLayout = (LinearLayout) findViewById(R.id.ll_marital_status);
        hometownLayout = (LinearLayout) findViewById(R.id.ll_hometown);
        educationLayout = (LinearLayout) findViewById(R.id.ll_education);
        housingLayout = (LinearLayout) findViewById(R.id.ll_housing_situation);
        carLayout = (LinearLayout) findViewById(R.id.ll_car_situation);
        longDistanceLayout = (LinearLayout) findViewById(R.id.ll_long_distance_relationship);
        marryTimeLayout = (LinearLayout) findViewById(R.id.ll_marry_time);
        wantBabyLayout = (LinearLayout) findViewById(R.id.ll_want_baby);
        favoriteMeetLayout = (LinearLayout) findViewById(R.id.ll_favorite_meet);
        charmBodyLayout = (LinearLayout) findViewById(R.id.ll_charm_body);
        sexViewLayout = (LinearLayout) findViewById(R.id.ll_sex_view);
        cookLayout = (LinearLayout) findViewById(R.id.ll_cook);
        characterLayout = (LinearLayout) findViewById(R.id.ll_character);
        nAdrLayout = (LinearLayout) findViewById(R.id.ll_n_adr);
        nAgeLayout = (LinearLayout) findViewById(R.id.ll_n_age);
        nHeightLayout = (LinearLayout) findViewById(R.id.ll_n_height);
        nEducationLayout = (LinearLayout) findViewById(R.id.ll_n_education);
        nIncomeLayout = (LinearLayout) findViewById(R.id.ll_n_monthly_income);
        nHometownLayout = (LinearLayout) findViewById(R.id.ll_n_hometown);
        faceImage0 = (ImageView) findViewById(R.id.iv_head0);
        faceImage1 = (ImageView) findViewById(R.id.iv_head1);
        faceImage2 = (ImageView) findViewById(R.id.iv_head2);
        faceImage3 = (ImageView) findViewById(R.id.iv_head3);
        chooseSongText = (TextView) findViewById(R.id.tv_choose_song);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        signText = (TextView) findViewById(R.id.tv_sign);
        sexText = (TextView) findViewById(R.id.tv_sex);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        adrText = (TextView) findViewById(R.id.tv_adr);
        jobText = (TextView) findViewById(R.id.tv_job);
        bodyHeightText = (TextView) findViewById(R.id.tv_body_height);
        incomeText = (TextView) findViewById(R.id.tv_income);
        bodyWeightText = (TextView) findViewById(R.id.tv_body_weight);
        maritalStatusText = (TextView) findViewById(R.id.tv_marital_status);
        hometownText = (TextView) findViewById(R.id.tv_hometown);
        educationText = (TextView) findViewById(R.id.tv_education);
        housingText = (TextView) findViewById(R.id.tv_housing_situation);
        carText = (TextView) findViewById(R.id.tv_car_situation);
        longDistanceText = (TextView) findViewById(R.id.tv_long_distance_relationship);
        marryTimeText = (TextView) findViewById(R.id.tv_marry_time);
        wantBabyText = (TextView) findViewById(R.id.tv_want_baby);
        favoriteMeetText = (TextView) findViewById(R.id.tv_favorite_meet);
        charmBodyText = (TextView) findViewById(R.id.tv_charm_body);
        sexViewText = (TextView) findViewById(R.id.tv_sex_view);
        cookText = (TextView) findViewById(R.id.tv_cook);
        characterText = (TextView) findViewById(R.id.tv_character);
        nAdrText = (TextView) findViewById(R.id.tv_n_adr);
        nAgeText = (TextView) findViewById(R.id.tv_n_age);
        nHeightText = (TextView) findViewById(R.id.tv_n_height);
        nEducationText = (TextView) findViewById(R.id.tv_n_education);
        nIncomeText = (TextView) findViewById(R.id.tv_n_monthly_income);
        nHometownText = (TextView) findViewById(R.id.tv_n_hometown);

        tagPanelLayout = (LinearLayout) findViewById(R.id.ll_tag_panel);
        incomeLayout = (LinearLayout) findViewById(R.id.ll_income);
        voiceCancelText = (TextView) findViewById(R.id.tv_voice_cancel);
        voiceConfirmText = (TextView) findViewById(R.id.tv_voice_confirm);
        recorderStartImage = (ImageView) findViewById(R.id.iv_recorder_start_voice);
        recorderDeleteImage = (ImageView) findViewById(R.id.iv_recorder_voice_delete);
        // The record button starts with a touch listener. The listener is swapped out after a
        // recording and installed again after an upload or a discard.
        recorderStartImage.setOnTouchListener(new VoiceTouchListener());
        recorderLayout = (LinearLayout) findViewById(R.id.ll_recorder_voice);
        recorderProgress = (ProgressBar) findViewById(R.id.pb_recorder_voice);
        // 120 is the same limit passed to recordTimer.start, so the bar is full when the elapsed
        // count reaches it.
        recorderProgress.setMax(120);
        recorderSecText = (TextView) findViewById(R.id.tv_recorder_audiosec);
        recorderSecText.setText("0\"");
        showVoiceImage = (ImageView) findViewById(R.id.iv_show_voice);
        voiceDeleteImage = (ImageView) findViewById(R.id.iv_voice_delete);
        musicDeleteImage = (ImageView) findViewById(R.id.iv_music_delete);
        showVoiceLayout = (LinearLayout) findViewById(R.id.ll_show_voice);
        musicPlayLayout = (LinearLayout) findViewById(R.id.ll_music_play);
        showVoiceLengthText = (TextView) findViewById(R.id.tv_show_voice_length);
        musicLengthText = (TextView) findViewById(R.id.tv_music_length);
        videoCertificateTipText = (TextView) findViewById(R.id.tv_video_cerficate_tip);
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        // Attaches every click handler and builds the three popup listeners that later dialogs
        // use. Nothing runs a request here; the requests start from the callbacks.
        toolbarRightText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the user's own public profile page with IsOnlyData set, so the user can
                // preview it.
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                intent.putExtra("PersonID", mUserId);
                intent.putExtra("IsOnlyData", true);
                startActivity(intent);
            }
        });
        toolbarBackIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends a synthetic back key-down so that the toolbar arrow follows onKeyDown's
                // rule: first close the recorder panel, otherwise finish.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });
        videoCertificateTipText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the summary from videoCheckInfo as the title of the verification screen.
                Intent intent = new Intent(mContext, VideoCertificateActivity.class);
                intent.putExtra("Title", videoCheckInfo.getSummary());
                startActivity(intent);
            }
        });

        faceImage0.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // avatarIndex is set before either popup opens, because the preview, the delete
                // and the upload completion all read it later.
                avatarIndex = 0;
                if (!TextUtils.isEmpty(face0Url)) {
                    avatarPopup = new PreviewDeleteDialog(mContext, avatarOptionListener);
                    avatarPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    picType = 0;
                    photoPopup = new PhotoTipDialog(mContext, photoOptionListener);
                    photoPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
        faceImage1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                avatarIndex = 1;
                if (!TextUtils.isEmpty(face1Url)) {
                    avatarPopup = new PreviewDeleteDialog(mContext, avatarOptionListener);
                    avatarPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    picType = 0;
                    photoPopup = new PhotoTipDialog(mContext, photoOptionListener);
                    photoPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
        faceImage2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                avatarIndex = 2;
                if (!TextUtils.isEmpty(face2Url)) {
                    avatarPopup = new PreviewDeleteDialog(mContext, avatarOptionListener);
                    avatarPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    picType = 0;
                    photoPopup = new PhotoTipDialog(mContext, photoOptionListener);
                    photoPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
        faceImage3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                avatarIndex = 3;
                if (!TextUtils.isEmpty(face3Url)) {
                    avatarPopup = new PreviewDeleteDialog(mContext, avatarOptionListener);
                    avatarPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    picType = 0;
                    photoPopup = new PhotoTipDialog(mContext, photoOptionListener);
                    photoPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
        // Sends the nickname text currently displayed. The result comes back to onActivityResult
        // under request code 107.
        nicknameLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, UpdateNickNameActivity.class);
                intent.putExtra("NickName", nicknameText.getText().toString());
                startActivityForResult(intent, 107);
            }
        });
        signLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, EditSignActivity.class);
                intent.putExtra("Sign", signText.getText().toString());
                startActivityForResult(intent, 108);
            }
        });
        sexLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A sex change goes through a confirmation dialog before the choice dialog.
                showSexConfirmDialog();
            }
        });
        birthdayLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BirthdayPicker picker = new BirthdayPicker(mContext, birthYear, birthMonth, birthDay,
                        new OnBirthdaySelectListener() {

                            @Override
                            public void onSelected(int year, int month, int day) {
                                // The fields are assigned before the request, because onUpdateDone
                                // builds the birthday text from these fields and not from the
                                // response.
                                birthDay = day;
                                birthMonth = month;
                                birthYear = year;
                                new UpdateUserInfoTask().execute("birthday", birthYear + "", birthMonth + "", birthDay
                                        + "");
                            }
                        });
                picker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        bodyHeightLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HeightPicker picker = new HeightPicker(mContext, height, new OnHeightSelectListener() {

                    @Override
                    public void onSelected(String selected) {
                        height = selected;
                        new UpdateUserInfoTask().execute("height", height, null, null);
                    }
                });
                picker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        bodyWeightLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the 101 weights from 30 to 130. The expression 30 + i + "" adds the
                // numbers first, so i = 5 gives the string "35".
                String[] data = new String[101];
                for (int i = 0; i <= 100; i++) {
                    data[i] = 30 + i + "";
                }
                OptionPicker picker = new OptionPicker(mContext, weight, data, R.string.please_select_weight,
                        new OnOptionSelectListener() {

                            @Override
                            public void onSelected(String selected) {
                                weight = selected;
                                new UpdateUserInfoTask().execute("weight", weight, null, null);
                            }
                        });
                picker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        maritalStatusLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                OptionPicker picker = new OptionPicker(mContext, maritalStatus,
                        mContext.getResources().getStringArray(R.array.marital_status), R.string.marital_status,
                        new OnOptionSelectListener() {

                            @Override
                            public void onSelected(String selected) {
                                maritalStatus = selected;
                                new UpdateUserInfoTask().execute("marry", maritalStatus, null, null);
                            }
                        });
                picker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // Address (114) and hometown (181) both use AdrTabActivity. Only the request code tells
        // their results apart.
        adrLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, AdrTabActivity.class);
                startActivityForResult(intent, 114);
            }
        });
        hometownLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, AdrTabActivity.class);
                startActivityForResult(intent, 181);
            }
        });

        // A tap on the tag panel behaves like a tap on the tag row.
        tagPanelLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tagLayout.performClick();
            }
        });
        // Passes up to three current tag names. Extras for positions that hold no tag are simply
        // left out.
        tagLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, EditTagActivity.class);
                if (userTags != null) {
                    if (userTags.size() > 0) {
                        intent.putExtra("Tag1", userTags.get(0).getName());
                    }
                    if (userTags.size() > 1) {
                        intent.putExtra("Tag2", userTags.get(1).getName());
                    }
                    if (userTags.size() > 2) {
                        intent.putExtra("Tag3", userTags.get(2).getName());
                    }
                }
                startActivityForResult(intent, 178);
            }
        });
        jobLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, EditJobActivity.class);
                intent.putExtra("Job", job);
                startActivityForResult(intent, 155);
            }
        });
        educationLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                OptionPicker picker = new OptionPicker(mContext, education, mContext.getResources().getStringArray(
                        R.array.education), R.string.education, new OnOptionSelectListener() {

                    @Override
                    public void onSelected(String selected) {
                        education = selected;
                        new UpdateUserInfoTask().execute("education", education, null, null);
                    }
                });
                picker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        incomeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MonthlyIncomeDialog dialog = new MonthlyIncomeDialog(mContext, income, false,
                        new OnMonthlyIncomeSelectedListener() {

                            @Override
                            public void onSelected(int index, String monthlyIncome) {
                                income = monthlyIncome;
                                // For the user's own income the server receives the 1-based index,
                                // so picking the first option sends "1". The desired income sends
                                // the index unchanged.
                                new UpdateUserInfoTask().execute("income", (index + 1) + "", null, null);
                            }
                        });
                dialog.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        housingLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                OptionPicker picker = new OptionPicker(mContext, housing, mContext.getResources().getStringArray(
                        R.array.housing_situation), R.string.housing_situation, new OnOptionSelectListener() {

                    @Override
                    public void onSelected(String selected) {
                        housing = selected;
                        new UpdateUserInfoTask().execute("house", housing, null, null);
                    }
                });
                picker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        carLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                OptionPicker picker = new OptionPicker(mContext, car, mContext.getResources().getStringArray(
                        R.array.car_situation), R.string.car_situation, new OnOptionSelectListener() {

                    @Override
                    public void onSelected(String selected) {
                        car = selected;
                        new UpdateUserInfoTask().execute("car", car, null, null);
                    }
                });
                picker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        longDistanceLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                OptionPicker picker = new OptionPicker(mContext, longDistance, mContext.getResources()
                        .getStringArray(R.array.long_distance_relationship), R.string.long_distance_relationship,
                        new OnOptionSelectListener() {

                            @Override
                            public void onSelected(String selected) {
                                longDistance = selected;
                                new UpdateUserInfoTask().execute("love", longDistance, null, null);
                            }
                        });
                picker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        marryTimeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                OptionPicker picker = new OptionPicker(mContext, marryTime, mContext.getResources().getStringArray(
                        R.array.marry_time), R.string.marry_time, new OnOptionSelectListener() {

                    @Override
                    public void onSelected(String selected) {
                        marryTime = selected;
                        new UpdateUserInfoTask().execute("marrytime", marryTime, null, null);
                    }
                });
                picker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        wantBabyLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                OptionPicker picker = new OptionPicker(mContext, wantBaby, mContext.getResources().getStringArray(
                        R.array.want_baby), R.string.want_baby, new OnOptionSelectListener() {

                    @Override
                    public void onSelected(String selected) {
                        wantBaby = selected;
                        new UpdateUserInfoTask().execute("baby", wantBaby, null, null);
                    }
                });
                picker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        favoriteMeetLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                OptionPicker picker = new OptionPicker(mContext, favoriteMeet, mContext.getResources()
                        .getStringArray(R.array.favorite_meet), R.string.favorite_meet, new OnOptionSelectListener() {

                    @Override
                    public void onSelected(String selected) {
                        favoriteMeet = selected;
                        new UpdateUserInfoTask().execute("meet", favoriteMeet, null, null);
                    }
                });
                picker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        charmBodyLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] data;
                // The option list depends on sex. When sex is 2 the woman list is used; any other
                // value, including unset, uses the man list.
                if (sex == 2) {
                    data = mContext.getResources().getStringArray(R.array.charm_body_woman);
                } else {
                    data = mContext.getResources().getStringArray(R.array.charm_body_man);
                }
                OptionPicker picker = new OptionPicker(mContext, charmBody, data, R.string.charm_body,
                        new OnOptionSelectListener() {

                            @Override
                            public void onSelected(String selected) {
                                charmBody = selected;
                                new UpdateUserInfoTask().execute("body", charmBody, null, null);
                            }
                        });
                picker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        sexViewLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                OptionPicker picker = new OptionPicker(mContext, sexView, mContext.getResources().getStringArray(
                        R.array.sex_view), R.string.sex_view, new OnOptionSelectListener() {

                    @Override
                    public void onSelected(String selected) {
                        sexView = selected;
                        new UpdateUserInfoTask().execute("sexview", sexView, null, null);
                    }
                });
                picker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        cookLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                OptionPicker picker = new OptionPicker(mContext, cook, mContext.getResources().getStringArray(
                        R.array.cook), R.string.cook, new OnOptionSelectListener() {

                    @Override
                    public void onSelected(String selected) {
                        cook = selected;
                        new UpdateUserInfoTask().execute("cook", cook, null, null);
                    }
                });
                picker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        characterLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] data;
                if (sex == 2) {
                    data = mContext.getResources().getStringArray(R.array.character_woman);
                } else {
                    data = mContext.getResources().getStringArray(R.array.character_man);
                }
                OptionPicker picker = new OptionPicker(mContext, character, data, R.string.character,
                        new OnOptionSelectListener() {

                            @Override
                            public void onSelected(String selected) {
                                character = selected;
                                new UpdateUserInfoTask().execute("character", character, null, null);
                            }
                        });
                picker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        nAdrLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 5 is passed for both the desired place (182) and the desired hometown
                // (183), and the two are told apart by request code.
                Intent intent = new Intent(mContext, AdrTabActivity.class);
                intent.putExtra("Type", 5);
                startActivityForResult(intent, 182);
            }
        });
        nAgeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AgeDialog dialog = new AgeDialog(mContext, nAgeFrom, nAgeTo, new OnAgeSelectedListener() {

                    @Override
                    public void onSelected(String ageFrom, String ageTo) {
                        // The dialog returns the unlimited text for an open bound, which is stored
                        // and sent as "0". For example, unlimited and "30" are sent as "0" and
                        // "30".
                        nAgeFrom = ageFrom;
                        nAgeTo = ageTo;
                        if (ageFrom.equals(getResources().getString(R.string.unlimited))) {
                            nAgeFrom = "0";
                        }
                        if (ageTo.equals(getResources().getString(R.string.unlimited))) {
                            nAgeTo = "0";
                        }
                        new UpdateUserInfoTask().execute("nage", nAgeFrom, nAgeTo, null);
                    }

                });
                dialog.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        nHeightLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HeightDialog dialog = new HeightDialog(mContext, nHeightFrom, nHeightTo, new OnHeightSelectedListener() {

                    @Override
                    public void onSelected(String heightFrom, String heightTo) {
                        // Converts height bounds to "0" for unlimited the same way as the age
                        // bounds, then sends both under "nheight".
                        nHeightFrom = heightFrom;
                        nHeightTo = heightTo;
                        if (heightFrom.equals(getResources().getString(R.string.unlimited))) {
                            nHeightFrom = "0";
                        }
                        if (heightTo.equals(getResources().getString(R.string.unlimited))) {
                            nHeightTo = "0";
                        }
                        new UpdateUserInfoTask().execute("nheight", nHeightFrom, nHeightTo, null);
                    }

                });
                dialog.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        nEducationLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                OptionPicker picker = new OptionPicker(mContext, nEducation, mContext.getResources().getStringArray(
                        R.array.education_with_unlimited), R.string.education, new OnOptionSelectListener() {

                    @Override
                    public void onSelected(String selected) {
                        nEducation = selected;
                        new UpdateUserInfoTask().execute("neducation", nEducation, null, null);
                    }
                });
                picker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        nIncomeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MonthlyIncomeDialog dialog = new MonthlyIncomeDialog(mContext, nIncome, true,
                        new OnMonthlyIncomeSelectedListener() {

                            @Override
                            public void onSelected(int index, String monthlyIncome) {
                                nIncome = monthlyIncome;
                                // Unlike the user's own income, the index is sent here without
                                // adding one.
                                new UpdateUserInfoTask().execute("nincome", index + "", null, null);
                            }
                        });
                dialog.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        nHometownLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AdrTabActivity.class);
                intent.putExtra("Type", 5);
                startActivityForResult(intent, 183);
            }
        });
        voiceLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The recorder opens only when no voice is saved. The panel is shown before the
                // RECORD_AUDIO request, and both permission callbacks do nothing.
                if (TextUtils.isEmpty(voiceFileUrl)) {
                    recorderLayout.setVisibility(View.VISIBLE);
                    com.mylhyl.acp.Acp.getInstance(mContext).request(new com.mylhyl.acp.AcpOptions.Builder()
                            .setPermissions(new String[]{Manifest.permission.RECORD_AUDIO})
                            .setDeniedMessage(mContext.getString(R.string.denied_msg_audio))
                            .setRationalMessage(mContext.getString(R.string.ration_msg_audio)).build(), new com.mylhyl.acp.AcpListener() {

                        @Override
                        public void onGranted() {
                        }

                        @Override
                        public void onDenied(List<String> permissions) {

                        }

                    });

                }
            }
        });
        musicLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens song search with Type set to true. The chosen song comes back under
                // request code 156.
                Intent intent = new Intent(mContext, MusicSearchActivity.class);
                intent.putExtra("Type", true);
                startActivityForResult(intent, 156);
            }
        });
        voiceCancelText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only hides the panel. Any recording in recordedPath stays and is still
                // there when the panel reopens.
                recorderLayout.setVisibility(View.GONE);
            }
        });
        recorderDeleteImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Discards the local recording. The saved server voice is not touched.
                showVoiceDeleteDialog();
            }
        });
        voiceDeleteImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes the saved server voice after a confirmation.
                showAudioDeleteDialog();
            }
        });
        musicDeleteImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showMusicDeleteDialog();
            }
        });

        voiceConfirmText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no recording, confirm just closes the panel. Otherwise the file is
                // uploaded, and the progress dialog stays up until UploadVoiceTask dismisses it or
                // the upload fails.
                if (TextUtils.isEmpty(recordedPath)) {
                    recorderLayout.setVisibility(View.GONE);
                } else {
                    progressDialog = CommonUtils.showProgressDialog(mContext,
                            getResources().getString(R.string.editting), false);
                    // The key is a request id plus the file's extension taken from the last dot,
                    // so a file named rec.wav is stored as the id followed by .wav. recordedPath
                    // needs a dot, because substring(-1) throws. The final null gives no extra
                    // upload options.
                    uploadManager.put(recordedPath,
                            RequestSigner.generateRequestId(mUserId)
                                    + recordedPath.substring(recordedPath.lastIndexOf(".")),
                            RequestSigner.getUpToken(mContext), new UpCompletionHandler() {

                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    Log.i("qiniu", key + ", " + info + ", " + response);
                                    // On success the key is saved and the profile update is
                                    // chained. On failure the upload error text is shown and the
                                    // dialog is closed here, since no task will close it.
                                    if (info.isOK()) {
                                        uploadedKey = key;
                                        new UploadVoiceTask().execute();
                                    } else {
                                        CommonUtils.showToast(mContext, info.error);
                                        try {
                                            CommonUtils.dismissDialog(progressDialog, EditMyInfoActivity.this);
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }
                                    }
                                }
                            }, null);
                }

            }
        });
        // Dispatches the voice and music choices of optionPopup by view id, with the same effect
        // as tapping the voice row or the music row directly.
        voiceOptionListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (optionPopup != null) {
                    optionPopup.dismiss();
                }
                switch (v.getId()) {
                    case R.id.ll_voice:
                        if (TextUtils.isEmpty(voiceFileUrl)) {
                            recorderLayout.setVisibility(View.VISIBLE);
                            com.mylhyl.acp.Acp.getInstance(mContext).request(new com.mylhyl.acp.AcpOptions.Builder()
                                    .setPermissions(new String[]{Manifest.permission.RECORD_AUDIO})
                                    .setDeniedMessage(mContext.getString(R.string.denied_msg_audio))
                                    .setRationalMessage(mContext.getString(R.string.ration_msg_audio)).build(), new com.mylhyl.acp.AcpListener() {

                                @Override
                                public void onGranted() {
                                }

                                @Override
                                public void onDenied(List<String> permissions) {

                                }
                            });

                        }
                        break;
                    case R.id.ll_music:
                        Intent intent = new Intent(mContext, MusicSearchActivity.class);
                        intent.putExtra("Type", true);
                        startActivityForResult(intent, 156);
                        break;
                }
            }
        };
        // Handles the photo source: the album needs storage read permission and opens the image
        // grid (101), while the camera needs camera permission and a mounted external storage
        // (102). In both cases a denial does nothing.
        photoOptionListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                switch (v.getId()) {
                    case R.id.ll_photo:
                        com.mylhyl.acp.Acp.getInstance(mContext).request(new com.mylhyl.acp.AcpOptions.Builder()
                                .setPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                                .setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
                                .setRationalMessage(mContext.getString(R.string.ration_msg_storage)).build(), new com.mylhyl.acp.AcpListener() {
                            @Override
                            public void onGranted() {
                                Intent intent = new Intent(mContext, AlbumImageGridActivity.class);
                                Bundle b = new Bundle();
                                // IsSelectPic puts the album grid in picking mode. The picked path
                                // comes back in the Images extra.
                                b.putBoolean("IsSelectPic", true);
                                intent.putExtras(b);
                                startActivityForResult(intent, 101);
                            }

                            @Override
                            public void onDenied(List<String> permissions) {

                            }

                        });

                        break;
                    case R.id.ll_camera:

                        com.mylhyl.acp.Acp.getInstance(mContext).request(new com.mylhyl.acp.AcpOptions.Builder()
                                .setPermissions(new String[]{Manifest.permission.CAMERA})
                                .setDeniedMessage(mContext.getString(R.string.denied_msg_camera))
                                .setRationalMessage(mContext.getString(R.string.ration_msg_camera)).build(), new com.mylhyl.acp.AcpListener() {
                            @Override
                            public void onGranted() {
                                // The camera writes straight to cameraFileName in photoDir, and
                                // that folder is created first. If no camera app can handle the
                                // intent, a file-not-found toast is shown instead.
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    try {
                                        File dir = new File(AppPaths.photoDir);
                                        if (!dir.exists()) {
                                            dir.mkdirs();
                                        }
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        File f = new File(dir, cameraFileName);
                                        intent.putExtra("orientation", 0);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                                        startActivityForResult(intent, 102);
                                    } catch (ActivityNotFoundException e) {
                                        CommonUtils.showToast(mContext, R.string.file_not_found);
                                    }
                                } else {
                                    CommonUtils.showToast(mContext, R.string.SD_not_found);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions) {

                            }

                        });

                        break;
                }
            }
        };
        // Preview opens the slot's image full screen; delete sends "-1" as the value for that
        // slot's face action.
        avatarOptionListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (avatarPopup != null) {
                    avatarPopup.dismiss();
                }
                switch (v.getId()) {
                    case R.id.ll_preview:
                        String imgUrl = "";
                        if (avatarIndex == 0) {
                            imgUrl = face0Url;
                        } else if (avatarIndex == 1) {
                            imgUrl = face1Url;
                        } else if (avatarIndex == 2) {
                            imgUrl = face2Url;
                        } else if (avatarIndex == 3) {
                            imgUrl = face3Url;
                        }
                        // Rewrites the stored URL before the preview: a URL containing
                        // "xx_business" has that text replaced by "business", and any other URL
                        // has every "_120" removed, so ".../a_120.jpg" becomes ".../a.jpg".
                        if (imgUrl.contains("xx_business")) {
                            imgUrl = imgUrl.replace("xx_business", "business");
                        } else {
                            imgUrl = imgUrl.replace("_120", "");
                        }
                        Intent intent = new Intent(mContext, GestureImagePicActivity.class);
                        intent.putExtra("ImageUrl", imgUrl);
                        startActivity(intent);
                        break;
                    case R.id.ll_delete:
                        if (avatarIndex == 0) {
                            // After a delete, onUpdateDone reads the URL returned for the slot,
                            // and an empty one puts the add icon back.
                            new UpdateUserInfoTask().execute("face", "-1", null, null);
                        } else if (avatarIndex == 1) {
                            new UpdateUserInfoTask().execute("face1", "-1", null, null);
                        } else if (avatarIndex == 2) {
                            new UpdateUserInfoTask().execute("face2", "-1", null, null);
                        } else if (avatarIndex == 3) {
                            new UpdateUserInfoTask().execute("face3", "-1", null, null);
                        }
                        break;
                }
            }
        };
    }

    // First step of a sex change: a warning with confirm and cancel. Only confirm moves on to the
    // choice dialog.
    private void showSexConfirmDialog() {
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(R.string.dialog_select_sex_tip)
                .setTitle(R.string.tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        showSexChoiceDialog();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    // Single-choice list over R.array.sex with item sex - 1 checked, so an unset sex of 0 passes
    // -1 and nothing is checked. The pick is stored as which + 1, so choosing the second item sets
    // sex to 2.
    @SuppressLint("NewApi")
    private void showSexChoiceDialog() {
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setTitle(R.string.select_sex)
                .setSingleChoiceItems(R.array.sex, sex - 1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sex = which + 1;
                        new UpdateUserInfoTask().execute("sex", sex + "", null, null);
                    }
                });
        builder.create().show();
    }

    // Routes each child activity's result to the field it edits, then starts the matching update.
    // Only RESULT_OK is handled. The photo-source popup is dismissed first whatever the result.
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (photoPopup != null) {
            photoPopup.dismiss();
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:// 相册
                    if (data != null && data.getExtras() != null) {
                        // The album path is sent on to the crop screen together with picType, and
                        // the cropped result returns as request 106.
                        String filePath = data.getExtras().getString("Images");
                        Intent intent = new Intent();
                        intent.setClass(mContext, ImageFilterCropActivity.class);
                        intent.putExtra("path", filePath);
                        intent.putExtra("PicType", picType);
                        startActivityForResult(intent, 106);
                    }
                    break;
                case 102:// 相机
                    // Rebuilds the camera file path by plain string joining, whereas the capture
                    // used new File(dir, name). The two match only if photoDir ends with a
                    // separator.
                    String image = AppPaths.photoDir + cameraFileName;
                    Intent intent = new Intent();
                    intent.setClass(this, ImageFilterCropActivity.class);
                    intent.putExtra("path", image);
                    intent.putExtra("PicType", picType);
                    startActivityForResult(intent, 106);
                    break;
                case 106:// 图片裁剪返回
                    // Expects the crop screen to return a path extra, because data is used without
                    // a null check. The decoded bitmap is kept for display once the upload and the
                    // update succeed.
                    avatarBitmap = BitmapUtil.loadBitmap(data.getStringExtra("path"));
                    uploadAvatar();
                    break;
                case 107:// 修改昵称
                    if (data != null) {
                        newNickname = data.getStringExtra("NickName");
                        // Sends the old nickname and the new one with emoji codes converted. The
                        // raw new text stays in newNickname for display.
                        new UpdateUserInfoTask().execute("nickname", nickname,
                                EmojiUtils.replaceEmojiCodes(mContext, newNickname), null);
                    }
                    break;
                case 108:// 修改签名
                    if (data != null) {
                        sign = data.getStringExtra("Sign");
                        new UpdateUserInfoTask().execute("usersign", EmojiUtils.replaceEmojiCodes(mContext, sign),
                                null, null);
                    }
                    break;
                case 114:// 修改地址
                    if (data != null) {
                        province = data.getStringExtra("Province");
                        city = data.getStringExtra("City");
                        // A missing Province or City extra becomes an empty string, so the request
                        // and the display never join a null. The hometown and desired-place
                        // results follow the same rule.
                        province = province == null ? "" : province;
                        city = city == null ? "" : city;
                        new UpdateUserInfoTask().execute("adr", province, city, null);
                    }
                    break;
                case 155:// 修改职业
                    if (data != null) {
                        job = data.getStringExtra("Job");
                        new UpdateUserInfoTask().execute("job", job, null, null);
                    }
                    break;
                case 156:// 选择音乐
                    if (data != null) {
                        // Replaces musicInfo with the picked song before SaveMusicTask reads it
                        // from the field.
                        musicInfo = data.getParcelableExtra("MusicInfo");
                        new SaveMusicTask().execute();
                    }
                    break;
                case 178:// 设置标签
                    if (data != null) {
                        tag1 = data.getStringExtra("Tag1");
                        tag2 = data.getStringExtra("Tag2");
                        tag3 = data.getStringExtra("Tag3");
                        // All three tag slots are sent with emoji codes converted. The raw tag
                        // texts stay in tag1 to tag3 for the panel.
                        new UpdateUserInfoTask().execute("tag", EmojiUtils.replaceEmojiCodes(mContext, tag1),
                                EmojiUtils.replaceEmojiCodes(mContext, tag2), EmojiUtils.replaceEmojiCodes(mContext, tag3));
                    }
                    break;
                case 181:// 老家
                    if (data != null) {
                        hometownProvince = data.getStringExtra("Province");
                        hometownCity = data.getStringExtra("City");
                        hometownProvince = hometownProvince == null ? "" : hometownProvince;
                        hometownCity = hometownCity == null ? "" : hometownCity;
                        new UpdateUserInfoTask().execute("home", hometownProvince, hometownCity, null);
                    }
                    break;
                case 182:// 期望居住地
                    if (data != null) {
                        nProvince = data.getStringExtra("Province");
                        nCity = data.getStringExtra("City");
                        nProvince = nProvince == null ? "" : nProvince;
                        nCity = nCity == null ? "" : nCity;
                        new UpdateUserInfoTask().execute("nadr", nProvince, nCity, null);
                    }
                    break;
                case 183:// 期望老家
                    if (data != null) {
                        nHometownProvince = data.getStringExtra("Province");
                        nHometownCity = data.getStringExtra("City");
                        nHometownProvince = nHometownProvince == null ? "" : nHometownProvince;
                        nHometownCity = nHometownCity == null ? "" : nHometownCity;
                        new UpdateUserInfoTask().execute("nhome", nHometownProvince, nHometownCity, null);
                    }
                    break;
            }
        }
    }

    // Compresses the cropped bitmap to JPEG at the quality given by CommonUtils.getPicPress and
    // uploads the bytes under a request id plus ".jpg". On success the returned key is saved into
    // the slot chosen by avatarIndex.
    private void uploadAvatar() {
        progressDialog = CommonUtils.showProgressDialog(mContext, getResources()
                .getString(R.string.editting), false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        avatarBitmap.compress(
                CompressFormat.JPEG,
                CommonUtils.getPicPress(MyApplication.getInstance().getApplicationContext()),
                baos);
        // The progress dialog opened above stays up through the chained UpdateUserInfoTask, whose
        // onUpdateDone dismisses it. Only a failed upload dismisses it here.
        uploadManager.put(baos.toByteArray(), RequestSigner.generateRequestId(mUserId) + ".jpg",
                RequestSigner.getUpToken(mContext), new UpCompletionHandler() {

                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        Log.i("qiniu", key + ", " + info + ", " + response);
                        if (info.isOK()) {
                            uploadedKey = key;
                            if (avatarIndex == 0) {
                                new UpdateUserInfoTask().execute("face", uploadedKey, null, null);
                            } else if (avatarIndex == 1) {
                                new UpdateUserInfoTask().execute("face1", uploadedKey, null, null);
                            } else if (avatarIndex == 2) {
                                new UpdateUserInfoTask().execute("face2", uploadedKey, null, null);
                            } else if (avatarIndex == 3) {
                                new UpdateUserInfoTask().execute("face3", uploadedKey, null, null);
                            }
                        } else {
                            CommonUtils.showToast(mContext, info.error);
                            try {
                                CommonUtils.dismissDialog(progressDialog, EditMyInfoActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, null);
    }

    // Generic profile update: params[0] is the action name and params[1] to params[3] are its
    // values, null where unused. Every caller passes exactly four strings, because all four are
    // indexed. The action is remembered so that onPostExecute can refresh only the matching row.
    private class UpdateUserInfoTask extends AsyncTask<String, Integer, Integer> {
        private String action = "";

        @Override
        protected Integer doInBackground(String... params) {
            return requestUpdate(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            onUpdateDone(resultCode);
        }

        @Override
        protected void onPreExecute() {
        }

        protected Integer requestUpdate(String... params) {
            updateRequest = WebApi.updateUserInfo(mUserId, params[0], params[1], params[2], params[3]);
            // The action is stored after the blocking call. onPostExecute reads it once
            // doInBackground has returned.
            action = params[0];
            return updateRequest.resultCode;
        }

        protected void onUpdateDone(Integer resultCode) {
            try {
                // Picker edits open no progress dialog, so the dialog handed over here may already
                // be gone. The try/catch absorbs any failure from closing it.
                CommonUtils.dismissDialog(progressDialog, EditMyInfoActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!"".equals(updateRequest.resultDes)) {
                CommonUtils.showToast(mContext, updateRequest.resultDes);
            }
            // Each branch redraws one row from the fields assigned before the request. The face
            // branches are the only ones that read values from the response.
            if (resultCode > 0) {
                if (action.equals("face")) {
                    if (picType == 0) {
                        // The slot takes the URL from the response. A non-empty URL shows the
                        // cropped bitmap already in memory instead of downloading the picture,
                        // while an empty one, as after a delete, shows the add icon. Only slot 0
                        // is saved under "Face".
                        face0Url = updateRequest.getInfo().getFace();
                        mPreferences_userinfo.edit().putString("Face", face0Url).commit();
                        if (!TextUtils.isEmpty(face0Url)) {
                            faceImage0.setImageBitmap(avatarBitmap);
                        } else {
                            faceImage0.setImageBitmap(null);
                            faceImage0.setImageResource(R.drawable.m_ico_add);
                        }
                    }
                    avatarBitmap = null;
                } else if (action.equals("face1")) {
                    if (picType == 0) {
                        face1Url = updateRequest.getInfo().getFace1();
                        if (!TextUtils.isEmpty(face1Url)) {
                            faceImage1.setImageBitmap(avatarBitmap);
                        } else {
                            faceImage1.setImageBitmap(null);
                            faceImage1.setImageResource(R.drawable.m_ico_add);
                        }
                    }
                    avatarBitmap = null;
                } else if (action.equals("face2")) {
                    if (picType == 0) {
                        face2Url = updateRequest.getInfo().getFace2();
                        if (!TextUtils.isEmpty(face2Url)) {
                            faceImage2.setImageBitmap(avatarBitmap);
                        } else {
                            faceImage2.setImageBitmap(null);
                            faceImage2.setImageResource(R.drawable.m_ico_add);
                        }
                    }
                    avatarBitmap = null;
                } else if (action.equals("face3")) {
                    if (picType == 0) {
                        face3Url = updateRequest.getInfo().getFace3();
                        if (!TextUtils.isEmpty(face3Url)) {
                            faceImage3.setImageBitmap(avatarBitmap);
                        } else {
                            faceImage3.setImageBitmap(null);
                            faceImage3.setImageResource(R.drawable.m_ico_add);
                        }
                    }
                    avatarBitmap = null;
                } else if (action.equals("nickname")) {
                    // Shows the new nickname, stores it under "NickName" and pushes it to the chat
                    // manager. Failures from the chat call are only logged, and newNickname is
                    // then reset.
                    nicknameText.setText(EmojiUtils.buildEmojiSpans(mContext, nicknameText, newNickname));
                    mPreferences_userinfo.edit().putString("NickName", newNickname).commit();
                    try {
                        EMChatManager.getInstance().updateCurrentUserNick(newNickname);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    newNickname = "";
                } else if (action.equals("usersign")) {
                    signText.setText(EmojiUtils.buildEmojiSpans(mContext, signText, sign));
                } else if (action.equals("adr")) {
                    adrText.setText(province + " " + city);
                } else if (action.equals("birthday")) {
                    int year = Calendar.getInstance().get(Calendar.YEAR);
                    int age = year - birthYear;

                    birthdayText.setText(birthYear + "-" + birthMonth + "-" + birthDay + "  "
                            + CommonUtils.getConstellation(birthMonth, birthDay) + "  " + age + "岁");
                } else if (action.equals("sex")) {
                    // The text comes from R.array.sex at index sex - 1, so sex 1 shows the first
                    // entry.
                    sexText.setText(getResources().getStringArray(R.array.sex)[sex - 1]);
                } else if (action.equals("job")) {
                    jobText.setText(job);
                } else if (action.equals("height")) {
                    bodyHeightText.setText(getResources().getString(R.string.body_height_with_unit, height));
                } else if (action.equals("tag")) {
                    // Rebuilds the tags from tag1 to tag3, skipping empty ones. Each kept tag uses
                    // the color for its original position, so a lone tag2 still gets tagColor2.
                    // The panel is hidden when no tag is left.
                    tagPanelLayout.removeAllViews();
                    StringBuffer sb = new StringBuffer();
                    userTags.clear();
                    if (!TextUtils.isEmpty(tag1)) {
                        sb.append(tag1);
                        userTags.add(new UserTagInfo(tag1, tagColor1));
                        tagPanelLayout.addView(createTagView(new UserTagInfo(tag1, tagColor1)));
                    }
                    if (!TextUtils.isEmpty(tag2)) {
                        sb.append(",").append(tag2);
                        userTags.add(new UserTagInfo(tag2, tagColor2));
                        tagPanelLayout.addView(createTagView(new UserTagInfo(tag2, tagColor2)));
                    }
                    if (!TextUtils.isEmpty(tag3)) {
                        sb.append(",").append(tag3);
                        userTags.add(new UserTagInfo(tag3, tagColor3));
                        tagPanelLayout.addView(createTagView(new UserTagInfo(tag3, tagColor3)));
                    }
                    if (userTags.size() > 0) {
                        tagPanelLayout.setVisibility(View.VISIBLE);
                    } else {
                        tagPanelLayout.setVisibility(View.GONE);
                    }
                } else if (action.equals("income")) {
                    incomeText.setText(income);
                } else if (action.equals("weight")) {
                    bodyWeightText.setText(getResources().getString(R.string.body_weight_with_unit, weight));
                } else if (action.equals("marry")) {
                    maritalStatusText.setText(maritalStatus);
                } else if (action.equals("home")) {
                    hometownText.setText(hometownProvince + " " + hometownCity);
                } else if (action.equals("education")) {
                    educationText.setText(education);
                } else if (action.equals("house")) {
                    housingText.setText(housing);
                } else if (action.equals("car")) {
                    carText.setText(car);
                } else if (action.equals("love")) {
                    longDistanceText.setText(longDistance);
                } else if (action.equals("marrytime")) {
                    marryTimeText.setText(marryTime);
                } else if (action.equals("baby")) {
                    wantBabyText.setText(wantBaby);
                } else if (action.equals("meet")) {
                    favoriteMeetText.setText(favoriteMeet);
                } else if (action.equals("body")) {
                    charmBodyText.setText(charmBody);
                } else if (action.equals("sexview")) {
                    sexViewText.setText(sexView);
                } else if (action.equals("cook")) {
                    cookText.setText(cook);
                } else if (action.equals("character")) {
                    characterText.setText(character);
                } else if (action.equals("nadr")) {
                    nAdrText.setText(nProvince + " " + nCity);
                } else if (action.equals("nage")) {
                    // The same conversion as in showUserInfo: "0" becomes the unlimited text, and
                    // anything else gets the age unit.
                    String ageFrom = nAgeFrom;
                    String ageTo = nAgeTo;

                    if (ageFrom.equals("0")) {
                        ageFrom = getResources().getString(R.string.unlimited);
                    } else {
                        ageFrom = getResources().getString(R.string.age_with_unit, ageFrom);
                    }
                    if (ageTo.equals("0")) {
                        ageTo = getResources().getString(R.string.unlimited);
                    } else {
                        ageTo = getResources().getString(R.string.age_with_unit, ageTo);
                    }
                    nAgeText.setText(ageFrom + " - " + ageTo);
                } else if (action.equals("nheight")) {
                    String heightFrom = nHeightFrom;
                    String heightTo = nHeightTo;

                    if (heightFrom.equals("0")) {
                        heightFrom = getResources().getString(R.string.unlimited);
                    } else {
                        heightFrom = getResources().getString(R.string.body_height_with_unit, heightFrom);
                    }
                    if (heightTo.equals("0")) {
                        heightTo = getResources().getString(R.string.unlimited);
                    } else {
                        heightTo = getResources().getString(R.string.body_height_with_unit, heightTo);
                    }
                    nHeightText.setText(heightFrom + " - " + heightTo);
                } else if (action.equals("neducation")) {
                    nEducationText.setText(nEducation);
                } else if (action.equals("nincome")) {
                    nIncomeText.setText(nIncome);
                } else if (action.equals("nhome")) {
                    nHometownText.setText(nHometownProvince + " " + nHometownCity);
                }
            }
        }
    }

    // Saves an uploaded recording to the profile by sending the "audio" action with its seconds
    // and storage key. On success it resets the recorder panel and shows the saved voice.
    private class UploadVoiceTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return requestUploadVoice(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            onUploadVoiceDone(resultCode);
        }

        protected Integer requestUploadVoice(String... params) {
            voiceUploadRequest = WebApi.updateUserInfo(mUserId, "audio", voiceSeconds + "", uploadedKey, null);
            return voiceUploadRequest.resultCode;
        }

        protected void onUploadVoiceDone(Integer resultCode) {
            try {
                CommonUtils.dismissDialog(progressDialog, EditMyInfoActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!"".equals(voiceUploadRequest.resultDes)) {
                CommonUtils.showToast(mContext, voiceUploadRequest.resultDes);
            }
            if (resultCode > 0) {
                voiceLayout.setEnabled(false);
                recordedPath = "";
                // The local recording is now stored on the server, so the path and seconds are
                // cleared. After this, confirm only closes the panel.
                voiceSeconds = 0;
                voiceFileUrl = voiceUploadRequest.getInfo().getUserAudioFile();
                try {
                    // The server returns the length as a string. If it does not parse, the
                    // previous voiceLength is kept.
                    voiceLength = Integer.parseInt(voiceUploadRequest.getInfo().getUserAudioSec());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                showVoiceLayout.setVisibility(View.VISIBLE);
                showVoiceLayout.setOnClickListener(new VoicePlayer(voiceFileUrl, showVoiceImage, showVoiceLengthText,
                        voiceLength, (Activity) mContext));
                voiceDeleteImage.setEnabled(true);
                voiceDeleteImage.setImageResource(R.drawable.ico_delete);
                showVoiceLengthText.setText(voiceLength + "\"");
                recorderLayout.setVisibility(View.GONE);
                recorderProgress.setProgress(0);
                recorderSecText.setText("0\"");
                recorderDeleteImage.setVisibility(View.GONE);
                recorderStartImage.setImageResource(R.drawable.start_voice_selector);
                // A fresh touch listener is installed because onFinish removed it when it turned
                // the button into a playback toggle.
                recorderStartImage.setOnTouchListener(new VoiceTouchListener());
            }
        }
    }

    // Clears the saved voice by sending "audio" with "0" and no key. The progress dialog opens in
    // onPreExecute.
    private class DeleteVoiceTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            return requestDeleteVoice(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            onDeleteVoiceDone(resultCode);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = CommonUtils.showProgressDialog(mContext, getResources().getString(
                    R.string.being_deleted), false);
        }

        protected Integer requestDeleteVoice(String... params) {
            voiceDeleteRequest = WebApi.updateUserInfo(mUserId, "audio", "0", null, null);
            return voiceDeleteRequest.resultCode;
        }

        protected void onDeleteVoiceDone(Integer resultCode) {
            try {
                CommonUtils.dismissDialog(progressDialog, EditMyInfoActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!"".equals(voiceDeleteRequest.resultDes)) {
                CommonUtils.showToast(mContext, voiceDeleteRequest.resultDes);
            }
            if (resultCode > 0) {
                // After the delete, the voice row is enabled again so that a tap opens the
                // recorder, and the delete icon goes back to a disabled arrow.
                voiceLayout.setEnabled(true);
                voiceFileUrl = "";
                voiceLength = 0;
                showVoiceLayout.setVisibility(View.INVISIBLE);
                voiceDeleteImage.setEnabled(false);
                voiceDeleteImage.setImageResource(R.drawable.arrow_right);
            }
        }
    }

    // Saves the song in musicInfo with a music field update. On success it writes the song to the
    // preference keys that showUserInfo reads and shows the player row.
    private class SaveMusicTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return requestSaveMusic(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            onSaveMusicDone(resultCode);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = CommonUtils.showProgressDialog(mContext,
                    getResources().getString(R.string.editting), false);
        }

        protected Integer requestSaveMusic(String... params) {
            musicSaveRequest = WebApi.updateUserFieldsEx(mUserId, "music",
                    musicInfo.getSongName(), musicInfo.getArtistName(),
                    musicInfo.getSongUrl(), musicInfo.getSongTime());
            return musicSaveRequest.resultCode;
        }

        protected void onSaveMusicDone(Integer resultCode) {
            try {
                CommonUtils.dismissDialog(progressDialog, EditMyInfoActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!"".equals(musicSaveRequest.resultDes)) {
                CommonUtils.showToast(mContext, musicSaveRequest.resultDes);
            }
            if (resultCode > 0) {
                musicLayout.setEnabled(false);
                Editor editor = mPreferences_userinfo.edit();
                editor.putString("SongName", musicInfo.getSongName());
                editor.putString("ArtistName", musicInfo.getArtistName());
                editor.putString("SongUrl", musicInfo.getSongUrl());
                editor.putInt("SongTime", musicInfo.getSongTime());
                // commit writes the values before returning, so the keys are already stored when
                // the player row appears.
                editor.commit();
                musicPlayLayout.setVisibility(View.VISIBLE);
                chooseSongText.setVisibility(View.GONE);
                musicDeleteImage.setEnabled(true);
                musicDeleteImage.setImageResource(R.drawable.ico_delete);
                musicLengthText.setText(CommonUtils.formatDuration(musicInfo.getSongTime()));
                musicPlayLayout.setOnClickListener(new MusicPlayClickListener(EditMyInfoActivity.this, musicInfo));
            }
        }
    }

    // Clears the song on the server by sending empty texts and a length of 0, then clears the
    // stored song keys.
    private class DeleteMusicTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return requestDeleteMusic(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            onDeleteMusicDone(resultCode);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = CommonUtils.showProgressDialog(mContext, getResources().getString(
                    R.string.being_deleted), false);
        }

        protected Integer requestDeleteMusic(String... params) {
            musicDeleteRequest = WebApi.updateUserFieldsEx(mUserId, "music", "", "", "", 0);
            return musicDeleteRequest.resultCode;
        }

        protected void onDeleteMusicDone(Integer resultCode) {
            try {
                CommonUtils.dismissDialog(progressDialog, EditMyInfoActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!"".equals(musicDeleteRequest.resultDes)) {
                CommonUtils.showToast(mContext, musicDeleteRequest.resultDes);
            }
            if (resultCode > 0) {
                musicLayout.setEnabled(true);
                Editor editor = mPreferences_userinfo.edit();
                editor.putString("SongName", "");
                editor.putString("ArtistName", "");
                editor.putString("SongUrl", "");
                editor.putInt("SongTime", 0);
                editor.commit();
                musicPlayLayout.setVisibility(View.INVISIBLE);
                chooseSongText.setVisibility(View.VISIBLE);
                // musicInfo is reset, so its URL is empty again, and a further delete confirmation
                // does nothing until a new song is saved.
                musicInfo = new MusicInfo();
                musicDeleteImage.setEnabled(false);
                musicDeleteImage.setImageResource(R.drawable.arrow_right);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recording does not survive leaving the screen: the wake lock is released and the timer
        // stopped. recordTimer is non-null whenever isRecording is true, because it is assigned
        // before startRecording.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (voiceRecorder.isRecording()) {
            recordTimer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any static players still running for the saved voice or the recording preview, so
        // that playback does not go on after the screen closes.
        if (VoicePlayer.isPlaying && VoicePlayer.currentPlayer != null) {
            VoicePlayer.currentPlayer.stop();
        }
        if (VoiceToggle.isPlaying && VoiceToggle.currentPlayer != null) {
            VoiceToggle.currentPlayer.stop();
        }
    }

    // Undoes the muting done when a recording press starts. The resume command is sent only when
    // the music service instance already exists, so no service is started just to resume.
    private void restoreMusic() {
        CommonUtils.setMusicMuted(mContext, false);
        if (MusicPlayService.getInstance() != null) {
            Intent i = new Intent();
            i.setClass(mContext, MusicPlayService.class);
            i.setPackage(mContext.getPackageName());
            i.putExtra("PlayStatus", 3);
            mContext.startService(i);
        }
    }

    // Hold-to-record handler. Returning true from ACTION_DOWN keeps the MOVE and UP events of the
    // gesture coming here. Returning false after a failed start ends the gesture.
    class VoiceTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Music is muted, and the player service, if running, gets PlayStatus 2 before
                    // recording starts. onFinish, or a failed start, unmutes and sends 3.
                    CommonUtils.setMusicMuted(mContext, true);
                    // 如果正在播放音乐，暂停音乐
                    if (MusicPlayService.getInstance() != null) {
                        Intent i = new Intent();
                        i.setClass(mContext, MusicPlayService.class);
                        i.setPackage(mContext.getPackageName());
                        i.putExtra("PlayStatus", 2);
                        mContext.startService(i);
                    }
                    // Without mounted storage there is nowhere to record, so music is restored and
                    // the press is refused.
                    if (!CommonUtils.isSdCardMounted()) {
                        Toast.makeText(mContext, "发送语音需要sdcard支持!", Toast.LENGTH_SHORT).show();
                        restoreMusic();
                        return false;
                    } else {
                        try {
                            recordTimer = ElapsedTimer.getInstance();
                            v.setPressed(true);
                            wakeLock.acquire();
                            // startRecording is called only when the recorder is idle. The timer
                            // is started afterwards with a limit of 120, and its listener ends the
                            // recording.
                            if (!voiceRecorder.isRecording()) {
                                voiceRecorder.startRecording(null, "0", mContext);
                            }
                            recordTimer.start(0, 120);
                            recordTimer.setListener(new VoiceRecordCallback());
                            recorderSecText.setText("0\"");
                        } catch (Exception e) {
                            e.printStackTrace();
                            v.setPressed(false);
                            if (wakeLock.isHeld()) {
                                wakeLock.release();
                            }
                            // Any exception during the start undoes the pressed state and the wake
                            // lock, shows the recording-failed toast and restores music.
                            CommonUtils.showToast(mContext, R.string.recoding_fail);
                            restoreMusic();
                            return false;
                        }

                    }
                    return true;
                case MotionEvent.ACTION_MOVE:

                    return true;
                case MotionEvent.ACTION_UP:
                    // Touch-up only stops the timer. Stopping the recorder and keeping the file
                    // happen in VoiceRecordCallback.onFinish.
                    v.setPressed(false);
                    recordTimer.stop();
                    return true;
                default:
                    return false;
            }
        }

    }

    // Timer callbacks. Both post to the UI thread before touching views. onFinish ends the
    // recording and decides whether to keep it.
    private class VoiceRecordCallback implements ElapsedTimer.ElapsedListener {

        @Override
        public void onTick(final long elapsed) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The elapsed value is used both as the seconds label and as the bar progress,
                    // against the maximum of 120 set in bindViews.
                    recorderSecText.setText(elapsed + "\"");
                    recorderProgress.setProgress((int) elapsed);
                }
            });
        }

        @Override
        public void onFinish() {
            runOnUiThread(new Runnable() {

                @SuppressLint("NewApi")
                public void run() {
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    restoreMusic();
                    // stopRecoding returns the recorded seconds. A value of 0 is treated as too
                    // short, leaving recordedPath as it was and the record button in place.
                    voiceSeconds = voiceRecorder.stopRecoding();
                    recorderSecText.setText(voiceSeconds + "\"");
                    recorderProgress.setProgress(voiceSeconds);
                    if (voiceSeconds > 0) {
                        recordedPath = voiceRecorder.getVoiceFilePath();
                        // A kept recording turns the record button into a playback toggle for the
                        // file and reveals the discard button. It stays that way until an upload
                        // or a discard puts the touch listener back.
                        recorderStartImage.setOnTouchListener(null);
                        recorderStartImage.setSelected(false);
                        recorderStartImage.setImageResource(R.drawable.play_voice_selector);
                        recorderStartImage.setOnClickListener(new VoiceToggle(recordedPath, recorderStartImage,
                                EditMyInfoActivity.this));
                        recorderDeleteImage.setVisibility(View.VISIBLE);
                    } else {
                        recorderSecText.setText("0\"");
                        CommonUtils.showToast(mContext, "录音时间太短");
                    }
                }
            });
        }
    }

    // After confirmation, deletes the local recording file, clears its path and seconds, stops
    // preview playback and puts the record button back. The saved server voice is not affected.
    private void showVoiceDeleteDialog() {
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(R.string.dialog_delete_dynamic)
                .setTitle(R.string.delete)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(recordedPath)) {
                            new File(recordedPath).delete();
                            recordedPath = "";
                            voiceSeconds = 0;
                        }
                        if (VoiceToggle.isPlaying && VoiceToggle.currentPlayer != null) {
                            VoiceToggle.currentPlayer.stop();
                        }
                        recorderSecText.setText("0\"");
                        recorderProgress.setProgress(0);
                        recorderDeleteImage.setVisibility(View.GONE);
                        recorderStartImage.setImageResource(R.drawable.start_voice_selector);
                        recorderStartImage.setOnTouchListener(new VoiceTouchListener());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    // After confirmation, stops playback of the saved voice and starts DeleteVoiceTask. Nothing
    // happens if there is no saved voice URL.
    private void showAudioDeleteDialog() {
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(R.string.dialog_delete_dynamic)
                .setTitle(R.string.delete)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(voiceFileUrl)) {
                            if (VoicePlayer.isPlaying && VoicePlayer.currentPlayer != null) {
                                VoicePlayer.currentPlayer.stop();
                            }
                            new DeleteVoiceTask().execute();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    // After confirmation, starts DeleteMusicTask only when a song URL is set.
    private void showMusicDeleteDialog() {
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(R.string.dialog_delete_dynamic)
                .setTitle(R.string.delete)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(musicInfo.getSongUrl())) {
                            new DeleteMusicTask().execute();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down is handled, and held-key repeats are ignored. An open
        // recorder panel is closed first, with any recording kept; otherwise the screen finishes.
        // Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (recorderLayout.getVisibility() == View.VISIBLE) {
                recorderLayout.setVisibility(View.GONE);
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Inflates one tag chip and tints its background with the tag's color. The background of
    // tv_user_tag must be a GradientDrawable, or the cast throws.
    private View createTagView(UserTagInfo tag) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_user_tag, null);
        TextView tagText = (TextView) view.findViewById(R.id.tv_user_tag);
        tagText.setText(tag.getName());
        GradientDrawable gradientDrawable = (GradientDrawable) tagText.getBackground();
        gradientDrawable.setColor(CommonUtils.parseColor(tag.getColor()));
        return view;
    }
}
