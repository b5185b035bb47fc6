/*
 * Runs the screen where a user adds, edits or deletes their car record. A record is a brand and
 * model plus two photos, a driving licence and a card, which can be taken with the camera or
 * picked from an album. onCreate reads the "Type" and "RecId" extras and wires the views. Edit
 * mode (type 1) first loads the stored record through LoadCarInfoTask and fillCarInfo. A camera
 * photo is compressed, uploaded with the Qiniu UploadManager and passed through UploadCarPicTask,
 * and its storage key lands in drivePicUrl or cardPicUrl. The add button then sends brand, model
 * and both keys through WebApi.addCar or WebApi.modifyCar; pickTarget, pendingBitmap and
 * uploadedUrl carry state between these callbacks.
 */
package com.calretor.tuodanyy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.bean.CarInfo;
import com.calretor.tuodanyy.bean.PicInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.BitmapUtil;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.RequestSigner;
import com.calretor.tuodanyy.view.popup.CarAlbumDialog;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 完善车辆信息
 * 
 */
@SuppressLint("NewApi")
public class AddCarActivity extends BaseActivity {
	private ImageView toolbarLeftIcon;
	private TextView toolbarTitle;
	private TextView toolbarRightText;
	/**
	 * Shared by the submit, modify and delete tasks: each task's onPreExecute replaces it and that
	 * task's result handler dismisses it.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Assigned at the end of initListeners, before any click can happen, because the two
	 * upload-layout handlers pass it to each new CarAlbumDialog.
	 */
	private View.OnClickListener pickerClickListener;
	private LinearLayout drivingLicensePanel;
	private ScrollView carScrollView;
	private ImageView drivePicView;
	private ImageView cardPicView;
	private RelativeLayout uploadDriveLayout;
	private RelativeLayout uploadCardLayout;
	private RelativeLayout carModelLayout;
	private TextView carModelText;
	private ImageView carModelArrow;
	private TextView addCarTip;
	private ImageView authImage;
	private Button addButton;
	/**
	 * Local file paths of photos chosen in this session. When a path is empty, clicking the photo
	 * shows the server image from carInfo instead of the local preview.
	 */
	private String drivePicPath = "";
	private String cardPicPath = "";
	private String carBrand = "";
	private String carModel = "";
	/**
	 * Values sent to addCar and modifyCar. They are filled from the loaded record or from an
	 * upload key, and cleared when the preview screen returns an empty image list.
	 */
	private String drivePicUrl = "";
	private String cardPicUrl = "";
	private CxrRequestInfo<String> submitResult;
	private CxrRequestInfo<CarInfo> carInfoResult;
	private CxrRequestInfo<String> addResult;
	private CxrRequestInfo<String> deleteResult;
	/**
	 * Read from the "Type" extra, default 0; 0 and 2 submit through addCar and 1 through
	 * modifyCar, and only 1 loads an existing record and shows the delete action.
	 */
	private int openType; // 0、2：添加； 1：编辑
	/**
	 * From the "RecId" extra, default 0; sent as a string to modifyCar only.
	 */
	private int recordId;
	private CarAlbumDialog pickerPopup;
	/**
	 * Set by the upload-layout clicks before the picker opens; the camera handler, the result-code
	 * 102 branch and UploadCarPicTask read it to pick the slot. It stays 0 until the first such
	 * click.
	 */
	private int pickTarget = 0; // 上传目标[1 驾驶证图片；2 身份证图片]

	/**
	 * The camera writes into CAMERA_DIR under these fixed names, so each new photo for a slot
	 * overwrites the previous file.
	 */
	private static String drivingLicenseFileName = "DrivingLicense.jpg";
	private static String idCardFileName = "IDCARD.jpg";
	/**
	 * Storage key handed back by a successful upload; UploadCarPicTask turns it into the slot's
	 * URL.
	 */
	private String uploadedUrl = "";
	/**
	 * Separate from progressDialog: opened when a camera result arrives and closed either on
	 * upload failure or in onSaveCarPicResult.
	 */
	private ProgressDialog uploadDialog = null;
	private UploadManager uploadManager;
	/**
	 * Decoded photo held from the start of an upload until it is shown in its ImageView, then
	 * released.
	 */
	private Bitmap pendingBitmap;
	private CxrRequestInfo<String> uploadResult;
	/**
	 * Filled on the background thread by LoadCarInfoTask; it stays null in add mode, so a photo
	 * click with no local path does nothing there.
	 */
	private CarInfo carInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car);
		openType = getIntent().getIntExtra("Type", 0);
		recordId = getIntent().getIntExtra("RecId", 0);
		// Created once and reused for every photo upload on this screen.
		uploadManager = CommonUtils.newUploadManager();
		initViews();
		initListeners();
	}

	/**
	 * 初始化页面组件
	 * 
	 */
	private void initViews() {
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.car_certificate);
		toolbarLeftIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
		toolbarRightText = (TextView) findViewById(R.id.toolbar_tv_right);
		toolbarRightText.setText(R.string.delete);
		toolbarLeftIcon.setVisibility(View.VISIBLE);
		carScrollView = (ScrollView) findViewById(R.id.sv_car);
		addCarTip = (TextView) findViewById(R.id.tv_add_car_tip);
		addButton = (Button) findViewById(R.id.btn_add);
		drivePicView = (ImageView) findViewById(R.id.iv_drive);
		cardPicView = (ImageView) findViewById(R.id.iv_card);
		uploadDriveLayout = (RelativeLayout) findViewById(R.id.rl_upload_drive);
		uploadCardLayout = (RelativeLayout) findViewById(R.id.rl_upload_card);
		carModelLayout = (RelativeLayout) findViewById(R.id.rl_car_model);
		carModelText = (TextView) findViewById(R.id.tv_car_model);
		carModelArrow = (ImageView) findViewById(R.id.iv_carmodel_arrow);
		drivingLicensePanel = (LinearLayout) findViewById(R.id.ll_driving_license_panel);
		authImage = (ImageView) findViewById(R.id.iv_auth);
		// Type 0 shows the form at once. Type 1 keeps it hidden until fillCarInfo makes the scroll
		// view visible after the load.
		if (openType == 0) {
			carScrollView.setVisibility(View.VISIBLE);
			addCarTip.setVisibility(View.VISIBLE);
		} else if (openType == 1) {
			toolbarRightText.setVisibility(View.VISIBLE);
			new LoadCarInfoTask().execute();
		}
	}

	/**
	 * 初始化页面事件
	 * 
	 */
	private void initListeners() {
		toolbarLeftIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a synthetic BACK key-down so the toolbar icon goes through the same
				// onKeyDown path as the hardware back key.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
		toolbarRightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the brand is required; the model and both picture URLs may still be empty
				// when sent.
				if (TextUtils.isEmpty(carBrand.trim())) {
					CommonUtils.showToast(mContext, R.string.select_cartype);
				} else {
					if (openType == 0 || openType == 2) {
						new SubmitCarTask().execute();
					} else if (openType == 1) {
						new AddCarTask().execute();
					}
				}
			}
		});
		carModelLayout.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CarModelTabActivity.class);
				// Request code 115 comes back to onActivityResult, which reads the "CarBrand" and
				// "CarModel" extras.
				startActivityForResult(intent, 115);
			}
		});
		drivePicView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideSoftInput(AddCarActivity.this);
				// With no local path the server picture opens in the gesture viewer; otherwise the
				// local file is previewed with a result code so a removal can be detected.
				String preViewPath = drivePicPath;
				Intent intent = new Intent();
				if (TextUtils.isEmpty(preViewPath)) {
					if (carInfo != null) {
						String drovePic = carInfo.getCarPic();
						intent.setClass(mContext, GestureImagePicActivity.class);
						intent.putExtra("ImageUrl", drovePic);
						startActivity(intent);
					}
				} else {
					// 预览
					String showPath = preViewPath;
					// For example, ".../xx_business/a.jpg" becomes ".../business/a.jpg", while
					// "a_120.jpg" becomes "a.jpg"; replace changes every occurrence, not just the
					// first.
					if (preViewPath.contains("xx_business")) {
						showPath = preViewPath.replace("xx_business",
								"business");
					} else {
						showPath = preViewPath.replace("_120", "");
					}
					Bundle bundle = new Bundle();
					ArrayList<PicInfo> pathList = new ArrayList<PicInfo>();
					pathList.add(new PicInfo(showPath, 1));
					bundle.putParcelableArrayList("Images", pathList);
					bundle.putInt("position", 0);
					intent.setClass(mContext, PreviewImagePagerActivity.class);
					intent.putExtras(bundle);
					// Code 162 returns the remaining image list; an empty list clears the
					// driving-licence path, URL and view.
					startActivityForResult(intent, 162);
				}
			}
		});
		cardPicView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideSoftInput(AddCarActivity.this);
				String preViewPath = cardPicPath;
				Intent intent = new Intent();
				if (TextUtils.isEmpty(preViewPath)) {
					if (carInfo != null) {
						String cardPic = carInfo.getCardPic();
						intent.setClass(mContext, GestureImagePicActivity.class);
						intent.putExtra("ImageUrl", cardPic);
						startActivity(intent);
					}
				} else {
					// 预览
					String showPath = preViewPath;
					if (preViewPath.contains("xx_business")) {
						showPath = preViewPath.replace("xx_business",
								"business");
					} else {
						showPath = preViewPath.replace("_120", "");
					}
					Bundle bundle = new Bundle();
					ArrayList<PicInfo> pathList = new ArrayList<PicInfo>();
					pathList.add(new PicInfo(showPath, 1));
					bundle.putParcelableArrayList("Images", pathList);
					bundle.putInt("position", 0);
					intent.setClass(mContext, PreviewImagePagerActivity.class);
					intent.putExtras(bundle);
					// Code 179 mirrors 162 for the card slot.
					startActivityForResult(intent, 179);
				}
			}
		});
		uploadDriveLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideSoftInput(AddCarActivity.this);
				// Recorded before the picker opens, because the camera result arrives later and
				// has only this field to tell the slots apart.
				pickTarget = 1;
				// A new dialog is built on every click and kept in the field so
				// pickerClickListener can dismiss it.
				pickerPopup = new CarAlbumDialog(mContext, pickerClickListener);
				pickerPopup.showAtLocation(v,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		uploadCardLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideSoftInput(AddCarActivity.this);
				pickTarget = 2;
				pickerPopup = new CarAlbumDialog(mContext, pickerClickListener);
				pickerPopup.showAtLocation(v,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		pickerClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes first, whichever option was tapped.
				if(pickerPopup != null){
					pickerPopup.dismiss();
				}
				switch (v.getId()) {
				case R.id.ll_camera: {
					// Acp asks for the camera permission; onGranted starts capture, and a denial
					// does nothing beyond what Acp itself shows.
					AcpOptions options = new AcpOptions.Builder()
							.setPermissions(Manifest.permission.CAMERA)
							.setDeniedMessage(
									mContext.getString(R.string.denied_msg_camera))
							.setRationalMessage(
									mContext.getString(R.string.ration_msg_camera))
							.build();
					Acp.getInstance(mContext).request(options, new AcpListener() {
						@Override
						public void onGranted() {
							// Capture needs mounted external storage because the output file lives
							// under AppPaths.CAMERA_DIR.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								try {
									File cameraFolder = new File(
											AppPaths.CAMERA_DIR);
									if (!cameraFolder.exists()) {
										cameraFolder.mkdirs();
									}
									Intent intent1 = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									File file = null;
									if (pickTarget == 1) {
										file = new File(cameraFolder,
												drivingLicenseFileName);
									} else if (pickTarget == 2) {
										file = new File(cameraFolder,
												idCardFileName);
									}
									intent1.putExtra(
											"orientation",
											0);
									// EXTRA_OUTPUT makes the camera app write the full image to
									// this file. For that reason the 102 branch rebuilds the path
									// from the same constants instead of reading the returned
									// Intent.
									intent1.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(file));
									startActivityForResult(intent1,
											102);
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
						public void onDenied(List<String> permissions) {
						}
					});
					break;
				}

				case R.id.ll_photo: {
					// After read-storage permission, the album grid opens with "IsSelectPic" true
					// and answers with code 101.
					AcpOptions options = new AcpOptions.Builder()
							.setPermissions(
									Manifest.permission.READ_EXTERNAL_STORAGE)
							.setDeniedMessage(
									mContext.getString(R.string.denied_msg_storage))
							.setRationalMessage(
									mContext.getString(R.string.ration_msg_storage))
							.build();
					Acp.getInstance(mContext).request(options, new AcpListener() {
						@Override
						public void onGranted() {
							Intent intent = new Intent(mContext,
									AlbumImageGridActivity.class);
							Bundle data = new Bundle();
							data.putBoolean("IsSelectPic", true);
							intent.putExtras(data);
							startActivityForResult(intent,
									101);
						}

						@Override
						public void onDenied(List<String> permissions) {
						}
					});
					break;
				}

				default:
					break;
				}
			}
		};
	}

	/**
	 * 展示删除车型对话框
	 * 
	 */
	private void showDeleteDialog() {
		// Confirm runs DeleteCarTask; cancel only closes the dialog.
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_delete_car).setTitle(R.string.delete);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new DeleteCarTask().execute();
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 填充页面数据
	 * 
	 */
	private void fillCarInfo() {
		// Called from onLoadCarInfoResult only after a positive result, so carInfo is expected to
		// be set.
		carBrand = carInfo.getCarBrand();
		carModel = carInfo.getCarModel();
		carModelText.setText(carBrand + " " + carModel);
		// A record with isChecked 2 is locked: the inputs are disabled, the editing UI and add
		// button are hidden, and the auth image is shown. In this branch no photos load and the
		// URL fields keep their previous values.
		if (carInfo.getIsChecked() == 2) {
			// 已审核
			carModelArrow.setVisibility(View.GONE);
			addCarTip.setVisibility(View.GONE);
			drivingLicensePanel.setVisibility(View.GONE);
			authImage.setVisibility(View.VISIBLE);
			uploadDriveLayout.setEnabled(false);
			uploadCardLayout.setEnabled(false);
			carModelLayout.setEnabled(false);
			addButton.setVisibility(View.GONE);
		} else {
			addCarTip.setVisibility(View.VISIBLE);
			// Copying the server URLs means a later modify without new photos sends the existing
			// ones back.
			drivePicUrl = carInfo.getCarPic();
			cardPicUrl = carInfo.getCardPic();
			if (!TextUtils.isEmpty(carInfo.getCarPic())) {
				drivePicView.setVisibility(View.VISIBLE);
				// Glide is skipped once the activity is finishing, since the load would target a
				// dying context.
				if(!isFinishing()){
					Glide.with(mContext).load(carInfo.getCarPic()).asBitmap().dontAnimate().dontTransform().into(drivePicView);
				}
			}
			if (!TextUtils.isEmpty(carInfo.getCardPic())) {
				cardPicView.setVisibility(View.VISIBLE);
				if(!isFinishing()){
					Glide.with(mContext).load(carInfo.getCardPic()).asBitmap().dontAnimate().dontTransform().into(cardPicView);
				}
			}
		}
		// Runs for both locked and editable records so the form appears once data is in.
		carScrollView.setVisibility(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, such as a cancelled camera, leaves every field unchanged.
		if (resultCode == RESULT_OK) {
			// An album pick always fills the driving-licence slot and is only shown, not uploaded;
			// drivePicUrl keeps its old value.
			if (requestCode == 101) {
				if (data != null && data.getExtras() != null) {
					drivePicPath = data.getExtras().getString("Images");
					Bitmap bitmap = BitmapUtil.loadBitmap(drivePicPath);
					drivePicView.setImageBitmap(bitmap);
					drivePicView.setVisibility(View.VISIBLE);
				}
			} else if (requestCode == 102) {
				// Rebuilds the capture file path for the slot chosen before the camera opened.
				if (pickTarget == 1) {
					drivePicPath = AppPaths.CAMERA_DIR
							+ drivingLicenseFileName;
				} else if (pickTarget == 2) {
					cardPicPath = AppPaths.CAMERA_DIR
							+ idCardFileName;
				}
				// The dialog stays up until the upload callback fails or UploadCarPicTask
				// finishes.
				uploadDialog = CommonUtils.showProgressDialog(mContext, mContext
						.getResources().getString(R.string.being_submitted),
						false);

				if(pickTarget == 1){
					pendingBitmap = BitmapUtil.loadBitmap(drivePicPath);
				}else if(pickTarget == 2){
					pendingBitmap = BitmapUtil.loadBitmap(cardPicPath);
				}
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				// The photo is JPEG-compressed in memory at the quality from
				// CommonUtils.getPicPress and uploaded as bytes. The key is a request id from
				// mUserId plus ".jpg", and that key becomes the value later sent for the car.
				pendingBitmap.compress(CompressFormat.JPEG, CommonUtils.getPicPress(MyApplication.getInstance().getApplicationContext()), baos);
				//创建request_id
				String requestId = RequestSigner.generateRequestId(mUserId)+".jpg";
				//上传资源
				uploadManager.put(baos.toByteArray(), requestId, RequestSigner.getUpToken(mContext), new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						Log.i("qiniu", key + ", " + info + ", " + response);

						// On success the key is stored and UploadCarPicTask runs. On failure the
						// upload error is toasted and the dialog closed, and pendingBitmap is left
						// as is.
						if (info.isOK()) {
							uploadedUrl = key;
							new UploadCarPicTask().execute();
						}else{
							CommonUtils.showToast(mContext, info.error);
							try {
								CommonUtils.dismissDialog(uploadDialog, AddCarActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, null);

			} else if (requestCode == 163) {
				// Code 163 carries a "path" extra and always targets the driving-licence slot,
				// display only.
				if (data != null) {
					drivePicPath = data.getStringExtra("path");
					Bitmap bitmap = BitmapUtil.loadBitmap(drivePicPath);
					drivePicView.setImageBitmap(bitmap);
					drivePicView.setVisibility(View.VISIBLE);
				}
			} else if (requestCode == 115) {
				if (data != null) {
					carBrand = data.getStringExtra("CarBrand");
					carModel = data.getStringExtra("CarModel");
					carModelText.setText(carBrand + " " + carModel);
				}
			} else if (requestCode == 162) {
				// A missing Intent, bundle or list counts as an empty list, so the picture is
				// treated as removed.
				Bundle bundle = data != null ? data.getExtras() : null;
				ArrayList<PicInfo> pathList = bundle != null ? bundle
						.<PicInfo> getParcelableArrayList("Images") : null;
				if (pathList == null) {
					pathList = new ArrayList<PicInfo>();
				}
				if (pathList.size() == 0) {
					drivePicPath = "";
					drivePicUrl = "";
					drivePicView.setImageBitmap(null);
					drivePicView.setVisibility(View.GONE);
				}
			} else if (requestCode == 179) {
				// Same handling as 162, applied to the card fields.
				Bundle bundle = data != null ? data.getExtras() : null;
				ArrayList<PicInfo> pathList = bundle != null ? bundle
						.<PicInfo> getParcelableArrayList("Images") : null;
				if (pathList == null) {
					pathList = new ArrayList<PicInfo>();
				}
				if (pathList.size() == 0) {
					cardPicPath = "";
					cardPicUrl = "";
					cardPicView.setImageBitmap(null);
					cardPicView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 异步加载车辆资料
	 * 
	 */
	private class LoadCarInfoTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			carInfoResult = WebApi.getCarDetail(mUserId);
			carInfo = carInfoResult
					.getInfo();
			return carInfoResult.resultCode;
		}
		@Override
		protected void onPostExecute(Integer result) {
			onLoadCarInfoResult(result);
		}

		/**
		 * Any non-empty server message is shown first. Then a positive code fills the form, -999
		 * adds the connection-error toast, and other codes show nothing more.
		 */
		protected void onLoadCarInfoResult(Integer result) {
			if (!"".equals(carInfoResult.resultDes)) {
				CommonUtils.showToast(mContext, carInfoResult.resultDes);
			}
			if (!isFinishing()) {
				if (result > 0) {
					fillCarInfo();
				} else if (result == -999) {
					CommonUtils.showToast(mContext, R.string.connct_error);
				}
			}
		}
	}

	/**
	 * 异步加车辆图片上传(需上传到服务器)
	 * 
	 */
	private class UploadCarPicTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// The storage key itself is the value sent when the car is saved: the car endpoints
			// take it, while WebApi.updateFace is the avatar's.
			uploadResult = new CxrRequestInfo<String>();
			// The code is fixed at 1, so onSaveCarPicResult always takes its success branch for
			// the current pickTarget.
			uploadResult.resultCode = 1;
			uploadResult.setInfo(uploadedUrl);
			return uploadResult.resultCode;
		}
		@Override
		protected void onPostExecute(Integer result) {
			onSaveCarPicResult(result);
		}

		protected void onSaveCarPicResult(Integer result) {
			// The upload dialog is closed before any outcome is shown.
			try {
				CommonUtils.dismissDialog(uploadDialog,
						AddCarActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(uploadResult.resultDes)) {
				CommonUtils.showToast(mContext, uploadResult.resultDes);
			}
			if (result > 0) {
				// The uploaded bitmap is shown in the chosen slot and the key becomes that slot's
				// URL for the next addCar or modifyCar.
				if (pickTarget == 1) {
					drivePicView.setVisibility(View.VISIBLE);
					drivePicView.setImageBitmap(pendingBitmap);
					drivePicUrl = uploadResult.getInfo();
				} else if (pickTarget == 2) {
					cardPicView.setVisibility(View.VISIBLE);
					cardPicView.setImageBitmap(pendingBitmap);
					cardPicUrl = uploadResult.getInfo();
				}
			} else if (result == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			}
			// Dropping the reference lets the bitmap be collected, since the ImageView now holds
			// it.
			pendingBitmap = null;
		}
	}

	/**
	 * 展示提交成功对话框
	 * 
	 */
	private void showSubmitSuccessDialog() {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		// Shows the server's message; confirming finishes the activity, with the result already
		// set by onSubmitCarResult.
		builder.setMessage(submitResult.resultDes).setTitle(R.string.tip);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AddCarActivity.this.finish();
					}
				});
		builder.create().show();
	}

	/**
	 * 异步提交车辆信息
	 * 
	 */
	private class SubmitCarTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CommonUtils
					.showProgressDialog(mContext, getResources().getString(R.string.being_submitted),false);
		}
		@Override
		protected Integer doInBackground(String... params) {
			// Sends the current brand, model and both picture URLs, which may be empty strings.
			submitResult = WebApi.addCar(mUserId, carBrand, carModel,
					drivePicUrl, cardPicUrl);
			return submitResult.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			onSubmitCarResult(result);
		}

		protected void onSubmitCarResult(Integer result) {
			try {
				CommonUtils.dismissDialog(progressDialog,
						AddCarActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!isFinishing()) {
				// On success, a RESULT_OK Intent with "CarCount" 1 is set. The activity finishes
				// only through the success dialog, so an empty server message leaves the screen
				// open with the result already set.
				if (result > 0) {
					Intent intent = new Intent();
					intent.putExtra("CarCount", 1);
					setResult(RESULT_OK, intent);
					if (!TextUtils.isEmpty(submitResult.resultDes)) {
						showSubmitSuccessDialog();
					}
				} else if (result == -999) {
					CommonUtils.showToast(mContext, R.string.connct_error);
				} else {
					// For other failures the server's message, if any, is the only feedback.
					if (!"".equals(submitResult.resultDes)) {
						CommonUtils.showToast(mContext, submitResult.resultDes);
					}
				}
			}
		}

	}

	/**
	 * 异步修改车辆信息
	 * 
	 */
	private class AddCarTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CommonUtils.showProgressDialog(mContext, getResources()
					.getString(R.string.being_submitted), false);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Same payload as addCar plus recordId converted to a string.
			addResult = WebApi.modifyCar(mUserId, carBrand, carModel, recordId + "", drivePicUrl, cardPicUrl);
			return addResult.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			onAddCarResult(result);
		}

		protected void onAddCarResult(Integer result) {
			try {
				CommonUtils.dismissDialog(progressDialog, AddCarActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Unlike onSubmitCarResult, the server message is shown before the isFinishing check
			// and whatever the result code.
			if (!"".equals(addResult.resultDes)) {
				CommonUtils.showToast(mContext, addResult.resultDes);
			}
			if (!isFinishing()) {
				// Success returns RESULT_OK with no extras and closes the screen.
				if (result > 0) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else if (result == -999) {
					CommonUtils.showToast(mContext, R.string.connct_error);
				}
			}
		}
	}

	/**
	 * 异步删除车辆信息
	 * 
	 */
	private class DeleteCarTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CommonUtils.showProgressDialog(mContext, getResources()
					.getString(R.string.being_deleted), false);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Deletion is keyed by user id alone; recordId is not sent.
			deleteResult = WebApi.deleteCar(mUserId);
			return deleteResult.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			onDeleteCarResult(result);
		}

		protected void onDeleteCarResult(Integer result) {
			try {
				CommonUtils.dismissDialog(progressDialog, AddCarActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!"".equals(deleteResult.resultDes)) {
				CommonUtils.showToast(mContext, deleteResult.resultDes);
			}
			// This handler has no isFinishing check; success sets RESULT_OK and finishes, and -999
			// toasts the connection error.
			if (result > 0) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			} else if (result == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			}
		}
	}
}
