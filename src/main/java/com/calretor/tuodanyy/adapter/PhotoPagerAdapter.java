/*
 * Pages through a fixed array of image addresses full-screen, one zoomable view per page. Each
 * page loads its bitmap through Glide bounded by the screen size and fits images taller than the
 * screen to its width by setting the zoom limits. It also copies the bitmap into a second frame
 * that carries the user id and nickname labels. That frame is what the download button renders and
 * saves, after a storage permission request, on a worker thread. A single tap on any page's image
 * finishes the host activity.
 */
package com.calretor.tuodanyy.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.calretor.tuodanyy.view.photoview.PhotoViewAttacher;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnSingleTapListener {
    private Activity activity;
    private String[] imageUrls;
    private LayoutInflater inflater;
    /**
     * Only passed through to the bitmap utility when saving, so it does not change what is shown
     * on screen.
     */
    private boolean watermark;


    /**
     * When true, the download button is revealed, but only after the page's bitmap has loaded.
     */
    private boolean showDownload;
    /**
     * A non-empty id fills the overlay's id and nickname labels and shows the extra text view.
     * When it is empty or null, those labels keep their layout defaults.
     */
    private String userId;
    private String nickname;

    public PhotoPagerAdapter(String[] imageUrls, Activity activity, String userId, String nickname, boolean showDownload, boolean watermark) {
        this.userId = userId;
        this.nickname=nickname;
        this.imageUrls = imageUrls;
        this.activity = activity;
        this.watermark = watermark;
        this.showDownload = showDownload;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are added directly to the ViewPager in instantiateItem, so destroying one only
        // removes the same view object that was returned as its key.
        ViewPager pager = (ViewPager) container;
        pager.removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {
        // The array must be non-null. Its length is the fixed page count, and nothing here changes
        // it after construction.
        return imageUrls.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.pageritem_gesture_img, container, false);
        final PhotoView photoView = (PhotoView) view
                .findViewById(R.id.image);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading);
        final ImageView downloadButton = (ImageView) view
                .findViewById(R.id.iv_download);
        final FrameLayout waterLayout = (FrameLayout) view
                .findViewById(R.id.fl_water);
        final ImageView waterImage=(ImageView) view.findViewById(R.id.iv_water);
        TextView cxrWaterTv=(TextView) view.findViewById(R.id.tv_cxr_water);
        TextView waterUserIdTv=(TextView) view.findViewById(R.id.tv_water_userid);
        TextView waterNicknameTv=(TextView) view.findViewById(R.id.tv_water_nickname);

        if(!TextUtils.isEmpty(userId)){
            waterUserIdTv.setText(activity.getResources().getString(R.string.tdyy_id, userId));
            cxrWaterTv.setVisibility(View.VISIBLE);
            waterNicknameTv.setText(EmojiUtils.buildEmojiSpans(activity, waterNicknameTv, nickname));
        }

        // The spinner shows until the bitmap arrives. If the activity is already finishing, no
        // load starts and the spinner stays visible.
        progressBar.setVisibility(View.VISIBLE);
        if (!activity.isFinishing()) {
            // override requests the bitmap at the screen's width and height bounds, and the
            // callback below reads its width and height from the bitmap it is handed.
            Glide.with(activity).load(imageUrls[position]).asBitmap()
                    .override(CommonUtils.getScreenWidth(activity),
                            CommonUtils.getScreenHeight(activity)).dontAnimate().dontTransform()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> p) {
                            progressBar.setVisibility(View.GONE);
                            if (showDownload) {
                                downloadButton.setVisibility(View.VISIBLE);
                            }
                            // image taller than the screen once fitted to its width
                            if (CommonUtils.getScreenWidth(activity)
                                    * resource.getHeight()
                                    / resource.getWidth() > CommonUtils.getScreenHeight(activity)) {
                                // ratio is the fitted height over the screen height. For a
                                // 1080x1920 screen and a 1000x3000 image, the fitted height is
                                // 1080*3000/1000 = 3240, so ratio is 3240/1920 = 1.6875. Minimum,
                                // middle and maximum zoom become 1.6875, about 2.95 and about
                                // 5.06. setScale at point 0,0 then starts the view at the top-left
                                // corner, scaled so the image width fills the screen.
                                float ratio = (float) (CommonUtils.getScreenWidth(activity) * resource
                                        .getHeight())
                                        / (float) (resource.getWidth() * CommonUtils
                                        .getScreenHeight(activity));
                                photoView.setMaxScale(3 * ratio);
                                photoView.setMidScale(1.75f * ratio);
                                photoView.setMinScale(ratio);
                                photoView.setScale(ratio, 0, 0);
                            }
                            photoView.setImageBitmap(resource);
                            // The same bitmap goes into the overlay frame's image, which saveImage
                            // later renders, so a download holds the picture together with the id
                            // and nickname labels.
                            waterImage.setImageBitmap(resource);
                            // The frame is sized to the screen width and the image's fitted
                            // height, 3240 pixels in the example above, so the saved render keeps
                            // the image's aspect ratio.
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) waterLayout.getLayoutParams();
                            params.width=CommonUtils.getScreenWidth(activity);
                            params.height=CommonUtils.getScreenWidth(activity)*resource.getHeight()/resource.getWidth();
                        }
                    });
        }
        ((ViewPager) container).addView(view, 0);

        // Asks for storage write permission, then saves on a worker thread behind a progress
        // dialog. Denial does nothing.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 运行时权限 存储权限
				Acp.getInstance(activity)
						.request(new AcpOptions.Builder().setPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE})
								.setDeniedMessage(activity.getString(R.string.denied_msg_storage))
								.setRationalMessage(activity.getString(R.string.ration_msg_storage)).build(),
						new AcpListener() {
							@Override
							public void onGranted() {
								// The dialog is created here on the UI thread and dismissed from
								// the worker thread through the common utility, which is also
								// given the activity.
								final ProgressDialog dialog = CommonUtils.showProgressDialog(activity, activity
										.getResources().getString(R.string.being_save), false);
								new Thread(new Runnable() {
									@Override
									public void run() {
										// saveImage runs off the UI thread because it renders and
										// writes the bitmap, and it posts each of its toasts back
										// with runOnUiThread.
										saveImage(waterLayout, position);
                                        CommonUtils.dismissDialog(dialog,activity);
									}
								}).start();
							}
							@Override
							public void onDenied(List<String> permissions) {
							}
						});

            }
        });

        // Every page reports single taps to this adapter, which closes the activity.
        photoView.setOnSingleTapConfirmed(this);

        return view;
    }

    /**
     * Renders waterLayout to a bitmap, with or without the watermark according to the flag, and
     * inserts it into the media store. The name is "TDYY_" plus the last URL path segment, so
     * ".../x/b.jpg" becomes "TDYY_b.jpg". A null or blank result counts as failure. Exceptions are
     * printed and reported with the failure toast.
     */
    private void saveImage(FrameLayout waterLayout, int position) {
        // Without mounted external storage, nothing is rendered or written, and only the
        // insert-card toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                ContentResolver resolver = activity.getApplication().getContentResolver();
                String url = imageUrls[position];
                String fileName= "TDYY_"+url.substring(url.lastIndexOf("/") + 1);
                String filePath = MediaStore.Images.Media.insertImage(resolver, BitmapUtil.getViewBitmap(waterLayout,watermark), fileName, "");
                if(filePath!=null&&!filePath.trim().equals("")){
                    // After a non-empty result, the media scanner is pointed at the external
                    // storage root path rather than at the inserted file.
                    MediaScannerConnection.scanFile(activity,
                            new String[] { Environment.getExternalStorageDirectory().getPath() },
                            null, null);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showToast(activity, "已保存到相册!");
                        }
                    });
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showToast(activity, "保存失败!");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.showToast(activity, "保存失败!");
                    }
                });
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showToast(activity, "保存失败!请插入存储卡");
                }
            });
        }
    }

    @Override
    public void startUpdate(View view) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its own root view, so a page matches only the view returned from
        // instantiateItem.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no paging state of its own across recreation, and
        // restoreState likewise ignores what it is given.
        return null;
    }

    @Override
    public void onSingleTap() {
        activity.finish();
    }

}
