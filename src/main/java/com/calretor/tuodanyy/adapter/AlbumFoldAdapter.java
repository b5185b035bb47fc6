/*
 * Shows album folders as list rows, each with the folder's icon bitmap and a label made from its
 * folder name and picture count. Each row's child views are cached in a holder stored as the row's
 * tag, so a recycled row skips the view lookups.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.bean.ImageInfo;

import java.io.File;
import java.util.LinkedList;

/**
 * 相册文件夹
 * 
 * 
 */
@SuppressLint("InflateParams") public class AlbumFoldAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference rather than copied, so changes the caller makes to this list appear after
	 * the next refresh.
	 */
	private LinkedList<ImageInfo> folds;

	public AlbumFoldAdapter(Context context, LinkedList<ImageInfo> folds) {
		this.inflater = LayoutInflater.from( context );
		this.folds = folds;
	}

	@Override
	public int getCount() {
		return folds.size();
	}

	@Override
	public Object getItem(int position) {
		return folds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumFoldHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.listitem_album_fold, null);
			holder = new AlbumFoldHolder();
			
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			
			// The tag carries the holder, so the else branch below can recover the cached views
			// from a recycled row.
			convertView.setTag(holder);
			
		} else {
			holder = (AlbumFoldHolder) convertView.getTag();
		}
		
		if (folds != null && folds.get(position) != null) {
			// The label is only the last path segment plus the count: path "/sdcard/DCIM/Camera"
			// with picturecount 12 shows "Camera(12)".
			String fileName = new File(folds.get(position).path).getName();
			holder.icon.setImageBitmap(folds.get(position).icon);
			holder.name.setText(fileName + "(" + folds.get(position).picturecount + ")");
		}
		
		return convertView;
	}

	private class AlbumFoldHolder {
		ImageView icon;
		TextView name;
	}
}
