/*
 * Lists the signed-in user's colleagues and lets the user call one. onCreate reads the hh and kind
 * extras and starts getData. The server reply rebuilds staffs and sets a new StaffAdapter, which
 * renders rows from that same list. The return button and the hardware back key both go through
 * back(), which restarts JingMainActivity. The department button opens DeptMentActivity with hh
 * and kind. Both paths finish this screen.
 */
package com.elvevio.jingin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsalia.SDK.framework.BaseActivity;
import com.galsalia.SDK.http.AsyncHttpResponseHandler;
import com.elvevio.jingin.JingMainActivity;
import com.elvevio.jingin.R;
import com.elvevio.jingin.bean.Staff;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.net.ApiUtil;
import com.elvevio.jingin.net.ServerApi;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.tools.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColleagueActivity extends BaseActivity {
	private ListView listView;
	private List<Staff> staffs = new ArrayList<Staff>();
	/**
	 * Shared by every row: an empty URI or a failed load shows head3x, and bitmaps are drawn with
	 * a 150 px corner radius.
	 */
	private DisplayImageOptions options;
	/**
	 * hh and kind come from the launching intent and either may be null; back() uses kind only
	 * when Utils.isNullOrEmpty flags hh.
	 */
	private String hh = null;
	private String kind = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.colleague_layout);
		hh = getIntent().getStringExtra("hh");
		kind = getIntent().getStringExtra("kind");
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.head3x)
				.showImageOnFail(R.drawable.head3x).cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(150)).build();
		listView = (ListView) findViewById(R.id.colleague_list);
		findViewById(R.id.colleague_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		findViewById(R.id.colleague_dept_btn).setOnClickListener(new View.OnClickListener() {// 部门
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ColleagueActivity.this, DeptMentActivity.class);
				intent.putExtra("hh", hh);
				intent.putExtra("kind", kind);
				startActivity(intent);
				finish();
			}
		});
		// getUserInfo() returns null until login stores the user, so this screen must only open
		// after that.
		getData(String.valueOf(JYBoxApplication.getInstance().getUserInfo().getPersonId()));
	}

	private void getData(String personId) {
		new ServerApi(this).getColleague2Data(personId, "", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				LXLog.i("info", "colleague====>>" + content);
				try {
					// Any parseErr result other than 1 ends the callback silently and leaves the
					// list as it was.
					if (ServerApi.parseErr(content) != 1) {
						return;
					}
					JSONArray jsonArray = new JSONObject(content).getJSONArray("data");
					staffs.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Staff staff = new Staff();
						// Fields are read in order and any missing one jumps to the empty catch,
						// yet the staff is still added; a row without department keeps its name,
						// phone and photo but has no department name.
						try {
							staff.setName(jsonObject.getString("name"));
							staff.setPhone(jsonObject.getString("mobile"));
							String path = jsonObject.getString("photo_path");
							if (!Utils.isNullOrEmpty(path)) {
								staff.setPath(path);
							}
							staff.setDeptName(jsonObject.getJSONObject("department").getString("name"));
						} catch (Exception e) {
						}
						staffs.add(staff);
					}
					listView.setAdapter(new StaffAdapter());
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

	public class StaffAdapter extends BaseAdapter {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled convertView is reused as is, so every child below is rebound on each
				// call.
				convertView = LayoutInflater.from(ColleagueActivity.this).inflate(R.layout.item_person_lay, null);
			}
			ImageView photo = (ImageView) convertView.findViewById(R.id.item_personal_photo);
			TextView tvf_name = (TextView) convertView.findViewById(R.id.tvf_name);
			TextView tvf_dept_name = (TextView) convertView.findViewById(R.id.tvf_dept_name);
			final Staff staff = staffs.get(position);
			// A flagged path passes a null URI so the loader shows the empty-URI image; otherwise
			// the relative path is appended to ApiUtil.url().
			ImageLoader.getInstance().displayImage(
					Utils.isNullOrEmpty(staff.getPath()) ? null : ApiUtil.url() + staff.getPath(), photo, options);
			tvf_name.setText(staff.getName());
			tvf_dept_name.setText(staff.getDeptName());
			// The listener is replaced on every bind so a recycled row calls the staff now at its
			// position, not the one it was first built for.
			convertView.findViewById(R.id.ry_phone_staff).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.isNullOrEmpty(staff.getPhone())) {
						Toast.makeText(ColleagueActivity.this, "暂无电话，无法拨通", Toast.LENGTH_SHORT).show();
					} else {
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which Android allows only with the call-phone permission.
						startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + staff.getPhone())));
					}
				}
			});
			return convertView;
		}
	}

	private void back() {
		Intent intent = new Intent(this, JingMainActivity.class);
		// For example, opened from FragmentManer with kind 04 and no hh, the main screen restarts
		// with type 04.
		intent.putExtra("type", Utils.isNullOrEmpty(hh) ? kind : hh);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through back(), so the main screen is restarted rather than
		// popped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
