/*
 * Drives the main screen and the screens reached from it against the stub server, logging in as
 * the manager 13800000001 or as the member 13800000002. The tests switch tabs with the radio
 * buttons and read lists through their adapters. They follow each started intent with next() and
 * pass activity results back by hand with receiveResult. The helpers texts, rows and count turn
 * views into plain text and row counts. scroll, filter and call reproduce a user's gestures on the
 * credentials and staff lists. A test waits wherever a server answer has to arrive, and otherwise
 * it idles the main looper.
 */
package com.elvevio.jingin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.elvevio.jingin.activity.ColleagueActivity;
import com.elvevio.jingin.activity.CredentialsActivity;
import com.elvevio.jingin.activity.CredentialsDetailActivity;
import com.elvevio.jingin.activity.CredentialsFilterActivity;
import com.elvevio.jingin.activity.CredentialsTypeActivity;
import com.elvevio.jingin.activity.DeptMent2Activity;
import com.elvevio.jingin.activity.DeptMent3Activity;
import com.elvevio.jingin.activity.DeptMentActivity;
import com.elvevio.jingin.activity.MessageActivity;
import com.elvevio.jingin.activity.ModifyActivity;
import com.elvevio.jingin.activity.WebViewActivity;
import com.elvevio.jingin.bean.Staff;
import com.elvevio.jingin.center.PersonCenterActivity;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.service.GeoService;
import com.elvevio.jingin.ui.Element;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;


/** Main screen, home tab, credentials, colleagues, me and person centre. */
public class HomeJobsTest extends E2E {

	/**
	 * Every login here uses the account demo and requires the login screen to open
	 * JingMainActivity.
	 */
	private static JingMainActivity login(String mobile, String password) {
		return next(login("demo", mobile, password), JingMainActivity.class);
	}

	/** Every text under v, in order, one line each. */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/**
	 * Each row is built fresh with getView and no recycled view, so the text does not depend on
	 * what the ListView has laid out. Footer rows are left out through count.
	 */
	private static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < count(list); i++) {
			b.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return b.toString();
	}

	private static int count(ListView list) {
		// -1 means no adapter yet, which keeps "not loaded" apart from a loaded empty list (0).
		// Subtracting the footers leaves only the data rows.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static void tap(ListView list, int position) {
		// Children exist only after the items are laid out. The position is used as the child
		// index, so this holds only while the list is scrolled to the top.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/** The tab's view the main screen shows. */
	private static View shown(Activity main) {
		// Idling first lets a pending tab switch take effect. The method fails if two children are
		// visible and returns null if none is.
		idle();
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.activity_amin_frame);
		View shown = null;
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertNull("two tabs shown", shown);
				shown = frame.getChildAt(i);
			}
		}
		return shown;
	}

	private static void assertTab(Activity main, int button, int content) {
		assertTrue(shown(main).findViewById(content) != null);
		int orange = main.getResources().getColor(R.color.orangered);
		for (int id : new int[] {R.id.in_main_main, R.id.in_main_kao, R.id.in_main_jing, R.id.in_main_user}) {
			RadioButton b = (RadioButton) main.findViewById(id);
			// Only the chosen tab's button has orangered text; every other button must not.
			assertEquals(id == button, b.getCurrentTextColor() == orange);
		}
	}

	/** Taps the button, checks WebViewActivity loads the page and goes back, and returns the page's HTML. */
	private static String page(Activity from, int button, String page) {
		from.findViewById(button).performClick();
		Activity web = next(from, WebViewActivity.class);
		// WebView does not load pages under Robolectric, so the test reads the recorded URL and
		// fetches it with http to check the content.
		String url = shadowOf((WebView) web.findViewById(R.id.webview_view)).getLastLoadedUrl();
		// The manager's credentials are fixed in the expected URL, so page() works only after
		// logging in as 13800000001.
		assertEquals("http://" + JYBoxApplication.getInstance().getServiceAddress()
				+ "/mobile/appRedirect.htm?account=demo&mobile=13800000001&password=123456&url=" + page, url);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
		return http(url, null);
	}

	@Test
	public void mainScreenTabsTypeAndGeoService() {
		JingMainActivity main = login("13800000001", "123456");
		// Logging in starts GeoService with an orientationTime of 30, passed as a string.
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(GeoService.class.getName(), service.getComponent().getClassName());
		assertEquals("30", service.getStringExtra("orientationTime"));
		assertTab(main, R.id.in_main_main, R.id.tvp);
		((RadioButton) main.findViewById(R.id.in_main_kao)).setChecked(true);
		assertTab(main, R.id.in_main_kao, R.id.check_sign_btn);
		((RadioButton) main.findViewById(R.id.in_main_jing)).setChecked(true);
		assertTab(main, R.id.in_main_jing, R.id.manager_credentials_btn);
		((RadioButton) main.findViewById(R.id.in_main_user)).setChecked(true);
		assertTab(main, R.id.in_main_user, R.id.user_name);
		((RadioButton) main.findViewById(R.id.in_main_main)).setChecked(true);
		assertTab(main, R.id.in_main_main, R.id.tvp);

		// Types 01 and 03 open on the me tab, and 02 and 04 open on home. With autoOrientation
		// false, no location service is started.
		for (String type : new String[] {"01", "02", "03", "04"}) {
			Intent intent = new Intent().putExtra("type", type).putExtra("autoOrientation", false);
			JingMainActivity typed = launch(JingMainActivity.class, intent);
			boolean user = type.equals("01") || type.equals("03");
			assertTab(typed, user ? R.id.in_main_user : R.id.in_main_main, user ? R.id.user_name : R.id.tvp);
			assertNull(shadowOf(typed).getNextStartedService());
		}
		ActivityController<JingMainActivity> turned = Robolectric.buildActivity(JingMainActivity.class, new Intent().putExtra("type", "02")).setup();
		((RadioButton) turned.get().findViewById(R.id.in_main_kao)).setChecked(true);
		// The kao tab stays selected after the activity is recreated.
		assertTab(turned.recreate().get(), R.id.in_main_kao, R.id.check_sign_btn);
	}

	@Test
	public void homeTabTickerBadgesAndPages() {
		JingMainActivity main = login("13800000001", "123456");
		View home = shown(main);
		ViewPager tvp = (ViewPager) home.findViewById(R.id.tvp);
		waitFor(() -> tvp.getAdapter() != null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.good_news_bar).getVisibility());
		PagerAdapter news = tvp.getAdapter();
		// The ticker has three items. instantiateItem adds each one to a throwaway FrameLayout and
		// returns its TextView.
		assertEquals(3, news.getCount());
		FrameLayout box = new FrameLayout(main);
		assertEquals("城东污水处理厂改造工程  12860000.00", ((TextView) news.instantiateItem(box, 0)).getText());
		assertEquals("滨江大道照明提升项目  3450000.50", ((TextView) news.instantiateItem(box, 1)).getText());
		TextView joins = (TextView) home.findViewById(R.id.message_apply);
		TextView approvals = (TextView) home.findViewById(R.id.approvalmessage_count);
		// The join badge becomes visible only once the server's counts have arrived, so the test
		// waits for it before reading both badges.
		waitFor(() -> joins.getVisibility() == View.VISIBLE);
		assertEquals("1", joins.getText().toString());
		assertEquals("2", approvals.getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.auditPerson_btn).getVisibility());

		assertTrue(page(main, R.id.auditPerson_btn, "member/auditPersonList.htm").contains("王新人 13800000003"));
		assertTrue(page(main, R.id.sysmessage_btn, "member/listMessage.htm").contains("系统维护通知"));
		String pending = page(main, R.id.approval_msg_btn, "approval/listMobileNoApproval.htm");
		assertTrue(pending.contains("请假申请") && pending.contains("费用报销"));

		View member = shown(login("13800000002", "123456"));
		assertEquals(View.GONE, member.findViewById(R.id.auditPerson_btn).getVisibility());
		// Waiting for the member's ticker and idling once more places the GONE checks after the
		// screen's server answers have had a chance to arrive.
		waitFor(() -> ((ViewPager) member.findViewById(R.id.tvp)).getAdapter() != null);
		idle();
		assertEquals(View.GONE, member.findViewById(R.id.message_apply).getVisibility());
		assertEquals(View.GONE, member.findViewById(R.id.approvalmessage_count).getVisibility());
	}

	/** SystemClock.sleep that sleeps, as on a device (Robolectric's only moves its clock), so the ticker turns every 2 s. */
	@Implements(SystemClock.class)
	public static class SleepingClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// The interrupt flag is set again instead of being swallowed, so the caller can
				// still see it.
				Thread.currentThread().interrupt();
			}
		}
	}

	@Test
	@Config(shadows = SleepingClock.class)
	public void messageActivityShowsTheSameAndAsksBeforeLeaving() {
		// Logging in first gives the app the manager's credentials, which page() expects in every
		// URL built from this screen.
		login("13800000001", "123456");
		ActivityController<MessageActivity> built = Robolectric.buildActivity(MessageActivity.class, new Intent()).setup();
		MessageActivity home = built.get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null && home.findViewById(R.id.message_apply).getVisibility() == View.VISIBLE);
		int first = pager.getCurrentItem();
		// The first project name is cut to its first ten characters plus ..., and the shorter
		// names appear whole; all three pages are children of the pager.
		assertEquals("城东污水处理厂改造工...中标价格：12860000.00元\n滨江大道照明提升项目中标价格：3450000.50元\n市第三中学教学楼维修中标价格：980000元\n", texts(pager));
		assertEquals("1", text(home, R.id.message_apply));
		assertEquals("2", text(home, R.id.approvalmessage_count));
		assertTrue(page(home, R.id.auditPerson_btn, "member/auditPersonList.htm").contains("王新人"));
		assertTrue(page(home, R.id.sysmessage_btn, "member/listMessage.htm").contains("考勤制度调整"));
		assertTrue(page(home, R.id.approval_msg_btn, "approval/listMobileNoApproval.htm").contains("请假申请"));
		assertTrue(page(home, R.id.person_center_btn, "member/center.htm").contains("技术部"));
		assertTrue(page(home, R.id.msg_listWorkMate_btn, "member/listWorkMate.htm").contains("李员工 研发组"));

		// This passes only because SleepingClock really sleeps, which lets the ticker's loop move
		// to a later page.
		waitFor(() -> pager.getCurrentItem() > first);

		// Back first asks for confirmation. Cancelling closes the dialog and keeps the screen, a
		// second back asks again, and exit finishes the screen.
		pressBack(home);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定离开？", ((TextView) ask.findViewById(R.id.tv_hint2)).getText().toString());
		ask.findViewById(R.id.bt_cancel2).performClick();
		assertTrue(!ask.isShowing() && !home.isFinishing());
		pressBack(home);
		assertTrue(ShadowDialog.getLatestDialog().isShowing() && !home.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_exit2).performClick();
		assertTrue(home.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
		built.pause().stop().destroy();
		// After destroy, no thread may still run code of MessageActivity, which shows that the
		// ticker's thread ends with the screen.
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().startsWith(MessageActivity.class.getName()))));
	}

	private static void pressBack(Activity a) {
		// A full press, down then up, as a device sends it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void credentialsPageSearchFilterAndDetail() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // a page loads when asked, so a scroll's load ends before the next tap
		JingMainActivity main = login("13800000001", "123456");
		((RadioButton) main.findViewById(R.id.in_main_jing)).setChecked(true);
		shown(main).findViewById(R.id.manager_credentials_btn).performClick();
		CredentialsActivity creds = next(main, CredentialsActivity.class);
		ListView list = (ListView) creds.findViewById(R.id.credentials_list);
		// The first page holds 10 rows, and scrolling to the end loads a second page of 2, giving
		// 12.
		waitFor(() -> count(list) == 10);
		scroll(list);
		waitFor(() -> count(list) == 12);

		// Filtering resets the paging: with type 建造师证 only 3 rows remain.
		filter(creds, list, "建造师证", 3);
		assertTrue(rows(list).contains("一级建造师证\n在库\n建造师证\n张经理"));
		assertEquals("建造师证", text(creds, R.id.credentials_typefilter_text));
		scroll(list);
		// Deleting the type filter reloads from the first page, back to 10 rows, and hides the
		// filter label.
		creds.findViewById(R.id.credentials_typefilter_delete).performClick();
		waitFor(() -> count(list) == 10);
		assertEquals(View.GONE, creds.findViewById(R.id.credentials_typefilter_text).getVisibility());

		SearchView search = (SearchView) creds.findViewById(R.id.credentials_search_text);
		// SearchView shows its query field only after its search button is tapped; the true
		// argument submits the query.
		search.findViewById(creds.getResources().getIdentifier("android:id/search_button", null, null)).performClick();
		search.setQuery("营业执照", true);
		waitFor(() -> count(list) == 2);
		scroll(list);
		View close = search.findViewById(creds.getResources().getIdentifier("android:id/search_close_btn", null, null));
		// The close button clears the query on the first tap and closes the search on the second,
		// which reloads the unfiltered first page.
		close.performClick();
		close.performClick();
		waitFor(() -> count(list) == 10);

		scroll(list);
		waitFor(() -> count(list) == 12);
		// The rows are first brought to 12, so 2 after filtering shows that the status filter also
		// starts over from page one.
		filter(creds, list, "已过期", 2);
		assertEquals("已过期", text(creds, R.id.credentials_statefilter_text));
		assertEquals("安全生产许可证\n已过期\n资质证书\n张经理\n安全员B证\n已过期\n安全员证\n张经理\n", rows(list));

		tap(list, 1);
		CredentialsDetailActivity detail = next(creds, CredentialsDetailActivity.class);
		waitFor(() -> text(detail, R.id.credential_detail_regisno).length() > 0);
		// The remark is empty, which leaves the string ending with a bare separator.
		assertEquals("浙建安B0001|安全员B证|已过期|安全员证|张经理|2014-02-01|2017-01-31|已过期|", text(detail, R.id.credential_detail_regisno)
				+ "|" + text(detail, R.id.credential_detail_name) + "|" + text(detail, R.id.credential_detail_credentialStatus)
				+ "|" + text(detail, R.id.credential_detail_credentialType) + "|" + text(detail, R.id.credential_detail_staffInfo_name)
				+ "|" + text(detail, R.id.credential_detail_issue_date) + "|" + text(detail, R.id.credential_detail_expire_date)
				+ "|" + text(detail, R.id.credential_detail_available_state) + "|" + text(detail, R.id.credential_detail_remark));
	}

	@Test
	public void colleaguesDepartmentsCallAndBack() {
		JingMainActivity main = login("13800000001", "123456");
		shown(main).findViewById(R.id.msg_listWorkMate_btn).performClick();
		ColleagueActivity colleagues = next(main, ColleagueActivity.class);
		ListView staff = (ListView) colleagues.findViewById(R.id.colleague_list);
		waitFor(() -> count(staff) == 2);
		assertEquals("张经理\n技术部\n拨打\n李员工\n研发组\n拨打\n", rows(staff));
		// The second row belongs to 李员工, so its call button dials 13800000002.
		call(colleagues, staff, 1, "tel:13800000002");

		colleagues.findViewById(R.id.colleague_dept_btn).performClick();
		DeptMentActivity depts = next(colleagues, DeptMentActivity.class);
		ListView top = (ListView) depts.findViewById(R.id.list2_deptment);
		waitFor(() -> count(top) == 2);
		assertEquals("技术部\n市场部\n", rows(top));
		tap(top, 0);
		DeptMent2Activity dept2 = next(depts, DeptMent2Activity.class);
		ListView subs = (ListView) dept2.findViewById(R.id.list3_deptment);
		ListView people = (ListView) dept2.findViewById(R.id.list4_deptment);
		waitFor(() -> count(subs) == 2 && count(people) == 1);
		assertEquals("技术部", text(dept2, R.id.tv2_dept_company));
		assertEquals("研发组\n测试组\n", rows(subs));
		assertEquals("张经理\n技术部\n拨打\n", rows(people));
		call(dept2, people, 0, "tel:13800000001");
		// odd has only a phone number, with no name, department or photo.
		Staff zhang = (Staff) people.getItemAtPosition(0), odd = new Staff();
		odd.setPhone("0571-88886666");
		recycle(people, dept2.new StaffAdapter(java.util.Arrays.asList(zhang, odd)));
		tap(subs, 0);
		DeptMent3Activity dept3 = next(dept2, DeptMent3Activity.class);
		ListView members = (ListView) dept3.findViewById(R.id.list5_person_dept);
		waitFor(() -> count(members) == 1);
		assertEquals("研发组", text(dept3, R.id.tv3_dept_company));
		assertEquals("李员工\n研发组\n拨打\n", rows(members));
		call(dept3, members, 0, "tel:13800000002");
		// The members list gets both staff so that row 1 can test a number written with a dash,
		// which is dialled exactly as written.
		members.setAdapter(dept3.new StaffAdapter(java.util.Arrays.asList(zhang, odd)));
		recycle(members, (BaseAdapter) members.getAdapter());
		call(dept3, members, 1, "tel:0571-88886666");

		Activity back = dept3;
		// Back does not just pop the stack. Each finishing screen starts its parent explicitly,
		// and next() checks which parent it is, up to the main screen on its home tab.
		for (Class<? extends Activity> up : java.util.Arrays.asList(DeptMent2Activity.class, DeptMentActivity.class,
				ColleagueActivity.class, JingMainActivity.class)) {
			back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(back.isFinishing());
			back = next(back, up);
		}
		assertTab(back, R.id.in_main_main, R.id.tvp);
	}

	/** Recycles the row of a staff with a photo for one with no photo, name or department: it shows none of the first's. */
	private static void recycle(ListView list, BaseAdapter adapter) {
		// Building row 0 with no view to reuse loads 张经理's photo, which appears as a
		// RoundedDrawable once the image loader is done.
		View row = adapter.getView(0, null, list);
		ImageView photo = (ImageView) row.findViewById(R.id.item_personal_photo);
		waitFor(() -> photo.getDrawable() instanceof RoundedDrawable);
		// Row 1 reuses that same view. The empty name and department lines show that no old text
		// is left, and after idle the rounded photo is gone too.
		assertEquals("\n\n拨打\n", texts(adapter.getView(1, row, list)));
		idle();
		assertTrue(!(photo.getDrawable() instanceof RoundedDrawable));
	}

	private static void call(Activity a, ListView list, int position, String number) {
		shadowOf(list).populateItems();
		list.getChildAt(position).findViewById(R.id.ry_phone_staff).performClick();
		// This takes the started intent, so each call() checks exactly one tap.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " " + number, call.getAction() + " " + call.getData());
	}

	@Test
	public void meTabPersonCentreAndPasswordChange() {
		JingMainActivity main = login("13800000002", "123456");
		((RadioButton) main.findViewById(R.id.in_main_user)).setChecked(true);
		View me = shown(main);
		assertEquals("李员工 示例科技有限公司 13800000002", ((TextView) me.findViewById(R.id.user_name)).getText() + " "
				+ ((TextView) me.findViewById(R.id.user_company)).getText() + " " + ((TextView) me.findViewById(R.id.user_mobile)).getText());
		me.findViewById(R.id.user_center_btn).performClick();
		PersonCenterActivity centre = next(main, PersonCenterActivity.class);
		waitFor(() -> text(centre, R.id.person_center_dept).length() > 0);
		assertEquals("李员工 13800000002 示例科技有限公司 研发组", text(centre, R.id.person_center_name) + " " + text(centre, R.id.person_center_mobile)
				+ " " + text(centre, R.id.person_center_company) + " " + text(centre, R.id.person_center_dept));

		// Back from the person centre starts the main screen on the me tab. The centre itself
		// stays usable for the next tap.
		centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTab(next(centre, JingMainActivity.class), R.id.in_main_user, R.id.user_name);
		centre.findViewById(R.id.person_center_modify).performClick();
		ModifyActivity modify = next(centre, ModifyActivity.class);
		// With the server stopped, a valid change ends in the failure toast. startServer then
		// brings up a new server on the same port.
		server.stop();
		change(modify, "123456", "abcdef", "abcdef");
		waitFor(() -> "修改密码失败".equals(ShadowToast.getTextOfLatestToast()));
		startServer();
		change(modify, "123456", "", "");
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		change(modify, "654321", "abcdef", "abcdef");
		assertEquals("旧密码输入错误", ShadowToast.getTextOfLatestToast());
		change(modify, "123456", "abcdef", "abcdeg");
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(modify).getNextStartedActivity());
		change(modify, "123456", "abcdef", "abcdef");
		// A successful change finishes the screen and sends the user back to login, where only the
		// new password is then used.
		waitFor(() -> modify.isFinishing());
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		next(modify, JinginActivity.class);
		login("13800000002", "abcdef");
	}

	private static void change(Activity modify, String old, String password, String again) {
		((EditText) modify.findViewById(R.id.old_password)).setText(old);
		((EditText) modify.findViewById(R.id.mo_neww_password)).setText(password);
		((EditText) modify.findViewById(R.id.mo_re_password)).setText(again);
		modify.findViewById(R.id.modity_sure_submmit).performClick();
		// Idling lets the submit's toast or screen change run before the caller checks it.
		idle();
	}

	@Test
	public void credentialsSayWhenTheServerIsDown() {
		login("13800000001", "123456");
		server.stop();
		CredentialsActivity creds = launch(CredentialsActivity.class, null);
		waitFor(() -> "系统异常".equals(ShadowToast.getTextOfLatestToast()));
		// The count is 0, not -1: the list got an adapter even though the load failed.
		assertEquals(0, count((ListView) creds.findViewById(R.id.credentials_list)));
	}

	/** Scrolls to the end of the list, which loads its next page. */
	private static void scroll(ListView list) {
		// With 10 rows the call is onScroll(list, 0, 11, 11): the visible rows plus the footer
		// reach the total, so the list is at its end. The idle state that follows triggers the
		// load.
		int rows = count(list);
		shadowOf(list).getOnScrollListener().onScroll(list, 0, rows + 1, rows + 1);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Filters by a type of the tree or a status of the list and waits for the narrowed rows. */
	private static void filter(Activity creds, ListView list, String label, int rows) {
		creds.findViewById(R.id.credentials_filter_btn).performClick();
		// The request intent is peeked and kept so that the result can be delivered against it
		// later; next() still finds the intent afterwards.
		Intent toFilter = shadowOf(creds).peekNextStartedActivityForResult().intent;
		CredentialsFilterActivity filter = next(creds, CredentialsFilterActivity.class);
		ListView statuses = (ListView) filter.findViewById(R.id.filter_status_list);
		waitFor(() -> count(statuses) == 3);
		for (int i = 0; i < 3; i++) {
			// Tapping a matching status finishes the filter screen at once. A label that matches
			// no status leaves the screen open, and the type tree is tried next.
			if (statuses.getItemAtPosition(i).equals(label)) {
				tap(statuses, i);
			}
		}
		if (!filter.isFinishing()) {
			filter.findViewById(R.id.filter_type_btn).performClick();
			Intent toType = shadowOf(filter).peekNextStartedActivityForResult().intent;
			CredentialsTypeActivity type = next(filter, CredentialsTypeActivity.class);
			ListView tree = (ListView) type.findViewById(R.id.treeview);
			waitFor(() -> count(tree) == 6);
			for (int i = 0; i < 6; i++) {
				if (((Element) tree.getItemAtPosition(i)).getContentText().equals(label)) {
					tap(tree, i);
				}
			}
			assertTrue(type.isFinishing());
			// Separately launched screens do not pass results to each other here, so the type's
			// result and then the filter's result are delivered by hand.
			shadowOf(filter).receiveResult(toType, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
		}
		assertTrue(filter.isFinishing());
		shadowOf(creds).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		// Delivering the filter's result to the credentials screen reloads it, and the test waits
		// for the expected number of narrowed rows.
		waitFor(() -> count(list) == rows);
	}
}
