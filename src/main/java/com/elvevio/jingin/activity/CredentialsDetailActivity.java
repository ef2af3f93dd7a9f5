/*
 * Shows the details of one credential, whose id arrives as the "credentialsId" extra. onCreate
 * sends a single asynchronous GET with that id and the application's key code, and the response
 * handler writes each field of the returned "data" object into its TextView. A non-1 status or a
 * JSON error only produces a centred toast, and the fields keep their layout contents.
 */
package com.elvevio.jingin.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvevio.jingin.R;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.util.HttpAsyncUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CredentialsDetailActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView, after which window features can no longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_credentials_detail);
		
		//返回
		ImageButton backBtn = (ImageButton)findViewById(R.id.credentials_detail_backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//获取id
		Long credentialsId = getIntent().getLongExtra("credentialsId",0);
		
		// The id defaults to 0 when the extra is absent, and that 0 is still sent to the server.
		JYBoxApplication jyBoxApplication = JYBoxApplication.getInstance();
		String serviceAddress = jyBoxApplication.getServiceAddress();
		String keyCode = jyBoxApplication.getKeyCode();
		
		String url = "http://" + serviceAddress+"/app/credential/getCredentialInfo.htm";
		RequestParams params = new RequestParams();
		params.put("id",credentialsId);
		params.put("keyCode",keyCode);
		// Only onSuccess is overridden, so a request that fails at the HTTP level shows no
		// message.
		HttpAsyncUtil.get(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					// Status 1 means "data" holds the credential; getString throws JSONException
					// for any missing key, which lands in the catch block and shows the generic
					// error toast.
					if(status==1){	
						JSONObject resultMap = response.getJSONObject("data");
						//证件编号
						String regisno = resultMap.getString("regis_no");
						TextView regisnoText = (TextView)findViewById(R.id.credential_detail_regisno);
						regisnoText.setText(regisno);
						//姓名
						String name = resultMap.getString("name");
						TextView nameText = (TextView)findViewById(R.id.credential_detail_name);
						nameText.setText(name);
						//证件启用状态
						String credentialStatus = resultMap.getString("available_state");
						TextView credentialStatusText = (TextView)findViewById(R.id.credential_detail_credentialStatus);
						credentialStatusText.setText(credentialStatus);
						//证件类型
						String credentialType = resultMap.getString("credentialType");
						TextView credentialTypeText = (TextView)findViewById(R.id.credential_detail_credentialType);
						credentialTypeText.setText(credentialType);
						//所属人员
						String staffInfo_name = resultMap.getString("staffInfo_name");
						TextView staffInfo_nameText = (TextView)findViewById(R.id.credential_detail_staffInfo_name);
						staffInfo_nameText.setText(staffInfo_name);
						//签发日期
						String issue_date = resultMap.getString("issue_date");
						TextView issue_dateText = (TextView)findViewById(R.id.credential_detail_issue_date);
						issue_dateText.setText(issue_date);
						//到期时间
						String expire_date = resultMap.getString("expire_date");
						TextView expire_dateText = (TextView)findViewById(R.id.credential_detail_expire_date);
						expire_dateText.setText(expire_date);
						//证件状态
						String available_state = resultMap.getString("available_state");
						TextView available_stateText = (TextView)findViewById(R.id.credential_detail_available_state);
						available_stateText.setText(available_state);
						//备注
						String remark = resultMap.getString("remark");
						TextView remarkText = (TextView)findViewById(R.id.credential_detail_remark);
						remarkText.setText(remark);
					} else {
						// Any status other than 1 is reported with the server's "msg" text,
						// centred on screen.
						String msg = response.getString("msg");
						Toast netErrortoast = Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG);
						netErrortoast.setGravity(Gravity.CENTER, 0, 0);
						netErrortoast.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast errortoast = Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_LONG);
					errortoast.setGravity(Gravity.CENTER, 0, 0);
					errortoast.show();
				}
			}
		});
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
