/*
 * Decodes a local video thumbnail on a background thread and, back on the UI thread, shows it in
 * an ImageView, caches it and makes the view open ShowVideoActivity for the video message. Inputs
 * arrive positionally through execute; loadThumb stores them in fields and showThumb reads them.
 * When no thumbnail was decoded and the message failed or was received, it fetches the message
 * again and refreshes the adapter.
 */
package com.calretor.tuodanyy.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calretor.tuodanyy.activity.ShowVideoActivity;
import com.calretor.tuodanyy.util.BitmapCache;
import com.calretor.tuodanyy.util.CommonUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VideoMessageBody;
import com.easemob.util.ImageUtils;

import java.io.File;

public class VideoThumbLoader extends AsyncTask<Object, Void, Bitmap> {
	private ImageView thumbView = null;
	String localPath = null;
	String extraPath = null;

	EMMessage message;
	Activity activity;
	BaseAdapter adapter;
    
    @Override
    protected Bitmap doInBackground(Object... args) {
        return loadThumb(args);
    }

    @Override
    protected void onPostExecute(Bitmap thumb) {
        showThumb(thumb);
    }

    /**
     * Expects six arguments in this order: local path, extra path, ImageView, Activity, EMMessage,
     * BaseAdapter. A wrong type throws ClassCastException. Returns null when the file is absent.
     */
    protected Bitmap loadThumb(Object... args) {
    	localPath = (String) args[0];
    	extraPath = (String) args[1];
        thumbView = (ImageView) args[2];
        activity = (Activity) args[3];
        message = (EMMessage) args[4];
        adapter = (BaseAdapter) args[5];
        
        File file = new File(localPath);
        Bitmap bmp = null;
        if (file.exists()) {
			bmp = ImageUtils.decodeScaleImage(localPath, 120, 120);
		}
        return bmp;
    }

    protected void showThumb(Bitmap thumb) {
        super.onPostExecute(thumb);
            if (thumb != null) {
                thumbView.setImageBitmap(thumb);
                // Cached under localPath, the same value set as the view's tag.
                BitmapCache.getInstance().put(localPath, thumb);

                thumbView.setClickable(true);
                thumbView.setTag(localPath);
                thumbView.setOnClickListener(	new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (localPath != null) {
							VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
		    				Intent intent = new Intent(activity, ShowVideoActivity.class);
		    				intent.putExtra("localpath", videoBody.getLocalUrl());
		    				intent.putExtra("secret", videoBody.getSecret());
		    				intent.putExtra("remotepath", videoBody.getRemoteUrl());

		    				// Only a received message not yet acked sends a read ack. isAcked is
		    				// then set so later clicks skip it, and an ack failure is printed
		    				// while the video still opens.
		    				if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked) {
		    					try {
		    						EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
		    						message.isAcked = true;
		    					} catch (Exception e) {
		    						e.printStackTrace();
		    					}
		    				}
		    				
		    				activity.startActivity(intent);
						}
					}
				});
            }
            else if (message.status == EMMessage.Status.FAIL || message.direct == EMMessage.Direct.RECEIVE) {
                // The fetch runs on a second AsyncTask's background thread, and
                // notifyDataSetChanged runs afterwards on the UI thread so the list redraws.
                if(CommonUtils.isNetworkAvailable(activity)){
                    // fetch the message again, then refresh the list
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            EMChatManager.getInstance().asyncFetchMessage(message);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            adapter.notifyDataSetChanged();
                        }
                    }.execute();
                }
            }

    }
    
}
