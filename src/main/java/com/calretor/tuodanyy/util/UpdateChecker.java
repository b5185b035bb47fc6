/*
 * Checks a server for a newer app version and, if one exists, offers to download it through a
 * bound background service while showing progress. checkUpdate runs a background task that reads
 * the installed version code and asks WebApi for the latest VersionInfo. Back on the main thread
 * it dismisses the optional loading dialog and shows either the update prompt or, when showResult
 * is set, a toast. Accepting the prompt builds the progress dialog, then starts and binds
 * VersionService, and the service connection hands the service the progress listener and download
 * URL. Integer progress goes through a Handler to the progress views, and "finish" closes the
 * dialog and unbinds.
 */
package com.calretor.tuodanyy.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.VersionInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.service.VersionService;

@SuppressLint("InflateParams")
public class UpdateChecker {
    /**
     * When true, the constructor shows a loading dialog and handleResult reports the "latest" and
     * "failed" outcomes as toasts; when false, only an available update is shown.
     */
    private boolean showResult = false;                                //是否显示检测结果
    private Context context;

    private Dialog loadingDialog; //加载框

    private int currentVersion = 0;   //当前版本
    private String updateContent = "";
    private String downloadUrl = ""; //下载地址

    /**
     * Static, so it is shared by every instance; fetchVersion writes it on the background thread
     * and handleResult reads it later on the main thread.
     */
    private static VersionInfo latestVersion = null;                    //最新版本  

    private ProgressBar progressBar;
    private TextView progressText; //进度文字
    AlertDialog progressDialog;    //显示下载进度框

    /**
     * 统一的接口回调
     */
    public interface ProgressListener {
        public void onProgress(Object o);
    }

    /**
     * 监听下载的进度
     */
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(Object obj) {
            // The service signals completion with the string "finish"; any other value is unboxed
            // as an Integer percentage.
            if ("finish".equals(obj)) {
                progressDialog.dismiss(); //关闭下载进度框
                // Unbinds through the application context because startDownload bound through that
                // same context.
                context.getApplicationContext().unbindService(serviceConnection);
            } else {
                int progress = (int) obj;
                // The percentage travels as the message's what field, so the views are updated on
                // the looper thread that created this object, whatever thread reports progress.
                progressHandler.sendEmptyMessage(progress);
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Relies on startDownload having assigned progressBar and progressText first; a
            // msg.what of 42 shows the current-progress label followed by "42%".
            progressText.setText(context.getResources().getString(R.string.current_progress) + msg.what + "%");
            progressBar.setProgress(msg.what);
        }
    };

    private class CheckVersionTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return fetchVersion(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        protected Integer fetchVersion(String... params) {
            // Kept in a field so handleResult can later compare the server version against it.
            currentVersion = CommonUtils.getVersionCode(context);
            CxrRequestInfo request = WebApi.checkVersion(context,
                    String.valueOf(currentVersion));
            latestVersion = (VersionInfo) request.getInfo();
            // The request's result code, not the VersionInfo, decides which branch handleResult
            // takes.
            return request.resultCode;
        }

        protected void handleResult(Integer result) {
            try {
                // The cast assumes the context is an Activity; any exception here, including a
                // failed cast, is only logged and the result is still handled.
                CommonUtils.dismissDialog(loadingDialog, (Activity) context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // latestVersion is read only when the result code is positive. Any other code shows
            // a check-failed toast.
            if (result > 0) {
                // Example: installed version 12 against server version 13 shows the update dialog,
                // while 12 against 12 falls to the "already latest" branch.
                if (latestVersion.getVersionNum() > currentVersion) {
                    updateContent = latestVersion.getExpression();
                    downloadUrl = latestVersion.getDownUrl();
                    Dialog updateDialog = createUpdateDialog();
                    updateDialog.show();
                } else {
                    if (showResult) {
                        CommonUtils.showToast(context, "你已拥有最新版本");
                    }
                }
            } else {
                if (showResult) {
                    CommonUtils.showToast(context, "检测更新失败");
                }
            }
        }
    }

    public UpdateChecker(Context context) {
        this(false, context);
    }

    public UpdateChecker(boolean showResult, Context context) {
        this.showResult = showResult;
        this.context = context;
        // The loading dialog exists only for user-visible checks; otherwise loadingDialog stays
        // null and handleResult passes that null to dismissDialog.
        if (showResult) {
            loadingDialog = CommonUtils.showLoadingDialog(context);
        }
    }

    public void checkUpdate() {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        new CheckVersionTask().execute();
    }

    @SuppressLint("NewApi")
    public Dialog createUpdateDialog() {
        // Not cancelable, so the user must pick update now or later; update now starts the
        // download before closing the prompt.
        Dialog dialog = CommonUtils.createAlertDialogBuilder(context)
                .setTitle(context.getResources().getString(R.string.updated_content))
                .setMessage(updateContent).setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.update_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDownload();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.later_to_update),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        return dialog;
    }

    /**
     * 弹出下载进度框
     */
    public void startDownload() {
        //创建显示下载进度的对话框
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_loadapk, null);
        progressBar = (ProgressBar) view.findViewById(R.id.down_pb);
        progressText = (TextView) view.findViewById(R.id.tv);

        // The negative button only hides the dialog; the download keeps running in the service,
        // and later progress messages still update the hidden views.
        progressDialog = new AlertDialog.Builder(context).setCancelable(false).setView(view)
                .setTitle(context.getResources().getString(R.string.progress_indication))
                .setNegativeButton(context.getResources().getString(R.string.background_download), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        progressDialog.show();

        //启动服务，在后台下载文件
        Intent intent = new Intent(context, VersionService.class);
        // The service is started as well as bound, so it is not tied only to the binding that is
        // released on "finish".
        context.startService(intent);
        //绑定服务，并利用接口回调的方式监听下载进度
        context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private VersionService.VersionBinder binder;
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Assumes VersionService returns a VersionBinder. The listener is registered before
            // the download starts, so the first progress report already has a receiver.
            binder = (VersionService.VersionBinder) service;
            binder.setProgressListener(progressListener); //添加进度监听
            binder.startDownload(downloadUrl);  //开始下载文件  
        }
    };
}
