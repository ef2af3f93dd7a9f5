/*
 * Shows a map centred on an offline sign-in position passed in the launching Intent. onCreate
 * closes the screen when the Intent has no extras; otherwise it reads the "offx" and "offy"
 * strings, binds the views, fixes the zoom at 15 and animates the camera to that point. The
 * lifecycle callbacks forward resume, pause and destroy to the MapView, and resume and pause to
 * the analytics agent.
 */
package com.elvevio.jingin.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.galsalia.SDK.framework.BaseActivity;
import com.elvevio.jingin.R;
import com.umeng.analytics.MobclickAgent;

/**
 *
 * Description 离线签到地图展示
 */
public class OffSignActivity extends BaseActivity{

	MapView nMapView;
	BaiduMap mBaiduMap;
	private String offx;
	private String offy;
	private View map2_off_return;
	private Context mContext;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The map SDK is initialised before setContentView, because the layout inflates a MapView.
		SDKInitializer.initialize(getApplicationContext());
		// Guards only the case of no extras at all; once extras exist, both offx and offy must be
		// present and numeric for the parse below.
		if (getIntent().getExtras() == null) {
			finish();
			toastMessage("参数有误", Toast.LENGTH_LONG);
			return;
		}
		setContentView(R.layout.off_map);
		mContext = this;
		// 获取离线签到坐标
		offx = getIntent().getStringExtra("offx");
		// offx is used as the longitude and offy as the latitude, because the LatLng below takes
		// them in the order offy, offx.
		offy = getIntent().getStringExtra("offy");
		// View.
		init();
		// Listener
		listener();
				
		//获取地图控制器
		mBaiduMap = nMapView.getMap();
		// The zoom is applied first, so the later animation only moves the centre and keeps zoom
		// 15.
		MapStatus mapStatus = new MapStatus.Builder().zoom(15).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
		//将坐标转换成LatLng
		LatLng ll = new LatLng(Double.parseDouble(offy),Double.parseDouble(offx));
		//地图状态更新
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);	
	}
	
	private void init() {
		map2_off_return = findViewById(R.id.map2_off_return);
		nMapView = (MapView) findViewById(R.id.detail_off_map);
	}
	
	private void listener() {
		map2_off_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OffSignActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView needs the activity's resume and pause calls to manage its own rendering.
		nMapView.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		nMapView.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When onCreate finishes early, init never runs and nMapView stays null, so the call is
		// guarded.
		if (nMapView != null) {
			nMapView.onDestroy();
		}
	}
}
