/*
 * Runs a message hub screen whose buttons open WebViewActivity pages, and which fills a scrolling
 * news ticker and count badges from the service. Every button shares one redirect URL that carries
 * the user's account, mobile and password. loadGoodNews and queryMsgCount each run a background
 * thread that posts its result to goodNewsHandler on the main thread, and the handler builds the
 * ticker, fills the badges or toasts an error. Once the ticker exists, a poll thread advances the
 * ViewPager every two seconds until onDestroy sets isStop. While the activity lives,
 * messageHandler is kept in AppContext.handlerMap under "messageActivity", so a holder of that map
 * can post an approval count.
 */
package com.elvevio.jingin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevio.jingin.R;
import com.elvevio.jingin.context.ActivityManager;
import com.elvevio.jingin.context.AppContext;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.util.HttpClientUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	public static final String TAG = MessageActivity.class.getSimpleName();
	private JYBoxApplication jyBoxApplication;

	private ViewPager viewPager;
	private List<TextView> textList;
	private int preEnablePositon = 0;
	/**
	 * Written on the UI thread in onDestroy and read by the poll thread, so it is volatile to make
	 * the stop visible to the loop.
	 */
	private volatile boolean isStop = false;
	/**
	 * Stays null until loadGoodNews gets status 1; the handler treats null and empty the same and
	 * hides the bar.
	 */
	private List<String> goodNewList = null;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Codes: 1 means
	 * the ticker data is ready, 2 and 4 carry an error string in obj, and 3 carries the counts in
	 * the data bundle.
	 */
	Handler goodNewsHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				View gooodNewsBar = MessageActivity.this.findViewById(R.id.good_news_bar);
				// Status 0 from loadGoodNews also lands here with goodNewList untouched, so on
				// first load the bar stays hidden.
				if (goodNewList == null || goodNewList.size() == 0) {
					gooodNewsBar.setVisibility(View.GONE);
				} else {
					gooodNewsBar.setVisibility(View.VISIBLE);
					initGoodNewsView();
					// The poll starts only after initGoodNewsView has set viewPager and its
					// adapter, because the poll thread reads viewPager.
					startPoll();
				}
				break;
			case 2:
			case 4:
				String error = (String) msg.obj;
				Toast netErrortoast = Toast.makeText(getApplicationContext(),
						error, Toast.LENGTH_LONG);
				netErrortoast.setGravity(Gravity.CENTER, 0, 0);
				netErrortoast.show();
				break;
			case 3:
				Bundle bundle = msg.getData();
				int noApprovalCount = bundle.getInt("noApprovalCount");
				int noDealJoinApplyCount = bundle.getInt("noDealJoinApplyCount");
				// A badge is only revealed for a positive count; zero leaves it with the
				// visibility set by the layout.
				if (noDealJoinApplyCount > 0) {
					TextView messageApplyText = (TextView) MessageActivity.this.findViewById(R.id.message_apply);
					messageApplyText.setText(Integer.toString(noDealJoinApplyCount));
					messageApplyText.setVisibility(View.VISIBLE);
				}
				if (noApprovalCount > 0) {
					TextView approvalmessageCountText = (TextView) MessageActivity.this.findViewById(R.id.approvalmessage_count);
					approvalmessageCountText.setText(Integer.toString(noApprovalCount));
					approvalmessageCountText.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	/**
	 * Expects obj to be an Integer. It overwrites the approval badge text but does not change its
	 * visibility.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				TextView textView = (TextView) MessageActivity.this.findViewById(R.id.approvalmessage_count);
				int count = (Integer)msg.obj;
				textView.setText(Integer.toString(count));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		
		// Removed again in onDestroy, so the map only holds this handler while the activity
		// exists.
		AppContext.handlerMap.put("messageActivity", messageHandler);

		// 先隐藏
		findViewById(R.id.good_news_bar).setVisibility(View.GONE);
		
		jyBoxApplication = JYBoxApplication.getInstance();
		final String serviceAddress = jyBoxApplication.getServiceAddress();
		UserInfo userInfo = jyBoxApplication.getUserInfo();
		 
		// Each button appends its own target page, e.g. url + "&url=member/center.htm" for the
		// person center.
		final String url = "http://"+serviceAddress+"/mobile/appRedirect.htm?account="
				+ userInfo.getAccount()
				+ "&mobile="
				+ userInfo.getMobile()
				+ "&password=" + userInfo.getPassword();
		
		View auditPersonBtn = findViewById(R.id.auditPerson_btn);
		auditPersonBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this,WebViewActivity.class);
				intent.putExtra("url", url + "&url=member/auditPersonList.htm");
				MessageActivity.this.startActivity(intent);
			}
		});
		View sysmessageBtn = findViewById(R.id.sysmessage_btn);
		sysmessageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this,WebViewActivity.class);
				intent.putExtra("url", url + "&url=member/listMessage.htm");
				MessageActivity.this.startActivity(intent);
			}
		});
		View approvalmsgBtn = findViewById(R.id.approval_msg_btn);
		approvalmsgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this,WebViewActivity.class);
				intent.putExtra("url", url + "&url=approval/listMobileNoApproval.htm");
				MessageActivity.this.startActivity(intent);
			}
		});
		
		ImageButton personCenterBtn = (ImageButton) findViewById(R.id.person_center_btn);
		personCenterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this,WebViewActivity.class);
				intent.putExtra("url", url + "&url=member/center.htm");
				MessageActivity.this.startActivity(intent);
			}
		});
		
		//同事
		ImageButton listWorkMateBtn = (ImageButton) findViewById(R.id.msg_listWorkMate_btn);
		listWorkMateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this,WebViewActivity.class);
				intent.putExtra("url", url + "&url=member/listWorkMate.htm");
				MessageActivity.this.startActivity(intent);
			}
		});
		
		// Both requests run at once, so their replies can reach goodNewsHandler in either order;
		// each one is handled on its own by its what code.
		loadGoodNews();
		queryMsgCount();
		ActivityManager.getInstance().addActivity(this);
	}

	/**
	 * Each call starts a new thread. With more than one item, getCount is Integer.MAX_VALUE, so
	 * stepping by one page keeps moving forward while the modulo in the adapter cycles the texts,
	 * e.g. with 3 items the pages show 1, 2, 0, 1, ...
	 */
	private void startPoll() {
		Thread myThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!isStop) {
					// Sleeping before the first step keeps the starting item on screen for two
					// seconds.
					SystemClock.sleep(2000);
					// ViewPager may only be changed on the UI thread, so each step is posted
					// there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int newindex = viewPager.getCurrentItem() + 1;
							Log.e(TAG, "aaaa" + newindex);
							viewPager.setCurrentItem(newindex);
						}
					});
				}
			}
		});
		myThread.start();
	}
	
	// 消息数量查询核心代码块
	private void queryMsgCount() {
		// The counts come back from HttpClientUtil.toMap as Double, as the casts here require, and
		// intValue truncates them, e.g. 3.0 becomes 3.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserInfo userInfo = jyBoxApplication.getUserInfo();
				String serviceAddress = jyBoxApplication.getServiceAddress();
				String keyCode = jyBoxApplication.getKeyCode();
				String url = "http://" + serviceAddress
						+ "/app/getIndexCount.htm?person_id="
						+ userInfo.getPersonId() + "&keyCode="
						+ keyCode;
				// Obtained before the try so that both the success path and the catch block send
				// this same message.
				Message msg = goodNewsHandler.obtainMessage();
				try {
					String result = HttpClientUtil.sendRequest(url);
					Map<String, Object> resultMap = HttpClientUtil
							.toMap(result);
					// If status is missing, unboxing null throws and the catch reports what=4.
					double status = (Double) resultMap.get("status");
					String error = (String) resultMap.get("msg");
					if (status == 1) {
						msg.what = 3;
						Map<String, Object> dataMap = (Map<String, Object>) resultMap.get("data");
						Double noApprovalCount = (Double) dataMap.get("noApprovalCount");
						Double noDealJoinApplyCount = (Double) dataMap.get("noDealJoinApplyCount");
						Bundle bundle = new Bundle();
						bundle.putInt("noApprovalCount", noApprovalCount.intValue());
						bundle.putInt("noDealJoinApplyCount", noDealJoinApplyCount.intValue());
						msg.setData(bundle);
					} else {
						msg.what = 4;
						msg.obj = error;
					}
					msg.sendToTarget();
				} catch (Exception e) {
					msg.what = 4;
					msg.obj = "系统异常";
					msg.sendToTarget();
					Log.e(TAG, String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}
	
	// bidList的查询核心代码
	private void loadGoodNews() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserInfo userInfo = jyBoxApplication.getUserInfo();
				String serviceAddress = jyBoxApplication.getServiceAddress();
				String url = "http://" + serviceAddress
						+ "/app/getBidProjects.htm?personId="
						+ userInfo.getPersonId()
						+ "&keyCode=YOUR_KEY_CODE";
				Message msg = goodNewsHandler.obtainMessage();
				try {
					String result = HttpClientUtil.sendRequest(url);
					JSONObject resultMap = new JSONObject(result);
					// getInt throws JSONException when the key is missing, and the catch turns it
					// into what=2.
					int status = resultMap.getInt("status");
					
					String error = resultMap.getString("msg");
					if (status == 1) {
						msg.what = 1;
						// Assigned before sendToTarget, so the list is complete by the time the
						// handler reads it on the main thread.
						goodNewList = new ArrayList<String>();
						JSONArray list = resultMap.getJSONArray("data");
						if (list != null && list.length() > 0) {
							for (int i = 0; i < list.length(); i++) {
								JSONObject map = (JSONObject) list.get(i);
								String name = map.getString("name");
								// Long names are shortened, e.g. a 12-character name becomes its
								// first 10 characters plus "...".
								if (name.length() > 10) {
									name = name.substring(0, 10) + "...";
								}
								String bidcost = map.getString("bidCost");
								// For a JSON null, getString returns the text "null", so the price
								// is blanked instead of showing that word.
								if (bidcost.equals("null")) {				
									bidcost = "";
								}
								String goodNews = name + "中标价格：" + bidcost + "元";
								goodNewList.add(goodNews);
							}
						}
					} else if (status == 0) {
						// Sends what=1 without touching goodNewList, so the handler hides the bar
						// when the list is still null.
						msg.what = 1;
					} else {
						// Any other status sends the server's msg text, which the handler shows as
						// a toast.
						msg.what = 2;
						msg.obj = error;
					}
					msg.sendToTarget();
				} catch (Exception e) {
					Log.e(TAG, "an error occured when collect crash info", e);
					msg.what = 2;
					msg.obj = "系统异常";
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Builds one styled TextView per news string; the adapter reuses these same views for every
	 * page position.
	 */
	private void initGoodNewsView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		textList = new ArrayList<TextView>();
		for (String text : goodNewList) {
			TextView textView = new TextView(this);
			Resources resources = getResources();
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(resources.getColor(R.color.white));
			textView.setTextSize(12f);
			textView.setText(text);
			textList.add(textView);
		}
		GoodNewsAdapter goodNewsAdapter = new GoodNewsAdapter();
		viewPager.setAdapter(goodNewsAdapter);
		viewPager.setOnPageChangeListener(this);
		// This is only reached with a non-empty list, so the modulo never divides by zero.
		// Example: 3 items gives 2147483647 % 3 = 1, so entry 1 shows first.
		int index = Integer.MAX_VALUE % textList.size();
		viewPager.setCurrentItem(index);
	}

	class GoodNewsAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the shared TextView that is mapped to this position by the same modulo that
			// instantiateItem uses.
			container.removeView(textList.get(position % textList.size()));
			
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 为了让无限的往左或右滑动，我们会把position数字无穷大
			int i = position % textList.size();
			// Example: position -1 with 3 items gives -1, which is corrected to 2.
			if (i < 0) {
				// 这个是让 i 永远是正整数
				i = i + textList.size();
			}
			View view = textList.get(i);
			view.setTag(i);
			// 去掉一个问题，viewPager的view的问题
			ViewParent vp = view.getParent();
			// A view can have only one parent, and addView throws if the reused TextView is still
			// attached, so it is detached first.
			if (vp != null) {
				ViewPager pager = (ViewPager) vp;
				pager.removeView(view);
			}
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public int getCount() {
			// A single item gets one page, so it cannot scroll; more items get Integer.MAX_VALUE
			// pages so that scrolling can continue.
			return textList.size() > 1 ? Integer.MAX_VALUE : 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the key, so comparing identity is enough.
			return arg0 == arg1;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	protected void onDestroy() {
		// The poll thread sees the flag after its current sleep and exits its loop.
		isStop = true;
		AppContext.handlerMap.remove("messageActivity");
		super.onDestroy();
	}
	
	@Override
	public void onPageSelected(int position) {
		// This only fires once an adapter is set, which happens only when textList is non-empty.
		preEnablePositon = position % textList.size();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed by returning true. The activity closes only through the
			// dialog's exit button.
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			Window window = alertDialog.getWindow();
			// The content is replaced after show(), once the dialog window has been created.
			window.setContentView(R.layout.dialog_exit2);
			TextView tv_hint = (TextView) window.findViewById(R.id.tv_hint2);
			Button bt_exit = (Button) window.findViewById(R.id.bt_exit2);
			Button bt_cancel = (Button) window.findViewById(R.id.bt_cancel2);
			tv_hint.setText("确定离开？");
			bt_exit.setText("确定");
			bt_cancel.setText("取消");
			bt_exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					MessageActivity.this.finish();
				}
			});
			bt_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics agent records this
		// screen's session.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
