/*
 * Shows a web page inside the app and links it to native screens. onCreate reads the Url and
 * PersonID extras and normalizes the URL. It then configures and loads the WebView and, unless
 * Is_url_checked is false, fetches share text in the background. The WebView and chrome clients
 * track the current URL, load progress, title and JavaScript dialogs. File inputs go through a
 * photo or camera chooser whose answer returns in onActivityResult, sharing the pending callbacks
 * and the mIsAndroid5 flag. Pages on the app's own host get a user agent carrying the user id and
 * a token, and page scripts can open native screens through the TDYYWebView object.
 */
package com.calretor.tuodanyy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.PreferenceKeys;
import com.calretor.tuodanyy.bean.WebUrlInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.DigestUtil;
import com.calretor.tuodanyy.view.popup.DynamicSelectDialog;
import com.calretor.tuodanyy.view.popup.PhotoSelectDialog;
import com.calretor.tuodanyy.view.popup.SharePopup;
import com.calretor.tuodanyy.view.popup.WebViewPopup;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("DefaultLocale")
public class WebViewActivity extends BaseActivity {

	/**
	 * Prefix of the string that getWebToken hashes.
	 */
	private final static String WEB_KEY = "YOUR_WEB_KEY";
	/**
	 * Name of the camera output file under AppPaths.path; request 102 hands the same file back to
	 * the page.
	 */
	private final static String LOCALIMGFILENAME = "webpic.jpg";

	private ProgressBar progressbar;
	private TextView toolbar_title, tv_webview_tip, toolbar_tv_close;
	protected TextView toolbar_tv_back;
	protected ImageView toolbar_iv_right;
	protected WebView mWebView;
	protected SharePopup mSharePopWindow;
	protected WebViewPopup mWebViewPopupWindow;

	/**
	 * The current page URL: set from the intent, then replaced on each http, https or ftp
	 * navigation, so the browser, copy and share-info steps use the page actually shown.
	 */
	private String mUrl;
	/**
	 * The WebView's stock user agent, captured before any change so userAgentFor always builds on
	 * the unmodified string.
	 */
	private String mDefaultUserAgent;
	private int mPersonId, mPayType = 0;
	protected boolean mIsShare;
	protected String mShareTitle = "", mShareDes = "", mShareUrl = "",
			mSharePic = "", mShareNotice = "";

	private PhotoSelectDialog mAlbumWindow;
	private DynamicSelectDialog mDynamicPopupWindow;
	private ValueCallback<Uri> mUploadFile;

	/**
	 * Pending answer for the array-based file chooser; at most one of this and mUploadFile is
	 * expected to be pending at a time.
	 */
	private ValueCallback<Uri[]> mUploadFileForAndroid5;

	/**
	 * Selects which pending callback the album listener's default case and onActivityResult
	 * answer; it is set each time a chooser opens.
	 */
	private boolean mIsAndroid5;

	private View.OnClickListener mWebViewItemsOnClick, mAlbumItemsOnClick, mDynamicItemsOnClick;

	private CxrRequestInfo<WebUrlInfo> mCxrRequestGetWebUrlInfoInfo;
	private WebUrlInfo mWebUrlInfo;

	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		findById();
		onClickListener();
		setWebSetting();
		// A missing extra counts as true, so share info is fetched unless the caller passes false;
		// the flag is also passed to WebViewPopup.
		mIsShare = getIntent().getBooleanExtra("Is_url_checked", true);
		if (mIsShare) {
			new getWebUrlInfoTask().execute();
		}
		mWebView.setVisibility(View.VISIBLE);
		showWebView();
	}

	private void findById() {
		mUrl = getIntent().getStringExtra("Url");
		mPersonId = getIntent().getIntExtra("PersonID", 0);
		mUrl = null == mUrl ? "" : mUrl;
		String temp = mUrl.toLowerCase();
		if (!temp.startsWith("http://") && !temp.startsWith("https://")
				&& !temp.startsWith("ftp://")) {
			mUrl = "http://" + mUrl;
		}
		mWebView = (WebView) findViewById(R.id.webview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		tv_webview_tip = (TextView) findViewById(R.id.tv_webview_tip);

		toolbar_title = (TextView) findViewById(R.id.toolbar_title);

		toolbar_tv_back = (TextView) findViewById(R.id.toolbar_tv_left);
		toolbar_tv_back.setVisibility(View.VISIBLE);
		
		toolbar_iv_right = (ImageView) findViewById(R.id.toolbar_iv_right);
		toolbar_iv_right.setImageResource(R.drawable.ico_more);
		toolbar_iv_right.setVisibility(View.VISIBLE);

		toolbar_tv_close = (TextView) findViewById(R.id.toolbar_tv_left1);
	}

	private void onClickListener() {
		toolbar_tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the back-key logic with a synthetic ACTION_DOWN event: it goes back in
				// page history, or finishes when there is none.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});

		toolbar_tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mWebViewPopupWindow = new WebViewPopup(mContext, mIsShare, mWebViewItemsOnClick);
				mWebViewPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		// This is assigned after the toolbar listener that passes it to WebViewPopup. That is fine
		// because the field is read only when the toolbar icon is clicked.
		mWebViewItemsOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebViewPopupWindow != null) {
					mWebViewPopupWindow.dismiss();
				}
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.id.ll_share:
					// Builds the popup lazily from whatever share fields are known; a successful
					// getWebUrlInfoTask replaces it with one built from the fetched fields.
					if (mSharePopWindow == null) {
						mSharePopWindow = new SharePopup(mContext, mUserId,
								mShareTitle, mShareDes, mSharePic, mShareUrl,
								mShareNotice, 0, 3);
					}
					mSharePopWindow.showAtLocation((View) findViewById(R.id.ll_web),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

					break;
				case R.id.ll_browser:
					intent.setData(Uri.parse(mUrl));
					intent.setAction(Intent.ACTION_VIEW);
					startActivity(intent);
					break;
				case R.id.ll_copy:
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(mUrl);
					break;
				case R.id.ll_refresh:
					mWebView.reload();
					break;
				}

			}
		};

		// Each branch must lead to an answer for the pending file callback. The camera and album
		// paths answer in onActivityResult, a denied permission answers through
		// cancelPendingUpload, and any other item answers right here with null.
		mAlbumItemsOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAlbumWindow != null) {
					mAlbumWindow.dismiss();
				}
				switch (v.getId()) {
				case R.id.ll_camera:
					Acp.getInstance(mContext)
							.request(new AcpOptions.Builder()
									.setPermissions(new String[] { Manifest.permission.CAMERA })
									.setDeniedMessage(mContext.getString(R.string.denied_msg_camera))
									.setRationalMessage(mContext.getString(R.string.ration_msg_camera))
									.build(),
									new AcpListener() {
										@Override
										public void onGranted() {
											// The photo is written under AppPaths.path on external
											// storage, so the camera is started only while that
											// storage is mounted.
											if (Environment
													.getExternalStorageState()
													.equals(Environment.MEDIA_MOUNTED)) {
												try {
													File cachefilePath = null;
													cachefilePath = new File(
															AppPaths.path);
													if (!cachefilePath.exists()) {
														cachefilePath.mkdirs();
													}
													Intent cameraIntent = new Intent(
															MediaStore.ACTION_IMAGE_CAPTURE);
													File out = new File(
															cachefilePath,
															LOCALIMGFILENAME);
													cameraIntent.putExtra(
															"orientation", 0);
													// The camera app writes the full image to this file
													// rather than returning it in the result intent.
													cameraIntent.putExtra(
															MediaStore.EXTRA_OUTPUT,
															Uri.fromFile(out));
													startActivityForResult(
															cameraIntent, 102);
												} catch (ActivityNotFoundException e) {
													CommonUtils
															.showToast(
																	mContext,
																	R.string.file_not_found);
												}
											} else {
												CommonUtils
														.showToast(
																mContext,
																R.string.SD_not_found);
											}
										}

										@Override
										public void onDenied(
												List<String> permissions) {
											cancelPendingUpload();
										}
									});

					break;
				case R.id.ll_photo:
					Acp.getInstance(mContext)
							.request(new AcpOptions.Builder()
									.setPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE })
									.setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
									.setRationalMessage(mContext.getString(R.string.ration_msg_storage))
									.build(),

									new AcpListener() {
										@Override
										public void onGranted() {
											Intent intent = new Intent(mContext,
													AlbumImageGridActivity.class);
											Bundle bundle = new Bundle();
											// Asks the album screen for picture selection; it
											// returns the chosen file's path in the Images extra
											// that request 101 reads.
											bundle.putBoolean("IsSelectPic", true);
											intent.putExtras(bundle);
											startActivityForResult(intent, 101);

										}

										@Override
										public void onDenied(
												List<String> permissions) {
											cancelPendingUpload();
										}
									});

					break;
				default:
					// A null answer ends the page's pending file input so that it can be used
					// again.
					if (mIsAndroid5) {
						mUploadFileForAndroid5.onReceiveValue(null);
						mUploadFileForAndroid5 = null;
					} else {
						mUploadFile.onReceiveValue(null);
						mUploadFile = null;
					}
					break;
				}
			}
		};
		
		// Opens the post-picture or post-video screen, chosen from the popup that TDYYTopicAdd
		// shows.
		mDynamicItemsOnClick  = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDynamicPopupWindow != null){
					mDynamicPopupWindow.dismiss();
				}
				
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.id.ll_dynamic_pic:
					intent.setClass(mContext, AddDynamicActivity.class);
					intent.putExtra("Show_type", 0);
					startActivity(intent);
					break;
					
				case R.id.ll_dynamic_video:
					intent.setClass(mContext, AddDynamicVideoActivity.class);
					intent.putExtra("Show_type", 0);
					startActivity(intent);
					break;
					
				default:
					break;
				}
			}
		};
	}

	/**
	 * Called when the camera or storage permission is denied. It checks the array callback first,
	 * then the single-Uri one, and clears the one it answers so it is not answered twice.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	/** Answers the page's pending file input with no file. */
	private void cancelPendingUpload() {
		if (mUploadFileForAndroid5 != null) {
			mUploadFileForAndroid5.onReceiveValue(null);
			mUploadFileForAndroid5 = null;
		} else if (mUploadFile != null) {
			mUploadFile.onReceiveValue(null);
			mUploadFile = null;
		}
	}

	private void setWebSetting() {

		WebSettings webSettings = mWebView.getSettings();
		// JavaScript must be on for the TDYYWebView bridge added in showWebView to be reachable
		// from page scripts.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// This is read before setUserAgentString runs, so the stored default never carries the
		// user id suffix that userAgentFor appends.
		mDefaultUserAgent = webSettings.getUserAgentString();
		webSettings.setUserAgentString(userAgentFor(mUrl));
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	private void showWebView() {
		mWebView.loadUrl(mUrl);

		// Exposes JsInterface to page scripts as the global TDYYWebView object; its methods are
		// called on the WebView's own thread, not the UI thread.
		mWebView.addJavascriptInterface(new JsInterface(this),"TDYYWebView");

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the URL itself, and true drops it. A
				// mailto: or custom-scheme link returns true and is neither loaded nor handed to
				// another app. An https link updates mUrl and gets the user agent for its own host
				// before loading.
				boolean isIntercept = false;
				String temp = url.toLowerCase();
				if (temp.startsWith("http://") || temp.startsWith("https://")
						|| temp.startsWith("ftp://")) {
					mUrl = url;
					view.getSettings().setUserAgentString(userAgentFor(url));
				} else {
					isIntercept = true;
				}

				return isIntercept;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hands off to the overridable pageFinished hook.
				pageFinished(view, url);
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				toolbar_title.setText(title);
			}

			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides only at exactly 100. A value of 40 makes it visible again if it
				// was hidden and sets it to 40, so each new load shows it afresh.
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					if (progressbar.getVisibility() == View.GONE)
						progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final android.webkit.JsResult result) {
				AlertDialog.Builder b = CommonUtils.createAlertDialogBuilder(mContext);
				b.setTitle(R.string.tip).setMessage(message)
						.setPositiveButton(R.string.confirm, null);
				// Consuming every key, including back, keeps the dialog from being dismissed by a
				// key press.
				b.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});
				AlertDialog dialog = b.create();
				dialog.show();
				result.confirm();// 因为没有绑定事件，需要强行confirm
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				AlertDialog.Builder b = CommonUtils.createAlertDialogBuilder(mContext);
				b.setTitle(R.string.tip)
						.setMessage(message)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								})
						.setNeutralButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.cancel();
									}
								});
				// Answers the page's confirm call when the dialog is dismissed without a button,
				// since back presses are already consumed by the key listener below.
				b.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});

				b.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});
				b.create().show();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {
				AlertDialog.Builder b = CommonUtils.createAlertDialogBuilder(mContext);
				b.setTitle(R.string.tip).setMessage(message);
				// A single-line field prefilled with the page's default value; the positive button
				// sends its text back as the prompt's result.
				final EditText et = new EditText(view.getContext());
				et.setSingleLine();
				et.setText(defaultValue);
				b.setView(et)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										result.confirm(et.getText().toString());
									}
								})
						.setNeutralButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										result.cancel();
									}
								});
				b.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				b.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});
				b.create().show();
				return true;
			}

			@Override
			public boolean onShowFileChooser(
					WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {
				// Returning true means this activity takes the callback and must answer it; the
				// flag routes the later answer to the array form.
				mIsAndroid5 = true;
				mUploadFileForAndroid5 = filePathCallback;
				mAlbumWindow = new PhotoSelectDialog(mContext, mAlbumItemsOnClick);
				mAlbumWindow.showAtLocation((View) findViewById(R.id.ll_web),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return true;
			}

			// These openFileChooser overloads are called by name by older WebView versions. All
			// three end in the single-Uri path and clear mIsAndroid5.
			public void openFileChooser(ValueCallback<Uri> valueCallback,
					String acceptType) {
				openFileChooser(valueCallback);
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				mUploadFile = valueCallback;
				mIsAndroid5 = false;
				mAlbumWindow = new PhotoSelectDialog(mContext, mAlbumItemsOnClick);
				mAlbumWindow.showAtLocation((View) findViewById(R.id.ll_web),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				openFileChooser(uploadMsg);
			}

		});

		// Downloads are not saved here; the URL is handed to whatever app handles ACTION_VIEW for
		// it.
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}
		});
	}

	/**
	 * Once the page has history, the close button lets the user leave without stepping back
	 * through each page.
	 */
	protected void pageFinished(WebView view, String url) {

		if (mWebView.canGoBack()) {
			toolbar_tv_close.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event acts, so one press moves back one page; other keys and the up event
		// go to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request 101 is the album pick and request 102 is the camera; any other result code
		// answers the pending callback with null below.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 101:
				if (mIsAndroid5) {
					if (mUploadFileForAndroid5 != null) {
						// The album screen returns the picked file's path in the Images extra. The
						// callback is cleared whether or not a path came back.
						if (intent != null && intent.getExtras() != null) {
							String path = intent.getExtras().getString("Images");
							mUploadFileForAndroid5.onReceiveValue(new Uri[]{Uri.fromFile(new File(path))});
						}
						mUploadFileForAndroid5 = null;
					}
					
				} else {
					if (mUploadFile != null) {
						if (intent != null && intent.getExtras() != null) {
							String path = intent.getExtras().getString("Images");
							mUploadFile.onReceiveValue(Uri.fromFile(new File(path)));
						}
						mUploadFile = null;
					}
				}
				break;

			case 102:
				if (mIsAndroid5) {
					if (mUploadFileForAndroid5 != null) {
						// The camera gives no data when EXTRA_OUTPUT is set, so the known output
						// file is sent to the page instead.
						mUploadFileForAndroid5.onReceiveValue(new Uri[]{Uri.fromFile(new File(AppPaths.path
									+ LOCALIMGFILENAME))});		
						mUploadFileForAndroid5 = null;
					}
					
				} else {
					
					if (mUploadFile != null) {
						mUploadFile.onReceiveValue(Uri.fromFile(new File(AppPaths.path
								+ LOCALIMGFILENAME)));
						mUploadFile = null;

					}
				}
				break;

			}
		} else if (mUploadFileForAndroid5 != null) {
			// A cancelled pick still answers the page, so its next file input works.
			mUploadFileForAndroid5.onReceiveValue(null);
			mUploadFileForAndroid5 = null;
		} else if (mUploadFile != null) {
			mUploadFile.onReceiveValue(null);
			mUploadFile = null;
		}
	}

	// The user id and web token go only to pages of the app's own web server.
	private String userAgentFor(String url) {
		// Reads the server address from preferences on every call, so a changed setting applies
		// from the next navigation. If the stored value has no host, ownHost is null and the
		// default agent is used.
		String ownHost = Uri.parse(getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE)
				.getString(PreferenceKeys.KEY_SERVER_APP_WEB, "http://web6.app.example/")).getHost();
		// The URL's host is compared with the server's host, ignoring case. A URL on another host,
		// or with no host at all, gets the plain default agent.
		if (ownHost == null || !ownHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
			return mDefaultUserAgent;
		}
		// The result is the default agent followed by "/ddtdyy/", the user id, "/", and the token.
		// getWebToken is called with no extra data, so only the key and the id are hashed.
		return mDefaultUserAgent + "/ddtdyy/" + mUserId + "/" + getWebToken(mUserId);
	}

	/**
	 * Builds the hashed string as WEB_KEY followed by the id when the id is positive, then any
	 * extra strings. For example, id 42 with no data hashes WEB_KEY then "42", while id 0 hashes
	 * WEB_KEY alone.
	 */
	private String getWebToken(int userId, String... data) {
		StringBuffer sb = new StringBuffer();
		if (userId > 0) {
			sb.append(WEB_KEY + userId);
		} else {
			sb.append(WEB_KEY);
		}

		String result = null;
		for (String v : data) {
			sb.append(v);
		}
		result = DigestUtil.digest(sb.toString());
		return result;
	}

	/**
	 * Fetches share information for the current URL and person; it is started once from onCreate
	 * when mIsShare is true.
	 */
	private class getWebUrlInfoTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the UI thread and stores the response in fields that onPostExecute later
			// reads on the UI thread.
			mCxrRequestGetWebUrlInfoInfo = WebApi.getWebUrl(mUserId, mPersonId,
					mUrl);
			mWebUrlInfo = mCxrRequestGetWebUrlInfoInfo.getInfo();
			return (mCxrRequestGetWebUrlInfoInfo.resultCode);
		}

		@Override
		protected void onPostExecute(Integer resultCode) {
			// A positive result code marks success. Otherwise the share fields keep their empty
			// defaults and any existing popup stays; mShareNotice is never filled from the
			// response.
			if (resultCode > 0) {
				mShareTitle = mWebUrlInfo.getShareTitle();
				mShareDes = mWebUrlInfo.getShareDes();
				mSharePic = mWebUrlInfo.getSharePic();
				mShareUrl = mWebUrlInfo.getShareUrl();
				mSharePopWindow = new SharePopup(mContext, mUserId, mShareTitle,
						mShareDes, mSharePic, mShareUrl, mShareNotice, 0, 3);
			}
		}
	}

	/**
	 * Each public method here is callable by page scripts as a method of TDYYWebView; mContext is
	 * the activity passed in from showWebView.
	 */
	private class JsInterface {
		private Context mContext;
		public JsInterface(Context context) {
			this.mContext = context;
		}
		
		/**
		 * js跳转个人
		 * @param userid
		 */
		@JavascriptInterface 
		public void TDYYUserInfo(String userid){
			// A non-numeric id leaves 0, so the call does nothing; the tag and topic methods use
			// the same parse-then-check guard.
			int usrId = 0;
			try{
				usrId = Integer.parseInt(userid);
			}catch (NumberFormatException e){
				
			}
			if(usrId>0){
				Intent intent = new Intent(mContext,
						UserInfoActivity.class);
				intent.putExtra("PersonID", usrId);
				startActivity(intent);
			}
		}
		
		//js跳转个人信息编辑
		@JavascriptInterface
		public void TDYYUserMod(){
			Intent intent = new Intent(mContext,
					EditMyInfoActivity.class);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void TDYYUserJoin(){

		}
		
		/**
		 * js跳转话题标签
		 * @param tagid
		 */
		@JavascriptInterface
		public void TDYYTagInfo(String tagid,String title){
			int Tagid = 0;
			try{
				Tagid = Integer.parseInt(tagid);
			}catch (NumberFormatException e){
				
			}
			if(Tagid>0){
				Intent intent = new Intent(mContext,
						DynamicHotActivity.class);
				intent.putExtra("Tagid", Tagid);
				intent.putExtra("Title", title);
				startActivity(intent);
			}
		}
		
		/**
		 * js跳转到话题
		 * @param topicid
		 */
		@JavascriptInterface
		public void TDYYTopicInfo(String topicid){
			int id = 0;
			try{
				id = Integer.parseInt(topicid);
			}catch (NumberFormatException e){
				
			}
			
			if(id>0){
				Intent intent = new Intent(mContext,
						DynamicDetailActivity.class);
				intent.putExtra("Show_type", 0);
				intent.putExtra("TopicId", id);
				startActivity(intent);
			}
		}
		
		// The page calls in on the WebView's own thread; popups show on the UI thread.
		@JavascriptInterface
		public void TDYYWebShare(){
			// Popups must be shown on the UI thread, so the work is posted there; the share popup
			// is reused if one exists.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mSharePopWindow == null) {
						mSharePopWindow = new SharePopup(mContext, mUserId, mShareTitle,
								mShareDes, mSharePic, mShareUrl, mShareNotice,
								0, 3);
					}
					mSharePopWindow.showAtLocation((View) findViewById(R.id.ll_web), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});

		}
		
		@JavascriptInterface
		public void TDYYTopicAdd(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A new popup is built on each call, unlike the share popup, which is reused.
					mDynamicPopupWindow = new DynamicSelectDialog(mContext, false, mDynamicItemsOnClick);
					mDynamicPopupWindow.showAtLocation((View) findViewById(R.id.ll_web),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});
		}
		
		@JavascriptInterface
		public void TDYYShop(){
			Intent intent = new Intent(mContext,ShowGoodsActivity.class);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void TDYYGoods(String goodsid){
			Intent intent = new Intent(mContext,GoodsDetailActivity.class);
			// Unlike the other id methods, a bad id still opens the goods screen, with GoodsID 0.
			int gid = 0;
			try {
				gid = Integer.parseInt(goodsid);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			intent.putExtra("GoodsID", gid);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void TDYYBuy(){
			Intent intent = new Intent(mContext,MyGoodsDetailActivity.class);
			intent.putExtra("TypeId", 1);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void TDYYBBSTopicInfo(String topicid){
			int id = 0;
			try{
				id = Integer.parseInt(topicid);
			}catch (NumberFormatException e){
				
			}
			
			if(id>0){
				Intent intent = new Intent(mContext,
						DynamicDetailActivity.class);
				// Show_type 1 here, against 0 in TDYYTopicInfo, is the only difference between the
				// two topic entry points.
				intent.putExtra("Show_type", 1);
				intent.putExtra("TopicId", id);
				startActivity(intent);
			}
		}
	}

}
