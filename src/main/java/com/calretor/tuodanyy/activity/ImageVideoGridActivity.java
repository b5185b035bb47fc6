/*
 * Lets the user pick a video from the device's media store or record a new one, and returns its
 * path, duration and size to the caller as the result. onCreate reads the size and duration limits
 * from the launching intent, loadVideos fills videoList once, and the inner adapter shows that
 * list behind an extra first cell for recording. A tap on a listed video checks it against the
 * size limit. A tap on the first cell starts the recorder under request code 173, and
 * onActivityResult looks up the recording and returns the same extras.
 */
package com.calretor.tuodanyy.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.bean.VideoEntity;
import com.calretor.tuodanyy.util.CommonUtils;
import com.easemob.util.DateUtils;
import com.easemob.util.TextFormater;

import java.util.ArrayList;
import java.util.List;

public class ImageVideoGridActivity extends BaseActivity{
	
	private VideoGridAdapter adapter;
	private GridView gridView;
	// 最大文件大小（MB）
	private int maxVideoSize;
	// 最大可录制时间
	private int maxVideoDuration ;
	/**
	 * Shared by the click listener and the adapter; grid position p maps to index p - 1 because
	 * position 0 is the record cell.
	 */
	List<VideoEntity>  videoList;
	private TextView titleView;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_image_grid);
		// These defaults apply when the extras are missing: 10 MB and 60. The duration limit is
		// only forwarded to the recorder and is not checked against listed videos.
		maxVideoSize = getIntent().getIntExtra("Video_upSize", 10);
		maxVideoDuration = getIntent().getIntExtra("Video_upTime", 60);
		initViews();
		initListeners();
	}

	private void initViews() {
		titleView= (TextView) findViewById(R.id.toolbar_title);
		titleView.setText(R.string.choose_video);
		backButton =(ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		gridView = (GridView) findViewById(R.id.gridView);
		// The list must exist before loadVideos adds to it, and the adapter reads it on every
		// call, so it is filled before the grid is bound.
		videoList= new ArrayList<>();
		loadVideos();
		adapter = new VideoGridAdapter(mContext);
		gridView.setAdapter(adapter);
	}

	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the toolbar back arrow through onKeyDown as a synthetic back press, so it
				// behaves like the hardware key.
				KeyEvent keyEven = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEven);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0){
					// 录制视频
					Intent intent = new Intent();
					intent.setClass(mContext, RecorderVideoActivity.class);
					intent.putExtra("Video_upTime", maxVideoDuration);
					// 173 must match the request code tested in onActivityResult, or the recording
					// is never returned.
					startActivityForResult(intent, 173);
					
				}else{
					VideoEntity video = videoList.get(position - 1);
					// The limit is in bytes. With the default of 10 MB it is 10 * 1024 * 1024 =
					// 10485760, so a 12 MB video shows the toast and stays unselected.
					if (video.size > maxVideoSize * 1024 * 1024){
						CommonUtils.showToast(mContext, getResources().getString
								(R.string.video_duration_does_not, maxVideoSize + ""));
					}else{
						// Reuses the launching intent, so the result also carries the extras the
						// caller sent in.
						Intent intent = getIntent();
						intent.putExtra("Video_path", video.filePath);
						intent.putExtra("Duration", video.duration);
						// Within the limit, the size fits the int extra that the caller reads.
						intent.putExtra("Video_size", (int) video.size);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});
	}

	private void loadVideos() {
		// 显示所有视频文件
		String order = MediaStore.Video.Media.DISPLAY_NAME;
		// No projection or selection is given, so this returns every column of every external
		// video row, sorted by display name.
		Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
				null, order);
		if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
				String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				VideoEntity entity = new VideoEntity();
				entity.ID = id;
				entity.title = title;
				entity.filePath = filePath;
				entity.duration = duration;
				entity.size = size;
				videoList.add(entity);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Reports one cell more than there are videos, with cell 0 as the fixed record button.
	 */
	private class VideoGridAdapter extends BaseAdapter {
		private final Context context;

		public VideoGridAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return videoList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? null : videoList.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells keep their ViewHolder in the tag, so the child views are looked up
			// only once per inflated cell.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.griditem_video_choose, parent, false);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageView);
				holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
				holder.lengthView = (TextView) convertView.findViewById(R.id.chatting_length_iv);
				holder.sizeView = (TextView) convertView.findViewById(R.id.chatting_size_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set visibility explicitly because a recycled cell may last have shown
			// the other kind of item.
			if (position == 0) {
				holder.videoIcon.setVisibility(View.GONE);
				holder.lengthView.setVisibility(View.GONE);
				holder.sizeView.setText(R.string.shoot_video);
				holder.thumbnail.setImageResource(R.drawable.actionbar_camera_icon);
			} else {
				holder.videoIcon.setVisibility(View.VISIBLE);
				VideoEntity video = videoList.get(position - 1);
				holder.lengthView.setVisibility(View.VISIBLE);
				holder.lengthView.setText(DateUtils.toTime(video.duration));
				holder.sizeView.setText(TextFormater.getDataSize(video.size));
				// The placeholder goes in first, so a recycled cell does not keep showing the
				// previous video's frame while Glide loads the new one.
				holder.thumbnail.setImageResource(R.drawable.empty_photo);
				// Skips starting an image load once the activity is finishing.
				if (!isFinishing()) {
					Glide.with(context).load(video.filePath).dontAnimate().into(holder.thumbnail);
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView thumbnail;
			ImageView videoIcon;
			TextView lengthView;
			TextView sizeView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 173) {
			// 录制视频返回
			Uri result = data.getParcelableExtra("uri");
			String videoPath = null;
			int duration = 0;
			// These defaults are returned unchanged if the query finds no row.
			int size = 0;
			// 查询录制的视频
			String[] mediaColumns = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
					MediaStore.Video.Media.SIZE };
			Cursor cursor = mContext.getContentResolver().query(result, mediaColumns, null, null, null);
			if (cursor.moveToFirst()) {
				videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				// Here the size is read as an int, matching the int "Video_size" extra sent back.
				size = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
			}
			if (cursor != null){
				cursor.close();
			}
			Intent intent = getIntent();
			intent.putExtra("Video_path", videoPath);
			intent.putExtra("Duration", duration);
			intent.putExtra("Video_size", size);
			setResult(RESULT_OK, intent);
			finish();
			
		}
	}
}
