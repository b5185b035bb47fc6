/*
 * Shows one image full-screen in a zoomable PhotoView and saves a copy with a watermark to the
 * gallery. onCreate reads the user id, nickname and image URL from the intent, then initViews
 * loads the image with Glide at screen size. The loaded bitmap goes both to the zoomable view and
 * to a separate watermark layout sized to the screen width. The download button asks for storage
 * permission through Acp, and on grant a worker thread captures that layout into MediaStore and
 * posts toasts back to the UI thread. A confirmed single tap is handled like the back key.
 */
package com.calretor.tuodanyy.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.BitmapUtil;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.view.photoview.PhotoView;
import com.calretor.tuodanyy.view.photoview.PhotoViewGestureHelper;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

public class GestureImagePicActivity extends BaseActivity implements PhotoViewGestureHelper.OnSingleTapListener {
    /**
     * Zoomable view that gets its min, mid and max scales from the loaded bitmap's shape when the
     * image is taller than the screen.
     */
    private PhotoView photoView;
    /**
     * Source passed to Glide; its last path segment also names the saved gallery entry.
     */
    private String imageUrl;
    private ProgressBar loadingBar;
    /**
     * Decides whether the id and nickname watermark texts are filled in.
     */
    private String userId;
    private String nickName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together these flags let the window lay out over the whole screen, beyond the usual
        // limits, so the image can fill it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_gesture_img);
        userId = getIntent().getStringExtra("UserIDNICE");
        nickName = getIntent().getStringExtra("NickName");
        imageUrl = getIntent().getStringExtra("ImageUrl");
        initViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initViews() {
        photoView = (PhotoView) findViewById(R.id.image);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        ImageView download = (ImageView) findViewById(R.id.iv_download);
        final FrameLayout waterLayout = (FrameLayout) findViewById(R.id.fl_water);
        final ImageView waterIcon = (ImageView) findViewById(R.id.iv_water);
        TextView cxrWater = (TextView) findViewById(R.id.tv_cxr_water);
        TextView  txtUserId = (TextView) findViewById(R.id.tv_water_userid);
        TextView  txtNickName = (TextView) findViewById(R.id.tv_water_nickname);

        // The watermark texts and the cxr label are set only when a user id was passed; otherwise
        // they keep their layout defaults.
        if(!TextUtils.isEmpty(userId)){
            txtUserId.setText(getResources().getString(R.string.tdyy_id, userId));
            txtNickName.setText(EmojiUtils.buildEmojiSpans(mContext ,txtNickName, nickName));
            cxrWater.setVisibility(View.VISIBLE);
        }
        loadingBar.setVisibility(View.VISIBLE);
        // Starts no Glide load once the activity is finishing.
        if (!isFinishing()) {
            // override caps the decoded bitmap at screen size, so the scale math below works on
            // the downsampled size; only the aspect ratio matters there.
            Glide.with(mContext)
                    .load(imageUrl)
                    .asBitmap()
                    .override(CommonUtils.getScreenWidth(mContext), CommonUtils.getScreenHeight(mContext))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                            loadingBar.setVisibility(View.GONE);
                            // 长图：按屏幕宽度铺满计算缩放比例
                            if ((float) CommonUtils.getScreenWidth(GestureImagePicActivity.this) / bitmap.getWidth() * bitmap.getHeight() >
                                    CommonUtils.getScreenHeight(GestureImagePicActivity.this)) {
                                // The image is treated as long when its height, once scaled to the
                                // screen width, is more than the screen height. minScale is that
                                // height divided by the screen height. Example: screen 1080x1920,
                                // bitmap 540x1920 gives a fitted height of 3840 > 1920, so
                                // minScale = 1080*1920/(540*1920) = 2, mid 3.5 and max 6.
                                float minScale = (float) (CommonUtils.getScreenWidth(GestureImagePicActivity.this) * bitmap.getHeight()) / (bitmap.getWidth()
                                        * CommonUtils.getScreenHeight(GestureImagePicActivity.this));
                                photoView.setMaxScale(minScale * 3);
                                photoView.setMidScale(minScale * 1.75f);
                                photoView.setMinScale(minScale);
                                // Pivot at 0,0 keeps the top-left corner fixed, so a long image
                                // opens at its top edge.
                                photoView.setScale(minScale, 0, 0);
                            }
                            photoView.setImageBitmap(bitmap);
                            // The same bitmap fills the watermark layout that saveImage captures
                            // later.
                            waterIcon.setImageBitmap(bitmap);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) waterLayout.getLayoutParams();
                            layoutParams.width = CommonUtils.getScreenWidth(GestureImagePicActivity.this);
                            // Scales the height to match the screen width. Multiplying before
                            // dividing keeps integer precision. Example: 540x1920 gives
                            // 1080*1920/540 = 3840.
                            layoutParams.height = CommonUtils.getScreenWidth(GestureImagePicActivity.this) * bitmap.getHeight() / bitmap.getWidth();
                        }
                    });
        }

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermission();
            }

            // Saving starts only after WRITE_EXTERNAL_STORAGE is granted. On denial nothing
            // happens.
            private void getPermission() {
                // onGranted runs the save only once WRITE_EXTERNAL_STORAGE is held; the denied and
                // rationale messages come from string resources.
                Acp.getInstance(mContext).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
                        .setRationalMessage(mContext.getString(R.string.ration_msg_storage))
                        .build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        // The dialog stays up until the worker thread finishes the save.
                        final ProgressDialog dialog = CommonUtils.showProgressDialog(mContext,
                                mContext.getResources().getString(R.string.being_save), false);
                        // Capturing and inserting into MediaStore run off the UI thread; saveImage
                        // posts its own toasts back through runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveImage(waterLayout);
                                try {
                                    // The dialog is dismissed from the worker thread; any
                                    // exception thrown there is only printed.
                                    CommonUtils.dismissDialog(dialog, GestureImagePicActivity.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                    }
                });
            }
        });
        photoView.setOnSingleTapConfirmed(this);
    }


    // 将带水印的图片保存到相册
    private void saveImage(FrameLayout waterLayout) {
        // Saving is attempted only when external storage is mounted; otherwise the insert-card
        // toast is shown.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                ContentResolver cr = mContext.getContentResolver();
                // Names the entry after the URL's last segment, so a path ending in dir/photo.jpg
                // becomes CXR_photo.jpg. With no slash, lastIndexOf gives -1 and the whole string
                // is kept. A null imageUrl throws here and ends in the failure toast.
                String pathName = imageUrl.substring(imageUrl.lastIndexOf("/")+1);
                String name = "CXR_" + pathName;
                // The watermark layout as rendered on screen is captured to a bitmap and inserted.
                // A null or blank returned URI counts as failure.
                String url = MediaStore.Images.Media.insertImage(cr,
                        BitmapUtil.captureLayout(waterLayout, false), name, "");
                if (url != null && !url.trim().equals("")) {
                    // Asks the media scanner to scan the external storage root after the insert.
                    MediaScannerConnection.scanFile(mContext, new String[]
                            {android.os.Environment.getExternalStorageDirectory().getPath()}, null, null);
                    // This method runs on the worker thread, so each toast is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showToast(mContext, "已保存到相册!");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showToast(mContext, "保存失败!");
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception here is printed and reported with the failure toast.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.showToast(mContext, "保存失败!");
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showToast(mContext, "保存失败!  请插入存储卡");
                }
            });
        }
    }

    @Override
    public void onSingleTapConfirmed() {
        // Builds a synthetic back key-down event and passes it to onKeyDown, so a tap closes the
        // viewer the same way the back key does.
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
