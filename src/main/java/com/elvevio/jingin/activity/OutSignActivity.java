/*
 * Runs a field check-in screen: on start it makes one location request, shows the fix as a marker
 * and address bubble on a map, and collects a customer name, a visit note and up to nine camera
 * photos. The location listener stores a good fix in outSignInfo and posts it to reshMapHandler,
 * which redraws the map on the thread that created the activity. Picking a place on MapActivity
 * replaces the stored location and reuses that handler. Photos live in the static list
 * Bimp.tempSelectBitmap, shared by the grid adapter, the camera result and sign(). sign() posts
 * everything from a worker thread and reports back through signResultHandler.
 */
package com.elvevio.jingin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvevio.jingin.R;
import com.elvevio.jingin.context.ActivityManager;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.AppAttachMent;
import com.elvevio.jingin.model.OutSignInfo;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.util.Bimp;
import com.elvevio.jingin.util.HttpClientUtil;
import com.elvevio.jingin.util.ImageItem;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外勤签到获取经纬度
 * 
 */
public class OutSignActivity extends Activity {

	public static final String TAG = SignActivity.class.getSimpleName();

	// 定位监听
	private BDLocationListener bdLocationListener;

	// 地图相关
	private LocationClient locationClient;
	/**
	 * Map handle; it is fetched again from mMapView each time the location handler runs.
	 */
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private MyLocationConfiguration.LocationMode mCurrentMode;

	private ProgressDialog progressBar = null;
	private EditText customerNameText;
	private EditText visitExplainText;
	
	/**
	 * Holds the check-in location and text; its address stays null until a GPS or network fix
	 * arrives or a place is picked, and the sign button checks for that.
	 */
	private OutSignInfo outSignInfo;
	
	private JYBoxApplication jyBoxApplication;

	// 新建消息处理器对象
	private Handler reshMapHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			//读取调度器接收的消息
			if (msg.what == 1) {// 定位结果
				Bundle bundle = msg.getData();
				// Fallback point and address used when the fix failed; the map is still centred
				// and marked here so the screen is never left empty.
				double latitude = 29.806651;
				double longitude = 121.606983;
				String address = "未知地址";
				int errCode = bundle.getInt("errCode");
				// Only GPS and network fixes count as success; every other type closes the dialog,
				// shows a toast and falls through to draw the fallback point.
				if (errCode == BDLocation.TypeGpsLocation || errCode == BDLocation.TypeNetWorkLocation) {// 获取定位成功
					latitude = bundle.getDouble("latitude");
					longitude = bundle.getDouble("longitude");
					address = bundle.getString("address");
				} else if (errCode == BDLocation.TypeCriteriaException) {
					closeProgressDialog();
					Toast.makeText(getApplicationContext(),
							"定位失败,可能手机正处于飞行模式，可以尝试重启手机", Toast.LENGTH_LONG)
							.show();
				} else {
					closeProgressDialog();
					Toast.makeText(getApplicationContext(),
							"定位失败，请检查网络是否通畅或GPS是否打开", Toast.LENGTH_LONG)
							.show();
				}
				Log.e(TAG, "坐标" + latitude + "  " + longitude);
				LatLng point = new LatLng(latitude, longitude);
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(new MapStatus.Builder().target(point)
								.zoom(15).build());
				mBaiduMap = mMapView.getMap();
				if (mBaiduMap != null) {
					// 开启定位图层
					mBaiduMap.setMyLocationEnabled(true);
					mBaiduMap.setMapStatus(mMapStatusUpdate);

					// 定制Marker图标
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_marker);

					// 在地图上添加Marker，并显示
					OverlayOptions option = new MarkerOptions().position(point)// 传入百度经纬度坐标点
							.icon(bitmap);// 传入marker图标
					// Each message adds a new marker overlay on top of whatever the map already
					// shows.
					mBaiduMap.addOverlay(option);

					// 显示infoWindow
					View view = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.map_marker, null);
					ImageView toSelectBtn = (ImageView) view
							.findViewById(R.id.map_marker_toselect);
					// Tapping the bubble's icon opens the place picker; its result comes back in
					// onActivityResult under REQUEST_CODE_SELECTPOI.
					toSelectBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									OutSignActivity.this,
									com.elvevio.jingin.activity.MapActivity.class);
							startActivityForResult(intent, REQUEST_CODE_SELECTPOI);
						}
					});
					TextView addressText = (TextView) view
							.findViewById(R.id.map_marker_address);
					DisplayMetrics metrics = new DisplayMetrics();
					OutSignActivity.this.getWindowManager()
							.getDefaultDisplay().getMetrics(metrics);
					addressText.setText(address);
					addressText.setBackgroundColor(Color.WHITE);
					// The last argument is the vertical offset for the info window relative to the
					// marker point.
					InfoWindow mInfoWindow = new InfoWindow(view, point, -47);
					mBaiduMap.showInfoWindow(mInfoWindow);
					mMapView.refreshDrawableState();
					// The progress dialog opened for "正在定位..." is closed only here or in the
					// failure branches, after the map has been updated.
					closeProgressDialog();
				} else {
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), "获取地图失败,请检查网络是否畅通",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	boolean isFirstLoc;
	BitmapDescriptor mCurrentMarker;
	public Vibrator mVibrator;
	public PhotoGridAdapter adapter;
	/**
	 * Request codes for the camera, the image viewer and the place picker. onActivityResult
	 * switches on them, so they must stay distinct from each other.
	 */
	private static final int TAKE_PICTURE = 1;
	private static final int DEL_PICTURE = 2;
	private static final int REQUEST_CODE_SELECTPOI = 3;  //地址选择
	private static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		outSignInfo = new OutSignInfo();
		jyBoxApplication = JYBoxApplication.getInstance();
		// 注意该方法要再setContentView方法之前实现
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The map SDK has to be initialised before setContentView inflates the MapView in the
		// layout.
		SDKInitializer.initialize(getApplicationContext());

		setContentView(R.layout.activity_out_sign);
		
		View layout = LayoutInflater.from(this).inflate(R.layout.activity_out_sign, null);
		layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				layout.setFocusable(true);
				layout.setFocusableInTouchMode(true);
				layout.requestFocus();
				return true;
			}
		});

		mMapView = (MapView) findViewById(R.id.out_sign_map);
		mMapView.showZoomControls(false);
		mMapView.removeViewAt(1);
		// Cached for onCreate; the location handler fetches the map again before drawing.
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		// 定位初始化
		locationClient = new LocationClient(getApplicationContext());
		// Called by the location client with each result. Every result, good or bad, is forwarded
		// to the map handler, but only a successful fix is written into outSignInfo.
		bdLocationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// 位置为空时不处理
				if (location == null) {
					return;
				}

				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				int errCode = location.getLocType();
				String address = location.getAddrStr();
				
				// Keeping failed fixes out of outSignInfo means the sign button still sees a null
				// address and refuses to submit.
				if (errCode == BDLocation.TypeGpsLocation || errCode == BDLocation.TypeNetWorkLocation) {// 定位失败的结果不作签到位置
					outSignInfo.setAddress(address);
					outSignInfo.setLatitude(latitude);
					outSignInfo.setLongitude(longitude);
				}

				// 创建消息对象
				Message msg = reshMapHandler.obtainMessage();
				// 组装反馈参数
				Bundle bundle = new Bundle();
				bundle.putString("address", address);
				bundle.putDouble("latitude", latitude);
				bundle.putDouble("longitude", longitude);
				bundle.putInt("errCode", errCode);
				// 设置消息内容
				msg.setData(bundle);
				msg.what = 1;
				// 发送消息
				msg.sendToTarget();

				Log.i(TAG, "address:" + address + " latitude:" + latitude
						+ " longitude:" + longitude + "---");
				// 定位完成后停止定位
				if (locationClient.isStarted()) {
					locationClient.stop();
				}
			}
		};
		locationClient.registerLocationListener(bdLocationListener);
		
		// The dialog is shown before the request starts, so the map handler's closeProgressDialog
		// always has an open dialog to close.
		showProgressDialog("正在定位...");
		getLocation();
		
		GridView  noScrollgridview = (GridView) this.findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The grid reads the shared static photo list directly, so any photos already there when
		// the screen opens are shown at once.
		adapter = new PhotoGridAdapter(this);
		noScrollgridview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		Log.e(TAG, "图片数量："+Bimp.tempSelectBitmap.size());
		
		// backBtn 点击事件
		ImageButton backBtn = (ImageButton) this.findViewById(R.id.out_sign_backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//跳转到签到列表页面
		//1、获取账号信息
		String serviceAddress  = jyBoxApplication.getServiceAddress();
		UserInfo userInfo = jyBoxApplication.getUserInfo();
		// Built once here and captured by the click listener; the success handler rebuilds the
		// same URL for the same page.
		final String url = "http://" + serviceAddress+"/mobile/appRedirect.htm?account=" + userInfo.getAccount()
				+ "&mobile=" + userInfo.getMobile() + "&password="+userInfo.getPassword();
		Button outSignlistBtn = (Button)findViewById(R.id.out_signlist_btn);
		outSignlistBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OutSignActivity.this, WebViewActivity.class);
				intent.putExtra("url", url + "&url=outsign/toList.htm");
				startActivity(intent);
			}
		});
		
		// A plain view takes focus at start-up so neither EditText gets it, which keeps the map
		// visible and the keyboard closed until the user taps a field.
		View textView = findViewById(R.id.text_line);
		textView.setFocusable(true);  
	    textView.setFocusableInTouchMode(true);  
	    textView.requestFocus(); 
	    textView.requestFocusFromTouch();
		//文本事件
		customerNameText = (EditText)findViewById(R.id.outsign_text_customerName);
		// The map area is hidden while a text field has focus, so there is room to type, and shown
		// again when focus leaves.
		customerNameText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					OutSignActivity.this.findViewById(R.id.out_sign_mapview).setVisibility(View.GONE);
				}else{
					OutSignActivity.this.findViewById(R.id.out_sign_mapview).setVisibility(View.VISIBLE);
				}
			}
		});
		visitExplainText = (EditText)findViewById(R.id.outsign_text_visitExplain);
		visitExplainText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					OutSignActivity.this.findViewById(R.id.out_sign_mapview).setVisibility(View.GONE);
				}else{
					OutSignActivity.this.findViewById(R.id.out_sign_mapview).setVisibility(View.VISIBLE);
				}
			}
		});
		
		//签到 点击事件
		TextView outSignBtn = (TextView)this.findViewById(R.id.out_sign_btn);
		outSignBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String customerName = customerNameText.getText().toString();
				String visitExplain = visitExplainText.getText().toString();
				List<ImageItem> attachMentList = Bimp.tempSelectBitmap;
				// Blocks the submit until a successful fix or a picked place has given an address;
				// text fields and photos may be empty.
				if (outSignInfo.getAddress() == null) {// 尚未定位成功，也未选择地址
					Toast.makeText(getApplicationContext(), "定位失败，请检查网络是否通畅或GPS是否打开", Toast.LENGTH_LONG).show();
					return;
				}
				// The dialog shown here is closed by signResultHandler whatever the outcome.
				showProgressDialog("正在提交数据...");
				outSignInfo.setCustomerName(customerName);
				outSignInfo.setVisitExplain(visitExplain);
				sign(outSignInfo);
			}
		});
		
		// 将当前activity添加至activity管理器
		ActivityManager.getInstance().addActivity(this);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//获得当前得到焦点的ExitText
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View v = getCurrentFocus();
			if(v == null)
				return super.dispatchTouchEvent(ev);
			//是否是EditText
			if(v instanceof EditText){
				Rect r = new Rect();
				v.getGlobalVisibleRect(r);
				int x=(int) ev.getRawX();
				int y=(int) ev.getRawY();
				//判断触摸的坐标
				if(!r.contains(x, y)){
					//View清除焦点
					v.clearFocus();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Reached only when no child view handled the touch; the keyboard is hidden for both text
		// fields.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(customerNameText.getWindowToken(),0);
		imm.hideSoftInputFromWindow(visitExplainText.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client is stopped here too, because its listener stops it only after a
		// result has arrived.
		locationClient.stop();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
	}

	/**
	 * Both overloads create the same dialog lazily once and reuse it; outside touches do not
	 * dismiss it.
	 */
	private void showProgressDialog() {
		if (progressBar == null) {
			progressBar = new ProgressDialog(this);
			progressBar.setCanceledOnTouchOutside(false);
		}
		progressBar.show();
	}
	
	private void showProgressDialog(String msg) {
		if (progressBar == null) {
			progressBar = new ProgressDialog(this);
			progressBar.setMessage(msg);
			progressBar.setCanceledOnTouchOutside(false);
		}
		// The message is set on every call, so the same dialog can switch between the locating and
		// submitting texts.
		progressBar.setMessage(msg);
		progressBar.show();
	}

	private void closeProgressDialog() {
		if (progressBar != null) {
			progressBar.dismiss();
		}
	}
	
	/**
	 * Receives the result of sign(): what == 1 means success, and anything else carries a message
	 * string in obj.
	 */
	Handler signResultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			closeProgressDialog();
			if(msg.what == 1){
				customerNameText.setText("");
				visitExplainText.setText("");
				if(Bimp.tempSelectBitmap !=null){
					// Clears the static list shared with the grid so the next check-in starts with
					// no photos; the adapter refresh below then shows only the add cell.
					Bimp.tempSelectBitmap.clear();
				}
				adapter.notifyDataSetChanged();
				Toast toast = Toast.makeText(getApplicationContext(), "签到成功", Toast.LENGTH_SHORT);
				toast.show();
				//跳转到签到列表页面
				//1、获取账号信息
				String serviceAddress  = jyBoxApplication.getServiceAddress();
				UserInfo userInfo = jyBoxApplication.getUserInfo();
				String url = "http://" + serviceAddress+"/mobile/appRedirect.htm?account=" + userInfo.getAccount()
						+ "&mobile=" + userInfo.getMobile() + "&password="+userInfo.getPassword();
				Intent intent = new Intent(OutSignActivity.this, WebViewActivity.class);
				intent.putExtra("url", url + "&url=outsign/toList.htm");
				startActivity(intent);
			}else{
				String error = (String)msg.obj;
				Toast toast = Toast.makeText(getApplicationContext(), "签到失败,"+error, Toast.LENGTH_SHORT);
				toast.show();
			}
		}

	};
	
	/**
	 * 提交数据给后台签到
	 * @param outSignInfo
	 */
	private void sign(final OutSignInfo outSignInfo){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Obtained before the try so the catch block can still send a failure to the
				// handler.
				Message msg = signResultHandler.obtainMessage();
				try {
					List<ImageItem> imageItemList = Bimp.tempSelectBitmap;
					// Reads the image files again from disk rather than using the cached bitmaps,
					// so this heavy work stays on the worker thread.
					String attachMentStr = toJson(imageItemList);
					//签到人员参数
					UserInfo userInfo = jyBoxApplication.getUserInfo();
					String serviceAddress = jyBoxApplication.getServiceAddress();
					String url  = "http://" + serviceAddress + "/app/outsign/sign.htm";
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("attachMentstr", attachMentStr);
					paramMap.put("personId", userInfo.getPersonId().toString());
					paramMap.put("customerName", outSignInfo.getCustomerName());
					paramMap.put("visitExplain", outSignInfo.getVisitExplain());
					paramMap.put("latitude", String.valueOf(outSignInfo.getLatitude()));
					paramMap.put("longitude", String.valueOf(outSignInfo.getLongitude()));
					paramMap.put("address", outSignInfo.getAddress());
					//签到
					String result = HttpClientUtil.sendPostRequest(url, paramMap);
					Map<String, Object> resultMap = HttpClientUtil.toMap(result);
					String status = (String)resultMap.get("status");
					String error = (String)resultMap.get("msg");
					// Status "1" is success and "-2" gets a fixed missing-parameters text; any
					// other status shows the server's msg field.
					if("1".equals(status)){
						msg.what = 1;
					}else if("-2".equals(status)){
						msg.what = 2;
						msg.obj = "参数缺失";
					}else{
						msg.what = 2;
						msg.obj = error;
					}
					msg.sendToTarget();
				}catch(Exception e){
					e.printStackTrace();
					msg.what = 2;
					msg.obj = "系统异常";
					msg.sendToTarget();
					Log.e(TAG, String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}
	
	public void getLocation() {
		// 初始化参数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		// bd09ll is the map SDK's own coordinate system, so stored points line up with the map
		// without conversion.
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		option.setIsNeedAddress(true);// 设置需要地址信息
		option.setOpenGps(true);// 设置使用gps
		option.setLocationNotify(true);// 设置gps有效时输出GPS结果
		option.setIgnoreKillProcess(true);// 设置stop时不杀死定位SDK进程
		option.setEnableSimulateGps(false);// 设置gps仿真结果选项
		option.setIsNeedLocationDescribe(true);// 设置需要位置语义化结果
		option.setIsNeedLocationPoiList(true);// 设置需要POI结果
		locationClient.setLocOption(option);
		// Results arrive in bdLocationListener, which stops the client again after the first one.
		locationClient.start();
	}
	
	/**
	 * 拍照
	 */
	public void photo(){
		try{
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its output to temp.jpg in external storage; the TAKE_PICTURE
			// branch of onActivityResult reads the same path and renames it.
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * 将图片列表转为附件JSON字符串
	 * @param imageItemList
	 * @return
	 */
	private String toJson(List<ImageItem> imageItemList){
		List<AppAttachMent> list = new ArrayList<AppAttachMent>();
		// Image paths are stored relative to external storage, so the same root prefix is added
		// back here.
		for(ImageItem imageItem : imageItemList){
			String imagePath = imageItem.getImagePath();
			Bitmap temp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/"
					+ imagePath);
			// Missing or unreadable files are skipped, so the JSON array can be shorter than the
			// photo list.
			if (temp == null) {// 图片已删除或无法解码
				continue;
			}
			// The width and height are both divided by the returned factor. If it returned 4, a
			// 2000×1500 photo would be passed to PicZoom as 500×375.
			int widthAndHeight = Bimp.reckonThumbnail(temp.getWidth(),
					temp.getHeight(), 250, 300);// 压缩比
			Bitmap bitMap = Bimp.PicZoom(temp, temp.getWidth() / widthAndHeight,
					temp.getHeight() / widthAndHeight);
			// Both bitmaps are recycled only after the bytes have been encoded, since the scaled
			// one is still needed for that.
			String bitmapStr = Base64.encodeToString(bitmap2Bytes(bitMap), Base64.DEFAULT);
			temp.recycle();
			bitMap.recycle();
			
			AppAttachMent appAttachMent = new AppAttachMent();
			appAttachMent.setData(bitmapStr);
			appAttachMent.setFileName("test.jpg");
			appAttachMent.setFileSize(10D);
			list.add(appAttachMent);
		}
		Gson gson = new GsonBuilder().create();
		return gson.toJson(list);
	}
	
	/**
	 * 将bitmap转为PNG字节数组
	 * @param bm
	 * @return
	 */
	public byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	@SuppressLint("HandlerLeak")
	public class PhotoGridAdapter extends BaseAdapter {
		private boolean shape;

		/**
		 * 选中的位置
		 */
		private int selectedPosition = -1;
		private LayoutInflater inflater; //视图容器 

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		/**
		 * 构造
		 * @param context 上下文
		 */
		public PhotoGridAdapter(Context context) {
			inflater = LayoutInflater.from(context); 
		} 
		 
		/**
		 * 长度
		 */
		public int getCount() {
			// One extra cell holds the add button until nine photos exist. With 3 photos the count
			// is 4 and position 3 is the add cell; with 9 the add cell is dropped.
			return (Bimp.tempSelectBitmap.size() == 9) ? 9 : (Bimp.tempSelectBitmap.size() + 1);
		} 

		/**
		 * 条目
		 */
		public Object getItem(int position) {
			return null;
		} 
 
		/**
		 * id
		 */
		public long getItemId(int position) {
			return 0;
		} 
 
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		} 

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * 条目视图
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A final copy of the position for the click listener below, which sends it to the
			// image viewer as imageId.
			final int coord = position;
			ViewHolder holder = null;
			// Reuses recycled cells through the ViewHolder tag so findViewById runs only when a
			// cell is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent,false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageView image = holder.image;

			// The cell just past the last photo is the add button.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						photo();
					}
				});
				if(position ==9){
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
				Bitmap bitmap = Bimp.tempSelectBitmap.get(position).getBitmap();
				final ImageItem imageItem = Bimp.tempSelectBitmap.get(position);
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OutSignActivity.this, ShowImageActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putInt("imageId", coord);
						mBundle.putString("imagePath", imageItem.getImagePath());
						intent.putExtras(mBundle);
						// When the viewer returns result code 1, onActivityResult refreshes the
						// grid so it matches the shared list again.
						startActivityForResult(intent, DEL_PICTURE);
						}
					});
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case TAKE_PICTURE:
			// New photos are accepted only while fewer than nine exist and the camera reported
			// success.
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
				String tempPath = Environment.getExternalStorageDirectory() + "/temp.jpg";
				Log.e(TAG, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA:" + tempPath);
				Bitmap camorabitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + "/temp.jpg");
				if (camorabitmap != null) {
					// The bitmap kept in memory for the grid uses the larger bounds of 500 and
					// 600; toJson later scales again from the file with 250 and 300.
					int widthAndHeight = Bimp.reckonThumbnail(
							camorabitmap.getWidth(),
							camorabitmap.getHeight(), 500, 600);// 压缩比                                                                         
					Bitmap bitMap = Bimp.PicZoom(camorabitmap,
							camorabitmap.getWidth() / widthAndHeight,
							camorabitmap.getHeight() / widthAndHeight); // 图片按比例缩放
					camorabitmap.recycle();
					
					String timestamp = Integer.toString((int) (System.currentTimeMillis() / 1000));
					File tempFile = new File(Environment.getExternalStorageDirectory(),"temp.jpg");
					File saveFile = new File(Environment.getExternalStorageDirectory(),timestamp + ".jpg");
					// Moving temp.jpg to a name built from the current seconds lets the next
					// capture reuse temp.jpg without overwriting this photo; the relative name is
					// what the ImageItem keeps.
					tempFile.renameTo(saveFile);
					
					String filePath = timestamp + ".jpg";
					ImageItem takePhoto = new ImageItem();
					takePhoto.setImagePath(filePath);
					takePhoto.setBitmap(bitMap);
					Bimp.tempSelectBitmap.add(takePhoto);
					adapter.notifyDataSetChanged();
				    }
			    }
			break;
		case DEL_PICTURE:
			if(resultCode == 1){
				adapter.notifyDataSetChanged();
			}
			break;
		// A picked place replaces the stored location and is sent to the map handler marked as a
		// GPS fix, so it follows the success path and is drawn.
		case REQUEST_CODE_SELECTPOI:
			if(resultCode == 1){
				// Coordinates default to 0 if the picker omits them.
				double latitude = intent.getDoubleExtra("latitude", 0);
				double longitude = intent.getDoubleExtra("longitude", 0);
				String address = intent.getStringExtra("address");
				outSignInfo.setAddress(address);
				outSignInfo.setLatitude(latitude);
				outSignInfo.setLongitude(longitude);
				Bundle bundle = new Bundle();
				bundle.putString("address", address);
				bundle.putDouble("latitude", latitude);
				bundle.putDouble("longitude", longitude);
				bundle.putInt("errCode", BDLocation.TypeGpsLocation);
				Message msg = reshMapHandler.obtainMessage();
				msg.what = 1;
				msg.setData(bundle);
				msg.sendToTarget();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view and the analytics agent each need the activity's resume and pause calls
		// passed on to them.
		mMapView.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		MobclickAgent.onPause(this);
	}

}
