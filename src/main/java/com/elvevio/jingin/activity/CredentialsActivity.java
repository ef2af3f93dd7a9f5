/*
 * Shows a paged list of credentials for the current user's company, with free-text search, a type
 * filter and a status filter. Every reload goes through one pattern: reset pageNo to 1, clear
 * credentialsItemList, show the progress dialog, then run a CredentialsAsyncTask. Scrolling to the
 * footer instead increments pageNo and runs the task without clearing, so the next page is
 * appended. The search text, filter ids and page number live in shared fields that the background
 * task reads when it builds the request, so they must be set before execute() is called.
 */
package com.elvevio.jingin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevio.jingin.R;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.CredentialsItem;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.util.HttpClientUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CredentialsActivity extends Activity {
	private final String TAG = CredentialsActivity.class.getSimpleName();
	private ProgressDialog progressDialog;
	private CredentialsItemAdapter credentialsItemAdapter;
	private List<CredentialsItem> credentialsItemList;
	/**
	 * Index of the last row on screen, updated by onScroll. Because the footer sits after the data
	 * rows, this equals the adapter's count exactly when the footer is visible.
	 */
	private int lastVisibleIndex;
	/**
	 * One-based page requested from the server; every new query resets it to 1 and load-more
	 * increments it.
	 */
	private int pageNo=1;
	private ProgressBar footerPb;
	/**
	 * Each filter is sent as an empty string when unset; the filter ids are stored as the decimal
	 * text of the ids returned by the filter screen.
	 */
	private String searchText= "";
	private String creTypeId="";
	private String creStatusId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_credentials);
		
		//返回
		ImageButton backBtn = (ImageButton)findViewById(R.id.credentials_backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//筛选按钮
		ImageView filterBtn = (ImageView)findViewById(R.id.credentials_filter_btn);
		filterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CredentialsActivity.this,CredentialsFilterActivity.class);
				// Request code 1 is the only case handled in onActivityResult.
				CredentialsActivity.this.startActivityForResult(intent, 1);
			}
		});
		
		//证件列表
		credentialsItemList = new ArrayList<CredentialsItem>();
		credentialsItemAdapter = new CredentialsItemAdapter(
				CredentialsActivity.this,R.layout.credentials_item, credentialsItemList);
		
		final ListView credentialsListView=(ListView)findViewById(R.id.credentials_list);
		
		//实现list_footer
		final View listBoot=getLayoutInflater().inflate(R.layout.list_footer, null);
		// The footer is added before setAdapter, which older platform versions require for footers
		// to appear.
		credentialsListView.addFooterView(listBoot);//添加list_footer
		
		//搜索文本框
		final SearchView searchView = (SearchView)findViewById(R.id.credentials_search_text);
		// The search plate has no public id, so it is looked up by name; getIdentifier returns 0
		// when the name is unknown, which is why the result is null-checked.
		int plate_id = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		View searchPlate = searchView.findViewById(plate_id);
		if (null != searchPlate) {
			searchPlate.setBackgroundColor(Color.WHITE);
		}
		//监听关闭事件
		searchView.setOnCloseListener(new SearchView.OnCloseListener(){
			@Override
			public boolean onClose() {
				// Closing the search drops the text filter and reloads from page 1, keeping any
				// type or status filter.
				searchText = "";
				pageNo=1;
				credentialsItemList.clear();
				showProgressDialog("正在加载数据...");
				new CredentialsAsyncTask().execute();
				// Returning true tells SearchView the listener has handled the close, overriding
				// its default clearing and collapsing.
				return true;
			}
		});
		//监听查询事件
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
			@Override
			public boolean onQueryTextSubmit(String query) {
				// A submitted query starts a fresh listing: page 1 and an empty list, so results
				// are not appended to the previous query's rows.
				pageNo=1;
				searchText = query;
				credentialsItemList.clear();
				showProgressDialog("正在加载数据...");
				new CredentialsAsyncTask().execute();
				return false;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
			
        });
		
		AutoCompleteTextView search_text = (AutoCompleteTextView) searchView.findViewById(searchView.getContext()
                .getResources().getIdentifier("android:id/search_src_text", null, null));
        // COMPLEX_UNIT_PX is used because getDimensionPixelSize already converted the dimension to
        // pixels; the default SP unit would scale it a second time.
        search_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.search_text_size));
		
		footerPb=(ProgressBar)listBoot.findViewById(R.id.list_boot_progressbar);
		
		credentialsListView.setAdapter(credentialsItemAdapter);
		
		//加载更多
		credentialsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Load-more fires when scrolling stops with the footer in view. Example: 10 data rows
			// plus the footer, firstVisibleItem 3 and visibleItemCount 8 give lastVisibleIndex 10,
			// which equals getCount() of 10, so page 2 is requested.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//SCROLL_STATE_IDLE  停止滚动
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
						&& lastVisibleIndex == credentialsItemAdapter.getCount()){
					footerPb.setVisibility(View.VISIBLE);
					// No list clear here, so onPostExecute appends the next page after the rows
					// already shown.
					pageNo+=1;
					new CredentialsAsyncTask().execute();
					credentialsItemAdapter.notifyDataSetChanged();
				}
			}
			// totalItemCount includes the footer while the adapter's count does not, which is what
			// lets the idle check detect the footer.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//最后可见项的索引
				lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		
		//点击列表项，进详情页
		credentialsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition is used rather than indexing the list, so the position maps
				// through the ListView's own adapter.
				CredentialsItem credentialsItem = (CredentialsItem)parent.getItemAtPosition(position);
				Intent intent = new Intent(CredentialsActivity.this,CredentialsDetailActivity.class);
				intent.putExtra("credentialsId",credentialsItem.getId());
				CredentialsActivity.this.startActivity(intent);
			}
		});
		// The first load uses the initial field values: page 1, no search text and no filters.
		showProgressDialog("正在加载数据...");
		new CredentialsAsyncTask().execute();
	}
	
	/**
	 * Each row is inflated from the given layout and filled with the item's name, status, type and
	 * staff name.
	 */
	class CredentialsItemAdapter extends ArrayAdapter<CredentialsItem>{

		private int resourceId;
		
		public CredentialsItemAdapter(Context context, int resource,List<CredentialsItem> objects) {
			super(context, resource, objects);
			resourceId = resource;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CredentialsItem credentialsItem = getItem(position);
			// A new row view is inflated on every call and convertView is not reused.
			View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
			
			//证件名称
			TextView credentialsItemNameText = (TextView)view.findViewById(R.id.credentials_item_name);
			credentialsItemNameText.setText(credentialsItem.getCre_name());
			
			//状态
			TextView credentialsItemStateText = (TextView)view.findViewById(R.id.credentials_item_state);
			credentialsItemStateText.setText(credentialsItem.getCre_status());
			//证件类型
			TextView credentialsItemTypeText = (TextView)view.findViewById(R.id.credentials_item_type);
			credentialsItemTypeText.setText(credentialsItem.getCre_type());
			//所属人员
			TextView credentialsItemPersonnameText = (TextView)view.findViewById(R.id.credentials_item_personname);
			credentialsItemPersonnameText.setText(credentialsItem.getStaff_name());
			return view;
		}
	}
	
	/**
	 * 加载证件列表异步请求
	 */
	class CredentialsAsyncTask extends AsyncTask<Void, Void, JSONObject>{

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Stays null if the request or JSON parsing throws; onPostExecute treats null as a
			// system error.
			JSONObject jsonObject = null;
			JYBoxApplication jyBoxApplication = JYBoxApplication.getInstance();
			String serviceAddress = jyBoxApplication.getServiceAddress();
			String keyCode = jyBoxApplication.getKeyCode();
			UserInfo userInfo = jyBoxApplication.getUserInfo();
			// The server address comes from the application object and is used with plain HTTP.
			String url = "http://" + serviceAddress+"/app/credential/list.htm";
			Map<String,String> paramMap =new HashMap<String,String>();
			paramMap.put("member_id", userInfo.getCompanyId().toString());
			paramMap.put("keyCode", keyCode);
			paramMap.put("name", searchText);
			paramMap.put("cre_type_id", creTypeId);
			paramMap.put("cre_status_id", creStatusId);
			// All paging and filter state is read from the activity's fields at this moment, on
			// the background thread.
			paramMap.put("pageNo", String.valueOf(pageNo));
			try {
				String result = HttpClientUtil.sendPostRequest(url, paramMap);
				jsonObject = new JSONObject(result);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject resultMap) {
			// The footer spinner is hidden on every outcome, whether rows arrived, the server
			// refused, or the request failed.
			footerPb.setVisibility(View.GONE);
			//请求失败时没有结果
			if (resultMap == null) {
				closeProgressDialog();
				Toast toast = Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			try {
				// A status of 1 means success with rows under "data"; any other status carries a
				// message under "msg" that is shown as a toast.
				if (resultMap.getInt("status") == 1) {
					JSONArray list = resultMap.getJSONArray("data");
					for (int i = 0; i < list.length(); i++) {
						JSONObject map = (JSONObject) list.get(i);
						CredentialsItem credentialsItem = new CredentialsItem();
						credentialsItem.setId(map.getLong("id"));
						credentialsItem.setCre_name(map.getString("cre_name"));
						credentialsItem.setCre_status(map.getString("cre_status"));
						credentialsItem.setCre_type(map.getString("cre_type"));
						credentialsItem.setStaff_name(map.getString("staff_name"));
						// Rows are appended, never replaced; callers that want a fresh list clear
						// it before executing.
						credentialsItemList.add(credentialsItem);
					}
					// A parse error part-way through keeps the rows already appended and goes to
					// the catch branch.
					credentialsItemAdapter.notifyDataSetChanged();
					closeProgressDialog();
				} else {
					closeProgressDialog();
					String msg = resultMap.getString("msg");
					Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
					toast.show();
				}
			} catch(JSONException e){
				closeProgressDialog();
				Log.e(TAG,e.getMessage());
				Toast toast = Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT);
				toast.show();
			}
			credentialsItemAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * One dialog instance is created lazily and reused, so repeated loads update its message
	 * instead of stacking dialogs.
	 */
	private void showProgressDialog(String msg){
		if(progressDialog==null){
			progressDialog=new ProgressDialog(this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}
	
	private void closeProgressDialog(){
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1, from the filter button, is handled.
		switch(requestCode){
			case 1:{
				final View filterView = findViewById(R.id.credentials_filter_line);
				// The filter bar is made visible whenever the filter screen returns, whatever the
				// result code.
				filterView.setVisibility(View.VISIBLE);
				
				// Result code 1 carries a type filter and result code 2 a status filter, each as
				// "filter_value" and "filter_text" extras.
				if(1==resultCode){
					// A missing extra yields 0, which is then sent as "0" for the filter id.
					Long id = data.getLongExtra("filter_value",0);
					creTypeId = id.toString();
					pageNo=1;
					String filter_text = data.getStringExtra("filter_text");
					
					final TextView typefilterText = (TextView)findViewById(R.id.credentials_typefilter_text);
					typefilterText.setText(filter_text);
					typefilterText.setVisibility(View.VISIBLE);
					
					final ImageView delBtn= (ImageView)findViewById(R.id.credentials_typefilter_delete);
					delBtn.setVisibility(View.VISIBLE);
					// Setting the listener again replaces the one from any earlier type filter.
					// Deleting the filter hides its label and button, clears only the type id and
					// reloads from page 1.
					delBtn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							typefilterText.setVisibility(View.GONE);
							delBtn.setVisibility(View.GONE);
							CredentialsActivity.this.creTypeId = "";
							CredentialsActivity.this.pageNo=1;
							CredentialsActivity.this.showProgressDialog("正在加载数据...");
							credentialsItemList.clear();
							new CredentialsAsyncTask().execute();
						}
					});
					showProgressDialog("正在加载数据...");
					credentialsItemList.clear();
					new CredentialsAsyncTask().execute();
				}
				// The status filter shows only its label; no delete button is wired for it here.
				if(2==resultCode){
					Long id = data.getLongExtra("filter_value",0);
					creStatusId = id.toString();
					pageNo=1;
					String filter_text = data.getStringExtra("filter_text");
					
					TextView typefilterText = (TextView)findViewById(R.id.credentials_statefilter_text);
					typefilterText.setText(filter_text);
					typefilterText.setVisibility(View.VISIBLE);
					showProgressDialog("正在加载数据...");
					credentialsItemList.clear();
					new CredentialsAsyncTask().execute();
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the call in onPause so the analytics library can track this page's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
