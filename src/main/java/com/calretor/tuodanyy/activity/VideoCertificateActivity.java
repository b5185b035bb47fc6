/*
 * Lets the user record a certification video, preview or discard it, and submit it. Tapping the
 * empty thumbnail asks for storage, camera and audio permissions and opens the recorder; the
 * returned Uri is resolved on a worker thread to a file path, a duration and a thumbnail.
 * Submitting checks that the file exists and lasts at least one second, uploads the video with the
 * Qiniu UploadManager while a progress dialog shows, then uploads the thumbnail as a JPEG, then
 * SubmitVideoTask sends both storage keys to the server. A non-empty videoPath marks that a local
 * video is held: the back button and toolbar icon then ask before leaving, and leaving through
 * that dialog or a successful submit deletes the file.
 */
package com.calretor.tuodanyy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.RequestSigner;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.json.JSONObject;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public class VideoCertificateActivity extends BaseActivity {
    private ImageView backIcon;
    private TextView titleText;

    private ImageView thumbnailView, playIcon;
    private Button submitButton;
    private TextView summaryText;
    private String title;
    // Built in loadThumbnail; shown as the preview and later compressed and uploaded as the cover
    // image.
    private Bitmap thumbnail;
    private UploadManager uploadManager;
    private ProgressDialog progressDialog;
    private CxrRequestInfo<String> submitRequest;
    private AlertDialog uploadDialog;
    private ProgressBar uploadProgress;
    private TextView uploadText;
    // Empty means no video is held; the back handlers, the thumbnail tap and the submit check all
    // branch on it.
    private String videoPath = "";
    // Receives the storage key returned by the video upload, which SubmitVideoTask sends to the
    // server.
    private String videoUrl = "";
    private String coverUrl;
    private Uri videoUri;
    // Length in milliseconds from MediaPlayer, or 0 when the file could not be prepared; the
    // submit button rejects anything under 1000.
    private int videoDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_certificate);
        // One manager serves both the video upload and the thumbnail upload.
        uploadManager = CommonUtils.newUploadManager();
        initViews();
        initListeners();
    }

    // Resolves videoUri on a new thread to a file path, probes its duration and builds a
    // thumbnail, then shows the thumbnail and play icon on the UI thread. It does nothing when
    // videoUri is null.
    private void loadThumbnail() {
        if (null != videoUri) {
            // Cleared first, so until the worker sets a new path the screen behaves as if no video
            // were held.
            videoPath = "";
            new Thread(new Runnable() {

                @Override
                public void run() {
                    MediaPlayer mp = null;
                    // Only the DATA column is read below, and it is taken as the video's file
                    // path.
                    String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Video.Media.DURATION};
                    Cursor cursor = getContentResolver().query(videoUri, proj, null, null, null);
                    // A file Uri (a clip the media store did not take) has no cursor: its path is the file.
                    if (cursor == null) {
                        videoPath = videoUri.getPath();
                    } else if (cursor.moveToNext()) {
                        videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                    // The duration is found by preparing a MediaPlayer on the file; any failure
                    // sets it to 0, which later blocks submission as too short.
                    try {
                        mp = new MediaPlayer();
                        mp.setDataSource(videoPath);
                        mp.prepare();
                        videoDuration = mp.getDuration();
                    } catch (Exception e) {
                        e.printStackTrace();
                        videoDuration = 0;
                    } finally {
                        // The player is stopped and released in finally, so it is freed on both
                        // the success and the failure path.
                        if (mp != null) {
                            mp.stop();
                            mp.release();
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // MINI_KIND asks for the small thumbnail size; this runs after the cursor is
                    // closed and still on the worker thread.
                    thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    // Views may only be touched on the main thread, so the result is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            thumbnailView.setImageBitmap(thumbnail);
                            playIcon.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }).start();
        }

    }

    void initViews() {
        backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText(R.string.video_certificate);
        backIcon.setVisibility(View.VISIBLE);
        thumbnailView = (ImageView) findViewById(R.id.iv_video_thumbnail);
        playIcon = (ImageView) findViewById(R.id.iv_play_video);
        submitButton = (Button) findViewById(R.id.btn_submit);
        summaryText = (TextView) findViewById(R.id.tv_summary);
        // The summary text keeps its layout default unless the starting Intent carries a non-empty
        // "Title" extra.
        title = getIntent().getStringExtra("Title");
        if (!TextUtils.isEmpty(title)) {
            summaryText.setText(title);
        }
    }

    private void initListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a video held, leaving goes through confirmExit, which deletes the file on
                // confirmation.
                if (!TextUtils.isEmpty(videoPath)) {
                    confirmExit();
                } else {
                    finish();
                }
            }
        });
        thumbnailView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No video yet: record one. Otherwise open the player on the current file so it
                // can be viewed or discarded.
                if (TextUtils.isEmpty(videoPath)) {
                    Acp.getInstance(mContext).request(new AcpOptions.Builder().setPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO)
                            .setDeniedMessage(mContext.getString(R.string.denied_msg_camera_audio_storage))
                            .setRationalMessage(mContext.getString(R.string.ration_msg_camera_audio_storage)).build(), new AcpListener() {

                        @Override
                        public void onGranted() {
                            Intent intent = new Intent();
                            intent.setClass(mContext, RecorderVideoActivity.class);
                            intent.putExtra("Video_cetificate", true);
                            // Request code 149 is handled in onActivityResult, which reads the
                            // recorded clip's "uri" extra.
                            startActivityForResult(intent, 149);
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                        }
                    });

                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, VideoPlayActivity.class);
                    intent.putExtra("Video_path", videoPath);
                    intent.putExtra("IsEdit", true);
                    // Request code 150: an OK result from the player is treated in
                    // onActivityResult as discarding the video.
                    startActivityForResult(intent, 150);
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty path gives a File that does not exist, so this check also covers the
                // case where no video was recorded.
                if (!new File(videoPath).exists()) {
                    CommonUtils.showToast(mContext, R.string.dynamic_video_no_exist);
                } else if (videoDuration < 1000) {
                    CommonUtils.showToast(mContext, R.string.dynamic_video_too_short);
                } else {
                    showUploadDialog();
                    // The key is a request id plus the extension after the path's last dot, e.g. a
                    // path ending in "clip.mp4" gives the id followed by ".mp4".
                    uploadManager.put(videoPath, RequestSigner.generateRequestId(mUserId) + videoPath.substring(videoPath.lastIndexOf(".")), RequestSigner.getUpToken(mContext),
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    Log.i("qiniu", key + ", " + info + ", " + response);
                                    // On success the key is kept and the thumbnail upload starts;
                                    // the upload dialog stays open through the rest of the chain.
                                    // On failure the error is shown and the dialog closed.
                                    if (info.isOK()) {
                                        videoUrl = key;
                                        uploadThumbnail();
                                    } else {
                                        CommonUtils.showToast(mContext, info.error);
                                        try {
                                            CommonUtils.dismissDialog(uploadDialog, VideoCertificateActivity.this);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                            }, new UploadOptions(null, null, false,
                            new UpProgressHandler() {
                                public void progress(String key, double percent) {
                                    Log.i("qiniu", key + ": " + percent);
                                    // The fraction is scaled by 1000, e.g. 0.42 sets the bar to
                                    // 420; the bar's maximum comes from the inflated layout.
                                    uploadProgress.setProgress((int) (1000 * percent));
                                }
                            }, new UpCancellationSignal() {
                        // Always returns false, so the upload is never cancelled from this side.
                        public boolean isCancelled() {
                            return false;
                        }
                    }));
                }
            }
        });
    }

    // Second step of the submit chain: compresses the thumbnail to JPEG at the quality given by
    // CommonUtils.getPicPress, uploads the bytes under a request id plus ".jpg", and on success
    // stores the key and starts SubmitVideoTask. On failure it shows the error and closes the
    // upload dialog.
    private void uploadThumbnail() {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, CommonUtils.getPicPress(MyApplication.getInstance().getApplicationContext()), baos);
        uploadManager.put(baos.toByteArray(), RequestSigner.generateRequestId(mUserId) + ".jpg", RequestSigner.getUpToken(mContext),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        Log.i("qiniu", key + ", " + info + ", " + response);
                        if (info.isOK()) {
                            coverUrl = key;
                            new SubmitVideoTask().execute();
                        } else {
                            CommonUtils.showToast(mContext, info.error);
                            try {
                                CommonUtils.dismissDialog(uploadDialog, VideoCertificateActivity.this);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }, null);
    }

    private class SubmitVideoTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return requestSubmit(params);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request, on top of the still-open upload dialog.
            progressDialog = CommonUtils.showProgressDialog(mContext, "正在发送...", false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onSubmitResult(result);
        }

        /**
         * Submits the uploaded video and cover keys to the server.
         */
        protected Integer requestSubmit(String... params) {
            // Sends the two keys stored by the upload callbacks; it must run only after both
            // uploads succeeded.
            submitRequest = WebApi.addVideo(mUserId, videoUrl, coverUrl);
            return submitRequest.resultCode;
        }

        protected void onSubmitResult(Integer result) {
            // When the activity is already finishing, no dialogs are touched and no toasts are
            // shown.
            if (!isFinishing()) {
                try {
                    // Both the progress dialog and the upload dialog are closed whatever the
                    // result code.
                    CommonUtils.dismissDialog(progressDialog, VideoCertificateActivity.this);
                    CommonUtils.dismissDialog(uploadDialog, VideoCertificateActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On success the server message is shown if present, the local recording is
                // deleted, and the activity returns RESULT_OK and closes.
                if (result > 0) {
                    if (!"".equals(submitRequest.resultDes)) {
                        CommonUtils.showToast(mContext, submitRequest.resultDes);
                    }
                    if (new File(videoPath).exists()) {
                        new File(videoPath).delete();
                    }
                    setResult(RESULT_OK);
                    finish();
                } else if (result == -999) {
                    CommonUtils.showToast(mContext, R.string.connct_error);
                } else if (!"".equals(submitRequest.resultDes)) {
                    CommonUtils.showToast(mContext, submitRequest.resultDes);
                }
            }
        }
    }

    // Builds the upload dialog around a progress bar and a text view; it is not cancelable, so it
    // closes only through dismissDialog calls in the upload and submit callbacks.
    private void showUploadDialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_upload_video, null);
        // Kept in a field because the progress handler in the video upload writes to it.
        uploadProgress = (ProgressBar) layout.findViewById(R.id.pb_upload);
        uploadText = (TextView) layout.findViewById(R.id.tv_upload);
        AlertDialog.Builder build = CommonUtils.createAlertDialogBuilder(mContext);
        build.setCancelable(false);
        build.setView(layout);
        uploadDialog = build.create();
        uploadDialog.show();
    }

    @Override()
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Only RESULT_OK is acted on; cancelled or failed returns leave the current video
        // unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 149:
                        // The recorder returns the clip as a "uri" extra; loadThumbnail turns it
                        // into a path, duration and preview.
                        videoUri = intent.getParcelableExtra("uri");
                        loadThumbnail();
                        break;
                    case 150:
                        // Discarding resets everything to the empty state: Uri, local file, path,
                        // play icon and placeholder image.
                        videoUri = null;
                        if (new File(videoPath).exists()) {
                            new File(videoPath).delete();
                        }
                        videoPath = "";
                        playIcon.setVisibility(View.GONE);
                        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        thumbnailView.setImageResource(R.drawable.ico_photo);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // The superclass is still called for every result after the local handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是返回键，并且是第一次被按下
        boolean handled;
        // Only the first press is handled here; repeat events from a held key, and all other keys,
        // go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (!TextUtils.isEmpty(videoPath)) {
                confirmExit();
            } else {
                finish();
            }
            // Returning true consumes the event, so the default back behaviour does not close the
            // activity as well.
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    // Asks before leaving with a video held: confirming deletes the local file and finishes,
    // cancelling only closes the dialog.
    private void confirmExit() {
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setTitle(getResources().getString(R.string.tip));
        builder.setMessage(getResources().getString(R.string.dialog_dynamic_video_cancel));
        builder.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (new File(videoPath).exists()) {
                            new File(videoPath).delete();
                        }
                        finish();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
}
