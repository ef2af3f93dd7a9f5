/*
 * Shows the user's sign-on/sign-off slots for the day and submits a sign action tagged with the
 * device's current location. onCreate starts a one-shot location fix and calls initData, which
 * fetches the slot list and binds it to SignItemAdapter. A button in a row posts to signHandler,
 * which records the slot and direction and requests a fresh fix; the location listener then calls
 * sign. sign first asks the server whether the user is late or early, optionally shows a confirm
 * dialog, and calls doSign; its reply reaches handler, which reloads the list on success. The
 * flags isSign, signType and timeId carry the pending action from the button tap to the location
 * callback.
 */
package com.elvevio.jingin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvevio.jingin.R;
import com.elvevio.jingin.context.ActivityManager;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.SignItem;
import com.elvevio.jingin.model.SignResult;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.util.HttpAsyncUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends Activity{

	public static final String TAG = SignActivity.class.getSimpleName();
	public Vibrator mVibrator;
	/**
	 * Rows currently bound to the list; replaced wholesale by initData when the server returns a
	 * non-empty array, and handed directly to each new SignItemAdapter.
	 */
	private List<SignItem> signItemList = new ArrayList<SignItem>();
	private BDLocationListener bdLocationListener;
	private LocationClient locationClient;
	/**
	 * These codes double as Message.what values in handler and resultHandler; handler also uses
	 * the literals 4 and 5, so new codes must avoid 1 to 5.
	 */
	private static final int RESULT_SRCCESS = 1;
	private static final int RESULT_FAILE = 2;
	private static final int RESULT_IS_SIGN = 3;
	/**
	 * Header text from the last preSign response, kept so handler's case 1 can redraw it without
	 * another request.
	 */
	private String timeLable = "";
	private TextView locationTextView;
	private JYBoxApplication jyBoxApplication;
	/**
	 * Created lazily and reused, so repeated show/close cycles share one dialog instance.
	 */
	private ProgressDialog progressBar = null;
	/**
	 * 1 means sign-on and 2 means sign-off; set by signHandler and read by the location listener
	 * when it calls sign.
	 */
	private int signType = 1;
	/**
	 * Slot id copied from the tapped SignItem and sent as timeId to the isLate, isEarly and sign
	 * endpoints.
	 */
	private long timeId = 0;
	/**
	 * Set by signHandler so that the next location callback submits a sign; a fix that arrives
	 * while it is false only updates the address label.
	 */
	private boolean isSign = false;
	/**
	 * Creates the dialog on first use only; later calls just show the existing one again.
	 */
	private void showProgressDialog(){
		if(progressBar == null){
			progressBar = new ProgressDialog(this);
			progressBar.setMessage("正在加载...");
			progressBar.setCanceledOnTouchOutside(false);
		}
		progressBar.show();
	}
	/**
	 * Safe to call before any show, since a null dialog is skipped.
	 */
	private void closeProgressDialog(){
		if(progressBar != null){
			progressBar.dismiss();
		}
	}
	/**
	 * Sets up the window, location client and buttons, then starts the first fix and the list
	 * fetch; the progress dialog shown here is closed by whichever of those paths finishes the
	 * list load or fails.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jyBoxApplication=(JYBoxApplication) getApplication();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sign);
		locationTextView = (TextView) findViewById(R.id.sign_location);
		showProgressDialog();
		mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		// Built on the application context, so the client is not tied to this activity's context.
		locationClient = new LocationClient(getApplicationContext());
		bdLocationListener = new BDLocationListener(){
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A non-null fix always updates the address label and, if a sign is pending,
				// submits it with real coordinates.
				if(location != null){

					double latitude = location.getLatitude();
					double longitude = location.getLongitude();
					String address = location.getAddrStr();

					// The address goes through handler with what 5 so the TextView is set on the
					// handler's thread, the one that created the activity.
					Message message = handler.obtainMessage(5, null);
					Bundle bundle = new Bundle();
					bundle.putString("address", address);
					
					message.setData(bundle);
					handler.sendMessage(message);
					//判断是否正在签到
					if(isSign){
						// Longitude is passed as x and latitude as y; doSign maps them back to the
						// longitude and latitude parameters.
						sign(signType,address,timeId,longitude,latitude);
					}
					Log.i(TAG,"address:" + address + " latitude:" + latitude + " longitude:" + longitude + "---");

					// Stops after the first usable fix; getLocation restarts the client for the
					// next sign.
					if(locationClient.isStarted()){
						locationClient.stop();
					}
				}else if(isSign){
					sign(signType,"",timeId,0,0);
				}
			}
		};

		locationClient.registerLocationListener(bdLocationListener);

		String serviceAddress=jyBoxApplication.getServiceAddress();
		UserInfo userInfo=jyBoxApplication.getUserInfo();
		String s="http://"+serviceAddress+"/mobile/appRedirect.htm"+
				"?account="+userInfo.getAccount()+"&mobile="
				+userInfo.getMobile()+"&password="+userInfo.getPassword();
		
		ImageButton backBtn = (ImageButton)this.findViewById(R.id.sign_backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView workSignInfoListBtn=(TextView)this.findViewById(R.id.work_signInfoList_btn);
		workSignInfoListBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent=new Intent(SignActivity.this,AttendanceActivity.class);
				startActivity(intent);
			}
		});

		// The fix and the list request run concurrently; neither waits for the other.
		getLocation();
		initData();
		ActivityManager.getInstance().addActivity(this);
	}

	/**
	 * Handles the RESULT_* codes: success stops location and reloads the list, failure toasts the
	 * string in msg.obj, and RESULT_IS_SIGN rebuilds a confirm dialog from the Bundle keys type,
	 * address, timeId, x and y.
	 */
	final Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case RESULT_SRCCESS:
				locationClient.stop();
				initData();
				break;
			case RESULT_FAILE:
				String jsonStr = (String) msg.obj;
				Toast netErrortoast = Toast.makeText(SignActivity.this.getApplicationContext(), jsonStr, Toast.LENGTH_LONG);
				netErrortoast.setGravity(Gravity.CENTER, 0, 0);
				netErrortoast.show();
				break;
			case RESULT_IS_SIGN:
				Bundle data = msg.getData();
				final int type = data.getInt("type");
				final String address = data.getString("address");
				final long timeId = data.getLong("timeId");
				final double x = data.getDouble("x");
				final double y = data.getDouble("y");
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SignActivity.this);
				// type 1 selects the late-arrival wording and anything else the early-leave
				// wording, matching signType.
				builder.setMessage(type==1?"您已迟到,确定要签到吗？":"您已早退,确定要签退吗?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						 doSign(type, address, timeId, x, y);
						}
				});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Cancelling also closes the progress dialog that signHandler
								// opened for this sign.
								closeProgressDialog();
							}
						});
				builder.create().show();
				break;
			}
		}
	};
	
	/**
	 * Configures a single fix with address and location description, then starts the client;
	 * called again for every sign because the listener stops the client after each fix.
	 */
	public void getLocation(){
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationMode.Hight_Accuracy);
		//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");
		//可选，默认gcj02，设置返回的定位结果坐标系
		option.setScanSpan(0);
		//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);

		//可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true);
		//可选，默认false,设置是否使用gps

		option.setLocationNotify(true);
		//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果

		option.setIgnoreKillProcess(true);
		//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死  

		option.setEnableSimulateGps(false);
		//可选，默认false，设置是否需要过滤gps仿真结果，默认需要  

		option.setIsNeedLocationDescribe(true);
		//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”   

		option.setIsNeedLocationPoiList(true);
		//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到  

		locationClient.setLocOption(option);

		locationClient.start();
	}
	/**
	 * Routes by direction: 1 asks isLate before signing on, any other value asks isEarly before
	 * signing off.
	 */
	private void sign(int type,String address,long timeId,double x,double y){
		if(type == 1){
			isLate(type,address, timeId, x, y);
		}else{
			isEarly(type,address, timeId, x, y);
		}
	}
	/**
	 * Posts the sign to the server; the JSON reply is forwarded to handler as what 4 with status
	 * and msg, and any parse or transport failure becomes RESULT_FAILE.
	 */
	public void doSign(int type,String address,long timeId,double x,double y){
		try {
			UserInfo userInfo=jyBoxApplication.getUserInfo();
			String serviceAddress=jyBoxApplication.getServiceAddress();
			String url="http://"+serviceAddress+"/app/sign/sign.htm";
			RequestParams requestParams=new RequestParams();
			requestParams.put("personId", userInfo.getPersonId());
			requestParams.put("address", address);
			// y carries latitude and x longitude, following the order in which the location
			// listener calls sign.
			requestParams.put("latitude", y);
			requestParams.put("longitude", x);
			requestParams.put("sign_type", type);
			requestParams.put("timeId", timeId);

			HttpAsyncUtil.post(url, requestParams,
					new JsonHttpResponseHandler(){
				@Override
				public boolean getUseSynchronousMode() {
					return false;
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						int status = response.getInt("status");
						String errorMsg = response.getString("msg");
						// Passes status and msg through handler so that reloading or toasting
						// happens on the handler's thread.
						Message message = handler.obtainMessage(4, null);
						Bundle data = new Bundle();
						data.putInt("status",status);
						data.putString("msg", errorMsg);
						message.setData(data);
						handler.sendMessage(message);

					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(RESULT_FAILE);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					handler.sendEmptyMessage(RESULT_FAILE);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					handler.sendEmptyMessage(RESULT_FAILE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the server whether signing off now counts as leaving early; if it does the user must
	 * confirm before doSign runs, otherwise doSign runs at once.
	 */
	public void isEarly(final int type,final String address,final long timeId,final double x,final double y){
		UserInfo userInfo = jyBoxApplication.getUserInfo();
		String serviceAddress = jyBoxApplication.getServiceAddress();
		String url = "http://" + serviceAddress + "/app/sign/isEarly.htm";
		RequestParams params = new RequestParams();
		params.put("personId", userInfo.getPersonId());
		params.put("timeId", timeId);
		HttpAsyncUtil.post(url, params,	new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
				
					boolean isEarly = response.getBoolean("isEarly");
					if(isEarly){

						AlertDialog.Builder builder = new AlertDialog.Builder(SignActivity.this);
						final String text = "您已早退,确定要签退吗?";
						builder.setMessage(text);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// On confirm the sign request is issued from a new background
								// thread rather than from the dialog callback.
								new Thread(new Runnable() {
									@Override
									public void run() {
										doSign(type, address, timeId, x, y);
									}
								}).start();
							}
						});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Declining closes the dialog and the progress dialog,
										// leaving nothing submitted.
										dialog.dismiss();
										closeProgressDialog();
									}
								});
						builder.create().show();
					}else{
						doSign(type, address, timeId, x,	y);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(RESULT_FAILE);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.sendEmptyMessage(RESULT_FAILE);
			}
		});
	}
	/**
	 * Same flow as isEarly for signing on: a true isLate from the server requires confirmation,
	 * otherwise doSign runs directly from the response callback.
	 */
	public void isLate(final int type,final String address,final long timeId,final double x,final double y){
		
		UserInfo userInfo = jyBoxApplication.getUserInfo();
		String serviceAddress = jyBoxApplication.getServiceAddress();
		String url = "http://" + serviceAddress + "/app/sign/isLate.htm";
		RequestParams params = new RequestParams();
		params.put("personId", userInfo.getPersonId());
		params.put("timeId", timeId);
		HttpAsyncUtil.post(url, params,	new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
				
					// A missing or non-boolean isLate field throws JSONException, which is
					// reported as a network failure.
					boolean isLate = response.getBoolean("isLate");
					if(isLate){

						AlertDialog.Builder builder = new AlertDialog.Builder(SignActivity.this);
						final String text = "您已迟到,确定要签到吗？";
						builder.setMessage(text);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
						
								doSign(type, address, timeId, x, y);
							}
						});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										closeProgressDialog();
									}
								});
						builder.create().show();
					}else{
						doSign(type, address, timeId, x,	y);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(RESULT_FAILE);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.sendEmptyMessage(RESULT_FAILE);
			}
		});
	
	}
	/**
	 * Main message hub: 1 redraws from cached fields, 2 shows a generic network error, 3 toasts
	 * msg.obj, 4 handles the sign result from doSign, and 5 shows the latest address.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case RESULT_SRCCESS:
				TextView textView = (TextView)findViewById(R.id.sign_timelable);
				textView.setText(timeLable);

				SignItemAdapter signItemAdapter = 
				new SignItemAdapter(SignActivity.this,R.layout.sign_item,signItemList,signHandler);
				ListView listView = (ListView) findViewById(R.id.sign_list);
				listView.setAdapter(signItemAdapter);
				closeProgressDialog();
				break;
			case RESULT_FAILE:
				closeProgressDialog();
				Toast netErrortoast = Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG);
				netErrortoast.setGravity(Gravity.CENTER, 0, 0);
				netErrortoast.show();
				break;
			case 3:
				closeProgressDialog();
				String jsonStr = (String) msg.obj;
				Toast toast = Toast.makeText(getApplicationContext(), jsonStr, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			// For example status 1 stops location and calls initData, whose success path closes
			// the progress dialog; any other status closes it here and toasts the server's msg.
			case 4:
				Bundle data = msg.getData();
				int status = data.getInt("status");
				String emsg = data.getString("msg");
				if(status == 1){
					locationClient.stop();
					initData();
				}else{
					closeProgressDialog();
					toast = Toast.makeText(getApplicationContext(), emsg, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			case 5:
				String address = msg.getData().getString("address");
				locationTextView.setText(address);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Fetches the slot list for the current person and rebuilds the header and adapter; status 1
	 * is success, any other status toasts the server's msg, and all error paths close the progress
	 * dialog.
	 */
	private void initData(){
		UserInfo userInfo=jyBoxApplication.getUserInfo();
		String serviceAddress=jyBoxApplication.getServiceAddress();
		String url="http://"+serviceAddress+"/app/sign/preSign.htm";
		final RequestParams params = new RequestParams();
		params.put("personId", userInfo.getPersonId());
		HttpAsyncUtil.get(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					int status = response.getInt("status");
					String errorMsg = response.getString("msg");

					if(status == 1){
						SignResult signResult=new SignResult();
						
						// getJSONObject and getJSONArray throw when the key is missing, so an
						// absent data or signInfoList is treated like malformed JSON and ends in
						// RESULT_FAILE.
						JSONObject data = response.getJSONObject("data");
						if(data != null){
							timeLable = data.getString("timeLabel");
							JSONArray signInfoList = data.getJSONArray("signInfoList");
							// An empty array leaves signItemList unchanged, so the rows from the
							// previous load stay on screen.
							if(signInfoList != null && signInfoList.length() > 0){
								List<SignItem> signItems = new ArrayList<SignItem>();
								// Every field is read with a strict getter; one missing key in any
								// row aborts the whole load through the catch below.
								for(int i = 0 ; i < signInfoList.length();i++){
									JSONObject jsonObj = signInfoList.getJSONObject(i);
									SignItem signItem = new SignItem();
									
									signItem.setIsEarly(jsonObj.getBoolean("isEarly"));
									signItem.setIsLate(jsonObj.getBoolean("isLate"));
									signItem.setIsOffSign(jsonObj.getBoolean("isOffSign"));
									signItem.setIsOnSign(jsonObj.getBoolean("isOnSign"));
									signItem.setOffRuleTime(jsonObj.getString("offRuleTime"));
									signItem.setOffSignAddress(jsonObj.getString("offSignAddress"));
									signItem.setOffSignTime(jsonObj.getString("offSignTime"));
									signItem.setOnRuleTime(jsonObj.getString("onRuleTime"));
									signItem.setOnSignAddress(jsonObj.getString("onSignAddress"));
									signItem.setOnSignTime(jsonObj.getString("onSignTime"));
									signItem.setTimeId(jsonObj.getLong("timeId"));
									signItems.add(signItem);
								}
								signItemList = signItems;
							}
						}
						
						
						TextView textView = (TextView)findViewById(R.id.sign_timelable);
						textView.setText(timeLable);

						// A new adapter is built on every reload instead of updating the old one,
						// so it always reflects the latest signItemList.
						SignItemAdapter signItemAdapter = new SignItemAdapter(
								SignActivity.this,R.layout.sign_item,signItemList,signHandler);
						ListView listView = (ListView) findViewById(R.id.sign_list);
						listView.setAdapter(signItemAdapter);
						
						closeProgressDialog();
					}else{
						Toast netErrortoast = Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG);
						netErrortoast.setGravity(Gravity.CENTER, 0, 0);
						netErrortoast.show();
						closeProgressDialog();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(RESULT_FAILE);
				}
			}
			// A top-level JSON array is not a valid reply and is reported the same way as a
			// network failure.
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				handler.sendEmptyMessage(RESULT_FAILE);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.sendEmptyMessage(RESULT_FAILE);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.sendEmptyMessage(RESULT_FAILE);
			}
		});
	}
	/**
	 * Receives row taps from SignItemAdapter: arg1 1 means sign-on and 2 means sign-off; it stores
	 * the direction and slot id, marks a sign as pending and starts a fresh fix, whose callback
	 * completes the sign.
	 */
	final Handler signHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				isSign = true;
				// The key matches SignItemAdapter.BUNDLE_KEY_LIDATA; a different key would give a
				// null item and a crash on getTimeId.
				SignItem signItem = (SignItem)msg.getData().getSerializable("signItem");
				if(msg.arg1 == 1){
					signType = 1;
					timeId = signItem.getTimeId();
					showProgressDialog();
					getLocation();
				}else{
					signType = 2;
					timeId = signItem.getTimeId();
					showProgressDialog();
					getLocation();
				}
			}
		};
	};
	/**
	 * Renders one row per SignItem with its on and off rule times, addresses and sign times, and
	 * two buttons that either show the final state or post a sign request to the given handler.
	 */
	class SignItemAdapter extends ArrayAdapter<SignItem>{

		private Handler signHandler;
		private int resourceId;
		public SignItemAdapter(Context context,int resource,List<SignItem> objects,Handler handler) {
			super(context, resource, objects);
			resourceId = resource;
			signHandler = handler;
		}
		/**
		 * Bundle key under which the tapped SignItem travels to signHandler; it must match the key
		 * read there.
		 */
		public static final String BUNDLE_KEY_LIDATA = "signItem";
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SignItem signItem = getItem(position);
			View view = LayoutInflater.from(getContext()).inflate(resourceId,null);

			TextView onRuleTimeView =(TextView)view.findViewById(R.id.on_rule_time);
			onRuleTimeView.setText(signItem.getOnRuleTime());

			TextView onAddressView =(TextView)view.findViewById(R.id.on_address);
			onAddressView.setText(signItem.getOnSignAddress());
			
			TextView onTimeView =(TextView)view.findViewById(R.id.on_time);
			// The sign-time label gets a space and the recorded time appended only when the item
			// is already signed; otherwise it shows only the label.
			String onSignTime="签到时间";
			if(signItem.isOnSign()){
				onSignTime+=" "+signItem.getOnSignTime();
				
			}
			onTimeView.setText(onSignTime);
			
			TextView offRuleTimeView =(TextView)view.findViewById(R.id.off_rule_time);
			offRuleTimeView.setText(signItem.getOffRuleTime());

			TextView offAddressView =(TextView)view.findViewById(R.id.off_address);
			offAddressView.setText(signItem.getOffSignAddress());
			
			TextView offTimeView =(TextView)view.findViewById(R.id.off_time);
			String offSignTime="签退时间";
			if(signItem.isOffSign()){
				offSignTime+=" "+signItem.getOffSignTime();
			}
			offTimeView.setText(offSignTime);

			Button onSignBtn= (Button)view.findViewById(R.id.on_sign_btn);
			// A slot already signed on gets a grey, disabled button whose text shows whether it
			// was late; only an unsigned slot gets a click listener.
			if(signItem.isOnSign()){
			
				Resources resources=getContext().getResources();
				Drawable btnDrawable=resources.getDrawable(R.drawable.sign_button_grey);
				onSignBtn.setBackground(btnDrawable);
				onSignBtn.setTextColor(resources.getColor(R.color.signedcolor));
				onSignBtn.setEnabled(false);
				
				if(signItem.isLate()){
					onSignBtn.setText("迟到");
				}else{
					onSignBtn.setText("已签到");
				}
			}else{

				onSignBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {


						// what 1 with arg1 1 tells signHandler to start a sign-on for this row's
						// slot.
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = 1;
						Bundle b = new Bundle();
						b.putSerializable(BUNDLE_KEY_LIDATA, signItem);
						msg.setData(b);
						signHandler.sendMessage(msg);
					
					}
				});
			} 
			Button offSignBtn= (Button)view.findViewById(R.id.off_sign_btn);
			// Mirrors the sign-on button: a signed-off slot is disabled and marked early or
			// normal, otherwise a tap posts arg1 2 for a sign-off.
			if(signItem.isOffSign()){
				Resources resources=getContext().getResources();
				Drawable btnDrawable=resources.getDrawable(R.drawable.sign_button_grey);
				offSignBtn.setBackground(btnDrawable);
				offSignBtn.setTextColor(resources.getColor(R.color.signedcolor));
				offSignBtn.setEnabled(false);
				
				if(signItem.isEarly()){
					offSignBtn.setText("早退");
				}else{
					offSignBtn.setText("已签退");
				} 
			}else{
				offSignBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = 2;
						Bundle b = new Bundle();
						b.putSerializable(BUNDLE_KEY_LIDATA, signItem);
						msg.setData(b);
						signHandler.sendMessage(msg);
				
					}
				});
			
				
			} 
			return view;
		}
	
	}
	
}
