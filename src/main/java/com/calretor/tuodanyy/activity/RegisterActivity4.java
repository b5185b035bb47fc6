/*
 * Collects the last registration details (avatar, nickname and sex), then creates the account and
 * signs the new user into chat. The phone number, password and code come from the launching
 * intent. An avatar goes from camera or album through a crop screen, is compressed and uploaded as
 * bytes, and HeadUploadTask then trades the returned storage key for headUrl. Submit calls
 * RegisterTask only once headUrl, nickname and sex are set. RegisterTask hands off to loginChat,
 * which starts UserStateTask and opens MainTabActivity. progressDialog, userInfo and headUrl are
 * shared fields: one step sets each and a later step reads or dismisses it.
 */
package com.calretor.tuodanyy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.bean.UpdateStateInfo;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.BitmapUtil;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.util.RequestSigner;
import com.calretor.tuodanyy.view.popup.PhotoSelectDialog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.igexin.sdk.PushManager;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the state of one registration attempt. Each async step dismisses the shared progressDialog
 * on the path where its step ends, so a dialog can outlive the step that opened it.
 */
@SuppressLint("NewApi")
public class RegisterActivity4 extends Activity {
    private Context context;
    private ImageView toolbarBackButton;
    private TextView titleText;
    private CxrRequestInfo<UserInfo> userRegisterRequest;
    private CxrRequestInfo<String> avatarRequest;
    private CxrRequestInfo<UpdateStateInfo> updateStateRequest;
    private UserInfo userInfo;
    private String phoneNum;
    private String password;
    private String nickname;
    /**
     * 0 means not chosen, 1 male, 2 female, as set by the two toggle listeners; submit refuses 0.
     */
    private int sex;
    /**
     * Fixed name so that the camera result branch can rebuild the photo path without any intent
     * data; each capture overwrites the previous file.
     */
    private String cameraFileName = "Camera_head.jpg";
    private RelativeLayout headLayout;
    private EditText nicknameEdit;
    private RelativeLayout maleLayout;
    private RelativeLayout femaleLayout;
    private Button submitButton;
    private ImageView maleCheck;
    private ImageView femaleCheck;
    private ImageView headImage;
    /**
     * Decoded crop kept from the start of the upload until HeadUploadTask finishes; it is shown
     * only on success and cleared on every outcome.
     */
    private Bitmap avatarBitmap = null;
    private PhotoSelectDialog photoPopup;
    private View.OnClickListener popupClickListener;
    private SharedPreferences prefs;
    /**
     * Shared by the upload, register and chat login steps, each of which may dismiss one that an
     * earlier step opened.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Stays empty until updateFace succeeds; submit uses it as the sign that an avatar is set.
     */
    private String headUrl = "";
    private UploadManager uploadManager;
    private String code = "";
    /**
     * Key reported by the storage upload callback, passed on to updateFace.
     */
    private String uploadedKey = "";
    private UpdateStateInfo updateStateInfo;
    /**
     * Copied from the status response and saved to preferences only when positive.
     */
    private int picSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register4);
        context = this;
        // Starts with no sex chosen, so the user must tap one option before submitting.
        sex = 0;

        // The password is used only for registerUser; the phone number and code are also handed
        // back to RegisterActivity3 if the user cancels.
        phoneNum = getIntent().getStringExtra("PhoneNum");
        password = getIntent().getStringExtra("UserPwd");
        code = getIntent().getStringExtra("Code");
        // Location values cached under this preference name are read later by UserStateTask.
        prefs = context.getSharedPreferences("BDLocation", MODE_PRIVATE);

        // One upload manager is created per activity and reused for each avatar upload.
        uploadManager = CommonUtils.newUploadManager();

        initViews();
        initListeners();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        toolbarBackButton = (ImageView) findViewById(R.id.toolbar_iv_left);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText(R.string.user_info);
        toolbarBackButton.setVisibility(View.VISIBLE);

        submitButton = (Button) findViewById(R.id.btn_submit);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        nicknameEdit = (EditText) findViewById(R.id.et_nickname);
        maleLayout = (RelativeLayout) findViewById(R.id.rl_male_checked);
        femaleLayout = (RelativeLayout) findViewById(R.id.rl_female_checked);

        headImage = (ImageView) findViewById(R.id.iv_head);
        maleCheck = (ImageView) findViewById(R.id.iv_male_checked);
        femaleCheck = (ImageView) findViewById(R.id.iv_female_checked);
    }

    /**
     * 初始化Listener
     */
    private void initListeners() {
        // Sends a synthetic back key-down, so the toolbar arrow and the hardware back key both
        // reach the cancel dialog in onKeyDown.
        toolbarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });

        // Tapping male when it is already selected clears the choice to 0. Otherwise it selects
        // male and unchecks female, so at most one option stays checked. Example: sex 2, tap male,
        // sex becomes 1 and the female icon turns unchecked.
        maleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (sex == 1) {
                    maleCheck.setImageResource(R.drawable.ico_unchecked);
                    sex = 0;
                } else {
                    sex = 1;
                    femaleCheck.setImageResource(R.drawable.ico_unchecked);
                    maleCheck.setImageResource(R.drawable.ico_checked);
                }
            }
        });

        // Mirrors the male toggle: a repeated tap resets sex to 0, and any other tap sets 2 and
        // unchecks male.
        femaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (sex == 2) {
                    femaleCheck.setImageResource(R.drawable.ico_unchecked);
                    sex = 0;
                } else {
                    sex = 2;
                    maleCheck.setImageResource(R.drawable.ico_unchecked);
                    femaleCheck.setImageResource(R.drawable.ico_checked);
                }
            }
        });

        // popupClickListener is assigned further down in this method. It is read only when the
        // user taps, after initListeners has returned, so the dialog receives a non-null listener.
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopup = new PhotoSelectDialog(context,
                        popupClickListener);
                photoPopup.showAtLocation((View) findViewById(R.id.ll_register4),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // Checks run in order (avatar, then nickname, then sex) and only the first failure is
        // shown. The nickname is trimmed only for the emptiness test; the untrimmed text is what
        // gets sent.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(headUrl)) {
                    CommonUtils.showToast(context, R.string.set_head);
                } else {
                    nickname = nicknameEdit.getText().toString();
                    if (TextUtils.isEmpty(nickname.trim())) {
                        CommonUtils.showToast(context, R.string.set_nickname);
                    } else {
                        if (sex == 0) {
                            CommonUtils.showToast(context, R.string.set_sex);
                        } else {
                            new RegisterTask().execute();
                        }
                    }
                }
            }
        });

        // Dismisses the popup first so it is not left open over the camera or album screen; ids
        // other than camera and album do nothing.
        popupClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                switch (view.getId()) {
                    case R.id.ll_camera:
                        // Asks for the camera permission at runtime; a denial is silently ignored
                        // and no capture starts.
                        Acp.getInstance(context).request(new AcpOptions.Builder()
                                        .setPermissions(Manifest.permission.CAMERA)
                                        .setDeniedMessage(context.getString(R.string.denied_msg_camera))
                                        .setRationalMessage(context.getString(R.string.ration_msg_camera))
                                        .build(),
                                new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        // The photo is written under AppPaths.PHOTO_DIR, so
                                        // capture is skipped with a toast when external storage is
                                        // not mounted.
                                        if (Environment.getExternalStorageState().equals(
                                                Environment.MEDIA_MOUNTED)) {
                                            try {
                                                File dir = new File(AppPaths.PHOTO_DIR);
                                                if (!dir.exists()) {
                                                    dir.mkdirs();
                                                }
                                                Intent intent = new Intent(
                                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                                File file = new File(dir, cameraFileName);
                                                intent.putExtra("orientation", 0);
                                                // EXTRA_OUTPUT makes the camera app write the full
                                                // image to this file; the result intent then carries
                                                // no image, which is why request 102 rebuilds the
                                                // path itself.
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                        Uri.fromFile(file));
                                                startActivityForResult(intent, 102);
                                            } catch (ActivityNotFoundException e) {
                                                CommonUtils.showToast(context, R.string.file_not_found);
                                            }
                                        } else {
                                            CommonUtils.showToast(context, R.string.SD_not_found);
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                    }
                                });
                        break;
                    case R.id.ll_photo:
                        // Album selection needs read access to storage; the picker is opened with
                        // IsSelectPic set and answers with request 101.
                        Acp.getInstance(context).request(new AcpOptions.Builder()
                                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .setDeniedMessage(context.getString(R.string.denied_msg_storage))
                                        .setRationalMessage(context.getString(R.string.ration_msg_storage))
                                        .build(),
                                new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        Intent intent = new Intent(context,
                                                AlbumImageGridActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("IsSelectPic", true);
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
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The popup may still be showing when a result arrives, so it is closed before any branch
        // runs.
        if (photoPopup != null) {
            photoPopup.dismiss();
        }
        // Only successful results are handled; a cancelled camera, album or crop screen leaves the
        // avatar state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The album screen returns the chosen path under "Images", which is forwarded to
                // the crop screen; both sources end at request 106.
                case 101:
                    if (null != data && data.getExtras() != null) {
                        String imagePath = data.getExtras().getString("Images");
                        Intent intent = new Intent();
                        intent.setClass(context, ImageFilterCropActivity.class);
                        intent.putExtra("path", imagePath);
                        startActivityForResult(intent, 106);
                    }
                    break;
                // Camera results carry no path, so it is rebuilt from the directory and the fixed
                // file name used at capture time.
                case 102:
                    String cameraFilePath = AppPaths.PHOTO_DIR + cameraFileName;
                    Intent cropIntent = new Intent();
                    cropIntent.setClass(context, ImageFilterCropActivity.class);
                    cropIntent.putExtra("path", cameraFilePath);
                    // PicType 0 is added only on the camera route; the album route sends just the
                    // path.
                    cropIntent.putExtra("PicType", 0);
                    startActivityForResult(cropIntent, 106);
                    // Registers the new photo with the media scanner so other apps can list it;
                    // this runs after the crop screen has been started.
                    MediaScannerConnection.scanFile(context, new String[]{cameraFilePath}, null,
                            null);
                    break;
                // The crop screen returns the final file path. The progress dialog opened here
                // stays up until HeadUploadTask finishes or the upload callback reports an error.
                case 106:
                    final String headFilePath = data.getStringExtra("path");
                    progressDialog = CommonUtils.showProgressDialog(context, context
                            .getResources().getString(R.string.editting), false);
                    avatarBitmap = BitmapUtil.loadBitmap(headFilePath);
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // JPEG quality comes from CommonUtils.getPicPress and is read through the
                    // application context.
                    avatarBitmap.compress(Bitmap.CompressFormat.JPEG,
                            CommonUtils.getPicPress(MyApplication.getInstance().getApplicationContext()),
                            bao);
                    // The object key is a fresh request id plus ".jpg" and the token comes from
                    // RequestSigner. On success the key reported back is stored and HeadUploadTask
                    // registers it with the server.
                    uploadManager.put(bao.toByteArray(), RequestSigner.generateRequestId(0) + ".jpg",
                            RequestSigner.getUpToken(context),
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info,
                                                     JSONObject response) {
                                    Log.i("qiniu", key + ", " + info + ", " + response);
                                    // On failure only the dialog is closed; headUrl keeps any
                                    // value from an earlier successful upload, so that avatar
                                    // still counts for submit.
                                    if (info.isOK()) {
                                        uploadedKey = key;
                                        new HeadUploadTask().execute();
                                    } else {
                                        CommonUtils.showToast(context, info.error);
                                        try {
                                            CommonUtils.dismissDialog(progressDialog,
                                                    RegisterActivity4.this);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs into chat with the numeric user id as text and the user secret. The first error retries
     * once with repeatCount 1, and a second error still moves on to the main screen. Trace: the
     * first call fails, loginChat(1) runs, that fails too, and the user info is saved with false
     * instead of true.
     */
    private void loginChat(final int repeatCount) {
        EMChatManager.getInstance().login("" + userInfo.getUserID(), userInfo.getUserSecret(),
                new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        CommonUtils.saveUserInfo(context, userInfo, true);
                        // Started before finish; the task reads userInfo and prefs from this
                        // activity's fields once it runs.
                        new UserStateTask().execute();

                        Intent intent = new Intent(RegisterActivity4.this, MainTabActivity.class);
                        startActivity(intent);
                        finish();
                        try {
                            CommonUtils.dismissDialog(progressDialog, RegisterActivity4.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Closes the earlier login or register screen as well, so pressing back
                        // from the main screen does not return into the registration flow.
                        if (LoginOrRegisterActivity.instance != null) {
                            LoginOrRegisterActivity.instance.finish();
                        }

                        try {
                            // A failure to update the chat nickname is caught so it cannot undo
                            // the navigation already done.
                            EMChatManager.getInstance().updateCurrentUserNick(
                                    userInfo.getNick());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int arg0, String arg1) {
                        // repeatCount 0 means this was the first attempt, so exactly one retry is
                        // made before giving up.
                        if (repeatCount == 0) {
                            loginChat(1);
                        } else {
                            // Both outcomes take the same steps, save info, report status, open
                            // the main screen and close the earlier screens, except for the flag
                            // passed to saveUserInfo.
                            CommonUtils.saveUserInfo(context, userInfo, false);
                            new UserStateTask().execute();

                            Intent intent = new Intent(RegisterActivity4.this, MainTabActivity.class);
                            startActivity(intent);
                            finish();

                            try {
                                CommonUtils.dismissDialog(progressDialog, RegisterActivity4.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (LoginOrRegisterActivity.instance != null) {
                                LoginOrRegisterActivity.instance.finish();
                            }
                        }
                    }

                    @Override
                    public void onProgress(int arg0, String arg1) {
                    }
                });
    }

    /**
     * Only the first back key-down (repeat count 0) opens the dialog and consumes the event;
     * repeats from a held key and other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showCancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks before leaving; the negative button only closes the dialog and keeps the entered data.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(context);
        builder.setMessage(R.string.dialog_register_cancel)
                .setTitle(R.string.tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Confirming returns to RegisterActivity3 with the phone number and code;
                        // the password is set again there.
                        Intent intent = new Intent(context, RegisterActivity3.class);
                        intent.putExtra("PhoneNum", phoneNum);
                        intent.putExtra("Code", code);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * onPreExecute shows the dialog on the UI thread, the network call runs in the background, and
     * the result is handled back on the UI thread.
     */
    private class RegisterTask extends AsyncTask<String, String, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CommonUtils.showProgressDialog(context, context
                    .getResources().getString(R.string.being_registered), false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            return registerUser(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            onRegisterResult(resultCode);
        }

        /**
         * Emoji codes in the nickname are rewritten by EmojiUtils before sending. The request and
         * userInfo are stored in fields so onRegisterResult and loginChat can read them.
         */
        protected Integer registerUser(String... params) {
            userRegisterRequest = WebApi.registerUser(phoneNum, password, code,
                    EmojiUtils.replaceEmojiCodes(context, nickname),
                    sex, headUrl);
            userInfo = userRegisterRequest.getInfo();
            return userRegisterRequest.resultCode;
        }

        /**
         * A positive code keeps the dialog open, since loginChat dismisses it later. A
         * non-positive code dismisses it here; -999 shows the connection error, and any other
         * failure shows the server message when one is present.
         */
        protected void onRegisterResult(Integer resultCode) {
            if (resultCode > 0) {
                if (!"".equals(userRegisterRequest.resultDes)) {
                    CommonUtils.showToast(context, userRegisterRequest.resultDes);
                }
                loginChat(0);
            } else {
                try {
                    CommonUtils.dismissDialog(progressDialog, RegisterActivity4.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resultCode == -999) {
                    CommonUtils.showToast(context, R.string.connct_error);
                } else {
                    if (!"".equals(userRegisterRequest.resultDes)) {
                        CommonUtils.showToast(context, userRegisterRequest.resultDes);
                    }
                }
            }
        }
    }

    /**
     * Has no onPreExecute because it reuses the dialog opened in onActivityResult.
     */
    private class HeadUploadTask extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            return uploadHead(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            showUploadResult(resultCode);
        }

        protected Integer uploadHead(String... params) {
            // headUrl takes what getInfo returns only when the result code is positive. Submit only
            // checks that it is non-empty.
            avatarRequest = WebApi.updateFace(0, uploadedKey);
            if (avatarRequest.resultCode > 0) {
                headUrl = avatarRequest.getInfo();
            }
            return avatarRequest.resultCode;
        }

        /**
         * Dismisses the dialog, shows any server message, and shows the bitmap only on a positive
         * code. -999 adds the connection error toast. The bitmap reference is dropped on every
         * path.
         */
        protected void showUploadResult(Integer resultCode) {
            try {
                CommonUtils.dismissDialog(progressDialog, RegisterActivity4.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!"".equals(avatarRequest.resultDes)) {
                CommonUtils.showToast(context, avatarRequest.resultDes);
            }
            if (resultCode > 0) {
                headImage.setImageBitmap(avatarBitmap);
            } else if (resultCode == -999) {
                CommonUtils.showToast(context, R.string.connct_error);
            }
            avatarBitmap = null;
        }
    }

    /**
     * Reports status 1 for the new user, along with cached location and the push client id, then
     * saves picture settings from the reply.
     */
    private class UserStateTask extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            return loadUserState(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            saveUserState(resultCode);
        }

        protected Integer loadUserState(String... params) {
            // Each location value defaults to an empty string when the key is absent from the
            // cached preferences.
            String province = prefs.getString("Province", "");
            String city = prefs.getString("City", "");
            String coordinate = prefs.getString("coordinate", "");
            String adr = prefs.getString("Adr", "");
            String clientId = context.getSharedPreferences("userinfo",
                    MODE_PRIVATE).getString("clientid", "");
            // The client id stored in the userinfo preferences is preferred; the push SDK is asked
            // only when the stored one is empty.
            if (TextUtils.isEmpty(clientId)) {
                clientId = PushManager.getInstance().getClientid(context);
            }
            updateStateRequest = WebApi.updateUserStatus(context, userInfo.getUserID(),
                    1, province, city, adr, coordinate, clientId);
            updateStateInfo = updateStateRequest.getInfo();
            return updateStateRequest.resultCode;
        }

        /**
         * Settings are written only when the call succeeds and picSize is positive; a zero or
         * negative size leaves the stored PicSize, Beauty and BeautyLevel as they were.
         */
        protected void saveUserState(Integer resultCode) {
            super.onPostExecute(resultCode);
            if (resultCode > 0) {
                picSize = updateStateInfo.getPicSize();
                if (picSize > 0) {
                    SharedPreferences pref = getSharedPreferences("userinfo",
                            MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("PicSize", picSize);
                    editor.putInt("Beauty", updateStateInfo.getBeauty());
                    editor.putInt("BeautyLevel", updateStateInfo.getBeautyLevel());
                    // commit writes the preferences synchronously on the UI thread and returns
                    // whether the write succeeded.
                    editor.commit();
                }
            }
        }
    }
}
