/*
 * Chooser popup inflated from ppw_map_choose_dialog. Taps on its baidu map, gaode map and cancel
 * rows go to one listener supplied by the caller, which can tell them apart by view id. The
 * context must be an Activity, since the constructor casts it before calling the base class. A
 * touch listener on the whole content view treats a finger lifted above pop_layout as a tap on
 * cancel.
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
public class MapChooseDialog extends BasePopupWindow {
    private LinearLayout baiduMapLayout;
    private LinearLayout gaodeMapLayout;
    private LinearLayout cancelLayout;

    public MapChooseDialog(Context context, View.OnClickListener onClickListener) {
        super((Activity) context, R.layout.ppw_map_choose_dialog);

        baiduMapLayout = (LinearLayout) contentView.findViewById(R.id.ll_baidu_map);
        gaodeMapLayout = (LinearLayout) contentView.findViewById(R.id.ll_gaode_map);
        cancelLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        gaodeMapLayout.setOnClickListener(onClickListener);
        baiduMapLayout.setOnClickListener(onClickListener);
        // A view holds a single click listener, so this call takes the place of the dismiss
        // listener set just above, and cancel taps reach the caller's listener.
        cancelLayout.setOnClickListener(onClickListener);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int anchorH = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < anchorH) {
                        // performClick routes the outside lift to the same listener a real cancel
                        // tap reaches; e.g. with pop_layout's top at 800, a lift at y 300 triggers
                        // it and a lift at y 900 does not.
                        cancelLayout.performClick();
                    }
                }
                return true;
            }
        });
    }

}
