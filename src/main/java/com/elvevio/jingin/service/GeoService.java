package com.elvevio.jingin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galsalia.SDK.http.AsyncHttpResponseHandler;
import com.elvevio.jingin.net.ServerApi;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.tools.SHSharedPreferences;

import java.util.Calendar;

public class GeoService extends Service {
	private Handler handler = new Handler(Looper.getMainLooper());
	private LocationClient locationClient;
	private int start, end;// 考勤时段，当天的分钟数
	private long period;

	private Runnable task = new Runnable() {
		@Override
		public void run() {
			Calendar now = Calendar.getInstance();
			int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
			if (minute >= start && minute <= end) {
				locationClient.start();
			}
			handler.postDelayed(this, period);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		start = Integer.parseInt(intent.getStringExtra("attendanceStartHour")) * 60
				+ Integer.parseInt(intent.getStringExtra("attendanceStartMinute"));
		end = Integer.parseInt(intent.getStringExtra("attendanceEndHour")) * 60
				+ Integer.parseInt(intent.getStringExtra("attendanceEndMinute"));
		period = Integer.parseInt(intent.getStringExtra("orientationTime")) * 60 * 1000L;
		if (locationClient == null) {
			locationClient = new LocationClient(getApplicationContext());
			locationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location == null) {
						return;
					}
					locationClient.stop();
					if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
						send(location);
					}
				}
			});
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			option.setIsNeedAddress(true);
			option.setOpenGps(true);
			locationClient.setLocOption(option);
		}
		handler.removeCallbacks(task);
		handler.post(task);
		return START_REDELIVER_INTENT;
	}

	private void send(BDLocation location) {
		String personId = new SHSharedPreferences(this).getUserId();
		new ServerApi(this).autoSign(personId, String.valueOf(location.getLongitude()),
				String.valueOf(location.getLatitude()), location.getAddrStr(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						LXLog.i("info", "autoSign====>>" + content);
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(task);
		if (locationClient != null) {
			locationClient.stop();
		}
	}
}
