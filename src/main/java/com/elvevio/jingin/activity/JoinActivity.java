/*
 * Lets a user search companies by keyword, page through the results and ask to join one, then
 * opens a pending-approval screen. The phone, username, code and passWord extras from the previous
 * step are passed on unchanged when the user leaves for JoinOrBuildActivity or BuildActivity. The
 * search button, pull-to-refresh and load-more all call queryBuniessData. Its success callback
 * fills the shared units list and posts it to the handler, which rebuilds the adapter on the main
 * thread. A row's join button asks for confirmation and calls joinEnterprise, and on success the
 * handler opens JoinSucessActivity.
 */
package com.elvevio.jingin.activity;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsalia.SDK.framework.BaseActivity;
import com.galsalia.SDK.http.AsyncHttpResponseHandler;
import com.elvevio.jingin.R;
import com.elvevio.jingin.bean.Unit;
import com.elvevio.jingin.net.ServerApi;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.tools.Utils;
import com.elvevio.jingin.widget.NormalDialog;
import com.elvevio.jingin.widget.SwipeRefreshLayout;
import com.elvevio.jingin.widget.SwipeRefreshLayout.OnLoadListener;
import com.elvevio.jingin.widget.SwipeRefreshLayout.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinActivity extends BaseActivity implements OnClickListener,OnLoadListener,OnRefreshListener{
	private Context mContext;
	private View join_bt_return;//返回
	private TextView phone_acount;//手机号
	private EditText jy_username;//企业名称关键字
	private ImageButton query_buiness;//查询按钮
	private ListView lv_buiness_nameData;
	private TextView tv_build_buiness;//创建新企业
	private String phone = null;
	private String userName = null;
	private String code = null;
	private String passWord = null;
	private NormalDialog mDialog;
	//分页数据
	private String mAddressNumber = "5";
	/**
	 * Current page. A new search or a refresh resets it to 1, and each load-more raises it by one.
	 */
	private int mAddressPage = 1;
	private UnitAdapter adapter;
	private String keyWord = null;
	/**
	 * getUnitData writes company and account for each parsed record, and the confirm button writes
	 * them again for the chosen row. joinSucess forwards whatever values they hold when it runs.
	 */
	private String company = null;
	private String account = null;
	/**
	 * Shared with the adapter: getUnitData appends to this same list and returns it, so the field
	 * and the adapter hold the same rows.
	 */
	private List<Unit> units = new ArrayList<Unit>();
	private SwipeRefreshLayout mSwipeLayout;//搜索结果下拉刷新
	/** 企业列表查询成功 */
	private static final int UPDATE_ADDRESS = 0;
	/** 加入成功 */
	private static final int JOIN_SUCESS = 1;
	/**
	 * Created on the main thread, so messages sent from the HTTP callbacks are handled there. what
	 * selects the step to run, and for UPDATE_ADDRESS obj carries the parsed list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_ADDRESS:
				getUnData(msg);
				break;
			case JOIN_SUCESS:
				joinSucess(msg);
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
		// finish only marks the activity to close, so the rest of onCreate still runs and the
		// extras below read as null.
		if (this.getIntent().getExtras() == null) // 参数有误
		{
			finish();
			toastMessage("参数有误",Toast.LENGTH_LONG);
		}
		setContentView(R.layout.join_layout);
		mContext = this;
		phone = getIntent().getStringExtra("phone");
		userName = getIntent().getStringExtra("username");
		code = getIntent().getStringExtra("code");
		passWord = getIntent().getStringExtra("passWord");
		init();
		// In this class a true result from isNullOrEmpty means "no usable value". Here it hides
		// the phone row; in the search it triggers the "enter a company name" prompt.
		if(Utils.isNullOrEmpty(phone)){
			phone_acount.setVisibility(View.GONE);
		}else{
			phone_acount.setText(phone);
		}
		listener();
	}
	private void init(){
		join_bt_return = findViewById(R.id.join_bt_return);
		phone_acount = (TextView) findViewById(R.id.phone_acount);
		jy_username = (EditText) findViewById(R.id.jy_username);
		query_buiness = (ImageButton) findViewById(R.id.query_buiness);
		lv_buiness_nameData = (ListView) findViewById(R.id.lv_buiness_nameData);
		tv_build_buiness = (TextView) findViewById(R.id.tv_build_buiness);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container); //分页刷新
		mSwipeLayout.setOnLoadListener(JoinActivity.this);
		mSwipeLayout.setOnRefreshListener(JoinActivity.this);
		// BOTH turns on pull-down refresh, which calls onRefresh, and pull-up loading, which calls
		// onLoad.
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(false);
		
		
	}
	private void listener(){
		//返回
		join_bt_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back rebuilds the choice screen with the same four extras, since that
				// screen forwards them again.
				Intent intent = new Intent(JoinActivity.this,JoinOrBuildActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("username", userName);
				intent.putExtra("code", code);
				intent.putExtra("passWord", passWord);
				startActivity(intent);
				finish();
			}
		});
		//查询按钮
		query_buiness.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is stored in the field so onRefresh and onLoad repeat the same
				// search. A new search starts again at page 1.
				keyWord = jy_username.getText().toString().trim();
				mAddressPage = 1;
				if(Utils.isNullOrEmpty(keyWord)){
					toastMessage("请输入企业名称", Toast.LENGTH_SHORT);
				}else{
					if(Utils.verifyNetwork(mContext)){
						queryBuniessData(keyWord,String.valueOf(mAddressPage),mAddressNumber);
					}else{
						toastMessage("网络未连接, 请设置网络", Toast.LENGTH_SHORT);
					}
					
				}
				
			}
		});
		//创建新企业
		tv_build_buiness.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the same registration extras so the create-company screen can continue
				// the flow.
				Intent intent = new Intent(JoinActivity.this,BuildActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("username", userName);
				intent.putExtra("code", code);
				intent.putExtra("passWord", passWord);
				startActivity(intent);
				finish();
			}
		});
	}
	
	/**
	 * Required by the implemented OnClickListener interface. Every button here has its own
	 * listener, so this body does nothing.
	 */
	@Override
	public void onClick(View v) {
	}
	
	//搜索结果下拉刷新
		@Override
		public void onRefresh() {
			// A refresh repeats the last searched keyword, starting again from page 1.
			mAddressPage = 1;
			// The swipe spinner is hidden at once. Progress is shown instead by the loading dialog
			// that queryBuniessData opens.
			mSwipeLayout.setRefreshing(false);
			if (Utils.verifyNetwork(mContext)) {
				if (units != null) {
					// Clearing units also empties the adapter's rows, since they share the list, so
					// the list is told.
					units.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				queryBuniessData(keyWord,String.valueOf(mAddressPage),mAddressNumber);
			} else {
				toastMessage("请打开网络", Toast.LENGTH_SHORT);
			}
		}
			//搜索结果列表上滑加载更多
			@Override
			public void onLoad() {
				// Ends the swipe loading state at once and asks for the next page. The success
				// callback appends the result to units.
				mSwipeLayout.setLoading(false);
				mAddressPage++;
				queryBuniessData(keyWord,String.valueOf(mAddressPage),mAddressNumber);
				
			}
	  /**
	    * 根据关键字检索查询公司名称列表
	    */
	    private void queryBuniessData(String keyWord,String currePage,String count){
	    	// Sends the keyword, page and page size to ServerApi.queryUnitData. onStart and
	    	// onFinish bracket the request with the loading dialog.
	    	ServerApi api = new ServerApi(this);
	    	api.queryUnitData(keyWord, currePage, count, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					mDialog.showLoadingDialog();
				}
				@Override
				public void onFinish() {
					mDialog.dismiss();
				}
				// onFinish also dismisses the loading dialog after a transport failure.
				@Override
				public void onFailure(Throwable error, String content) {
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(int statusCode, String content) {
					LXLog.i("info", "queryData====>>"+content);
					try {
						// parseErr 1 marks a successful reply. Any other value falls through to
						// the error branch.
						if(ServerApi.parseErr(content) == 1){
							mDialog.dismiss();
							// Page 1 (a search or a refresh) replaces the rows; a load-more
							// appends its page to them.
							if (units != null && "1".equals(currePage)) {
								units.clear();
							}
							// getUnitData adds to the list the field already points at. After a
							// load-more the field therefore holds page 1's rows followed by page
							// 2's.
							units = getUnitData(content);
							Message msg = handler.obtainMessage(UPDATE_ADDRESS,units);
							handler.sendMessage(msg);
						}else{
							mDialog.dismiss();
							String err = "获取数据失败";
							// The server's msg text is shown when present and non-empty. A missing
							// key or an unparsable body leaves the default message.
							try {
								JSONObject jsonObject = new JSONObject(content);
								err = jsonObject.getString("msg");
								if(err == null || err.equals("")){
									err = "获取数据失败";
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Toast.makeText(mContext, err, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						// Parsing errors, such as a missing data array, are only logged, and no
						// UPDATE_ADDRESS message is sent.
						e.printStackTrace();
					}
				}
			});
	    }
	    
	    /**
	    * 创建公司名称检索列表适配器
	    */
	   public class UnitAdapter extends BaseAdapter {
		/**
		 * Keeps the list it was given rather than a copy, so it sees changes made through the
		 * activity's units field.
		 */
		private List<Unit> units;
		   public UnitAdapter(List<Unit> mAddressList) {
				units = mAddressList;
			}
			public int getCount() {
				return units.size();
			}
			public Object getItem(int position) {
				return units.get(position);
			}
			public long getItemId(int position) {
				// Every row reports id 0, and rows are looked up by position only.
				return 0;
			}
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled. A new view is inflated only when there is none to reuse, so
				// each bind below must overwrite every field.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_unit, null);

				}
				
				TextView unit_name = (TextView) convertView.findViewById(R.id.unit_name);
				TextView person_name = (TextView) convertView.findViewById(R.id.person_name);
				Button bt_shenqing = (Button) convertView.findViewById(R.id.bt_shenqing);
				final Unit unit = units.get(position);
				if(!Utils.isNullOrEmpty(unit.getUname())){
					unit_name.setText(unit.getUname());
					LXLog.i("info", "hahahah1====>>"+unit.getUname());
				}else{
					// An empty name is set explicitly so a recycled row doesn't keep the previous
					// company's text.
					unit_name.setText("");
				}
				if(!Utils.isNullOrEmpty(unit.getPname())){
					person_name.setText(unit.getPname());
					LXLog.i("info", "hahahah2====>>"+unit.getPname());
				}else{
					person_name.setText("");
				}
				
				// The listener is set on every bind, so the button acts on the unit at the current
				// position even in a recycled row.
				bt_shenqing.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//加入确认框
						final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
						alertDialog.show();
						Window window = alertDialog.getWindow();
						window.setContentView(R.layout.dialog_exit2);
						TextView tv_hint = (TextView) window.findViewById(R.id.tv_hint2);
						Button bt_exit = (Button) window.findViewById(R.id.bt_exit2);
						Button bt_cancel = (Button) window.findViewById(R.id.bt_cancel2);
						tv_hint.setText("确定加入该企业？");
						bt_exit.setText("确定");
						bt_cancel.setText("取消");
						//确定
						bt_exit.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(Utils.verifyNetwork(mContext)){
									
									// Records the chosen company and account for joinSucess, which
									// passes them on to JoinSucessActivity.
									company = unit.getUname();
									account = unit.getAccount();
									joinEnterprise(phone,unit.getId(),userName,passWord);
								}else{
									toastMessage("网络未连接, 请设置网络", Toast.LENGTH_SHORT);
								}
								// The dialog closes whether or not a request was sent.
								alertDialog.cancel();
							}
							
						});
						//取消
						bt_cancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.cancel();
							}
						});
					}
				});
			
				return convertView;
			}
		}
	   /**
	    * 获取所有公司
	    */
	   private List<Unit> getUnitData(String result) throws JSONException {
		      // Reads the data array, appends one Unit per record to units and returns that same
		      // list. A missing data key throws JSONException to the caller. A non-object element
		      // throws from the cast, which sits outside the per-record try.
		      JSONObject jsonObject = new JSONObject(result);
		      JSONArray jsonArray =  jsonObject.getJSONArray("data");
		      for (int i = 0; i < jsonArray.length(); i++) {
		    	  JSONObject jobj = (JSONObject) jsonArray.get(i);
		    	  Unit unit = new Unit();
					// A record that lacks one of these keys is left out.
					try {
						unit.setId(jobj.getString("id"));
						unit.setPname(jobj.getString("reg_person"));
						company = jobj.getString("company");
						unit.setUname(jobj.getString("company"));
						account = jobj.getString("account");
						unit.setAccount(jobj.getString("account"));
					} catch (Exception e) {
						continue;
					}
		    		 
		    	units.add(unit);
		     }
		    return units;
	   }
	   
	   /**
	    * Runs on the main thread from the handler. It makes a new adapter over the posted list and
	    * attaches it to the list view.
	    */
	   private void getUnData(Message msg){
		try {
			List<Unit> units = (List<Unit>) msg.obj;
			adapter = new UnitAdapter(units);
			lv_buiness_nameData.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	   /**
	    * 加入企业
	    */
	   
	   private void joinEnterprise(String phone,String id,String username,String password){
			// Sends phone, the unit id, username and password to ServerApi.joinEnterprise.
			// parseErr 1 posts JOIN_SUCESS. Any other value toasts the server's msg or a default
			// failure text.
			ServerApi api = new ServerApi(this);
			api.joinEnterprise(phone, id, username, password, new AsyncHttpResponseHandler() {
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
					Toast.makeText(mContext, "加入该企业失败", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(int statusCode, String content) {
					LXLog.i("info", "joinSucess====>>"+content);
					try {
						if(ServerApi.parseErr(content) == 1){
							mDialog.dismiss();
							Message msg = handler.obtainMessage(JOIN_SUCESS,null);
							handler.sendMessage(msg);
						}else{
							mDialog.dismiss();
							String err = "加入该企业失败";
							try {
								JSONObject jsonObject = new JSONObject(content);
								err = jsonObject.getString("msg");
								if(err == null || err.equals("")){
									err = "加入该企业失败";
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Toast.makeText(mContext, err, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	   /**
	    * Ends the join flow: shows the pending-review toast, then opens JoinSucessActivity with
	    * the company, phone and account.
	    */
	   private void joinSucess(Message msg){
		 toastMessage("请求成功，待审核", Toast.LENGTH_LONG);
		 Intent intent = new Intent(this,JoinSucessActivity.class);
		 intent.putExtra("company", company);//公司名称
		 intent.putExtra("phone", phone);//手机号
		 intent.putExtra("account", account);
		 startActivity(intent);
		 finish();
	   }
	   
		/*监听返回键*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the join-or-build choice with the same extras, like the return button. The
		// key event is still passed to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(JoinActivity.this,JoinOrBuildActivity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("username", userName);
			intent.putExtra("code", code);
			intent.putExtra("passWord", passWord);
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
		// Paired with the MobclickAgent call in onPause so Umeng can count this screen's sessions.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
