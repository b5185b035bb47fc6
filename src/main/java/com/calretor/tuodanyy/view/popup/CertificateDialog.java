/*
 * Popup with a vehicle-certificate row, a video-certificate row and a cancel row, all wired to the
 * caller's listener. setCertificateVisibility shows or hides the icon beside each certificate row.
 * Unlike the camera dialogs, releasing a touch above pop_layout calls dismiss directly instead of
 * clicking cancel.
 */
package com.calretor.tuodanyy.view.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calretor.tuodanyy.R;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class CertificateDialog extends BasePopupWindow {

	private LinearLayout videoCertLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_video_certificate);
	private LinearLayout carCertLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_car_certificate);
	private LinearLayout cancelLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_cancel);
	private ImageView videoCertImage = (ImageView) contentView
			.findViewById(R.id.iv_video_certificate);
	private ImageView carCertImage = (ImageView) contentView
			.findViewById(R.id.iv_car_certificate);

	public CertificateDialog(Context context, View.OnClickListener listener) {
		super((Activity) context, R.layout.ppw_certificate_dialog);

		// 点击取消布局关闭窗口
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(); // 关闭窗口
			}
		});

		carCertLayout.setOnClickListener(listener);
		videoCertLayout.setOnClickListener(listener);
		cancelLayout.setOnClickListener(listener);

		contentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Example: with pop_layout's top at 500, a release at y 300 dismisses the popup
				// and a release at y 600 does nothing.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss(); // 点击除窗体外关闭窗口
					}
				}
				// Consumes all touches on the content view, including those inside the panel that
				// no child handles.
				return true;
			}
		});
	}

	// A flag of 0 shows the matching image. Any other value, such as 1 or -1, sets it to GONE,
	// which also removes the space it takes in the layout.
	public void setCertificateVisibility(int isCarCert, int isVideoCert) {
		if (isCarCert == 0) {
			carCertImage.setVisibility(View.VISIBLE);
		} else {
			carCertImage.setVisibility(View.GONE);
		}
		if (isVideoCert == 0) {
			videoCertImage.setVisibility(View.VISIBLE);
		} else {
			videoCertImage.setVisibility(View.GONE);
		}
	}

}
