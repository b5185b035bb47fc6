/*
 * Popup from ppw_report_share_dialog offering delete-friends, report and share actions plus
 * cancel. All four rows report to one caller listener, which reads the view id. The delete-friends
 * row's visibility is settled before listeners are attached; a GONE row keeps its listener but
 * cannot be tapped. A lift above pop_layout becomes a cancel click, so the caller's listener sees
 * outside taps as well.
 */
package com.calretor.tuodanyy.view.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calretor.tuodanyy.R;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class ReportShareDialog extends BasePopupWindow {
    private LinearLayout deleteFriendsLayout;
    private LinearLayout reportLayout;
    private LinearLayout shareLayout;
    private LinearLayout cancelLayout;

    public ReportShareDialog(Context context,
                             boolean isFriend,
                             View.OnClickListener onClickListener) {
        super((Activity) context, R.layout.ppw_report_share_dialog);

        deleteFriendsLayout = (LinearLayout) contentView.findViewById(R.id.ll_delete_friends);
        reportLayout = (LinearLayout) contentView.findViewById(R.id.ll_report);
        shareLayout = (LinearLayout) contentView.findViewById(R.id.ll_share);
        cancelLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel);

        // When isFriend is true the delete-friends row shows; when false it is removed from the
        // layout.
        if (isFriend) {
            deleteFriendsLayout.setVisibility(View.VISIBLE);
        } else {
            deleteFriendsLayout.setVisibility(View.GONE);
        }

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        deleteFriendsLayout.setOnClickListener(onClickListener);
        reportLayout.setOnClickListener(onClickListener);
        shareLayout.setOnClickListener(onClickListener);
        // This takes the place of the dismiss listener set above, because a view keeps one click
        // listener, so cancel handling rests with the caller.
        cancelLayout.setOnClickListener(onClickListener);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop is relative to pop_layout's parent, and y is relative to the content
                // view; with a top of 650, a lift at 100 counts as outside and one at 700 does
                // not.
                int anchorH = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < anchorH) {
                        cancelLayout.performClick();
                    }
                }
                // Consuming every event keeps the gesture on the content view, so its ACTION_UP
                // arrives here.
                return true;
            }
        });
    }
}
