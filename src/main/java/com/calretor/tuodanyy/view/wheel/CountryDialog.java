/*
 * Parses the country list into parallel ids and names, shows the names in one wheel, and on
 * confirm reports the id at the selected index.
 */
package com.calretor.tuodanyy.view.wheel;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家选择框. 列表为逗号分隔的"编号:名称"(只有名称时编号即名称), 回调选中的编号
 */
public class CountryDialog extends WheelPopup {
	private List<String> ids = new ArrayList<String>();
	private WheelView wheelView;
	private OnCountrySelectedListener listener;

	public CountryDialog(Context context, String countryList, OnCountrySelectedListener listener) {
		super(context, "国家");
		this.listener = listener;
		List<String> names = new ArrayList<String>();
		if (!TextUtils.isEmpty(countryList)) {
			for (String item : countryList.split(",")) {
				if (TextUtils.isEmpty(item.trim())) {
					continue;
				}
				// Splits at the first colon: "86:China" gives id 86 and name China, while "Japan"
				// gives Japan for both; blank entries are skipped so the two lists stay aligned.
				int colon = item.indexOf(':');
				ids.add((colon >= 0 ? item.substring(0, colon) : item).trim());
				names.add((colon >= 0 ? item.substring(colon + 1) : item).trim());
			}
		}
		wheelView = addWheel(names.toArray(new String[names.size()]), 0);
	}

	@Override
	protected void onConfirm() {
		// An empty list leaves the wheel without items, so nothing is reported.
		if (listener != null && !ids.isEmpty()) {
			listener.onSelected(ids.get(wheelView.getCurrentItem()));
		}
	}

	public interface OnCountrySelectedListener {
		void onSelected(String country_id);
	}
}
