/*
 * Shows a menu for a web page with refresh, open-in-browser, copy, share and cancel entries, each
 * passing its click to one listener supplied by the caller. The share entry is shown only when
 * isNeedShare is true, and a release above the menu panel counts as a cancel click.
 */
package com.calretor.tuodanyy.view.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calretor.tuodanyy.R;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class WebViewPopup extends BasePopupWindow {
	
	private LinearLayout refreshLayout;
	private LinearLayout browserLayout;
	private LinearLayout copyLayout;
	private LinearLayout shareLayout;
	private LinearLayout cancelLayout;

	public WebViewPopup(Context context, boolean isNeedShare,
			View.OnClickListener clickListener) {
		super((Activity) context, R.layout.ppw_webview_dialog);
		
		copyLayout = (LinearLayout) contentView.findViewById(R.id.ll_copy);
		browserLayout = (LinearLayout) contentView.findViewById(R.id.ll_browser);
		refreshLayout = (LinearLayout) contentView.findViewById(R.id.ll_refresh);
		shareLayout = (LinearLayout) contentView.findViewById(R.id.ll_share);
		cancelLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel);
		
		if (isNeedShare) {
			shareLayout.setVisibility(View.VISIBLE);
		} else {
			shareLayout.setVisibility(View.GONE);
		}
		
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		browserLayout.setOnClickListener(clickListener);
		copyLayout.setOnClickListener(clickListener);
		refreshLayout.setOnClickListener(clickListener);
		shareLayout.setOnClickListener(clickListener);
		// This replaces the dismiss listener set above, since a view keeps only one click
		// listener. Cancel clicks therefore go to clickListener, and the popup is not dismissed
		// here.
		cancelLayout.setOnClickListener(clickListener);

		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A release above the top of pop_layout, for example at y 300 when the top is 600,
				// clicks cancel. The listener returns true, so every touch is consumed.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						cancelLayout.performClick();
					}
				}
				return true;
			}
		});
	}

}
