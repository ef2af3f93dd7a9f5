/*
 * Business-trip sign-in screen: it locates the device once with the location client, marks the
 * position on the map with a place name and address, and passes the result to TripSignActivity. A
 * location fix and a place picked in MapActivity both become a bundle sent as message 1 to
 * reshMapHandler. The handler rebuilds outSignInfo, redraws the map and enables the sign button.
 * onCreate runs initMap before initLocation and getLocation, so the handler always finds mMapView.
 * Two HTTP calls fill in the server's date and time and the count of trip sign-ins, and the count
 * is queried again when TripSignActivity returns.
 */
package com.elvevio.jingin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.location.Poi;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.VersionInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvevio.jingin.R;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.OutSignInfo;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.util.DateUtil;
import com.elvevio.jingin.util.HttpAsyncUtil;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description 出差签到
 * 
 */
public class PreOutSignActivity extends Activity {
	/**
	 * These request codes tell onActivityResult which started screen is returning.
	 */
	private static final int REQUEST_CODE_SELECTPOI = 3;
	private static final int REQUEST_CODE_SIGNRETURN = 4;
	/**
	 * Set only in reshMapHandler's success branch, the same branch that makes the sign button
	 * clickable, so it is non-null whenever the button can be pressed.
	 */
	private OutSignInfo outSignInfo;
	private ProgressDialog progressBar = null;
	private TextView signCountLabel;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	public Vibrator mVibrator;
	private LocationClient locationClient;
	private BDLocationListener bdLocationListener;
	/**
	 * The location listener overwrites these fields on each fix; poiName keeps its earlier value
	 * when a fix carries no POI list.
	 */
	private String address = "";
	private String poiName = "";
	private double latitude = 0;
	private double longitude = 0;
	private ImageView signBtn;
	  private TextView curDateText;
	  private TextView curTimeText;
	public static final String TAG = PreOutSignActivity.class.getSimpleName();

	/**
	 * Runs on the main thread, so it only executes after onCreate returns and signBtn has been
	 * assigned.
	 */
	private Handler reshMapHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				// These fallbacks apply when errCode is a failure type: the map is centred on this
				// fixed point, and the name and address labels are cleared to empty.
				double latitude = 29.806651;
				double longitude = 121.606983;
				String address = "";
				String name = "";
				int errCode = bundle.getInt("errCode");
				// Only GPS and network fixes count as success; a place picked in MapActivity is
				// tagged TypeGpsLocation, so it also takes this branch.
				if (errCode == BDLocation.TypeGpsLocation || errCode == BDLocation.TypeNetWorkLocation) {
					latitude = bundle.getDouble("latitude");
					longitude = bundle.getDouble("longitude");
					address = bundle.getString("address");
					name = bundle.getString("name");
					// An empty address leaves the button as it was; nothing here makes it
					// unclickable again.
					if (!"".equals(address)) {
						signBtn.setClickable(true);
					}
					outSignInfo = new OutSignInfo();
					outSignInfo.setAddress(address);
					outSignInfo.setLongitude(longitude);
					outSignInfo.setLatitude(latitude);
				} else if (errCode == BDLocation.TypeCriteriaException) {
					Toast.makeText(getApplicationContext(), "定位失败,可能手机正处于飞行模式，可以尝试重启手机",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(),
							"定位失败，请检查网络是否通畅或GPS是否打开", Toast.LENGTH_LONG).show();
				}
				Log.e(TAG, "坐标" + latitude + "  " + longitude);
				LatLng point = new LatLng(latitude, longitude);
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(new MapStatus.Builder().target(point)
								.zoom(15).build());
				mBaiduMap = mMapView.getMap();
				mBaiduMap.clear();
				if (mBaiduMap != null) {
					mBaiduMap.setMyLocationEnabled(true);
					mBaiduMap.setMapStatus(mMapStatusUpdate);
					final BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_marker);
					final OverlayOptions option = new MarkerOptions()
							.position(point).icon(bitmap);
					mBaiduMap.addOverlay(option);
					// Both labels are rewritten on every message, including failures, where they
					// show the empty fallbacks.
					TextView poiNameText = (TextView) PreOutSignActivity.this
							.findViewById(R.id.out_sign_poiname);
					poiNameText.setText(name);
					TextView addressText = (TextView) PreOutSignActivity.this
							.findViewById(R.id.out_sign_address);
					addressText.setText(address);
					mMapView.refreshDrawableState();
					closeProgressDialog();
				} else {
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), "获取地图失败,请检查网络是否畅通",
							Toast.LENGTH_LONG).show();
				}
			}
		};
	};

	private void uiSleep() {
		PreOutSignActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The SDK must be initialised before setContentView inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());
		LXLog.i("info", "mmmmmmap====>>"+VersionInfo.getVersionDesc());
		setContentView(R.layout.activity_pre_out_sign);

		initMap();
		initLocation();
		getLocation();
		signBtn = (ImageView) findViewById(R.id.out_sign_signbtn);
		signBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The press plays a 400 ms fade together with the scale animation loaded from
				// resources, then opens the sign screen.
				AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration(400);
				ScaleAnimation sa = (ScaleAnimation) AnimationUtils.loadAnimation(PreOutSignActivity.this, R.drawable.scale); 
				AnimationSet animationSet = new AnimationSet(true);  
				animationSet.addAnimation(animation);  
				animationSet.addAnimation(sa);
				view.startAnimation(animationSet);  
				

				PreOutSignActivity.this.uiSleep();
				Intent toSign = new Intent(PreOutSignActivity.this,
						TripSignActivity.class);
				toSign.putExtra("outSignInfo", outSignInfo);
				startActivityForResult(toSign, REQUEST_CODE_SIGNRETURN);
			}
		});
		signBtn.setClickable(false);// 在setOnClickListener之后，否则它又使按钮可点击

		// 人员信息
		JYBoxApplication application = JYBoxApplication.getInstance();
		// Assumes the application already holds a logged-in UserInfo; its personId is also sent by
		// querySignTotal.
		UserInfo userInfo = application.getUserInfo();
		String personName = userInfo.getPersonName();
		TextView pesonNameText = (TextView) this.findViewById(R.id.person_name);
		pesonNameText.setText(personName);

		TextView addressText = (TextView) findViewById(R.id.out_sign_address);
		addressText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PreOutSignActivity.this,
						MapActivity.class);
				// MapActivity reports a chosen place with result code 1, which onActivityResult
				// routes back through reshMapHandler.
				startActivityForResult(intent, REQUEST_CODE_SELECTPOI);
			}
		});

		signCountLabel = (TextView) this.findViewById(R.id.sign_count_label);
		signCountLabel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PreOutSignActivity.this,
						TripSignListActivity.class);
				startActivity(intent);
			}
		});
		curDateText = (TextView) findViewById(R.id.trip_cur_date);
		curTimeText= (TextView) findViewById(R.id.trip_cur_time);
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.pre_backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		getCurrentDate();
		querySignTotal();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_SELECTPOI:
			// Any other result code, for example a cancelled pick, leaves the map and outSignInfo
			// unchanged.
			if (resultCode == 1) {
				double latitude = data.getDoubleExtra("latitude", 0);
				double longitude = data.getDoubleExtra("longitude", 0);
				String address = data.getStringExtra("address");
				String poiName = data.getStringExtra("poiName");
				// Only the poiName field is updated here; the address and coordinates reach the
				// screen and outSignInfo only through the handler.
				this.poiName = poiName;
				Bundle bundle = new Bundle();
				bundle.putString("address", address);
				bundle.putDouble("latitude", latitude);
				bundle.putDouble("longitude", longitude);
				bundle.putString("name", poiName);
				// Tagging the pick as a GPS fix makes the handler treat it as a success and
				// rebuild outSignInfo from it.
				bundle.putInt("errCode", BDLocation.TypeGpsLocation);
				Message msg = reshMapHandler.obtainMessage(); // 消息
				msg.what = 1;
				msg.setData(bundle);
				msg.sendToTarget(); // 发送消息
			}
			break;
		case REQUEST_CODE_SIGNRETURN:
			// After a sign attempt the total is queried again; the case then falls into default,
			// which only breaks.
			querySignTotal();
		default:
			break;
		}
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.out_sign_map);
		mMapView.showZoomControls(false);
		mMapView.removeViewAt(1);
		mBaiduMap = mMapView.getMap();
		// Map setup has to finish before location starts, because reshMapHandler reads mMapView
		// when the first fix arrives.
		mBaiduMap.setMyLocationEnabled(true);
	}

	private void initLocation() {
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Service.VIBRATOR_SERVICE);
		locationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		// Copies each fix into the fields and into a bundle for reshMapHandler, so the map and
		// labels are updated on the main thread.
		bdLocationListener = new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					int errCode = location.getLocType();
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					address = location.getAddrStr();
					List<Poi> poiList = location.getPoiList();
					// Only the nearest POI, the first in the list, supplies the place name.
					if (poiList != null && poiList.size() > 0) {
						Poi poi = poiList.get(0);
						poiName = poi.getName();
					}
					Message msg = reshMapHandler.obtainMessage(); // 消息
					Bundle bundle = new Bundle();
					bundle.putString("name", poiName);
					bundle.putString("address", address);
					bundle.putDouble("latitude", latitude);
					bundle.putDouble("longitude", longitude);
					bundle.putInt("errCode", errCode);
					msg.setData(bundle);
					msg.what = 1;
					msg.sendToTarget(); // 发送消息
					Log.i(TAG, "address:" + address + " latitude:" + latitude
							+ " longitude:" + longitude + "---");
					// The client is stopped after the first fix, so each start gives one location
					// update.
					if (locationClient.isStarted()) {
						locationClient.stop();
					}
				}
			}
		};
		locationClient.registerLocationListener(bdLocationListener); // 注册监听函数
	}

	/**
	 * Configures a high-accuracy fix in the bd09ll coordinate system, with address, location
	 * description and nearby POIs, then starts the client; the result arrives asynchronously in
	 * bdLocationListener.
	 */
	public void getLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setOpenGps(true); // 设置是否使用gps
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		option.setEnableSimulateGps(false);
		option.setIsNeedLocationDescribe(true); // 需要位置描述
		option.setIsNeedLocationPoiList(true); // 需要返回附近poi列表
		locationClient.setLocOption(option); // 设置定位参数
		locationClient.start();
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
		// The client is stopped here as well, in case no fix arrived before the screen closed.
		locationClient.stop();
		mMapView.onDestroy();
	}

	private void closeProgressDialog() {
		if (progressBar != null) {
			progressBar.dismiss();
		}
	}

	
	/**
	 * 查询签到总数
	 */
	private void querySignTotal() {
		JYBoxApplication jyBoxApplication = (JYBoxApplication) getApplication();
		String serviceAddress = jyBoxApplication.getServiceAddress();
		String keyCode = jyBoxApplication.getKeyCode();
		UserInfo userInfo = jyBoxApplication.getUserInfo();

		String url = "http://" + serviceAddress
				+ "/app/sign/getOutSignCount.htm";
		RequestParams requestParams = new RequestParams();
		requestParams.put("keyCode", keyCode);
		requestParams.put("personId", userInfo.getPersonId());

		HttpAsyncUtil.get(url, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					if (status == 1) {
						JSONArray jsonArray = response.getJSONArray("data");
						if (jsonArray != null && jsonArray.length() > 0) {
							JSONObject jsonObject = (JSONObject) jsonArray
									.get(0);
							Integer count = jsonObject.getInt("count");
							signCountLabel.setText(count.toString());
						} 
					} else {
						String msg = response.getString("msg");
						Toast errortoast = Toast.makeText(
								getApplicationContext(), msg,
								Toast.LENGTH_LONG);
						errortoast.setGravity(Gravity.CENTER, 0, 0);
						errortoast.show();
					}
				} catch (JSONException e) {
					LXLog.e("error", "xxx====>>" + e);
				}
			}
		});
	}

	  /**
	   * 获取当前日期
	   */
	  private void  getCurrentDate(){
		  // Shows the server's clock instead of the device's. currTime is parsed with the pattern
		  // yyyy-MM-dd HH:mm:ss, and the date label shows currWeek followed by the date part,
		  // while the time label keeps only hours and minutes, so 08:05:30 is shown as 08:05. A
		  // status other than 1 shows the server's msg as a centred toast.
		  JYBoxApplication jyBoxApplication = (JYBoxApplication) getApplication();
			String serviceAddress = jyBoxApplication.getServiceAddress();
			String keyCode = jyBoxApplication.getKeyCode();
			
			String url = "http://" + serviceAddress
					+ "/app/getCurrTime.htm";
			RequestParams requestParams = new RequestParams();
			requestParams.put("keyCode", keyCode);
			
			HttpAsyncUtil.get(url, requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						int status = response.getInt("status");
						if (status == 1) {
							JSONObject jsonObject = response.getJSONObject("data");
							String curWeek = jsonObject.getString("currWeek");
							Date date = DateUtil.parse(jsonObject.getString("currTime"), "yyyy-MM-dd HH:mm:ss");
							String curDate = DateUtil.formate(date, "yyyy-MM-dd");
							String curTime = DateUtil.formate(date, "HH:mm");
							String curDateTime = curWeek + " " + curDate;
							curDateText.setText(curDateTime);
							curTimeText.setText(curTime);
						} else {
							String msg = response.getString("msg");
							Toast errortoast = Toast.makeText(
									getApplicationContext(), msg,
									Toast.LENGTH_LONG);
							errortoast.setGravity(Gravity.CENTER, 0, 0);
							errortoast.show();
						}
					} catch (JSONException e) {
						LXLog.e("error", "xxx====>>" + e);
					}
				}
			});
	  }
}
