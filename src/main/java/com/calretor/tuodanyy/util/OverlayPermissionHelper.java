/*
 * Below API 23 nothing happens. Otherwise, if the app may not draw overlays, a dialog is shown
 * whose positive button opens a settings screen. It tries, in turn, an intent from the
 * com.mylhyl.acp.f helpers, the app's own overlay-permission page and the full application list.
 */
package com.calretor.tuodanyy.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.calretor.tuodanyy.R;

/**
 * 处理Overlay权限问题.
 * 
 */

public class OverlayPermissionHelper{

	public static void requestOverlayPermission(final Context context) {
		// 6.0以上检查权限
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(!Settings.canDrawOverlays(context)){
				
				AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(context);
				builder.setMessage(R.string.denied_msg_suspension_window)
				.setPositiveButton(R.string.set_permissions,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The helper intent is used only when f.c() is true and
								// f.a(context, intent) accepts it. Otherwise control falls through
								// to the standard intents.
								if (com.mylhyl.acp.f.c()) {
									Intent intent = com.mylhyl.acp.f.a(context);
									if (com.mylhyl.acp.f.a(context, intent)) {
										// NEW_TASK is needed because context may not be an
										// Activity.
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
										return;
									}
								}

								try {
									Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).setData(Uri.parse("package:" + context.getPackageName()));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
									try {
										Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);	
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
								
							}
						}).setNegativeButton(R.string.close, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						});
				builder.create().show();
			}
		}
		
	}
}
