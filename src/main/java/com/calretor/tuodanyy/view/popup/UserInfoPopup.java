/*
 * Popup that shows a live-room user's profile card, filled from the server after the popup is
 * built. The constructor stores the target user and room, reads the viewer's own id from the
 * userinfo preferences, binds views and listeners, then starts LoadUserInfoTask. The task fetches
 * through WebApi.getLiveUserInfo on a background thread into the shared requestResult and userInfo
 * fields. showResult then fills the card on the UI thread. The at, admin and report actions are
 * bound only after a positive result. The at and admin actions report to the caller's
 * UserActionListener.
 */
package com.calretor.tuodanyy.view.popup;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.ReportUserActivity;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class UserInfoPopup extends BasePopupWindow {
    private ImageView headImage;
    private ImageView headNo1Image;
    private ImageView headNo2Image;
    private ImageView headNo3Image;
    private ImageView exitButton;
    private TextView levelText;
    private TextView nicknameText;
    private TextView userIdText;
    private TextView carModelText;
    private TextView charmText;
    private TextView fansText;
    private TextView attentionText;
    private TextView liveAttentionText;
    private TextView atText;
    private TextView adminText;
    private TextView reportText;
    private LinearLayout operationLayout;
    private FrameLayout userNo1Layout;
    private FrameLayout userNo2Layout;
    private FrameLayout userNo3Layout;
    // The viewer's own id, 0 when the preference key is missing; it is compared with targetUserId
    // to decide whether the operation row appears.
    private int myUserId;
    private int targetUserId;
    private int roomId;
    // Assigned in doInBackground on the background thread, then read on the UI thread in
    // showResult and in the action handlers.
    private UserInfo userInfo;
    // Kept as a field so showResult can read resultDes when the result code is not positive.
    CxrRequestInfo<UserInfo> requestResult;
    UserActionListener actionListener;

    public UserInfoPopup(Context context, int targetUserId, int roomId, UserActionListener listener) {
        super((Activity) context, R.layout.ppw_live_userinfo);
        // 设置动画
        this.setAnimationStyle(R.style.AnimTop);
        this.targetUserId = targetUserId;
        this.roomId = roomId;
        this.actionListener = listener;

        SharedPreferences sp = ((Activity) context).getSharedPreferences(
                "userinfo", Activity.MODE_PRIVATE);
        // Must be read before bindViews, which compares myUserId against targetUserId.
        myUserId = sp.getInt("UserID", 0);

        bindViews();
        setListeners();
        // The load starts at once, so the card may fill in before or after the caller shows the
        // popup.
        new LoadUserInfoTask().execute();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dims the hosting activity's window, not the popup, by setting alpha 0.6 on its
        // attributes and adding FLAG_DIM_BEHIND after the popup is shown.
        super.showAtLocation(parent, gravity, x, y);
        // popupwindow出现后的背景
        WindowManager.LayoutParams wl = activity.getWindow().getAttributes();
        wl.alpha = 0.6f; // 这里是透明度
        activity.getWindow().setAttributes(wl); //设置背景
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void bindViews() {
        headImage = (ImageView) contentView.findViewById(R.id.iv_user_head);
        headNo1Image = (ImageView) contentView.findViewById(R.id.iv_user_no1_head);
        headNo2Image = (ImageView) contentView.findViewById(R.id.iv_user_no2_head);
        headNo3Image = (ImageView) contentView.findViewById(R.id.iv_user_no3_head);
        exitButton = (ImageView) contentView.findViewById(R.id.iv_exit);
        levelText = (TextView) contentView.findViewById(R.id.tv_level);
        nicknameText = (TextView) contentView.findViewById(R.id.tv_nickname);
        userIdText = (TextView) contentView.findViewById(R.id.tv_userid);
        carModelText = (TextView) contentView.findViewById(R.id.tv_carmodel);
        charmText = (TextView) contentView.findViewById(R.id.tv_user_charm);
        fansText = (TextView) contentView.findViewById(R.id.tv_user_fans);
        attentionText = (TextView) contentView.findViewById(R.id.tv_user_attention);
        liveAttentionText = (TextView) contentView.findViewById(R.id.tv_live_attention);
        atText = (TextView) contentView.findViewById(R.id.tv_live_at);
        adminText = (TextView) contentView.findViewById(R.id.tv_live_admin);
        reportText = (TextView) contentView.findViewById(R.id.tv_live_report);
        operationLayout = (LinearLayout) contentView.findViewById(R.id.ll_live_operation);
        userNo1Layout = (FrameLayout) contentView.findViewById(R.id.fl_user_no1);
        userNo2Layout = (FrameLayout) contentView.findViewById(R.id.fl_user_no2);
        userNo3Layout = (FrameLayout) contentView.findViewById(R.id.fl_user_no3);
        // On one's own card the operation row is GONE and stays so. For anyone else it is
        // INVISIBLE, keeping its space, until a successful load makes it VISIBLE.
        if (myUserId == targetUserId) {
            operationLayout.setVisibility(View.GONE);
        } else {
            operationLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void setListeners() {
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // A lift above pop_layout's top dismisses; e.g. with a top of 500, a lift at y 120 closes
        // the popup. Returning true keeps the whole gesture here.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int anchorH = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < anchorH) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    // Called only from showResult after a positive result, so each handler reads the userInfo that
    // this load produced.
    private void bindActions() {
        // 只有他人的信息才可以@
        atText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back, so the popup is already closing when the listener
                // receives the nickname.
                dismiss();;
                if (actionListener != null) {
                    actionListener.onAtUser(userInfo.getNick());
                }
            }
        });
        adminText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    // Passes the target's id and current user type. The popup stays open, leaving
                    // any refresh or closing to the listener.
                    actionListener.onSetAdmin(userInfo.getUserID(), userInfo.getUserType());
                }
            }
        });
        reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ReportUserActivity with the target's id under the PersonID extra; the
                // popup is not dismissed.
                Intent intent = new Intent(activity, ReportUserActivity.class);
                intent.putExtra("PersonID", userInfo.getUserID());
                activity.startActivity(intent);

            }
        });
    }


    // The Integer result is the server resultCode, which onPostExecute passes to showResult on the
    // UI thread.
    private class LoadUserInfoTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // Runs off the UI thread; requestResult and userInfo are written here and read later
            // in showResult.
            requestResult = WebApi.getLiveUserInfo(myUserId, targetUserId, roomId);
            userInfo = requestResult.getInfo();
            return requestResult.resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        /**
         * 显示用户信息。
         */
        protected void showResult(Integer result) {
            // Three branches: a positive code fills the card and binds actions, -999 shows the
            // connct_error toast, and any other code shows resultDes if it is not empty. For
            // example, 0 with an empty resultDes shows nothing.
            if (result > 0) {
                // Glide loads are skipped once the activity is finishing, while the text fields
                // below are still set.
                if (!activity.isFinishing()) {
                    Glide.with(activity).load(userInfo.getFace()).asBitmap().dontAnimate().dontTransform().into(headImage);
                    Glide.with(activity).load(userInfo.getFace1()).asBitmap().dontAnimate().dontTransform().into(headNo1Image);
                    Glide.with(activity).load(userInfo.getFace2()).asBitmap().dontAnimate().dontTransform().into(headNo2Image);
                    Glide.with(activity).load(userInfo.getFace3()).asBitmap().dontAnimate().dontTransform().into(headNo3Image);
                }
                nicknameText.setText(EmojiUtils.buildEmojiSpans(activity, nicknameText, userInfo.getNick()));
                carModelText.setText(userInfo.getCarModel());
                // Prefers the nice id, and an empty one falls back to the numeric id; e.g. id 1024
                // shows as "1024".
                String userIdStr = userInfo.getUserIDNice();
                if (TextUtils.isEmpty(userInfo.getUserIDNice())) {
                    userIdStr = "" + userInfo.getUserID();
                }
                // An empty city falls back to the province, which is joined after the formatted id
                // string with three spaces between them.
                String cityStr = userInfo.getCity();
                if (TextUtils.isEmpty(userInfo.getCity())) {
                    cityStr = userInfo.getProvince();
                }
                userIdText.setText(activity.getResources().getString(
                        R.string.tdyy_id, userIdStr) + "   " + cityStr);

                // Sex 1 picks at_he, 2 picks at_she, and any other value picks at_ta, each with an
                // @ prefix.
                if (userInfo.getSex() == 1) {
                    atText.setText("@" + activity.getResources().getString(R.string.at_he));
                } else if (userInfo.getSex() == 2) {
                    atText.setText("@" + activity.getResources().getString(R.string.at_she));
                } else{
                    atText.setText("@" + activity.getResources().getString(R.string.at_ta));
                }
                // Only other users' cards reveal the operation row; one's own stays GONE from
                // bindViews.
                if (myUserId != targetUserId) {
                    operationLayout.setVisibility(View.VISIBLE);
                }
                // The admin action shows only when the target's userType is above 0.
                if (userInfo.getUserType() > 0) {
                    adminText.setVisibility(View.VISIBLE);
                } else {
                    adminText.setVisibility(View.GONE);
                }
                bindActions();
            } else if (result == -999) {
                CommonUtils.showToast(activity, R.string.connct_error);
            } else if (!TextUtils.isEmpty(requestResult.resultDes)) {
                CommonUtils.showToast(activity, requestResult.resultDes);
            }
        }
    }

    // Implemented by the caller; onSetAdmin receives the target's user id and user type.
    public interface UserActionListener {
        void onAtUser(String userName);
        void onSetAdmin(int operatID, int status);
    }

}
