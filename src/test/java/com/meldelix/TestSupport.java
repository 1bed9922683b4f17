/*
 * Shared helpers for the Robolectric tests. One static backend is started fresh per test and
 * stopped after it. Loops run the main looper alongside real time, so replies posted from
 * background HTTP threads get delivered. Navigation helpers build the next activity from the
 * intent the previous one started, and the text helpers read TextViews by id or gather every
 * visible one.
 */
package com.meldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelix.main.MainAct;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** What the tests share: a fresh backend stand-in per test, and waiting for Volley's replies. */
public class TestSupport {

	/**
	 * Held statically so a tearDown's stopBackend reaches the instance startBackend made; it is
	 * null when none runs.
	 */
	static Backend backend;

	/** Starts a fresh stand-in, seeded from its data file, and points the app's HTTP at it. */
	public static Backend startBackend() throws Exception {
		// Any leftover instance is stopped first, so two never run at once.
		stopBackend();
		backend = Backend.start(0).useAsProxy();
		return backend;
	}

	/** Stops the stand-in; calls still on their way fail now, in the test that made them, not in the next one. */
	public static void stopBackend() {
		if (backend != null) {
			backend.stop();
			backend = null;
			// Idling after the stop lets requests already in flight fail and report now.
			idleFor(200);
		}
	}

	/**
	 * Runs the main looper until the condition holds (replies arrive on Volley's threads), its clock
	 * going with the real one (Volley's image loader delivers after a delay).
	 */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Each round advances simulated time by 20 ms, checks the condition, then really
			// sleeps 20 ms so network threads can post their replies. The whole wait is capped at
			// 15 s of wall time, after which the test fails.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}

	/** Runs the main looper for a while, for replies that should change nothing. */
	public static void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The activity that the screen started, as it starts with its intent. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	/** The intent of the activity that the screen started (once it has), checked to be the screen's. */
	public static Intent started(Activity from, Class<?> screen) {
		// peek leaves the intent queued and getNextStartedActivity then takes it, so a later call
		// sees only the next start.
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The screen that a view of one of MainAct's tabs opens, as the user reaches it from the start. */
	public static <T extends Activity> T fromMainAct(int tab, int view, Class<T> screen) {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(tab).performClick();
		// The pause lets the tab switch settle before the view inside the tab is clicked.
		idleFor(200);
		main.findViewById(view).performClick();
		return next(main, screen);
	}

	/** A finger dragging dy pixels down (or up, if negative) over the view, then let go. */
	public static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// Sends four events 50 ms apart at x 100: down at y 400, a short move by a tenth of dy,
		// the full move, and up where the finger stopped. For example, dy 300 gives 400, 430, 700,
		// 700. dy/10 is integer division, so dy -25 first moves -2.
		int[] ys = { 400, 400 + dy / 10, 400 + dy, 400 + dy };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		}
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The texts of the visible TextViews under the view (attached or not), one per line. */
	public static String shownText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	static void collect(View v, StringBuilder sb) {
		// Uses getVisibility rather than isShown, so detached views are still read. A group that
		// is not VISIBLE hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
