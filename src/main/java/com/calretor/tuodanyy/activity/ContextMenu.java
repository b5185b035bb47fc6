/*
 * Shows a menu layout chosen by the message type in the intent and returns the picked action to
 * the caller. Each action method sets its own result code from 1 to 7, passes back the received
 * position, and finishes. A touch that reaches the activity closes it without setting any result.
 */
package com.calretor.tuodanyy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.calretor.tuodanyy.R;
import com.easemob.chat.EMMessage;

public class ContextMenu extends BaseActivity {
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The type is compared with EMMessage.Type ordinals, and 100 selects a copy-only menu; any
		// other value, including the default -1, sets no layout.
		int type = getIntent().getIntExtra("type", -1);
		if (type == EMMessage.Type.TXT.ordinal()) {
			// For text messages the showdelete extra chooses the layout with delete.
			if (getIntent().getBooleanExtra("showdelete", false))
				setContentView(R.layout.dlg_menu_for_delete);
			else
				setContentView(R.layout.dlg_menu_for_text);
		} else if (type == EMMessage.Type.LOCATION.ordinal()) {
			setContentView(R.layout.dlg_menu_for_location);
		} else if (type == EMMessage.Type.IMAGE.ordinal()) {
			setContentView(R.layout.dlg_menu_for_image);
		} else if (type == EMMessage.Type.VOICE.ordinal()) {
			setContentView(R.layout.dlg_menu_for_voice);
		} else if (type == EMMessage.Type.VIDEO.ordinal()) {
			setContentView(R.layout.dlg_menu_for_video);
		} else if (type == 100) {
			setContentView(R.layout.dlg_menu_for_copy);
		}

		// -1 when absent; this value is passed back unchanged in every result.
		position = getIntent().getIntExtra("position", -1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Closing without setResult leaves the default RESULT_CANCELED for the caller.
		finish();
		return true;
	}

	public void copy(View view) {
		// The result code tells the caller which action was picked: 1 copy, 2 delete, 3 forward, 4
		// open, 5 download, 6 cloud, 7 save.
		setResult(1, new Intent().putExtra("position", position));
		finish();
	}

	public void delete(View view) {
		setResult(2, new Intent().putExtra("position", position));
		finish();
	}

	public void forward(View view) {
		setResult(3, new Intent().putExtra("position", position));
		finish();
	}

	public void open(View view) {
		setResult(4, new Intent().putExtra("position", position));
		finish();
	}

	public void download(View view) {
		setResult(5, new Intent().putExtra("position", position));
		finish();
	}

	public void toCloud(View view) {
		setResult(6, new Intent().putExtra("position", position));
		finish();
	}

	public void save(View view) {
		setResult(7, new Intent().putExtra("position", position));
		finish();
	}
}
