/*
 * Lets the user pick a credential type from a server-provided tree and hands the choice back to
 * the caller. initData requests the company's types, parses each entry into an Element, and splits
 * them into root entries, whose parent id is 0, and child entries, before handing both lists to
 * TreeViewAdapter. Tapping a row returns that element's id and label with result code 1 and closes
 * the screen. These extras and result code match what CredentialsActivity reads for a type filter.
 */
package com.elvevio.jingin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvevio.jingin.R;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.ui.Element;
import com.elvevio.jingin.ui.TreeViewAdapter;
import com.elvevio.jingin.util.HttpAsyncUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CredentialsTypeActivity extends Activity{
	
	private ArrayList<Element> elements;
	private ArrayList<Element> elementsData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_credentials_type);
		
		// The tree is filled only after the asynchronous request completes; until then the list
		// has no adapter.
		initData();
	}
	
	private void initData(){
		JYBoxApplication jyBoxApplication = JYBoxApplication.getInstance();
		String serviceAddress = jyBoxApplication.getServiceAddress();
		String keyCode = jyBoxApplication.getKeyCode();
		UserInfo userInfo = jyBoxApplication.getUserInfo();
		
		// Sent as a GET with the company id from the logged-in user and the application's key
		// code.
		String url = "http://" + serviceAddress+"/app/credential/listCreType.htm";
		RequestParams params = new RequestParams();
		// Here the company id is passed as it is, while the list screen converts it to text before
		// sending it.
		params.put("member_id", userInfo.getCompanyId());
		params.put("keyCode", keyCode);
		HttpAsyncUtil.get(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					if(status==1){
						// Roots and children are kept in separate lists because TreeViewAdapter
						// takes them as two arguments.
						ArrayList<Element> elementList = new ArrayList<Element>();
						ArrayList<Element> rootList = new ArrayList<Element>();
						JSONArray dataArray = response.getJSONArray("data");
						for(int i=0;i<dataArray.length();i++){
							JSONObject dataObj = (JSONObject)dataArray.get(i);
							String name = dataObj.getString("name");
							int depth = dataObj.getInt("depth");
							long id = dataObj.getLong("id");
							
							// Defaults to 0, which marks a root, when "parent_id" is JSON null or
							// an empty string. Example: parent_id "7" makes the entry a child of
							// 7, and parent_id "" makes it a root.
							long parent = 0;
							String p = dataObj.getString("parent_id");
							if(!dataObj.isNull("parent_id")&&!"".equals(p)){
								parent = dataObj.getLong("parent_id");
							}
							Element element = new Element(name,depth,id,parent,true,true);
							if(parent == 0){
								rootList.add(element);
							}else{
								elementList.add(element);
							}
						}
						LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						ListView treeview = (ListView)findViewById(R.id.treeview);
						// Rows inflate through the system LayoutInflater passed in here.
						TreeViewAdapter treeViewAdapter = new TreeViewAdapter(rootList,elementList,inflater);
						treeview.setAdapter(treeViewAdapter);
						treeview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Element element = (Element)parent.getItemAtPosition(position);
								// This Intent only carries extras back through setResult; the
								// component named in it is not started.
								Intent intent = new Intent(CredentialsTypeActivity.this,CredentialsFilterActivity.class);
								intent.putExtra("filter_value",element.getId());
								intent.putExtra("filter_text",element.getContentText());
								// Result code 1 is the code the list screen treats as a type
								// filter, reading "filter_value" as the id and "filter_text" as
								// the label.
								CredentialsTypeActivity.this.setResult(1, intent);
								CredentialsTypeActivity.this.finish();
							}
						});
					}else {
						// A non-1 status shows the server's message and leaves the tree empty.
						String msg = response.getString("msg");
						Toast errortoast = Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG);
						errortoast.setGravity(Gravity.CENTER, 0, 0);
						errortoast.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(CredentialsTypeActivity.class.getSimpleName(), e.getMessage());
					Toast errortoast = Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_LONG);
					errortoast.setGravity(Gravity.CENTER, 0, 0);
					errortoast.show();
				}
			}
		});
	}
	
	private void init(){
		elements = new ArrayList<Element>();
		elementsData = new ArrayList<Element>();
		
		//第一级
		Element e1 = new Element("山东省",0,0,-1l,true,false);
		
		//第二级
		Element e2 = new Element("青岛市",1,1,e1.getId(),true,false);
		Element e5 = new Element("烟台市",1,4,e1.getId(),true,false);
		Element e8 = new Element("威海市",1,7,e1.getId(),false,false);
		
		//第三级
		Element e3 = new Element("市南区",2,2,e2.getId(),true,false);
		Element e6 = new Element("芝罘区",2,5,e5.getId(),true,false);
		
		//第四级
		Element e4 = new Element("香港中路",3,3,e3.getId(),false,false);
		Element e7 = new Element("凤凰台街道",3,6,e6.getId(),false,false);
		
		//第一级
		Element e9 = new Element("广东省",0,8,-1l,true,false);
		
		//第二级
		Element e10 = new Element("深圳市",1,9,e9.getId(),true,false);
		
		//第三级
		Element e11 = new Element("南山区",2,10,e10.getId(),true,false);
		
		//第四级
		Element e12 = new Element("深南大道",3,11,e11.getId(),true,false);
		
		Element e13 = new Element("10000号",4,12,e12.getId(),false,false);
		
		//第一级
		elements.add(e1);
		elements.add(e9);
		
		//二维数据
		elementsData.add(e1);
		elementsData.add(e2);
		elementsData.add(e3);
		elementsData.add(e4);
		elementsData.add(e5);
		elementsData.add(e6);
		elementsData.add(e7);
		elementsData.add(e8);
		elementsData.add(e9);
		elementsData.add(e10);
		elementsData.add(e11);
		elementsData.add(e12);
		elementsData.add(e13);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Together with onPause, this lets the analytics library record the time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
