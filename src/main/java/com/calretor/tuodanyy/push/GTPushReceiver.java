/*
 * Turns push-service broadcasts into app behaviour. A payload broadcast is parsed as JSON and
 * either handed to the main tab activity as an in-app dialog or posted as a system notification
 * whose tap target depends on the type id. A client-id broadcast is saved to the "userinfo"
 * preferences. Type ids 1, 2 and 3 open a topic detail, a web page or a tag's hot list; any other
 * type id, including the -1 used for unparsed text or a logged-out user, opens the launcher
 * activity.
 */
package com.calretor.tuodanyy.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.DynamicDetailActivity;
import com.calretor.tuodanyy.activity.DynamicHotActivity;
import com.calretor.tuodanyy.activity.MainTabActivity;
import com.calretor.tuodanyy.activity.WebViewActivity;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.application.AppPaths;

import org.json.JSONException;
import org.json.JSONObject;

public class GTPushReceiver extends BroadcastReceiver {
	
	/**
	 * Static counter that is bumped on each payload broadcast and used as both the notification id
	 * and the pending-intent request code. This keeps earlier notifications on screen and stops
	 * FLAG_UPDATE_CURRENT from overwriting an earlier intent's extras; starting at 1000, the first
	 * message gets id 1001.
	 */
	private static int notificationId = 1000;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Bundle bundle = intent.getExtras();
		
		switch (bundle.getInt("action")) {
			// payload message
			case 10001:
				byte[] payload = bundle.getByteArray("payload");
				String msg = "";
				int typeid = -1;
				String itemid = "";
				String title = "";
				notificationId++;
				if (payload != null) {
					String data = new String(payload);
					try {
						JSONObject object = new JSONObject(data);
						msg = object.optString("message");
						typeid = object.optInt("typeid", -1);
						itemid = object.optString("itemid");
						title = object.optString("title");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// When the payload is not JSON or has no "typeid", typeid stays -1 and the raw
					// text becomes the message; for example, a plain "hello" payload is shown as
					// "hello".
					if (typeid == -1) {
						msg = data;
					}
					
					// With no logged-in user (id 0), the type is forced to -1. The message then
					// opens no user-specific screen and takes the launcher branch below.
					if (MyApplication.getInstance().getUserId() == 0) {
						typeid = -1;
					}
					
					// The dialog path needs the app in the foreground, a type other than -1 or 0,
					// and a live main tab instance. The dialog receives the whole raw payload, not
					// the parsed fields.
					if (AppPaths.isAppForeground && typeid != -1 && typeid != 0 && MainTabActivity.getInstance() != null) {
						MainTabActivity.getInstance().showRemindDialog(data);
					} else {
						NotificationManager nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
						String tickerText = context.getResources().getString(R.string.app_name);
						NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
								.setSmallIcon(R.mipmap.ic_launcher)
								.setWhen(System.currentTimeMillis())
								.setAutoCancel(true);
						
						Intent startIntent = new Intent();
					
						// For types 1 and 3, an itemid that does not parse to a positive number
						// leaves startIntent with no component set.
						if (typeid == 1) {
							int id = 0;
							try {
								id = Integer.parseInt(itemid);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if (id > 0) {
								startIntent.setClass(context, DynamicDetailActivity.class);
								startIntent.putExtra("Show_type", 0);
								startIntent.putExtra("TopicId", id);
							}
						} else if (typeid == 2) {
							startIntent.setClass(context, WebViewActivity.class);
							// The user id is appended after "&", so itemid is expected to already
							// hold a query string; for example, "page?a=1" with user 42 becomes
							// "page?a=1&42".
							startIntent.putExtra("Url", itemid + "&" + MyApplication.getInstance().getUserId());
							startIntent.putExtra("Title", title);
						} else if (typeid == 3) {
							int id = 0;
							try {
								id = Integer.parseInt(itemid);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if (id > 0) {
								startIntent.setClass(context, DynamicHotActivity.class);
								startIntent.putExtra("Tagid", id);
								startIntent.putExtra("Title", title);
							}
						} else { 
							// Replaces the intent rather than adding to it, so the app is started
							// through its launcher entry point.
							startIntent = new Intent(Intent.ACTION_MAIN);
							startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startIntent.setComponent(new ComponentName("com.calretor.tuodanyy", "com.calretor.tuodanyy.activity.StartAppActivity"));
						}
						
						PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						builder.setContentTitle(tickerText);
						builder.setTicker(msg);
						builder.setContentText(msg);
						builder.setContentIntent(contentIntent);
						builder.setDefaults(Notification.DEFAULT_ALL);
						nManager.notify(notificationId, builder.build());
					}
				}
				break;
			// client id assigned by the push service
			case 10002:
				String cid = bundle.getString("clientid");
				// commit writes synchronously, and cid is stored as given even when the bundle has
				// no "clientid".
				SharedPreferences preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("clientid", cid);
				editor.commit();
				break;
			default:
				break;
		}
	}
}
