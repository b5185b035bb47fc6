/*
 * Shows moderation controls for one topic and one person, whose ids come from the launching
 * intent, and sends each chosen action to the server. onCreate finds the views, wires the row
 * listeners and then starts AdminLoadTask, which fetches the current flags and draws the checked
 * or unchecked icons. A tap stores its action in the shared field currentAction and then either
 * runs AdminActionTask at once or first asks for confirmation in showActionDialog. On success the
 * task flips the matching local 0/1 state and its icon. Both tasks write the same progressDialog
 * field.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.AdminInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.popup.WheelSelectDialog;

@TargetApi(11)
public class AdminActivity extends BaseActivity {
    private TextView toolbarTitle;
    private ImageView leftButton;

    /**
     * Read once from the intent in onCreate, with defaults of 0 for the topic, 1 for the person
     * and 0 for the show type, and sent with every load and action request.
     */
    private int topicId;
    private int personId;
    private int showType;
    /**
     * Set only by the wheel selection, as the selected index plus one, and read in the background
     * when the mark-hot request is sent.
     */
    private int hotDays;

    private Dialog progressDialog;
    private RelativeLayout topicDeleteLayout, markAdvLayout, forbidReplyLayout, forbidTopicLayout, gagLayout,warningLayout,frozenLayout;
    private RelativeLayout markHotLayout;//标为精华
    private RelativeLayout reviewPassLayout,reviewRefuseLayout;
    private ImageView markAdvIcon, forbidReplyIcon, forbidTopicIcon, gagIcon;
    private ImageView reviewPassIcon,reviewRefuseIcon;
    private EditText gagInput;
    /**
     * Text sent as the action argument for every action except mark-hot and review; it is filled
     * from the gag input when enabling a gag and set to empty when lifting one, and otherwise
     * keeps its last value.
     */
    private String gagDays = "";
    private CxrRequestInfo<String> actionRequest;

    private CxrRequestInfo<AdminInfo> adminInfoRequest;

    /**
     * Written by each row's click listener and read later by the confirm button of
     * showActionDialog, so a confirmation runs whichever action was chosen last.
     */
    private int currentAction = ACTION_NONE;//标定当前动作
    private static int ACTION_NONE = 0;
    /**
     * Sent as the review argument string, "-1" or "1"; a loaded value of 0 means neither review
     * option is selected.
     */
    private static int REVIEW_REFUSE=-1;// 不通过审核
    private static int REVIEW_PASS=1;// 通过审核
    /**
     * These codes go to the server as actionType, and every action uses the same
     * WebApi.deleteTopicAdmin call.
     */
    private static int ACTION_DELETE_DYNAMIC = 0;
    private static int ACTION_MARK_ADV = 1;
    private static int ACTION_FORBID_REPLY = 2;
    private static int ACTION_FORBID_TOPIC = 3;
    private static int ACTION_GAG = 4;
    private static int ACTION_WARNING = 5;//警告
    private static int ACTION_FROZEN = 6;//冻结账号
    private static int ACTION_MARK_HOT = 7;//标为精华
    private static int ACTION_REVIEW = 8;//审核

    /**
     * Each flag starts at 0 and is overwritten by AdminLoadTask; until that load succeeds, taps
     * behave as if nothing were set.
     */
    private int markAdvState = 0;//标识：0为非状态，1为状态（后同）
    private int forbidReplyState = 0;//禁止回复
    private int forbidTopicState = 0;//禁止发主题
    private int gagState = 0;//禁言
    private int reviewState=0;//审核
    /**
     * Copy of the review state as loaded, used to restore the icons and reviewState when a review
     * request fails.
     */
    private int loadedReviewState = 0;//加载时的审核状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        topicId = getIntent().getIntExtra("TopicId", 0);
        personId = getIntent().getIntExtra("PersonID", 1);
        showType = getIntent().getIntExtra("Show_type", 0);
        initViews();
        setListeners();
        // Runs after the listeners are attached, so the rows can be tapped while the load is still
        // in progress.
        new AdminLoadTask().execute();
    }

    private void initViews() {
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        leftButton = (ImageView) findViewById(R.id.toolbar_iv_left);
        leftButton.setVisibility(View.VISIBLE);
        toolbarTitle.setText(R.string.admin);

        topicDeleteLayout = (RelativeLayout) findViewById(R.id.rl_topic_delete);
        markAdvLayout = (RelativeLayout) findViewById(R.id.rl_mark_adv);
        forbidReplyLayout = (RelativeLayout) findViewById(R.id.rl_forbid_reply);
        forbidTopicLayout = (RelativeLayout) findViewById(R.id.rl_forbid_topic);
        gagLayout = (RelativeLayout) findViewById(R.id.rl_gag);
        warningLayout=(RelativeLayout)findViewById(R.id.rl_admin_warning);
        frozenLayout=(RelativeLayout)findViewById(R.id.rl_admin_frozen);
        markHotLayout=(RelativeLayout)findViewById(R.id.rl_mark_hot);
        reviewPassLayout=(RelativeLayout)findViewById(R.id.rl_review_pass);
        reviewRefuseLayout=(RelativeLayout)findViewById(R.id.rl_review_refuse);

        markAdvIcon = (ImageView) findViewById(R.id.iv_mark_adv);
        forbidReplyIcon = (ImageView) findViewById(R.id.iv_forbid_reply);
        forbidTopicIcon = (ImageView) findViewById(R.id.iv_forbid_topic);
        gagIcon = (ImageView) findViewById(R.id.iv_gag);

        gagInput = (EditText) findViewById(R.id.et_gag);
        reviewPassIcon=(ImageView)findViewById(R.id.iv_review_pass);
        reviewRefuseIcon=(ImageView)findViewById(R.id.iv_review_refuse);
    }

    private void setListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back arrow builds a back key-down event and passes it to onKeyDown,
                // so it does whatever the hardware back key does.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });

        // 删除帖子
        topicDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting always asks for confirmation first.
                currentAction = ACTION_DELETE_DYNAMIC;
                showActionDialog();
            }
        });

        // 标记广告
        markAdvLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentAction = ACTION_MARK_ADV;
                // Marking as an ad switches in either direction with no confirmation.
                new AdminActionTask(currentAction).execute();
            }
        });

        // 禁止回复
        forbidReplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentAction = ACTION_FORBID_REPLY;
                // Confirmation is asked only when switching on; lifting the restriction sends the
                // request at once.
                if (forbidReplyState == 0) {
                    showActionDialog();
                } else {
                    new AdminActionTask(currentAction).execute();
                }
            }
        });

        // 禁止发主题
        forbidTopicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentAction = ACTION_FORBID_TOPIC;
                if (forbidTopicState == 0) {
                    showActionDialog();
                } else {
                    new AdminActionTask(currentAction).execute();
                }
            }
        });

        // 禁言
        gagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentAction = ACTION_GAG;
                if (gagState == 0) {
                    // The day count is read only when enabling a gag. Empty input shows a toast
                    // and no dialog opens, and any other text is sent unchanged.
                    gagDays = gagInput.getText().toString();
                    if (TextUtils.isEmpty(gagDays)) {
                        CommonUtils.showToast(mContext, R.string.please_input_gag_day);
                    } else {
                        showActionDialog();
                    }
                } else {
                    // Lifting a gag sends an empty day count.
                    gagDays = "";
                    new AdminActionTask(currentAction).execute();
                }
            }
        });

        // 警告
        warningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Warning and freezing always confirm first. onPostExecute has no branch for
                // either, so success only shows the server message.
                currentAction = ACTION_WARNING;
                showActionDialog();
            }
        });

        // 冻结账号
        frozenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentAction = ACTION_FROZEN;
                showActionDialog();
            }
        });

        // 标为精华
        markHotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentAction = ACTION_MARK_HOT;
                // The wheel dialog reports a zero-based index. hotDays is set before the task is
                // created, and doInBackground reads the field when it runs.
                new WheelSelectDialog(mContext, new WheelSelectDialog.SelectCallback() {
                    @Override
                    public void onSelect(int selected) {
                        // Index 0 becomes 1 day; for example, the third entry (index 2) sends "3".
                        hotDays = selected + 1;
                        new AdminActionTask(currentAction).execute();
                    }
                }).showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // 审计通过
        reviewPassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentAction = ACTION_REVIEW;
                // doInBackground reads this field and sends it as the string "1".
                reviewState=REVIEW_PASS;
                // Icons are set before the request returns. If the request fails, onPostExecute
                // restores the loaded review state.
                reviewPassIcon.setImageResource(R.drawable.ico_checked);
                reviewRefuseIcon.setImageResource(R.drawable.ico_unchecked);
                new AdminActionTask(currentAction).execute();
                // Both review rows are disabled after either is tapped and enabled again only if
                // the request fails, so one decision is applied per opening of this screen.
                reviewPassLayout.setEnabled(false);
                reviewRefuseLayout.setEnabled(false);
            }
        });
        // 审计不通过
        reviewRefuseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentAction = ACTION_REVIEW;
                // Sent as the string "-1".
                reviewState=REVIEW_REFUSE;
                reviewPassIcon.setImageResource(R.drawable.ico_unchecked);
                reviewRefuseIcon.setImageResource(R.drawable.ico_checked);
                new AdminActionTask(currentAction).execute();
                reviewPassLayout.setEnabled(false);
                reviewRefuseLayout.setEnabled(false);
            }
        });
    }

    /**
     * The message depends on currentAction. The method is called only for delete, forbid reply,
     * forbid topic, gag, warning and freeze, and each of these has a message here.
     */
    private void showActionDialog() {
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        if (currentAction == ACTION_DELETE_DYNAMIC) {
            builder.setMessage(R.string.dialog_delete_dynamic);
        } else if (currentAction == ACTION_FORBID_REPLY) {
            builder.setMessage(R.string.dialog_forbid_reply);
        } else if (currentAction == ACTION_FORBID_TOPIC) {
            builder.setMessage(R.string.dialog_forbid_topic);
        } else if (currentAction == ACTION_GAG) {
            builder.setMessage(R.string.dialog_gag);
        }
        else if (currentAction == ACTION_WARNING) {
            builder.setMessage(R.string.dialog_admin_warning);
        }
        else if (currentAction == ACTION_FROZEN) {
            builder.setMessage(R.string.dialog_admin_frozen);
        }
        builder.setTitle(R.string.tip).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The task receives currentAction as it is at confirmation time; cancelling
                // changes no state.
                new AdminActionTask(currentAction).execute();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 删帖等操作任务
     */
    private class AdminActionTask extends AsyncTask<String, Integer, Integer> {
        /**
         * Fixed when the task is built, so the branch choice in doInBackground and onPostExecute
         * is not changed by later taps. hotDays, reviewState and gagDays, however, are read from
         * the fields when the background work runs.
         */
        private int actionType = 0;

        public AdminActionTask(int actionType) {
            this.actionType = actionType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Overwrites the shared field, so the dismiss call in onPostExecute acts on whichever
            // dialog was stored last.
            progressDialog = CommonUtils.showLoadingDialog(mContext);
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Picks the argument string by action: mark-hot sends the day count (hotDays 3 gives
            // "3"), review sends "1" or "-1", and all other actions send gagDays.
            if (actionType == ACTION_MARK_HOT) {
                actionRequest = WebApi.deleteTopicAdmin(mUserId, topicId + "", personId, actionType, hotDays+"", "",showType);
            }else if (actionType == ACTION_REVIEW) {
                actionRequest = WebApi.deleteTopicAdmin(mUserId, topicId + "", personId, actionType, reviewState+"", "",showType);
            }
            else {
                actionRequest = WebApi.deleteTopicAdmin(mUserId, topicId + "", personId, actionType, gagDays, "",showType);
            }
            // A result code above 0 is treated as success in onPostExecute.
            return actionRequest.resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dismissal sits inside a try block so that an exception there cannot skip the
            // result handling below.
            try {
                CommonUtils.dismissDialog(progressDialog, AdminActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result > 0) {
                // The server message is shown only when it is not an empty string, on success and
                // on failure alike.
                if (!"".equals(actionRequest.resultDes)) {
                    CommonUtils.showToast(mContext, actionRequest.resultDes);
                }
                // Delete hands RESULT_OK and Rescode 1 back to the caller but does not finish this
                // screen.
                if (actionType == ACTION_DELETE_DYNAMIC) {
                    Intent intent = new Intent();
                    intent.putExtra("Rescode",1);
                    setResult(Activity.RESULT_OK, intent);
                } else if (actionType == ACTION_MARK_ADV) {
                    // Math.abs(state - 1) maps 0 to 1 and 1 to 0; a loaded value such as 2 would
                    // become 1.
                    markAdvState = Math.abs(markAdvState - 1);
                    if (markAdvState == 0) {
                        markAdvIcon.setImageResource(R.drawable.ico_unchecked);
                    } else {
                        markAdvIcon.setImageResource(R.drawable.ico_checked);
                    }
                } else if (actionType == ACTION_FORBID_REPLY) {
                    forbidReplyState = Math.abs(forbidReplyState - 1);
                    if (forbidReplyState == 0) {
                        forbidReplyIcon.setImageResource(R.drawable.ico_unchecked);
                    } else {
                        forbidReplyIcon.setImageResource(R.drawable.ico_checked);
                    }
                } else if (actionType == ACTION_FORBID_TOPIC) {
                    forbidTopicState = Math.abs(forbidTopicState - 1);
                    if (forbidTopicState == 0) {
                        forbidTopicIcon.setImageResource(R.drawable.ico_unchecked);
                    } else {
                        forbidTopicIcon.setImageResource(R.drawable.ico_checked);
                    }
                } else if (actionType == ACTION_GAG) {
                    gagState = Math.abs(gagState - 1);
                    if (gagState == 0) {
                        gagIcon.setImageResource(R.drawable.ico_unchecked);
                    } else {
                        gagIcon.setImageResource(R.drawable.ico_checked);
                    }
                }
            } else {
                if (!"".equals(actionRequest.resultDes)) {
                    CommonUtils.showToast(mContext, actionRequest.resultDes);
                }
                // Only review needs a rollback, because it is the only action that changes icons
                // before the request returns; after other failures the state and icons were never
                // changed.
                if (actionType == ACTION_REVIEW) {
                    reviewState = loadedReviewState;
                    reviewPassIcon.setImageResource(reviewState == REVIEW_PASS ? R.drawable.ico_checked : R.drawable.ico_unchecked);
                    reviewRefuseIcon.setImageResource(reviewState == REVIEW_REFUSE ? R.drawable.ico_checked : R.drawable.ico_unchecked);
                    reviewPassLayout.setEnabled(true);
                    reviewRefuseLayout.setEnabled(true);
                }
            }
        }
    }

    /**
     * Runs once from onCreate and fills the state fields that the action listeners and
     * AdminActionTask depend on.
     */
    private class AdminLoadTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CommonUtils.showLoadingDialog(mContext);
        }

        @Override
        protected Integer doInBackground(String... strings) {
            adminInfoRequest = WebApi.getTopicAdmin(mUserId, topicId, personId,showType);
            return adminInfoRequest.resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                CommonUtils.dismissDialog(progressDialog, AdminActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The server message is shown whether or not the load succeeded.
            if (!"".equals(adminInfoRequest.resultDes)) {
                CommonUtils.showToast(mContext, adminInfoRequest.resultDes);
            }
            // On failure the state fields stay 0 and the icons keep whatever the layout defines.
            if (result > 0) {
                AdminInfo adminInfo = adminInfoRequest.getInfo();
                markAdvState = adminInfo.getIsMarkAdv();
                forbidReplyState = adminInfo.getIsForbidReply();
                forbidTopicState = adminInfo.getIsForbidTopic();
                gagState = adminInfo.getIsGag();
                reviewState= adminInfo.getIsReview();
                // Records the server value so that a failed review request can return to it.
                loadedReviewState = reviewState;

                // review审核
                if (reviewState == 0) {
                    reviewPassIcon.setImageResource(R.drawable.ico_unchecked);
                    reviewRefuseIcon.setImageResource(R.drawable.ico_unchecked);
                } else if (reviewState == -1) {
                    reviewPassIcon.setImageResource(R.drawable.ico_unchecked);
                    reviewRefuseIcon.setImageResource(R.drawable.ico_checked);
                } else if (reviewState==1) {
                    reviewPassIcon.setImageResource(R.drawable.ico_checked);
                    reviewRefuseIcon.setImageResource(R.drawable.ico_unchecked);
                }

                // 标记广告
                if (markAdvState == 0) {
                    markAdvIcon.setImageResource(R.drawable.ico_unchecked);
                } else {
                    markAdvIcon.setImageResource(R.drawable.ico_checked);
                }
                // 禁止回复状态
                if (forbidReplyState == 0) {
                    forbidReplyIcon.setImageResource(R.drawable.ico_unchecked);
                } else {
                    forbidReplyIcon.setImageResource(R.drawable.ico_checked);
                }
                // 禁止发主题
                if (forbidTopicState == 0) {
                    forbidTopicIcon.setImageResource(R.drawable.ico_unchecked);
                } else {
                    forbidTopicIcon.setImageResource(R.drawable.ico_checked);
                }
                // 禁言状态
                if (gagState == 0) {
                    gagIcon.setImageResource(R.drawable.ico_unchecked);
                } else {
                    gagIcon.setImageResource(R.drawable.ico_checked);
                }
            }
        }
    }
}
