/*
 * Offers a choice between joining an existing company and creating a new one. The phone, username,
 * code and passWord extras are passed on to JoinActivity or BuildActivity. The return button and
 * the back key both go to RegisterActivity with no extras and finish this screen. The extras
 * check, title removal and Umeng lifecycle calls follow the same pattern as the other screens in
 * this flow.
 */
package com.elvevio.jingin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.galsalia.SDK.framework.BaseActivity;
import com.elvevio.jingin.R;
import com.umeng.analytics.MobclickAgent;

public class JoinOrBuildActivity extends BaseActivity{

	private Context mContext;
	private View jb_bt_return ;// 返回
	private View bt_join;// 加入
	private View bt_build ;// 创建
	private String phone = null;
	private String userName = null;
	private String code = null;
	private String passWord = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏头
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// finish only schedules closing, so the layout is still set and the extras below read as
		// null.
		if (this.getIntent().getExtras() == null) // 参数有误
		{
			finish();
			toastMessage("参数有误",Toast.LENGTH_LONG);
		}
		setContentView(R.layout.join_build);
		mContext = this;
		phone = getIntent().getStringExtra("phone");
		userName = getIntent().getStringExtra("username");
		code = getIntent().getStringExtra("code");
		passWord = getIntent().getStringExtra("passWord");
		init();
		listener();
	}
	private void init(){
		jb_bt_return = findViewById(R.id.jb_bt_return);
		bt_join = findViewById(R.id.bt_join);
		bt_build = findViewById(R.id.bt_build);
	}
	private void listener(){
		jb_bt_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registration starts fresh, so nothing entered earlier is passed back to it.
				Intent intent = new Intent(JoinOrBuildActivity.this,RegisterActivity.class);
				startActivity(intent);
				finish();
			}
		});
		bt_join.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both choices finish this screen. JoinActivity's return path rebuilds it from the
				// forwarded extras.
				Intent intent = new Intent(JoinOrBuildActivity.this,JoinActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("username", userName);
				intent.putExtra("code", code);
				intent.putExtra("passWord", passWord);
				startActivity(intent);
				finish();
			}
		});
		bt_build.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JoinOrBuildActivity.this,BuildActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("username", userName);
				intent.putExtra("code", code);
				intent.putExtra("passWord", passWord);
				startActivity(intent);
				finish();
				
			}
		});
		
	}
	/*监听返回键*/
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Mirrors the return button. The key event still reaches the superclass
				// afterwards.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Intent intent = new Intent(this,RegisterActivity.class);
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
