/*
 * Lets the user report another user, a topic or a group. Four category rows toggle 0/1 flags, a
 * text box holds an optional other reason, and a screenshot can be picked from the album or taken
 * with the camera. The PersonID, TopicId and GroupId intent extras set the target ids in onCreate.
 * Submitting first uploads the screenshot, if BitmapUtil.loadBitmap returns a bitmap for
 * imagePath, through the Qiniu UploadManager and keeps the returned key. It then runs
 * ReportSubmitTask, which sends the flags, text, ids and key through WebApi.reportUser on a
 * background thread. The progress dialog opened at submit is closed either in the upload failure
 * branch or when the task finishes.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.BitmapUtil;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.util.RequestSigner;
import com.calretor.tuodanyy.view.popup.PhotoSelectDialog;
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
 * 举报用户
 *
 */
@SuppressLint("NewApi")
public class ReportUserActivity extends BaseActivity{

    private ImageView ivBack; // 左上返回
    private TextView tvTitle;
    private TextView tvSubmit;
    private LinearLayout llSalacity;
    private LinearLayout llFraud;
    private LinearLayout llAds;
    private LinearLayout llSensitive;
    private LinearLayout llOther;
    private RelativeLayout rlScreenshot;
    private ImageView ivSalacity;
    private ImageView ivFraud;
    private ImageView ivAds;
    private ImageView ivSensitive;
    private ImageView ivOtherDelete;
    private ImageView ivScreenshot;
    private EditText etOther;
    private TextView tvUserAgreement;

    /**
     * Each category flag is 0 or 1 and flips on every tap of its row; the four values are passed
     * unchanged to WebApi.reportUser.
     */
    private int salacity = 0;  // 色情低俗
    private int fraud = 0;  // 欺诈骗钱
    private int ads = 0;  // 广告骚扰
    private int sensitive = 0;  // 敏感信息
    private String otherContent = ""; // 其它违规
    /**
     * Handles the album and camera choices of PhotoSelectDialog. It is assigned at the end of
     * initListeners, and the screenshot row reads this field only when tapped, so the dialog
     * always receives the assigned listener.
     */
    private View.OnClickListener photoClickListener;
    private PhotoSelectDialog photoSelectDialog;

    private int personId;  // 举报用户ID
    /**
     * Empty until an album pick or a camera capture succeeds in onActivityResult; both the submit
     * handler and the preview tap read it.
     */
    private String imagePath = ""; // 上传图片路径
    private int groupId;
    private int topicId;

    /**
     * Opened in the submit handler and closed either in the upload failure branch or in
     * ReportSubmitTask.handleResult.
     */
    private ProgressDialog progressDialog;

    private UploadManager uploadManager; //七牛UploadManager
    /**
     * Set from the upload callback before the task starts; when no upload happens, it is sent to
     * reportUser as it stands.
     */
    private String imageKey = ""; // 图片key

    /**
     * Written on the background thread by ReportSubmitTask.submit and read on the UI thread in
     * handleResult after the task returns.
     */
    private CxrRequestInfo<String> requestInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // Each id falls back to 0 when its extra is absent, and all three are passed to reportUser
        // whether or not they were set.
        personId = getIntent().getIntExtra("PersonID", 0);
        topicId = getIntent().getIntExtra("TopicId",0);   //举报动态ID
        groupId=getIntent().getIntExtra("GroupId",0);     //举报群ID

        // Created once here and reused for every submit from this screen.
        uploadManager = CommonUtils.newUploadManager();
        initViews();
        initListeners();
    }

    private void initViews() {
        ivBack = ((ImageView) findViewById(R.id.toolbar_iv_left));
        tvTitle = (TextView) findViewById(R.id.toolbar_title);
        tvTitle.setText(R.string.report);
        tvSubmit = (TextView) findViewById(R.id.toolbar_tv_right);
        ivBack.setVisibility(View.VISIBLE);
        tvSubmit.setText(R.string.submit);
        tvSubmit.setVisibility(View.VISIBLE);

        llSalacity = (LinearLayout) findViewById(R.id.ll_salacity);
        llFraud = (LinearLayout) findViewById(R.id.ll_fraud);
        llAds = (LinearLayout) findViewById(R.id.ll_ads);
        llSensitive = (LinearLayout) findViewById(R.id.ll_sensitive);
        llOther = (LinearLayout) findViewById(R.id.ll_other);
        rlScreenshot = (RelativeLayout) findViewById(R.id.rl_screenshot);
        ivSalacity = (ImageView) findViewById(R.id.iv_salacity);
        ivFraud = (ImageView) findViewById(R.id.iv_fraud);
        ivAds= (ImageView) findViewById(R.id.iv_ads);
        ivSensitive = (ImageView) findViewById(R.id.iv_sensitive);
        ivOtherDelete = (ImageView) findViewById(R.id.iv_other_delete);
        ivScreenshot = (ImageView) findViewById(R.id.iv_screenshot);
        etOther = (EditText) findViewById(R.id.et_other);
        tvUserAgreement= (TextView) findViewById(R.id.tv_user_agreement);
    }

    private void initListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This builds a back-key down event so the toolbar arrow goes through the same
                // onKeyDown handling as the hardware back key.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                ReportUserActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });

        llSalacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and its check icon change together, so the icon always shows the value
                // that will be sent; the next three rows follow the same pattern.
                if (salacity == 0) {
                    salacity = 1;
                    ivSalacity.setImageResource(R.drawable.ico_checked);
                } else {
                    salacity = 0;
                    ivSalacity.setImageResource(R.drawable.ico_unchecked);
                }
            }
        });

        llFraud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fraud == 0) {
                    fraud = 1;
                    ivFraud.setImageResource(R.drawable.ico_checked);
                } else {
                    fraud = 0;
                    ivFraud.setImageResource(R.drawable.ico_unchecked);
                }
            }
        });

        llAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ads == 0) {
                    ads = 1;
                    ivAds.setImageResource(R.drawable.ico_checked);
                } else {
                    ads = 0;
                    ivAds.setImageResource(R.drawable.ico_unchecked);
                }
            }
        });

        llSensitive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sensitive == 0) {
                    sensitive = 1;
                    ivSensitive.setImageResource(R.drawable.ico_checked);
                } else {
                    sensitive= 0;
                    ivSensitive.setImageResource(R.drawable.ico_unchecked);
                }
            }
        });

        llOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other-reason row only moves focus into the text box and opens the keyboard;
                // the text itself is read at submit, not here.
                etOther.setFocusableInTouchMode(true);
                etOther.requestFocus();
                CommonUtils.showSoftInput2(etOther);
            }
        });

        etOther.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the box has text, so it hides again when
                // the user deletes the last character.
                if (s.length() > 0) {
                    ivOtherDelete.setVisibility(View.VISIBLE);
                } else {
                    ivOtherDelete.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        ivOtherDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etOther.setText("");
                ivOtherDelete.setVisibility(View.INVISIBLE);
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The text is read at submit time, so every edit made before the tap is included;
                // it then passes through EmojiUtils.replaceEmojiCodes before being stored.
                otherContent = etOther.getText().toString();
                otherContent = EmojiUtils.replaceEmojiCodes(mContext, otherContent);

                // The dialog is shown before the branch, so the direct submit path and the
                // upload-then-submit path share it, and whichever path ends the flow must close
                // it.
                progressDialog = CommonUtils.showProgressDialog(mContext, mContext.getResources().getString(R.string.being_submitted), false);

                // A null bitmap skips the upload and submits with imageKey unchanged.
                Bitmap picture = BitmapUtil.loadBitmap(imagePath);
                if (picture == null) {
                    new ReportSubmitTask().execute();
                } else {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The JPEG quality comes from CommonUtils.getPicPress, and the whole
                    // compressed image is held in memory and uploaded as one byte array.
                    picture.compress(Bitmap.CompressFormat.JPEG,
                            CommonUtils.getPicPress(MyApplication.getInstance().getApplicationContext()),
                            baos);
                    // The object key is a request id built from mUserId plus a .jpg suffix, and a
                    // token from RequestSigner.getUpToken authorizes the upload; the final null
                    // passes no extra upload options.
                    uploadManager.put(baos.toByteArray(), RequestSigner.generateRequestId(mUserId) + ".jpg",
                            RequestSigner.getUpToken(mContext), new UpCompletionHandler() {
                                public void complete(String key,
                                                     ResponseInfo info,
                                                     JSONObject response) {
                                    Log.i("qiniu", key + ", " + info
                                            + ", " + response);
                                    // Only a successful upload starts the report, and the key
                                    // handed to the callback is stored so the report refers to the
                                    // uploaded object.
                                    if (info.isOK()) {
                                        imageKey = key;
                                        new ReportSubmitTask().execute();
                                    } else {
                                        // On failure the report is not sent: the error text is
                                        // toasted and the shared progress dialog is closed, so
                                        // submit can be tapped again.
                                        CommonUtils.showToast(mContext, info.error);
                                        try {
                                            CommonUtils.dismissDialog(progressDialog, ReportUserActivity.this);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return;
                                }
                            }, null);
                }
            }
        });

        ivScreenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideSoftInput(ReportUserActivity.this);

                // Tapping the preview opens the current imagePath in GestureImagePicActivity.
                Intent intent = new Intent(mContext, GestureImagePicActivity.class);
                intent.putExtra("ImageUrl", imagePath);
                startActivity(intent);
            }
        });

        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideSoftInput(ReportUserActivity.this);

                // Opens the user agreement page in WebViewActivity, passing the title and the page
                // address as extras with Is_url_checked set to false.
                Intent intent = new Intent(mContext,WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.user_agreement));
                intent.putExtra("Url", "http://app.example/m/protocol.html");
                intent.putExtra("Is_url_checked", false);
                startActivity(intent);
            }
        });

        rlScreenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideSoftInput(ReportUserActivity.this);
                // A new dialog is built on each tap and kept in photoSelectDialog so that
                // photoClickListener can dismiss it; it is anchored to the ll_report view at the
                // bottom centre.
                photoSelectDialog = new PhotoSelectDialog(ReportUserActivity.this.mContext, photoClickListener);
                photoSelectDialog.showAtLocation((View) findViewById(R.id.ll_report),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        photoClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is dismissed before either choice runs, so it does not stay over the
                // next screen; the null check covers a click that arrives when no dialog was
                // built.
                if (ReportUserActivity.this.photoSelectDialog != null) {
                    ReportUserActivity.this.photoSelectDialog.dismiss();
                }
                switch (view.getId()) {
                    case R.id.ll_photo:
                        // For the album choice, once Acp grants the read-storage permission, the
                        // album grid opens with IsSelectPic set and request code 101, which
                        // onActivityResult matches. A denial does nothing.
                        Acp.getInstance(mContext).request(new AcpOptions.Builder().setPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"})
                                .setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
                                .setRationalMessage(mContext.getString(R.string.ration_msg_storage)).build(),new AcpListener() {
                            @Override
                            public void onGranted() {
                                Intent intent = new Intent(mContext, AlbumImageGridActivity.class);
                                Bundle bundle=new Bundle();
                                bundle.putBoolean("IsSelectPic",true);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 101);
                            }

                            @Override
                            public void onDenied(List<String> permissions) {}
                        });
                        break;
                    case R.id.ll_camera:
                        Acp.getInstance(mContext).request(new AcpOptions.Builder().setPermissions(new String[]{"android.permission.CAMERA"})
                                .setDeniedMessage(mContext.getString(R.string.denied_msg_camera))
                                .setRationalMessage(mContext.getString(R.string.ration_msg_camera)).build(),new AcpListener() {
                            @Override
                            public void onGranted() {
                                // For the camera choice, capture starts only when external storage
                                // reports mounted, because the photo is written there.
                                String str = Environment.getExternalStorageState();
                                if (str.equals("mounted")) {
                                    try {
                                        // The image directory is created when it is missing, so
                                        // the capture can write Report.jpg into it.
                                        File dir = new File(
                                                AppPaths.imageDir);
                                        if (!dir.exists()) {
                                            dir.mkdirs();
                                        }
                                        Intent intent = new Intent(
                                                "android.media.action.IMAGE_CAPTURE");
                                        // The capture always targets the same Report.jpg, so each
                                        // new photo overwrites the previous one, and
                                        // onActivityResult rebuilds this path for request 102
                                        // instead of reading it from the result intent.
                                        File photoFile = new File(
                                                dir, "Report.jpg");
                                        intent
                                                .putExtra("orientation", 0);
                                        intent.putExtra("output",
                                                Uri.fromFile(photoFile));
                                        startActivityForResult(intent, 102);
                                    } catch (ActivityNotFoundException e) {
                                        CommonUtils.showToast(mContext,
                                                R.string.file_not_found);
                                    }
                                } else {
                                    CommonUtils.showToast(mContext,
                                            R.string.SD_not_found);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions) {}
                        });
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Shows msg with a single confirm button, and confirming closes this activity; it is called
     * only for a positive result code.
     */
    private void showMessage(String msg) {
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(msg).setTitle(R.string.tip)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ReportUserActivity.this.finish();
                            }
                        });
        builder.create().show();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves imagePath and the preview unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                // For an album result, the chosen path comes from the Images extra, and a result
                // without extras is ignored.
                if ((data == null) || (data.getExtras() == null)) {
                    return;
                } else {
                    imagePath = data.getExtras().getString("Images");
                    ivScreenshot.setImageBitmap(BitmapUtil.loadBitmap(imagePath));
                    ivScreenshot.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == 102) {
                // For a camera result, the path is rebuilt by string concatenation, so it equals
                // the capture target only when AppPaths.imageDir ends with a path separator.
                imagePath = AppPaths.imageDir + "Report.jpg";
                ivScreenshot.setImageBitmap(BitmapUtil.loadBitmap(imagePath));
                ivScreenshot.setVisibility(View.VISIBLE);
                // Registers the new photo with the media scanner.
                MediaScannerConnection.scanFile(mContext, new String[]{imagePath}, null, null);

            }
        }
    }

    /**
     * Runs the report request off the UI thread. doInBackground delegates to submit and
     * onPostExecute to handleResult, and the two share the reply through requestInfo.
     */
    private class ReportSubmitTask extends AsyncTask<String, Void, Integer> {
        protected Integer submit(String... params) {

            // Every field is read on the background thread as it stands when the task runs.
            requestInfo = WebApi.reportUser(mUserId, personId, topicId,groupId,salacity,fraud,ads,sensitive,otherContent, imageKey);

            return requestInfo.resultCode;
        }

        protected void handleResult(Integer result) {

            try {
                CommonUtils.dismissDialog(progressDialog, ReportUserActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A positive code shows the server message in a dialog whose confirm closes the
            // screen; with an empty message nothing is shown and the screen stays open. A code of
            // -999 shows the connection-error toast, and any other code toasts the server message
            // when it is non-empty.
            if (result.intValue() > 0) {
                if (!"".equals(requestInfo.resultDes)) {
                    showMessage(requestInfo.resultDes);
                }
            } else if (result.intValue() == -999) {
                CommonUtils.showToast(mContext, R.string.connct_error);
            } else {
                if (!"".equals(requestInfo.resultDes))
                    CommonUtils.showToast(mContext, requestInfo.resultDes);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return submit(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

    }
}
