/*
 * Robolectric tests of the settings tab's exit button with no one logged in, where a tap adds a
 * hint over the tab after a delay. hints() counts that hint. The tests check that a double tap
 * adds a single hint that a tap removes, that leaving or stopping during the delay is handled, and
 * that recreation restores the tab.
 */
package com.meldelix.main;

import static com.meldelix.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.meldelix.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings tab, logged out: 退出 shows the "not logged in" hint over the tab. */
@RunWith(RobolectricTestRunner.class)
public class SeZhiActTest {

	ActivityController<MainAct> controller;
	MainAct act;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		controller = Robolectric.buildActivity(MainAct.class).setup();
		act = controller.get();
		tab(R.id.rad_sz);
	}

	@After
	public void tearDown() {
		TestSupport.stopBackend();
	}

	void tab(int radio) {
		((RadioButton) act.findViewById(radio)).performClick();
		idleFor(200);
	}

	void exit() {
		act.findViewById(R.id.layout_shezhhi_exit).performClick();
	}

	/** How many hints cover the tab. */
	int hints() {
		// Every child of shezhi_root after its first is a hint, so two children mean one hint.
		return ((ViewGroup) act.findViewById(R.id.shezhi_root)).getChildCount() - 1;
	}

	@Test
	public void theTabComesBackWhenTheScreenIsRecreated() {
		exit();
		// The hint is added after a delay, so the test waits 700 ms before counting.
		idleFor(700);
		assertEquals(1, hints());
		controller.recreate();
		act = controller.get();
		idleFor(200);
		assertTrue(((RadioButton) act.findViewById(R.id.rad_sz)).isChecked());
		assertTrue(act.findViewById(R.id.txt_shezhi_dl).isShown());
	}

	@Test
	public void aDoubleTapShowsOneHintThatATapHides() {
		exit();
		idleFor(100);
		exit();
		idleFor(700);
		assertEquals(1, hints());
		((ViewGroup) act.findViewById(R.id.shezhi_root)).getChildAt(1).performClick();
		idleFor(100);
		assertEquals(0, hints());
	}

	@Test
	public void leavingWithinHalfASecond() {
		exit();
		// Switching to home before the delay ends leaves the home pager on screen.
		tab(R.id.rad_home);
		idleFor(700);
		assertTrue(act.findViewById(R.id.vp).isShown());

		tab(R.id.rad_sz);
		exit();
		// The activity is stopped with its state saved while the hint is still pending; once it is
		// restarted, the hint is there.
		controller.pause().stop().saveInstanceState(new Bundle());
		idleFor(700);
		controller.restart().resume();
		idleFor(200);
		assertEquals(1, hints());
	}
}
