/*
 * Runs a phone-number sign-up screen. Typing a valid number reveals the verification button.
 * Tapping it asks the server through check whether the number may register, and then requests a
 * code through sendPhone. A successful send stores the server's checkWord in nCode and starts a
 * 60-second countdown, which keeps the button disabled while its text ticks down on the main
 * thread. Submit validates every field locally, compares the typed code with nCode and the two
 * passwords, and only then forwards the data to JoinOrBuildActivity. The back button and the back
 * key both return to JinginActivity.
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

/**
 * 注册
 *
 */
public class RegisterActivity extends BaseActivity {

	private View register_bt_return, bt_submmit_regiter;
	private EditText userPhone;// 手机号
	private Button tv_verification;
	private EditText userName;// 姓名
	private EditText phoneCode;// 验证码
	private EditText password;// 密码
	private EditText repassword;// 重复密码

	private Context mContext;
	/**
	 * getData hands this list back unchanged, so it stays the empty list created here.
	 */
	private List<Code> codeDatas = new ArrayList<Code>();


	/**
	 * Drives the countdown; set to null when the countdown reaches zero and cancelled in
	 * onDestroy.
	 */
	private Timer timer;
	/**
	 * Seconds left on the countdown; decremented on the timer thread and read on the main thread
	 * through handler.
	 */
	private int countDown;
	/**
	 * Created on the UI thread, so runnables posted from the timer's background thread update the
	 * button safely on that thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Stays null until a send succeeds, so before that the code comparison on submit always fails.
	 */
	private String nCode = null;
	/**
	 * True from onStart to onFinish of a send request; a sendPhone call during that window does
	 * nothing.
	 */
	private boolean isGetCode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		mContext = this;
		// init must run before listener, since listener attaches handlers to the views that init
		// looks up.
		init();//初始化控件
		listener();//事件监听
		
	}

	private void init() {
		register_bt_return = findViewById(R.id.register_bt_return);
		userPhone = (EditText) findViewById(R.id.phone);
		tv_verification = (Button) findViewById(R.id.verification);
		userName = (EditText) findViewById(R.id.username);
		phoneCode = (EditText) findViewById(R.id.et_yanzhengma);
		password = (EditText) findViewById(R.id.password);
		repassword = (EditText) findViewById(R.id.re_password);
		bt_submmit_regiter = findViewById(R.id.bt_submmit_register);

	}

	private void listener() {

		register_bt_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,
						JinginActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// This watcher only ever shows the button; a number that later becomes invalid does not
		// hide it again.
		userPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String phone = userPhone.getText().toString().trim();
				if (Utils.isPhoneNumber(phone)) {
					if (tv_verification.getVisibility() == View.INVISIBLE) {
						tv_verification.setVisibility(View.VISIBLE);
					}
					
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
		phoneCode.addTextChangedListener(new TextWatcher() {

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
		// Tapping the code field also reveals the button, whether or not the phone number is
		// valid.
		phoneCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (tv_verification.getVisibility() == View.INVISIBLE) {
					tv_verification.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		tv_verification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 获取验证码
				final String phone = userPhone.getText().toString();
				if (!Utils.isPhoneNumber(phone)) {
					toastMessage("请输入正确的手机号", Toast.LENGTH_LONG);
				} else {
					// The network is checked here, so check runs only with a connection; check
					// then chains into sendPhone.
					if (Utils.verifyNetwork(RegisterActivity.this)) {
						check(phone);
					} else {
						toastMessage("网络未连接, 请设置网络", Toast.LENGTH_LONG);
					}
				}
			}
		});
		password.addTextChangedListener(new TextWatcher() {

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
		repassword.addTextChangedListener(new TextWatcher() {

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
		bt_submmit_regiter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String phone = userPhone.getText().toString().trim();
				final String username = userName.getText().toString().trim();
				final String code = phoneCode.getText().toString().trim();
				final String passWord = password.getText().toString().trim();
				final String repassWord = repassword.getText().toString()
						.trim();

				// Checks run in order, and the first failure shows its toast and stops; e.g. all
				// fields filled with password "12345" gives the six-character message.
				if (!Utils.isPhoneNumber(phone)) {
					toastMessage("请输入正确的手机号", Toast.LENGTH_LONG);
				} else if (Utils.isNullOrEmpty(phone)) {
					toastMessage("请输入手机号码", Toast.LENGTH_SHORT);
				} else if (Utils.isNullOrEmpty(username)) {
					toastMessage("请输入姓名", Toast.LENGTH_SHORT);
				} else if (Utils.isNullOrEmpty(code)) {
					toastMessage("请输入验证码", Toast.LENGTH_SHORT);
				} else if (Utils.isNullOrEmpty(passWord)) {
					toastMessage("请输入密码", Toast.LENGTH_SHORT);
				} else if (Utils.isNullOrEmpty(repassWord)) {
					toastMessage("请重复密码", Toast.LENGTH_SHORT);
				} else if (passWord.length() < 6) {
					toastMessage("密码不能小于6位", Toast.LENGTH_LONG);
				} else {
					LXLog.i("info", "nCode====>>" + (nCode != null));
					// Both conditions share one message, so a wrong code and mismatched passwords
					// look the same; e.g. any typed code while nCode is still null lands in the
					// else branch.
					if (repassWord.equals(passWord)&&code.equals(nCode)) {
						Intent intent = new Intent(RegisterActivity.this,
								JoinOrBuildActivity.class);
						// The extras carry the trimmed values under these keys for the next
						// screen.
						intent.putExtra("phone", phone);
						intent.putExtra("username", username);
						intent.putExtra("code", code);
						intent.putExtra("passWord", passWord);
						startActivity(intent);
						finish();
					} else {
						toastMessage("验证码或密码不一致", Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	/**
	 * 发送手机号
	 */
	private void sendPhone(final String phone) {
		// Guards against overlapping send requests.
		if (!isGetCode) {
			ServerApi serverApi = new ServerApi(this);
			serverApi.sendRegisterPhone(phone, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// The button is disabled when the request starts. Every non-success branch
					// re-enables it, while the success branch leaves that to the countdown.
					tv_verification.setClickable(false);
					isGetCode = true;
				};

				@Override
				public void onFinish() {
					isGetCode = false;
				};
				@Override
				public void onSuccess(int statusCode, String content) {
					LXLog.i("info", "phoneCode====>>" + statusCode);
					try {
						// A result of 1 means the code was sent: nCode is stored via getData and
						// the countdown starts. A result of 0 shows a no-data toast. Any other
						// value shows the reply's msg field, or a fallback text if that field is
						// missing.
						if (ServerApi.parseErr(content) == 1) {
							codeDatas = getData(content);
							startCountDown();
						} else if (ServerApi.parseErr(content) == 0) {
							toastMessage("暂无数据", Toast.LENGTH_LONG);
							tv_verification.setClickable(true);
						} else {
							String msg = null;
							try {
								JSONObject json = new JSONObject(content);
								msg = json.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
								msg = "获取验证码失败";
							}
							toastMessage(msg, Toast.LENGTH_LONG);
							tv_verification.setClickable(true);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						tv_verification.setClickable(true);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					toastMessage("获取验证码失败", Toast.LENGTH_LONG);
					tv_verification.setClickable(true);
				}
			});
		}
	}

	/**
	 * 设置倒计时的时间为60s
	 */
	private void startCountDown() {
		// The first tick fires immediately (delay 0) and shows 59, then one tick follows every
		// 1000 ms. On the 60th tick countDown is 0 and the button is restored.
		countDown = 60;
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				countDown--;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (countDown <= 0) {
							if (timer != null) {
								timer.cancel();
							}
							timer = null;
							tv_verification.setClickable(true);
							tv_verification
									.setText("获取验证码");
							tv_verification
									.setBackgroundResource(R.drawable.xml_yanzhengma);
							tv_verification.setTextColor(getResources()
									.getColor(R.color.black));
						} else {
							tv_verification.setBackgroundResource(0);
							tv_verification.setText(countDown
									+ "秒后可再次点击获取");
							tv_verification.setTextColor(0xff807d7d);
						}
					}
				});
			}
		};
		// Any running timer is cancelled before a new one is made, so only one task decrements
		// countDown.
		if (timer != null) {
			timer.cancel();
			timer = new Timer();
		} else {
			timer = new Timer();
		}
		timer.schedule(task, 0, 1000);
	}

	/**
	 * Copies data.checkWord from the reply into nCode. A missing data object or key throws
	 * JSONException to the caller's catch.
	 */
	private List<Code> getData(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		JSONObject data = json.getJSONObject("data");
		nCode = data.getString("checkWord");
		return codeDatas;
	}

	/**
	 * 检查手机号是否可以注册
	 * 
	 */
	private void check(final String phone) {
		ServerApi serverApi = new ServerApi(this);
		serverApi.checkPhone(phone, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LXLog.i("info", "checkPhone====>>" + content);
				try {
					// A result of 1 means the number may register and leads to sendPhone, and -1
					// means it is refused. Other codes show the server's msg. Parse failures are
					// only printed, with no toast.
					if (ServerApi.parseErr(content) == 1) {
						sendPhone(phone);
					} else if (ServerApi.parseErr(content) == -1) {
						toastMessage("此手机号不可注册", Toast.LENGTH_LONG);
					} else {
						String msg = null;
						try {
							JSONObject json = new JSONObject(content);
							msg = json.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
							msg = "获取验证码失败";
						}
						toastMessage(msg, Toast.LENGTH_LONG);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toastMessage("获取验证码失败", Toast.LENGTH_LONG);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Opens JinginActivity and finishes, then still passes the key event on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(RegisterActivity.this,
					JinginActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so Umeng analytics can track time spent on this screen.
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
		// Stops the countdown task so it no longer posts updates to views of a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
	}
}
