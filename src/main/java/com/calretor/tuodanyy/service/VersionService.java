/*
 * Downloads an APK from a URL passed through the bound VersionBinder, shows its progress in an
 * ongoing notification and opens the package installer when the file is complete. startDownload
 * posts the notification and starts a background thread, which in turn starts downloadThread to
 * stream the body into a fixed file on external storage. The download thread talks to the main
 * thread only through handler messages: 1 carries a percentage, 0 means the file is complete
 * (install, then stop) and 2 means a failure (cancel, report "finish", stop). The optional
 * progress listener gets integer percentages on the download thread and the string "finish" on the
 * main thread.
 */
package com.calretor.tuodanyy.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.UpdateChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The anonymous Handler below keeps an implicit reference to the service, and the lint warning
 * about that is suppressed.
 */
@SuppressLint("HandlerLeak")
public class VersionService extends Service {

	private NotificationManager notificationManager;
	/**
	 * Built by showNotification and then changed in place by every progress message, so it has to
	 * exist before the download thread posts anything; startDownload posts it before starting that
	 * thread.
	 */
	Notification notification;

	// 记录进度条数量
	private int progress;
	// 下载是否结束
	private boolean finished;

	/**
	 * Used by installApk to start the installer activity from the service.
	 */
	private Context context = this;

	/**
	 * Set through the binder and may stay null; every call site checks for null first.
	 */
	private UpdateChecker.ProgressListener progressListener;

	private String downloadUrl;

	/**
	 * Last percentage that was reported; a new value is passed on only when it is at least one
	 * point higher.
	 */
	private int lastProgress = 0;

	private static final String appDir = Environment
			.getExternalStorageDirectory() + "/tuodanyy";

	/**
	 * The path is fixed, so each download overwrites the previous file.
	 */
	private static final String apkPath = appDir + "/tuodanyy.apk";

	/**
	 * Returns the binder created in onCreate, so clients can only bind after the service has been
	 * created.
	 */
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	public class VersionBinder extends Binder {

		/**
		 * The URL is stored even while a download thread is alive; in that case no new
		 * notification or thread is started.
		 */
		public void startDownload(String url) {
			downloadUrl = url;
			if (downloadThread == null || !downloadThread.isAlive()) {
				progress = 0;
				showNotification();
				// This thread only resets state and starts downloadThread, which does the actual
				// work.
				new Thread() {
					public void run() {
						restartDownload();
					}
				}.start();
			}
		}

		public void setProgressListener(UpdateChecker.ProgressListener listener) {
			progressListener = listener;
		}
	}

	private VersionBinder binder;

	public void onCreate() {
		super.onCreate();
		binder = new VersionBinder();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Resetting lastProgress and finished lets a repeated download report from 1% again and enter
	 * the read loop.
	 */
	private void restartDownload() {
		lastProgress = 0;
		finished = false;
		startDownloadThread();
	}

	/**
	 * Notification id 0 is shared with the cancel calls in the handler; tapping the notification
	 * brings the app's launch activity to the front.
	 */
	private void showNotification() {
		int icon = R.mipmap.ic_launcher;
		CharSequence tickerText = getResources().getString(
				R.string.update_version);
		long when = System.currentTimeMillis();

		notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// Vibration and sound play on this first post only, because progress updates clear
		// defaults.
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_SOUND;
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.view_noti_version);

		notification.contentView = contentView;

		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;

		notificationManager.notify(0, notification);
	}

	/**
	 * Created when the service is constructed, so its messages run on the main thread and not on
	 * the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				notificationManager.cancel(0);
				installApk();
				VersionService.this.stopSelf();
				break;
			case 1:
				notification.defaults = 0;

				int rate = msg.arg1;
				// A rate of 100 is not drawn; at the end of the stream, message 0 cancels the
				// notification instead.
				if (rate < 100) {
					notification.contentView.setTextViewText(R.id.n_title,
							getResources()
									.getString(R.string.upgrade_reminder));
					notification.contentView.setTextViewText(R.id.n_text,
							getResources().getString(
									R.string.current_progress)
									+ rate + "% ");

					// The maximum is 100, so a rate of 42 fills 42% of the bar.
					notification.contentView.setProgressBar(R.id.n_progress,
							100, rate, false);
					notificationManager.notify(0, notification);

				}
				break;
			case 2:
				notificationManager.cancel(0);
				if (progressListener != null) {
					progressListener.onProgress("finish");
				}
				VersionService.this.stopSelf();
				break;
			}
		}
	};
	private Thread downloadThread;

	private void startDownloadThread() {
		downloadThread = new Thread(downloadTask);
		downloadThread.start();
	}

	/**
	 * Reads in 1 KB chunks; progress is bytes read divided by the content length times 100, so
	 * 51200 of 204800 bytes gives 25.
	 */
	private Runnable downloadTask = new Runnable() {
		@Override
		public void run() {

			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(downloadUrl);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// 取得inputStream，并进行读取
				int totalLength = conn.getContentLength();
				is = conn.getInputStream();
				File file = new File(appDir);
				if (!file.exists()) {
					file.mkdirs();
				}

				final String apkFile = apkPath;
				File ApkFile = new File(apkFile);

				fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte buf[] = new byte[1024];

				do {
					int numread = is.read(buf);
					count += numread;
					progress = (int) (((float) count / totalLength) * 100);
					// 更新进度
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.arg1 = progress;

					// Limits updates to about one per percentage point, so the notification is not
					// redrawn for every chunk.
					if (progress >= lastProgress + 1) {
						handler.sendMessage(msg);
						lastProgress = progress;
						if (progressListener != null) {
							progressListener.onProgress(progress);
						}
					}
					
					// A read result of 0 or less ends the loop before anything is written and
					// sends message 0 to trigger the install.
					if (numread <= 0) {
						// 下载完成通知安装
						handler.sendEmptyMessage(0);
						finished = true;
						break;
					}
					fos.write(buf, 0, numread);

				} while (!finished);

				fos.close();
				is.close();

			} catch (MalformedURLException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);

			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

		}
	};

	/**
	 * 安装apk
	 */
	private void installApk() {
		File appDirFile = new File(appDir);
		if (!appDirFile.exists()) {
			appDirFile.mkdir();
		}
		File apkFile = new File(apkPath);
		if (apkFile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is required to start an activity from a context that is not an activity,
			// such as this service.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + apkFile.toString()),
					"application/vnd.android.package-archive");
			context.startActivity(i);
			// If the APK file does not exist, the installer is not opened and the listener is not
			// told anything.
			if (progressListener != null) {
				progressListener.onProgress("finish");
			}
		}
	}

}
