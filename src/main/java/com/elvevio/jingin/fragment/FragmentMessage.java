/*
 * Shows the messages home screen: buttons that open server pages in WebViewActivity, buttons that
 * jump to other activities, badge counts for pending items, and a bar that rotates through
 * bid-news entries. onCreateView binds the views, registers messageHandler in
 * AppContext.handlerMap under "messageActivity" (onDestroy removes it), builds the login redirect
 * URL and starts two requests. loadGood2News fills goods and posts the result to handler, and
 * queryMsgCount posts the counts to goodNewsHandler. Network callbacks and the rotation thread
 * only send messages, and the Handlers update views on the thread they were created on. Each
 * onResume starts a SwitchImageThread that asks for a page change every 5 s, and onPause stops it.
 */
package com.elvevio.jingin.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galsalia.SDK.http.AsyncHttpResponseHandler;
import com.elvevio.jingin.R;
import com.elvevio.jingin.activity.ColleagueActivity;
import com.elvevio.jingin.activity.WebViewActivity;
import com.elvevio.jingin.bean.Good;
import com.elvevio.jingin.center.PersonCenterActivity;
import com.elvevio.jingin.context.AppContext;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.net.ServerApi;
import com.elvevio.jingin.tools.LXLog;
import com.elvevio.jingin.tools.Utils;
import com.elvevio.jingin.util.HttpAsyncUtil;
import com.elvevio.jingin.util.HttpClientUtil;
import com.elvevio.jingin.widget.ImageViewPager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMessage extends Fragment implements ViewPager.OnPageChangeListener {
	private String serviceAddress = null;// 服务地址
	private String url = null;// webview 加载的URL
	private List<String> goodNewList = null;// 新闻ArrayList集合
	private List<TextView> textList;// 文本集合
	/**
	 * Real index of the selected news text: the pager position modulo textList.size().
	 */
	private int preEnablePositon = 0;
	private boolean isStop = false;
	private long delayMillis = 2000;
	private View auditPersonBtn;// 待审人员按扭
	private View approvalmsgBtn;// 待审批消息按扭
	private View sysmessageBtn;// 消息

	private ImageButton personCenterBtn;// 个人中心按扭和返回按扭
	private JYBoxApplication jyBoxApplication;
	private UserInfo userInfo;// 用户对象
	private String personId = null;// 用户id
	private LinearLayout gooodNewsBar;
	// 轮播的控件
	private Timer iTimer;
	/**
	 * Index of the page the rotation shows next. The rotation thread increments and wraps it, the
	 * onPageSelected listener set in onCreateView overwrites it, and handler case 17 reads it.
	 */
	private int imagepager = 0;
	private ImageViewPager tvp;
	/**
	 * Starts as an empty list, so the rotation thread can call goods.size() before any news
	 * arrives. With size 0 the wrap test is imagepager > -1, so the index stays 0.
	 */
	private List<Good> goods = new ArrayList<Good>();
	/**
	 * True only between onResume and onPause. The rotation loop checks it once per pass, so a
	 * paused thread exits after at most one 5 s sleep.
	 */
	private boolean isRun = false;
	/**
	 * Each onResume replaces this reference. An older thread that is still sleeping then fails the
	 * switchImageThread == this test and exits, so a quick pause and resume never leaves two
	 * threads posting page changes.
	 */
	private volatile SwitchImageThread switchImageThread;// 只有最近一次onResume启动的线程轮播
	private ImageButton listWorkMateBtn;// 管理同事界面;
	private TextView messageApplyText, approvalmessageCountText, textView;

	/**
	 * Message codes: 1 carries the goods list for inData, 2 hides the news bar, and 17 moves the
	 * pager to imagepager.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				inData(msg);
				break;
			case 2:
				// 数据为空隐藏消息bar；
				gooodNewsBar.setVisibility(View.GONE);
				break;
			case 17:// 切换轮播页
				if (tvp != null) {
					tvp.setCurrentItem(imagepager);
				}
				break;
			}
		}

	};

	/**
	 * Codes 2 and 4 carry an error string in obj, shown as a centred long toast. Code 3 carries
	 * both pending counts in its data Bundle.
	 */
	Handler goodNewsHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:// 返回的数据有问题，请检查网络然后重试
			case 4:
				String error = (String) msg.obj;
				Toast netErrortoast = Toast.makeText(getActivity()
						.getApplicationContext(), error, Toast.LENGTH_LONG);
				netErrortoast.setGravity(Gravity.CENTER, 0, 0);
				netErrortoast.show();
				break;
			case 3:
				Bundle bundle = msg.getData();
				int noApprovalCount = bundle.getInt("noApprovalCount");
				int noDealJoinApplyCount = bundle
						.getInt("noDealJoinApplyCount");
				// A badge is set and made visible only for a positive count. A zero count does not
				// hide a badge that is already showing.
				if (noDealJoinApplyCount > 0) {
					messageApplyText.setText(Integer
							.toString(noDealJoinApplyCount));
					messageApplyText.setVisibility(View.VISIBLE);
				}
				if (noApprovalCount > 0) {
					// 未处理的待审数量
					approvalmessageCountText.setText(Integer
							.toString(noApprovalCount));
					approvalmessageCountText.setVisibility(View.VISIBLE);
				}

				break;
			}
		}
	};
	/**
	 * Registered globally so other code can push a count. obj must be a non-null Integer, because
	 * it is cast and unboxed.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int count = 0;
			if (msg.what == 1) {
				count = (Integer) msg.obj;
				textView.setText(Integer.toString(count));
			}
		}

	};

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so the layout_* attributes of the root element in the XML are
		// not applied.
		View v = inflater.inflate(R.layout.activity_message, null);

		// 初始化资源
		init(v);

		// 绑定handler
		AppContext.handlerMap.put("messageActivity", messageHandler);
		// 获取全局Application
		jyBoxApplication = JYBoxApplication.getInstance();
		// 从全局变量获取service地址
		serviceAddress = jyBoxApplication.getServiceAddress();
		// 获得用户信息
		userInfo = jyBoxApplication.getUserInfo();
		// Requires a stored UserInfo. If the user object is null this line throws
		// NullPointerException.
		personId = String.valueOf(userInfo.getPersonId());

		// Base redirect URL for the server pages. Each button appends "&url=<page path>" so the
		// server opens that page for this account.
		url = "http://" + serviceAddress
				+ "/mobile/appRedirect.htm?account=" + userInfo.getAccount()
				+ "&mobile=" + userInfo.getMobile() + "&password="
				+ userInfo.getPassword();
		listener();
		// 设置显示隐藏按扭
		if (userInfo.getAdmin().equals("0")) {
			auditPersonBtn.setVisibility(View.VISIBLE);
		} else if (userInfo.getAdmin().equals("1")) {

			auditPersonBtn.setVisibility(View.GONE);
		}
		// Both requests run asynchronously, so the news bar and the badges can fill in either
		// order.
		loadGood2News(personId);

		queryMsgCount();
		// Keeps the rotation in step with manual swipes. It records the selected page and drops
		// any queued 17, so an auto-switch already in the queue cannot jump back.
		tvp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				imagepager = position;
				handler.removeMessages(17);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		return v;
	}

	public void onResume() {
		super.onResume();
		// Must be set before the thread starts, or the loop condition fails at once and the thread
		// ends immediately.
		isRun = true;
		// 自动播放功能
		switchImageThread = new SwitchImageThread();
		switchImageThread.start();
	};

	public void onPause() {
		super.onPause();
		isRun = false;
	}

	/**
	 * 初始化界面资源
	 * 
	 * @param v
	 *            根视图
	 */
	private void init(View v) {
		tvp = (ImageViewPager) v.findViewById(R.id.tvp);
		// Same view ID as approvalmessageCountText below, so messageHandler and goodNewsHandler
		// code 3 both write to one badge.
		textView = (TextView) v.findViewById(R.id.approvalmessage_count);
		auditPersonBtn = v.findViewById(R.id.auditPerson_btn);
		sysmessageBtn = v.findViewById(R.id.sysmessage_btn);
		approvalmsgBtn = v.findViewById(R.id.approval_msg_btn);
		personCenterBtn = (ImageButton) v.findViewById(R.id.person_center_btn);
		listWorkMateBtn = (ImageButton) v
				.findViewById(R.id.msg_listWorkMate_btn);
		gooodNewsBar = (LinearLayout) v.findViewById(R.id.good_news_bar);
		messageApplyText = (TextView) v.findViewById(R.id.message_apply);
		approvalmessageCountText = (TextView) v
				.findViewById(R.id.approvalmessage_count);
	}

	/**
	 * 监听函数
	 */
	private void listener() {
		// The three web buttons share url and differ only in the page path they append.
		auditPersonBtn.setOnClickListener(new View.OnClickListener() {// 待审人员点击事件
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								WebViewActivity.class);
						intent.putExtra("url", url
								+ "&url=member/auditPersonList.htm");
						startActivity(intent);
					}
				});
		sysmessageBtn.setOnClickListener(new View.OnClickListener() {// 系统消息
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								WebViewActivity.class);
						intent.putExtra("url", url
								+ "&url=member/listMessage.htm");
						startActivity(intent);
					}
				});
		approvalmsgBtn.setOnClickListener(new View.OnClickListener() {// 待审批消息
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								WebViewActivity.class);
						intent.putExtra("url", url
								+ "&url=approval/listMobileNoApproval.htm");
						startActivity(intent);
					}
				});
		// 设置个人中心按钮
		personCenterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PersonCenterActivity.class);
				intent.putExtra("kind", "01");
				startActivity(intent);
				// Finishes the host activity after starting the next one, so Back does not return
				// to this screen.
				getActivity().finish();
			}
		});

		listWorkMateBtn.setOnClickListener(new View.OnClickListener() {// 同事消息
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ColleagueActivity.class);
						intent.putExtra("hh", "02");
						startActivity(intent);
						// Same pattern as the personal-centre button: the host activity is closed
						// once ColleagueActivity is launched.
						getActivity().finish();
					}
				});

	}

	/**
	 * 获取到最近中标新闻的APP端接口 /app/getBidProjects.htm
	 */
	private void loadGoodNews() {
		// Makes a blocking request on a new thread and reports through goodNewsHandler. Status 1
		// rebuilds goodNewList and sends what=1. Status 0 sends what=1 without touching the list.
		// Any other status sends 2 with the server's msg. Any exception sends 2 with a fixed text.
		new Thread(new Runnable() {
			public void run() {
				// 获取UserInfo
				final UserInfo userInfo = jyBoxApplication.getUserInfo();
				String serviceAddress = jyBoxApplication.getServiceAddress();
				// 请求服务器数据的URL
				String url = "http://" + serviceAddress
						+ "/app/getBidProjects.htm?" + 
						"personId=" + userInfo.getPersonId() + "&keyCode="
						+ "YOUR_KEY_CODE";
				// Obtained before the try, so the catch block can reuse and send the same message.
				Message msg = goodNewsHandler.obtainMessage();

				try {
					// 获取数据
					String result = HttpClientUtil.sendRequest(url);
					JSONObject resultMap = new JSONObject(result);
					int status = resultMap.getInt("status");
					String error = resultMap.getString("msg");
					if (status == 1) { // 返回的数据状态正常，无错误
						msg.what = 1;
						goodNewList = new ArrayList<String>();

						JSONArray list = resultMap.getJSONArray("data");
						// 判断list是否为空
						if (list != null && list.length() > 0) {
							// 遍历list集合
							for (int i = 0; i < list.length(); i++) {
								JSONObject map = (JSONObject) list.get(i);
								// 获得项目名称
								String name = map.getString("name");
								// 项目名称超过10个字符时截断
								if (name.length() > 10) {
									name = name.substring(0, 10) + "...";
								}

								String bidcost = map.getString("bidCost");
								// A literal "null" text becomes empty, so the entry then reads as
								// the name, the price label and "元" with no number.
								if (bidcost.equals("null")) {
									bidcost = "";
								}
								String goodNews = name + "中标价格："
										+ (bidcost == null ? "" : bidcost) + "元";
								goodNewList.add(goodNews);
							}
						}

					} else if (status == 0) {// 返回的status为0说明返回的数据不存在或异常,屏蔽跑马灯效果
						msg.what = 1;

					} else {// 返回的status为其他状态码说明服务器连接有异常
						msg.what = 2;
						msg.obj = error;
					}
					msg.sendToTarget();

				} catch (Exception e) {
					msg.what = 2;
					msg.obj = "系统异常";
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * 中标新闻文本的循环适配器
	 * 
	 */
	class GoodNewsAdapter extends PagerAdapter {
		// 加载界面时加载对应的文本框
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Maps a virtual position onto a real text. With 3 texts, position 7 gives index 1.
			// The sign check only matters for negative positions.
			int newPositon = position % textList.size();
			if (newPositon < 0) {
				newPositon = newPositon + textList.size();
			}
			TextView view = textList.get(newPositon);
			view.setTag(newPositon);
			// The same TextView instances are reused for many virtual positions, so a view can
			// still be attached to the pager and must be detached before it is added again.
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewPager parent = (ViewPager) vp;
				parent.removeView(view);
			}
			container.addView(view);
			return view;
		}

		// 抛弃不需要的列表项
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(textList.get(position % textList.size()));
		}

		@Override
		public int getCount() {

			// With more than one text the pager reports Integer.MAX_VALUE pages, so it can scroll
			// without end. With one text it reports a single page.
			return textList.size() > 1 ? Integer.MAX_VALUE : 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * 初始化中标新闻文本控件
	 */
	private void initGoodNewsView() {
		// Requires goodNewList to be non-null and the fragment to be attached, because it uses
		// getActivity() and getResources().
		textList = new ArrayList<TextView>();
		for (String str : goodNewList) {
			TextView t = new TextView(getActivity());
			Resources res = getResources();
			t.setGravity(Gravity.CENTER);
			t.setTextColor(res.getColor(R.color.white));
			t.setTextSize(12);
			t.setText(str);
			textList.add(t);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// 记录当前位置
		preEnablePositon = position % textList.size();

	}

	/**
	 * Unregisters the global handler before destruction, so later senders can no longer reach this
	 * fragment's views.
	 */
	@Override
	public void onDestroy() {
		AppContext.handlerMap.remove("messageActivity");
		super.onDestroy();
	}

	private void startPoll() {
		iTimer = new Timer();
		iTimer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0, 5000);
	}

	/**
	 * 查询消息数量实现类
	 */
	private void queryMsgCount() {

		// 获取服务端接口
		UserInfo userInfo = jyBoxApplication.getUserInfo();
		String serviceAddress = jyBoxApplication.getServiceAddress();
		String keyCode = jyBoxApplication.getKeyCode();
		// Sends an asynchronous GET with person_id and keyCode. The parsed result is passed on
		// through goodNewsHandler.
		String url = "http://" + serviceAddress + "/app/getIndexCount.htm";

		RequestParams params = new RequestParams();
		params.put("person_id", userInfo.getPersonId());
		params.put("keyCode", keyCode);
		HttpAsyncUtil.get(url, params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject response) {
				try {
					int status = response.getInt("status");
					String error = response.getString("msg");
					Message msg = goodNewsHandler.obtainMessage();
					// Status 1 sends code 3 with both counts in a Bundle. Any other status sends
					// code 4 with the server's msg. A missing JSON field is only logged, and no
					// message is sent.
					if (status == 1) { // status 结果返回正常时获取数据
						msg.what = 3;
						JSONObject dataMap = response.getJSONObject("data");
						int noApprovalCount = dataMap.getInt("noApprovalCount");
						int noDealJoinApplyCount = dataMap
								.getInt("noDealJoinApplyCount");
						Bundle bundle = new Bundle();
						bundle.putInt("noApprovalCount", noApprovalCount);
						bundle.putInt("noDealJoinApplyCount",
								noDealJoinApplyCount);
						msg.setData(bundle);

					} else {// 返回的status为其他状态码说明服务器连接有异常
						msg.what = 4;
						msg.obj = error;
					}
					msg.sendToTarget();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Success with a valid result refills goods and sends code 1, or code 2 if the list is empty.
	 * An error status, a parse failure or a transport failure only logs, and leaves the bar as the
	 * layout shows it.
	 */
	private void loadGood2News(String personId) {
		ServerApi serverApi = new ServerApi(getActivity());
		serverApi.getNewsData(personId, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				LXLog.i("info", "qqqq1111111====>>");
			}

			@Override
			public void onFinish() {
				LXLog.i("info", "qqqq22222222222====>>");
			}

			@Override
			public void onSuccess(int statusCode, String content) {// 返回数据

				LXLog.i("info", "qqqq333333333====>>");
				LXLog.i("info", "newssssssss====>>" + content);
				try {
					// A result that parseErr does not rate as 1 is dropped here. The msg field is
					// read but not shown.
					if (ServerApi.parseErr(content) != 1) {
						try {
							// 解析对象
							JSONObject jsonObject = new JSONObject(content);
							jsonObject.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}
				try {
					if (goods != null) {
						// getGoodsData appends to this same goods list and returns it. Clearing
						// first stops a reload from duplicating entries, and the rotation thread
						// keeps reading the same list object.
						goods.clear();
					}
					goods = getGoodsData(content);

					if (goods == null || goods.size() == 0) {
						Message msg = handler.obtainMessage(2, null);
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage(1, goods);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// A parse failure at any point hides the bar through code 2. Entries parsed
					// before the failure stay in goods.
					handler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LXLog.i("info", "qqqq4444444444====>>");
				// The error text comes from the body's msg, or from a fixed fallback. It is only
				// logged and never shown to the user.
				String err;
				try {
					JSONObject jsonObject = new JSONObject(content);
					err = jsonObject.getString("msg");
					if (err == null || err.equals("")) {
						err = "获取数据失败";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					err = "获取数据失败";
				}

				LXLog.i("info", "err====>>" + err);

			}
		});
	}

	/**
	 * Builds one Good per element of "data", with the text from "name" and the code from
	 * "bidCost". A missing key leaves that field unset but still adds the Good. A missing or
	 * non-array "data" throws to the caller.
	 */
	private List<Good> getGoodsData(String content) throws JSONException {
		JSONObject data = new JSONObject(content);
		JSONArray jsonArray = data.getJSONArray("data");

		Good good;
		JSONObject jsonObject;
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = (JSONObject) jsonArray.get(i);

			good = new Good();
			try {
				good.setText(jsonObject.getString("name"));

				good.setCode(jsonObject.getString("bidCost"));
			} catch (Exception e) {
			}

			goods.add(good);

		}
		return goods;
	}

	/**
	 * 填充数据和设置事件
	 * 
	 * @param msg
	 */
	private void inData(Message msg) {
		// Shows the bar, then attaches a fresh adapter over the delivered list.
		gooodNewsBar.setVisibility(View.VISIBLE);
		try {
			List<Good> goods = (List<Good>) msg.obj;
			adapter = new TouchImageAdapter(goods);
			tvp.setAdapter(adapter);
			// Replaces the listener set in onCreateView. From this point a selected page no longer
			// updates imagepager and no longer removes queued 17 messages.
			tvp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					setCurView(position);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});

			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Ignores positions outside the goods list, so only valid pages are selected.
	 */
	private void setCurView(int position) {

		if (position < 0 || position >= goods.size()) {
			return;
		} else {
			tvp.setCurrentItem(position);
		}

	}

	/**
	 * 自动轮播的线程
	 * 
	 */
	class SwitchImageThread extends Thread {
		public SwitchImageThread() {

		}

		public void run() {
			super.run();
			// Each pass first posts 17 to show the current page, then sleeps 5 s, then advances.
			// With 3 goods, an imagepager of 2 becomes 3, which is greater than 2, so it wraps to
			// 0.
			while (isRun && switchImageThread == this) {
				handler.sendEmptyMessage(17);
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				imagepager++;
				if (imagepager > goods.size() - 1) {
					imagepager = 0;
				}

			}
		}
	}

	private TouchImageAdapter adapter;

	class TouchImageAdapter extends PagerAdapter {

		/**
		 * Refers to the list passed in, which is the fragment's goods list itself.
		 */
		List<Good> goods;

		public TouchImageAdapter(List<Good> goods) {
			this.goods = goods;
		}

		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			TextView view = new TextView(container.getContext());
			Good good = goods.get(position);
			if (!Utils.isNullOrEmpty(good.getText())) {
				DecimalFormat df = new DecimalFormat("0.00");
				if (Utils.isNullOrEmpty(good.getCode())) {
					view.setText(good.getText());
				} else {
					// The code is parsed as a float and formatted to two decimals, so "1234.5" is
					// shown as "1234.50". A non-numeric code throws NumberFormatException.
					view.setText(good.getText()
							+ "  "
							+ df.format(Float.parseFloat(good.getCode())));
				}

				view.setTextColor(Color.rgb(0xff, 0xfb, 0xf0)); // 文本文字颜色
				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				view.setGravity(Gravity.CENTER);
				view.setTextSize(14); // 文本文字大小
				// Fades the text in from 10% to full opacity over 1.5 s each time a page is
				// created.
				AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
				AnimationSet as = new AnimationSet(true);
				as.addAnimation(aa);
				as.setDuration(1500L); // 设置执行时间
				view.setAnimation(as);
			}

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
