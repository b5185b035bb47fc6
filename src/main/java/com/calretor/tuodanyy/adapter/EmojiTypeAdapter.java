/*
 * Lists emoji packs and marks a pack as downloaded when a pack with the same ID is in the locally
 * stored pack list and that pack's folder exists in the user's emoji directory. The local list is
 * loaded from EmojiPackXml once a storage-permission request resolves, both in the constructor and
 * in reloadEmojis. Each load calls notifyDataSetChanged so the rows are bound again. Downloaded
 * packs show the default icon and hide the member badge; other packs show an arrow, plus the badge
 * when vip is 1. createView also writes the downloaded state back into each item.
 */
package com.calretor.tuodanyy.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.application.AppConfig;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.bean.EmojiTypeInfo;
import com.calretor.tuodanyy.emoji.EmojiPackXml;
import com.calretor.tuodanyy.util.DigestUtil;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.util.List;

/**
 * 表情包 适配器
 * 
 */
@SuppressLint("InflateParams")
public class EmojiTypeAdapter extends BaseListAdapter<EmojiTypeInfo> {
	/**
	 * Packs found locally. The value is set only inside the permission callbacks; until then it is
	 * null and createView treats every pack as not downloaded.
	 */
	private List<EmojiTypeInfo> downloadedPacks;

	public EmojiTypeAdapter(Context context, List<EmojiTypeInfo> list) {
		super(context, list);

		// Both callbacks run the same load, so the local list is read whether storage permission
		// is granted or denied.
		AcpListener permissionListener = new AcpListener() {

			@Override
			public void onGranted() {
				downloadedPacks = EmojiPackXml.loadPackList();
				notifyDataSetChanged();
			}

			@Override
			public void onDenied(List<String> permissions) {
				downloadedPacks = EmojiPackXml.loadPackList();
				notifyDataSetChanged();
			}
		};
		// Permission prompt texts come from string resources; the listener above receives the
		// outcome.
		Acp
				.getInstance(context)
				.request(new AcpOptions.Builder()
						.setPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE })
						.setDeniedMessage(context.getString(R.string.denied_msg_storage))
						.setRationalMessage(context.getString(R.string.ration_msg_storage)).build(), permissionListener);

	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_emoji, null);
		}

		TextView tv_emoji_name = (TextView) ViewHolder.findView(convertView, R.id.tv_emoji_name);// 表情包名字
		TextView tv_is_member = (TextView) ViewHolder.findView(convertView, R.id.tv_is_member); // 是否会员专享
		final ImageView iv_emoji = (ImageView) ViewHolder.findView(convertView, R.id.iv_emoji);// 表情包标题图片
		final ImageView iv_arrow = (ImageView) ViewHolder.findView(convertView, R.id.iv_arrow);// 右侧状态图标

		// 分割线
		ImageView top_line = (ImageView) ViewHolder.findView(convertView, R.id.top_line);
		ImageView bottom_line = (ImageView) ViewHolder.findView(convertView, R.id.bottom_line);
		ImageView bottom_line_gap = (ImageView) ViewHolder.findView(convertView, R.id.bottom_line_gap);

		EmojiTypeInfo type = getItems().get(position);

		// Glide is not started once the hosting activity is finishing.
		if (!((Activity) context).isFinishing()) {
			Glide.with(context).load(type.getPicTitle()).asBitmap().dontAnimate().dontTransform().into(iv_emoji);
		}

		tv_emoji_name.setText(type.getPackName());// 表情包名字

		// 已下载：本地列表中有同一表情包且其目录存在
		boolean isDownLoaded = false;
		// The null check in the loop condition leaves every pack not downloaded until a load has
		// finished.
		for (int i = 0; downloadedPacks != null && i < downloadedPacks.size(); i++) {
			// The folder path is EMOJI_PATH, then the digest of "tdyy_" plus the current user ID,
			// a slash, and the pack ID. Each user therefore has their own emoji directory.
			final String basePathEnd = AppConfig.EMOJI_PATH
					+ DigestUtil.digest("tdyy_" + MyApplication.getInstance().getUserIdString()) + "/"
					+ downloadedPacks.get(i).getPackID();
			// Both the ID match and an existing folder are required; a listed pack whose folder is
			// gone counts as not downloaded.
			if (downloadedPacks.get(i).getPackID() == type.getPackID()
					&& new File(basePathEnd).exists()) {
				isDownLoaded = true;
				break;
			}
		}
		// The result is stored on the item itself, so anything reading the items later sees the
		// same state as this row.
		type.setIsDownLoad(isDownLoaded);
		if (isDownLoaded) {
			tv_is_member.setVisibility(View.GONE);
			iv_arrow.setImageResource(R.drawable.ico_isdefault);
		} else {
			iv_arrow.setImageResource(R.drawable.arrow_right);
			// The member badge appears only for packs that are not downloaded and have vip equal
			// to 1.
			if (type.getVip() == 1) {
				tv_is_member.setVisibility(View.VISIBLE);
			} else {
				tv_is_member.setVisibility(View.GONE);
			}
		}

		// Separator rule: only the first row shows the top line, only the last row shows the full
		// bottom line, and the others show the gap line.
		if (position == 0 && getCount() == 1) {
			top_line.setVisibility(View.VISIBLE);
			bottom_line.setVisibility(View.VISIBLE);
			bottom_line_gap.setVisibility(View.GONE);
		} else if (position == 0 && getCount() > 1) {
			top_line.setVisibility(View.VISIBLE);
			bottom_line.setVisibility(View.GONE);
			bottom_line_gap.setVisibility(View.VISIBLE);
		} else {
			top_line.setVisibility(View.GONE);
			if (position == getCount() - 1) {
				bottom_line.setVisibility(View.VISIBLE);
				bottom_line_gap.setVisibility(View.GONE);
			} else {
				bottom_line.setVisibility(View.GONE);
				bottom_line_gap.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Repeats the constructor's permission request and load, so calling it rechecks every row
	 * against the current local pack list.
	 */
	public void reloadEmojis() {

		AcpListener permissionListener = new AcpListener() {

			@Override
			public void onGranted() {
				downloadedPacks = EmojiPackXml.loadPackList();
				notifyDataSetChanged();
			}

			@Override
			public void onDenied(List<String> permissions) {
				downloadedPacks = EmojiPackXml.loadPackList();
				notifyDataSetChanged();
			}
		};
		Acp
				.getInstance(context)
				.request(new AcpOptions.Builder()
						.setPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE })
						.setDeniedMessage(context.getString(R.string.denied_msg_storage))
						.setRationalMessage(context.getString(R.string.ration_msg_storage)).build(), permissionListener);
	}

}
