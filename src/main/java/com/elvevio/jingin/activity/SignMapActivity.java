/*
 * Shows one location on a Baidu map. The point arrives as the intent extras onx and ony, which are
 * decimal strings read as longitude and latitude. onCreate checks the extras, inflates the layout,
 * binds views through init and listener, then sets zoom 15 and animates to the point. The return
 * button only finishes the activity.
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

public class SignMapActivity extends BaseActivity{
	
	
    BaiduMap mBaiduMap ;
	private View map2_bt_return;
    MapView mMapView;
	private Context mContext;
	private String onx;
	private String ony;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        SDKInitializer.initialize(getApplicationContext());
		// Without extras, the activity finishes before the layout is inflated, so mMapView stays
		// null and the return stops onCreate from touching it.
		if(getIntent().getExtras() == null){
			finish();
			toastMessage("参数有误", Toast.LENGTH_LONG);
			return;
		}
		setContentView(R.layout.sign_map);
		mContext=this;
		onx = getIntent().getStringExtra("onx");
		ony = getIntent().getStringExtra("ony");
		init();
		listener();
		mBaiduMap = mMapView.getMap();
		// Zoom is applied first and the move to the point is animated afterwards, so the map ends
		// at zoom 15 over the given coordinate.
		MapStatus mMapStatus = new MapStatus.Builder()
	    .zoom(15 )
	    .build();  
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
		// ony is used as the latitude and onx as the longitude.
		LatLng ll = new LatLng(Double.parseDouble(ony),Double.parseDouble(onx));
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(mapStatusUpdate);
	}
	private void init() {
         map2_bt_return=findViewById(R.id.map2_bt_return);
         mMapView = (MapView) findViewById(R.id.detail_sign_map);
	}
	private void listener() {
		 map2_bt_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}
    @Override 
    protected void onResume() { 
    	super.onResume(); 
    	mMapView.onResume();
    	MobclickAgent.onResume(this);
    } 
    @Override 
    protected void onPause() { 
    	super.onPause(); 
    	mMapView.onPause();
    	MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Covers the early-finish path in onCreate, where init never ran and mMapView was never
    	// assigned.
    	if (mMapView != null) {
    		mMapView.onDestroy();
    	}
    }
}
