/*
 * Popup from ppw_nearby_filter_dialog with man, woman and all filter rows plus cancel. The three
 * filter rows report to the caller's listener, which can read the view id to pick the filter. The
 * context must be an Activity because of the constructor's cast. Lifts above pop_layout dismiss
 * the popup directly.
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
public class NearbyFilterDialog extends BasePopupWindow {
    private LinearLayout filterManLayout;
    private LinearLayout filterWomanLayout;
    private LinearLayout filterAllLayout;
    private LinearLayout cancelLayout;

    public NearbyFilterDialog(Context context, View.OnClickListener onClickListener) {
        super((Activity) context, R.layout.ppw_nearby_filter_dialog);

        filterManLayout = (LinearLayout) contentView.findViewById(R.id.ll_nearby_filter_man);
        filterWomanLayout = (LinearLayout) contentView.findViewById(R.id.ll_nearby_filter_woman);
        filterAllLayout = (LinearLayout) contentView.findViewById(R.id.ll_nearby_filter_all);
        cancelLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel);

        // Unlike in the sibling popups, nothing below replaces this listener, so a cancel tap only
        // dismisses and the caller is not told.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Nothing here closes the popup on a filter tap; the caller's listener decides whether to
        // dismiss after a choice.
        filterManLayout.setOnClickListener(onClickListener);
        filterWomanLayout.setOnClickListener(onClickListener);
        filterAllLayout.setOnClickListener(onClickListener);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int anchorH = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Outside lifts dismiss directly rather than clicking cancel; e.g. with
                    // pop_layout's top at 700, a lift at y 150 closes the popup.
                    if (y < anchorH) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
}
