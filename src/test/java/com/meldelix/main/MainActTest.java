/*
 * Robolectric tests of MainAct's bottom tabs: each radio button puts its own screen in place, the
 * checked tab is restored when the activity is recreated, and Back has to be pressed twice before
 * the activity finishes.
 */
package com.meldelix.main;

import static com.meldelix.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.meldelix.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

	MainAct act;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		act = Robolectric.buildActivity(MainAct.class).setup().get();
		// Lets the home tab's first load settle before a test clicks.
		idleFor(200);
	}

	@After
	public void tearDown() {
		TestSupport.stopBackend();
	}

	void check(int radio) {
		((RadioButton) act.findViewById(radio)).performClick();
		// The 200 ms pause lets the tab switch finish before the tab's views are looked up.
		idleFor(200);
	}

	@Test
	public void eachTabShowsItsScreen() {
		assertTrue(((RadioButton) act.findViewById(R.id.rad_home)).isChecked());
		assertNotNull(act.findViewById(R.id.vp));

		check(R.id.rad_ds);
		assertNotNull(act.findViewById(R.id.listView1));
		check(R.id.rad_sqt);
		assertTrue(act.findViewById(R.id.txt_sqt_bx).isShown());
		check(R.id.rad_db);
		assertTrue(act.findViewById(R.id.list_daiban) != null);
		// With no member logged in, the to-do tab sets its empty view visible.
		assertEquals(View.VISIBLE, act.findViewById(R.id.layout_daiban_nonetwork).getVisibility());
		check(R.id.rad_sz);
		assertTrue(act.findViewById(R.id.txt_shezhi_dl).isShown());
		check(R.id.rad_home);
		assertNotNull(act.findViewById(R.id.radgroup_gg));
	}

	@Test
	public void aTabComesBackWhenTheScreenIsRecreated() {
		ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
		act = controller.get();
		check(R.id.rad_db);
		controller.recreate();
		// recreate() builds a new instance, so act is read again from the controller, because the
		// old one still holds the old views.
		act = controller.get();
		idleFor(200);
		assertTrue(((RadioButton) act.findViewById(R.id.rad_db)).isChecked());
		assertNotNull(act.findViewById(R.id.list_daiban));
	}

	@Test
	public void backTwiceLeaves() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press is not consumed and shows a toast while the activity keeps running; the
		// second returns true and finishes it.
		assertFalse(act.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(act.isFinishing());
	}
}
