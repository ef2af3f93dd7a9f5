/*
 * End-to-end Robolectric tests of the attendance screens reached from the main screen's attendance
 * tab. They cover sign-in and sign-out, monthly records and their detail maps, field visits with
 * photos, business trips, the daily track, missing location fixes, failing requests and the
 * background location service. Before each test a fixed GPS fix and one geocoder answer are
 * installed, so every screen sees the same coordinates and address, and the shared photo list is
 * emptied. After each test the stub server clock is reset and any fake HTTP server is stopped. The
 * tests set the server clock through clock to control lateness, early leave and the times shown on
 * lists. Helpers at the end open screens, read rows, take photos, pass results back and find
 * dialogs.
 */
package com.elvevio.jingin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.elvevio.jingin.activity.AttendanceActivity;
import com.elvevio.jingin.activity.ImgeShowActivity;
import com.elvevio.jingin.activity.MapActivity;
import com.elvevio.jingin.activity.OffSignActivity;
import com.elvevio.jingin.activity.OutSignActivity;
import com.elvevio.jingin.activity.PreOutSignActivity;
import com.elvevio.jingin.activity.ShowImageActivity;
import com.elvevio.jingin.activity.SignActivity;
import com.elvevio.jingin.activity.SignDateilActivity;
import com.elvevio.jingin.activity.SignLocusActivity;
import com.elvevio.jingin.activity.SignMapActivity;
import com.elvevio.jingin.activity.TripSignActivity;
import com.elvevio.jingin.activity.TripSignListActivity;
import com.elvevio.jingin.activity.WebViewActivity;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.net.ApiUtil;
import com.elvevio.jingin.service.GeoService;
import com.elvevio.jingin.util.Bimp;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

/** The attendance screens from the main screen's 考勤 tab, as a user runs them. */
public class AttendanceJobsTest extends E2E {

	/**
	 * Coordinates of the installed fix; a map centred on it reads back as LAT + "," + LNG.
	 */
	private static final double LAT = 29.8713, LNG = 121.5440;
	private static final String ADDRESS = "浙江省宁波市鄞州区天童南路588号";

	@Before
	public void locate() {
		// The geocoder shadow answers every lookup with this one address. Its feature name serves
		// as the place name on the trip screen and as the second choice in the place chooser.
		Context app = RuntimeEnvironment.getApplication();
		fix(LAT, LNG);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, ADDRESS);
		address.setFeatureName("宁波文化广场");
		shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
		// tempSelectBitmap is static and keeps picked photos across tests, so it is emptied to
		// stop photo counts leaking between tests.
		Bimp.tempSelectBitmap.clear();
	}

	/**
	 * Replaces the last known GPS location; tests call it again to move the user before the next
	 * fix is taken.
	 */
	private static void fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@After
	public void resetClock() {
		// The stub server clock is static, so a fixed time left behind would change the results of
		// later tests.
		StubServer.setClock(Clock.systemDefaultZone());
	}

	/**
	 * Fixes the server clock at today's date and the given local time, so after clock(14, 5) a
	 * sign-out reads 14:05.
	 */
	private static void clock(int hour, int minute) {
		ZoneId zone = ZoneId.systemDefault();
		StubServer.setClock(Clock.fixed(LocalDate.now().atTime(LocalTime.of(hour, minute)).atZone(zone).toInstant(), zone));
	}

	/** Logs in as 李员工 and shows the main screen's 考勤 tab. */
	private static JingMainActivity login() {
		JingMainActivity main = next(login("demo", "13800000002", "123456"), JingMainActivity.class);
		main.findViewById(R.id.in_main_kao).performClick();
		idle();
		return main;
	}

	/**
	 * Taps one of the attendance tab's entries and returns the screen it started, typed as the
	 * expected class.
	 */
	private static <T extends Activity> T open(JingMainActivity main, int entry, Class<T> screen) {
		main.findViewById(entry).performClick();
		return next(main, screen);
	}

	private static <T extends Activity> T open(int entry, Class<T> screen) {
		return open(login(), entry, screen);
	}

	private static View row(ListView list, int position) {
		// populateItems lays the rows out, so getChildAt returns views that reflect the adapter's
		// current data.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void signInAndOut() {
		// At 08:40 the morning slot, whose rule time is 09:00, can be signed in without a lateness
		// prompt.
		clock(8, 40);
		SignActivity sign = open(R.id.check_sign_btn, SignActivity.class);
		ListView list = sign.findViewById(R.id.sign_list);
		// This member has two time slots.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(LocalDate.now().toString(), text(sign, R.id.sign_timelable).substring(0, 10));
		assertEquals(ADDRESS, text(sign, R.id.sign_location));
		assertEquals("09:00", text(row(list, 0), R.id.on_rule_time));

		row(list, 0).findViewById(R.id.on_sign_btn).performClick();
		waitFor(() -> "已签到".equals(text(row(list, 0), R.id.on_sign_btn)));
		assertEquals(ADDRESS, text(row(list, 0), R.id.on_address));
		assertEquals("签到时间 08:40", text(row(list, 0), R.id.on_time));

		// 14:05 is late for the second slot's sign-in and early for its sign-out, so both actions
		// ask for confirmation.
		clock(14, 5);
		row(list, 1).findViewById(R.id.on_sign_btn).performClick();
		dialog("您已迟到,确定要签到吗？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "迟到".equals(text(row(list, 1), R.id.on_sign_btn)));

		row(list, 1).findViewById(R.id.off_sign_btn).performClick();
		dialog("您已早退,确定要签退吗?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "早退".equals(text(row(list, 1), R.id.off_sign_btn)));
		assertEquals("签退时间 14:05", text(row(list, 1), R.id.off_time));

		// Signed out meanwhile on another phone: the refusal is shown and the screen is free again.
		http("/app/sign/sign.htm", "personId=2&timeId=1&sign_type=2");
		// The morning slot was just signed out on the server, so this tap gets an
		// already-signed-out refusal instead of a prompt.
		row(list, 0).findViewById(R.id.off_sign_btn).performClick();
		waitFor(() -> "已签退".equals(ShadowToast.getTextOfLatestToast()));
		// busy is true only while a progress dialog is showing, so this shows the request ended.
		assertTrue(!busy());
		// The network drops while the early sign-out is being confirmed, then before the screen opens.
		clock(10, 0);
		row(list, 0).findViewById(R.id.off_sign_btn).performClick();
		AlertDialog early = dialog("您已早退,确定要签退吗?");
		// Stopping the stub server after the prompt opens but before it is confirmed makes the
		// sign-out request itself fail.
		server.stop();
		early.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!busy());
		ShadowToast.reset();
		// A new sign screen opened while the server is still down must report the failure too and
		// leave no progress dialog showing.
		launch(SignActivity.class, null);
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!busy());
	}

	@Test
	public void records() {
		clock(8, 40);
		SignActivity sign = open(R.id.check_sign_btn, SignActivity.class);
		ListView signs = sign.findViewById(R.id.sign_list);
		waitFor(() -> signs.getAdapter() != null);
		row(signs, 0).findViewById(R.id.on_sign_btn).performClick();
		waitFor(() -> "已签到".equals(text(row(signs, 0), R.id.on_sign_btn)));
		// Moving the fix before signing out gives the sign-out its own position, which the
		// sign-out map checks later.
		clock(12, 10);
		fix(29.9, 121.6);
		row(signs, 0).findViewById(R.id.off_sign_btn).performClick();
		waitFor(() -> "已签退".equals(text(row(signs, 0), R.id.off_sign_btn)));
		sign.findViewById(R.id.work_signInfoList_btn).performClick();
		AttendanceActivity records = next(sign, AttendanceActivity.class);

		ListView days = records.findViewById(R.id.list1_listView);
		waitFor(() -> days.getAdapter() != null);
		LocalDate today = LocalDate.now();
		// The month view starts at today, one row per day of the month so far, latest first.
		assertEquals(today.getDayOfMonth(), days.getAdapter().getCount());
		assertEquals(today.toString(), text(row(days, 0), R.id.tv_date_eday));
		ListView slots = row(days, 0).findViewById(R.id.list2_listView);
		View slot = row(slots, 0);
		assertEquals("08:40", text(slot, R.id.item_sign_time));
		assertEquals(ADDRESS, text(slot, R.id.item_sign_adress));
		assertEquals("12:10", text(slot, R.id.item_offsign_time));
		// The second slot was never signed, so its not-signed marker is visible.
		assertEquals(View.VISIBLE, row(slots, 1).findViewById(R.id.weiqian1).getVisibility());

		records.findViewById(R.id.detail_attend_bt).performClick();
		DatePicker picker = records.findViewById(R.id.datePicker1);
		assertEquals(View.VISIBLE, records.findViewById(R.id.ry_date_choose).getVisibility());
		assertEquals(today.getYear(), picker.getYear());
		// DatePicker months are zero based, hence the minus one here and in every updateDate call.
		assertEquals(today.getMonthValue() - 1, picker.getMonth());
		LocalDate before = today.minusMonths(1);
		picker.updateDate(before.getYear(), before.getMonthValue() - 1, 1);
		records.findViewById(R.id.bt_att_sure).performClick();
		// Choosing a past month lists all of its days from the last one down and hides the picker
		// again.
		waitFor(() -> text(row(days, 0), R.id.tv_date_eday).equals(before.withDayOfMonth(before.lengthOfMonth()).toString()));
		assertEquals(before.lengthOfMonth(), days.getAdapter().getCount());
		assertEquals(View.GONE, records.findViewById(R.id.ry_date_choose).getVisibility());

		picker.updateDate(today.getYear(), today.getMonthValue() - 1, 1);
		records.findViewById(R.id.bt_att_sure).performClick();
		waitFor(() -> text(row(days, 0), R.id.tv_date_eday).equals(today.toString()));
		ListView todays = row(days, 0).findViewById(R.id.list2_listView);
		// Today's first slot is opened through the nested list's item click.
		todays.performItemClick(row(todays, 0), 0, 0);
		SignDateilActivity detail = next(records, SignDateilActivity.class);
		waitFor(() -> text(detail, R.id.off_date_attend).equals("08:40"));
		assertEquals(today.toString(), text(detail, R.id.tv2_date_detail));
		assertEquals(ADDRESS, text(detail, R.id.off_date_address));
		assertEquals("12:10", text(detail, R.id.off_date_qiantui));
		assertEquals(ADDRESS, text(detail, R.id.off_adress_qiantui));

		detail.findViewById(R.id.ry_qiandaodizhi).performClick();
		SignMapActivity on = next(detail, SignMapActivity.class);
		// The sign-in map centres on the original fix and the sign-out map on the fix moved before
		// signing out.
		assertEquals(LAT + "," + LNG, centre(on, R.id.detail_sign_map));
		detail.findViewById(R.id.ry_qiantuidizhi).performClick();
		OffSignActivity off = next(detail, OffSignActivity.class);
		assertEquals("29.9,121.6", centre(off, R.id.detail_off_map));

		// Opened without a network, which is back before a month is picked.
		ConnectivityManager net = (ConnectivityManager) records.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network info is kept so it can be restored right after the offline screen is
		// created.
		NetworkInfo up = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		AttendanceActivity offline = launch(AttendanceActivity.class, null);
		shadowOf(net).setActiveNetworkInfo(up);
		((DatePicker) offline.findViewById(R.id.datePicker1)).updateDate(before.getYear(), before.getMonthValue() - 1, 1);
		// Confirming a month once the network is back must still load that month.
		offline.findViewById(R.id.bt_att_sure).performClick();
		ListView months = offline.findViewById(R.id.list1_listView);
		waitFor(() -> months.getAdapter() != null);
		assertEquals(before.withDayOfMonth(before.lengthOfMonth()).toString(), text(row(months, 0), R.id.tv_date_eday));
	}

	@Test
	public void fieldVisit() throws Exception {
		OutSignActivity visit = open(R.id.check_outsign_btn, OutSignActivity.class);
		BaiduMap map = ((MapView) visit.findViewById(R.id.out_sign_map)).getMap();
		// The info window appears only after a fix has arrived and its address has been looked up.
		waitFor(() -> map.getInfoWindow() != null);
		assertEquals(LAT + "," + LNG, centre(visit, R.id.out_sign_map));
		assertEquals(ADDRESS, text(map.getInfoWindow().getView(), R.id.map_marker_address));

		// The fix is moved before a place is chosen, and after the choice the map must centre on
		// the new fix.
		fix(29.88, 121.55);
		map.getInfoWindow().getView().findViewById(R.id.map_marker_toselect).performClick();
		MapActivity chooser = next(visit, MapActivity.class);
		ListView places = chooser.findViewById(R.id.map_poi_list);
		waitFor(() -> places.getAdapter() != null);
		// The chooser lists the address line first and the feature name second.
		assertEquals(ADDRESS, places.getAdapter().getItem(0));
		assertEquals("宁波文化广场", places.getAdapter().getItem(1));
		places.performItemClick(row(places, 1), 1, 1);
		// back hands the chooser's result to the visit screen, as returning from it would.
		back(chooser, visit);
		waitFor(() -> "29.88,121.55".equals(centre(visit, R.id.out_sign_map)));

		((EditText) visit.findViewById(R.id.outsign_text_customerName)).setText("宁波港务局");
		((EditText) visit.findViewById(R.id.outsign_text_visitExplain)).setText("洽谈续约");
		GridView photos = visit.findViewById(R.id.noScrollgridview);
		photo(visit, photos);
		photo(visit, photos);
		// Two photos plus the trailing add cell make three cells.
		assertEquals(3, photos.getAdapter().getCount());
		// The 1200 by 900 JPEG is kept in memory scaled to a height of 300.
		assertEquals(300, Bimp.tempSelectBitmap.get(1).getBitmap().getHeight());
		// Cell 0 is the first photo. Deleting it in the viewer leaves one photo and the add cell.
		cell(photos, 0).performClick();
		ShowImageActivity shown = next(visit, ShowImageActivity.class);
		assertTrue(((ImageView) shown.findViewById(R.id.show_image_view)).getDrawable() != null);
		shown.findViewById(R.id.show_image_delete).performClick();
		back(shown, visit);
		assertEquals(2, photos.getAdapter().getCount());

		visit.findViewById(R.id.out_sign_btn).performClick();
		// The success toast is read once the visit screen has started the next screen, the web
		// list of visits.
		waitFor(() -> shadowOf(visit).peekNextStartedActivity() != null);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		WebViewActivity list = next(visit, WebViewActivity.class);
		// The web view is not rendered, so the URL it last loaded is fetched from the server and
		// searched as text.
		String page = http(shadowOf((WebView) list.findViewById(R.id.webview_view)).getLastLoadedUrl(), "");
		// Splitting on "<img " into two parts means exactly one picture is left after the
		// deletion.
		assertTrue(page, page.contains(ADDRESS) && page.contains("宁波港务局 洽谈续约") && page.split("<img ").length == 2);
		// The day's track records the visit at the moved fix, not at the original one.
		assertTrue(http("/app/sign/checkingInPath.htm", "personId=2&date=" + LocalDate.now())
				.contains("\"type\":\"外勤\",\"longitude\":\"121.55\",\"latitude\":\"29.88\""));
		String picture = page.substring(page.indexOf("<img src=\"") + 10, page.indexOf("\" width"));
		// The uploaded picture is served at 180 pixels high.
		assertEquals(180, BitmapFactory.decodeStream(new URL(ApiUtil.url() + picture).openStream()).getHeight());
	}

	@Test
	public void businessTrip() throws Exception {
		clock(10, 15);
		PreOutSignActivity trip = open(R.id.check_trip_btn, PreOutSignActivity.class);
		// The trip screen shows the server time and today's count of trip sign-ins, zero so far.
		waitFor(() -> text(trip, R.id.trip_cur_time).equals("10:15") && text(trip, R.id.sign_count_label).equals("0"));
		assertEquals("宁波文化广场", text(trip, R.id.out_sign_poiname));
		assertEquals(ADDRESS, text(trip, R.id.out_sign_address));
		assertTrue(text(trip, R.id.trip_cur_date).endsWith(" " + LocalDate.now()));
		assertEquals("李员工", text(trip, R.id.person_name));

		trip.findViewById(R.id.out_sign_signbtn).performClick();
		TripSignActivity form = next(trip, TripSignActivity.class);
		assertEquals(ADDRESS, text(form, R.id.trip_sign_address));
		((EditText) form.findViewById(R.id.outsign_text_customerName)).setText("舟山船厂");
		((EditText) form.findViewById(R.id.outsign_text_visitExplain)).setText("验收");
		photo(form, form.findViewById(R.id.noScrollgridview));
		form.findViewById(R.id.out_sign_btn).performClick();
		// The seal appears on success. One more idle second lets the toast show and the form
		// finish before back checks it.
		waitFor(() -> form.findViewById(R.id.trip_sign_seal).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		back(form, trip);
		// The count on the trip screen is reloaded after returning.
		waitFor(() -> text(trip, R.id.sign_count_label).equals("1"));

		trip.findViewById(R.id.sign_count_label).performClick();
		TripSignListActivity list = next(trip, TripSignListActivity.class);
		ListView trips = list.findViewById(R.id.trip_sign_list);
		waitFor(() -> trips.getAdapter().getCount() == 1);
		View row = row(trips, 0);
		assertEquals("李员工 10:15 舟山船厂 验收 " + ADDRESS, text(row, R.id.trip_sign_personName) + " " + text(row, R.id.trip_sign_time)
				+ " " + text(row, R.id.trip_sign_customerName) + " " + text(row, R.id.trip_sign_visitExplain) + " " + text(row, R.id.trip_sign_address));
		GridView pictures = row.findViewById(R.id.trip_sign_photogrid);
		pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
		ImgeShowActivity shown = next(list, ImgeShowActivity.class);
		// The viewer receives an absolute URL in the server's upload folder with a numeric PNG
		// file name.
		assertTrue(shown.getIntent().getStringExtra("imgpath").matches(Pattern.quote(ApiUtil.url()) + "/upload/\\d+\\.png"));
		ImageView picture = shown.findViewById(R.id.im_ch);
		// The picture arrives asynchronously and ends up as a rounded drawable from the image
		// loader.
		waitFor(() -> picture.getDrawable() instanceof RoundedDrawable);
	}

	@Test
	public void track() throws Exception {
		// Points are recorded out of time order, and one on the previous day, so the track must
		// sort by time and keep only the chosen date.
		clock(10, 30);
		http("/app/outsign/sign.htm", "personId=2&address=港务大厦&latitude=29.90&longitude=121.60");
		clock(8, 50);
		http("/app/sign/sign.htm", "personId=2&timeId=1&sign_type=1&address=" + ADDRESS + "&latitude=29.87&longitude=121.54");
		clock(9, 30);
		http("/app/sign/autoSign.htm", "personId=2&address=中山路&latitude=29.88&longitude=121.56");
		// The clock is offset a day back from now rather than fixed, which puts this point on
		// yesterday.
		StubServer.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-1)));
		http("/app/sign/autoSign.htm", "personId=2&address=昨天的地方&latitude=30.0&longitude=120.0");

		SignLocusActivity locus = open(R.id.check_locus_btn, SignLocusActivity.class);
		ListView points = locus.findViewById(R.id.sign_locus_list);
		waitFor(() -> points.getAdapter().getCount() == 3);
		String times = "";
		for (int i = 0; i < 3; i++) {
			times += text(row(points, i), R.id.sign_locus_time) + text(row(points, i), R.id.sign_label) + " ";
		}
		assertEquals("08:50签到 09:30自动 10:30外勤 ", times);
		BaiduMap map = ((MapView) locus.findViewById(R.id.locus_map)).getMap();
		// The map holds four overlays for the three points and is zoomed to level 15.
		assertEquals(4, map.getOverlays().size());
		assertEquals(15, map.getMapStatus().zoom, 0);

		locus.findViewById(R.id.pre_time_btn).performClick();
		waitFor(() -> points.getAdapter().getCount() == 1);
		assertEquals("昨天的地方", text(row(points, 0), R.id.sign_locus_address));
		assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), text(locus, R.id.locus_date_label));
		locus.findViewById(R.id.next_time_btn).performClick();
		waitFor(() -> points.getAdapter().getCount() == 3);
		// Stepping past today gives an empty day and a no-data toast.
		locus.findViewById(R.id.next_time_btn).performClick();
		waitFor(() -> points.getAdapter().getCount() == 0);
		assertEquals("暂时没有数据", ShadowToast.getTextOfLatestToast());

		locus.findViewById(R.id.locus_date_label).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate yesterday = LocalDate.now().minusDays(1);
		// DatePickerDialog months are zero based too.
		picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> points.getAdapter().getCount() == 1);
		assertEquals("自动", text(row(points, 0), R.id.sign_label));

		// A second track screen, built and torn down directly, shows that destroying it clears the
		// map overlays.
		ActivityController<SignLocusActivity> again = Robolectric.buildActivity(SignLocusActivity.class).setup();
		BaiduMap shown = ((MapView) again.get().findViewById(R.id.locus_map)).getMap();
		waitFor(() -> !shown.getOverlays().isEmpty());
		again.pause().stop().destroy();
		assertTrue(shown.getOverlays().isEmpty());
	}

	@Test
	public void withoutAFix() {
		JingMainActivity main = login();
		// Left before the first fix arrives: the location client must not reach the screens any more.
		OutSignActivity left = Robolectric.buildActivity(OutSignActivity.class).create().destroy().get();
		PreOutSignActivity leftTrip = Robolectric.buildActivity(PreOutSignActivity.class).create().destroy().get();
		idle();
		// Neither destroyed screen may have drawn an info window or overlay.
		assertNull(((MapView) left.findViewById(R.id.out_sign_map)).getMap().getInfoWindow());
		assertTrue(((MapView) leftTrip.findViewById(R.id.out_sign_map)).getMap().getOverlays().isEmpty());

		// Removing the last known location leaves no fix for the screens opened next.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		PreOutSignActivity trip = open(main, R.id.check_trip_btn, PreOutSignActivity.class);
		idle();
		// Without a fix the trip sign-in button cannot be clicked.
		assertFalse(trip.findViewById(R.id.out_sign_signbtn).isClickable());
		OutSignActivity visit = open(main, R.id.check_outsign_btn, OutSignActivity.class);
		idle();
		visit.findViewById(R.id.out_sign_btn).performClick();
		assertEquals("定位失败，请检查网络是否通畅或GPS是否打开", ShadowToast.getTextOfLatestToast());
		// The visit screen shows a location failure toast and leaves no dialog open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedRequests() throws Exception {
		JingMainActivity main = login();
		PreOutSignActivity trip = open(main, R.id.check_trip_btn, PreOutSignActivity.class);
		idle();
		trip.findViewById(R.id.out_sign_signbtn).performClick();
		TripSignActivity form = next(trip, TripSignActivity.class);
		// From here on every request gets HTTP 500, so each screen below must close its dialog and
		// show its network error toast.
		answer(500, "{}");
		form.findViewById(R.id.out_sign_btn).performClick();
		closed("签到失败,网络异常");
		trip.findViewById(R.id.sign_count_label).performClick();
		next(trip, TripSignListActivity.class);
		closed("网络异常");
		SignLocusActivity locus = open(main, R.id.check_locus_btn, SignLocusActivity.class);
		closed("网络异常");

		// A 200 reply with status 0 shows the server's msg as the toast.
		answer(200, "{\"status\":0,\"msg\":\"维护中\"}");
		locus.findViewById(R.id.pre_time_btn).performClick();
		closed("维护中");
		trip.findViewById(R.id.sign_count_label).performClick();
		next(trip, TripSignListActivity.class);
		closed("维护中");
	}

	private static void closed(String toast) {
		// Waits until the latest dialog has been dismissed before reading the failure toast.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private HttpServer fake;
	private int code;
	private String body;

	/** From now on every request gets this HTTP status and body, from a server in the stub server's place. */
	private void answer(int code, String body) throws IOException {
		// The handler reads these fields on every request, so a later call changes the reply
		// without starting a new server.
		this.code = code;
		this.body = body;
		if (fake == null) {
			// The fake takes over the stub server's port so the app's requests reach it; the stub
			// must be stopped first to free the port.
			int port = server.port();
			server.stop();
			fake = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			fake.createContext("/", exchange -> {
				byte[] bytes = this.body.getBytes(StandardCharsets.UTF_8);
				// The length is the UTF-8 byte count rather than the character count, which
				// differs for non-ASCII bodies.
				exchange.sendResponseHeaders(this.code, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			});
			fake.start();
		}
	}

	@After
	public void stopFake() {
		if (fake != null) {
			fake.stop(0);
		}
	}

	@Test
	public void automaticReports() throws Exception {
		JingMainActivity main = login();
		// Logging in starts GeoService with the attendance hours and the report interval as string
		// extras.
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(GeoService.class.getName(), start.getComponent().getClassName());
		assertEquals("8:30-18:30 30", start.getStringExtra("attendanceStartHour") + ":" + start.getStringExtra("attendanceStartMinute")
				+ "-" + start.getStringExtra("attendanceEndHour") + ":" + start.getStringExtra("attendanceEndMinute")
				+ " " + start.getStringExtra("orientationTime"));
		// GeoService reads the JVM clock, which a test cannot set: the hours are placed around it instead.
		int away = (LocalTime.now().toSecondOfDay() / 60 + 720) % 1440;
		// away is the minute of the day twelve hours from now. At 09:10 (minute 550) it is 1270
		// (21:10), and a window from that minute to itself excludes the present, so half an hour
		// passes without a report.
		ServiceController<GeoService> service = Robolectric.buildService(GeoService.class, hours(start, away, away)).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		// The short real sleep gives any report sent from another thread time to reach the server
		// before the count is taken.
		Thread.sleep(500);
		assertEquals(0, autoPoints());

		clock(9, 0);
		// The window from 0 to 1439 covers the whole day, so the new command reports at once.
		service.withIntent(hours(start, 0, 1439)).startCommand(0, 2);
		waitFor(() -> autoPoints() == 1);
		clock(9, 30);
		// Advancing the looper 30 minutes, the configured interval, triggers the next report,
		// which the server stamps 09:30.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		waitFor(() -> autoPoints() == 2);

		SignLocusActivity locus = open(main, R.id.check_locus_btn, SignLocusActivity.class);
		ListView points = locus.findViewById(R.id.sign_locus_list);
		waitFor(() -> points.getAdapter().getCount() == 2);
		assertEquals("09:30自动" + ADDRESS, text(row(points, 1), R.id.sign_locus_time) + text(row(points, 1), R.id.sign_label)
				+ text(row(points, 1), R.id.sign_locus_address));

		// As after a restart in a new process: no user in memory, the person comes from what login stored.
		service.destroy();
		JYBoxApplication.getInstance().setUserInfo(null);
		clock(10, 0);
		Robolectric.buildService(GeoService.class, hours(start, 0, 1439)).create().startCommand(0, 1);
		waitFor(() -> autoPoints() == 3);
	}

	/**
	 * Splits minutes of the day into hour and minute string extras; 1439 becomes 23 and 59.
	 */
	private static Intent hours(Intent start, int from, int to) {
		return new Intent(start).putExtra("attendanceStartHour", "" + from / 60).putExtra("attendanceStartMinute", "" + from % 60)
				.putExtra("attendanceEndHour", "" + to / 60).putExtra("attendanceEndMinute", "" + to % 60);
	}

	private int autoPoints() {
		// Counts the automatic labels in today's track. The -1 limit keeps trailing empty parts,
		// so a label at the very end is still counted.
		return http("/app/sign/checkingInPath.htm", "personId=2&date=" + LocalDate.now()).split("自动", -1).length - 1;
	}

	/** Taps the grid's add cell and answers the camera with a JPEG where the screen reads it. */
	private static void photo(Activity screen, GridView photos) throws IOException {
		// The last cell is the add cell, and tapping it starts the camera.
		cell(photos, photos.getAdapter().getCount() - 1).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The JPEG is written as temp.jpg in external storage, where the screen reads the camera
		// picture.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp.jpg"))) {
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result has no data intent, so the screen has to read the picture from the file.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private static View cell(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_grida_image);
	}

	/** Hands the result {@code from} set on to the screen that started it. */
	private static void back(Activity from, Activity to) {
		// The screen must already be finishing, as it would be before its result comes back.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static String centre(Activity screen, int map) {
		LatLng target = ((MapView) screen.findViewById(map)).getMap().getMapStatus().target;
		return target.latitude + "," + target.longitude;
	}

	private static boolean busy() {
		// True while any progress dialog shown so far is still showing.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	private static AlertDialog dialog(String message) {
		// The message must match exactly, because an earlier alert stays the latest until a new
		// one appears.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
