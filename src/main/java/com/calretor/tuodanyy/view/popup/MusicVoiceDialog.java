/*
 * Popup inflated from ppw_music_voice_select_dialog offering music and voice choices plus cancel.
 * The caller's listener receives taps on all three rows and tells them apart by view id. A lift
 * above pop_layout becomes a cancel click, so it reaches that same listener. The context must be
 * an Activity because of the cast in the constructor.
 */
package com.calretor.tuodanyy.view.popup;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calretor.tuodanyy.R;

public class MusicVoiceDialog extends BasePopupWindow {
    private LinearLayout musicLayout;
    private LinearLayout voiceLayout;
    private LinearLayout cancelLayout;

    public MusicVoiceDialog(Context context, View.OnClickListener listener) {
        super((Activity) context, R.layout.ppw_music_voice_select_dialog);

        // 导入布局
        musicLayout = (LinearLayout) contentView.findViewById(R.id.ll_music);
        voiceLayout = (LinearLayout) contentView.findViewById(R.id.ll_voice);
        cancelLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        musicLayout.setOnClickListener(listener);
        voiceLayout.setOnClickListener(listener);
        // This takes the place of the dismiss listener set just above, since a view keeps only one
        // click listener.
        cancelLayout.setOnClickListener(listener);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int anchorH = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < anchorH) {
                        // The outside tap is delivered as if cancel were pressed; e.g. with a top
                        // of 600, a lift at y 250 qualifies.
                        cancelLayout.performClick();
                    }
                }
                return true;
            }
        });
    }
}
