/*
 * Shows the signed-in user's profile and leads back to the main screen or on to ModifyActivity.
 * onCreate takes kind, dept and path from the launching intent, binds the views and asks the
 * server for the person's details. The reply fills the views and replaces dept and path with the
 * server's values. The modify button passes on the current dept, path and kind, so it sends the
 * intent's values if tapped before the reply arrives.
 */
package com.elvevio.jingin.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsalia.SDK.framework.BaseActivity;
import com.galsalia.SDK.http.AsyncHttpResponseHandler;
import com.elvevio.jingin.JingMainActivity;
import com.elvevio.jingin.R;
import com.elvevio.jingin.activity.ModifyActivity;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.net.ApiUtil;
import com.elvevio.jingin.net.ServerApi;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.tools.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONObject;

public class PersonCenterActivity extends BaseActivity {
	private TextView nameText, mobileText, companyText, deptText;
	private ImageView photo;
	/**
	 * kind is passed on as type when returning to JingMainActivity, for example 03 when opened
	 * from FragmentUser.
	 */
	private String kind = null;
	private String dept = null;
	private String path = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_center);
		kind = getIntent().getStringExtra("kind");
		dept = getIntent().getStringExtra("dept");
		path = getIntent().getStringExtra("path");
		nameText = (TextView) findViewById(R.id.person_center_name);
		mobileText = (TextView) findViewById(R.id.person_center_mobile);
		companyText = (TextView) findViewById(R.id.person_center_company);
		deptText = (TextView) findViewById(R.id.person_center_dept);
		photo = (ImageView) findViewById(R.id.person_center_photo);
		findViewById(R.id.person_center_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		findViewById(R.id.person_center_modify).setOnClickListener(new View.OnClickListener() {// 修改密码
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonCenterActivity.this, ModifyActivity.class);
				intent.putExtra("dept", dept);
				intent.putExtra("path", path);
				intent.putExtra("kind", kind);
				startActivity(intent);
				finish();
			}
		});
		getData(String.valueOf(JYBoxApplication.getInstance().getUserInfo().getPersonId()));
	}

	private void getData(String personId) {
		new ServerApi(this).getPersonInfo(personId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				LXLog.i("info", "person====>>" + content);
				try {
					if (ServerApi.parseErr(content) != 1) {
						// A reply other than success shows the server's msg and leaves the views
						// as laid out.
						toastMessage(new JSONObject(content).getString("msg"), Toast.LENGTH_LONG);
						return;
					}
					JSONObject data = new JSONObject(content).getJSONObject("data");
					nameText.setText(data.getString("personName"));
					mobileText.setText(data.getString("mobile"));
					companyText.setText(data.getString("company"));
					// optJSONObject returns null for a missing department, so dept keeps its
					// intent value and the department text stays unset instead of ending the
					// parse.
					JSONObject department = data.optJSONObject("department");
					if (department != null) {
						dept = department.getString("name");
						deptText.setText(dept);
					}
					// getString throws if photo_path is absent, which ends the parse after name,
					// mobile, company and department are already shown.
					path = data.getString("photo_path");
					// The photo is loaded only when Utils.isNullOrEmpty passes the path; otherwise
					// the layout's default image stays.
					if (!Utils.isNullOrEmpty(path)) {
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageOnFail(R.drawable.head3x).cacheInMemory(true)
								.displayer(new RoundedBitmapDisplayer(150)).build();
						ImageLoader.getInstance().displayImage(ApiUtil.url() + path, photo, options);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toastMessage("网络异常", Toast.LENGTH_SHORT);
			}
		});
	}

	private void back() {
		Intent intent = new Intent(this, JingMainActivity.class);
		intent.putExtra("type", kind);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so leaving always restarts JingMainActivity with kind instead of
		// popping to the screen below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
