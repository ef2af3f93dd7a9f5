/*
 * Locates the device once, centres a map on the fix and lists the address plus nearby place names
 * to choose from. onCreate configures and starts the Baidu LocationClient. Its listener stops the
 * client after the first non-null fix and passes GPS or network fixes to showLocation, which fills
 * latitude, longitude, address and names. Tapping a row returns result code 1 with those values
 * and the chosen name.
 */
package com.elvevio.jingin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.elvevio.jingin.R;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends Activity {
	private MapView mMapView;
	private ListView poiListView;
	private LocationClient locationClient;
	private List<String> names = new ArrayList<String>();
	private double latitude;
	private double longitude;
	/**
	 * Keeps this default text when no fix arrives or the fix carries no address string.
	 */
	private String address = "未知地址";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The map SDK has to be initialised before setContentView inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.map_layout);
		mMapView = (MapView) findViewById(R.id.map_view);
		poiListView = (ListView) findViewById(R.id.map_poi_list);
		findViewById(R.id.map_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("address", address);
				// Coordinates and address are the same for every row; only poiName differs, and
				// row 0 is the address itself.
				intent.putExtra("poiName", names.get(position));
				setResult(1, intent);
				finish();
			}
		});
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}
				// Stopping on the first fix makes this a one-shot lookup rather than continuous
				// tracking.
				if (locationClient.isStarted()) {
					locationClient.stop();
				}
				// Any other location type shows an error toast and leaves the map and list
				// unchanged.
				if (location.getLocType() != BDLocation.TypeGpsLocation && location.getLocType() != BDLocation.TypeNetWorkLocation) {
					Toast.makeText(getApplicationContext(), "定位失败，请检查网络是否通畅或GPS是否打开",
							Toast.LENGTH_LONG).show();
					return;
				}
				showLocation(location);
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// bd09ll asks for Baidu's own latitude and longitude system, so the fix lines up with the
		// MapView without conversion.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setIsNeedLocationPoiList(true);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	private void showLocation(BDLocation location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		if (location.getAddrStr() != null) {
			address = location.getAddrStr();
		}
		mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
				.target(new LatLng(latitude, longitude)).zoom(15).build()));
		// Clearing first stops a repeated fix from stacking rows and keeps the address at index 0.
		names.clear();
		names.add(address);
		List<Poi> poiList = location.getPoiList();
		if (poiList != null) {
			for (Poi poi : poiList) {
				names.add(poi.getName());
			}
		}
		poiListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping again here covers the case where the activity closes before any fix arrived.
		locationClient.stop();
		mMapView.onDestroy();
	}
}
