/*
 * Shows the staff of one department as a list of rows with avatar, name and department name, and
 * each row can dial that person's mobile number. onCreate reads the department ids, the title and
 * the navigation values hh and kind from the launching intent. If the network check passes, it
 * asks the server for the colleagues of deptIdd. The response is parsed in the callback into the
 * shared staffs list and passed through the handler to sucess2, which binds a new StaffAdapter to
 * the list view. The back button and the back key both use hh and kind to decide whether to reopen
 * DeptMent2Activity or just close.
 */
package com.elvevio.jingin.activity;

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
import android.widget.BaseAdapter;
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

public class DeptMent3Activity extends BaseActivity {

	private DisplayImageOptions options;
	private ImageLoader loader;

	private View company3_deptement_return;
	private TextView tv3_dept_company;
	private ListView list5_person_dept;
	private StaffAdapter adapter2;

	private Context mContext;
	private JYBoxApplication jyBoxApplication;
	private UserInfo userInfo;

	private String personId = null;
	private String purl = null;
	private String deptId = null;
	/**
	 * deptIdd is the department whose staff are loaded; deptId and name are only handed back to
	 * DeptMent2Activity when leaving.
	 */
	private String deptIdd = null;
	private String name = null;
	private String hh = null;
	private String kind = null;

	/**
	 * Shared by the server callback and getStaffsData: the parser appends to this list and returns
	 * it, so it must be cleared before each parse.
	 */
	private List<Staff> staffs = new ArrayList<Staff>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (this.getIntent().getExtras() == null) {
			this.finish();
			this.toastMessage("参数有误", Toast.LENGTH_LONG);
		}

		this.setContentView(R.layout.dept3_layout);

		mContext = this;

		jyBoxApplication = JYBoxApplication.getInstance();
		userInfo = jyBoxApplication.getUserInfo();
		personId = String.valueOf(userInfo.getPersonId());
		purl = ApiUtil.url();
		deptIdd = this.getIntent().getStringExtra("deptIdd");
		deptId = this.getIntent().getStringExtra("deptId");
		name = this.getIntent().getStringExtra("name");
		kind = this.getIntent().getStringExtra("kind");

		hh = this.getIntent().getStringExtra("hh");
		LXLog.i("info", "hh3====>>" + hh);

		this.init();
		this.listener();

		if (Utils.verifyNetwork(mContext)) {
			// Loads the staff of deptIdd, not deptId; the result arrives later through the
			// handler.
			this.getData2(personId, deptIdd);
		} else {
			Toast.makeText(mContext, "请设置网络", Toast.LENGTH_SHORT).show();
		}

		// The title is set only when Utils.isNullOrEmpty returns false for it. The same test
		// gates every text and image in this file; a list row clears those it does not fill.
		if (!Utils.isNullOrEmpty(name)) {
			tv3_dept_company.setText(name);
		}

	}

	private void init() {
		loader = ImageLoader.getInstance();
		// A missing or failed avatar shows head3x; loaded bitmaps are cached in memory and on disc
		// and drawn with a rounded corner radius of 150.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.head3x)
				.showImageOnFail(R.drawable.head3x)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(150))
				.build();
		company3_deptement_return = this.findViewById(R.id.company3_deptement_return);
		tv3_dept_company = (TextView) this.findViewById(R.id.tv3_dept_company);
		list5_person_dept = (ListView) this.findViewById(R.id.list5_person_dept);

	}

	private void listener() {
		// 返回事件
		company3_deptement_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same branching as onKeyDown, so keep both in step. The first branch forwards
				// "kind" but not "hh"; the second forwards "hh" but not "kind". When neither is
				// given, the click just closes this screen, as the back key does.
				if (Utils.isNullOrEmpty(hh)) {
					if (!Utils.isNullOrEmpty(kind)) {
						Intent intent = new Intent(mContext,
								DeptMent2Activity.class);
						intent.putExtra("deptId", deptId);
						intent.putExtra("name", name);
						intent.putExtra("kind", kind);
						startActivity(intent);
						DeptMent3Activity.this.finish();

					} else {
						DeptMent3Activity.this.finish();
					}

				} else {
					Intent intent = new Intent(mContext,
							DeptMent2Activity.class);
					intent.putExtra("hh", hh);
					intent.putExtra("deptId", deptId);
					intent.putExtra("name", name);
					startActivity(intent);
					DeptMent3Activity.this.finish();

				}

			}
		});

	}

	// -------------------------------第三层部门-----------------------
	private void getData2(String personId, String deptId) {
		ServerApi serverApi = new ServerApi(mContext);

		serverApi.getColleague2Data(personId, deptId,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LXLog.i("info", "colleague3====>>" + content);

						try {
							// Any result code other than 1 is an error. The server's msg is shown,
							// or the generic failure text when msg is empty or the body is not
							// JSON, and no list is bound.
							if (ServerApi.parseErr(content) != 1) {
								String err;
								try {
									JSONObject jsonObject = new JSONObject(
											content);
									err = jsonObject.getString("msg");

									if (err == null || err.equals("")) {
										err = "获取数据失败";
									}
								} catch (JSONException e) {
									err = "获取数据失败";
									e.printStackTrace();
								}

								Toast.makeText(mContext, err,
										Toast.LENGTH_SHORT).show();

								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

						try {

							// Clearing matters because getStaffsData appends to this same list;
							// without it a second load would show each person twice.
							if (staffs != null) {
								staffs.clear();
							}

							staffs = getStaffsData(content);

							// What 1 routes to sucess2 in handler; the list travels as msg.obj.
							Message msg = handler.obtainMessage(1, staffs);
							handler.sendMessage(msg);

						} catch (Exception e) {
							Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Parses the data array into Staff objects, appends them to the field staffs and returns that
	 * field. A malformed body or a missing data array throws JSONException to the caller. Within
	 * one entry the fields are read in order, and the first failure skips the rest, but the entry
	 * is still added: for an entry without mobile only the name is set, and path and department
	 * name stay unset.
	 */
	private List<Staff> getStaffsData(String content) throws JSONException {

		JSONObject jsonObject = new JSONObject(content);
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
			Staff staff = new Staff();
			try {
				staff.setName(jsonObject2.getString("name"));
				staff.setPhone(jsonObject2.getString("mobile"));

				String path = jsonObject2.getString("photo_path");
				// An empty photo_path or the text null leaves the path unset, so the row falls
				// back to the placeholder avatar.
				if (path != null && !path.equals("") && !path.equals("null")) {
					staff.setPath(path);
				}

				// The nested department object's name becomes the row's second line.
				JSONObject jsonObject3 = jsonObject2.getJSONObject("department");
				if (jsonObject3 != null) {
					staff.setDeptName(jsonObject3.getString("name"));
				}

			} catch (Exception e) {

			}

			staffs.add(staff);
		}

		return staffs;
	}


	/**
	 * Built with no looper argument, so it is bound to the thread that constructs the activity,
	 * the main thread, and sucess2 runs there.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

                sucess2(msg);

				break;
			}
		}
	};

    /**
     * Builds a fresh adapter over the message's list on each load; any exception, including a
     * failed cast, is swallowed and leaves the list view unchanged.
     */
    private void sucess2(Message msg) {

        try {

            List<Staff> staffs = (List<Staff>) msg.obj;
            adapter2 = new StaffAdapter(staffs);
            list5_person_dept.setAdapter(adapter2);
            adapter2.notifyDataSetChanged();

        } catch (Exception e) {

        }
    }

	/**
	 * Keeps the list reference it is given rather than a copy, so the rows reflect that list's
	 * contents each time they are redrawn.
	 */
	public class StaffAdapter extends BaseAdapter {

		private List<Staff> staffs;

		public StaffAdapter(List<Staff> staffs) {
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
	        // Every row reports id 0.
	        return 0;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Reuses a recycled row when one is offered and inflates item_person_lay only
	        // otherwise.
	        if (convertView == null) {
	            convertView = LayoutInflater.from(mContext).inflate(
	                    R.layout.item_person_lay, null);
	        }

	        HeaderView item_personal_photo = (HeaderView) convertView.findViewById(R.id.item_personal_photo);
	        TextView tvf_name = (TextView) convertView.findViewById(R.id.tvf_name);
	        TextView tvf_dept_name = (TextView) convertView.findViewById(R.id.tvf_dept_name);

	        RelativeLayout ry_phone_staff = (RelativeLayout) convertView.findViewById(R.id.ry_phone_staff);

            final Staff staff = staffs.get(position);
            if (!Utils.isNullOrEmpty(staff.getPath())) {
                // Base URL and stored path are joined with no separator, so any slash between them
                // must already be part of one of them.
                String nurl = purl  + staff.getPath();
                loader.displayImage(nurl, item_personal_photo, options);
            } else {
                // Passing null still resets the view, so a recycled row shows the head3x
                // placeholder instead of the previous person's photo.
                loader.displayImage(null, item_personal_photo, options);
            }
            if (!Utils.isNullOrEmpty(staff.getName())) {
                tvf_name.setText(staff.getName());
            } else {
                tvf_name.setText("");
            }

            if (!Utils.isNullOrEmpty(staff.getDeptName())) {
                tvf_dept_name.setText(staff.getDeptName());
            } else {
                tvf_dept_name.setText("");
            }
            //电话点击事件
            ry_phone_staff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The listener is set again on every bind and captures this row's staff, so a
                    // recycled row dials the right person; with an empty phone the tap does
                    // nothing.
                    if (!Utils.isNullOrEmpty(staff.getPhone())) {

                        // ACTION_CALL dials without a confirmation screen.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + staff.getPhone()));
                        startActivity(intent);
                    }
                }
            });
	        return convertView;
	    }
	}

	// 统计Start
	@Override
	protected void onResume() {
		super.onResume();

		// Reports the screen to Umeng analytics; this call and the one in onPause are paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Only the back key is intercepted. When hh and kind are both empty nothing is started and
	    // super handles the key as usual; in the other two cases DeptMent2Activity is started and
	    // this screen finishes before super runs.
	    if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
			if (Utils.isNullOrEmpty(hh)) {
				if (!Utils.isNullOrEmpty(kind)) {
					Intent intent = new Intent(mContext,
							DeptMent2Activity.class);
					intent.putExtra("deptId", deptId);
					intent.putExtra("name", name);
					intent.putExtra("kind", kind);
					startActivity(intent);
					DeptMent3Activity.this.finish();

				}

			} else {
				Intent intent = new Intent(mContext,
						DeptMent2Activity.class);
				intent.putExtra("hh", hh);
				intent.putExtra("deptId", deptId);
				intent.putExtra("name", name);
				startActivity(intent);
				DeptMent3Activity.this.finish();

			}

	    }

	    return super.onKeyDown(keyCode, event);
	}
}
