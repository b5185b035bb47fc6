/*
 * Lets the user pick a place on an AMap map and returns it to the caller as intent extras.
 * onCreate builds a one-shot location source; onLocationChanged fixes latLng (from the caller's
 * extras if a non-zero "Latitude" was passed, else from the device fix), moves the camera and pins
 * the marker. When the camera stops, onCameraChangeFinish may start a nearby POI search whose
 * nearest result becomes the selection. The user can instead tap a list row or run a keyword
 * search in the search panel. The fields latLng, address, province and city hold the current pick,
 * and the flags searchOnCameraChange and skipCameraChange decide whether a camera stop starts a
 * new nearby search.
 */
package com.calretor.tuodanyy.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.LocationAdapter;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own toolbar click listener, location client listener, camera listener and
 * keyword-search listener; the nearby search uses a separate anonymous listener.
 */
public class LocationActivity extends BaseActivity implements
		View.OnClickListener, AMapLocationListener, AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener {

	private MapView mapView;
    private AMap aMap;
	private PoiItemAdapter poiAdapter;
	private ListView locationListView;
	private LocationAdapter searchAdapter;
	private ListView searchListView;
    private Marker marker;
	private View searchBar;
    private EditText searchEdit, queryEdit;
    private ImageButton clearButton;
    private TextView cancelButton;
    private LinearLayout locationLayout;
	private Dialog progressDialog;
	/**
	 * Current pick; stays null until the first successful fix or a list selection, and the confirm
	 * handler reads it without a null check.
	 */
	private LatLng latLng = null;
	private String address;
	private String province, city;
    /**
     * Latitude passed in by the caller; non-zero means the first fix restores the caller's earlier
     * pick, after which it is reset to 0 so later fixes use the device position.
     */
    private double pendingLatitude;
    private AMapLocationClient locationClient;
    private LocationSource.OnLocationChangedListener locationListener;
	
	/**
	 * Shared by keyword and nearby searches; both callbacks compare the result's query with this
	 * one, so a response to an older search that has since been replaced is dropped.
	 */
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private String keyword = "";
    /**
     * searchOnCameraChange false marks the next camera stop as caused by code, so it must not
     * re-search; skipCameraChange true makes the next stop bypass the "camera already on latLng"
     * check.
     */
    private boolean searchOnCameraChange = true, skipCameraChange = true;
    /**
     * The first fix zooms to level 16; later fixes keep the user's current zoom.
     */
    private boolean firstLocate = true;
    private TextView titleText, leftButton, rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
        // A missing extra yields 0, which is read as "no earlier pick".
        pendingLatitude = getIntent().getDoubleExtra("Latitude", 0);
        mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
			initMap();
		}
		initViews();
		initListeners();
		// The dialog is dismissed only in the nearby-search callback, whatever result code
		// arrives.
		progressDialog = CommonUtils.showLoadingDialog(mContext);
	}

	private void initMap() {
        // The map calls activate to request a fix and deactivate to stop; each activate builds a
        // fresh client, which stopLocating later destroys.
        aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(LocationSource.OnLocationChangedListener listener) {
                locationListener = listener;
                locationClient = new AMapLocationClient(mContext);
                AMapLocationClientOption option = new AMapLocationClientOption();
                //只定位一次
                option.setOnceLocation(true);
                // Fixes go to onLocationChanged, which forwards them to the map's listener itself.
                locationClient.setLocationListener(LocationActivity.this);
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                locationClient.setLocationOption(option);
                locationClient.startLocation();
            }

            @Override
            public void deactivate() {
                locationListener = null;
                stopLocating();
            }
        });
        aMap.setOnCameraChangeListener(this);
        //设置地图控件
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setZoomGesturesEnabled(true);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        //显示自己的位置
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	private void initViews() {
        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText(R.string.attach_location);
        leftButton = (TextView) findViewById(R.id.toolbar_tv_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(R.string.cancel);
        leftButton.setOnClickListener(this);
        rightButton = (TextView) findViewById(R.id.toolbar_tv_right);
        rightButton.setText(R.string.confirm);
        rightButton.setTextColor(getResources().getColor(R.color.white_trans_0_8));
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        rightButton.setOnClickListener(this);
        searchListView = (ListView) findViewById(R.id.lv_search);
        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        locationListView = (ListView) findViewById(R.id.lv_location);
        // Both lists start with no items and are filled only by search results.
        poiAdapter = new PoiItemAdapter(mContext, null);
		searchAdapter = new LocationAdapter(mContext, null);
		locationListView.setAdapter(poiAdapter);

        // The search bar is inflated without a parent and added as a header of searchListView, so
        // data rows there are shifted down by one position.
        searchBar = LayoutInflater.from(mContext).inflate(R.layout.view_loc_search_bar, null);
        // This field in the main layout is used only as a tap target that opens the search panel.
        queryEdit = (EditText) findViewById(R.id.et_query1);
        searchEdit = (EditText) searchBar.findViewById(R.id.et_query);
        clearButton = (ImageButton) searchBar.findViewById(R.id.search_clear);
        cancelButton = (TextView) searchBar.findViewById(R.id.tv_search_cancel);

        searchListView.addHeaderView(searchBar);
        searchListView.setAdapter(searchAdapter);
	}

    /**
     * Keyword search limited to the current city, which can still be null before any fix or
     * selection; results arrive in onPoiSearched.
     */
    protected void searchPois() {
        query = new PoiSearch.Query(keyword, "", city);
        query.requireSubPois(true);// 设置是否返回子Poi
        query.setPageSize(20);// 设置每页最多返回多少条POIitem
        query.setPageNum(0);// 设置查第一页
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }

	private void initListeners() {
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is consumed; an empty keyword is swallowed without
                // starting a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = searchEdit.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        searchPois();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        queryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchListView.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.GONE);
                searchEdit.requestFocus();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard as well as emptying the text; the cancel handler reuses this
                // through performClick.
                CommonUtils.hideSoftInput(LocationActivity.this);
                searchEdit.getText().clear();
            }

        });
		cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButton.performClick();
                searchListView.setVisibility(View.GONE);
                searchAdapter.setItems(null);
                locationLayout.setVisibility(View.VISIBLE);
            }
        });

		locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing searchOnCameraChange stops the camera animation below from replacing
                // this list: when the camera stops on latLng (within 0.00001 degrees) the flag is
                // reset with no search, otherwise it is just reset.
                poiAdapter.setSelectedIndex(position);
                searchOnCameraChange = false;
                PoiItem item = (PoiItem) poiAdapter.getItem(position);
                LatLonPoint point = item.getLatLonPoint();
                latLng = new LatLng(point.getLatitude(), point.getLongitude());
                address = item.getTitle();
                province = item.getProvinceName();
                city = item.getCityName();
                // Keeps the current zoom and only recentres the map.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        latLng, aMap.getCameraPosition().zoom));
                updateMarker();
            }
        });

		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts the header row; a tap on the search bar header gives -1 and is
				// ignored.
				position -= 1;
				if (position >= 0) {
					PoiItem item = (PoiItem) searchAdapter.getItem(position);
					LatLonPoint point = item.getLatLonPoint();
					latLng = new LatLng(point.getLatitude(), point.getLongitude());
					address = item.getTitle();
					province = item.getProvinceName();
					city = item.getCityName();
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							latLng, aMap.getCameraPosition().zoom));
                    updateMarker();
                    searchListView.setVisibility(View.GONE);
					searchAdapter.setItems(null);
					locationLayout.setVisibility(View.VISIBLE);
					// Emptying the text also fires the text watcher, which hides the clear button.
					searchEdit.setText("");
				}
			}
		});
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_tv_left:
                // Cancel goes through the back-key handling, so it behaves the same as pressing
                // back.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                break;
            case R.id.toolbar_tv_right:
                // Reuses the launching intent, so the values passed in are overwritten with the
                // current pick. The confirm button is made visible only in onLocationChanged after
                // a successful fix, and latLng is set at that point.
                Intent intent = getIntent();
                intent.putExtra("Latitude", latLng.latitude);
                intent.putExtra("Longitude", latLng.longitude);
                intent.putExtra("Address", address);
                intent.putExtra("Province", province);
                intent.putExtra("City", city);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }

    }

	/**
	 * Prefers the marker's position to latLng, since updateMarker pins the marker to a screen
	 * pixel and its coordinate follows the map as it moves; with neither available no search
	 * starts.
	 */
	private void searchNearby() {
        LatLonPoint point;
        if (marker != null) {
            point = new LatLonPoint(marker.getPosition().latitude,
                    marker.getPosition().longitude);
        } else if (latLng != null) {
            point = new LatLonPoint(latLng.latitude, latLng.longitude);
        } else {
            return;
        }
		// An empty keyword combined with the bound set below asks for every POI inside the circle.
		query = new PoiSearch.Query("", "", city);
		query.requireSubPois(true);// 设置是否返回子Poi
		query.setPageSize(20);// 设置每页最多返回多少条POIitem
		query.setPageNum(0);// 设置查第一页
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rcode) {
                // Any exception from dismissing is swallowed so the list update below still runs.
                try {
                    CommonUtils.dismissDialog(progressDialog, LocationActivity.this);
                } catch (Exception e) {
                }
                // Only result code 1000 is handled; any other code leaves the list and the pick
                // unchanged.
                if (rcode == 1000) {
                    if (result != null && result.getQuery() != null) {// 搜索poi的结果
                        if (result.getQuery().equals(query)) {// 是否是同一条
                            ArrayList<PoiItem> pois = result.getPois();
                            poiAdapter.setItems(pois);
                            // Resetting to -1 first means an empty result shows no checkmark.
                            poiAdapter.setSelectedIndex(-1);
                            if (poiAdapter.getCount() > 0) {
                                poiAdapter.setSelectedIndex(0);
                                locationListView.setSelection(0);
                                PoiItem item = (PoiItem) poiAdapter.getItem(0);
                                LatLonPoint point = item.getLatLonPoint();
                                // Only the pick fields change here; the camera and marker stay
                                // where the user left them.
                                latLng = new LatLng(point.getLatitude(), point.getLongitude());
                                address = item.getTitle();
                                province = item.getProvinceName();
                                city = item.getCityName();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int rcode) {}
        });
		// A radius of 5000 metres with distance sorting, so row 0 is the POI nearest the search
		// point.
		poiSearch.setBound(new PoiSearch.SearchBound(point, 5000, true));
		poiSearch.searchPOIAsyn();
	}
	
    /**
     * Creates the marker on the first call and reuses it afterwards. It is then pinned to the
     * horizontal centre of the screen, 125 dp from the top.
     */
    private void updateMarker() {
        if (marker == null) {
            marker = aMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.defaultMarker(210))
                    .perspective(true));
        }
        marker.setPosition(latLng);
        marker.setPositionByPixels(CommonUtils.getScreenWidth(this) / 2,
                CommonUtils.dpToPx(mContext, 125));
    }

	private class PoiItemAdapter extends BaseListAdapter<PoiItem> {
		/**
		 * -1 means no row shows the checkmark.
		 */
		private int selectedIndex = -1;

		public PoiItemAdapter(Context context, List<PoiItem> items) {
			super(context, items);
		}

		@Override
		public View createView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_location_item, null);
			}
			TextView textViewLoc = (TextView) ViewHolder.findView(convertView, R.id.tv_location);
			TextView textViewAdr = (TextView) ViewHolder.findView(convertView, R.id.tv_detail_adr);
			ImageView imageView = (ImageView) ViewHolder.findView(convertView, R.id.iv_choose);
			PoiItem item = (PoiItem) getItems().get(position);
			textViewLoc.setText(item.getTitle());
			// Builds the detail line. Province "A", city "B", adName "C", snippet "D" gives
			// "ABCD"; if province and city are both "A" and the snippet equals "C", it gives "AC".
			String fullAdr = item.getProvinceName() + item.getCityName();
			if (item.getProvinceName().equals(item.getCityName())) {
				fullAdr = item.getProvinceName();
			}
			if (item.getAdName().equals(item.getSnippet())) {
				fullAdr += item.getAdName();
			} else {
				fullAdr += item.getAdName() + item.getSnippet();
			}
			textViewAdr.setText(fullAdr);
			if (selectedIndex == position) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * notifyDataSetChanged redraws the rows so the checkmark moves.
		 */
		public void setSelectedIndex(int position) {
			selectedIndex = position;
			notifyDataSetChanged();
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each activity lifecycle call forwarded to it; the same holds for the
        // methods below.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Can be called repeatedly: deactivate and every fix both call it, and the null check skips a
     * client that is already gone.
     */
    private void stopLocating() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Makes the camera stop after the animation below start a nearby search, even though the
        // camera target then equals latLng.
        skipCameraChange = true;
        // The client is set up for a single fix, so it is released as soon as any result comes
        // back, failed or not.
        stopLocating();
        if (location != null && location.getErrorCode() == 0) {
            rightButton.setVisibility(View.VISIBLE);
            if (locationListener != null) {
                locationListener.onLocationChanged(location);
            }
            // Restores the caller's earlier pick once, then clears pendingLatitude so later fixes
            // use the device location.
            if (pendingLatitude != 0) {
                address = getIntent().getStringExtra("Address");
                province = getIntent().getStringExtra("Province");
                city = getIntent().getStringExtra("City");
                double lon = getIntent().getDoubleExtra("Longitude", 0);
                latLng = new LatLng(pendingLatitude, lon);
                pendingLatitude = 0;
            } else {
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
                address = location.getAddress();
                province = location.getProvince();
                city = location.getCity();
            }
            if (firstLocate) {
                firstLocate = false;
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        latLng, 16));
            } else {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        latLng, aMap.getCameraPosition().zoom));
            }
            updateMarker();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Trace: after a fix, skip is true, so it is cleared and the search runs if
        // searchOnCameraChange is true. Otherwise, a camera stopping within 0.00001 degrees of
        // latLng (the end of a code animation) resets the flag and returns. A drag elsewhere
        // searches, unless the flag was false, in which case it is only reset.
        if (skipCameraChange) {
            skipCameraChange = false;
        } else if (latLng != null && Math.abs(cameraPosition.target.latitude - latLng.latitude) <= 0.00001 &&
                Math.abs(cameraPosition.target.longitude - latLng.longitude) <= 0.00001) {
            searchOnCameraChange = true;
            return;
        }
        if (searchOnCameraChange) {
            searchNearby();
        } else {
            searchOnCameraChange = true;
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rcode) {
    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {
                // Drops results from a query that a later nearby or keyword search has replaced.
                if (result.getQuery().equals(query)) {
                    List<PoiItem> items = result.getPois();
                    // An empty result leaves the search panel open so the user can try another
                    // keyword.
                    if (items.size() != 0) {
                        // Closes the search panel, hides the keyboard and clears the text before
                        // showing the results in the main list.
                        clearButton.performClick();
                        searchListView.setVisibility(View.GONE);
                        searchAdapter.setItems(null);
                        locationLayout.setVisibility(View.VISIBLE);
                        poiAdapter.setItems(items);
                        poiAdapter.setSelectedIndex(-1);
                        if (poiAdapter.getCount() > 0) {
                            poiAdapter.setSelectedIndex(0);
                            locationListView.setSelection(0);
                            PoiItem item = (PoiItem) poiAdapter.getItem(0);
                            LatLonPoint point = item.getLatLonPoint();
                            latLng = new LatLng(point.getLatitude(), point.getLongitude());
                            address = item.getTitle();
                            province = item.getProvinceName();
                            city = item.getCityName();
                            // Stops the following camera animation from starting a nearby search
                            // that would overwrite these keyword results.
                            searchOnCameraChange = false;
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                    latLng, aMap.getCameraPosition().zoom));
                            updateMarker();
                        }
                    }
                }
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates to the superclass; no request codes are handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
