/*
 * Splash screen that waits two seconds and then picks the next screen from values kept in
 * SHSharedPreferences. onCreate posts message 17 to the inner handler, whose switch runs change().
 * change() either opens JinginActivity at once or, when the stored auto-login and success flags
 * are both "true" and a network is present, calls login. The login callback fills preferences,
 * fields and userInfo through saveUserInfo and posts message 1, which runs change2 and opens
 * JingMainActivity. Failures post message 2, which runs change3. All navigation goes through the
 * one handler, and onDestroy clears its pending messages.
 */
package com.elvevio.jingin.lauch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.galsalia.SDK.framework.BaseActivity;
import com.galsalia.SDK.http.AsyncHttpResponseHandler;
import com.elvevio.jingin.JingMainActivity;
import com.elvevio.jingin.JinginActivity;
import com.elvevio.jingin.R;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.net.ServerApi;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.tools.SHSharedPreferences;
import com.elvevio.jingin.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends BaseActivity {
	private Context mContext;
	/**
	 * Both this and appInstance hold JYBoxApplication.getInstance(). The login code uses this one,
	 * and onCreate reads the current user through appInstance.
	 */
	private JYBoxApplication jyBoxApplication;
	private JYBoxApplication appInstance;
	private SHSharedPreferences sp;

	/**
	 * Delay before message 17 fires, so a value of 2000 keeps the splash on screen for two seconds
	 * before change() runs.
	 */
	private long delayMillis = 2000;
	/**
	 * Created fresh in onCreate, filled by saveUserInfo and change2, then handed to the
	 * application.
	 */
	private UserInfo userInfo;
	/**
	 * User already held by the application at start; only its nn and pp are read.
	 */
	private UserInfo info;
	/**
	 * Only saveUserInfo sets these attendance values, from a successful login reply, and change2
	 * forwards them as extras. On any other path they stay null, and autoOrientation stays false.
	 */
	private String orientationTime = null;
	private String attendanceStartHour = null;
	private String attendanceStartMinute = null;
	private String attendanceEndHour = null;
	private String attendanceEndMinute = null;
	private boolean autoOrientation = false;
	private String status = null;
	private String company = null;
	/**
	 * Copied from the application's user in onCreate and passed by change() to JinginActivity.
	 * Both stay null if the application held no user.
	 */
	private String nn = null;
	private String pp = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_launch2);
		this.mContext = this;
		jyBoxApplication = JYBoxApplication.getInstance();
		appInstance = JYBoxApplication.getInstance();
		sp = new SHSharedPreferences(this);

		info = appInstance.getUserInfo();
		if (info != null) {
			nn = info.getNn();
			pp = info.getPp();
		}
		userInfo = new UserInfo();
		
		// Schedules case 17 below. The handler field already exists here because field
		// initialisers run before onCreate.
		handler.sendEmptyMessageDelayed(17, delayMillis);
		MobclickAgent.setDebugMode(false);
	}

	/**
	 * 处理启动跳转消息
	 */
	public Handler handler = new Handler() {
		// Maps three codes to screens: 17 comes from onCreate and runs change(), 1 follows a
		// successful login and runs change2(), and 2 follows a failure or a missing network and
		// runs change3(). Any other code is ignored.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				change2();
				break;
			case 2:
				change3();
				break;
			case 17:
				change();

				break;

			default:
				break;
			}
		};
	};

	// 选择是否登录的界面
	private void change() {
		// Only when all twelve stored preferences pass Utils.isNullOrEmpty does this go straight
		// to JinginActivity, without contacting the server.
		if (Utils.isNullOrEmpty(sp.getIsauto())
				&& Utils.isNullOrEmpty(sp.getIssucess())
				&& Utils.isNullOrEmpty(sp.getPersonname())
				&& Utils.isNullOrEmpty(sp.getPersonphone())
				&& Utils.isNullOrEmpty(sp.getPersoword())
				&& Utils.isNullOrEmpty(sp.getStatus())
				&& Utils.isNullOrEmpty(sp.getUserId())
				&& Utils.isNullOrEmpty(sp.getCompaId())
				&& Utils.isNullOrEmpty(sp.getPname())
				&& Utils.isNullOrEmpty(sp.getCompaName())
				&& Utils.isNullOrEmpty(sp.getPath())
				&& Utils.isNullOrEmpty(sp.getAdmin())) {

			LXLog.i("info", "uuuuuuu====>>");
			Intent intent = new Intent(this, JinginActivity.class);
			intent.putExtra("nn",nn);
			intent.putExtra("pp",pp);
			startActivity(intent);
			this.finish();  
		} else {
			// Auto-login runs only when both flags are the literal string "true", which is the
			// form saveUserInfo writes.
			if (sp.getIsauto().equals("true") && sp.getIssucess().equals("true")) {
				LXLog.i("info", "hname====>>" + sp.getPersonname());
				LXLog.i("info", "hphone====>>" + sp.getPersonphone());
				LXLog.i("info", "his====>>" + sp.getIsauto());
				if (Utils.verifyNetwork(this)) {
					// Passes the stored name, phone and password; the fourth argument is the
					// string "true".
					login(sp.getPersonname(), sp.getPersonphone(), sp.getPersoword(),
							String.valueOf(true));
				} else {
					// Without a network, a toast is shown and message 2 opens the login screen.
					toastMessage("请设置网络", Toast.LENGTH_SHORT);
					handler.sendEmptyMessage(2);
				}

			}
			else{
				// Stored data exists but auto-login is not set, so the user goes to JinginActivity
				// with nn and pp.
				LXLog.i("info", "c22222222====>>");
				Intent intent = new Intent(this, JinginActivity.class);
				intent.putExtra("nn",nn);
				intent.putExtra("pp",pp);
				startActivity(intent);
				this.finish();  
			}
		}
	}
	// 登陆接口
		private void login(final String companyName, String phone, final String passWord,
				final String choose) {
			// The reply arrives asynchronously. Each outcome posts a message to handler, so the
			// screen change happens in handleMessage rather than in the callback.
			new ServerApi(this).login(companyName, phone, passWord, choose,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {

						}

						@Override
						public void onFinish() {

						}

						@Override
						public void onSuccess(int statusCode, String content) {
							LXLog.i("info", "login====>>" + content);
							try {
								// parseErr returning 1 counts as success; any other value takes
								// the failure branch.
								if (ServerApi.parseErr(content) == 1) {
									userInfo.setAccount(companyName);
									// Runs before message 1 is sent, because change2 reads the
									// preferences and attendance fields it fills. If it throws,
									// the catch below only prints the trace and no message is
									// sent.
									saveUserInfo(content);
									Message msg = handler.obtainMessage(1, null);
									handler.sendMessage(msg);
									jyBoxApplication.setUserInfo(userInfo);
								}

								else {//登录失败
									toastMessage("请重新登录", Toast.LENGTH_LONG);
									Message msg = handler.obtainMessage(2, null);
									handler.sendMessage(msg);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							toastMessage("登录失败，请重新登录", Toast.LENGTH_LONG);
							Message msg = handler.obtainMessage(2, null);
							handler.sendMessage(msg);
						}
					});

		}
	/**
	 * 解析返回用户信息
	 * 
	 * @param content
	 * @throws JSONException
	 */
	private void saveUserInfo(String content) throws JSONException {
		// Every key read below must exist in "data", otherwise JSONException reaches the caller.
		// getBoolean also accepts the strings "true" and "false".
		JSONObject obj = new JSONObject(content);
		JSONObject messages = obj.getJSONObject("data");
		status = messages.getString("apply_status");
		company = messages.getString("company");
		attendanceStartHour = messages.getString("attendanceStartHour");
		attendanceStartMinute = messages.getString("attendanceStartMinute");
		attendanceEndHour = messages.getString("attendanceEndHour");
		attendanceEndMinute = messages.getString("attendanceEndMinute");
		orientationTime = messages.getString("orientationTime");
		autoOrientation = messages.getBoolean("autoOrientation");

		// Name, phone and password are written back with their current stored values, so the reply
		// does not change them.
		sp.savePersonname(sp.getPersonname());
		sp.saveUserId(messages.getString("personId"));
		sp.saveCompaId(messages.getString("companyId"));
		sp.savePath(messages.getString("photo_path"));
		sp.saveStatus(messages.getString("apply_status"));
		sp.savePname(messages.getString("personName"));
		sp.saveAdmin(messages.getString("is_admin"));
		// Setting both flags to "true" makes the next launch retry the login from change().
		sp.saveIsauto(String.valueOf(true));
		sp.saveIssucess(String.valueOf(true));
		sp.saveMember(messages.getString("company"));
		sp.savePersonphone(sp.getPersonphone());
		sp.savePersoword(sp.getPersoword());

		userInfo.setAccount(sp.getPersonname());
		userInfo.setMobile(sp.getPersonphone());
		userInfo.setPassword(sp.getPersoword());
		userInfo.setApply_status(messages.getString("apply_status"));
		// Long.valueOf throws NumberFormatException when personId or companyId is not numeric.
		// onSuccess catches that the same way as a JSON error.
		userInfo.setPersonId(Long.valueOf(messages.getString("personId")));
		userInfo.setCompanyId(Long.valueOf(messages.getString("companyId")));
		userInfo.setPersonName(messages.getString("personName"));
		userInfo.setCompany(messages.getString("company"));
		userInfo.setPhoto_path(messages.getString("photo_path"));
		userInfo.setAdmin(messages.getString("is_admin"));
		jyBoxApplication.setUserInfo(userInfo);

	}

	private void change2() {
		// Rebuilds userInfo from the preferences saveUserInfo just wrote. The company comes from
		// the member key, which was saved from the reply's company.
		userInfo.setAccount(sp.getPersonname());
		userInfo.setMobile(sp.getPersonphone());
		userInfo.setPassword(sp.getPersoword());
		userInfo.setApply_status(sp.getStatus());
		userInfo.setPersonId(Long.valueOf(sp.getUserId()));
		userInfo.setCompanyId(Long.valueOf(sp.getCompaId()));
		userInfo.setPersonName(sp.getPname());
		userInfo.setCompany(sp.getMember());
		userInfo.setPhoto_path(sp.getPath());
		userInfo.setAdmin(sp.getAdmin());
		((JYBoxApplication) getApplication()).setUserInfo(userInfo);
		Intent intent = new Intent(this, JingMainActivity.class);
		intent.putExtra("attendanceStartHour", attendanceStartHour);
		intent.putExtra("attendanceStartMinute", attendanceStartMinute);
		intent.putExtra("attendanceEndHour", attendanceEndHour);
		intent.putExtra("attendanceEndMinute", attendanceEndMinute);
		intent.putExtra("orientationTime", orientationTime);
		// autoOrientation is a boolean extra; the others are strings, null unless set by a login.
		intent.putExtra("autoOrientation", autoOrientation);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Unlike the JinginActivity paths in change(), this one sends no nn or pp extras.
	 */
	private void change3() {
		Intent intent = new Intent(this, JinginActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages, such as the delayed 17, so no screen starts after this activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
	}

}
