/*
 * Shows the sign-in and sign-out details for one date and time slot. onCreate reads the date and
 * slot id from the Intent and the person id from the application's UserInfo, binds the views, and,
 * when the network is available, calls getDateil. A successful response is parsed by getData into
 * a Detail and passed through handler to sucess, which fills the text views and stores the
 * coordinates. The two address rows later read those stored coordinates when they open the map
 * screens.
 */
package com.elvevio.jingin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsalia.SDK.framework.BaseActivity;
import com.galsalia.SDK.http.AsyncHttpResponseHandler;
import com.elvevio.jingin.R;
import com.elvevio.jingin.bean.Detail;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.net.ServerApi;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到详情
 * 
 */
public class SignDateilActivity extends BaseActivity {

	private View off_bt_return;// 返回
	private TextView tv2_date_detail;// 详情的日期
	private RelativeLayout ry_qiandaodizhi;// 查看签到地址
	private RelativeLayout ry_qiantuidizhi;// 查看签退地址
	private TextView off_date_attend;// 签到时间
	private TextView off_date_address;// 签到地址
	private TextView off_date_shuoming;// 签到说明
	private TextView off_date_qiantui;// 签退时间
	private TextView off_adress_qiantui;// 签退地址
	private TextView off_shuoming_qian;// 签退说明

	private UserInfo userInfo;
	private String personId = null;
	private String dateName = null;// 传过来的日期
	private String timeId = null;// 传过来的时间段id

	/**
	 * Set by getData as it parses the response. The on-screen text is taken from the Detail
	 * objects instead.
	 */
	private String onSignTime = null;
	private String onSignAddress = null;
	private String onRemark = null;
	private String offSignTime = null;
	private String offSignAddress = null;
	private String offRemark = null;

	/**
	 * Filled in only by sucess. Until a response has been shown they stay at the double default
	 * 0.0, so a click before then sends "0.0" to the map screen.
	 */
	private double onx;
	private double ony;
	private double offx;
	private double offy;

	/**
	 * getData appends to this list and then returns it. sucess then replaces it with the list
	 * carried by the Message.
	 */
	private List<Detail> details = new ArrayList<Detail>();

	private Context mContext;
	private JYBoxApplication jyBoxApplication;

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Handles an Intent with no extras at all. The keys "dateName" and "timeId" are not
		// checked, so a missing key gives null, which is then passed on to getDateil.
		if (getIntent().getExtras() == null) {
			this.finish();
			toastMessage("参数有误", Toast.LENGTH_LONG);
		}
		setContentView(R.layout.off_sign_layout);
		mContext = this;
		jyBoxApplication = JYBoxApplication.getInstance();
		userInfo = jyBoxApplication.getUserInfo();

		personId = String.valueOf(userInfo.getPersonId());
		dateName = getIntent().getStringExtra("dateName");
		timeId = getIntent().getStringExtra("timeId");
		init();
		listener();

		// The request is only sent when Utils.verifyNetwork reports a connection. Otherwise the
		// screen stays at its layout defaults.
		if (Utils.verifyNetwork(mContext)) {
			getDateil(personId, dateName, timeId);
		} else {
			toastMessage("请设置网络", Toast.LENGTH_SHORT);
		}

	}

	private void init() {

		off_bt_return = this.findViewById(R.id.off_bt_return);
		tv2_date_detail = (TextView) this.findViewById(R.id.tv2_date_detail);
		ry_qiandaodizhi = (RelativeLayout) this.findViewById(R.id.ry_qiandaodizhi);
		ry_qiantuidizhi = (RelativeLayout) this.findViewById(R.id.ry_qiantuidizhi);
		off_date_attend = (TextView) this.findViewById(R.id.off_date_attend);
		off_date_address = (TextView) this.findViewById(R.id.off_date_address);
		off_date_shuoming = (TextView) this.findViewById(R.id.off_date_shuoming);
		off_date_qiantui = (TextView) this.findViewById(R.id.off_date_qiantui);
		off_adress_qiantui = (TextView) this.findViewById(R.id.off_adress_qiantui);
		off_shuoming_qian = (TextView) this.findViewById(R.id.off_shuoming_qian);

	}

	private void listener() {
		off_bt_return.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		ry_qiandaodizhi.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Coordinates are sent as strings under the keys "onx" and "ony", so the receiving
				// activity must read them as strings.
				Intent intent = new Intent(SignDateilActivity.this, SignMapActivity.class);
				intent.putExtra("onx", String.valueOf(onx));
				intent.putExtra("ony", String.valueOf(ony));
				startActivity(intent);
			}
		});
		ry_qiantuidizhi.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(SignDateilActivity.this, OffSignActivity.class);
				intent.putExtra("offx", String.valueOf(offx));
				intent.putExtra("offy", String.valueOf(offy));
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取签到详细信息
	 */
	private void getDateil(String personId, String dateName, String timeId) {
		// The callbacks are passed to ServerApi.getSignDetailDate. onStart and onFinish do
		// nothing, and onFailure shows a fixed toast.
		new ServerApi(mContext).getSignDetailDate(personId, dateName, timeId, new AsyncHttpResponseHandler() {

			public void onStart() {
			}

			public void onSuccess(int statusCode, String content) {
				LXLog.i("info", "detailssss====>>" + content);
				try {
					// Only an error code of 1 leads on to parsing. Any other code shows the
					// response's "msg" text, or a fixed fallback when it is empty or cannot be
					// read, and then returns. If parseErr throws, the callback returns without
					// showing anything.
					int err_code = ServerApi.parseErr(content);
					switch (err_code) {
					case 1:

						break;

					default:
						String err = "";
						try {
							JSONObject json = new JSONObject(content);
							err = json.getString("msg");
							if (err == null || err.equals("")) {
								err = "获取详情失败";
							}
						} catch (JSONException e) {
							e.printStackTrace();
							err = "获取详情失败";
						}
						Toast.makeText(mContext, err, Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}

				// Parsing is not done here; the list goes to the UI through handler under what =
				// 0. An exception at this point is swallowed, so no message is sent.
				try {
					details = getData(content);
					Message msg = handler.obtainMessage(0, details);
					handler.sendMessage(msg);
				} catch (Exception e) {

				}
			}

			public void onFinish() {
			}

			public void onFailure(Throwable error, String content) {
				Toast.makeText(mContext, "获取详情失败", Toast.LENGTH_SHORT).show();
			}

		});

	}

	// 解析签到详情数据
	private List<Detail> getData(String content) {
		// Expects data.date and data.timeslotSignInfo with six string fields and four numeric
		// fields. Each getter throws when its key is missing. Because the whole block is inside
		// one catch, every field after the first missing key is left unset, but the Detail is
		// still added to the list.
		Detail detail = new Detail();
		try {
			JSONObject json = new JSONObject(content);
			JSONObject json2 = json.getJSONObject("data");
			JSONObject json3 = json2.getJSONObject("timeslotSignInfo");
			String date = json2.getString("date");
			detail.setDate(date);

			onSignTime = json3.getString("onSignTime");
			detail.setOnSignTime(onSignTime);
			onSignAddress = json3.getString("onSignAddress");
			detail.setOnSignAddress(onSignAddress);
			onRemark = json3.getString("onRemark");
			detail.setOnRemark(onRemark);
			offSignTime = json3.getString("offSignTime");
			detail.setOffSignTime(offSignTime);
			offSignAddress = json3.getString("offSignAddress");
			detail.setOffSignAddress(offSignAddress);
			offRemark = json3.getString("offRemark");
			detail.setOffRemark(offRemark);

			// getDouble also accepts numeric strings, for example "120.5", and converts them to
			// double.
			detail.setOnX(json3.getDouble("onX"));
			detail.setOnY(json3.getDouble("onY"));
			detail.setOffX(json3.getDouble("offX"));
			detail.setOffY(json3.getDouble("offY"));

		} catch (Exception e) {

		}
		details.add(detail);
		return details;
	}

	// 成功之后的显示
	private void sucess(final Message msg) {
		try {
			// Walks every Detail in the list. With more than one, the last one's text and
			// coordinates win.
			details = (List<Detail>) msg.obj;
			for (int i = 0; i < details.size(); i++) {
				Detail detail = details.get(i);
				// Empty or null values keep whatever text the layout already shows instead of
				// blanking it.
				if (!Utils.isNullOrEmpty(detail.getDate())) {
					tv2_date_detail.setText(detail.getDate());
				}
				if (!Utils.isNullOrEmpty(detail.getOnSignTime())) {
					off_date_attend.setText(detail.getOnSignTime());
				}
				if (!Utils.isNullOrEmpty(detail.getOnSignAddress())) {
					off_date_address.setText(detail.getOnSignAddress());
				}
				if (!Utils.isNullOrEmpty(detail.getOnRemark())) {
					off_date_shuoming.setText(detail.getOnRemark());
				}
				if (!Utils.isNullOrEmpty(detail.getOffSignTime())) {
					off_date_qiantui.setText(detail.getOffSignTime());
				}
				if (!Utils.isNullOrEmpty(detail.getOffSignAddress())) {
					off_adress_qiantui.setText(detail.getOffSignAddress());
				}
				if (!Utils.isNullOrEmpty(detail.getOffRemark())) {
					off_shuoming_qian.setText(detail.getOffRemark());
				}

				onx = detail.getOnX();
				ony = detail.getOnY();
				offx = detail.getOffX();
				offy = detail.getOffY();
				LXLog.i("info", "onx====>>" + String.valueOf(detail.getOnX()));
				LXLog.i("info", "ony====>>" + String.valueOf(detail.getOnY()));
				LXLog.i("info", "offx====>>" + String.valueOf(detail.getOffX()));
				LXLog.i("info", "offy====>>" + String.valueOf(detail.getOffY()));
			}

		} catch (Exception e) {
		}
	}

	// 刷新页面
	public Handler handler = new Handler() {
		// Only what = 0 is handled; any other message is ignored. The Handler is created with no
		// Looper argument, so it uses the Looper of the thread that builds the activity.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				sucess(msg);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 友盟统计需要，记录页面时长
	 */
	protected void onResume() {
		// The analytics onResume and onPause calls are made in pairs, so the time spent on this
		// page can be recorded.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
