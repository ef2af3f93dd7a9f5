/*
 * Lets the user change their password in three fields. The old password is checked against the one
 * stored in SHSharedPreferences and the two new entries must match before ServerApi.modify is
 * called. When the server reports success, the callback posts message 0 to handler, which toasts,
 * opens JinginActivity and finishes. On failure the server's msg or a fixed text is toasted. The
 * back key and the return view both go to PersonCenterActivity and carry back the dept, path and
 * kind extras this screen received.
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
import android.widget.Toast;

import com.galsalia.SDK.framework.BaseActivity;
import com.galsalia.SDK.http.AsyncHttpResponseHandler;
import com.elvevio.jingin.JinginActivity;
import com.elvevio.jingin.R;
import com.elvevio.jingin.center.PersonCenterActivity;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.net.ServerApi;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.tools.SHSharedPreferences;
import com.elvevio.jingin.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyActivity extends BaseActivity{

	private View modify_bt_return;
	private View modity_sure_submmit;
	private Context mContext;
	private EditText old_password,
						mo_neww_password,
						mo_re_password;
	private UserInfo userInfo;
	private JYBoxApplication jyBoxApplication;
	private SHSharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// finish() only schedules closing, so the rest of onCreate still runs and the extras read
		// below may be null.
		if (getIntent().getExtras() == null) {
			finish();
			toastMessage("参数有误", Toast.LENGTH_LONG);
		}
		setContentView(R.layout.modify_layout);
		mContext = this;
		jyBoxApplication = JYBoxApplication.getInstance();
		userInfo = jyBoxApplication.getUserInfo();
		// The person id comes from the application-wide user info and is sent with the modify
		// request.
		personId = String.valueOf(userInfo.getPersonId());
		dept = getIntent().getStringExtra("dept");
		path = getIntent().getStringExtra("path");
		kind = getIntent().getStringExtra("kind");
		init();
		listener();
	}

	private void init() {
		sp = new SHSharedPreferences(this);
		modify_bt_return = findViewById(R.id.modify_bt_return);
		modity_sure_submmit = findViewById(R.id.modity_sure_submmit);
		old_password = (EditText) findViewById(R.id.old_password);
		mo_neww_password = (EditText) findViewById(R.id.mo_neww_password);
		mo_re_password = (EditText) findViewById(R.id.mo_re_password);
	}

	private void listener() {
		modify_bt_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModifyActivity.this, PersonCenterActivity.class);
				intent.putExtra("dept", dept);
				intent.putExtra("path", path);
				intent.putExtra("kind", kind);
				ModifyActivity.this.startActivity(intent);
				ModifyActivity.this.finish();
			}
		});
		
		old_password.addTextChangedListener(new TextWatcher() {
			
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
		
		mo_neww_password.addTextChangedListener(new TextWatcher() {
			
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
		
		mo_re_password.addTextChangedListener(new TextWatcher() {
			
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
		modity_sure_submmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming drops leading and trailing spaces before both the checks and the
				// request.
				String oldpasword =old_password.getText().toString().trim();
				String newwpassword = mo_neww_password.getText().toString().trim();
				String repasword = mo_re_password.getText().toString().trim();
				
				// The fields are checked in order, so only the first empty one is reported.
				if (Utils.isNullOrEmpty(oldpasword)) {
					toastMessage("请输入旧密码", Toast.LENGTH_SHORT);
				} else if(Utils.isNullOrEmpty(newwpassword)){
					toastMessage("请输入新密码", Toast.LENGTH_SHORT);
				} else if(Utils.isNullOrEmpty(repasword)) {
					toastMessage("请重复新密码", Toast.LENGTH_SHORT);
				} else  {
					// The request needs both the stored-password match and equal new entries, plus
					// a network; otherwise the reasons are toasted below.
					if (oldpasword.equals(sp.getPersoword()) && newwpassword.equals(repasword)) {
						if (Utils.verifyNetwork(ModifyActivity.this)) {
							modity(personId, oldpasword, newwpassword);
						} else {
							Toast.makeText(ModifyActivity.this, "请设置网络", Toast.LENGTH_SHORT).show();
						}
					} else {
						// If both checks fail, two toasts are queued, one after the other.
						if (!oldpasword.equals(sp.getPersoword())) {
							toastMessage("旧密码输入错误", Toast.LENGTH_SHORT);
						}
						if (!newwpassword.equals(repasword)) {
							toastMessage("两次密码不一致", Toast.LENGTH_SHORT);
						}
					}
				}
			}
		});
	}

	/**
	 * The request is asynchronous; its result arrives through the AsyncHttpResponseHandler
	 * callbacks.
	 */
	private void modity(String personId, String oldpasword,
			String newwpassword) {
		ServerApi serverApi = new ServerApi(this);
		serverApi.modify(personId, oldpasword, newwpassword,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						
					}

					@Override
					public void onFinish() {
						
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LXLog.i("info", "xiugaimima====>>"+content);
						try {
							// A parsed result of 1 means success, which is routed through handler
							// to finish the screen.
							if (ServerApi.parseErr(content) == 1) {
								Message msg = ModifyActivity.this.handler.obtainMessage(0, null);
								ModifyActivity.this.handler.sendMessage(msg);
							} else {
								String err;
								try {
									JSONObject obj = new JSONObject(content);
									err =  obj.getString("msg");
									// An empty msg, or a JSONException such as a missing key,
									// falls back to the fixed failure text.
									if (err == null || err.equals("")) {
										err = "修改密码失败";
									}
								} catch (JSONException e) {
									e.printStackTrace();
									err = "修改密码失败";
								}
								Toast.makeText(ModifyActivity.this, err, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						Toast.makeText(ModifyActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Only what=0 is handled; any other code is ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					sucess(msg);
					break;
			}
		}
	};
	
	/**
	 * Opens JinginActivity and finishes this screen, so back does not return to the form.
	 */
	private void sucess(Message msg) {
		Toast.makeText(this, "修改密码成功", Toast.LENGTH_SHORT).show();
		Intent intent=new Intent(this,JinginActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * These are copied from the launching intent in onCreate and passed back to
	 * PersonCenterActivity; each is null when the intent lacks it.
	 */
	private String dept = null;
	private String path = null;
	private String personId = null;
	private String kind = null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back explicitly opens PersonCenterActivity with the saved extras before this screen
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(this, PersonCenterActivity.class);
			intent.putExtra("dept", dept);
			intent.putExtra("path", path);
			intent.putExtra("kind", kind);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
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
