/*
 * Lets the user crop an image loaded from the "path" extra and returns the saved crop's path to
 * the caller. loadImage reads the source file and hands it to the crop view, or cancels and closes
 * when it can't be read. Confirming saves the crop on a worker thread, and saveHandler then closes
 * the progress dialog on the UI thread and returns RESULT_OK with "path". Back or the toolbar
 * arrow asks for confirmation before returning RESULT_CANCELED. savedPath holds the input path
 * first and the output path after saving.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.BitmapUtil;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.cropper.CropImageView;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class ImageFilterCropActivity extends BaseActivity {

	// File name passed to BitmapUtil.saveBitmap for the cropped output; onCreate sets it to
	// "pic.jpg".
	private String fileName = null;
	// Read from the "PicType" extra with a default of 0, and checked in setCropImage.
	private int picType;
	private String savedPath;
	// The source bitmap is kept in this field so onDestroy can recycle it.
	private Bitmap bitmap;

	private ImageView backButton;
	private TextView confirmButton;
	private TextView titleText;

	private CropImageView cropView;

	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_filter_crop);
		this.fileName = "pic.jpg";
		initViews();
		setListeners();
		loadImage();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		confirmButton = (TextView) findViewById(R.id.toolbar_tv_right);
		titleText = (TextView) findViewById(R.id.toolbar_title);
		backButton.setVisibility(View.VISIBLE);
		confirmButton.setVisibility(View.VISIBLE);
		titleText.setText(getResources().getString(R.string.edit));
		confirmButton.setText(getResources().getString(R.string.confirm));
		cropView = (CropImageView) findViewById(R.id.imagefilter_crop_display);
	}

	private void setListeners() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				// The toolbar arrow goes through onKeyDown, so it gets the same confirmation
				// dialog as the back key.
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shown before the save thread starts and dismissed by saveHandler once the file
				// is written.
				progressDialog = CommonUtils
						.showProgressDialog(
								mContext,
								mContext.getResources().getString(
										R.string.being_save), false);
				// Cropping and writing the file run off the UI thread; the empty message then
				// hands the finish back to saveHandler, which reads the new savedPath.
				new Thread(new Runnable() {
					public void run() {
						savedPath = BitmapUtil.saveBitmap(
								cropView.getCropImage(), fileName);
						saveHandler.sendEmptyMessage(0);
					}
				}).start();
			}
		});
	}

	private void loadImage() {
		savedPath = getIntent().getStringExtra("path");
		picType = getIntent().getIntExtra("PicType", 0);
		// A null bitmap and an exception while loading end the same way: a not-found toast,
		// RESULT_CANCELED and finish.
		try {
			bitmap = BitmapUtil.loadBitmap(savedPath);
			if (bitmap == null) {
				CommonUtils.showToast(ImageFilterCropActivity.this,
						getResources().getString(R.string.image_not_found));
				setResult(Activity.RESULT_CANCELED);
				finish();
			} else {
				setCropImage(bitmap);
			}
		} catch (Exception e) {
			CommonUtils.showToast(ImageFilterCropActivity.this,
					getResources().getString(R.string.image_not_found));
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	private void setCropImage(Bitmap bitmap) {
		// Every picType value, including unknown ones, ends with the same 800 by 800 arguments to
		// setDrawable.
		if (picType == 2) {
			cropView.setDrawable(new BitmapDrawable(bitmap), 800,
					800);
		} else if (picType == 0) {
			cropView.setDrawable(new BitmapDrawable(bitmap), 800, 800);
		} else if (picType == 1) {
			cropView.setDrawable(new BitmapDrawable(bitmap), 800, 800);
		} else if (picType == 3) {
			cropView.setDrawable(new BitmapDrawable(bitmap), 800, 800);
		} else {
			cropView.setDrawable(new BitmapDrawable(bitmap), 800,
					800);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			Intent data = new Intent();
			data.putExtra("path", savedPath);
			setResult(RESULT_OK, data);
			finish();
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the source bitmap once the screen is destroyed; the null check covers the case
		// where loading failed.
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	@SuppressLint("HandlerLeak")
	private void showCancelDialog() {
		AlertDialog.Builder builder = CommonUtils
				.createAlertDialogBuilder(mContext);
		builder.setTitle(getResources().getString(R.string.tip));
		builder.setMessage(getResources().getString(
				R.string.dialog_edit_cancel));
		builder.setPositiveButton(getResources()
				.getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming throws away the edit and returns RESULT_CANCELED; the
						// negative button only closes the dialog and stays on the crop screen.
						dialog.dismiss();
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				});

		builder.setNegativeButton(getResources().getString(
				R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back event opens the dialog; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			showCancelDialog();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
