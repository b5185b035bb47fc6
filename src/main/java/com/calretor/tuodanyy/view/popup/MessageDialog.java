/*
 * Popup from ppw_message_dialog offering url, call and mail rows plus cancel. Every row is wired
 * to one caller listener that distinguishes them by view id. Callers hide rows that have no data
 * through the three set*Visibility methods. Each of those shows its row for a non-empty string and
 * removes it with GONE for null or empty. A lift above pop_layout dismisses the popup directly,
 * without going through that listener.
 */
package com.calretor.tuodanyy.view.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calretor.tuodanyy.R;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class MessageDialog extends BasePopupWindow {
    private LinearLayout urlLayout;
    private LinearLayout callLayout;
    private LinearLayout mailLayout;
    private LinearLayout cancelLayout;

    public MessageDialog(Context context, View.OnClickListener onClickListener) {
        super((Activity) context, R.layout.ppw_message_dialog);

        urlLayout = (LinearLayout) contentView.findViewById(R.id.ll_url);
        callLayout = (LinearLayout) contentView.findViewById(R.id.ll_call);
        mailLayout = (LinearLayout) contentView.findViewById(R.id.ll_mail);
        cancelLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        urlLayout.setOnClickListener(onClickListener);
        callLayout.setOnClickListener(onClickListener);
        mailLayout.setOnClickListener(onClickListener);
        // This replaces the dismiss listener set above, because a view keeps only one click
        // listener, so the caller's listener gets cancel taps.
        cancelLayout.setOnClickListener(onClickListener);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop of pop_layout is measured from its parent's top, while the event y is in
                // content-view coordinates; a top of 800 and a lift at 300 dismisses, while a lift
                // at 900 does nothing here.
                int anchorH = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < anchorH) {
                        dismiss();
                    }
                }
                // Returning true consumes every event, so the content view keeps the whole gesture
                // and the ACTION_UP check above is reached.
                return true;
            }
        });
    }

    // GONE rather than INVISIBLE frees the row's space so the remaining rows close up; e.g. null
    // or "" hides the url row, while any non-empty text shows it.
    public void setUrlVisibility(String url) {
        if (!TextUtils.isEmpty(url)) {
            urlLayout.setVisibility(View.VISIBLE);
        } else {
            urlLayout.setVisibility(View.GONE);
        }
    }

    public void setCallVisibility(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            callLayout.setVisibility(View.VISIBLE);
        } else {
            callLayout.setVisibility(View.GONE);
        }
    }

    public void setMailVisibility(String mail) {
        if (!TextUtils.isEmpty(mail)) {
            mailLayout.setVisibility(View.VISIBLE);
        } else {
            mailLayout.setVisibility(View.GONE);
        }
    }
}
