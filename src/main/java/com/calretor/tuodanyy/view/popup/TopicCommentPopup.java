/*
 * Shows like, gift and comment actions for a topic, all routed to one click listener supplied by
 * the caller, which tells them apart by view. The popup slides in with the AnimRight style, closes
 * on outside touches, dims the host activity while shown, and lets the caller switch the like
 * entry between likeable and already liked.
 */
package com.calretor.tuodanyy.view.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calretor.tuodanyy.R;

@SuppressLint("InflateParams")
public class TopicCommentPopup extends BasePopupWindow {

    private ImageView likeIcon;
    private LinearLayout likeLayout;
    private LinearLayout giftLayout;
    private LinearLayout commentLayout;

    public TopicCommentPopup(Context context, View.OnClickListener clickListener) {
        super((Activity) context, R.layout.ppw_topic_comment);

        setAnimationStyle(R.style.AnimRight);

        likeIcon = (ImageView) contentView.findViewById(R.id.iv_dynamic_like);
        likeLayout = (LinearLayout) contentView.findViewById(R.id.ll_dynamic_like);
        giftLayout = (LinearLayout) contentView.findViewById(R.id.ll_dynamic_gift);
        commentLayout = (LinearLayout) contentView.findViewById(R.id.ll_dynamic_comment);

        likeLayout.setOnClickListener(clickListener);
        giftLayout.setOnClickListener(clickListener);
        commentLayout.setOnClickListener(clickListener);
        setOutsideTouchable(true);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

        // After showing, lowers the whole activity window's alpha to 0.6 and sets FLAG_DIM_BEHIND.
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.alpha = 0.6f;
        activity.getWindow().setAttributes(attributes);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * State 0 shows the normal icon and keeps the entry clickable. Any other value shows the
     * pressed icon and disables the layout, so the shared listener gets no further like clicks.
     */
    public void setLikeState(int state) {
        if (state == 0) {
            likeIcon.setImageResource(R.drawable.m_ico_like_normal);
            likeLayout.setEnabled(true);
        } else {
            likeIcon.setImageResource(R.drawable.m_ico_like_press);
            likeLayout.setEnabled(false);
        }
    }
}
