/*
 * Shows a login form for a company account, phone number and password, and sends them to the
 * server through ServerApi. The fields are prefilled from stored preferences, or from the
 * "nn"/"pp" intent extras when those are present. The login button checks the fields, hides the
 * keyboard, checks the network and posts the three values together with the auto-login checkbox
 * state. A success response goes through saveUserInfo, which fills activity fields, preferences
 * and a UserInfo kept on the application object. A Handler message then routes on apply_status to
 * the next screen.
 */
package com.elvevio.jingin;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galsalia.SDK.framework.BaseActivity;
import com.galsalia.SDK.http.AsyncHttpResponseHandler;
import com.elvevio.jingin.activity.ForgetPasswordAcivity;
import com.elvevio.jingin.activity.JoinSucessActivity;
import com.elvevio.jingin.activity.RegisterActivity;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.net.ServerApi;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.tools.SHSharedPreferences;
import com.elvevio.jingin.tools.Utils;
import com.elvevio.jingin.widget.NormalDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class JinginActivity extends BaseActivity {
	private EditText person_phone_login,person_password_login,company_name;
	private View bt_login_main;
	private TextView tv_forget,tv_register;
	private SHSharedPreferences sp;
	/**
	 * Hold the trimmed inputs read at the last click; saveUserInfo and loginSucess read these
	 * fields rather than login's parameters, so they must be assigned before login is called.
	 */
	private String companyName = null,phone = null,passWord = null;
	private Context mContext;
	private UserInfo userInfo;
	private JYBoxApplication jYBoxApplication;
	private CheckBox ck_auto_login;
	
	/**
	 * isChoose follows the checkbox and is sent and stored as "true"/"false"; isSucess is set to
	 * true on the success path before saveUserInfo runs, so the stored flag is "true" whenever it
	 * is written here.
	 */
	private boolean isChoose = false,isSucess = false;
	private NormalDialog mDialog;
	/**
	 * Filled by saveUserInfo from the response's "data" object; loginSucess reads them when
	 * message 0 is handled.
	 */
	private String status = null,company = null,orientationTime = null,
			attendanceStartHour = null,attendanceStartMinute = null,
			attendanceEndHour = null,attendanceEndMinute = null;
			//autoOrientation由后台重新配置
	private boolean autoOrientation = false;
	/**
	 * Intent extras; getStringExtra yields null when the extra is absent.
	 */
	private String nn = null,pp = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDialog = new NormalDialog(this);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newlogin);
		mContext = JinginActivity.this;
		nn = getIntent().getStringExtra("nn");
		pp = getIntent().getStringExtra("pp");
		// Must run before the prefill below, because sp, userInfo and the views are created there
		// and would otherwise be null.
		init();
		if(!Utils.isNullOrEmpty(sp.getPersonname())){
			companyName = sp.getPersonname();
			company_name.setText(companyName);
		}
		if(!Utils.isNullOrEmpty(sp.getPersonphone())){
			phone = sp.getPersonphone();
			person_phone_login.setText(phone);
		}
		// Applied after the stored values, so the extras win; with a stored name "A" and an extra
		// nn of "B", the field ends up showing "B".
		if(!Utils.isNullOrEmpty(nn)){
			company_name.setText(nn);
			person_phone_login.setText(pp);
			userInfo.setNn(nn);
			userInfo.setPp(pp);
			jYBoxApplication.setUserInfo(userInfo);
		}
		listener();	
	}
    /**
     * Gets the application singleton, wraps preferences, starts an empty UserInfo and binds the
     * views; everything else in the activity depends on these references.
     */
    private void init(){
    	jYBoxApplication = JYBoxApplication.getInstance();
    	sp=new SHSharedPreferences(this);
		userInfo = new UserInfo();
    	company_name = (EditText)findViewById(R.id.company_name);
    	person_phone_login = (EditText)findViewById(R.id.person_phone_login);
    	person_password_login = (EditText)findViewById(R.id.person_password_login);
    	ck_auto_login = (CheckBox)findViewById(R.id.ck_auto_login);
    	tv_forget = (TextView)findViewById(R.id.tv_forget);
    	bt_login_main = findViewById(R.id.bt_login_main);
    	tv_register = (TextView)findViewById(R.id.tv_register);

    }
    
    private void listener(){
    	company_name.addTextChangedListener(new TextWatcher(){
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    			
    		}

    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    			
    		}

    		@Override
    		public void afterTextChanged(Editable s) {
    			
    		}
    		
    	}); //输入框改变监听器
    	
    	person_phone_login.addTextChangedListener(new TextWatcher(){
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    			
    		}

    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    			
    		}

    		@Override
    		public void afterTextChanged(Editable s) {
    			
    		}
    		
    	}); //输入框改变监听器
    	
    	person_password_login.addTextChangedListener(new TextWatcher(){
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    			
    		}

    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    			
    		}

    		@Override
    		public void afterTextChanged(Editable s) {
    			
    		}
    		
    	}); //输入框改变监听器
    	
    	bt_login_main.setOnClickListener(new View.OnClickListener(){

    		@Override
    		public void onClick(View v) {
    			// Trimming means input that is only spaces counts as empty below, and "  13800 "
    			// is sent and saved as "13800".
    			companyName = company_name.getText().toString().trim();
    			phone = person_phone_login.getText().toString().trim();
    			passWord = person_password_login.getText().toString().trim();
    			LXLog.i("info", "a3====>>"+isChoose);
    			LXLog.i("info", "a4====>>"+isChoose);
				// Checked in the order company, phone, password; the first empty one shows its
				// toast and stops the click, so only one message appears at a time.
				if(Utils.isNullOrEmpty(companyName)){
					toastMessage("请输入企业账号",Toast.LENGTH_LONG);
					return;
				}else if(Utils.isNullOrEmpty(phone)){
					toastMessage("请输入手机号",Toast.LENGTH_LONG);
					return;
				}else if(Utils.isNullOrEmpty(passWord)){
					toastMessage("请输入密码",Toast.LENGTH_LONG);
					return;
				}
				// peekDecorView returns null while the window has no decor, so the keyboard is
				// hidden only when there is a window token to use.
				View view = getWindow().peekDecorView();  
		        if (view != null) {  
		            InputMethodManager inputmanger = (InputMethodManager) JinginActivity.this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
		            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
		        } //隐藏软键盘
				// When the network check fails no request is made and only a short toast is shown.
				if(Utils.verifyNetwork(mContext)){
					login(companyName,phone,passWord,String.valueOf(isChoose));
				}else{
					toastMessage("请设置网络",Toast.LENGTH_SHORT);	
				}
    		}
    		
    	});
    	
    	tv_register.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) { 
				// Both links finish this activity after starting the next one, so Back from there
				// does not return to this form.
				Intent intent = new Intent(JinginActivity.this,RegisterActivity.class);
        		JinginActivity.this.startActivity(intent);
        		finish();
			}
    		
    	});
    	
    	tv_forget.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) { 
				Intent intent = new Intent(JinginActivity.this,ForgetPasswordAcivity.class);
        		JinginActivity.this.startActivity(intent);
        		finish();
			}
    		
    	});
    	
    	ck_auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					isChoose = true;
					LXLog.i("info", "111111====>>");
					LXLog.i("info", "a1====>>"+isChoose);
				}else{
					isChoose = false;
					LXLog.i("info", "a2====>>"+isChoose);
				}
			}
    		
    	});
    }
    
    /**
     * companyName and phone are final so the anonymous handler can capture them; onStart shows the
     * loading dialog and onFinish dismisses it.
     */
    private void login(final String companyName,final String phone,String passWord,String choose){
    	new ServerApi(this).login(companyName, phone, passWord, choose, new AsyncHttpResponseHandler() { 
                   
    		@Override
    		public void onStart() {
    			mDialog.showLoadingDialog();
    		}
    		
    		@Override
    		public void onFinish() {
    			mDialog.dismiss();
    		}
    		
			@Override
			public void onSuccess(int httpCode , String content) {
				LXLog.i("info", "login====>>"+content);
				try {
					// A parseErr result of 1 is treated as success. If saveUserInfo throws on a
					// missing key or a non-numeric id, the outer catch swallows it, no message is
					// sent, and the user stays on this screen with no toast.
					if(ServerApi.parseErr(content)==1){
						mDialog.dismiss();
						isSucess = true;
						userInfo.setAccount(companyName);
						saveUserInfo(content);
						// The message is handled on a later pass of the main loop, after this
						// callback returns, so setUserInfo below has already run when loginSucess
						// starts.
						Message msg = handler.obtainMessage(0, null);
						handler.sendMessage(msg);
						jYBoxApplication.setUserInfo(userInfo);
					}else{
						mDialog.dismiss();
						// Default text used when the body has no "msg" key (getString then
						// throws), when "msg" is empty, or when the body is not valid JSON.
						String err = "登录失败";
						try {
							JSONObject jo = new JSONObject(content);
							err = jo.getString("msg");
							if(err==null||err.equals("")) err = "登录失败";
						} catch (JSONException e) {
							e.printStackTrace();
							err = "登录失败";
						}
						Toast.makeText(mContext, err, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// Transport or HTTP failures always show the same generic toast, whatever the
				// content.
				Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
			}
    		
    	});
    }

    /**
     * Created on the main thread during construction, so messages run on the UI thread; only what
     * == 0 is handled and any other value is ignored.
     */
    public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loginSucess(msg);
				break;
			}
		}
	};   
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Back finishes the activity but the event is still passed to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK) 
			finish();
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Routes on the status saved by saveUserInfo. "1" opens JoinSucessActivity with company, phone
	 * and account; "2" opens RegisterActivity; "3" opens JingMainActivity with the attendance
	 * times and autoOrientation. A null, empty or other status does nothing, and the user remains
	 * on the login screen.
	 */
	private void loginSucess(Message msg){
		if(!Utils.isNullOrEmpty(status)){
			if(status.equals("1")){
				toastMessage("待审核",Toast.LENGTH_LONG);
				Intent intent = new Intent(this,JoinSucessActivity.class);
				intent.putExtra("company", company);
				intent.putExtra("phone", phone);
				intent.putExtra("account", companyName);
				startActivity(intent); 
        		finish();
			}else if(status.equals("2")){
				toastMessage("该账号审核未通过",Toast.LENGTH_LONG);
				Intent intent = new Intent(JinginActivity.this,RegisterActivity.class);
            	startActivity(intent);
        		finish();
			}else if(status.equals("3")){
				LXLog.i("info", "attendanceStartHour1====>>"+attendanceStartHour);
				LXLog.i("info", "attendanceStartMinute1====>>"+attendanceStartMinute);
				LXLog.i("info", "attendanceEndHour1====>>"+attendanceEndHour);
				LXLog.i("info", "attendanceEndMinute1====>>"+attendanceEndMinute);
				LXLog.i("info", "attendanceEndMinute1====>>"+attendanceEndMinute);
				LXLog.i("info", "orientationTime1====>>"+orientationTime);
				LXLog.i("info", "autoOrientation1====>>"+String.valueOf(autoOrientation));

				Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, JingMainActivity.class);
				intent.putExtra("attendanceStartHour", attendanceStartHour);
				intent.putExtra("attendanceStartMinute", attendanceStartMinute);
				intent.putExtra("attendanceEndHour", attendanceEndHour);
				intent.putExtra("attendanceEndMinute", attendanceEndMinute);
				intent.putExtra("orientationTime", orientationTime);
				intent.putExtra("autoOrientation", autoOrientation);
				startActivity(intent); 
				finish();
			}
		}
	}
	
	private void saveUserInfo(String content)throws JSONException{
		// Every getString/getBoolean call below throws JSONException when its key is missing, so
		// parsing stops at the first missing key and leaves earlier fields and preference writes
		// in place.
		JSONObject obj = new JSONObject(content).getJSONObject("data");
		status = obj.getString("apply_status");
		company = obj.getString("company");
		attendanceStartHour = obj.getString("attendanceStartHour");
		attendanceStartMinute = obj.getString("attendanceStartMinute");
		attendanceEndHour = obj.getString("attendanceEndHour");
		attendanceEndMinute = obj.getString("attendanceEndMinute");
		orientationTime = obj.getString("orientationTime");
		autoOrientation = obj.getBoolean("autoOrientation");
		LXLog.i("info", "attendanceStartHour====>>"+attendanceStartHour);
		LXLog.i("info", "attendanceStartMinute====>>"+attendanceStartMinute);
		LXLog.i("info", "attendanceEndHour====>>"+attendanceEndHour);
		LXLog.i("info", "attendanceEndMinute====>>"+attendanceEndMinute);
		LXLog.i("info", "attendanceEndMinute====>>"+attendanceEndMinute);
		LXLog.i("info", "orientationTime====>>"+orientationTime);
		LXLog.i("info", "autoOrientation====>>"+String.valueOf(autoOrientation));
		// The name and phone saved here are what onCreate reads on the next launch to prefill the
		// form.
		sp.savePersonname(companyName);
		sp.saveUserId(obj.getString("personId"));
		sp.saveCompaId(obj.getString("companyId"));
		sp.savePath(obj.getString("photo_path"));
		sp.saveStatus(obj.getString("apply_status"));
		sp.savePname(obj.getString("personName"));
		sp.saveAdmin(obj.getString("is_admin"));
		// The checkbox state and success flag are stored as the strings "true"/"false".
		sp.saveIsauto(String.valueOf(isChoose));
		sp.saveIssucess(String.valueOf(isSucess));
		sp.saveMember(obj.getString("company"));
		sp.savePersonphone(phone);
		sp.savePersoword(passWord);
		LXLog.i("info", "isChoose====>>"+String.valueOf(isChoose));
		LXLog.i("info", "isSucess====>>"+String.valueOf(isSucess));
		LXLog.i("info", "nnnnnnnn====>>"+sp.getPersonname());
		userInfo.setAccount(companyName);
		userInfo.setMobile(phone);
		userInfo.setPassword(passWord);
		userInfo.setApply_status(obj.getString("apply_status"));
		// Long.valueOf throws NumberFormatException for a non-numeric id such as "abc", which
		// reaches the catch in onSuccess.
		userInfo.setPersonId(Long.valueOf((obj.getString("personId"))));
		userInfo.setCompanyId(Long.valueOf((obj.getString("companyId"))));
		userInfo.setPersonName(obj.getString("personName"));
		userInfo.setCompany(obj.getString("company"));
		userInfo.setPhoto_path(obj.getString("photo_path"));
		userInfo.setAdmin(obj.getString("is_admin"));
		// Publishes the filled UserInfo; onSuccess sets the same object again after posting the
		// message.
		jYBoxApplication.setUserInfo(userInfo);
	}
	
    @Override
    protected void onResume() {
      super.onResume();
      // The analytics agent is told about each resume and pause so it can track the screen's
      // sessions; the two calls are kept in matching lifecycle methods.
      MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
      super.onPause();
      MobclickAgent.onPause(this);
    }
}
