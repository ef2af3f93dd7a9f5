/*
 * Drives SDK and app UI classes through Robolectric the way a caller would. Each test builds a
 * fresh Host activity whose only content is a FrameLayout carrying the frame id that fragments go
 * into. Helpers idle the paused main looper before views are read, so posted UI work such as
 * toasts and fragment transactions has run. The tests cover toasts and dialogs, fragment swaps
 * with the back stack, header lookups, wheel rows and listener order, the title bar, density
 * scaling with download destinations, and URLUtil.main output captured from System.out.
 */
package com.elvevio.jingin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevio.jingin.net.ApiUtil;
import com.elvevio.jingin.tools.Utils;
import com.elvevio.jingin.ui.TitleUI;
import com.galsalia.SDK.framework.BaseActivity;
import com.galsalia.SDK.wheel.OnWheelScrollListener;
import com.galsalia.SDK.wheel.WheelView;
import com.galsalia.SDK.wheel.adapters.WheelViewAdapter;
import com.galsalia.SDK.widget.HeadView;
import com.elvevio.jingin.util.URLUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** The SDK's BaseActivity, HeadView and WheelView, the app's TitleUI and URLUtil.main, as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

	/**
	 * Minimal BaseActivity whose whole content is one FrameLayout with id activity_amin_frame;
	 * showFragment targets that id in the fragment tests, and shown() reads it back.
	 */
	public static class Host extends BaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout frame = new FrameLayout(this);
			frame.setId(R.id.activity_amin_frame);
			setContentView(frame);
		}
	}

	/**
	 * Its view is a TextView naming its own class, followed by the "k" argument when the arguments
	 * Bundle is non-empty, so shown() can tell which fragment is visible and which Bundle it
	 * received.
	 */
	public static class First extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView v = new TextView(getActivity());
			v.setText(getClass().getSimpleName() + (getArguments().isEmpty() ? "" : getArguments().getString("k")));
			return v;
		}
	}

	/**
	 * Adds nothing, so its text differs from First's only by the simple class name that getClass()
	 * returns.
	 */
	public static class Second extends First {
	}

	/**
	 * Runs every task already queued on the paused main looper without moving its clock forward.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Concatenates the text of each visible child of the frame, so hidden fragments drop out. Each
	 * child must be a ViewGroup whose first child is the fragment's TextView. One visible Second
	 * with k=2 yields "Second2".
	 */
	private static String shown(Host host) {
		idle();
		ViewGroup frame = (ViewGroup) host.findViewById(R.id.activity_amin_frame);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				b.append(((TextView) ((ViewGroup) frame.getChildAt(i)).getChildAt(0)).getText());
			}
		}
		return b.toString();
	}

	@Test
	public void baseActivityToastLoadingDialogAndKeys() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.toastMessage("已保存", Toast.LENGTH_SHORT);
		idle();
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());

		// With these arguments the back press below must leave the loading dialog open; only
		// dissmissLoadding closes it.
		host.showLoadding("加载中", false, false, null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("加载中", ((TextView) loading.findViewById(R.id.loadding_text)).getText().toString());
		loading.onBackPressed();
		assertTrue(loading.isShowing());
		host.dissmissLoadding();
		assertFalse(loading.isShowing());

		List<String> taps = new ArrayList<>();
		// Each button listener appends its own tag to taps. Clicking btn1 must also close the
		// dialog.
		host.showStandardDialog("提示", "确定删除？", "确定", "取消", true, false,
				v -> taps.add("1"), v -> taps.add("2"), null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("提示|确定删除？|确定|取消", text(dialog, R.id.dialog_standard_title) + "|" + text(dialog, R.id.dialog_standard_msg)
				+ "|" + text(dialog, R.id.dialog_standard_btn1) + "|" + text(dialog, R.id.dialog_standard_btn2));
		dialog.findViewById(R.id.dialog_standard_btn1).performClick();
		assertFalse(dialog.isShowing());
		// The next call reuses the same Dialog object, which is why the old reference is checked.
		// An empty title hides the title row, and a null second label hides btn2.
		host.showStandardDialog("", "再次确认", "好", null, true, false, v -> taps.add("3"), null, null);
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_standard_title_v).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_standard_btn2).getVisibility());
		dialog.findViewById(R.id.dialog_standard_btn1).performClick();
		// Showing again with two listeners rebinds them, so the btn2 click records 2 and taps
		// becomes [1, 3, 2].
		host.showStandardDialog("提示", "确定删除？", "确定", "取消", true, false, v -> taps.add("1"), v -> taps.add("2"), null);
		dialog.findViewById(R.id.dialog_standard_btn2).performClick();
		assertEquals("[1, 3, 2]", taps.toString());
		// With the first flag false, back leaves the dialog showing and the cancel listener never
		// fires, so taps stays unchanged.
		host.showStandardDialog("提示", "不可取消", "确定", null, false, false, null, null, d -> taps.add("cancel"));
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		assertEquals("[1, 3, 2]", taps.toString());
		dialog.dismiss();

		// The listener records every key code and returns true only for back. Returning true keeps
		// back from finishing the host, while volume-up (code 24) is recorded but not consumed.
		// Each press is recorded once, not once for down and once for up. After the listener is
		// cleared to null, back falls through and finishes the host.
		host.setOnKeyDown((v, code, event) -> taps.add("key" + code) && code == KeyEvent.KEYCODE_BACK);
		press(host, KeyEvent.KEYCODE_VOLUME_UP);
		press(host, KeyEvent.KEYCODE_BACK);
		assertEquals("[1, 3, 2, key24, key4]", taps.toString());
		assertFalse(host.isFinishing());
		host.setOnKeyDown(null);
		press(host, KeyEvent.KEYCODE_BACK);
		assertTrue(host.isFinishing());
	}

	/**
	 * Sends a down event and then an up event, as a real key press does.
	 */
	private static void press(Host host, int code) {
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/**
	 * Reads a dialog TextView's text as a String; it throws if the id is absent or is not a
	 * TextView.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void baseActivityFragmentsAndBackStack() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.showFragment(R.id.activity_amin_frame, First.class, false);
		assertEquals("First", shown(host));
		Bundle args = new Bundle();
		args.putString("k", "2");
		// Swapping First for Second with these flags records the swap, so goBack brings First
		// back. The Bundle reaches Second, which then shows "Second2".
		host.showFragment(R.id.activity_amin_frame, First.class, Second.class, false, true, args);
		assertEquals("Second2", shown(host));
		host.goBack();
		assertEquals("First", shown(host));
		// With the flags reversed, First is hidden rather than removed and no back entry is made.
		// goBack therefore changes nothing.
		host.showFragment(R.id.activity_amin_frame, First.class, Second.class, true, false, null);
		assertEquals("Second", shown(host));
		Fragment first = host.getFragmet(First.class.getName());
		assertTrue(first.isHidden());
		host.goBack();
		assertEquals("Second", shown(host));
		// Swapping back shows the very same First instance that was hidden, not a new one.
		host.showFragment(R.id.activity_amin_frame, Second.class, First.class, true, false, null);
		assertEquals("First", shown(host));
		assertSame(first, host.getFragmet(First.class.getName()));
	}

	/**
	 * HeadView finds views by id inside the layout it is given. Ids that are present return those
	 * exact instances, and the absent right button gives null.
	 */
	@Test
	public void headViewFindsTitleAndButtons() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		LinearLayout header = new LinearLayout(host);
		TextView title = new TextView(host);
		title.setId(R.id.head_view_title);
		Button left = new Button(host);
		left.setId(R.id.head_view_left);
		header.addView(left);
		header.addView(title);
		HeadView head = new HeadView(header);
		assertSame(title, head.getTitleView());
		assertSame(left, head.getBtnLeft());
		assertNull(head.getBtnRight());
	}

	@Test
	public void wheelShowsItemsAndTellsListeners() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		String[] months = {"一月", "二月", "三月", "四月", "五月"};
		WheelView wheel = new WheelView(host);
		wheel.setVisibleItems(3);
		wheel.setViewAdapter(new WheelViewAdapter() {
			public int getItemsCount() {
				return months.length;
			}

			public View getItem(int index, View convertView, ViewGroup parent) {
				TextView v = new TextView(parent.getContext());
				v.setText(months[index]);
				return v;
			}

			public View getEmptyItem(View convertView, ViewGroup parent) {
				return new TextView(parent.getContext());
			}

			public void registerDataSetObserver(DataSetObserver observer) {
			}

			public void unregisterDataSetObserver(DataSetObserver observer) {
			}
		});
		List<String> heard = new ArrayList<>();
		wheel.addChangingListener((w, from, to) -> heard.add(from + ">" + to));
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
				heard.add("start");
			}

			public void onScrollingFinished(WheelView w) {
				heard.add("end");
			}
		});
		wheel.addClickingListener((w, index) -> heard.add("tap" + index));
		// Three visible rows are centred on the current item. At current 0 the rows are the empty
		// item, then items 0 and 1, shown as "|一月|二月|".
		assertEquals("|一月|二月|", rows(wheel));
		// Moving to 2 shows items 1 to 3, and the changing listener hears 0>2.
		wheel.setCurrentItem(2);
		assertEquals("二月|三月|四月|", rows(wheel));
		// 9 is past the last index and is clamped to 4. The rows become items 3 and 4 plus an
		// empty row, and the listener hears 2>4.
		wheel.setCurrentItem(9);
		assertEquals("四月|五月||", rows(wheel));

		// Layout gives the wheel real geometry for touches. Dragging down from y 40 to 150 and
		// releasing reports start, one step back 4>3, then end. A tap at y 20 then hits the top
		// row, item 2, one above the new current item 3.
		wheel.layout(0, 0, 100, 300);
		touch(wheel, MotionEvent.ACTION_DOWN, 40);
		touch(wheel, MotionEvent.ACTION_MOVE, 150);
		touch(wheel, MotionEvent.ACTION_UP, 150);
		touch(wheel, MotionEvent.ACTION_DOWN, 20);
		touch(wheel, MotionEvent.ACTION_UP, 20);
		assertEquals("[0>2, 2>4, start, 4>3, end, tap2]", heard.toString());
		// With cyclic on, 5 wraps to index 0, and the row above wraps round to the last item.
		wheel.setCyclic(true);
		wheel.setCurrentItem(5);
		assertEquals("五月|一月|二月|", rows(wheel));
	}

	/**
	 * Appends each child's text with a trailing bar, so an empty row shows as a bare bar. The
	 * wheel's children must be the adapter's TextViews.
	 */
	private static String rows(WheelView wheel) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < wheel.getChildCount(); i++) {
			b.append(((TextView) wheel.getChildAt(i)).getText()).append('|');
		}
		return b.toString();
	}

	/**
	 * Both times are now, x is 50, meta state is 0, and the event goes through the view's normal
	 * touch dispatch.
	 */
	private static void touch(View v, int action, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0));
	}

	@Test
	public void titleBarShowsTitleAndArrowFinishes() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		// The title attribute given in the AttributeSet must appear in child 1, and clicking child
		// 0 must finish the host.
		TitleUI bar = new TitleUI(host, Robolectric.buildAttributeSet().addAttribute(R.attr.title, "证照管理").build());
		((ViewGroup) host.findViewById(R.id.activity_amin_frame)).addView(bar);
		assertEquals("证照管理", ((TextView) bar.getChildAt(1)).getText().toString());
		assertFalse(host.isFinishing());
		bar.getChildAt(0).performClick();
		assertTrue(host.isFinishing());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void utilsScaleByDensityAndDownloadIntoTheImageCache() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		assertEquals(30, Utils.dip2px(host, 15));
		DownloadManager manager = (DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE);
		// The request queued by Utils.Download must target the file 123 inside DIR_CACHE_IMAGE
		// rather than a name taken from the URL's a.jpg.
		long id = Utils.Download(host, ApiUtil.url() + "/a.jpg");
		assertEquals(new File(Utils.DIR_CACHE_IMAGE, "123").getPath(), shadowOf(shadowOf(manager).getRequest(id)).getDestination().getPath());
	}

	@Test
	public void urlUtilMainPrintsTheDecodedBody() {
		// System.out is swapped for a buffer while main runs. The finally block restores it even
		// if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			URLUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String body = printed.toString().trim();
		// The printed body must start with a Han character, contain a comma and the bracketed
		// invite link, and hold no percent escapes and no sms: or body= fragments.
		assertTrue(body, body.contains(",") && body.contains("[http://www.invite.example/invite.htm?code=ABC123]"));
		assertFalse(body, body.contains("%") || body.contains("sms:") || body.contains("body="));
		assertEquals(Character.UnicodeScript.HAN, Character.UnicodeScript.of(body.codePointAt(0)));
	}
}
