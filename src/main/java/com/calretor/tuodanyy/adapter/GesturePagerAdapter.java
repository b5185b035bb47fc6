/*
 * Pages through chat image messages in a ViewPager. Each page inflates a PhotoView, loads the
 * message image with Glide at screen size, fits the zoom scales to the image shape, and copies the
 * bitmap into a second frame, fl_water. The download button asks for storage permission, then
 * captures fl_water on a background thread and inserts it into the media store, reporting the
 * result in a toast. A single tap on the photo finishes the activity through closeActivity.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.BitmapUtil;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.photoview.PhotoView;
import com.calretor.tuodanyy.view.photoview.listener.OnSingleTapListener;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;

import java.util.List;

/**
 * 聊天图片手势查看适配器
 * 
 */
public class GesturePagerAdapter extends PagerAdapter implements OnSingleTapListener {

	/**
	 * Read by index in both instantiateItem and saveImage, so positions must stay valid while
	 * pages exist.
	 */
	private List<EMMessage> messages;
	private LayoutInflater inflater;
	private Activity activity;

	public GesturePagerAdapter(List<EMMessage> messages, Activity activity) {
		this.messages = messages;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Removes exactly the view returned by instantiateItem, which isViewFromObject matches by
	 * equality.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@SuppressLint("NewApi")
	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		// Not attached here, because the page is added to the pager explicitly further down.
		final View imageLayout = inflater.inflate(R.layout.pageritem_gesture_img, view, false);
		final PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.image);
		final ProgressBar loadingBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
		final ImageView makeQRBtn = (ImageView) imageLayout.findViewById(R.id.iv_download);
		final FrameLayout fl_water = (FrameLayout) imageLayout.findViewById(R.id.fl_water);
		final ImageView iv_water = (ImageView) imageLayout.findViewById(R.id.iv_water);

		final EMMessage message = messages.get(position);
		final ImageMessageBody body = (ImageMessageBody) message.getBody();

		// The bar is hidden only in onResourceReady, so it stays visible if the load never
		// succeeds.
		loadingBar.setVisibility(View.VISIBLE);

		if (!activity.isFinishing()) {
			String remoteUrl = body.getRemoteUrl();
			// Sent messages use the local file and received ones the remote URL.
			String img = message.direct == EMMessage.Direct.SEND ? body.getLocalUrl() : remoteUrl;
			// override caps the decoded bitmap at the screen's dimensions.
			Glide.with(activity).load(img).asBitmap().override(CommonUtils.getScreenWidth(activity), CommonUtils.getScreenHeight(activity)).dontAnimate().dontTransform().into(new SimpleTarget<Bitmap>() {

				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
					loadingBar.setVisibility(View.GONE);
					makeQRBtn.setVisibility(View.VISIBLE);
					//设置图片铺满屏幕
					if (CommonUtils.getScreenWidth(activity) * bitmap.getHeight() > CommonUtils.getScreenHeight(activity) * bitmap.getWidth()) {
						float scale = (float) (CommonUtils.getScreenWidth(activity) * bitmap.getHeight()) / (bitmap.getWidth() * CommonUtils.getScreenHeight(activity));
						photoView.setMaxScale(3*scale);
						photoView.setMidScale(1.75f*scale);
						photoView.setMinScale(scale);
						photoView.setScale(scale, 0f, 0f);
					}
					photoView.setImageBitmap(bitmap);
					iv_water.setImageBitmap(bitmap);
					
					// Width becomes the screen width and height follows the image ratio. For
					// example, 1080 wide with a 1000×4000 bitmap gives a height of 4320.
					FrameLayout.LayoutParams params =(FrameLayout.LayoutParams) fl_water.getLayoutParams();
					params.width = CommonUtils.getScreenWidth(activity);
					params.height = CommonUtils.getScreenWidth(activity) * bitmap.getHeight() / bitmap.getWidth();
				}
				
			});

		}
		( (ViewPager) view).addView(imageLayout, 0);
		// The click requests WRITE_EXTERNAL_STORAGE through Acp. On grant it shows a progress
		// dialog and saves on a new thread. On denial nothing happens.
		makeQRBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				com.mylhyl.acp.AcpListener acpListener = new com.mylhyl.acp.AcpListener() {
					@Override
					public void onGranted() {
						final ProgressDialog dialog = CommonUtils.showProgressDialog(activity, activity.getResources().getString(R.string.being_save), false);
						new Thread(new Runnable() {
							public void run() {
								// Runs off the UI thread. saveImage posts its toasts back with
								// runOnUiThread.
								saveImage(fl_water, position);
								CommonUtils.dismissDialog(dialog, activity);
							}
						}).start();
					}

					@Override
					public void onDenied(List<String> permissions) {

					}
				};
				com.mylhyl.acp.Acp.getInstance(activity)
						.request(new com.mylhyl.acp.AcpOptions.Builder()
								.setPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE })
								.setDeniedMessage(activity.getString(R.string.denied_msg_storage))
								.setRationalMessage(activity.getString(R.string.ration_msg_storage))
								.build(),
								acpListener);
			
			}
			
		});
		// The adapter itself is the tap listener, and its closeActivity finishes the hosting
		// activity.
		photoView.setOnSingleTapConfirmed(this);

		return imageLayout;
	}

	/**
	 * Requires mounted external storage. It captures the frame as a bitmap with
	 * BitmapUtil.captureLayout and inserts it through MediaStore. A null or blank returned URI
	 * counts as failure. Any exception is caught and also reported as failure.
	 */
	private void saveImage(FrameLayout fl, final int position) {//保存图片
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				ContentResolver cr = activity.getApplication().getContentResolver();
				EMMessage message = messages.get(position);
				ImageMessageBody body = (ImageMessageBody) message.getBody();
				String localUrl = body.getLocalUrl();
				// The name is "CXR_" plus the last segment of the local path. A null local path
				// throws, which is caught below and shown as a failure toast.
				String fileName = "CXR_"+localUrl.substring(localUrl.lastIndexOf("/") + 1);
				String uri = MediaStore.Images.Media.insertImage(cr, BitmapUtil.captureLayout(fl, false), fileName, "");
				if (uri != null && !uri.trim().equals("")) {
					// Scans the root path of external storage, not the inserted file's path.
					MediaScannerConnection.scanFile(activity, new String[] { Environment.getExternalStorageDirectory().getPath() }, null, null);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							CommonUtils.showToast(activity, "已保存到相册!");
						}
					});
				} else {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							CommonUtils.showToast(activity, "保存失败!");
						}
					});
				}
			} catch(Exception e) {
				e.printStackTrace();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						CommonUtils.showToast(activity, "保存失败!");
					}
				});
			}
		} else {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					CommonUtils.showToast(activity, "保存失败!请插入存储卡");
				}
			});
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Returning null keeps no pager state across recreation.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void finishUpdate(View container) {
	}

	

	@Override
	public void closeActivity() {
		activity.finish();
	}
}
