/*
 * Drives the create-a-company step of sign-up: it receives phone, username, code and passWord as
 * intent extras, then collects a company name, a company account and an optional referral phone.
 * Tapping start validates the fields and checks the network. Then check asks the server whether
 * the account is usable, and only a ServerApi.parseErr result of 1 leads on to register. A
 * successful register posts message 0 to handler, which shows a toast and opens JinginActivity.
 * The return view, the back key and the join link each finish this screen after forwarding the
 * same four extras to another sign-up screen.
 */
package com.elvevio.jingin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galsalia.SDK.framework.BaseActivity;
import com.galsalia.SDK.http.AsyncHttpResponseHandler;
import com.elvevio.jingin.JinginActivity;
import com.elvevio.jingin.R;
import com.elvevio.jingin.net.ServerApi;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.tools.Utils;
import com.elvevio.jingin.widget.NormalDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildActivity extends BaseActivity{
	
	private View buid_bt_return,bt_start;
	private EditText buniess_name,buniess_acount,tuijian_phone;
	private TextView join_buniess_build;
	private NormalDialog mDialog;
	private Context mContext;
	/**
	 * Sign-up values read from the launching intent in onCreate. They are forwarded unchanged to
	 * every screen this one opens, and all except code are passed to register.
	 */
	private String phone = null;
	private String userName = null;
	private String code = null;
	private String passWord = null;
	/**
	 * Referral phone, trimmed and stored on each start tap before validation, so it keeps the last
	 * entered value even when that tap stops at a missing field.
	 */
	private String tphone = null;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mDialog = new NormalDialog(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(getIntent().getExtras()==null){
			finish();
			toastMessage("参数有误", Toast.LENGTH_LONG);
		}
		this.setContentView(R.layout.buid_layout);
		mContext=this;
		// getStringExtra yields null for any extra the launching intent lacks, so these fields can
		// stay null and are forwarded as null.
		phone = getIntent().getStringExtra("phone");
		userName = getIntent().getStringExtra("username");
		code = getIntent().getStringExtra("code");
		passWord = getIntent().getStringExtra("passWord");
		LXLog.i("info", "phone" + phone);
		LXLog.i("info", "userName" + userName);
		LXLog.i("info", "code" + code);
		init();
		listener();
	}


	private void init() {
		
		buid_bt_return = findViewById(R.id.buid_bt_return);
		buniess_name = (EditText) findViewById(R.id.buniess_name);
		buniess_acount = (EditText) findViewById(R.id.buniess_acount);
		tuijian_phone = (EditText) findViewById(R.id.tuijian_phone);
		bt_start = findViewById(R.id.bt_start);
		join_buniess_build = (TextView) findViewById(R.id.join_buniess_build);
	}

	private void listener() {
		
		// Going back builds a fresh intent for JoinOrBuildActivity carrying the original extras,
		// because finish removes this screen instead of returning through the back stack.
		buid_bt_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(BuildActivity.this,JoinOrBuildActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("username", userName);
				intent.putExtra("code", code);
				intent.putExtra("passWord", passWord);
				startActivity(intent);
				finish();
				
			}
		});
		
		tuijian_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		bt_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Company name and account are taken untrimmed, while the referral phone is
				// trimmed; an empty referral phone is not rejected.
				final String buinessName = buniess_name.getText().toString();
				final String buinessAcount = buniess_acount.getText().toString();
				tphone = tuijian_phone.getText().toString().trim();
				// A true result from Utils.isNullOrEmpty is treated as missing input here.
				if (Utils.isNullOrEmpty(buinessName)) {
					toastMessage("请设置企业名称", Toast.LENGTH_SHORT);
					return;
				}
				if (Utils.isNullOrEmpty(buinessAcount)) {
					toastMessage("请设置企业账号", Toast.LENGTH_SHORT);
					return;
				}
				// The server is contacted only when both required fields pass and the network
				// check returns true.
				if (Utils.verifyNetwork(mContext)) {
					check(buinessName, buinessAcount,tphone);
				} else {
					toastMessage("请设置网络", Toast.LENGTH_SHORT);
				}
				
			}
		});
		
		// Switches to joining an existing company, carrying the same four extras, and closes this
		// screen.
		join_buniess_build.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BuildActivity.this, JoinActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("username", userName);
				intent.putExtra("code", code);
				intent.putExtra("passWord", passWord);
				startActivity(intent);
				finish();
			}
		});
	}
	/**
	 * First request, which checks only the company account. The name and referral phone are
	 * captured for register, which runs only when parseErr returns 1. No loading dialog is shown
	 * for this call.
	 */
	private void check(final String buinessName, final String buinessAcount,final String tphone) {
			new ServerApi(this).checkAcount(buinessAcount, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					LXLog.i("info","check====>>" + content);
					// Exceptions raised while handling the response are printed and swallowed, so
					// the user sees no message in that case.
					try {
						if (ServerApi.parseErr(content) == 1) {
							register(phone, userName, passWord, buinessName, buinessAcount,tphone);
						}else{
							// For any result other than 1, the server's msg field is shown; a
							// generic failure text is used when msg is empty or the body is not
							// JSON with that key.
							String err = "";
							try {
								err = new JSONObject(content).getString("msg");
								if (err == null || err.equals("")) {
									err = "创建失败";
								}
							} catch (JSONException e) {
								e.printStackTrace();
								err = "创建失败";
							}
							Toast.makeText(BuildActivity.this.mContext, err, Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				
				}

				@Override
				public void onFailure(Throwable error, String content) {
					Toast.makeText(BuildActivity.this.mContext, "创建失败", Toast.LENGTH_SHORT).show();
				}

			});
	}

	private void register(String phone, String userName, String passWord, String buinessName, String buinessAcount,
			String tphone) {

		// Second request. The loading dialog is opened in onStart and dismissed in onFinish, so it
		// spans the whole call.
		new ServerApi(this).register(phone, userName, passWord, buinessName, buinessAcount,tphone, new AsyncHttpResponseHandler() {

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
				LXLog.i("info","register====>>" + content);
				try {
					// A result of 1 hands off to handler as message 0, and -1 shows a
					// registration-failure toast; any other value shows nothing.
					if (ServerApi.parseErr(content) == 1) {
						mDialog.dismiss();
						Message msg=handler.obtainMessage(0, null);
						handler.sendMessage(msg);
					}else if(ServerApi.parseErr(content)==-1){
						mDialog.dismiss();
						toastMessage("注册失败",Toast.LENGTH_LONG);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				toastMessage("注册失败",Toast.LENGTH_LONG);
			}
		});

	}
	
	/**
	 * Created in a field initializer, so it is bound to the Looper of the thread that constructs
	 * the activity. Only what == 0 is acted on; other messages are ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sucess(msg);
				break;
			}
		}
	};
	/**
	 * Final step after a successful registration: it shows a toast, opens JinginActivity and
	 * closes this screen.
	 */
	private void sucess(Message msg) {
		toastMessage("注册成功",Toast.LENGTH_LONG);
		Intent intent=new Intent(BuildActivity.this,JinginActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is routed to JoinOrBuildActivity with the stored extras, and the event is
		// then still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i=new Intent(BuildActivity.this,JoinOrBuildActivity.class);
			i.putExtra("phone", phone);
			i.putExtra("username", userName);
			i.putExtra("code", code);
			i.putExtra("passWord", passWord);
			startActivity(i);
			finish();
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking: MobclickAgent.onResume and onPause are paired with the
		// activity's own resume and pause.
		MobclickAgent.onResume(this); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
