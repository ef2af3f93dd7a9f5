/*
 * Shows one department of the company directory as two lists, its sub-departments and its staff,
 * for the department id passed in the launching intent. onCreate reads the intent extras and the
 * signed-in person id, builds the views, and starts two independent server requests. Each response
 * callback parses the JSON into the shared depts or staffs field and posts it to handler with what
 * 0 or 1. On the main thread, handler then builds the matching adapter. The extras hh and kind are
 * passed along both to the sub-department screen and back to DeptMentActivity, so each screen can
 * rebuild how the user got there.
 */
package com.elvevio.jingin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsalia.SDK.framework.BaseActivity;
import com.galsalia.SDK.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvevio.jingin.R;
import com.elvevio.jingin.bean.Dept;
import com.elvevio.jingin.bean.Staff;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.net.ApiUtil;
import com.elvevio.jingin.net.ServerApi;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.tools.Utils;
import com.elvevio.jingin.widget.HeaderView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the view references set in init(), the intent extras read in onCreate, and the two
 * data lists that the network callbacks replace.
 */
public class DeptMent2Activity extends BaseActivity {
	private View company2_deptement_return;          //返回
	private TextView tv2_dept_company;               //公司名字
	private EditText search3_input;                   //搜索框
	private ImageButton bt3_sou;                      //搜索
	private ListView list3_deptment;                 //公司列表
	private ListView list4_deptment;                 //员工列表

	private UserInfo userInfo;
	private JYBoxApplication jyBoxApplication;
	private String personId = null; // 个人id
	private String deptId = null;   // 本部门的id
	private String name = null;
	private List<Dept> depts = new ArrayList<Dept>();
	private List<Staff> staffs = new ArrayList<Staff>();
	private ImageLoader loader;
	private DisplayImageOptions options;
	private String purl = null;
	/**
	 * hh and kind are only forwarded or tested for emptiness here; which one is set decides how
	 * the back navigation reopens DeptMentActivity.
	 */
	private String hh= null;//判断从哪个团队页面过来
	private String kind = null;
	private Context mContext;

	private DeptAdapter adapter;
	private StaffAdapter adapter2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(getIntent().getExtras() == null) {
			finish();
			toastMessage("参数有误",Toast.LENGTH_LONG);
		}
		// The layout must be set before init(), because init() looks up every view with
		// findViewById.
		setContentView(R.layout.dept2_layout);
		mContext  = this;
		jyBoxApplication = JYBoxApplication.getInstance();
		userInfo = jyBoxApplication.getUserInfo();
		// String.valueOf turns the numeric person id into the string form both request methods
		// take.
		personId = String.valueOf(userInfo.getPersonId());
		kind = getIntent().getStringExtra("kind");
		purl = ApiUtil.url();
		deptId = getIntent().getStringExtra("deptId");
		name = getIntent().getStringExtra("name");
		hh= getIntent().getStringExtra("hh");
		LXLog.i("info", "hh2====>>"+hh);
		init();
		listener();
		// Each request checks the network on its own, so when offline the "请设置网络" toast is shown
		// once for each request, twice in all.
		if(Utils.verifyNetwork(mContext)){
			getData(personId, deptId);
		}else{
			Toast.makeText(mContext, "请设置网络", Toast.LENGTH_SHORT).show();
		}

		if(Utils.verifyNetwork(mContext)){
			getData2(personId, deptId);
		}else{
			Toast.makeText(mContext, "请设置网络", Toast.LENGTH_SHORT).show();
		}
		// The name is shown only when Utils.isNullOrEmpty(name) is false.
		if(!Utils.isNullOrEmpty(name)){
			tv2_dept_company.setText(name);
		}
	}


	/**
	 * start函数-- 实例化各个控件
	 */
	private  void init(){
		// RoundedBitmapDisplayer(150) rounds corners with a 150-pixel radius, which draws typical
		// avatar sizes as circles; head3x stands in for an empty URI or a failed load.
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.head3x)
				//是各取图片的环节出了问题（image/null）
				.showImageOnFail(R.drawable.head3x)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(150))
				.build();

		company2_deptement_return = findViewById(R.id.company2_deptement_return);
		tv2_dept_company = (TextView) findViewById(R.id.tv2_dept_company);
		search3_input = (EditText) findViewById(R.id.search3_input);
		bt3_sou = (ImageButton) findViewById(R.id.bt3_sou);
		list3_deptment = (ListView) findViewById(R.id.list3_deptment);
		list4_deptment = (ListView) findViewById(R.id.list4_deptment);
	}
	/*************
	 * 监听器
	 *************/
	private void listener() {

		// This logic is repeated in onKeyDown; change both together. When Utils.isNullOrEmpty(hh)
		// is true, DeptMentActivity opens only if Utils.isNullOrEmpty(kind) is false; with
		// neither, the screen just closes, as the back key does.
		company2_deptement_return.setOnClickListener(new View.OnClickListener() {
			// 返回
			@Override
			public void onClick(View v) {
				if(Utils.isNullOrEmpty(hh)){
					if(!Utils.isNullOrEmpty(kind)){
						Intent intent = new Intent(mContext, DeptMentActivity.class);
						intent.putExtra("kind", kind);
						startActivity(intent);
						finish();
					}else{
						finish();
					}
				}else{
					Intent intent = new Intent(mContext, DeptMentActivity.class);
					intent.putExtra("hh", hh);
					startActivity(intent);
					finish();
				}
			}
		});
		// Rows are matched to data by position in the depts field, which is the same list given to
		// DeptAdapter through the handler message.
		list3_deptment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 跳转到当前公司的子公司
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Dept dept=depts.get(position);
				Intent intent = new Intent(mContext, DeptMent3Activity.class);
				// deptIdd carries the tapped child department, while deptId keeps this screen's
				// own department, so the next screen receives both levels.
				intent.putExtra("deptIdd", dept.getId());
				intent.putExtra("name", dept.getName());
				intent.putExtra("deptId", deptId);
				intent.putExtra("hh", hh);
				intent.putExtra("kind", kind);
				startActivity(intent);
				finish();
			}
		});
	}
	/**
	 * The department request: when the response passes ServerApi.parseErr, its parsed list goes to
	 * handler as message 0; otherwise the method returns quietly.
	 */
	private  void getData(String personId,String deptId){
		new ServerApi(mContext).getdept2Data(personId, deptId, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				LXLog.i("info", "dept2====>>"+content);
				try{
					// Any parseErr result other than 1 returns without a message, whether or not
					// the "msg" field is present, so the list stays as it was.
					if(ServerApi.parseErr(content) != 1){
						try {
							JSONObject json = new JSONObject(content);
							String msg = json.getString("msg");
							if(msg != null && !msg.equals("")){
								return;
							}
							return;
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					return;
				}
				try {
					if(depts != null){
						// getDeptsData appends to this same field and returns it, so the clear is
						// what prevents duplicates: with 3 old rows and a 2-item response,
						// skipping it would leave 5.
						depts.clear();
					}
					depts = getDeptsData(content);
					Message msg = handler.obtainMessage(0, depts);
					handler.sendMessage(msg);
				}catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Builds a Dept for each element of the "data" array; a throw from the outer getJSONArray call
	 * reaches the caller. If "name" is missing, the Dept keeps the id already set and is still
	 * added with a null name.
	 */
	private List<Dept> getDeptsData(String content) throws JSONException{
		JSONObject json = new JSONObject(content);
		JSONArray jsonArray = json.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			Dept dept = new Dept();
			try {
				dept.setId(jsonObject.getString("id"));
				dept.setName(jsonObject.getString("name"));
			}catch (Exception e) {
			}
			depts.add(dept);
		}
		return depts;
	}
	/**
	 * Runs on the main thread through handler. It replaces the adapter on each response instead of
	 * updating the old one.
	 */
	private void sucess(Message msg){
		try{
			List<Dept> depts=(List<Dept>) msg.obj;
			adapter = new DeptAdapter(depts);
			list3_deptment.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}catch (Exception  e) {
		}
	}
	/**
	 * 部门下的员工
	 *****/
	private void getData2(String personId, String deptId) {
		new ServerApi(mContext).getColleague2Data(personId, deptId, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				LXLog.i("info", "colleague====>>"+content);
				try{
					// Same error handling as getData: a parseErr value other than 1 ends the
					// callback without touching the staff list.
					if(ServerApi.parseErr(content) != 1){
						try {
							JSONObject json = new JSONObject(content);
							String msg = json.getString("msg");
							if(msg != null && !msg.equals("")){
								return;
							}
							return;
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					return;
				}
				try {
					if(staffs != null){
						// Clearing before the parse matters for the same reason as in getData,
						// since getStaffsData appends to the staffs field.
						staffs.clear();
					}
					staffs = getStaffsData(content);
					Message msg = handler.obtainMessage(1, staffs);
					handler.sendMessage(msg);
				}catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Fields are set in order, so a missing key stops at that point: a row without "mobile" keeps
	 * its name but gets no phone, photo or department name, yet it is still added.
	 */
	private List<Staff> getStaffsData(String content) throws JSONException{
		JSONObject json = new JSONObject(content);
		JSONArray jsonArray = json.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			Staff staff = new Staff();
			try {
				staff.setName(jsonObject.getString("name"));
				staff.setPhone(jsonObject.getString("mobile"));
				String path = jsonObject.getString("photo_path");
				// The server can send the text "null" for a missing photo, so that string is
				// rejected like an empty one and the path stays unset.
				if(path!= null && !path.equals("") && !path.equals("null")){
					staff.setPath(path);
				}
				JSONObject jsonObject2 = jsonObject.getJSONObject("department");
				if(jsonObject2 != null){
					staff.setDeptName(jsonObject2.getString("name"));
				}
			}catch (Exception e) {
			}
			staffs.add(staff);
		}
		return staffs;
	}
	private void sucess2(Message msg){
		try{
			List<Staff> staffs=(List<Staff>) msg.obj;
			adapter2 = new StaffAdapter(staffs);
			list4_deptment.setAdapter(adapter2);
			adapter2.notifyDataSetChanged();
		}catch (Exception  e) {
		}
	}
	/**
	 * getItemId returns 0 for every row, so code must use the position and never the row id to
	 * find a department.
	 */
	public class DeptAdapter extends BaseAdapter{
		private List<Dept> depts;
		public DeptAdapter(List<Dept> depts){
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows already hold the inflated layout, so only the text is reset; clearing
			// the name when it is empty keeps an old row's name from showing.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_deptment_layout, null);
			}
			TextView deptg_name = (TextView) convertView.findViewById(R.id.deptg_name);
			Dept dept = depts.get(position);
			if(!Utils.isNullOrEmpty(dept.getName())){
				deptg_name.setText(dept.getName());
			}else{
				deptg_name.setText("");
			}
			return convertView;
		}

	}
	public class StaffAdapter extends BaseAdapter{
		private List<Staff> staffs;
		public StaffAdapter(List<Staff> staffs){
			this.staffs = staffs;
		}

		@Override
		public int getCount() {
			return staffs.size();
		}

		@Override
		public Object getItem(int position) {
			return staffs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call reassigns the activity's loader and options fields with the same settings
			// init() used.
			loader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.head3x)
					//是各取图片的环节出了问题（image/null）
					.showImageOnFail(R.drawable.head3x)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(150))
					.build();
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_person_lay, null);
			}
			HeaderView item_personal_photo = (HeaderView) convertView.findViewById(R.id.item_personal_photo);
			TextView tvf_name = (TextView) convertView.findViewById(R.id.tvf_name);
			TextView tvf_dept_name = (TextView) convertView.findViewById(R.id.tvf_dept_name);
			RelativeLayout ry_phone_staff = (RelativeLayout) convertView.findViewById(R.id.ry_phone_staff);
			final Staff staff = staffs.get(position);
			if(!Utils.isNullOrEmpty(staff.getPath())){
				// The photo URL is the ApiUtil base URL joined directly to the stored path, so a
				// base "B" and a path "p.png" give "Bp.png". Passing null instead lets
				// showImageForEmptyUri draw head3x.
				String nurl = purl+staff.getPath();
				loader.displayImage(nurl, item_personal_photo, options);
			}else{
				loader.displayImage(null, item_personal_photo, options);
			}
			if(!Utils.isNullOrEmpty(staff.getName())){
				tvf_name.setText(staff.getName());
			}else{
				tvf_name.setText("");
			}
			if(!Utils.isNullOrEmpty(staff.getDeptName())){
				tvf_dept_name.setText(staff.getDeptName());
			}else{
				tvf_dept_name.setText("");
			}
			// A new listener is set on each bind, so a recycled row always dials the staff member
			// now shown in it.
			ry_phone_staff .setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(Utils.isNullOrEmpty(staff.getPhone())){
						Toast.makeText(mContext, "暂无电话，无法拨通", Toast.LENGTH_SHORT).show();
					}else{
						// ACTION_CALL dials at once instead of opening the dialer, which on
						// Android needs the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + staff.getPhone()));
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

	}
	/**
	 * Created in a field initializer on the main thread, this Handler is tied to the main looper,
	 * so the adapters are always set on the UI thread even though the network callbacks post from
	 * elsewhere.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					sucess(msg);
					break;
				case 1:
					sucess2(msg);
					break;
				default:
					break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause must be called in pairs so the analytics session for
		// this screen opens and closes.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the return button, this path also calls super.onKeyDown after finish(). When both
		// hh and kind are empty, only super runs, and the default back handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(Utils.isNullOrEmpty(hh)){
				if(!Utils.isNullOrEmpty(kind)){
					Intent intent = new Intent(mContext, DeptMentActivity.class);
					intent.putExtra("kind", kind);
					startActivity(intent);
					finish();
				}
			}else{
				Intent intent = new Intent(mContext, DeptMentActivity.class);
				intent.putExtra("hh", hh);
				startActivity(intent);
				finish();
			}
		}
		return  super.onKeyDown(keyCode, event);
	}
}
