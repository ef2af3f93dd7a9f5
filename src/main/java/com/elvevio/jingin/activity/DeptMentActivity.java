/*
 * Lists the departments available to the signed-in user and opens DeptMent2Activity for the one
 * tapped. onCreate reads hh and kind from the intent and, if the network check passes, requests
 * the departments for the user's person id. The callback parses the data array into the shared
 * depts list and posts it through the handler to sucess, which binds a DeptAdapter. hh and kind
 * are passed on unchanged to the next screen, and the back button and back key use them to reopen
 * ColleagueActivity.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsalia.SDK.framework.BaseActivity;
import com.galsalia.SDK.http.AsyncHttpResponseHandler;
import com.elvevio.jingin.R;
import com.elvevio.jingin.bean.Dept;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.net.ServerApi;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeptMentActivity extends BaseActivity {

	private ListView list2_deptment;

	private View company_deptement_return;
	private EditText search2_input;
	private ImageButton bt2_sou;

	private DeptAdapter adapter;

	private Context mContext;
	private JYBoxApplication jyBoxApplication;
	private UserInfo userInfo;

	private String personId = null;

	/**
	 * Shared by parsing, the adapter and the item click: getDeptsData appends to it and returns
	 * it, so a tapped position indexes the same list the rows were drawn from.
	 */
	private List<Dept> depts = new ArrayList<Dept>();

	/**
	 * Navigation values from the intent; they are only passed on to other screens and never change
	 * what is shown here.
	 */
	private String hh = null;
	private String kind = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (this.getIntent().getExtras() == null) {
			this.finish();
			this.toastMessage("参数有误", Toast.LENGTH_LONG);
		}

		this.setContentView(R.layout.deptment_layout);

		mContext = this;

		jyBoxApplication = JYBoxApplication.getInstance();
		userInfo = jyBoxApplication.getUserInfo();
		kind = this.getIntent().getStringExtra("kind");
		personId = String.valueOf(userInfo.getPersonId());

		hh = this.getIntent().getStringExtra("hh");
		LXLog.i("info", "hh1====>>" + hh);

		this.init();
		this.listener();

		if (Utils.verifyNetwork(mContext)) {
			// The department list arrives later through the handler.
			this.getData(personId);
		} else {
			Toast.makeText(mContext, "请设置网络", Toast.LENGTH_SHORT).show();
		}

	}

	private void init() {

		company_deptement_return = this.findViewById(R.id.company_deptement_return);
		search2_input = (EditText) this.findViewById(R.id.search2_input);
		bt2_sou = (ImageButton) this.findViewById(R.id.bt2_sou);
		list2_deptment = (ListView) this.findViewById(R.id.list2_deptment);

	}

	private void listener() {
		// 返回事件
		company_deptement_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// If both hh and kind are empty the click does nothing. With hh set, both hh and
				// kind go to ColleagueActivity; with only kind set, just kind.
				if (Utils.isNullOrEmpty(hh)) {
					if (!Utils.isNullOrEmpty(kind)) {
						Intent intent = new Intent(mContext,
								ColleagueActivity.class);
						intent.putExtra("kind", kind);
						startActivity(intent);
						DeptMentActivity.this.finish();
					}

				} else {
					Intent intent = new Intent(mContext,
							ColleagueActivity.class);
					intent.putExtra("hh", hh);
					intent.putExtra("kind", kind);
					startActivity(intent);
					DeptMentActivity.this.finish();

				}

			}
		});

		// 每个部门的响应事件
		list2_deptment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position maps straight into depts, since every row's id is 0; the chosen
				// department's id and name become deptId and name for the next screen.
				Dept dept = depts.get(position);
				Intent intent = new Intent(mContext, DeptMent2Activity.class);
				intent.putExtra("deptId", dept.getId());
				intent.putExtra("name", dept.getName());
				intent.putExtra("hh", hh);
				intent.putExtra("kind", kind);
				startActivity(intent);
				DeptMentActivity.this.finish();
			}

		});

	}

	private void getData(String personId) {
		ServerApi serverApi = new ServerApi(mContext);

		serverApi.getdeptData(personId, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				LXLog.i("info", "w1111====>>");
			}

			@Override
			public void onFinish() {
				LXLog.i("info", "w2222====>>");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LXLog.i("info", "dept====>>" + content);
				LXLog.i("info", "w3333====>>");

				try {
					// Result codes other than 1 show the server's msg, or the generic text when it
					// is empty or unreadable, and stop before any parsing.
					if (ServerApi.parseErr(content) != 1) {
						String err;
						try {
							JSONObject jsonObject = new JSONObject(content);
							err = jsonObject.getString("msg");

							if (err == null || err.equals("")) {
								err = "获取数据失败";
							}
						} catch (JSONException e) {
							err = "获取数据失败";
							e.printStackTrace();
						}

						Toast.makeText(mContext, err, Toast.LENGTH_SHORT)
								.show();

						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				try {

					// Clearing matters because getDeptsData appends to this same list; without it
					// a second load would list each department twice.
					if (depts != null) {
						depts.clear();
					}

					depts = getDeptsData(content);

					// What 0 routes to sucess in handler, with the list as msg.obj.
					Message msg = handler.obtainMessage(0, depts);
					handler.sendMessage(msg);

				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LXLog.i("info", "w44444====>>");
				// On a failed request the body may still carry a JSON msg; a body that is not JSON
				// falls back to the generic text.
				String err;
				try {
					JSONObject jsonObject = new JSONObject(content);
					err = jsonObject.getString("msg");

					if (err == null || err.equals("")) {
						err = "获取数据失败";
					}
				} catch (JSONException e) {
					err = "获取数据失败";
					e.printStackTrace();
				}

				Toast.makeText(mContext, err, Toast.LENGTH_SHORT).show();

				LXLog.i("info", "err====>>" + err);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same branching as the back button. When hh and kind are both empty nothing is started
		// and super handles back as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Utils.isNullOrEmpty(hh)) {
				if (!Utils.isNullOrEmpty(kind)) {
					Intent intent = new Intent(mContext, ColleagueActivity.class);
					intent.putExtra("kind", kind);
					startActivity(intent);
					DeptMentActivity.this.finish();
				}

			} else {
				Intent intent = new Intent(mContext, ColleagueActivity.class);
				intent.putExtra("hh", hh);
				intent.putExtra("kind", kind);
				startActivity(intent);
				DeptMentActivity.this.finish();

			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Appends one Dept per data entry to the field depts and returns that list. A failure reading
	 * id leaves both fields unset, and a failure reading name leaves only the name unset. The
	 * entry is added either way, so the number of rows matches the array length.
	 */
	private List<Dept> getDeptsData(String content) throws JSONException {

		JSONObject jsonObject = new JSONObject(content);
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
			Dept dept = new Dept();
			try {
				dept.setId(jsonObject2.getString("id"));
				dept.setName(jsonObject2.getString("name"));
			} catch (Exception e) {

			}

			depts.add(dept);
		}

		return depts;
	}

	/**
	 * Bound to the main thread that constructs the activity, so sucess touches the list view on
	 * that thread.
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
	 * Creates a new adapter on every load; any exception, including a failed cast, is swallowed
	 * and leaves the list view unchanged.
	 */
	private void sucess(Message msg) {

		try {

			List<Dept> depts = (List<Dept>) msg.obj;

			adapter = new DeptAdapter(depts);
			list2_deptment.setAdapter(adapter);
			adapter.notifyDataSetChanged();

		} catch (Exception e) {

		}
	}

	public class DeptAdapter extends BaseAdapter {

		private List<Dept> depts;

		public DeptAdapter(List<Dept> depts) {
			this.depts = depts;
		}

		@Override
		public int getCount() {
			return depts.size();
		}

		@Override
		public Object getItem(int position) {
			return depts.get(position);
		}

		@Override
	    public long getItemId(int position) {
	        // Every row reports id 0.
	        return 0;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        if (convertView == null) {
	            // Inflates item_deptment_layout only when no recycled row is offered.
	            convertView = LayoutInflater.from(mContext).inflate(
	                    R.layout.item_deptment_layout, null);
	        }

	        TextView deptg_name = (TextView) convertView.findViewById(R.id.deptg_name);

	        Dept dept = depts.get(position);

	        if (!Utils.isNullOrEmpty(dept.getName())) {
	        	deptg_name.setText(dept.getName());
	        }

	        return convertView;
	    }
	}

	// 统计Start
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
