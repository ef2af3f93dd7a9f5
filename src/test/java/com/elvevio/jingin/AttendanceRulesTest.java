/*
 * Checks three pure helpers against fixed numbers: the zoom level MapUtil picks for a spread of
 * points, DateUtil's weekday names and day steps, and the whole divisor Bimp picks to shrink a
 * photo into a box.
 */
package com.elvevio.jingin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elvevio.jingin.util.Bimp;
import com.elvevio.jingin.util.DateUtil;
import com.elvevio.jingin.util.MapUtil;

import org.junit.Test;

/** The rules the attendance jobs rest on: the track's zoom, the day arithmetic of its labels, photo sizing. */
public class AttendanceRulesTest {

	@Test
	public void zoomLevelFollowsTheSpreadOfThePoints() {
		// Each bound belongs to the closer zoom: 500 still gives 20, and 500.5 already drops to
		// 15; the same holds at 10000.
		assertEquals(20, MapUtil.getZoomLevel(500));
		assertEquals(15, MapUtil.getZoomLevel(500.5));
		assertEquals(15, MapUtil.getZoomLevel(10000));
		assertEquals(12, MapUtil.getZoomLevel(10000.5));
		assertEquals(12, MapUtil.getZoomLevel(100000));
		assertEquals(9, MapUtil.getZoomLevel(500000));
		assertEquals(6, MapUtil.getZoomLevel(4000000));
		assertEquals(3, MapUtil.getZoomLevel(12000000));
	}

	@Test
	public void weekDaysAndDayStepsCrossMonthAndYearEnds() {
		String pattern = "yyyy年MM月dd日";
		assertEquals("星期天", DateUtil.fromatWeek("2024年03月10日", pattern));
		assertEquals("星期一", DateUtil.fromatWeek("2024-03-11", "yyyy-MM-dd"));
		assertEquals("星期六", DateUtil.fromatWeek("2024年03月16日", pattern));
		assertEquals("", DateUtil.fromatWeek("2024-03-11", pattern));
		assertEquals("2024年02月29日", DateUtil.formate(DateUtil.add("2024年03月01日", -1, pattern), pattern));
		assertEquals("2025年01月01日", DateUtil.formate(DateUtil.add("2024年12月31日", 1, pattern), pattern));
		assertNull(DateUtil.add("2024-12-31", 1, pattern));
		// The month is counted from zero, so 1 here is February and 29 is valid in 2024.
		assertEquals("2024-02-29", DateUtil.formate(DateUtil.getDate(2024, 1, 29), "yyyy-MM-dd"));
	}

	@Test
	public void photosShrinkByAWholeDivisorToFitTheBox() {
		// The divisor is the smallest whole number that fits both sides: for 1200x900 into
		// 500x600, 1200/500 needs 3 and 900/600 needs 2, so 3.
		assertEquals(1, Bimp.reckonThumbnail(400, 300, 500, 600));
		assertEquals(1, Bimp.reckonThumbnail(500, 600, 500, 600));
		assertEquals(2, Bimp.reckonThumbnail(501, 600, 500, 600));
		assertEquals(3, Bimp.reckonThumbnail(1200, 900, 500, 600));
		assertEquals(4, Bimp.reckonThumbnail(300, 1900, 250, 600));
	}
}
