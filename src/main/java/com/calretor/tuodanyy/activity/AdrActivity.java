package com.calretor.tuodanyy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.CityAdapter;
import com.calretor.tuodanyy.adapter.ProvinceAdapter;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.slidingmenu.SlidingMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Province and city picker that runs as a tab of AdrTabActivity. Provinces are listed in the main
 * view and their cities in a sliding menu; the pick is returned as "Province" and "City". With
 * Type 5 a whole province can be picked (City ""). The list comes from the bundled asset
 * city.txt: {"result":[{"name":..,"child":[city,..]},..]}; a row without "child" is a group
 * title, a row with an empty "child" is picked directly.
 */
public class AdrActivity extends BaseActivity {

	private ListView provinceListView;
	private ProvinceAdapter provinceAdapter;
	private ListView cityListView;
	private CityAdapter cityAdapter;
	private SlidingMenu slidingMenu;
	private List<String> provinces = new ArrayList<String>();
	// 每个省份的城市，分组标题行为null
	private List<List<String>> cities = new ArrayList<List<String>>();
	private String selectedProvince = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adr);
		int type = getIntent().getIntExtra("Type", 0);
		try {
			InputStream inputStream = getAssets().open("city.txt");
			JSONArray array = new JSONObject(CommonUtils.streamToString(inputStream)).getJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				provinces.add(object.optString("name"));
				JSONArray childArray = object.optJSONArray("child");
				List<String> list = null;
				if (childArray != null) {
					list = new ArrayList<String>();
					for (int j = 0; j < childArray.length(); j++) {
						list.add(childArray.getString(j));
					}
				}
				cities.add(list);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initSlidingMenu();
		initViews(type == 5);
		initListeners();
	}

	private void initSlidingMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffset(CommonUtils.getScreenWidth(this) * 2 / 5);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.slidingmenu_city);

		cityListView = (ListView) slidingMenu.getMenu().findViewById(R.id.lv_city);
	}

	private void initViews(boolean selectMode) {
		provinceListView = (ListView) findViewById(R.id.lv_province);
		provinceAdapter = new ProvinceAdapter(this, provinces, selectMode);
		provinceListView.setAdapter(provinceAdapter);

		cityAdapter = new CityAdapter(mContext, null);
		cityListView.setAdapter(cityAdapter);
	}

	private void initListeners() {
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<String> list = cities.get(position);
				// 分组标题行
				if (list == null) {
					return;
				}
				selectedProvince = provinces.get(position);
				if (list.isEmpty()) {
					returnAdr("");
				} else {
					cityAdapter.setItems(list);
					cityListView.setSelection(0);
					slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					slidingMenu.showMenu();
				}
			}
		});

		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				returnAdr(cityAdapter.getItems().get(position));
			}
		});
	}

	private void returnAdr(String city) {
		Intent intent = new Intent();
		intent.putExtra("Province", selectedProvince);
		intent.putExtra("City", city);
		// The result is set on the hosting AdrTabActivity, which is what the caller hears back
		// from.
		getParent().setResult(RESULT_OK, intent);
		finish();
	}

}
