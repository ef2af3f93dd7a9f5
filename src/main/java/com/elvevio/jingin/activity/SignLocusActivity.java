/*
 * Shows one day's attendance records as a timeline list and as markers joined by a line on a Baidu
 * map. onCreate wires the views and loads today. The previous/next buttons and the date picker
 * each update the date and weekday labels, then call queryLocusInfo with a yyyy-MM-dd date.
 * queryLocusInfo refills the shared locusList, then calls renderMap and refreshes the adapter, so
 * the list and the map always show the same records. Tapping a row stores selectPosition, which
 * the adapter reads to highlight that row, and pans the map to its point.
 */
package com.elvevio.jingin.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvevio.jingin.R;
import com.elvevio.jingin.base.BaseActivity;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.LocusInfo;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.util.DateUtil;
import com.elvevio.jingin.util.HttpAsyncUtil;
import com.elvevio.jingin.util.MapUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignLocusActivity extends BaseActivity{
	private TextView dateLabel,weekLabel;
	private ImageView preTimeBtn,nextTimeBtn;
	private MapView mMapView; 
    private BaiduMap mBaiduMap;
    private List<LocusInfo> locusList;
    private LocusArrayAdapter arrayAdapter;
    private ListView listView;
    /**
     * Type values as they arrive in each record's type field. getView compares against them to
     * pick the badge background, and sign-in and sign-out share one icon.
     */
    private static final String SIGN_LOCUS = "自动";
    private static final String OUT_SIGN = "外勤";
    private static final String WORK_ON = "签到";
    private static final String WORK_OFF = "签退";
    
	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both calls must come before setContentView. Android rejects window feature requests once
		// content is set, and the Baidu SDK must be initialized before the layout's MapView is
		// inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_sign_locus);
	     listView = (ListView) findViewById(R.id.sign_locus_list);
		 locusList = new ArrayList<LocusInfo>();
		arrayAdapter = new LocusArrayAdapter(this,R.layout.time_line_item,locusList);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
      	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
      		  // The index is stored before notifyDataSetChanged so that getView, redrawing every
      		  // row, colors only this row's address blue.
      		  selectPosition = position;
      		  arrayAdapter.notifyDataSetChanged();
      		  LocusInfo locusInfo =  (LocusInfo) parent.getItemAtPosition(position);
		      double latitude =   locusInfo.getLatitude();
		      double longitude =   locusInfo.getLongitude();
		      LatLng centPoint = new LatLng(latitude,longitude);
		      // Only the target is set, so the map pans to the tapped point and keeps its current
		      // zoom.
		      MapStatus mMapStatus = new MapStatus.Builder().target(centPoint).build();  
		      MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		      mBaiduMap.setMapStatus(mMapStatusUpdate);
		      mMapView.refreshDrawableState();
          }
        });
		  ImageButton backBtn = (ImageButton) findViewById(R.id.locus_backBtn);
		  backBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
		  });
		dateLabel = (TextView)findViewById(R.id.locus_date_label);
		weekLabel = (TextView)findViewById(R.id.locus_week_label);
		Date curDate =  new Date();
		String curDateStr = DateUtil.formate(curDate,"yyyy年MM月dd日");
		dateLabel.setText(curDateStr);
		String curWeek = DateUtil.fromatWeek(curDateStr,"yyyy年MM月dd日");
		weekLabel.setText(curWeek);
		preTimeBtn = (ImageView)findViewById(R.id.pre_time_btn);
		preTimeBtn.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// The new date comes from the label text, not from a stored Date, so the label
				// must keep the same pattern that DateUtil.add parses. The shifted date is
				// computed twice: once in display form for the label and once as yyyy-MM-dd for
				// the request.
				String curDateText = dateLabel.getText().toString();
				String preDateText = DateUtil.formate(DateUtil.add(curDateText,-1,"yyyy年MM月dd日"),"yyyy年MM月dd日");//向前移动1天
				dateLabel.setText(preDateText);
				String preWeek = DateUtil.fromatWeek(preDateText,"yyyy年MM月dd日");
				weekLabel.setText(preWeek);
				String queryPreDateText = DateUtil.formate(DateUtil.add(curDateText,-1,"yyyy年MM月dd日"),"yyyy-MM-dd");
			    showProgressDialog("正在加载数据...");
				queryLocusInfo(queryPreDateText);
			}
		}) ;
		nextTimeBtn = (ImageView)findViewById(R.id.next_time_btn);
		nextTimeBtn.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// Works like the previous-day handler with an offset of +1.
				String curDateText = dateLabel.getText().toString();
				String nextDateText = DateUtil.formate(DateUtil.add(curDateText,1,"yyyy年MM月dd日"),"yyyy年MM月dd日");//向后移动1天
				dateLabel.setText(nextDateText);
				String nextWeek = DateUtil.fromatWeek(nextDateText,"yyyy年MM月dd日");
				weekLabel.setText(nextWeek);
				String queryNextDateText = DateUtil.formate(DateUtil.add(curDateText,1,"yyyy年MM月dd日"),"yyyy-MM-dd");
			    showProgressDialog("正在加载数据...");
				queryLocusInfo(queryNextDateText);
			}
		}) ;
		// Captured once here, so the picker always opens on the day the screen was created, not on
		// the date the label currently shows.
		int curYear = DateUtil.getYear(curDate);
		int curMonth = DateUtil.getMonthOfYear(curDate);
		int curDay = DateUtil.getDayOfMonth(curDate);
		dateLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog=new DatePickerDialog(SignLocusActivity.this, 
						new DatePickerDialog.OnDateSetListener() {
							@SuppressWarnings("static-access")
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The picker's month arrives in DatePicker's zero-based form and
								// goes to DateUtil.getDate unchanged, both for the label and for
								// the query date.
								String date = DateUtil.formate(DateUtil.getDate(year,monthOfYear,dayOfMonth),"yyyy年MM月dd日");
								dateLabel.setText(date);
								String week = DateUtil.fromatWeek(date,"yyyy年MM月dd日");
								weekLabel.setText(week);
								String queryDate = DateUtil.formate(DateUtil.getDate(year,monthOfYear,dayOfMonth),"yyyy-MM-dd");
							    showProgressDialog("正在加载数据...");
								queryLocusInfo(queryDate);
							}
			 }, curYear, curMonth, curDay);
				  datePickerDialog.show();
			}
		    });
	    mMapView = (MapView) findViewById(R.id.locus_map);
	    mMapView.showZoomControls(false);
	    // Drops the child view at index 1 of the MapView. Which view that is depends on the order
	    // in which the map SDK adds its children.
	    mMapView.removeViewAt(1);
	    mBaiduMap = mMapView.getMap();
		String queryDateStr = DateUtil.formate(curDate,"yyyy-MM-dd");
	    // Loads today's records at start. Every branch of the response handler closes this dialog.
	    showProgressDialog("正在加载数据...");
	    queryLocusInfo(queryDateStr);
	   
	}
	/**
	 * -1 means no row is highlighted. The row click listener sets it and getView reads it.
	 */
	int selectPosition = -1; 
	class LocusArrayAdapter extends ArrayAdapter<LocusInfo>{
		private int resource;

		public LocusArrayAdapter(Context context, int resource,
				List<LocusInfo> objects) {
			super(context, resource, objects);
			this.resource = resource;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LocusInfo locusInfo = getItem(position);
    		// A fresh row is inflated on every call, so nothing carries over from an earlier row
    		// and the blue highlight needs no else branch to undo it.
    		View view =  LayoutInflater.from(getContext()).inflate(resource,null);
    		TextView signLabel = (TextView) view.findViewById(R.id.sign_label);
    		String type =locusInfo.getType();
    		signLabel.setText(type);
    		if(selectPosition == position){
        		TextView addressText = (TextView) view.findViewById(R.id.sign_locus_address);
				addressText.setTextColor(getResources().getColor(R.color.blue)); 
    		}
        	if(WORK_OFF.equals(type) ||WORK_ON.equals(type)){
    			signLabel.setBackgroundResource(R.drawable.icon_qiandao);
       		}
        	if(SIGN_LOCUS.equals(type)){
    			signLabel.setBackgroundResource(R.drawable.icon_zidong);
       		}
        	if(OUT_SIGN.equals(type)){
    			signLabel.setBackgroundResource(R.drawable.icon_waiqing);
       		}
    		ImageView timePointView = (ImageView)view.findViewById(R.id.time_point);
    		// The first row gets the start image and the last row gets the end image. Both checks
    		// can hit the same row: with a single record the second check runs last, so that row
    		// shows the plain circle. With three records, row 0 shows start, row 2 shows end, and
    		// row 1 keeps the layout's default.
    		if(position == 0){
    			timePointView.setImageResource(R.drawable.time_point_start);
    		}
    		if(position+1 == locusList.size()){
    			if(locusList.size() < 2){
        			timePointView.setImageResource(R.drawable.circle);
        		}else{
        			timePointView.setImageResource(R.drawable.time_point_end);
        		}
    		}
    		String time = locusInfo.getSignHourAndMinute();
    		TextView timeText = (TextView) view.findViewById(R.id.sign_locus_time);
    		timeText.setText(time);
    		String address = locusInfo.getAddress();
    		TextView addressText = (TextView) view.findViewById(R.id.sign_locus_address);
    		addressText.setText(address);
			return view;
		}
		
	}
	/**
	 * Fetches one day's records with a GET that carries the key code, the yyyy-MM-dd date and the
	 * person id, all taken from the application singleton. Callers show the progress dialog first,
	 * and each callback path closes it.
	 */
	private void queryLocusInfo(String date) {
		JYBoxApplication jyBoxApplication = JYBoxApplication.getInstance();
		String serviceAddress = jyBoxApplication.getServiceAddress();
		String keyCode = jyBoxApplication.getKeyCode();
		UserInfo userInfo = jyBoxApplication.getUserInfo();
		String url = "http://"+serviceAddress+"/app/sign/checkingInPath.htm";
		RequestParams requestParams = new RequestParams();
		requestParams.put("keyCode", keyCode);
		requestParams.put("date", date);
		requestParams.put("personId", userInfo.getPersonId());
		HttpAsyncUtil.get(url,requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
		    try{
		    	int status = response.getInt("status");
		    	// Status 1 means success with a data array. Any other status shows the server's
		    	// msg text instead.
		    	if(status == 1){
		    		JSONArray dataArray =  response.getJSONArray("data");
		    		// The list is cleared only after the data array has been read, so a reply
		    		// whose data field is missing leaves the previous records on screen.
		    		locusList.clear();
		    		for(int i=0;i<dataArray.length();i++){
		    			JSONObject jsonObject = dataArray.getJSONObject(i);
		    			String address = jsonObject.getString("address");
		    			String signWeek = jsonObject.getString("signWeek");
		    			String signHourAndMinute = jsonObject.getString("signHourAndMinute");
		    			String type = jsonObject.getString("type");
		    			
		    			String longitude = jsonObject.getString("longitude");
		    			// A blank or literal "null" coordinate becomes 0. The record still appears
		    			// in the list, and its marker sits at latitude 0, longitude 0, which also
		    			// stretches the map bounds to include that point.
		    			if(StringUtils.isEmpty(longitude)||"null".equals(longitude)){
		    				longitude="0";
		    			}
		    			double longitudeval = Double.valueOf(longitude);
		    			String latitude = jsonObject.getString("latitude");
		    			if(StringUtils.isEmpty(latitude)||"null".equals(latitude)){
		    				latitude="0";
		    			}
		    			double latitudeval = Double.valueOf(latitude);
		    			LocusInfo locusInfo = new LocusInfo();
		    			locusInfo.setAddress(address);
		    			locusInfo.setSignWeek(signWeek);
		    			locusInfo.setType(type);
		    			locusInfo.setSignHourAndMinute(signHourAndMinute);
		    			locusInfo.setLatitude(latitudeval);
		    			locusInfo.setLongitude(longitudeval);
		    			locusList.add(locusInfo);
		    		}
		    		// The map is redrawn before the list refreshes, and both read the same
		    		// locusList.
		    		renderMap();
		    		arrayAdapter.notifyDataSetChanged();
		    		closeProgressDialog();
		    		// A non-empty result ends quietly. An empty one has already cleared the map
		    		// and the list, and it then shows a no-data toast.
		    		if(dataArray!=null&&dataArray.length()!=0){
		    			return;
		    		}
	    			Toast errortoast= Toast.makeText(getApplicationContext(),"暂时没有数据", Toast.LENGTH_LONG);
					errortoast.setGravity(Gravity.CENTER, 0, 0);
				    errortoast.show();
				    return;
		    	}
		    	closeProgressDialog();
		    	String msg = response.getString("msg");
    			Toast errortoast= Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG);
				errortoast.setGravity(Gravity.CENTER, 0, 0);
			    errortoast.show();
		    }catch (JSONException e) {
				closeProgressDialog();
				LXLog.e("error","xxx====>>"+e);
				e.printStackTrace();
			}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
			}});
	
	}
    /**
     * Rebuilds every overlay from locusList: one marker per record, a red polyline through the
     * points in list order, then a camera move that fits them all.
     */
    private void renderMap(){
    	mBaiduMap.clear();
    	// With no records, the old overlays are already gone but the camera stays where it was.
    	if(locusList==null||locusList.size()==0){
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.dingwei_loncus);
		List<LatLng> latLngList = new ArrayList<LatLng>();
		for(LocusInfo locusInfo:locusList){
			double latitude =   locusInfo.getLatitude();
			double longitude =   locusInfo.getLongitude();
			LatLng point = new LatLng(latitude,longitude);
		    OverlayOptions option = new MarkerOptions()
	        .position(point)
	        .icon(bitmap);
		    latLngList.add(point);
		    builder.include(point);
			mBaiduMap.addOverlay(option);
		}
		// A polyline needs at least two points, so a single record gets only its marker.
		if(locusList.size()>1){
			OverlayOptions ooPolyline = new PolylineOptions().width(5).color(Color.RED).points(latLngList);
			Polyline polyline = (Polyline)mBaiduMap.addOverlay(ooPolyline);
		}
		// The camera centers on the middle of the bounding box, and the box's diagonal distance
		// picks the zoom through MapUtil.getZoomLevel. A distance of -1 keeps the fallback zoom of
		// 3. For a single point the diagonal is 0, so the zoom is whatever getZoomLevel returns
		// for 0.
		LatLngBounds latLngBounds = builder.build();
		LatLng contPoint = latLngBounds.getCenter();
	    double distance=DistanceUtil.getDistance( latLngBounds.northeast,  latLngBounds.southwest);
	    int zoomLevel = 3;
	    if(distance!=-1){
	    	zoomLevel = MapUtil.getZoomLevel(distance);
	    }
    	MapStatus mMapStatus = new MapStatus.Builder()
	    .target(contPoint)
	    .zoom(zoomLevel)
	    .build();  
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        mMapView.refreshDrawableState();
    }
    /**
     * The MapView must receive the activity's resume, pause and destroy calls to manage its
     * rendering and resources. MobclickAgent pairs resume with pause to record the page session.
     */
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
    	mMapView.onDestroy();
    }
}
