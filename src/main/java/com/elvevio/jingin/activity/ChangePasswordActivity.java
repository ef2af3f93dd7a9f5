/*
 * Sets a new password at the end of a forgot-password flow, using account and mobile values passed
 * in as intent extras along with phone and code. The submit tap validates the two password fields
 * and then calls changeWord with account, mobile and the new password. A parseErr result of 1
 * posts message 0 to handler, which shows a success toast and opens JinginActivity; other results
 * show the server's msg. The return view, the previous-step text and the back key each reopen
 * ForgetQueryActivity with phone and code only, then finish this screen.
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

public class ChangePasswordActivity extends BaseActivity{
	
	private View pd_bt_return,queren_forget_summit;
	private EditText input_password,queren_password;
	private NormalDialog mDialog;
	private Context mContext;
	/**
	 * phone and code come from the intent and are only forwarded back to ForgetQueryActivity;
	 * account and mobile are only sent to changeWord.
	 */
	private String phone = null;
	private String code = null;
	private String account=null;
	private String mobile=null;
	private TextView up_step;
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
		this.setContentView(R.layout.password_layout);
		mContext=this;
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		account = getIntent().getStringExtra("account");
		mobile = getIntent().getStringExtra("mobile");
		init();
		listener();
	}


	private void init() {
		
		pd_bt_return = findViewById(R.id.pd_bt_return);
		input_password = (EditText) findViewById(R.id.input_password);
		queren_password = (EditText) findViewById(R.id.queren_password);
		queren_forget_summit = findViewById(R.id.queren_forget_summit);
		up_step = (TextView) findViewById(R.id.up_step);
	}

	private void listener() {
		
		// Back navigation forwards phone and code; account and mobile are not forwarded.
		pd_bt_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ChangePasswordActivity.this,ForgetQueryActivity.class);
				intent.putExtra("phone",phone);
				intent.putExtra("code",code);
				startActivity(intent);
				finish();
			}
		});
		
		input_password.addTextChangedListener(new TextWatcher() {
			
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
		queren_password.addTextChangedListener(new TextWatcher() {
			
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
		
		up_step.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ChangePasswordActivity.this,ForgetQueryActivity.class);
				intent.putExtra("phone",phone);
				intent.putExtra("code",code);
				startActivity(intent);
				finish();
			}
		});
		queren_forget_summit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both entries are trimmed before any check, so surrounding spaces neither count
				// toward the length nor cause a mismatch. For example, " abc12 " becomes "abc12",
				// which has length 5 and is rejected.
				String passWord = input_password.getText().toString().trim();
				String npassWord = queren_password.getText().toString().trim();
				// Checks run in a fixed order: empty password, empty confirmation, each shorter
				// than 6 characters, then equality. The first failing check shows its toast and
				// stops.
				if (Utils.isNullOrEmpty(passWord)) {
					toastMessage("请输入密码", Toast.LENGTH_SHORT);
					return;
				}
				if (Utils.isNullOrEmpty(npassWord)) {
					toastMessage("确认密码不能为空", Toast.LENGTH_SHORT);
					return;
				}
				if(passWord.length()<6){
					toastMessage("密码不能小于6位", Toast.LENGTH_LONG);
					return;
				}
				if(npassWord.length()<6){
					toastMessage("密码不能小于6位", Toast.LENGTH_LONG);
					return;
				}
				// Equality is tested only after both lengths pass, so the mismatch toast appears
				// only for two inputs of at least 6 characters each.
				if(passWord.equals(npassWord)){
					// The request goes out unless Utils.isNullOrEmpty flags both account and
					// mobile; with both flagged, the tap does nothing.
					if((Utils.isNullOrEmpty(account))&&(Utils.isNullOrEmpty(mobile))){
					}else{
						if (Utils.verifyNetwork(mContext)) {
							changeWord(account,mobile,passWord);
						}else{
							Toast.makeText(mContext, "网络未连接, 请设置网络", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(mContext, "密码不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				
			}
		});
		
	}

	/**
	 * The back key reopens ForgetQueryActivity just as the return views do, then still passes the
	 * event to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(ChangePasswordActivity.this,ForgetQueryActivity.class);
			intent.putExtra("phone",phone);
			intent.putExtra("code",code);
			startActivity(intent);
			finish();
			
		}
		return super.onKeyDown(keyCode, event);
	}
	private void changeWord(String account,String mobile,String password) {

		// The loading dialog covers the whole request: onStart opens it and onFinish dismisses it.
		new ServerApi(this).changeWord(account, mobile,password, new AsyncHttpResponseHandler() {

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
				LXLog.i("info","sucesspppp====>>" + content);
				// Exceptions raised while parsing the response are printed and swallowed, leaving
				// the user with no message.
				try {
					// Success is signalled only by parseErr returning 1. Any other value is
					// treated as a failure and described by the body's msg field.
					if (ServerApi.parseErr(content) == 1) {
						mDialog.dismiss();
						Message msg=handler.obtainMessage(0, null);
						handler.sendMessage(msg);
					}else{
						mDialog.dismiss();
						// The fallback text is used when msg is empty or the body cannot be parsed
						// as JSON with a msg key.
						String err = "";
						try {
							err = new JSONObject(content).getString("msg");
							if (err == null || err.equals("")) {
								err = "获取数据失败";
							}
						} catch (JSONException e) {
							e.printStackTrace();
							err = "获取数据失败";
						}
						Toast.makeText(ChangePasswordActivity.this.mContext, err, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Transport failures show the same fallback text without reading error or content.
				Toast.makeText(ChangePasswordActivity.this.mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		});

	}
	/**
	 * Bound to the Looper of the thread constructing the activity. Message 0 runs sucess, and any
	 * other what is ignored.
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
	 * Ends the flow: it shows a toast saying the password changed, opens JinginActivity and
	 * finishes this screen.
	 */
	private void sucess(Message msg) {
		Toast.makeText(mContext, "修改密码成功", Toast.LENGTH_SHORT).show();
		Intent intent=new Intent(ChangePasswordActivity.this,JinginActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
