/*
 * Popup from ppw_preview_delete_dialog with preview, delete and cancel rows. Each row passes its
 * taps to the caller's listener, which tells them apart by view id. A lift above pop_layout
 * becomes a cancel click. The context must be an Activity for the constructor's cast.
 */
package com.calretor.tuodanyy.view.popup;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calretor.tuodanyy.R;

public class PreviewDeleteDialog extends BasePopupWindow {
    private LinearLayout previewLayout;
    private LinearLayout deleteLayout;
    private LinearLayout cancelLayout;

    public PreviewDeleteDialog(Context context, View.OnClickListener onClickListener) {
        super((Activity) context, R.layout.ppw_preview_delete_dialog);

        previewLayout = (LinearLayout) contentView.findViewById(R.id.ll_preview);
        deleteLayout = (LinearLayout) contentView.findViewById(R.id.ll_delete);
        cancelLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        previewLayout.setOnClickListener(onClickListener);
        deleteLayout.setOnClickListener(onClickListener);
        // This replaces the dismiss listener set above, since a view holds one click listener.
        cancelLayout.setOnClickListener(onClickListener);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Read on each event, so the current layout position is used; e.g. with a top of
                // 900, a lift at y 200 counts as outside.
                int anchorH = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < anchorH) {
                        cancelLayout.performClick();
                    }
                }
                return true;
            }
        });
    }
}
