/*
 * Shows an AMap map either to pick the user's current position and return it, or to display a
 * location passed in. A "Latitude" extra of 0, including a missing one, selects pick mode. In that
 * mode a one-shot location client is started through the LocationSource callbacks, and Send stays
 * disabled until a fix arrives. Otherwise the given point is marked and centered, and Send is
 * hidden. Tapping the marker's info window offers navigation to the marker in one of two map apps.
 */
package com.calretor.tuodanyy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.NaviPara;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.popup.MapChooseDialog;

public class ChatMapActivity extends BaseActivity implements AMapLocationListener, AMap.InfoWindowAdapter,
		AMap.OnInfoWindowClickListener, LocationSource {

	private MapView mapView = null;
	/**
	 * Static, so it keeps the last good fix across instances; Send returns this value rather than
	 * the marker position.
	 */
	static AMapLocation lastLocation = null;

	/**
	 * Points at the newest created instance; onDestroy clears it only if it still refers to that
	 * same activity.
	 */
	public static ChatMapActivity instance = null;

	private AMap aMap;
	private AMapLocationClient locationClient;

	private TextView titleText;
	private TextView sendText;
	private ImageView backImage;
	private Marker locationMarker;
	private MapChooseDialog infoWindowMenu;
	private LatLng targetLatLng;
	private String address;

	ProgressDialog locatingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_chatmap);
		mapView = (MapView) findViewById(R.id.amapView);
		mapView.onCreate(savedInstanceState);

		sendText = (TextView) findViewById(R.id.toolbar_tv_right);
		backImage = (ImageView) findViewById(R.id.toolbar_iv_left);
		titleText = (TextView) findViewById(R.id.toolbar_title);
		
		titleText.setText(R.string.attach_location);
		sendText.setText(R.string.button_send);
		backImage.setVisibility(View.VISIBLE);
		sendText.setVisibility(View.VISIBLE);
		
		Intent intent = getIntent();
		double targetLatitude = intent.getDoubleExtra("Latitude", 0);

		address = intent.getStringExtra("Address");

		aMap = mapView.getMap();
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		
		locationMarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(this.getResources(), R.drawable.icon_marka))));
		// 构造当前定位标志
		
		if (targetLatitude == 0) {
			// In pick mode the dialog stays up until onLocationChanged reports a fix or an error.
			locatingDialog = CommonUtils.showProgressDialog(mContext, "正在确定你的位置...", false);
			sendText.setEnabled(false);
			enableMyLocation();
		} else {
			// 显示传入的目标地址
			sendText.setVisibility(View.GONE);
			double targetLongitude = intent.getDoubleExtra("Longitude", 0);

			targetLatLng = new LatLng(targetLatitude, targetLongitude);
			locationMarker.setTitle(address);
			locationMarker.showInfoWindow();
			
			// Zoom level 18 is used both for the passed-in target here and for each new fix in
			// onLocationChanged.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetLatLng, 18));
			locationMarker.setPosition(targetLatLng);
		}

		bindListeners();
	}

	private void enableMyLocation() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 隐藏默认定位按钮
		// Turning on the my-location layer with this as the LocationSource makes the map call
		// activate, which starts the location client.
		aMap.setMyLocationEnabled(true);
		// 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	private void bindListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});

		sendText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps until a fix exists. The result reuses the launching intent, with
				// Latitude, Longitude and Address filled from lastLocation.
				if (lastLocation != null) {
					Intent intent = getIntent();
					intent.putExtra("Latitude", lastLocation.getLatitude());
					intent.putExtra("Longitude", lastLocation.getLongitude());
					intent.putExtra("Address", lastLocation.getAddress());
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and releases the location client when the screen leaves the foreground.
		deactivate();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (instance == this) {
			instance = null;
		}
		if (null != locationClient) {
			locationClient.onDestroy();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Error code 0 means a valid fix: the map and marker move there, Send is enabled and the
		// dialog closes. A non-null error only closes the dialog, so Send stays disabled. A null
		// location changes nothing.
		if (location != null && location.getErrorCode() == 0) {
			LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 18));
			locationMarker.setPosition(latlng);
			Log.d("map", "On location change received:" + location);
			Log.d("map", "addr:" + location.getAddress());
			
			sendText.setEnabled(true);
			try {
				CommonUtils.dismissDialog(locatingDialog, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A fix with exactly the same coordinates as the stored one keeps the older object.
			if ((lastLocation != null) && (lastLocation.getLatitude() == location.getLatitude())
					&& (lastLocation.getLongitude() == location.getLongitude())) {
				Log.d("map", "same location, skip refresh");
			} else {
				lastLocation = location;
			}
		} else if (location != null) {
			Log.d("map", "location error:" + location.getErrorCode() + " " + location.getErrorInfo());
			try {
				CommonUtils.dismissDialog(locatingDialog, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// Creates a client only when none exists, so repeated activate calls do not start a second
		// one. Once-location mode delivers a single fix.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			AMapLocationClientOption locationOption = new AMapLocationClientOption();
			locationOption.setOnceLocation(true);
			// 设置定位监听
			locationClient.setLocationListener(this);

			// 设置为高精度定位模式
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

			// 设置定位参数
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		// Nulling the field lets a later activate build a fresh client.
		locationClient = null;
	}

	@Override
	public View getInfoWindow(final Marker marker) {
		// Supplies the whole info window with the marker title as its text; getInfoContents
		// returns null because this view replaces the default frame.
		View view = getLayoutInflater().inflate(R.layout.view_chatmap_infowindow, null);

		TextView title = (TextView) view.findViewById(R.id.tv_title);
		title.setText(marker.getTitle());
		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public void onInfoWindowClick(final Marker marker) {
		infoWindowMenu = new MapChooseDialog(mContext, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (infoWindowMenu != null) {
					infoWindowMenu.dismiss();
				}
				switch (v.getId()) {
				case R.id.ll_gaode_map:
					NaviPara naviPara = new NaviPara();
					// Navigates to the marker position, not to lastLocation.
					naviPara.setTargetPoint(marker.getPosition());
					naviPara.setNaviStyle(4);
					try {
						AMapUtils.openAMapNavi(naviPara, getApplicationContext());
					} catch (AMapException e) {
						// If AMapUtils.openAMapNavi throws, falls back to
						// AMapUtils.getLatestAMapApp.
						AMapUtils.getLatestAMapApp(getApplicationContext());
					}
					break;
				case R.id.ll_baidu_map:
					// 直接跳转baidumap地图导航
					try {
						// Fills the LATITUDE, LONGITUDE and APPNAME placeholders in a fixed intent
						// URI with the marker coordinates and this package name, then starts it.
						// Any failure, including the target app not being installed, shows a
						// toast.
						Intent intent = Intent
								.parseUri(
										"intent://map/direction?destination=LATITUDE,LONGITUDE&mode=driving&coord_type=gcj02&src=APPNAME#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"
												.replace("APPNAME", "com.calretor.tuodanyy").replace("LATITUDE",
														"" + marker.getPosition().latitude).replace("LONGITUDE",
														"" + marker.getPosition().longitude), 0);
						startActivity(intent); // 启动调用
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtils.showToast(mContext, "没有安装百度地图");
					}
					break;
				}
			}
		});
		// The choice popup is anchored at the bottom center of the map container.
		infoWindowMenu.showAtLocation((View) findViewById(R.id.ll_map), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

}
