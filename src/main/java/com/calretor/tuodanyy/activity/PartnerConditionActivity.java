/*
 * Lets the user set partner search criteria in one of two modes: by conditions or by user ID. In
 * condition mode, each picker, dialog or child-activity result writes its value into a field,
 * updates the matching text view and commits to mPreferences_userinfo, except the country choice.
 * loadPreferences restores those stored values on the next launch, and the search button returns
 * them to the calling activity through setResult. In ID mode, SearchUserTask calls
 * WebApi.searchUser off the main thread, then either opens UserInfoActivity or reports the
 * failure. filterMode decides which panel is visible and what the clear and search buttons do.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.UserNeedInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.wheel.AgeDialog;
import com.calretor.tuodanyy.view.wheel.CountryDialog;
import com.calretor.tuodanyy.view.wheel.HeightDialog;
import com.calretor.tuodanyy.view.wheel.MonthlyIncomeDialog;
import com.calretor.tuodanyy.view.wheel.OptionPicker;

/**
 * 伴侣条件设置
 */
public class PartnerConditionActivity extends BaseActivity {

	/**
	 * Display labels for the age range, built in the age dialog callback. Each holds either the
	 * unlimited string itself or the age formatted with R.string.age_with_unit.
	 */
	private String ageMinLabel;
	private String ageMaxLabel;
	/**
	 * Numeric age bounds sent as extras. The age callback turns an unlimited choice into "0",
	 * loadPreferences defaults to "0", and resetConditions sets them to empty strings.
	 */
	private String minAge;
	private String maxAge;
	private TextView ageText;
	/**
	 * Height labels and bounds, which follow the same unlimited-to-"0" mapping as the age fields
	 * above.
	 */
	private String heightMinLabel;
	private String heightMaxLabel;
	private String minHeight;
	private String maxHeight;
	private TextView heightText;
	private String income;
	/**
	 * Residence location comes from request code 114. The hprovince and hcity fields below hold
	 * the hometown from request code 181.
	 */
	private String province;
	private String city;
	private String car;
	private String country;
	private String house;
	private String hprovince;
	private String hcity;
	private String marry;
	private TextView cityText;
	private TextView carText;
	private TextView incomeText;
	private TextView countryText;
	private TextView countryDetailText;
	private TextView houseText;
	private TextView hometownText;
	private TextView marryText;
	private ImageView leftIcon;
	private TextView rightText;
	private Button searchButton;
	private TextView toolbarTitle;

	/**
	 * -1 means no sex has been chosen yet. It is also the checked item passed to the single-choice
	 * dialog, where -1 checks no entry.
	 */
	private int sexIndex = -1;
	/**
	 * -1 means no income has been chosen. The search button adds the Post_income extra only when
	 * this is 0 or more.
	 */
	private int incomeIndex = -1;
	/**
	 * Created in SearchUserTask.onPreExecute and dismissed in handleSearchResult.
	 */
	private ProgressDialog progressDialog = null;
	private RelativeLayout conditionFilter;
	private RelativeLayout idFilter;
	/**
	 * Read from the ID input when search is pressed. The background task uses it for the request,
	 * and handleSearchResult parses it into the PersonID extra.
	 */
	private String searchId;
	/**
	 * Written on the background thread in searchUser. onPostExecute and showResultDialog read it
	 * after that, so resultDes is available there.
	 */
	private CxrRequestInfo<String> searchResult;
	private int filterMode = DEFAULT_CONDITION_MODE; // 0为按照条件查找，1为按照ID查找
	private TextView conditionTab;
	private TextView idTab;
	private ImageView idUnderline;
	private ImageView conditionUnderline;
	private LinearLayout conditionPanel;
	private LinearLayout idPanel;
	private EditText searchIdInput;
	private RelativeLayout sexRow;
	private RelativeLayout ageRow;
	private RelativeLayout heightRow;
	private RelativeLayout cityRow;
	private RelativeLayout carRow;
	private RelativeLayout incomeRow;
	private RelativeLayout countryRow;
	private RelativeLayout houseRow;
	private RelativeLayout hometownRow;
	private RelativeLayout marryRow;
	private TextView sexText;
	/**
	 * Supplies the list shown by the country dialog via getKey5List.
	 */
	private UserNeedInfo userNeedInfo = new UserNeedInfo();

	/**
	 * ID mode has no constant of its own; the code writes it as DEFAULT_CONDITION_MODE+1, which is
	 * 1.
	 */
	private static final int DEFAULT_CONDITION_MODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_partner_condition);

		// Views must be bound before setListeners and loadPreferences run, because both
		// dereference the view fields.
		bindViews();
		setListeners();
		loadPreferences();
	}

	/**
	 * When a key is missing, numeric bounds default to "0" (unlimited) and labels default to an
	 * empty string. Sex and income indexes fall back to their current values, which are -1 on a
	 * fresh instance. The location labels join two strings with a space, so with nothing stored
	 * they show a single space.
	 */
	private void loadPreferences() {
		sexIndex = mPreferences_userinfo.getInt("Post_sex", sexIndex);
		incomeIndex = mPreferences_userinfo.getInt("Post_income", incomeIndex);
		minAge = mPreferences_userinfo.getString("Post_age1", "0");
		maxAge = mPreferences_userinfo.getString("Post_age2", "0");
		minHeight = mPreferences_userinfo.getString("Post_height1", "0");
		maxHeight = mPreferences_userinfo.getString("Post_height2", "0");
		income = mPreferences_userinfo.getString("Nearby_search_income", "");
		province = mPreferences_userinfo.getString("Nearby_search_province", "");
		city = mPreferences_userinfo.getString("Nearby_search_city", "");
		car = mPreferences_userinfo.getString("Nearby_search_car", "");
		house = mPreferences_userinfo.getString("Nearby_search_house", "");
		hprovince = mPreferences_userinfo.getString("Nearby_search_hprovince", "");
		hcity = mPreferences_userinfo.getString("Nearby_search_hcity", "");
		marry = mPreferences_userinfo.getString("Nearby_search_marry", "");
		sexText.setText(mPreferences_userinfo.getString("Nearby_search_sex", ""));
		ageText.setText(mPreferences_userinfo.getString("Nearby_search_age", ""));
		heightText.setText(mPreferences_userinfo.getString("Nearby_search_height", ""));
		incomeText.setText(income);
		carText.setText(car);
		houseText.setText(house);
		marryText.setText(marry);
		cityText.setText(province + " " + city);
		hometownText.setText(hprovince + " " + hcity);
	}
	/**
	 * Clears every stored criterion with one synchronous commit, then blanks the fields and
	 * labels. The indexes become 0, not -1. After a clear, incomeIndex 0 passes the >= 0 check, so
	 * the search sends Post_income 0 and Post_sex 0.
	 */
	private void resetConditions() {
		SharedPreferences.Editor editor = mPreferences_userinfo.edit();
		editor.putInt("Post_sex", 0);
		editor.putInt("Post_income", 0);
		editor.putString("Post_age1", "");
		editor.putString("Post_age2", "");
		editor.putString("Post_height1", "");
		editor.putString("Post_height2", "");
		editor.putString("Nearby_search_income", "");
		editor.putString("Nearby_search_province", "");
		editor.putString("Nearby_search_city", "");
		editor.putString("Nearby_search_car", "");
		editor.putString("Nearby_search_house", "");
		editor.putString("Nearby_search_hprovince", "");
		editor.putString("Nearby_search_hcity", "");
		editor.putString("Nearby_search_marry", "");
		editor.putString("Nearby_search_sex", "");
		editor.putString("Nearby_search_age", "");
		editor.putString("Nearby_search_height", "");
		editor.commit();
		sexIndex = 0;
		incomeIndex = 0;
		minAge = "";
		maxAge = "";
		minHeight = "";
		maxHeight = "";
		income = "";
		province = "";
		city = "";
		car = "";
		house = "";
		hprovince = "";
		hcity = "";
		marry = "";
		sexText.setText("");
		ageText.setText("");
		heightText.setText("");
		incomeText.setText("");
		carText.setText("");
		houseText.setText("");
		marryText.setText("");
		cityText.setText("");
		hometownText.setText("");
	}

	/**
	 * Caches all views, and makes the toolbar back icon and the right-hand "clear" text visible.
	 */
	private void bindViews() {
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		leftIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
		leftIcon.setVisibility(View.VISIBLE);
		rightText = (TextView) findViewById(R.id.toolbar_tv_right);
		rightText.setText(R.string.clear);
		rightText.setVisibility(View.VISIBLE);
		searchButton = (Button) findViewById(R.id.btn_search);
		conditionFilter = (RelativeLayout) findViewById(R.id.rl_filter_by_condition);
		idFilter = (RelativeLayout) findViewById(R.id.rl_filter_by_id);
		conditionTab = (TextView) findViewById(R.id.tv_filter_by_condition);
		idTab = (TextView) findViewById(R.id.tv_filter_by_id);
		conditionUnderline = (ImageView) findViewById(R.id.iv_filter_by_condition_underline);
		idUnderline = (ImageView) findViewById(R.id.iv_filter_by_id_underline);
		conditionPanel = (LinearLayout) findViewById(R.id.ll_filter_by_condition);
		idPanel = (LinearLayout) findViewById(R.id.ll_filter_by_id);
		searchIdInput = (EditText) findViewById(R.id.et_search_id);
		ageRow = (RelativeLayout) findViewById(R.id.rl_select_age);
		sexRow = (RelativeLayout) findViewById(R.id.rl_select_sex);
		heightRow = (RelativeLayout) findViewById(R.id.rl_select_height);
		cityRow = (RelativeLayout) findViewById(R.id.rl_select_city);
		carRow = (RelativeLayout) findViewById(R.id.rl_select_car);
		incomeRow = (RelativeLayout) findViewById(R.id.rl_monthly_income);
		countryRow = (RelativeLayout) findViewById(R.id.rl_select_country);
		houseRow = (RelativeLayout) findViewById(R.id.rl_select_house);
		hometownRow = (RelativeLayout) findViewById(R.id.rl_select_hometown);
		marryRow = (RelativeLayout) findViewById(R.id.rl_select_marry);
		ageText = (TextView) findViewById(R.id.tv_select_age);
		sexText = (TextView) findViewById(R.id.tv_select_sex);
		heightText = (TextView) findViewById(R.id.tv_select_height);
		cityText = (TextView) findViewById(R.id.tv_select_city);
		carText = (TextView) findViewById(R.id.tv_select_car);
		incomeText = (TextView) findViewById(R.id.tv_monthly_income);
		countryText = (TextView) findViewById(R.id.tv_select_country);
		countryDetailText = (TextView) findViewById(R.id.tv_select_country_text);
		houseText = (TextView) findViewById(R.id.tv_select_house);
		hometownText = (TextView) findViewById(R.id.tv_select_hometown);
		marryText = (TextView) findViewById(R.id.tv_select_marry);
	}

	private void setListeners() {
		leftIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a back-key ACTION_DOWN event with repeat count 0, so onKeyDown takes its
				// finish branch.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				PartnerConditionActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK,
						event);
			}
		});
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除信息
				if(filterMode == DEFAULT_CONDITION_MODE){
					resetConditions();
				}else if(filterMode == DEFAULT_CONDITION_MODE+1){
					searchIdInput.setText("");
				}
				CommonUtils.showToast(mContext, "已清除");
			}
		});
		conditionFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard skips restyling when condition mode is already active. The soft
				// keyboard is hidden because the ID input may have focus. The active tab gets
				// yellow 18dp text and its underline; the other tab gets gray 16dp text.
				if(filterMode != DEFAULT_CONDITION_MODE){
					CommonUtils.hideSoftInput(mContext);
					filterMode = DEFAULT_CONDITION_MODE;
					conditionPanel.setVisibility(View.VISIBLE);
					idPanel.setVisibility(View.GONE);
					idTab.setTextColor(getResources().getColor(R.color.text_color_gray));
					conditionTab.setTextColor(getResources().getColor(R.color.text_yellow));
					idTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					conditionTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					idUnderline.setVisibility(View.GONE);
					conditionUnderline.setVisibility(View.VISIBLE);
				}
			}
		});
		idFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the condition-tab handler, except the keyboard is left as it is.
				if(filterMode != DEFAULT_CONDITION_MODE+1){
					filterMode = DEFAULT_CONDITION_MODE+1;
					idPanel.setVisibility(View.VISIBLE);
					conditionPanel.setVisibility(View.GONE);
					idTab.setTextColor(getResources().getColor(R.color.text_yellow));
					conditionTab.setTextColor(getResources().getColor(R.color.text_color_gray));
					idTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					conditionTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					idUnderline.setVisibility(View.VISIBLE);
					conditionUnderline.setVisibility(View.GONE);
				}
			}
		});
		
		sexRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSexDialog();
			}
		});
		ageRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens with the current minAge and maxAge as its initial selection.
				AgeDialog ageDialog = new AgeDialog(mContext, minAge, maxAge,
						new AgeDialog.OnAgeSelectedListener() {
							@Override
							public void onSelected(String minAgeStr, String maxAgeStr) {
								ageMinLabel = minAgeStr;
								ageMaxLabel = maxAgeStr;
								// Example: the dialog returns the unlimited string for min and
								// "25" for max. Then minAge becomes "0" and ageMinLabel stays as
								// the unlimited text. maxAge becomes "25" and ageMaxLabel becomes
								// age_with_unit formatted with "25".
								if(minAgeStr.equals(getResources().getString(R.string.unlimited))){
									minAgeStr = "0";
								}else{
									ageMinLabel = getResources().getString(R.string.age_with_unit, minAgeStr);
								}
								if(maxAgeStr.equals(getResources().getString(R.string.unlimited))){
									maxAgeStr = "0";
								}else{
									ageMaxLabel = getResources().getString(R.string.age_with_unit, maxAgeStr);
								}
								minAge = minAgeStr;
								maxAge = maxAgeStr;
								ageText.setText(ageMinLabel + " - " + ageMaxLabel);
								// Both the numeric bounds and the combined label are stored, so
								// loadPreferences can restore the label without rebuilding it.
								SharedPreferences.Editor editor = mPreferences_userinfo.edit();
								editor.putString("Post_age1", minAge);
								editor.putString("Post_age2", maxAge);
								editor.putString("Nearby_search_age", ageMinLabel + " - " + ageMaxLabel);
								editor.commit();
							}
						});
				ageDialog.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		heightRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HeightDialog heightDialog = new HeightDialog(mContext,
						minHeight, maxHeight,
						new HeightDialog.OnHeightSelectedListener() {
							@Override
							public void onSelected(String minHeightStr, String maxHeightStr) {
								// Same mapping as the age callback: an unlimited choice becomes
								// "0", and any other value becomes a body_height_with_unit label.
								heightMinLabel = minHeightStr;
								heightMaxLabel = maxHeightStr;
								if(minHeightStr.equals(getResources().getString(R.string.unlimited))){
									minHeightStr = "0";
								}else{
									heightMinLabel = getResources().getString(R.string.body_height_with_unit, minHeightStr);
								}
								if(maxHeightStr.equals(getResources().getString(R.string.unlimited))){
									maxHeightStr = "0";
								}else{
									heightMaxLabel = getResources().getString(R.string.body_height_with_unit, maxHeightStr);
								}
								minHeight = minHeightStr;
								maxHeight = maxHeightStr;
								heightText.setText(heightMinLabel + " - "
										+ heightMaxLabel);
								SharedPreferences.Editor editor = mPreferences_userinfo.edit();
								editor.putString("Post_height1", minHeight);
								editor.putString("Post_height2", maxHeight);
								editor.putString("Nearby_search_height", heightMinLabel + " - "
										+ heightMaxLabel);
								editor.commit();
							}
						});
				heightDialog.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		cityRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The residence and hometown rows both open AdrTabActivity with Type 5. Request
				// codes 114 and 181 tell onActivityResult which fields to fill.
				Intent citys = new Intent(mContext, AdrTabActivity.class);
				citys.putExtra("Type", 5);
				startActivityForResult(citys, 114);
			}
		});
		hometownRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent reginIntent = new Intent(mContext, AdrTabActivity.class);
				reginIntent.putExtra("Type", 5);
				startActivityForResult(reginIntent, 181);
			}
		});
		carRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker gets the current car label as its preselected value, from an array
				// that includes an unlimited entry. The chosen label itself is stored and sent; no
				// index is kept.
				OptionPicker carPicker = new OptionPicker(
						mContext,
						car,
						mContext.getResources().getStringArray(R.array.car_situation_with_unlimited),
						R.string.car_situation,
						new OptionPicker.OnOptionSelectListener() {
							@Override
							public void onSelected(String item) {
								car = item;
								carText.setText(car);
								SharedPreferences.Editor editor = mPreferences_userinfo.edit();
								editor.putString("Nearby_search_car", car);
								editor.commit();
							}
						});
				carPicker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		incomeRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current income label is passed in as the starting selection. The callback
				// supplies both the index and its label.
				MonthlyIncomeDialog incomeDialog = new MonthlyIncomeDialog(mContext, income, true, 
						new MonthlyIncomeDialog.OnMonthlyIncomeSelectedListener() {
							@Override
							public void onSelected(int index, String item) {
								// The index is kept for the search result and persisted with the
								// label.
								incomeIndex = index;
								income = item;
								incomeText.setText(income);
								SharedPreferences.Editor editor = mPreferences_userinfo.edit();
								editor.putInt("Post_income", incomeIndex);
								editor.putString("Nearby_search_income", income);
								editor.commit();
							}
						});
				incomeDialog.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		marryRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OptionPicker marriagePicker = new OptionPicker(
						mContext,
						marry,
						mContext.getResources().getStringArray(R.array.marital_status_with_unlimited),
						R.string.marital_status,
						new OptionPicker.OnOptionSelectListener() {
							@Override
							public void onSelected(String item) {
								marry = item;
								marryText.setText(marry);
								SharedPreferences.Editor editor = mPreferences_userinfo.edit();
								editor.putString("Nearby_search_marry", marry);
								editor.commit();
							}
						});
				marriagePicker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
			}
		});
		houseRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OptionPicker housePicker = new OptionPicker(
						mContext,
						house,
						mContext.getResources().getStringArray(R.array.housing_situation_with_unlimited),
						R.string.housing_situation,
						new OptionPicker.OnOptionSelectListener() {
							@Override
							public void onSelected(String item) {
								house = item;
								houseText.setText(house);
								SharedPreferences.Editor editor = mPreferences_userinfo.edit();
								editor.putString("Nearby_search_house", house);
								editor.commit();
							}
						});
				housePicker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		countryRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the country field is updated; no label changes and nothing is written to
				// preferences.
				CountryDialog countryDialog = new CountryDialog(
						mContext,
						userNeedInfo.getKey5List(),
						new CountryDialog.OnCountrySelectedListener() {
							@Override
							public void onSelected(String country_id) {
								country = country_id;
							}
						});
				countryDialog.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Condition mode hands the criteria back to the caller and closes. Post_sex is
				// always included and may be -1. Post_income is left out entirely while
				// incomeIndex is -1.
				if(filterMode == DEFAULT_CONDITION_MODE){
					Intent intent = new Intent();
					intent.putExtra("Post_age1", minAge);
					intent.putExtra("Post_age2", maxAge);
					intent.putExtra("Post_height1", minHeight);
					intent.putExtra("Post_height2", maxHeight);
					if(incomeIndex >= 0){
						intent.putExtra("Post_income", incomeIndex);
					}
					intent.putExtra("Post_sex", sexIndex);
					intent.putExtra("Post_province", province);
					intent.putExtra("Post_city", city);
					intent.putExtra("Post_car", car);
					intent.putExtra("Post_house", house);
					intent.putExtra("Post_hprovince", hprovince);
					intent.putExtra("Post_hcity", hcity);
					intent.putExtra("Post_marry", marry);
					setResult(RESULT_OK, intent);
					finish();
				}else if(filterMode == DEFAULT_CONDITION_MODE+1){
					// In ID mode, empty input shows the hint toast and sends no request.
					searchId = searchIdInput.getText().toString();
					if(TextUtils.isEmpty(searchId)){
						CommonUtils.showToast(mContext, R.string.search_id_hint);
					}else{
						new SearchUserTask().execute();
					}
				}
			}
		});
	}

	/**
	 * 实现点击返回键的逻辑
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the activity; repeats and other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Null extras become "", so the label never shows "null".
		// For example, province "A" with a null city gives the label "A ".
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 114:// 选择常住城市
				if (data!=null) {
					province = (String) data.getStringExtra("Province");
					city = (String) data.getStringExtra("City");
					province = (province == null) ? "" : province;
					city = (city == null) ? "" : city;
					cityText.setText(province + " " + city);
					SharedPreferences.Editor editor = mPreferences_userinfo.edit();
					editor.putString("Nearby_search_province", province);
					editor.putString("Nearby_search_city", city);
					editor.commit();
				}
				break;
			case 181:// 家乡
				if (data!=null) {
					hprovince = (String) data.getStringExtra("Province");
					hcity = (String) data.getStringExtra("City");
					hprovince = (hprovince == null) ? "" : hprovince;
					hcity = (hcity == null) ? "" : hcity;
					hometownText.setText(hprovince + " " + hcity);
					SharedPreferences.Editor editor = mPreferences_userinfo.edit();
					editor.putString("Nearby_search_hprovince", hprovince);
					editor.putString("Nearby_search_hcity", hcity);
					editor.commit();
				}
				break;
			}
		}
	}
	/**
	 * 显示性别对话框
	 */
	@SuppressLint("NewApi")
	private void showSexDialog() {
		// sexIndex sets the checked row. Picking a row dismisses the dialog, looks up its label in
		// the same array, and stores the index and label in two separate commits.
		AlertDialog.Builder alertDialogBuilder = CommonUtils.createAlertDialogBuilder(mContext);
		alertDialogBuilder.setTitle(R.string.select_sex)
			.setSingleChoiceItems(R.array.sex_all, sexIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sexIndex = which;
						String sex = getResources().getStringArray(R.array.sex_all)[sexIndex]; 
						sexText.setText(sex);
						mPreferences_userinfo.edit().putInt("Post_sex", sexIndex).commit();
						mPreferences_userinfo.edit().putString("Nearby_search_sex", sex).commit();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	
	/**
	 * Started with no arguments; searchUser reads searchId from the activity rather than from
	 * params.
	 */
	private class SearchUserTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return searchUser(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleSearchResult(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = CommonUtils.showProgressDialog(mContext,
					getResources().getString(R.string.being_finding), false);
		}

		protected Integer searchUser(String... params) {
			// Runs on the background thread and keeps the whole result so the UI thread can read
			// resultDes later.
			searchResult = WebApi.searchUser(mUserId, searchId);
			return searchResult.resultCode;
		}

		protected void handleSearchResult(Integer result) {
			// Dismissal is wrapped so that an exception here does not stop the result from being
			// handled.
			try {
				CommonUtils.dismissDialog(progressDialog,
						PartnerConditionActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A positive code opens the profile for the parsed ID; if the text is not an integer,
			// PersonID is 0. Code -999 shows a connection-error toast. Any other non-positive code
			// shows a dialog, but only when the server message is non-empty.
			if (result > 0) {
				Intent intent = new Intent();
				int personId = 0;
				try {
					personId = Integer.parseInt(searchId);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				intent.setClass(mContext, UserInfoActivity.class);
				intent.putExtra("PersonID", personId);
				startActivity(intent);
			} else {
				if(result == -999){
					CommonUtils.showToast(mContext, R.string.connct_error);
				}else{
					if(!TextUtils.isEmpty(searchResult.resultDes)){
						showResultDialog();
					}
				}
			}
		}
	}
	/**
	 * 显示查找ID查询失败的提示框
	 */
	private void showResultDialog() {
		// Hides the keyboard, then shows the server message with a single confirm button that just
		// dismisses the dialog.
		CommonUtils.hideSoftInput(mContext);
		AlertDialog.Builder alertDialogBuilder = CommonUtils
				.createAlertDialogBuilder(mContext);

		alertDialogBuilder.setMessage(searchResult.resultDes)
				.setTitle(R.string.tip)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	

}
