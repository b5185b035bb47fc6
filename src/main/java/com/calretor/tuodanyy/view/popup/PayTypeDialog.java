/*
 * Payment method chooser from ppw_pay_type_dialog with wxpay and alipay rows plus cancel, all
 * reporting to the caller's listener by view id. The payType argument trims the choices before any
 * listener is attached. A lift above pop_layout becomes a cancel click, so the caller also sees
 * outside taps.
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
public class PayTypeDialog extends BasePopupWindow {
    private LinearLayout wxpayLayout;
    private LinearLayout alipayLayout;
    private LinearLayout cancelLayout;

    public PayTypeDialog(Context context, int payType, View.OnClickListener onClickListener) {
        super((Activity) context, R.layout.ppw_pay_type_dialog);

        wxpayLayout = (LinearLayout) contentView.findViewById(R.id.ll_wxpay);
        alipayLayout = (LinearLayout) contentView.findViewById(R.id.ll_alipay);
        cancelLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel);

        // payType -1 removes the wxpay row, 1 removes the alipay row, and any other value, such as
        // 0, leaves both showing. GONE also frees the removed row's space.
        if (payType == -1) {
            wxpayLayout.setVisibility(View.GONE);
        } else if (payType == 1) {
            alipayLayout.setVisibility(View.GONE);
        }

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        alipayLayout.setOnClickListener(onClickListener);
        wxpayLayout.setOnClickListener(onClickListener);
        // This takes the place of the dismiss listener set above, since a view keeps one click
        // listener, so the caller handles cancel.
        cancelLayout.setOnClickListener(onClickListener);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int anchorH = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < anchorH) {
                        // The outside tap reaches the caller's listener as if cancel were tapped;
                        // e.g. with a top of 900, a lift at y 400 counts.
                        cancelLayout.performClick();
                    }
                }
                return true;
            }
        });
    }
}
