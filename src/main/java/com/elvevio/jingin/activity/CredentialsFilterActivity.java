/*
 * Lets the user pick a credential filter and hands the choice back to the caller. A status is
 * picked from a list the server supplies and comes back with result code 2, the status id and its
 * name. A type is picked in CredentialsTypeActivity, and its result comes back with code 1 and is
 * passed on unchanged.
 */
package com.elvevio.jingin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvevio.jingin.R;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.util.HttpAsyncUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CredentialsFilterActivity extends Activity {
	/**
	 * Parallel lists appended in server order, so ListView position i maps to ids[i] and names[i].
	 */
	private List<Long> ids = new ArrayList<Long>();
	private List<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.credentials_filter);
		findViewById(R.id.filter_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.filter_type_btn).setOnClickListener(new View.OnClickListener() {// 类型
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(CredentialsFilterActivity.this, CredentialsTypeActivity.class), 1);
			}
		});
		ListView statusList = (ListView) findViewById(R.id.filter_status_list);
		statusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 状态
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The adapter is only set after both lists are filled, so a tap can only reach a
				// position that exists in them.
				intent.putExtra("filter_value", ids.get(position).longValue());
				intent.putExtra("filter_text", names.get(position));
				setResult(2, intent);
				finish();
			}
		});
		loadStatus(statusList);
	}

	private void loadStatus(final ListView statusList) {
		JYBoxApplication jyBoxApplication = JYBoxApplication.getInstance();
		// The request carries the company id as member_id and the key code read from resources.
		String url = "http://" + jyBoxApplication.getServiceAddress() + "/app/credential/listCreStatus.htm";
		RequestParams params = new RequestParams();
		params.put("member_id", jyBoxApplication.getUserInfo().getCompanyId());
		params.put("keyCode", jyBoxApplication.getKeyCode());
		HttpAsyncUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// A status other than 1 shows the server's msg and sets no adapter, so the
					// list stays empty.
					if (response.getInt("status") != 1) {
						Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
						return;
					}
					JSONArray dataArray = response.getJSONArray("data");
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject dataObj = dataArray.getJSONObject(i);
						ids.add(dataObj.getLong("id"));
						names.add(dataObj.getString("name"));
					}
					statusList.setAdapter(new ArrayAdapter<String>(CredentialsFilterActivity.this,
							android.R.layout.simple_list_item_1, names));
				} catch (JSONException e) {
					// Entries appended before a parse error stay in ids and names, but no adapter
					// is set, so none of them are shown.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with code 1 from request 1 is forwarded; backing out of the type screen
		// leaves this screen open.
		if (requestCode == 1 && resultCode == 1) {
			setResult(1, data);
			finish();
		}
	}
}
