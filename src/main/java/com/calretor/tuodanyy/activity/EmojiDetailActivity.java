/*
 * Shows one emoji pack's details and lets the user download and install it or delete it. onCreate
 * shows a loading dialog and submits RequestRunnable to a thread pool; it stores the server
 * response and pack info in fields and posts the result code to ResponseHandler, which fills the
 * description, preview and download button. Download and delete each first ask for the storage
 * permission through Acp. A download runs DownloadTask: downloadFile streams the pack into a cache
 * file, reporting progress through sendProgress to messageHandler, then installPack unzips it into
 * a per-user directory, moves the pack to the front of the saved pack list and refreshes the emoji
 * pages of any open chat or dynamic-detail screen. Deletion undoes the directory, list entry and
 * XML file and resets the button.
 */
package com.calretor.tuodanyy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.bean.EmojiTypeInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.emoji.EmojiPackXml;
import com.calretor.tuodanyy.emoji.EmojiXmlIO;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.DigestUtil;
import com.calretor.tuodanyy.util.ZipUtils;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class EmojiDetailActivity extends BaseActivity {

	private Button downloadButton;
	private ImageView backView, previewView;
	private TextView deleteView, descView;
	private TextView titleView;
	/**
	 * Size of the executor built in onCreate; in this code the pool runs only the single
	 * RequestRunnable and is shut down in onDestroy.
	 */
	private static int poolSize = 4;
	private ExecutorService executor;
	/**
	 * Written on a pool thread by RequestRunnable and read on the main thread by ResponseHandler;
	 * the message send orders the write before the read.
	 */
	private CxrRequestInfo<EmojiTypeInfo> response;
	/**
	 * Null until the detail request finishes; the download listener checks this, while other
	 * readers assume it is set.
	 */
	private EmojiTypeInfo packInfo;
	/**
	 * Defaults to 0 when the "PackageId" extra is missing; used both for the detail request and to
	 * locate the pack when deleting.
	 */
	private int packageId = 0;
	private Handler loadHandler;
	private String title;
	/**
	 * Starts from the "IsDownload" extra, becomes true when progress event 2 arrives, and false
	 * again after a failed install or a delete.
	 */
	private boolean downloaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emoji_detail);

		executor = Executors.newFixedThreadPool(poolSize);
		loadHandler = new ResponseHandler();

		packageId = getIntent().getIntExtra("PackageId", 0);
		title = getIntent().getStringExtra("Title");
		downloaded = getIntent().getBooleanExtra("IsDownload", false);

		initViews();
		bindListeners();
		progressDialog = CommonUtils.showLoadingDialog(mContext);
		executor.submit(new RequestRunnable());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}

	private void initViews() {
		downloadButton = (Button) findViewById(R.id.btn_download);
		backView = (ImageView) findViewById(R.id.toolbar_iv_left);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText(title);
		deleteView = (TextView) findViewById(R.id.toolbar_tv_right);
		deleteView.setText(R.string.delete);
		deleteView.setTextColor(getResources().getColor(R.color.text_blue));
		backView.setVisibility(View.VISIBLE);
		descView = (TextView) findViewById(R.id.tv_emoji_desc);
		previewView = (ImageView) findViewById(R.id.iv_emoji_preview);
	}

	private void bindListeners() {
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EmojiDetailActivity.this.finish();
			}
		});
		downloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Acp.getInstance(mContext).request(new AcpOptions.Builder().setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
						.setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
						.setRationalMessage(mContext.getString(R.string.ration_msg_storage)).build(), new AcpListener() {
					@Override
					public void onGranted() {
						if (packInfo != null) {
							new DownloadTask(packInfo).execute();
						}
					}

					@Override
					public void onDenied(List<String> permissions) {
					}
				});
			}
		});
		deleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Acp.getInstance(mContext).request(new AcpOptions.Builder().setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
						.setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
						.setRationalMessage(mContext.getString(R.string.ration_msg_storage)).build(), new AcpListener() {
					@Override
					public void onGranted() {
						showDeleteConfirm();
					}

					@Override
					public void onDenied(List<String> permissions) {
					}
				});
			}
		});
	}

	@SuppressLint("HandlerLeak")
	class ResponseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				CommonUtils.dismissDialog(progressDialog, EmojiDetailActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The server message is toasted whatever the result code; the views are filled only
			// when the code is positive.
			if (!TextUtils.isEmpty(response.resultDes)) {
				CommonUtils.showToast(mContext, response.resultDes);
			}
			if (msg.what > 0) {
				if (!TextUtils.isEmpty(packInfo.getPackSummary())) {
					descView.setText(packInfo.getPackSummary());
					descView.setVisibility(View.VISIBLE);
				} else {
					descView.setVisibility(View.GONE);
				}
				// Skips the Glide load once the activity is finishing, since the response can
				// arrive after the user has left.
				if (!EmojiDetailActivity.this.isFinishing()) {
					Glide.with(mContext).load(packInfo.getPicBody()).asBitmap().dontAnimate().dontTransform().into(previewView);
				}
				// Any access ID other than 1 disables the button with the member-download label,
				// whatever the downloaded flag says.
				if (packInfo.getAccessID() == 1) {
					if (downloaded) {
						downloadButton.setText(getResources().getString(R.string.download_complete));
						downloadButton.setEnabled(false);
						deleteView.setVisibility(View.VISIBLE);
					} else {
						// The label is the download string followed by the pack size in
						// parentheses.
						downloadButton.setText(getResources().getString(R.string.download) + "(" + packInfo.getPackSize() + ")");
					}
				} else {
					downloadButton.setText(getResources().getString(R.string.emoji_member_download));
					downloadButton.setEnabled(false);
				}
			}
		}
	}

	private Dialog progressDialog;

	/**
	 * Runs on the executor, so the network call stays off the main thread; the response's result
	 * code becomes msg.what for ResponseHandler.
	 */
	class RequestRunnable implements Runnable {
		public void run() {
			response = WebApi.getEmojiDetail(mUserId, packageId);
			packInfo = response.getInfo();
			Message msg = loadHandler.obtainMessage();
			msg.what = response.resultCode;
			loadHandler.sendMessage(msg);
		}
	}

	/**
	 * Streams the URL into external storage under /tuodanyy/cache/ with 10-second connect and read
	 * timeouts, posting event 1 with a percentage per chunk, event 2 when the stream ends, and -1
	 * on any exception. Returns the File built for the target, or null when no input stream was
	 * obtained.
	 */
	public File downloadFile(String downloadPath) {
		FileOutputStream outputStream = null;
		HttpURLConnection con = null;
		InputStream inputStream = null;
		File file = null;
		try {
			URL url = new URL(downloadPath);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(10 * 1000);
			URLConnection connection = con;
			inputStream = connection.getInputStream();
			// Progress uses float division of bytes read by content length: with a length of 2048,
			// the first 1024-byte chunk reports 50 and the second 100.
			float totalStream = connection.getContentLength();
			float downloadStream = 0;
			if (inputStream != null) {
				String fileName = downloadPath.substring(downloadPath.lastIndexOf("/"));
				File cacheDir = new File(Environment.getExternalStorageDirectory() + "/tuodanyy/cache/");
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				file = new File(Environment.getExternalStorageDirectory() + "/tuodanyy/cache/" + fileName);
				outputStream = new FileOutputStream(file);
				byte buf[] = new byte[1024];
				while (true) {
					int numread = inputStream.read(buf);
					if (numread == -1) {
						break;
					}
					outputStream.write(buf, 0, numread);
					downloadStream += numread;
					int progress = (int) (downloadStream / totalStream * 100);
					sendProgress(1, progress);
				}
				sendProgress(2, 0);
			}
			outputStream.flush();
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (Exception e) {
			sendProgress(-1, 0);
		} finally {
			// The finally block closes the streams and disconnects whether or not the body threw.
			closeQuietly(outputStream);
			closeQuietly(inputStream);
			if (con != null) {
				con.disconnect();
			}
		}

		return file;
	}

	/**
	 * Swallows close failures so cleanup in downloadFile never replaces the original outcome.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Raw AsyncTask: the download runs on a background thread and onPostExecute hands the
	 * resulting File to installPack on the main thread.
	 */
	public class DownloadTask extends AsyncTask {
		private EmojiTypeInfo packInfo;

		public DownloadTask(EmojiTypeInfo packInfo) {
			this.packInfo = packInfo;
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			return downloadPack(objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			installPack((File) o);
		}

		protected File downloadPack(Object... params) {
			return downloadFile(packInfo.getDownloadUrl());
		}

		/**
		 * A null file means nothing was downloaded and nothing is installed. Otherwise an outer
		 * thread prepares the emoji directory and starts an inner thread for unzipping and list
		 * updates, keeping both off the main thread.
		 */
		protected void installPack(final File packFile) {
			if (packFile != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						File emojiDir = new File(AppPaths.EMOJI_DIR);
						if (!emojiDir.exists()) {
							emojiDir.mkdirs();
						}
						// An empty .nomedia file keeps the Android media scanner from indexing the
						// emoji images in this directory.
						File nomedia = new File(emojiDir, ".nomedia");
						try {
							nomedia.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Per-user folder named by a digest of "tdyy_" plus the user ID;
						// showDeleteConfirm rebuilds the same path and appends the pack ID, so
						// both must derive it identically.
						final String zipPath = AppPaths.EMOJI_DIR + DigestUtil.digest("tdyy_" + MyApplication.getInstance().getUserIdString());
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									ZipUtils.unzip(packFile, zipPath);
									List<EmojiTypeInfo> packList = EmojiPackXml.loadPackList();
									int index = -1;
									// Removes any existing entry with the same pack ID before
									// inserting, so a re-download leaves only one entry for the
									// pack.
									for (int i = 0; i < packList.size(); i++) {
										EmojiTypeInfo pack = packList.get(i);
										if (pack.getPackID() == packInfo.getPackID()) {
											index = i;
											break;
										}
									}
									if (index != -1) {
										packList.remove(index);
									}
									// Put the downloaded pack first in the saved pack list
									packList.add(0, packInfo);
									EmojiPackXml.saveXmlFile(mContext, EmojiPackXml.toXml(packList));
									EmojiXmlIO.saveXmlFile(mContext, EmojiXmlIO.toXml(packInfo), packInfo.getPackID());
									// View updates must run on the main thread; page 1 is
									// requested on any open chat or dynamic-detail screen so it
									// can show the new pack.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											deleteView.setVisibility(View.VISIBLE);
											if (ChatActivity.instance != null) {
												ChatActivity.instance.showEmoticonPage(1);
											}
											if (DynamicDetailActivity.getInstance() != null) {
												DynamicDetailActivity.getInstance().showEmoticonPage(1);
											}
										}
									});
									setResult(RESULT_OK);
								} catch (Exception e) {
									e.printStackTrace();
									// Any failure while unzipping or saving restores the
									// downloadable button state on the main thread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											downloaded = false;
											downloadButton.setEnabled(true);
											downloadButton.setText(getResources().getString(R.string.download) + "(" + packInfo.getPackSize() + ")");
										}
									});
								}
								// The downloaded archive is deleted whether the install succeeded
								// or failed.
								if (packFile.exists()) {
									packFile.delete();
								}
							}
						}).start();
					}
				}).start();
			}
		}
	}

	/**
	 * Event codes: 1 is progress with the percentage in arg1, 2 is complete, -1 is error. Called
	 * from the download thread; messageHandler delivers to the main thread.
	 */
	private void sendProgress(int event, int progress) {
		Message message = new Message();
		message.what = event;
		message.arg1 = progress;
		messageHandler.sendMessage(message);
	}

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
					case 1:
						downloadButton.setText(msg.arg1 + "%");
						break;
					case 2:
						downloadButton.setText(getResources().getString(R.string.download_complete));
						downloadButton.setEnabled(false);
						downloaded = true;
						break;
					case -1:
						downloadButton.setText(getResources().getString(R.string.download) + "(" + packInfo.getPackSize() + ")");
						CommonUtils.showToast(mContext, R.string.connct_error);
						break;
					default:
						break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * On confirm, deletes the pack's directory under the per-user emoji folder, then searches the
	 * saved list by packageId. Only when an entry is found does it remove it, delete the pack's
	 * XML file, save the list, request page 0 on open emoji screens and reset the button. If no
	 * entry matches, the directory is still deleted but the UI stays as it was.
	 */
	private void showDeleteConfirm() {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_delete_emoji).setTitle(R.string.tip)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						final String zipPath = AppPaths.EMOJI_DIR + DigestUtil.digest("tdyy_" + MyApplication.getInstance().getUserIdString()) + "/"
								+ packageId;
						File pack = new File(zipPath);
						CommonUtils.deleteFile(pack, mContext);
						List<EmojiTypeInfo> packList = EmojiPackXml.loadPackList();
						int index = -1;
						for (int i = 0; i < packList.size(); i++) {
							EmojiTypeInfo savedPack = packList.get(i);
							if (savedPack.getPackID() == packageId) {
								index = i;
								break;
							}
						}
						if (index != -1) {
							packList.remove(index);
							// This XML file sits directly in the emoji directory, not inside the
							// per-user digest folder used for the pack's images.
							String path = AppPaths.EMOJI_DIR + packageId + ".xml";
							File file = new File(path);
							if (file.exists()) {
								file.delete();
							}
							EmojiPackXml.saveXmlFile(mContext, EmojiPackXml.toXml(packList));

							if (ChatActivity.instance != null) {
								ChatActivity.instance.showEmoticonPage(0);
							}
							if (DynamicDetailActivity.getInstance() != null) {
								DynamicDetailActivity.getInstance().showEmoticonPage(0);
							}
							downloadButton.setEnabled(true);
							downloaded = false;
							deleteView.setVisibility(View.GONE);
							downloadButton.setText(getResources().getString(R.string.download) + "(" + packInfo.getPackSize() + ")");
							setResult(RESULT_OK);
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
