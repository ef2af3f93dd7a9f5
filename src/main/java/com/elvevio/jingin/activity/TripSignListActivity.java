/*
 * Shows today's outside sign-in records for the logged-in person as a list, with a header date
 * taken from the server clock. onCreate wires the list to outSignInfoList through TripSignAdapter,
 * opens the progress dialog, then starts two independent async requests: getCurrentDate fills the
 * header and querySignList fills the shared list and refreshes the adapter. Each row can hold a
 * photo grid fed by its own TripGridAdapter, and tapping a photo opens ImgeShowActivity with a
 * full URL. Only querySignList's callbacks close the progress dialog.
 */
package com.elvevio.jingin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvevio.jingin.R;
import com.elvevio.jingin.base.BaseActivity;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.OutSignInfo;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.net.ApiUtil;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.tools.Utils;
import com.elvevio.jingin.util.DateUtil;
import com.elvevio.jingin.util.HttpAsyncUtil;
import com.elvevio.jingin.util.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轨迹管理
 */
public class TripSignListActivity extends BaseActivity{
	/**
	 * Base URL placed before a photo path to build the full-size image address; it is set in
	 * onCreate before any row can be clicked.
	 */
	private String purl=null;
	
	private ListView listView;
    /**
     * The adapter is given this same list instance, so querySignList can clear and refill it and
     * then call notifyDataSetChanged to redraw rows.
     */
    private List<OutSignInfo> outSignInfoList;
    private TripSignAdapter tripSignAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_sign_list);
		purl=ApiUtil.url();
		///列表返回
		ImageButton backBtn=(ImageButton) findViewById(R.id.trip_list_backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TripSignListActivity.this.finish();
			}
		});
		
		/*获取签到记录*/
		listView = (ListView)findViewById(R.id.trip_sign_list);
        outSignInfoList = new ArrayList<OutSignInfo>();
        tripSignAdapter = new TripSignAdapter(TripSignListActivity.this, R.layout.trip_sign_item, outSignInfoList);
        listView.setAdapter(tripSignAdapter);
        //1.显示读取数据
        showProgressDialog("正在加载数据...");
        //2.获取服务器时间
        getCurrentDate();
        //3.获取签到数据
        querySignList();
	}
	
	/**
	 * Fetches the server time with keyCode and writes its date and weekday into the header; a
	 * status other than 1 shows the server's msg, and a JSON error is only logged.
	 */
	private void getCurrentDate(){
        JYBoxApplication jyBoxApplication = (JYBoxApplication)this.getApplication(); 
        String serviceAddress = jyBoxApplication.getServiceAddress();
        String keyCode = jyBoxApplication.getKeyCode();
        String url = "http://" + serviceAddress + "/app/getCurrTime.htm";
        RequestParams requestParams = new RequestParams();
        requestParams.put("keyCode", keyCode);
        HttpAsyncUtil.get(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject jsonObject = null;
                String msg = null;
                Toast errortoast = null;
                try {
                    if (response.getInt("status") == 1) {
                        jsonObject = response.getJSONObject("data");
                        String currTime = jsonObject.getString("currTime");
                        // The "yyyy-MM-dd HH:mm:ss" value is parsed and re-formatted as
                        // "yyyy-MM-dd", so only the date part reaches the header and the weekday
                        // lookup.
                        Date serverDate = DateUtil.parse(currTime, "yyyy-MM-dd HH:mm:ss");
                        String currentDate = DateUtil.formate(serverDate, "yyyy-MM-dd");
                        TextView curdateText=(TextView) findViewById(R.id.trip_list_curdate);
						curdateText.setText(currentDate);
						String curWeek = DateUtil.fromatWeek(currentDate,"yyyy-MM-dd");
						TextView curWeekText=(TextView) findViewById(R.id.trip_list_curweek);
						curWeekText.setText(curWeek);
                    } else {
                        msg = response.getString("msg");
                        errortoast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                        errortoast.setGravity(Gravity.CENTER, 0, 0);
                        errortoast.show();
                    }
                } catch (JSONException e) {
                    LXLog.e("error","xxx====>>"+e);
                }
            }
        });
    }
	
	/**
	 * Loads the person's sign-in records for one date and rebuilds outSignInfoList from them;
	 * every path through the callbacks closes the progress dialog.
	 */
	private void querySignList(){
        JYBoxApplication jyBoxApplication = (JYBoxApplication)this.getApplication(); 
        String serviceAddress = jyBoxApplication.getServiceAddress();
        String keyCode = jyBoxApplication.getKeyCode();
        UserInfo userInfo=jyBoxApplication.getUserInfo();
        String url = "http://" + serviceAddress + "/app/sign/getOutSignList.htm";
        RequestParams requestParams = new RequestParams();
        // The date sent comes from the device clock, because this request runs alongside
        // getCurrentDate rather than after it.
        String curDate = DateUtil.formate(new Date(), "yyyy-MM-dd");
        requestParams.put("keyCode", keyCode);
        requestParams.put("date", curDate);
        // Requires the application to hold a logged-in UserInfo; a null value would throw here
        // before any request is sent.
        requestParams.put("personId", userInfo.getPersonId());
        HttpAsyncUtil.get(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject jsonObject = null;
                OutSignInfo signInfo = null;
                String msg = null;
                Toast errortoast = null;
                LXLog.i("info","response====>>"+response);
                try {
                    if (response.getInt("status") == 1) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        // Cleared before refilling so a repeated load cannot duplicate rows.
                        outSignInfoList.clear();
                        // An empty data array skips notifyDataSetChanged, but the dialog is still
                        // closed below.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                signInfo = new OutSignInfo();
                                jsonObject = jsonArray.getJSONObject(i);
                                signInfo.setAddress(jsonObject.getString("address"));
                                signInfo.setCustomerName(jsonObject.getString("customerName"));
                                // The server's "remark" field is stored as the visit explanation
                                // shown in the row.
                                signInfo.setVisitExplain(jsonObject.getString("remark"));
                                signInfo.setPersonName(jsonObject.getString("person_name"));
                                signInfo.setSignWeek(jsonObject.getString("signWeek"));
                                signInfo.setSignYmd(jsonObject.getString("signYmd"));
                                signInfo.setSignHM(jsonObject.getString("signHM"));
                                // When picPath is missing or JSON null, setPicPath is never called
                                // for this record.
                                if (!jsonObject.isNull("picPath")) {
	                                JSONArray picJsonArray = jsonObject.getJSONArray("picPath");
	                                // The array keeps the full JSON length so grid positions match
	                                // the server's order; a JSON null element turns into the
	                                // string "null" and leaves its slot null, so ["a", null, "b"]
	                                // becomes {"a", null, "b"}.
	                                String[] picArray = new String[picJsonArray.length()];
	                                for (int j = 0; j < picJsonArray.length(); j++) {
	                                	if(picJsonArray.get(j)!=null){
	                                		String picObj=picJsonArray.get(j).toString();
	                                		if(!"null".equals(picObj)){
	                                			picArray[j] = picObj;
	                                		}
	                                	}
	                                }
	                                signInfo.setPicPath(picArray);
                                }
                                outSignInfoList.add(signInfo);
                            }
                            tripSignAdapter.notifyDataSetChanged();
                        }
                        /*数据加载结束*/
                        closeProgressDialog();
                    } else {
                        closeProgressDialog();
                        msg = response.getString("msg");
                        errortoast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                        errortoast.setGravity(Gravity.CENTER, 0, 0);
                        errortoast.show();
                    }
                } catch (JSONException e) {
                    closeProgressDialog();
                    e.printStackTrace();
                }
            }
            // The two onFailure overloads cover a JSON error body and a non-JSON one; both close
            // the dialog and show the same network toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                closeProgressDialog();
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                closeProgressDialog();
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
            }
        });
    }
	
	/*内部类*/
	class TripSignAdapter extends ArrayAdapter<OutSignInfo>{

		private int resource;
		
		public TripSignAdapter(Context context, int resource, List<OutSignInfo> objects) {
			super(context, resource, objects);
			this.resource=resource;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OutSignInfo outSignInfo=outSignInfoList.get(position);
			// A new row is inflated on every call and convertView is ignored, so the optional
			// sections below only ever need to be switched to VISIBLE and never reset.
			View view=LayoutInflater.from(getContext()).inflate(resource, null);
			TextView personNameText=(TextView) view.findViewById(R.id.trip_sign_personName);
			final String personName=outSignInfo.getPersonName();
			personNameText.setText(personName);
			/*当前签到时间*/
			TextView timeText=(TextView) view.findViewById(R.id.trip_sign_time);
			String time=outSignInfo.getSignHM();
			timeText.setText(time);
			/*客户名称*/
			String customerName=outSignInfo.getCustomerName();
			// Empty values and the literal text "null" both leave the customer line in its layout
			// state.
			if(!StringUtils.isEmpty(customerName)&&!"null".equals(customerName)){
				View customerNameLineView=view.findViewById(R.id.trip_sign_customerNameLine);
				customerNameLineView.setVisibility(View.VISIBLE);
				TextView customerNameText=(TextView) view.findViewById(R.id.trip_sign_customerName);
				customerNameText.setText(customerName);
			}
			/*访问说明*/
			String visitExplain=outSignInfo.getVisitExplain();
			if(!StringUtils.isEmpty(visitExplain)&&!"null".equals(visitExplain)){
				View trip_sign_visitExplainView=view.findViewById(R.id.trip_sign_visitExplain_line);
				trip_sign_visitExplainView.setVisibility(View.VISIBLE);
				TextView trip_sign_visitExplainText=(TextView) view.findViewById(R.id.trip_sign_visitExplain);
				trip_sign_visitExplainText.setText(visitExplain);
			}
			/*详细地址*/
			String address=outSignInfo.getAddress();
			TextView addressText=(TextView) view.findViewById(R.id.trip_sign_address);
			addressText.setText(address);
			/*GridView*/
			final String[] picPath;
			picPath=outSignInfo.getPicPath();
			
			// The grid is shown only when the record has at least one path slot, and each row
			// builds its own TripGridAdapter over that array.
			if(picPath!=null&&picPath.length>0){
				TripGridAdapter tripGridAdapter=new TripGridAdapter(getContext(), R.layout.item_image_grida, picPath);
				
				GridView gridView=(GridView) view.findViewById(R.id.trip_sign_photogrid);
				gridView.setVisibility(View.VISIBLE);
				gridView.setAdapter(tripGridAdapter);
				tripGridAdapter.notifyDataSetChanged();
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// Slots left null for JSON null entries show a "cannot preview" toast
						// instead of opening the viewer.
						if(!Utils.isNullOrEmpty(picPath[position])){
							LXLog.i("info","ppppp====>>"+outSignInfo.getPicPath()[position]);
							Intent in=new Intent(TripSignListActivity.this,ImgeShowActivity.class);
							in.putExtra("imgpath", purl+outSignInfo.getPicPath()[position]);
							startActivity(in);
						}else{
							Toast.makeText(TripSignListActivity.this, "无法预览", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			return view;
		}
	}
	
	/**
	 * Thumbnail adapter for one row's photo paths; it reuses recycled cells through a ViewHolder
	 * stored in the view tag.
	 */
	class TripGridAdapter extends ArrayAdapter<String>{

		public TripGridAdapter(Context context, int resource,
				String[] objects) {
			super(context, resource, objects);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String photo_path = getItem(position);
			
			JYBoxApplication jyBoxApplication = (JYBoxApplication)TripSignListActivity.this.getApplication(); 
	        String serviceAddress = jyBoxApplication.getServiceAddress();
			// Only non-empty paths get the host prefix; a null or empty path is passed to the
			// loader as it is.
			if(photo_path!=null&&!"".equals(photo_path)){
				photo_path="http://" + serviceAddress + photo_path;
			}
			ViewHolder holder;
			// The first use of a cell inflates it and attaches a holder, and later recycled cells
			// read that holder back from their tag.
			if(null==convertView){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_image_grida, null);
                holder=new ViewHolder();
                holder.image=(ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
                
            }
			int loader=R.drawable.default_image;
			ImageLoader imgLoader=new ImageLoader(getApplicationContext());
			imgLoader.DisplayImage(photo_path, loader,holder.image);
			
			return convertView;
		}
	}
	/*内部类*/
	public class ViewHolder{
		public ImageView image;
	}
}
