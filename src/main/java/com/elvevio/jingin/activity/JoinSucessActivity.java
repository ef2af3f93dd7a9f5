/*
 * Shows the company a join request was sent to and lets the user either withdraw the request or go
 * straight to the login screen. The company, phone and account extras come from JoinActivity, and
 * phone and account are what the withdrawal sends to ServerApi.cancle. A successful withdrawal is
 * posted to the handler, which shows a toast and returns to RegisterActivity. The login button and
 * the back key both open JinginActivity.
 */
package com.elvevio.jingin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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

public class JoinSucessActivity extends BaseActivity {
	private Context mContext;
	private TextView tv_gname ;
	private View btn_cancle;
	private View btn_login;
	private String company = null;
	private String phone = null;
	private String account = null;
	private NormalDialog mDialog;
	private static final int CANCLE_SUCESS = 0;//取消成功
	/**
	 * Created on the main thread, so cancleSucess runs there even though the HTTP reply arrives in
	 * a callback.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CANCLE_SUCESS:
				cancleSucess(msg);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDialog = new NormalDialog(this);
		//隐藏头
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// finish only marks the activity to close, so the layout is still set and the extras read
		// as null.
		if (this.getIntent().getExtras() == null) // 参数有误
		{
			finish();
			toastMessage("参数有误",Toast.LENGTH_LONG);
		}
		setContentView(R.layout.sucess_join_layout);	
		mContext = this;
		company = getIntent().getStringExtra("company");
		phone = getIntent().getStringExtra("phone");
		account = getIntent().getStringExtra("account");
		init();
		// The name is only set when isNullOrEmpty reports false. Otherwise the layout's own text
		// stays.
		if(!Utils.isNullOrEmpty(company)){
			tv_gname.setText(company);
		}
		listener();
	}
	
	private void init(){
		tv_gname = (TextView) findViewById(R.id.tv_gname);
		btn_cancle = findViewById(R.id.btn_cancle);
		btn_login = findViewById(R.id.btn_login);
	}
	
	private void listener(){
		//取消
		btn_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The network check runs before any request, so a tap while offline only shows a
				// toast.
				if(Utils.verifyNetwork(mContext)){
					cancle(phone,account);
				}else{
					toastMessage("网络未连接, 请设置网络", Toast.LENGTH_SHORT);
				}
			}
		});
		//马上登录
		btn_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JoinSucessActivity.this,JinginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	/**
     * 取消加入操作
     */
    private void cancle(String phone,String account) {
    	// Calls ServerApi.cancle with phone and account. onStart and onFinish bracket the request
    	// with the loading dialog.
    	ServerApi api = new ServerApi(this);
    	api.cancle( phone, account, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				mDialog.showLoadingDialog();
			}

			@Override
			public void onFinish() {
				mDialog.dismiss();
			}
			@Override
			public void onFailure(Throwable error, String content) {
				toastMessage("取消失败", Toast.LENGTH_SHORT);
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				LXLog.i("info", "queryData====>>" + content);
				try {
					// parseErr 1 posts CANCLE_SUCESS and -1 shows a failure toast. Any other value
					// shows nothing, and only onFinish closes the dialog.
					if (ServerApi.parseErr(content) == 1) {
						mDialog.dismiss();
						Message msg = handler.obtainMessage(CANCLE_SUCESS, null);
						handler.sendMessage(msg);
					}else if (ServerApi.parseErr(content) == -1){
						mDialog.dismiss();
						toastMessage("取消失败", Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }
   /**
    * Leaves the flow after a withdrawal. RegisterActivity starts fresh, with no extras.
    */
   private void cancleSucess(Message msg){
	   toastMessage("取消成功", Toast.LENGTH_SHORT);
	   Intent intent = new Intent(JoinSucessActivity.this,RegisterActivity.class);
	   startActivity(intent);
	   finish();
   }
			/*监听返回键*/
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back behaves like the login button. The key event is still passed to the
				// superclass.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Intent intent = new Intent(JoinSucessActivity.this,JinginActivity.class);
					startActivity(intent);
					finish();
				}
				return super.onKeyDown(keyCode, event);
			}
		
			/**
			 * umeng 用户量接口
			 */
			@Override
			protected void onResume() {
				super.onResume();
				// Paired with the MobclickAgent call in onPause so Umeng can count this screen's
				// sessions.
				MobclickAgent.onResume(this);
			}
			@Override
			protected void onPause() {
				super.onPause();
				MobclickAgent.onPause(this);
			}
}
