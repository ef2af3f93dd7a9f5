/*
 * Lists the company accounts tied to a phone number so the user can pick one to reset its
 * password. onCreate reads the "phone" and "code" extras, and QueryFogetData fetches the records
 * through ServerApi.queryForgetData. getData turns the reply's data array into Forget objects,
 * which reach the main thread through handler and end up in a new ForgetAdapter. Each row's reset
 * button opens ChangePasswordActivity with phone, code and that row's account and mobile. Back
 * returns to ForgetPasswordAcivity.
 */
package com.elvevio.jingin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsalia.SDK.framework.BaseActivity;
import com.galsalia.SDK.http.AsyncHttpResponseHandler;
import com.elvevio.jingin.R;
import com.elvevio.jingin.bean.Forget;
import com.elvevio.jingin.net.ServerApi;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.tools.Utils;
import com.elvevio.jingin.widget.NormalDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码查询企业信息
 * 
 */
public class ForgetQueryActivity extends BaseActivity {

	private Context mContext;
	private View forget_query_bt_return;
	private ListView forget_query_list;
	private ForgetAdapter adapter;
	private String phone = null;
	/**
	 * Only forwarded to ChangePasswordActivity; this screen does not check it.
	 */
	private String code = null;
	/**
	 * getData appends to this list and returns it, so the same list is the message payload and the
	 * adapter's data.
	 */
	private List<Forget> forgets = new ArrayList<Forget>();
	/**
	 * Shown in onStart; dismissed in the success branches and again in onFinish.
	 */
	private NormalDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDialog = new NormalDialog(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		// finish only requests closing, so the rest of onCreate still runs. With phone null, the
		// query below is skipped.
		if (getIntent().getExtras() == null) {
			finish();
			toastMessage("参数有误", Toast.LENGTH_LONG);
		}
		// 设置布局文件
		setContentView(R.layout.forget_query_layout);
		mContext = this;
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		init();
		// With no phone no request is made, so no adapter is set and the list stays blank.
		if (!Utils.isNullOrEmpty(phone)) {
			if (Utils.verifyNetwork(mContext)) {
				// 请求网络数据
				QueryFogetData(phone);
			} else {
				Toast.makeText(mContext, "网络未连接, 请设置网络", Toast.LENGTH_SHORT)
						.show();
			}
		}
		listener();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		forget_query_bt_return = findViewById(R.id.forget_query_bt_return);
		forget_query_list = (ListView) findViewById(R.id.forget_query_list);
	}

	/**
	 * 设置监听器
	 */
	private void listener() {
		forget_query_bt_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForgetQueryActivity.this,
						ForgetPasswordAcivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, ForgetPasswordAcivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * description: 发送网络请求查询企业数据
	 */
	@SuppressWarnings("deprecation")
	private void QueryFogetData(String phone) {
		ServerApi api = new ServerApi(this);
		api.queryForgetData(phone, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				LXLog.i("info", "query====>>" + content);
				try {
					if (ServerApi.parseErr(content) == 1) {
						// 返回数据成功
						if (forgets != null) {
							forgets.clear();
						}
						mDialog.dismiss();
						forgets = getData(content);
						// The what value 0 is the only case handleMessage handles.
						Message msg = handler.obtainMessage(0, forgets);
						handler.sendMessage(msg);
					} else {
						// 返回数据失败
						mDialog.dismiss();
						String msg = "获取数据失败";
						try {
							msg = new JSONObject(content).getString("msg");
							// An empty "msg" falls back to the default text.
							if (msg != null && !msg.equals("")) {

							} else {
								msg = "获取数据失败";
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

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
				// No dismiss here; onFinish closes the dialog.
				Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 企业的数据信息
	 * 
	 * @throws JSONException
	 */
	private List<Forget> getData(String content) throws JSONException {
		JSONObject jsonObject = new JSONObject(content);
		// getJSONArray throws if "data" is missing or is not an array; the exception goes to the
		// caller's catch.
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonData = (JSONObject) jsonArray.get(i);
			Forget forget = new Forget();
			// Any missing field skips the whole entry, so only complete records are shown. For
			// example, three entries with one lacking "name" give two rows.
			try {
				forget.setId(jsonData.getString("id"));
				forget.setAccount(jsonData.getString("account"));
				forget.setCompany(jsonData.getString("company"));
				forget.setCompanyId(jsonData.getString("companyId"));
				forget.setMobile(jsonData.getString("mobile"));
				forget.setName(jsonData.getString("name"));
			} catch (Exception e) {
				continue;
			}
			forgets.add(forget);
		}

		// Returns the field itself, not a new list.
		return forgets;
	}

	/**
	 * 接收企业数据并显示到列表
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Server data callback, UI thread
			switch (msg.what) {
			case 0:
				sucess(msg);
				break;
			}
		};
	};

	/**
	 * Builds a new adapter on each message. A wrong payload type or other exception is swallowed
	 * and the list stays as it was.
	 */
	private void sucess(Message msg) {
		try {
			List<Forget> forgets = (List<Forget>) msg.obj;
			adapter = new ForgetAdapter(forgets);
			forget_query_list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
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

	/**
	 * ForgetQueryActivity 的适配器
	 * 
	 */
	public class ForgetAdapter extends BaseAdapter {

		/**
		 * The same list object the activity fills, not a copy.
		 */
		private List<Forget> forgets;

		public ForgetAdapter(List<Forget> forgets) {
			this.forgets = forgets;
		}

		@Override
		public int getCount() {
			return forgets.size();
		}

		@Override
		public Object getItem(int position) {
			return forgets.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is set, empty ones to "", to overwrite text
			// left by the row's previous record.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_forget_layout, null);
			}
			TextView company_name = (TextView) convertView
					.findViewById(R.id.company_forget_name);// 公司名
			TextView qiye_account = (TextView) convertView
					.findViewById(R.id.qiye_account);// 企业账号
			TextView person_mobile = (TextView) convertView
					.findViewById(R.id.person_mobile);// 个人手机号
			TextView person_forget_name = (TextView) convertView
					.findViewById(R.id.person_forget_name);// 个人姓名
			TextView chongzhi_password = (TextView) convertView
					.findViewById(R.id.chongzhi_password);// 重置密码
			final Forget forget = forgets.get(position);
			if (!Utils.isNullOrEmpty(forget.getCompany())) {
				company_name.setText(forget.getCompany());// 公司名称
			} else {
				company_name.setText("");
			}
			if (!Utils.isNullOrEmpty(forget.getAccount())) {
				qiye_account.setText(forget.getAccount());// 企业账号
			} else {
				qiye_account.setText("");
			}
			if (!Utils.isNullOrEmpty(forget.getName())) {
				person_forget_name.setText(forget.getName());// 个人姓名
			} else {
				person_forget_name.setText("");
			}
			if (!Utils.isNullOrEmpty(forget.getMobile())) {
				person_mobile.setText(forget.getMobile());// 个人手机号
			} else {
				person_mobile.setText("");
			}

			// The listener is rebound on each getView, so a recycled row's button acts on the
			// record it now shows.
			chongzhi_password.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ForgetQueryActivity.this,
							ChangePasswordActivity.class);
					// phone and code are the values this screen received; the row adds only its
					// account and mobile.
					intent.putExtra("phone", phone);
					intent.putExtra("code", code);
					intent.putExtra("account", forget.getAccount());
					intent.putExtra("mobile", forget.getMobile());
					startActivity(intent);
					finish();
				}
			});
			return convertView;
		}

	}
}
