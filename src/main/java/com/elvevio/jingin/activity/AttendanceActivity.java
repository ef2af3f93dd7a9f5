/*
 * Shows one month of attendance sign records for the logged-in person. On create, if the network
 * is up, it fetches the server time. That success posts message 0 to the handler, which parses the
 * time, seeds the date picker and requests that month's records. The list response is parsed by
 * getEdays into day maps and posted as message 1. inData1 then binds them to the outer list
 * through EdayAdapter, and each day row nests a SignAdapter list of its time slots. A toggled date
 * panel lets the user request another month, and tapping a slot opens SignDateilActivity for it.
 */
package com.elvevio.jingin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsalia.SDK.framework.BaseActivity;
import com.galsalia.SDK.http.AsyncHttpResponseHandler;
import com.elvevio.jingin.R;
import com.elvevio.jingin.bean.Eday;
import com.elvevio.jingin.bean.Sign;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.net.ServerApi;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.tools.Utility;
import com.elvevio.jingin.tools.Utils;
import com.elvevio.jingin.widget.MyListView;
import com.elvevio.jingin.widget.NormalDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤详情页面
 *
 */
public class AttendanceActivity extends BaseActivity {
	private View attend_bt_return;
	private View detail_attend_bt;
	private Context mContext;
	private NormalDialog mDialog;
	private Calendar mCalendar;
	/**
	 * Server year and 1-12 month set by getMd; year and month hold the same values as strings for
	 * the first list request.
	 */
	private int iyear;
	/**
	 * Picker state: year, zero-based month and day, seeded from the server time in getMd and then
	 * replaced by each picker change.
	 */
	private int kyear;
	private int imonth;
	private int kmonth;
	private int iday;
	private String year = null;
	private String month = null;
	private JYBoxApplication jyBoxApplication;
	private UserInfo userInfo;
	private String personId = null;
	/**
	 * Server time string as returned under data.currTime, expected in the yyyy-MM-dd HH:mm:ss form
	 * getMd parses.
	 */
	private String currTime = null;
	private List<Eday> edays = new ArrayList<Eday>();
	/**
	 * Day rows built by getEdays. Each map holds signDate and signWeek, and holds signs only if at
	 * least one slot parsed.
	 */
	private ArrayList<HashMap<String, Object>> mArrayList;
	/**
	 * Scratch values that getEdays reuses for each day it parses.
	 */
	private HashMap<String, Object> hashMap = null;
	private List<Sign> signs = null;
	private EdayAdapter adapter;
	private SignAdapter adapter2;
	/**
	 * list2_listView is reassigned to the nested list of whichever day row EdayAdapter.getView is
	 * binding.
	 */
	private MyListView list1_listView;
	private MyListView list2_listView;
	/**
	 * Scratch fields overwritten on every EdayAdapter.getView call.
	 */
	private HashMap<String, Object> nHashMap = null;
	private HashMap<String, Object> mHashMap = null;
	private String dateName = null;
	private String weekName = null;
	private RelativeLayout ry_date_choose;
	private View bt_att_cancle;
	private View bt_att_sure;
	private DatePicker datePicker1;
	/**
	 * Tracks whether ry_date_choose is visible. The toggle, cancel button and inData1 keep the two
	 * in step.
	 */
	private boolean choose = false;

	/**
	 * The handler is created with the activity, so its messages run on the main thread. Message 0
	 * carries the server time string and message 1 carries the parsed day rows.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// time must run first because it fills year and month, which getListDate reads on
				// the next line.
				time(msg);
				getListDate(personId, year, month);
				break;
			case 1:
				inData1(msg);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		{
			mDialog = new NormalDialog(this);
			// Android requires requestWindowFeature before setContentView, otherwise it throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.attendance_list_layout);
			mContext = this;
			jyBoxApplication = JYBoxApplication.getInstance();
			userInfo = jyBoxApplication.getUserInfo();
			personId = String.valueOf(userInfo.getPersonId());
			// Without a network only the toast appears: no time or list is fetched, and the picker
			// is never initialised.
			if (Utils.verifyNetwork(mContext)) {
				getDate();
			} else {
				toastMessage("请设置网络", Toast.LENGTH_SHORT);
			}
			LXLog.i("info", "personId====>>" + personId);
			init();
			listener();

		}
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		attend_bt_return = findViewById(R.id.attend_bt_return);
		detail_attend_bt = findViewById(R.id.detail_attend_bt);
		list1_listView = (MyListView) findViewById(R.id.list1_listView);
		ry_date_choose = (RelativeLayout) findViewById(R.id.ry_date_choose);
		bt_att_cancle = findViewById(R.id.bt_att_cancle);
		bt_att_sure = findViewById(R.id.bt_att_sure);
		datePicker1 = (DatePicker) findViewById(R.id.datePicker1);
	}

	/**
	 * 添加监听
	 */
	private void listener() {
		attend_bt_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		detail_attend_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header button flips the date panel between shown and hidden, and choose
				// records the new state.
				if (choose) {
					ry_date_choose.setVisibility(View.GONE);
					choose = false;
				} else {
					choose = true;
					ry_date_choose.setVisibility(View.VISIBLE);
				}

			}
		});
		bt_att_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ry_date_choose.setVisibility(View.GONE);
				choose = false;
			}
		});
		bt_att_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs the picker year and the server month.
				LXLog.i("info", "iyear====>>"+String.valueOf(kyear));
				LXLog.i("info", "imonth====>>"+String.valueOf(imonth));
				if (Utils.verifyNetwork(mContext)) {

					// The picker's month is zero-based, so 1 is added to match the 1-12
					// month the initial load sends; index 0 is sent as "1".
					getListDate(personId, String.valueOf(datePicker1.getYear()),
							String.valueOf(datePicker1.getMonth() + 1));
				} else {
					toastMessage("请设置网络", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * 从服务器获取系统时间
	 */
	private void getDate() {
		// onStart and onFinish are empty, so this request shows no loading dialog.
		ServerApi api = new ServerApi(mContext);
		api.getSysTime(new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LXLog.i("info", "time====>>" + content);

				try {
					// 返回码不为1时提示错误信息
					int parseErr = ServerApi.parseErr(content);

					// A parseErr code of 1 means success. Any other code shows the response's msg
					// field, or the fixed text when msg is empty or unreadable.
					if (parseErr != 1) {

						String err = null;
						try {
							JSONObject jobj = new JSONObject(content);
							err = jobj.getString("msg");
							if (err == null || err.equals("")) {
								err = "获取系统时间失败";
							}

						} catch (JSONException e) {
							e.printStackTrace();
							err = "获取系统时间失败";
						}
						Toast.makeText(mContext, err, Toast.LENGTH_SHORT)
								.show();
					} else {
						// On success data.currTime is read. If that field is missing, the outer
						// catch prints the error and returns, so no list is loaded.
						JSONObject obj = new JSONObject(content)
								.getJSONObject("data");
						currTime = obj.getString("currTime");
						// The time is handed to the handler, which parses it and then requests the
						// list.
						Message msg = handler.obtainMessage(0, currTime);
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

			}

			// A failed request says so and leaves the list empty.
			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(mContext, "获取系统时间失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Exceptions are dropped here, so a bad message object leaves year, month and the picker as
	 * they were.
	 */
	private void time(Message msg) {
		try {

			currTime = (String) msg.obj;
			LXLog.i("info", "currTime====>>" + currTime);
			getMd(currTime);
		} catch (Exception e) {
		}

	}

	/**
	 * 获取当前月
	 */
	private void getMd(String currTime) {
		// Calendar.MONTH is zero-based. For a March server time, imonth becomes 3 for the request
		// and kmonth becomes 2 for the picker.
		mCalendar = Calendar.getInstance();
		// The pattern must match the server string. A parse failure is caught below with nothing
		// set, and the picker keeps its default state.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = formatter.parse(currTime);
			mCalendar.setTimeInMillis(date.getTime());
			iyear = mCalendar.get(Calendar.YEAR);
			kyear = mCalendar.get(Calendar.YEAR);
			imonth = mCalendar.get(Calendar.MONTH) + 1;
			kmonth = mCalendar.get(Calendar.MONTH);
			iday = mCalendar.get(Calendar.DAY_OF_MONTH);
			year = String.valueOf(iyear);
			month = String.valueOf(imonth);
			LXLog.i("info", "year====>>"+year);
			LXLog.i("info", "month====>>"+month);
			// The picker starts on the server's date (zero-based month). Its
			// listener overwrites kyear, kmonth and iday with whatever the user picks.
			datePicker1.init(kyear,kmonth,iday,new DatePicker.OnDateChangedListener() {
				
				@Override
				public void onDateChanged(DatePicker arg0, int arg1, int arg2, int arg3) {
					kyear = arg1;
					kmonth = arg2;
					iday = arg3;
				}
			});
		} catch (Exception e) {
		}

	}

	/**
	 * 从服务器获取当月签到数据
	 */
	private void getListDate(String persionId, String year, String month) {
		ServerApi api = new ServerApi(mContext);
		api.getFirstListData(persionId, year, month,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						mDialog.showLoadingDialog();
					}

					@Override
					public void onFinish() {
						mDialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LXLog.i("info", "list====>>" + content);
						try {
							// 返回码不为1时提示错误信息
							int parseErr = ServerApi.parseErr(content);

							if (parseErr != 1) {

								String err = null;
								try {
									JSONObject jobj = new JSONObject(content);
									err = jobj.getString("msg");
									if (err == null || err.equals("")) {
										err = "获取系统时间失败";
									}

								} catch (JSONException e) {
									e.printStackTrace();
									err = "获取系统时间失败";
								}
								Toast.makeText(mContext, err, Toast.LENGTH_SHORT)
										.show();
							} else {

								// The old list is cleared before getEdays replaces the field with
								// a new list. The shown adapter still holds the old list, so it is
								// told of the change.
								if (mArrayList != null) {
									// The old rows are cleared in place so that an adapter still
									// holding that list sees it empty.
									mArrayList.clear();
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}
								// Hidden before parsing, so the dialog is gone before the handler
								// binds the new rows.
								mDialog.dismiss();
								mArrayList = getEdays(content);
								// The parsed rows go through the handler, which binds them to the
								// list.
								Message msg = handler.obtainMessage(1, mArrayList);
								handler.sendMessage(msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						// A failed request shows a network error toast, and the current list is
						// left as it is.
						Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 数据转换
	 */
	private ArrayList<HashMap<String, Object>> getEdays(String content)
			throws JSONException {
		// Assigns the field as well as returning it, so the caller's assignment of the result
		// points at the same list.
		mArrayList = new ArrayList<HashMap<String, Object>>();
		JSONArray jsonArray = new JSONObject(content).getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			hashMap = new HashMap<String, Object>();
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			try {
				String signDate = jsonObject.getString("signDate");
				String signWeek = jsonObject.getString("signWeek");
				hashMap.put("signDate", signDate);
				hashMap.put("signWeek", signWeek);
				JSONArray jsonArray2 = jsonObject
						.getJSONArray("timeslotSignInfos");
				signs = new ArrayList<Sign>();
				for (int j = 0; j < jsonArray2.length(); j++) {
					Sign sign = new Sign();
					JSONObject jsonObject2 = (JSONObject) jsonArray2.get(j);
					sign.setTimeId(jsonObject2.getString("timeId"));
					sign.setOnSignTime(jsonObject2.getString("onSignTime"));
					sign.setOffSignTime(jsonObject2.getString("offSignTime"));
					sign.setLate(jsonObject2.getBoolean("late"));
					sign.setEarly(jsonObject2.getBoolean("early"));
					sign.setOnSignAddress(jsonObject2.getString("onSignAddress"));
					sign.setOffSignAddress(jsonObject2
							.getString("offSignAddress"));
					sign.setOnSign(jsonObject2.getBoolean("onSign"));
					sign.setOffSign(jsonObject2.getBoolean("offSign"));
					sign.setOnRemark(jsonObject2.getString("onRemark"));
					sign.setOffRemark(jsonObject2.getString("offRemark"));
					sign.setOnX(jsonObject2.getDouble("onX"));
					sign.setOnY(jsonObject2.getDouble("onY"));
					sign.setOffX(jsonObject2.getDouble("offX"));
					sign.setOffY(jsonObject2.getDouble("offY"));
					sign.setDate(signDate);
					signs.add(sign);
					// The map is updated after each slot. If slot 2 of 3 fails, the day keeps
					// slots 0 and 1, and an empty slot array leaves no signs key at all.
					hashMap.put("signs", signs);
				}
			} catch (Exception e) {
			}

			// Every day is added, even when its parsing stopped early, so row count always equals
			// the length of the data array.
			mArrayList.add(hashMap);
		}
		return mArrayList;

	}

	/**
	 * Hides the date panel and binds a fresh EdayAdapter to the parsed rows carried in the
	 * message.
	 */
	private void inData1(Message msg) {
		ry_date_choose.setVisibility(View.GONE);
		choose = false;
		try {
			// This local shadows the field but refers to the same list that getListDate posted.
			ArrayList<HashMap<String, Object>> mArrayList = (ArrayList<HashMap<String, Object>>) msg.obj;
			adapter = new EdayAdapter(mArrayList);
			list1_listView.setAdapter(adapter);
			// Runs after setAdapter so it works on the new rows.
			Utility.setListViewHeightBasedOnChildren(list1_listView);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}

	}

	/**
	 * Outer list adapter: one row per day showing its date, weekday and a nested slot list. It
	 * keeps the list it is given rather than copying it.
	 */
	public class EdayAdapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> mArrayList;

		public EdayAdapter(ArrayList<HashMap<String, Object>> mArrayList2) {
			mArrayList = mArrayList2;
		}

		public EdayAdapter() {
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mArrayList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A recycled row view is reused, and only inflated when none is passed in.
			if (arg1 == null) {
				arg1 = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_eday, null);
			}
			TextView tv_date_eday = (TextView) arg1
					.findViewById(R.id.tv_date_eday);
			TextView tv_week_eday = (TextView) arg1
					.findViewById(R.id.tv_week_eday);
			list2_listView = (MyListView) arg1.findViewById(R.id.list2_listView);
			nHashMap = mArrayList.get(arg0);
			dateName = (String) nHashMap.get("signDate");
			weekName = (String) nHashMap.get("signWeek");
			if (!Utils.isNullOrEmpty(dateName))
				tv_date_eday.setText(dateName);
			if (!Utils.isNullOrEmpty(weekName))
				tv_week_eday.setText(weekName);
			List<Sign> signs = (List<Sign>) nHashMap.get("signs");
			// Days that have a signs entry get a new SignAdapter for their nested list on every
			// bind.
			if (signs != null) {
				adapter2 = new SignAdapter(signs);
				list2_listView.setAdapter(adapter2);
				adapter2.notifyDataSetChanged();
			}

			return arg1;
		}

	}

	/**
	 * Nested adapter listing one day's time slots, each with its on-sign and off-sign halves.
	 */
	public class SignAdapter extends BaseAdapter {
		List<Sign> signs;

		public SignAdapter(List<Sign> signs2) {
			signs = signs2;
		}

		@Override
		public int getCount() {
			return signs.size();
		}

		@Override
		public Object getItem(int arg0) {
			return signs.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			if (arg1 == null) {
				arg1 = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_sign2, null);
			}
			TextView item_sign_time = (TextView) arg1
					.findViewById(R.id.item_sign_time);
			TextView weiqian1 = (TextView) arg1.findViewById(R.id.weiqian1);
			TextView item_sign_status = (TextView) arg1
					.findViewById(R.id.item_sign_status);
			TextView item_sign_adress = (TextView) arg1
					.findViewById(R.id.item_sign_adress);
			TextView item_offsign_time = (TextView) arg1
					.findViewById(R.id.item_offsign_time);
			TextView weiqian2 = (TextView) arg1.findViewById(R.id.weiqian2);
			TextView item_offsign_status = (TextView) arg1
					.findViewById(R.id.item_offsign_status);
			TextView item_offsign_adress = (TextView) arg1
					.findViewById(R.id.item_offsign_adress);
			final Sign sign = signs.get(arg0);
			// If the on-sign is missing, the weiqian1 view is shown in place of the time and
			// address. The status view goes INVISIBLE rather than GONE, so it keeps its space.
			if (!sign.isOnSign()) {
				weiqian1.setVisibility(View.VISIBLE);
				item_sign_time.setVisibility(View.GONE);
				item_sign_status.setVisibility(View.INVISIBLE);
				item_sign_adress.setVisibility(View.GONE);
			} else {
				weiqian1.setVisibility(View.GONE);
				item_sign_time.setVisibility(View.VISIBLE);
				item_sign_adress.setVisibility(View.VISIBLE);
				if (!Utils.isNullOrEmpty(sign.getOnSignTime())) {
					item_sign_time.setText(sign.getOnSignTime());
				}
				// The status view appears only for a late on-sign.
				if (sign.isLate()) {
					item_sign_status.setVisibility(View.VISIBLE);
				} else {
					item_sign_status.setVisibility(View.INVISIBLE);
				}
				if (!Utils.isNullOrEmpty(sign.getOnSignAddress())) {
					item_sign_adress.setText(sign.getOnSignAddress());
				}
			}
			// The off-sign half mirrors the on-sign half, with the early flag controlling its
			// status view.
			if (!sign.isOffSign()) {
				weiqian2.setVisibility(View.VISIBLE);
				item_offsign_time.setVisibility(View.GONE);
				item_offsign_status.setVisibility(View.INVISIBLE);
				item_offsign_adress.setVisibility(View.GONE);
			} else if (sign.isOffSign()) {
				weiqian2.setVisibility(View.GONE);
				item_offsign_time.setVisibility(View.VISIBLE);
				item_offsign_adress.setVisibility(View.VISIBLE);
				if (!Utils.isNullOrEmpty(sign.getOffSignTime())) {
					item_offsign_time.setText(sign.getOffSignTime());
				}
				if (sign.isEarly()) {
					item_offsign_status.setVisibility(View.VISIBLE);
				} else {
					item_offsign_status.setVisibility(View.INVISIBLE);
				}
				if (!Utils.isNullOrEmpty(sign.getOffSignAddress())) {
					item_offsign_adress.setText(sign.getOffSignAddress());
				}
			}
			// 点击打开该时段的签到详情
			((AdapterView<?>) arg2).setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Sign sign2 = signs.get(arg2);
					Intent it = new Intent(AttendanceActivity.this,
							SignDateilActivity.class);
					// SignDateilActivity receives the slot's day under dateName and its timeId.
					it.putExtra("dateName", sign2.getDate());
					it.putExtra("timeId", sign2.getTimeId());
					startActivity(it);
				}
			});
			return arg1;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
