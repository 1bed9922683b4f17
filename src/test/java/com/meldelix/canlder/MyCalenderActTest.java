/*
 * Checks the booking calendar: turning months across a year end, its two-month limit, busy labels,
 * full or blank days, and recovery after a network error. Bookings are made through Member.call
 * before the calendar opens, because each shown month asks the backend for its booking status.
 * turn waits for those replies, so grid cells can be read afterwards.
 */
package com.meldelix.canlder;

import static com.meldelix.TestSupport.idleUntil;
import static com.meldelix.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meldelix.TestSupport;
import com.meldelix.jf.JfActTest;
import com.meldelix.jf.Member;
import com.meldelix.main.R;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MyCalenderActTest {

	@After
	public void tearDown() {
		TestSupport.stopBackend();
	}

	@Test
	public void fromDecemberJanuaryKeepsItsStatusAndWeekendsTheirColour() throws Exception {
		// Next year is used, so the booked day is always in the future.
		int year = LocalDate.now().getYear() + 1;
		LocalDate busy = LocalDate.of(year + 1, 1, 20);
		Member m = Member.login(TestSupport.startBackend(), "13800000009");
		Member.call("submit/sub1.do", "uid", m.uid, "password", m.password, "card", "330102199001011234",
				"name", "张三", "area_ids", "1101", "area_name", "东区-1栋-1单元-1层-101",
				"date", "" + busy.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());

		MyCalenderAct cal = Robolectric.buildActivity(MyCalenderAct.class).setup().get();
		GridView days = (GridView) cal.findViewById(R.id.gridview2);
		idleUntil(() -> days.getAdapter() != null);
		// The calendar as it stands on a day in December: the next month is January of the year after.
		cal.nowYear = year;
		cal.nowMon = 12;
		Field f = MyCalenderAct.class.getDeclaredField("calendar_View");
		f.setAccessible(true);
		Calendar_View shown = (Calendar_View) f.get(cal);
		shown.nowdate.set(year, Calendar.DECEMBER, 1);
		shown.curYear = year;
		shown.curMonth = 12;
		// Turning right from December must roll over to January of the following year.
		turn(cal, R.id.right);
		assertEquals((year + 1) + "年1月", ((TextView) cal.findViewById(R.id.textview)).getText().toString());
		// two months on is as far as it goes, and one month on it can still go back
		turn(cal, R.id.right);
		// A second turn reaches two months on, where the right button hides. Turning back leaves
		// the left button visible.
		assertEquals(View.GONE, cal.findViewById(R.id.right).getVisibility());
		turn(cal, R.id.left);
		assertEquals(View.VISIBLE, cal.findViewById(R.id.left).getVisibility());
		assertEquals((year + 1) + "年1月", ((TextView) cal.findViewById(R.id.textview)).getText().toString());
		// The one day booked in the setup shows 繁忙, and tapping the 21st picks that day.
		for (int p = 0; p < days.getAdapter().getCount(); p++) {
			String day = ((MCalendar) days.getAdapter().getItem(p)).getHAO();
			if ("20".equals(day)) {
				assertEquals("繁忙", ((TextView) days.getChildAt(p).findViewById(R.id.fangday)).getText().toString());
			}
			if ("21".equals(day)) {
				days.performItemClick(null, p, p);
			}
		}
		idleUntil(() -> cal.isFinishing());
		// Picking a day finishes with result code 1000 and a BookTime of the form year-01-21.
		assertEquals(1000, shadowOf(cal).getResultCode());
		assertEquals((year + 1) + "-01-21", shadowOf(cal).getResultIntent().getStringExtra("BookTime"));

		GridView week = (GridView) cal.findViewById(R.id.gridview1);
		// Week header cells 0 and 1 are drawn in different colours.
		assertEquals(0xffff875f, ((TextView) week.getChildAt(0).findViewById(R.id.week_text)).getCurrentTextColor());
		assertEquals(0xff333333, ((TextView) week.getChildAt(1).findViewById(R.id.week_text)).getCurrentTextColor());
	}

	/** Changes the shown month with the button and waits for its replies. */
	static void turn(MyCalenderAct cal, int button) {
		GridView days = (GridView) cal.findViewById(R.id.gridview2);
		ListAdapter before = days.getAdapter();
		cal.findViewById(button).performClick();
		// The first adapter change only shows the click was handled; settle then waits out the
		// second rebuild.
		idleUntil(() -> days.getAdapter() != before);
		JfActTest.settle(days);
	}

	/** The grid position of the day of the month shown. */
	static int at(GridView days, int day) {
		int p = 0;
		// Searches linearly from cell 0 for the first cell labelled with the day; the day must be
		// in the grid.
		while (!String.valueOf(day).equals(((MCalendar) days.getAdapter().getItem(p)).getHAO())) {
			p++;
		}
		return p;
	}

	@Test
	public void aFullDayOrABlankBooksNothingAndLaterMonthsOpenFromTheFirst() throws Exception {
		LocalDate today = LocalDate.now();
		Backend b = TestSupport.startBackend();
		// Three members book today, which fills the day.
		for (String phone : new String[] { "13800000011", "13800000012", "13800000013" }) {
			Member m = Member.login(b, phone);
			Member.call("submit/sub1.do", "uid", m.uid, "password", m.password, "card", "330102199001011234",
					"name", "张三", "area_ids", "1101", "area_name", "东区-1栋-1单元-1层-101",
					"date", "" + today.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
		}
		MyCalenderAct cal = Robolectric.buildActivity(MyCalenderAct.class).setup().get();
		GridView days = (GridView) cal.findViewById(R.id.gridview2);
		idleUntil(() -> days.getAdapter() != null);
		// A tap on the full day must not finish the calendar, and after the turn the test checks
		// that the tap did not carry over.
		days.performItemClick(null, at(days, today.getDayOfMonth()), 0);
		idleFor(300);
		// the tap on the full day is not carried over to the month shown next
		turn(cal, R.id.right);
		assertFalse(cal.isFinishing());
		// The 1st of the next month is enabled, so later months open from the first.
		assertTrue(days.getChildAt(at(days, 1)).findViewById(R.id.number).isEnabled());
		// Position 41 is tapped as the blank cell the test name speaks of, and the calendar must
		// stay open.
		days.performItemClick(null, 41, 0);
		idleFor(300);
		assertFalse(cal.isFinishing());
	}

	@Test
	public void calendarUsableAfterANetworkError() throws Exception {
		TestSupport.startBackend();
		// The backend is started and stopped at once, so the calendar's first requests fail.
		TestSupport.stopBackend();
		MyCalenderAct cal = Robolectric.buildActivity(MyCalenderAct.class).setup().get();
		idleUntil(() -> "当前网络不给力哦！".equals(ShadowToast.getTextOfLatestToast()));
		LocalDate today = LocalDate.now();
		// The header still shows the current month after the failure.
		assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", ((TextView) cal.findViewById(R.id.textview)).getText().toString());
		// With a backend running again, turning right loads the next month.
		TestSupport.startBackend();
		turn(cal, R.id.right);
		LocalDate next = today.plusMonths(1);
		assertEquals(next.getYear() + "年" + next.getMonthValue() + "月", ((TextView) cal.findViewById(R.id.textview)).getText().toString());
	}
}
