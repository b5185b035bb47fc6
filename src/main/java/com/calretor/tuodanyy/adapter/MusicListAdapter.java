/*
 * Lists songs by name and artist and draws separators so that only the first row has a top line
 * and only the last a full bottom line, with inner rows using the gap line. Tapping a row's
 * audition control starts an AddMusicTask for that row, which fetches the song's details through
 * WebApi.getMusicDetail off the UI thread. On a positive result code it starts MusicPlayService
 * with the returned MusicInfo and a play status of 1, then asks for the overlay permission.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.MusicInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.service.MusicPlayService;
import com.calretor.tuodanyy.util.OverlayPermissionHelper;

import java.util.List;

@SuppressLint("InflateParams")
public class MusicListAdapter extends BaseListAdapter<MusicInfo> {

	/**
	 * Row whose audition was tapped last. Each task keeps its own row from when it was created.
	 */
	private int selectedIndex;

	private CxrRequestInfo<MusicInfo> response;

	public MusicListAdapter(Context context, List<MusicInfo> list) {
		super(context, list);
	}

	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_music, null);
		}

		TextView tvMusicName = (TextView) ViewHolder.findView(convertView, R.id.tv_musicname);
		TextView tvArtistName = (TextView) ViewHolder.findView(convertView, R.id.tv_artistname);
		TextView tvAudition = (TextView) ViewHolder.findView(convertView, R.id.tv_audition);

		ImageView topLine = (ImageView) ViewHolder.findView(convertView, R.id.top_line);
		ImageView bottomLine = (ImageView) ViewHolder.findView(convertView, R.id.bottom_line);
		ImageView bottomLineGap = (ImageView) ViewHolder.findView(convertView, R.id.bottom_line_gap);

		MusicInfo musicInfo = (MusicInfo) getItem(position);
		tvMusicName.setText(musicInfo.getSongName());
		tvArtistName.setText(musicInfo.getArtistName());
		tvAudition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedIndex = position;
				new AddMusicTask(position).execute();
			}
		});

		// With three rows, row 0 gets the top and gap lines, row 1 only the gap line and row 2
		// only the bottom line. A single row gets both top and bottom lines and no gap.
		if (position == 0 && getCount() == 1) {
			topLine.setVisibility(View.VISIBLE);
			bottomLine.setVisibility(View.VISIBLE);
			bottomLineGap.setVisibility(View.GONE);
		} else if (position == 0 && getCount() > 1) {
			topLine.setVisibility(View.VISIBLE);
			bottomLine.setVisibility(View.GONE);
			bottomLineGap.setVisibility(View.VISIBLE);
		} else {
			topLine.setVisibility(View.GONE);
			if (position == getCount() - 1) {
				bottomLine.setVisibility(View.VISIBLE);
				bottomLineGap.setVisibility(View.GONE);
			} else {
				bottomLine.setVisibility(View.GONE);
				bottomLineGap.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	private class AddMusicTask extends AsyncTask<String, Void, Integer> {

		private final int index;

		/**
		 * This field shadows the adapter's response, so each task reads back its own reply in
		 * handleResult even when several auditions run at once.
		 */
		private CxrRequestInfo<MusicInfo> response;

		AddMusicTask(int index) {
			this.index = index;
		}

		@Override
		protected Integer doInBackground(String... strings) {
			return submit(strings);
		}

		@Override
		protected void onPostExecute(Integer integer) {
			handleResult(integer);
		}

		protected Integer submit(String... strings) {

			// The user ID is read from the "userinfo" preferences on each request and is 0 when
			// none is stored.
			int userId = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("UserID", 0);

			// The song is taken from the list at the captured index when the request runs, not
			// when the tap happened.
			response = WebApi.getMusicDetail(userId, getItems().get(index));

			return response.resultCode;
		}

		protected void handleResult(Integer result) {

			if (result > 0) {

				MusicInfo musicInfo = response.getInfo();
				// Only a positive result code starts playback. The service receives the detailed
				// MusicInfo from the reply rather than the list item, and the overlay permission
				// is requested after the service has been started.
				Intent intent = new Intent(context, MusicPlayService.class);
				intent.putExtra("PlayStatus", 1);
				intent.putExtra("MusicInfo", musicInfo);
				intent.putExtra("IS_show_Suspend", false);
				context.startService(intent);
				OverlayPermissionHelper.requestOverlayPermission(context);
			}

		}

	}

}
