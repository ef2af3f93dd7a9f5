/*
 * Lets a user request a verification code for a phone number and checks the typed code before
 * moving to ForgetQueryActivity. The get-code button sends the number through
 * ServerApi.sendForgetPhone. On a success reply, getData stores the server's checkWord in nCode,
 * and startCountDown locks the button for about a minute. The lock uses a Timer whose ticks are
 * posted to the main thread through handler. The submit button compares the typed code with nCode
 * and, on a match, passes phone and code on as extras. Back, from either the return view or the
 * hardware key, opens JinginActivity and closes this screen.
 */
package com.elvevio.jingin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galsalia.SDK.framework.BaseActivity;
import com.galsalia.SDK.http.AsyncHttpResponseHandler;
import com.elvevio.jingin.JinginActivity;
import com.elvevio.jingin.R;
import com.elvevio.jingin.bean.Code;
import com.elvevio.jingin.net.ServerApi;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordAcivity extends BaseActivity {

	private View forget_bt_return;
	private EditText forget_phone;
	private Button forget_verification;
	/**
	 * True from onStart to onFinish of a request; sendPhone ignores clicks while it is set, so a
	 * second tap cannot send a duplicate request.
	 */
	private boolean isGetCode = false;
	/**
	 * Seconds left in the lock; decremented on the Timer thread and read in the Runnable posted to
	 * the main thread.
	 */
	private int countDown;
	/**
	 * Null when no countdown runs; startCountDown replaces any previous timer, and onDestroy
	 * cancels it so no ticks post after the screen is gone.
	 */
	private Timer timer;
	/**
	 * Created with the activity on the main thread, so Runnables posted from the TimerTask run
	 * where the button's views may be changed.
	 */
	private Handler handler = new Handler();
	private Context mContext;
	private List<Code> codeDatas = new ArrayList<Code>();
	private EditText forget_et_yanzhengma;// 验证码EditText
	private View bt_forget_summit;// 提交的Button
	/**
	 * The code from the last successful request; until one arrives it stays null, so
	 * code.equals(nCode) is false and submit shows the mismatch toast.
	 */
	private String nCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the platform rejects
		// feature requests once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		// 设置布局文件
		setContentView(R.layout.forget_password_layout);
		mContext = this;
		// init must run before listener, which attaches handlers to the views init looks up.
		init();
		listener();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		forget_bt_return = findViewById(R.id.forget_bt_return);
		forget_phone = (EditText) findViewById(R.id.forget_phone);
		forget_verification = (Button) findViewById(R.id.forget_verification);
		forget_et_yanzhengma = (EditText) findViewById(R.id.forget_et_yanzhengma);
		bt_forget_summit = findViewById(R.id.bt_forget_summit);
	}

	/**
	 * 设置监听器
	 */
	private void listener() {
		forget_bt_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForgetPasswordAcivity.this,
						JinginActivity.class);
				startActivity(intent);
				finish();
			}
		});

		forget_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only reveals the button once the trimmed text is a valid number; nothing here
				// hides it again if the text later becomes invalid.
				String phone = forget_phone.getText().toString().trim();
				if (Utils.isPhoneNumber(phone)) {
					if (forget_verification.getVisibility() == View.INVISIBLE)
						forget_verification.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		/**
		 * description: 监听验证码的EditText
		 */
		forget_et_yanzhengma.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		forget_et_yanzhengma.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (forget_verification.getVisibility() == View.INVISIBLE) {
					forget_verification.setVisibility(View.VISIBLE);
				}
			}
		});
		/**
		 * 点击获取验证码
		 */
		forget_verification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = forget_phone.getText().toString();
				if (Utils.isPhoneNumber(phone)) {
					// The request is only sent when the network check passes; otherwise a toast
					// asks the user to connect.
					if (Utils.verifyNetwork(ForgetPasswordAcivity.this))
						sendPhone(phone);
					else
						toastMessage("网络未连接, 请设置网络", Toast.LENGTH_LONG);
				} else {
					toastMessage("请输入正确的手机号", Toast.LENGTH_LONG);
				}
			}
		});
		/**
		 * description:提交手机号与验证码
		 */
		bt_forget_summit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String phone = forget_phone.getText().toString().trim();
				String code = forget_et_yanzhengma.getText().toString().trim();
				if (!Utils.isPhoneNumber(phone)) {
					toastMessage("请输入正确的手机号", Toast.LENGTH_LONG);
				} else if (Utils.isNullOrEmpty(phone)) {
					toastMessage("请输入手机号码", Toast.LENGTH_SHORT);
				} else if (Utils.isNullOrEmpty(code)) {
					toastMessage("请输入验证码", Toast.LENGTH_SHORT);
				} else {
					// The typed code is compared on the device with nCode; ForgetQueryActivity
					// reads the "phone" and "code" extras back under these keys.
					if (code.equals(nCode)) {
						Intent intent = new Intent(ForgetPasswordAcivity.this,
								ForgetQueryActivity.class);
						intent.putExtra("phone", phone);
						intent.putExtra("code", code);
						startActivity(intent);
						finish();
					} else {
						toastMessage("验证码不一致", Toast.LENGTH_SHORT);
					}
				}

			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void sendPhone(String phone) {
		// Skips the call while a request is in flight.
		if (!isGetCode) {
			ServerApi api = new ServerApi(this);
			api.sendForgetPhone(phone, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// The button stays unclickable for the whole request. After a success it stays
					// off until the countdown reaches zero; every other outcome turns it back on.
					forget_verification.setClickable(false);
					isGetCode = true;
				}

				@Override
				public void onFinish() {
					isGetCode = false;
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					LXLog.i("info", "phoneCode====>>" + content);
					try {
						// A parseErr result of 1 means a code was delivered and 0 an empty result;
						// anything else is a failure, shown with the server's "msg" when present.
						if (ServerApi.parseErr(content) == 1) {
							// 返回数据成功
							codeDatas = getData(content);
							startCountDown();
						} else if (ServerApi.parseErr(content) == 0) {
							// 返回数据为空
							toastMessage("暂无数据", Toast.LENGTH_LONG);
							forget_verification.setClickable(true);
						} else {
							// 获取数据失败
							String msg = "获取验证码失败";
							try {
								// If the reply has no "msg", the default text set above is kept.
								msg = new JSONObject(content).getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							toastMessage(msg, Toast.LENGTH_LONG);
							forget_verification.setClickable(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						forget_verification.setClickable(true);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					toastMessage("获取验证码失败", Toast.LENGTH_LONG);
					forget_verification.setClickable(true);
				}
			});
		}

	}

	private void startCountDown() {
		// With delay 0 and period 1000 ms, the first tick runs at once and shows 59. The tick at
		// 59 s brings countDown to 0 and restores the button, so the lock lasts about 59 seconds.
		countDown = 60;
		TimerTask task = new TimerTask() {
			public void run() {
				countDown--;
				// TimerTask runs on the Timer's own thread, so the view changes are posted to the
				// main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (countDown <= 0) {
							// Cancelling from the posted Runnable stops further ticks. Clearing
							// the field lets the next startCountDown create a new Timer.
							if (timer != null) {
								timer.cancel();
							}
							timer = null;
							forget_verification.setClickable(true);
							forget_verification.setText("获取验证码");
							forget_verification
									.setBackgroundResource(R.drawable.xml_yanzhengma);
							forget_verification.setTextColor(getResources()
									.getColor(R.color.black));
						} else {
							// Passing 0 removes the background drawable while counting; the zero
							// branch restores xml_yanzhengma.
							forget_verification.setBackgroundResource(0);
							forget_verification.setText(countDown + "秒后可再次点击获取");
							forget_verification.setTextColor(0xff807d7d);
						}
					}
				});
			}
		};

		// A cancelled Timer cannot schedule again, so both branches end with a new Timer and any
		// earlier countdown stops.
		if (timer != null) {
			timer.cancel();
			timer = new Timer();
		} else {
			timer = new Timer();
		}
		timer.schedule(task, 0, 1000);
	}

	/**
	 * 解析返回的验证码
	 */
	private List<Code> getData(String content) throws JSONException {
		// Reads data.checkWord into nCode and returns codeDatas unchanged, so the caller's
		// assignment leaves that list as it was.
		JSONObject jsonObject = new JSONObject(content);
		JSONObject jsonObject2 = jsonObject.getJSONObject("data");
		nCode = jsonObject2.getString("checkWord");
		return codeDatas;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens JinginActivity and finishes, then the event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, JinginActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library can time the visit.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}
}
