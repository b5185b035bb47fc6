/*
 * Lets the user write an article with a required title, up to ten text paragraphs and up to ten
 * pictures, then uploads the pictures and publishes it. Tapping a picture slot stores that slot's
 * index in picIndex and opens a camera-or-album popup. When permission is granted, the chosen
 * activity starts, and onActivityResult saves the returned path into picPaths at that index and
 * shows it. Publishing checks the input, then uploadImages works through the ten slots in order,
 * with each upload's callback starting the next slot. Finally PublishTask sends the title, the
 * comma-joined keys, widths and heights, and the ten paragraphs on a background thread.
 */
package com.calretor.tuodanyy.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.BitmapUtil;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.RequestSigner;
import com.calretor.tuodanyy.view.popup.PhotoSelectDialog;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class AddNewsArticleActivity extends BaseActivity {
    private ImageView backButton;
    private TextView publishButton;
    private TextView toolbarTitle;

    private EditText titleEdit;
    private EditText paragraph1Edit;
    private EditText paragraph2Edit;
    private EditText paragraph3Edit;
    private EditText paragraph4Edit;
    private EditText paragraph5Edit;
    private EditText paragraph6Edit;
    private EditText paragraph7Edit;
    private EditText paragraph8Edit;
    private EditText paragraph9Edit;
    private EditText paragraph10Edit;
    private ImageView picView1;
    private ImageView picView2;
    private ImageView picView3;
    private ImageView picView4;
    private ImageView picView5;
    private ImageView picView6;
    private ImageView picView7;
    private ImageView picView8;
    private ImageView picView9;
    private ImageView picView10;

    /**
     * Path of the picture most recently taken or picked. For the camera it is set before the
     * capture starts, and refreshPicView copies it into picPaths at the current slot.
     */
    private String currentImagePath = "";
    private String title = "";
    private String paragraph1Text = "";
    private String paragraph2Text = "";
    private String paragraph3Text = "";
    private String paragraph4Text = "";
    private String paragraph5Text = "";
    private String paragraph6Text = "";
    private String paragraph7Text = "";
    private String paragraph8Text = "";
    private String paragraph9Text = "";
    private String paragraph10Text = "";

    /**
     * Zero-based slot (0–9) whose picture is being chosen. Each slot's click listener sets it
     * before the popup opens, and refreshPicView reads it once the picker returns.
     */
    private int picIndex = 0;
    /**
     * Local file path for each slot. A null or empty entry means the slot has no picture and is
     * skipped when uploading. Entry i belongs to picView(i+1).
     */
    private String[] picPaths = new String[10];

    /**
     * Filled by uploadImages with one entry per slot separated by commas, left empty for unused
     * slots. Ten slots therefore always give nine commas; for example, pictures in slots 0 and 2
     * give "k0,,k2,,,,,,,". The width and height builders below follow the same layout.
     */
    private StringBuilder imageUrls = new StringBuilder();
    private StringBuilder imageWidths = new StringBuilder();
    private StringBuilder imageHeights = new StringBuilder();
    private UploadManager uploadManager;
    /**
     * Slot being uploaded right now. uploadImages and its upload callback move it forward, and it
     * is reset to 0 when an upload fails or a new publish starts.
     */
    private int uploadIndex = 0;
    private ProgressDialog progressDialog;
    /**
     * Server reply from the last addNews call. It is written on the background thread and read
     * later in showResult on the main thread.
     */
    private CxrRequestInfo<String> publishResult;

    /**
     * One listener shared by every PhotoSelectDialog this screen creates; it chooses the action
     * from the id of the row that was tapped.
     */
    private View.OnClickListener popupClickListener = null;
    private PhotoSelectDialog popupWindow;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_news_article);
        initViews();
        bindListeners();
        // Upload client used by uploadImages for every picture in a publish.
        uploadManager = CommonUtils.newUploadManager();
    }

    private void initViews() {
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.news_pic_and_article);
        backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
        backButton.setVisibility(View.VISIBLE);
        publishButton = (TextView) findViewById(R.id.toolbar_tv_right);
        publishButton.setTextColor(getResources().getColor(R.color.white_trans_0_8));
        publishButton.setText(R.string.publish);
        publishButton.setVisibility(View.VISIBLE);

        titleEdit = (EditText) findViewById(R.id.et_title);
        paragraph1Edit = (EditText) findViewById(R.id.et_paragraph_1);
        paragraph2Edit = (EditText) findViewById(R.id.et_paragraph_2);
        paragraph3Edit = (EditText) findViewById(R.id.et_paragraph_3);
        paragraph4Edit = (EditText) findViewById(R.id.et_paragraph_4);
        paragraph5Edit = (EditText) findViewById(R.id.et_paragraph_5);
        paragraph6Edit = (EditText) findViewById(R.id.et_paragraph_6);
        paragraph7Edit = (EditText) findViewById(R.id.et_paragraph_7);
        paragraph8Edit = (EditText) findViewById(R.id.et_paragraph_8);
        paragraph9Edit = (EditText) findViewById(R.id.et_paragraph_9);
        paragraph10Edit = (EditText) findViewById(R.id.et_paragraph_10);

        picView1 = (ImageView) findViewById(R.id.iv_pic_1);
        picView2 = (ImageView) findViewById(R.id.iv_pic_2);
        picView3 = (ImageView) findViewById(R.id.iv_pic_3);
        picView4 = (ImageView) findViewById(R.id.iv_pic_4);
        picView5 = (ImageView) findViewById(R.id.iv_pic_5);
        picView6 = (ImageView) findViewById(R.id.iv_pic_6);
        picView7 = (ImageView) findViewById(R.id.iv_pic_7);
        picView8 = (ImageView) findViewById(R.id.iv_pic_8);
        picView9 = (ImageView) findViewById(R.id.iv_pic_9);
        picView10 = (ImageView) findViewById(R.id.iv_pic_10);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the toolbar arrow through the same onKeyDown path as a hardware back
                // press.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });

        picView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each slot listener stores its own index before opening the popup, so the result
                // that comes back later goes to this slot.
                picIndex = 0;
                showPicPopup(v);
            }
        });
        picView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picIndex = 1;
                showPicPopup(v);
            }
        });
        picView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picIndex = 2;
                showPicPopup(v);
            }
        });
        picView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picIndex = 3;
                showPicPopup(v);
            }
        });
        picView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picIndex = 4;
                showPicPopup(v);
            }
        });
        picView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picIndex = 5;
                showPicPopup(v);
            }
        });
        picView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picIndex = 6;
                showPicPopup(v);
            }
        });
        picView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picIndex = 7;
                showPicPopup(v);
            }
        });
        picView9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picIndex = 8;
                showPicPopup(v);
            }
        });
        picView10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picIndex = 9;
                showPicPopup(v);
            }
        });

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the title decides whether publishing can go ahead. It is not trimmed here,
                // while the paragraphs below are.
                title = titleEdit.getText().toString();
                if (!TextUtils.isEmpty(title)) {
                    paragraph1Text = paragraph1Edit.getText().toString().trim();
                    paragraph2Text = paragraph2Edit.getText().toString().trim();
                    paragraph3Text = paragraph3Edit.getText().toString().trim();
                    paragraph4Text = paragraph4Edit.getText().toString().trim();
                    paragraph5Text = paragraph5Edit.getText().toString().trim();
                    paragraph6Text = paragraph6Edit.getText().toString().trim();
                    paragraph7Text = paragraph7Edit.getText().toString().trim();
                    paragraph8Text = paragraph8Edit.getText().toString().trim();
                    paragraph9Text = paragraph9Edit.getText().toString().trim();
                    paragraph10Text = paragraph10Edit.getText().toString().trim();

                    // Besides the title, at least one non-empty paragraph or one chosen picture is
                    // required; otherwise a toast is shown and nothing is sent.
                    boolean haveImage = false;
                    for (String item : picPaths) {
                        if (!TextUtils.isEmpty(item)) {
                            haveImage = true;
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(paragraph1Text) && TextUtils.isEmpty(paragraph2Text)
                            && TextUtils.isEmpty(paragraph3Text) && TextUtils.isEmpty(paragraph4Text)
                            && TextUtils.isEmpty(paragraph5Text) && TextUtils.isEmpty(paragraph6Text)
                            && TextUtils.isEmpty(paragraph7Text) && TextUtils.isEmpty(paragraph8Text)
                            && TextUtils.isEmpty(paragraph9Text) && TextUtils.isEmpty(paragraph10Text) && !haveImage) {
                        CommonUtils.showToast(mContext, R.string.please_input_paragraph_pic);
                        return;
                    }

                    // Not cancelable. It stays up until an upload fails or showResult dismisses
                    // it.
                    progressDialog = CommonUtils.showProgressDialog(mContext, getString(R.string.being_sending), false);
                    // Every publish starts again at slot 0 with empty key and size lists.
                    uploadIndex = 0;
                    imageUrls.setLength(0);
                    imageWidths.setLength(0);
                    imageHeights.setLength(0);
                    // Starts the chain at slot 0. Control comes back through upload callbacks, not
                    // through this call returning.
                    uploadImages();
                } else {
                    CommonUtils.showToast(mContext, R.string.please_input_title);
                }
            }
        });

        popupClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                switch (v.getId()) {
                case R.id.ll_camera:
                    // The camera option first asks for the CAMERA permission; if it is denied,
                    // nothing further happens.
                    Acp.getInstance(mContext).request(
                            new AcpOptions.Builder().setPermissions(new String[]{Manifest.permission.CAMERA})
                                    .setDeniedMessage(mContext.getString(R.string.denied_msg_camera))
                                    .setRationalMessage(mContext.getString(R.string.ration_msg_camera)).build(),
                            new AcpListener() {
                                @Override
                                public void onGranted() {
                                    // Creates the pictures directory if needed and an empty .png
                                    // file with a random UUID name there. The camera app writes
                                    // the capture into this file through EXTRA_OUTPUT, so
                                    // currentImagePath already points at the picture when request
                                    // 102 returns.
                                    File file = new File(AppPaths.picPath);
                                    if (!file.exists()) {
                                        file.mkdirs();
                                    }
                                    String imageUrl = UUID.randomUUID().toString() + ".png";
                                    currentImagePath = AppPaths.picPath + imageUrl;
                                    File newFile = new File(currentImagePath);
                                    try {
                                        // Errors here are swallowed; if the file still does not
                                        // exist, the check below just skips launching the camera.
                                        newFile.createNewFile();
                                    } catch (Exception e) {
                                    }
                                    if (newFile.exists()) {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));
                                        // Request code 102 tells onActivityResult that this was a
                                        // camera capture.
                                        startActivityForResult(intent, 102);
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions) {
                                }
                            });
                    break;
                case R.id.ll_photo:
                    Acp.getInstance(mContext).request(
                            new AcpOptions.Builder().setPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                                    .setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
                                    .setRationalMessage(mContext.getString(R.string.ration_msg_storage)).build(),
                            new AcpListener() {
                                @Override
                                public void onGranted() {
                                    // Opens the in-app album in single-picture mode
                                    // ("IsSelectPic"). It returns under request 101 with the
                                    // chosen path in the "Images" extra.
                                    Intent intent = new Intent(mContext, AlbumImageGridActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("IsSelectPic", true);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 101);
                                }

                                @Override
                                public void onDenied(List<String> permissions) {
                                }
                            });
                    break;
                default:
                    break;
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled capture or pick leaves picPaths unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 101:
                if (data != null && data.getExtras() != null) {
                    // If the album returns no extras, currentImagePath keeps its previous value,
                    // and that value is what refreshPicView then puts into the slot.
                    currentImagePath = data.getExtras().getString("Images");
                }
                refreshPicView();
                break;
            case 102:
                // The camera has already written into currentImagePath, so only the slot needs
                // updating.
                refreshPicView();
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showPicPopup(View view) {
        // Hides the soft keyboard, then shows the chooser anchored at the bottom centre of the
        // window.
        CommonUtils.hideSoftInput(this);
        // A new dialog is made on every tap. popupWindow keeps the latest one so
        // popupClickListener can dismiss it before acting.
        popupWindow = new PhotoSelectDialog(mContext, popupClickListener);
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void refreshPicView() {
        // Chooses the ImageView for picIndex; index 0 keeps this default of picView1.
        ImageView imageView = picView1;
        if (picIndex == 1) {
            imageView = picView2;
        } else if (picIndex == 2) {
            imageView = picView3;
        } else if (picIndex == 3) {
            imageView = picView4;
        } else if (picIndex == 4) {
            imageView = picView5;
        } else if (picIndex == 5) {
            imageView = picView6;
        } else if (picIndex == 6) {
            imageView = picView7;
        } else if (picIndex == 7) {
            imageView = picView8;
        } else if (picIndex == 8) {
            imageView = picView9;
        } else if (picIndex == 9) {
            imageView = picView10;
        }

        // Recording the path here is what makes the slot count in the publish check and in
        // uploadImages.
        picPaths[picIndex] = currentImagePath;

        // Loads the file as a bitmap with no fade animation and no Glide transformation applied.
        Glide.with(mContext).load(currentImagePath).asBitmap().dontAnimate().dontTransform().into(imageView);
    }

    // Uploads the ten picture slots one after another, collecting comma-separated
    // keys and sizes (empty for unused slots), then publishes the article
    private void uploadImages() {
        // Handles one slot per call. An empty slot recurses straight away; a filled slot goes on
        // from the upload callback. For example, with pictures only in slots 1 and 9, the calls
        // are: slot 0 adds ",", slot 1 uploads and adds "k1,", slots 2–8 each add ",", and slot 9
        // uploads and adds "k9" with no trailing comma.
        final String picPath = picPaths[uploadIndex];
        if (TextUtils.isEmpty(picPath)) {
            // Slots 0–8 add a trailing separator. Slot 9 adds nothing and ends the chain by
            // starting PublishTask.
            if (uploadIndex < 9) {
                imageUrls.append(",");
                imageWidths.append(",");
                imageHeights.append(",");
                uploadIndex++;
                uploadImages();
            } else {
                new PublishTask().execute();
            }
        } else {
            // Scales the picture to the configured width and JPEG-compresses it at the configured
            // quality. The scaled bitmap's width and height, not the original file's, are what get
            // recorded.
            final Bitmap bitmap = BitmapUtil.loadScaledToWidth(picPath, CommonUtils.getPicSize(MyApplication.getInstance()
                    .getApplicationContext()));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, CommonUtils.getPicPress(MyApplication.getInstance()
                    .getApplicationContext()), baos);
            // The storage key is a request id made from the user id with ".jpg" added. The key
            // passed back to complete is the one stored in imageUrls.
            uploadManager.put(baos.toByteArray(), RequestSigner.generateRequestId(mUserId) + ".jpg",
                    RequestSigner.getUpToken(mContext), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // The callback appends this slot's key and size only after a
                            // successful upload, and only then moves on to the next slot.
                            if (info.isOK()) {
                                if (uploadIndex < 9) {
                                    imageUrls.append(key).append(",");
                                    imageWidths.append(bitmap.getWidth()).append(",");
                                    imageHeights.append(bitmap.getHeight()).append(",");
                                    uploadIndex++;
                                    uploadImages();
                                } else {
                                    imageUrls.append(key);
                                    imageWidths.append(bitmap.getWidth());
                                    imageHeights.append(bitmap.getHeight());
                                    new PublishTask().execute();
                                }
                            } else {
                                // On failure the chain stops and nothing is published. The upload
                                // error is toasted and the progress dialog closed; the partly
                                // filled builders are cleared when the next publish starts.
                                uploadIndex = 0;
                                CommonUtils.showToast(mContext, info.error);
                                try {
                                    // Errors while dismissing are only printed, so the failure
                                    // path still finishes.
                                    CommonUtils.dismissDialog(progressDialog, AddNewsArticleActivity.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, null);
        }
    }

    /**
     * Runs addNews off the main thread and handles the reply on the main thread. It is started
     * without parameters, and the params are not passed to addNews.
     */
    private class PublishTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... params) {
            return publish(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        protected Integer publish(String... params) {
            // Sends the title and paragraph fields captured on the publish click, plus the three
            // builders completed by uploadImages.
            publishResult = WebApi.addNews(mUserId, title, imageUrls.toString(), imageWidths.toString(),
                    imageHeights.toString(), paragraph1Text, paragraph2Text, paragraph3Text, paragraph4Text,
                    paragraph5Text, paragraph6Text, paragraph7Text, paragraph8Text, paragraph9Text, paragraph10Text);
            return publishResult.resultCode;
        }

        protected void showResult(Integer result) {
            // Skipped entirely while the activity is finishing, so no dialog or toast is shown on
            // a closing screen.
            if (!isFinishing()) {
                try {
                    CommonUtils.dismissDialog(progressDialog, AddNewsArticleActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A positive code shows the server message in a dialog whose button closes the
                // screen, -999 shows a connection error toast, and any other code toasts the
                // message. An empty message shows nothing in the first and last cases.
                if (result > 0) {
                    if (!"".equals(publishResult.resultDes))
                        showErrorDialog(publishResult.resultDes);
                } else if (result == -999)
                    CommonUtils.showToast(mContext, R.string.connct_error);
                else if (!"".equals(publishResult.resultDes))
                    CommonUtils.showToast(mContext, publishResult.resultDes);
            }
        }
    }

    private void showErrorDialog(String msg) {
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(msg).setTitle(R.string.tip).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Confirming also finishes the activity; setCancelable(false) stops back or an
                // outside touch from dismissing it without that.
                finish();
            }
        }).setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
