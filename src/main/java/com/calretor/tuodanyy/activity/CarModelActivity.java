/*
 * Lets the user pick a car brand, and optionally one of its models, and returns the choice as the
 * result of the parent activity. The brand list loads in the background on creation, is sorted by
 * index letter with "#" last, and can be scrolled with a letter index. When "Carmodel_type" is 2,
 * the brand request sends isNews 1, an "unlimited" entry with id 0 heads the list, and clicking a
 * brand returns its id and name at once. Otherwise clicking a brand loads its models into a
 * sliding side menu, and clicking a model returns the brand, the model and the model id as
 * "ForumId".
 */
package com.calretor.tuodanyy.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.CarBrandAdapter;
import com.calretor.tuodanyy.adapter.CarModelAdapter;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.CarTypeInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.MyLetterView;
import com.calretor.tuodanyy.view.slidingmenu.SlidingMenu;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarModelActivity extends com.calretor.tuodanyy.activity.BaseActivity {
	private SlidingMenu slidingMenu;
	private ListView modelList;
	private ListView brandList;
	private MyLetterView letterView;
	private TextView letterHint;
	private List<CarTypeInfo> brandInfos;
	private List<CarTypeInfo> models;
	private String carBrandName = "";// 关键地方，用来传递到上一页
	private String carType = "";// 关键地方，用来传递到上一页

	private CarBrandAdapter brandAdapter;
	private CarModelAdapter modelAdapter;
	private int brandID;
	private int carModelType;
	/**
	 * Sent with the brand request; it is 1 only in brand-only mode (type 2).
	 */
	private int isNews = 0;
	private CxrRequestInfo<CarTypeInfo> brandResult;
	private CxrRequestInfo<CarTypeInfo> modelResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartype);
		carModelType = getIntent().getIntExtra("Carmodel_type", 0);
		if (carModelType == 2) {
			isNews = 1;
		}

		// initSlidingMenu must run before bindViews, because modelList comes from the menu layout
		// that bindViews gives an adapter.
		initSlidingMenu();
		bindViews();
		initSetting();

		new BrandLoadTask().execute();// 加载品牌信息
	}

	private void initSlidingMenu() {
		slidingMenu = new SlidingMenu(mContext);
		slidingMenu.setMode(SlidingMenu.LEFT);
		// TOUCHMODE_NONE applies until models load, and showModels then switches it to
		// TOUCHMODE_FULLSCREEN.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		// Two fifths of the screen width; on a 1080 px wide screen this is 432 px.
		slidingMenu.setBehindOffset(CommonUtils.getScreenWidth(mContext) * 2 / 5);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.slidingmenu_carmodel);
		modelList = (ListView) slidingMenu.getMenu().findViewById(R.id.lv_carmodel);
	}

	private void bindViews() {
		brandList = (ListView) findViewById(R.id.list_carbrand);
		letterHint = (TextView) findViewById(R.id.dialog);
		letterView = (MyLetterView) findViewById(R.id.right_letter);
		letterView.setTextView(letterHint);

		// The brand and model lists are still null here; the load tasks fill the adapters later
		// through setItems.
		brandAdapter = new CarBrandAdapter(mContext, brandInfos, carModelType);
		brandList.setAdapter(brandAdapter);

		modelAdapter = new CarModelAdapter(mContext, models);
		modelList.setAdapter(modelAdapter);
	}

	private void initSetting() {
		/* 事件的监听 */
		brandAdapter.setClickListener(R.id.rl_brand, new BaseListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, View childView, Integer position, Object item) {
				// 根据品牌ID，加载车型
				brandID = brandInfos.get(position).getBrandID();
				carBrandName = brandInfos.get(position).getBrandName();

				// In type 2 a brand click ends the screen without loading models.
				if (carModelType == 2) {
					Intent it = new Intent();
					it.putExtra("CarBrandID", brandID);
					it.putExtra("CarBrand", carBrandName);
					// The result is set on the parent activity, so this screen runs inside another
					// activity.
					getParent().setResult(RESULT_OK, it);
					finish();
				} else {
					new ModelLoadTask().execute();
				}
			}
		});
		brandAdapter.setClickListener(R.id.tv_select, new BaseListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, View childView, Integer position, Object item) {
				// 直接回去
				carBrandName = brandInfos.get(position).getBrandName();
				Intent it = new Intent();
				it.putExtra("CarBrand", carBrandName);
				it.putExtra("CarModel", carType);

				getParent().setResult(RESULT_OK, it);
				finish();
			}
		});

		modelAdapter.setClickListener(R.id.rl_model, new BaseListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, View childView, Integer position, Object item) {
				// 点击车型的时候，直接回上一页面
				carType = models.get(position).getModelName();
				// The model id goes back under the key "ForumId".
				int forumId = models.get(position).getModelID();

				Intent it = new Intent();
				it.putExtra("CarBrand", carBrandName);
				it.putExtra("CarModel", carType);
				it.putExtra("ForumId", forumId);
				getParent().setResult(RESULT_OK, it);
				finish();
			}
		});

	}

	private class BrandLoadTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return loadBrands(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showBrands(result);
		}

		protected Integer loadBrands(String... params) {
			// Runs on the background thread and stores the reply in fields that showBrands reads
			// on the main thread.
			brandResult = WebApi.getCarBrands(mUserId, isNews);
			brandInfos = brandResult.getListInfo();

			return brandResult.resultCode;
		}

		protected void showBrands(Integer resultCode) {
			// Results that arrive after the screen started finishing are ignored.
			if (!isFinishing()) {
				if (resultCode > 0) {
					// #放在最末尾
					Collections.sort(brandInfos, new Comparator<CarTypeInfo>() {
						@Override
						public int compare(CarTypeInfo obj1, CarTypeInfo obj2) {
							return compareByBrandAZ(obj1, obj2);
						}

						// "#" sorts after every other letter, and two "#" entries compare equal;
						// everything else uses string order, so letters "B", "#", "A" end up as A,
						// B, #.
						public int compareByBrandAZ(CarTypeInfo left, CarTypeInfo right) {
							if (right.getBrandAZ().equals("#")) {
								return left.getBrandAZ().equals("#") ? 0 : -1;
							} else if (left.getBrandAZ().equals("#")) {
								return 1;
							}

							return left.getBrandAZ().compareTo(right.getBrandAZ());
						}
					});

					if (carModelType == 2) {
						// Added after sorting, so the "unlimited" entry (id 0, letter "0") stays
						// at the top whatever the sort does.
						CarTypeInfo defaultInfo = new CarTypeInfo();
						defaultInfo.setBrandID(0);
						defaultInfo.setBrandName(getResources().getString(R.string.unlimited));
						defaultInfo.setBrandAZ("0");
						brandInfos.add(0, defaultInfo);
					}

					brandAdapter.setItems(brandInfos);
					// The letter index is wired only after a successful load, so touching it
					// before that does nothing.
					letterView.setOnTouchingLetterChangedListener(new LetterChangeListener());
				} else if (resultCode != -999 && !"".equals(brandResult.resultDes)) {
					CommonUtils.showToast(mContext, brandResult.resultDes);
				}
			}
		}
	}

	private class LetterChangeListener implements MyLetterView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// positionForSection returns -1 when no brand falls under the touched letter, and the
			// list then stays where it is.
			int position = brandAdapter.positionForSection(s.charAt(0));
			if (position != -1) {
				brandList.setSelection(position);
			}
		}
	}

	private class ModelLoadTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return loadModels(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showModels(result);
		}

		protected Integer loadModels(String... params) {
			modelResult = WebApi.getCarModels(mUserId, brandID);
			models = modelResult.getListInfo();

			return modelResult.resultCode;
		}

		protected void showModels(Integer resultCode) {
			if (!isFinishing()) {
				if (resultCode > 0) {
					Collections.sort(models, new Comparator<CarTypeInfo>() {
						@Override
						public int compare(CarTypeInfo obj1, CarTypeInfo obj2) {
							return compareByFactory(obj1, obj2);
						}

						public int compareByFactory(CarTypeInfo left, CarTypeInfo right) {
							// Orders the models by factory name, so models of the same factory sit
							// next to each other.
							return left.getFactoryName().compareTo(right.getFactoryName());
						}
					});

					modelAdapter.setItems(models);
					modelList.setSelection(0);

					// Swiping the menu is allowed only once models exist, and the menu then opens
					// on its own.
					slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					slidingMenu.showMenu();
				} else if (resultCode != -999 && !"".equals(modelResult.resultDes)) {
					CommonUtils.showToast(mContext, modelResult.resultDes);
				}
			}
		}
	}

}
