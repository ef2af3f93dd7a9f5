/*
 * End-to-end Robolectric tests that drive the account screens as a user would: launch, login,
 * registration with an SMS code, creating or joining a company, a pending join request and
 * resetting a forgotten password. Each test taps views and then checks the next started activity
 * or the latest toast, using helpers inherited from E2E. Server state is prepared or changed
 * directly through http calls, such as registering companies, resetting a password or auditing a
 * request, so that one test can cover several routes. The private helpers at the end wrap taps,
 * drags, reading list rows and the admin review flow that several tests share.
 */
package com.elvevio.jingin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevio.jingin.activity.BuildActivity;
import com.elvevio.jingin.activity.ChangePasswordActivity;
import com.elvevio.jingin.activity.ForgetPasswordAcivity;
import com.elvevio.jingin.activity.ForgetQueryActivity;
import com.elvevio.jingin.activity.JoinActivity;
import com.elvevio.jingin.activity.JoinOrBuildActivity;
import com.elvevio.jingin.activity.JoinSucessActivity;
import com.elvevio.jingin.activity.RegisterActivity;
import com.elvevio.jingin.activity.WebViewActivity;
import com.elvevio.jingin.lauch.LaunchActivity;
import com.elvevio.jingin.net.ServerApi;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Launch, login, register, create or join a company, pending request, forgotten password. */
public class AccountJobsTest extends E2E {

	@Test
	public void launchLogsInByItselfAfterAnAutoLogin() {
		// The first start has no saved login and stops at the login screen. Ticking auto login
		// there is what lets the second start go straight to the main screen.
		Activity login = next(start(), JinginActivity.class);
		fill(login, "demo", "13800000001", "123456");
		login.findViewById(R.id.ck_auto_login).performClick();
		login.findViewById(R.id.bt_login_main).performClick();
		next(after(login), JingMainActivity.class);

		next(after(start()), JingMainActivity.class);

		// Changing the password on the server makes the stored credentials stale, so the next
		// start falls back to login with a re-login toast.
		http("/app/resetPassword.htm?account=demo&mobile=13800000001&password=654321", null);
		next(after(start()), JinginActivity.class);
		assertEquals("请重新登录", toast());

		// With no active network the launch ends on the login screen with a set-network toast.
		shadowOf(login.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		next(start(), JinginActivity.class);
		assertEquals("请设置网络", toast());
	}

	@Test
	public void loginRoutesByApplyStatus() {
		Activity login = launch(JinginActivity.class, null);
		// Each row holds account, phone, password and the expected toast. Fields are filled from
		// the left, so each row leaves exactly one field empty, the first one checked.
		String[][] empty = {{"", "", "", "请输入企业账号"}, {"demo", "", "", "请输入手机号"}, {"demo", "13800000001", "", "请输入密码"}};
		for (String[] e : empty) {
			fill(login, e[0], e[1], e[2]);
			login.findViewById(R.id.bt_login_main).performClick();
			// One looper idle is enough for these empty-field toasts; the wrong password case
			// below has to wait for the server reply.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(e[3], toast());
		}
		fill(login, "demo", "13800000001", "bad");
		login.findViewById(R.id.bt_login_main).performClick();
		waitFor(() -> "企业账号、手机号或密码错误".equals(toast()));

		// An approved member reaches the main screen and a pending one the pending-request screen.
		// Once the admin rejects the request, the same login is sent to registration.
		next(login("demo", "13800000001", "123456"), JingMainActivity.class);
		next(login("demo", "13800000003", "123456"), JoinSucessActivity.class);
		review("demo", "13800000001", "王新人", "拒绝");
		next(login("demo", "13800000003", "123456"), RegisterActivity.class);
	}

	@Test
	public void registerChecksPhoneCodeAndPassword() {
		Activity reg = launch(RegisterActivity.class, null);
		type(reg, R.id.phone, "13800000001");
		// A phone number already registered is refused before any code is sent.
		tap(reg, R.id.verification);
		waitFor(() -> "此手机号不可注册".equals(toast()));
		type(reg, R.id.phone, "13900000009");
		tap(reg, R.id.verification);
		TextView code = reg.findViewById(R.id.verification);
		// The countdown label matching 5x seconds (50 to 59) shows a code was just sent.
		waitFor(() -> code.getText().toString().matches("5\\d秒后可再次点击获取"));
		type(reg, R.id.username, "赵新");
		// The x prefix makes the code wrong while the passwords match, which gives the combined
		// code-or-mismatch toast.
		type(reg, R.id.et_yanzhengma, "x" + server.sentCode("13900000009"));
		type(reg, R.id.password, "123456");
		type(reg, R.id.re_password, "123456");
		tap(reg, R.id.bt_submmit_register);
		assertEquals("验证码或密码不一致", toast());
		type(reg, R.id.et_yanzhengma, server.sentCode("13900000009"));
		// With the right code, a five character password is rejected for length.
		type(reg, R.id.password, "12345");
		tap(reg, R.id.bt_submmit_register);
		assertEquals("密码不能小于6位", toast());
		type(reg, R.id.password, "123456");
		tap(reg, R.id.bt_submmit_register);
		// The registration details travel to the company choice screen as extras, the same ones
		// the registered helper builds.
		Intent next = next(reg, JoinOrBuildActivity.class).getIntent();
		assertEquals("13900000009 赵新 123456", next.getStringExtra("phone") + " " + next.getStringExtra("username")
				+ " " + next.getStringExtra("passWord"));
	}

	@Test
	public void buildCompanyThenItsAdminLogsIn() {
		// registered supplies the extras registration would pass, so this test can start at the
		// choice screen.
		Activity choice = launch(JoinOrBuildActivity.class, registered("13900000004"));
		tap(choice, R.id.bt_build);
		Activity build = next(choice, BuildActivity.class);
		type(build, R.id.buniess_name, "新建测试公司");
		type(build, R.id.buniess_acount, "demo");
		tap(build, R.id.bt_start);
		// demo is already a company account, so creation is refused until another account is
		// typed.
		waitFor(() -> "该企业账号已存在".equals(toast()));
		type(build, R.id.buniess_acount, "newco");
		tap(build, R.id.bt_start);
		next(after(build), JinginActivity.class);
		assertEquals("注册成功", toast());
		next(login("newco", "13900000004", "123456"), JingMainActivity.class);
	}

	@Test
	public void joinSearchPagesAppliesAndIsApproved() {
		// Six more companies whose names contain the search word. Together with the existing one
		// they make seven matches, more than the first page holds.
		for (int i = 1; i <= 6; i++) {
			http("/app/register.htm?mobile=1370000000" + i + "&name=m&password=123456&company=" + enc("科技" + i) + "&account=c" + i, null);
		}
		Activity join = launch(JoinActivity.class, registered("13900000005"));
		ListView list = join.findViewById(R.id.lv_buiness_nameData);
		type(join, R.id.jy_username, "科技");
		tap(join, R.id.query_buiness);
		// The first page has five rows: the existing company and the first four created above.
		waitFor(() -> rows(list).equals("示例科技有限公司 科技1 科技2 科技3 科技4"));
		View swipe = join.findViewById(R.id.swipe_container);
		// Two upward drags with the looper idled between them must end with all seven rows loaded.
		drag(swipe, swipe.getHeight() - 10, 10);
		idle();
		drag(swipe, swipe.getHeight() - 10, 10);
		waitFor(() -> rows(list).equals("示例科技有限公司 科技1 科技2 科技3 科技4 科技5 科技6"));
		// Searching again brings the list back to the first page.
		tap(join, R.id.query_buiness);
		waitFor(() -> rows(list).equals("示例科技有限公司 科技1 科技2 科技3 科技4"));
		// A downward drag refreshes. The ListView count must match its adapter, and only the first
		// page must remain.
		drag(swipe, 10, swipe.getHeight() - 10);
		assertEquals(list.getAdapter().getCount(), list.getCount());
		waitFor(() -> rows(list).equals("示例科技有限公司 科技1 科技2 科技3 科技4"));

		// Row 1 is the first created company. Its apply button opens a dialog whose bt_exit2
		// button sends the request.
		list.getChildAt(1).findViewById(R.id.bt_shenqing).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_exit2).performClick();
		Activity pending = next(after(join), JoinSucessActivity.class);
		assertEquals("科技1", ((TextView) pending.findViewById(R.id.tv_gname)).getText().toString());
		// Once that company's admin approves the request, the new member can log into it.
		review("c1", "13700000001", "赵新", "通过");
		next(login("c1", "13900000005", "123456"), JingMainActivity.class);
	}

	@Test
	public void pendingRequestGoesToLoginOrIsWithdrawn() {
		// A pending member can go back to login without withdrawing. Withdrawing sends them to
		// registration, and their login is refused afterwards.
		Activity pending = next(login("demo", "13800000003", "123456"), JoinSucessActivity.class);
		tap(pending, R.id.btn_login);
		next(pending, JinginActivity.class);
		pending = next(login("demo", "13800000003", "123456"), JoinSucessActivity.class);
		tap(pending, R.id.btn_cancle);
		next(after(pending), RegisterActivity.class);
		assertEquals("取消成功", toast());
		Activity login = launch(JinginActivity.class, null);
		fill(login, "demo", "13800000003", "123456");
		tap(login, R.id.bt_login_main);
		waitFor(() -> "企业账号、手机号或密码错误".equals(toast()));
	}

	@Test
	public void forgottenPasswordIsSetAgain() {
		// A second company with the same phone lets the query screen list two companies for one
		// number.
		http("/app/register.htm?mobile=13800000002&name=" + enc("李员工") + "&password=123456&company=" + enc("另一家") + "&account=other", null);
		Activity forget = launch(ForgetPasswordAcivity.class, null);
		type(forget, R.id.forget_phone, "13800000002");
		tap(forget, R.id.forget_verification);
		TextView code = forget.findViewById(R.id.forget_verification);
		waitFor(() -> code.getText().toString().endsWith("秒后可再次点击获取"));
		type(forget, R.id.forget_et_yanzhengma, server.sentCode("13800000002"));
		tap(forget, R.id.bt_forget_summit);
		Activity query = next(forget, ForgetQueryActivity.class);
		ListView list = query.findViewById(R.id.forget_query_list);
		waitFor(() -> list.getAdapter() != null);
		// populateItems has Robolectric lay out the rows, so getChildAt returns real views.
		shadowOf(list).populateItems();
		assertEquals("示例科技有限公司 另一家", rows(list));
		assertEquals("demo", ((TextView) list.getChildAt(0).findViewById(R.id.qiye_account)).getText().toString());
		// Row 0 is the demo company, and its reset button opens the password change for that
		// account.
		list.getChildAt(0).findViewById(R.id.chongzhi_password).performClick();
		Activity change = next(query, ChangePasswordActivity.class);
		type(change, R.id.input_password, "654321");
		type(change, R.id.queren_password, "654320");
		tap(change, R.id.queren_forget_summit);
		assertEquals("密码不一致", toast());
		type(change, R.id.queren_password, "654321");
		tap(change, R.id.queren_forget_summit);
		next(after(change), JinginActivity.class);
		assertEquals("修改密码成功", toast());
		// The new password now works for the demo account.
		next(login("demo", "13800000002", "654321"), JingMainActivity.class);
	}

	@Test
	public void loginWithoutAutoLoginIsRememberedButNotRepeated() {
		// A login without auto login still stores account and phone for the form, but the next
		// start stops at login.
		next(login("demo", "13800000002", "123456"), JingMainActivity.class);
		Activity login = next(start(), JinginActivity.class);
		assertEquals("demo", ((TextView) login.findViewById(R.id.company_name)).getText().toString());
		assertEquals("13800000002", ((TextView) login.findViewById(R.id.person_phone_login)).getText().toString());
	}

	@Test
	public void parseErrRoutesEachStatus() throws JSONException {
		Activity forget = launch(ForgetPasswordAcivity.class, null);
		// An unknown phone gives a no-data toast, and the code button stays clickable for another
		// try.
		type(forget, R.id.forget_phone, "13912345678");
		tap(forget, R.id.forget_verification);
		waitFor(() -> "暂无数据".equals(toast()));
		assertTrue(forget.findViewById(R.id.forget_verification).isClickable());
		Activity pending = next(login("demo", "13800000003", "123456"), JoinSucessActivity.class);
		// Changing the request's status on the server first makes the later withdrawal fail.
		http("/mobile/member/audit.htm?account=demo&mobile=13800000001&password=123456&personId=3&status=3", null);
		tap(pending, R.id.btn_cancle);
		waitFor(() -> "取消失败".equals(toast()));
		// parseErr returns the JSON status as a number and throws JSONException for a body that is
		// not JSON.
		assertEquals(1, ServerApi.parseErr("{\"status\":\"1\",\"msg\":\"签到成功\"}"));
		assertThrows(JSONException.class, () -> ServerApi.parseErr("<html></html>"));
	}

	private static Intent registered(String phone) {
		return new Intent().putExtra("phone", phone).putExtra("username", "赵新").putExtra("code", "1").putExtra("passWord", "123456");
	}

	/**
	 * Joins the row names with spaces, asking the adapter for fresh views so rows off screen are
	 * included. Join rows name the company in unit_name and forgotten-password rows in
	 * company_forget_name.
	 */
	private static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(row.findViewById(R.id.unit_name) != null ? R.id.unit_name : R.id.company_forget_name);
			b.append(i == 0 ? "" : " ").append(name.getText());
		}
		return b.toString();
	}

	/**
	 * Sends a down, ten moves in equal steps 20 ms apart and an up at toY, all at x 100, through
	 * normal touch dispatch.
	 */
	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/**
	 * Advancing the looper 2100 ms lets delayed work posted by the launch screen run before the
	 * test checks where it went.
	 */
	private Activity start() {
		Activity splash = launch(LaunchActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		return splash;
	}

	/**
	 * Waits for another activity to start, for steps that move on only after a server reply.
	 */
	private static Activity after(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return a;
	}

	/**
	 * The idle runs whatever the click posted to the main looper before the test reads the result.
	 */
	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The admin opens 待审人员 on the main screen and follows the link (通过 or 拒绝) of one request. */
	private void review(String account, String phone, String who, String action) {
		// The admin logs in and taps the audit button. The URL handed to the web view is fetched
		// directly rather than rendered.
		Activity main = next(login(account, phone, "123456"), JingMainActivity.class);
		main.findViewById(R.id.auditPerson_btn).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		String page = http(web.getStringExtra("url"), null);
		// Matches the row that starts with the person's name, skips any earlier links in that row
		// and captures the href of the link whose text is the action as group 1.
		Matcher link = Pattern.compile(who + " [^<]*(?:<a href=\"[^\"]+\">[^<]+</a> )*?<a href=\"([^\"]+)\">" + action).matcher(page);
		assertTrue(page, link.find());
		// HTML encodes & in the href as &amp;, which is undone before the link is requested.
		http(link.group(1).replace("&amp;", "&"), null);
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String toast() {
		// Only the most recent toast is returned, so each check must follow the step that shows
		// it.
		return ShadowToast.getTextOfLatestToast();
	}
}
