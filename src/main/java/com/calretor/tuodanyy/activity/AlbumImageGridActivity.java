/*
 * Reads the device image store once at creation into a list of folders whose first entry holds
 * every picture, then shows one folder's paths in a grid through an inner adapter that reads the
 * activity's shownImages and selectedPics fields directly. Tapping the title opens a folder
 * chooser that repoints shownImages and redraws the grid. Grid taps either finish at once with one
 * path or toggle a path in selectedPics, which returnPics hands back. loadImages must run before
 * shownImages is read, because folds.get(0) only exists after it adds the all-pictures entry.
 */
package com.calretor.tuodanyy.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import com.calretor.tuodanyy.adapter.AlbumFoldAdapter;
import com.calretor.tuodanyy.bean.ImageInfo;
import com.calretor.tuodanyy.bean.PicInfo;
import com.calretor.tuodanyy.util.BitmapUtil;
import com.calretor.tuodanyy.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Picks pictures from MediaStore, grouped in folders (tap the title to switch). The result is
 * the "Images" extra: with IsSelectPic the single path as a String, otherwise an
 * ArrayList<PicInfo> that starts from the "Images" list the caller passed in. PicCount limits the
 * list (default 8); isSinglePic returns at the first tap.
 */
public class AlbumImageGridActivity extends BaseActivity {

	private GridView gridView;
	private ImageGridAdapter adapter;
	private TextView titleView;
	private ImageView backButton;
	private TextView confirmButton;

	// 相册文件夹，第一项是全部图片
	private LinkedList<ImageInfo> folds = new LinkedList<ImageInfo>();
	// 当前显示的图片
	private List<String> shownImages;

	/**
	 * Kept in tap order and seeded from the caller's list, so earlier picks show as checked and
	 * count toward maxCount.
	 */
	private ArrayList<PicInfo> selectedPics;
	private boolean isSelectPic;
	private boolean isSinglePic;
	private int maxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_image_grid);
		Bundle extras = getIntent().getExtras();
		// A missing extras bundle counts as empty, so every option takes its default: multi-pick,
		// at most 8 pictures, no earlier picks.
		if (extras == null) {
			extras = new Bundle();
		}
		isSelectPic = extras.getBoolean("IsSelectPic", false);
		isSinglePic = extras.getBoolean("isSinglePic", false);
		maxCount = extras.getInt("PicCount", 8);
		selectedPics = extras.getParcelableArrayList("Images");
		if (selectedPics == null) {
			selectedPics = new ArrayList<PicInfo>();
		}
		loadImages();
		// loadImages always adds the all-pictures entry first, even when the query returns
		// nothing, so this can be an empty list but never a missing folder.
		shownImages = folds.get(0).images;
		initViews();
		initListeners();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText(R.string.all_pictures);
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		confirmButton = (TextView) findViewById(R.id.toolbar_tv_right);
		confirmButton.setText(R.string.confirm);
		// A single pick returns at once, so only the multi-pick mode has a confirm button.
		confirmButton.setVisibility(isSelectPic || isSinglePic ? View.GONE : View.VISIBLE);
		gridView = (GridView) findViewById(R.id.gridView);
		adapter = new ImageGridAdapter(mContext);
		gridView.setAdapter(adapter);
	}

	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the toolbar arrow through the same key handling as the hardware BACK key,
				// so both leave the screen the same way.
				KeyEvent keyEven = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEven);
			}
		});

		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFoldDialog();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnPics();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = shownImages.get(position);
				// IsSelectPic is checked first and returns the path as a plain String, while the
				// single-pick mode returns it as a one-item PicInfo list under the same key, so
				// the caller must read the extra with the matching type.
				if (isSelectPic) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Images", path);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				} else if (isSinglePic) {
					// Clearing first drops any pictures the caller passed in, so the result holds
					// only the tapped one.
					selectedPics.clear();
					selectedPics.add(new PicInfo(path, 1));
					returnPics();
				} else {
					// Toggles by path. A picked picture can always be removed, but a new one is
					// refused once the list is full; with the default of 8 the ninth new tap only
					// shows a toast.
					int index = indexOfSelected(path);
					if (index >= 0) {
						selectedPics.remove(index);
					} else if (selectedPics.size() >= maxCount) {
						CommonUtils.showToast(mContext, getString(R.string.max_pic_count, maxCount));
					} else {
						selectedPics.add(new PicInfo(path, 1));
					}
					// Redraws the visible cells because each check mark is read from selectedPics
					// when the cell is drawn.
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void returnPics() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("Images", selectedPics);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Linear search by path that returns -1 when the path is absent; getView calls it once for
	 * every cell it draws.
	 */
	private int indexOfSelected(String path) {
		for (int i = 0; i < selectedPics.size(); i++) {
			if (path.equals(selectedPics.get(i).getPath())) {
				return i;
			}
		}
		return -1;
	}

	private void loadImages() {
		ImageInfo allFold = new ImageInfo();
		allFold.path = getString(R.string.all_pictures);
		folds.add(allFold);
		// Maps each parent directory to its folder entry so every picture joins one folder.
		// Folders are appended in the order first seen, which with the newest-first query puts the
		// folder of the most recent picture right after the all-pictures entry.
		Map<String, ImageInfo> foldMap = new HashMap<String, ImageInfo>();
		// 最新的图片在前
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves only the empty all-pictures entry, which keeps folds.get(0) valid
		// for onCreate.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			if (path == null) {
				continue;
			}
			allFold.images.add(path);
			String folder = new File(path).getParent();
			ImageInfo fold = foldMap.get(folder);
			if (fold == null) {
				fold = new ImageInfo();
				fold.path = folder;
				foldMap.put(folder, fold);
				folds.add(fold);
			}
			fold.images.add(path);
		}
		cursor.close();
	}

	private void showFoldDialog() {
		// The folder icons are decoded on first use, from each folder's newest picture.
		for (ImageInfo fold : folds) {
			fold.picturecount = fold.images.size();
			if (fold.icon == null && fold.images.size() > 0) {
				// Icons stay on the folder entries, so reopening the chooser decodes only folders
				// that still have none; decoding runs on the UI thread before the dialog appears.
				fold.icon = BitmapUtil.loadScaledToFit(fold.images.get(0), 100, 100);
			}
		}
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setAdapter(new AlbumFoldAdapter(mContext, folds), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only shownImages is repointed; selectedPics is left as it is, so picks made in
				// other folders survive the switch.
				shownImages = folds.get(which).images;
				// Shows the last path segment; the all-pictures label has no directory part and so
				// appears unchanged.
				titleView.setText(new File(folds.get(which).path).getName());
				adapter.notifyDataSetChanged();
				gridView.setSelection(0);
			}
		});
		builder.create().show();
	}

	private class ImageGridAdapter extends BaseAdapter {
		private final Context context;

		public ImageGridAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return shownImages.size();
		}

		@Override
		public Object getItem(int position) {
			return shownImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.griditem_image_choose, parent, false);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageView);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_checked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = shownImages.get(position);
			// Single picks return at the first tap, so only the multi-pick mode shows check marks.
			if (isSelectPic || isSinglePic) {
				holder.checkIcon.setVisibility(View.GONE);
			} else {
				holder.checkIcon.setVisibility(View.VISIBLE);
				holder.checkIcon.setImageResource(indexOfSelected(path) >= 0 ? R.drawable.ico_checked
						: R.drawable.ico_unchecked);
			}
			// Puts the placeholder on a recycled cell before Glide starts loading the new path.
			holder.thumbnail.setImageResource(R.drawable.empty_photo);
			if (!isFinishing()) {
				Glide.with(context).load(path).dontAnimate().into(holder.thumbnail);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView thumbnail;
			ImageView checkIcon;
		}
	}
}
