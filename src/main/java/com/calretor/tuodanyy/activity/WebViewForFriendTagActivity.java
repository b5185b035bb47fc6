/*
 * Extends WebViewActivity so the page opens with its share popup already shown. The share title,
 * description, picture, link and notice come from intent extras, and a SharePopup built from them
 * is shown at the bottom of the web layout.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.view.popup.SharePopup;

@SuppressLint("DefaultLocale")
public class WebViewForFriendTagActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// share
		mIsShare = true;
		mShareTitle = getIntent().getStringExtra("ShareTitle");
		mShareDes = getIntent().getStringExtra("ShareDescription");
		mSharePic = getIntent().getStringExtra("SharePicUrl");
		mShareUrl = getIntent().getStringExtra("ShareUrl");
		mShareNotice = getIntent().getStringExtra("ShareNotice");

		LinearLayout webViewLayout = (LinearLayout) findViewById(R.id.ll_web);

		mSharePopWindow = new SharePopup(mContext, mUserId,
				mShareTitle, mShareDes, mSharePic, mShareUrl, mShareNotice, 0, 3);

		// Posted so the popup is shown only after the layout is attached to a window, which
		// showAtLocation needs.
		webViewLayout.post(new Runnable() {
			@Override
			public void run() {
				mSharePopWindow.showAtLocation(
						(View) findViewById(R.id.ll_web), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		initExtras();
	}

	private void initExtras() {

	}

}
