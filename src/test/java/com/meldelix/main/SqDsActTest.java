/*
 * Robolectric tests of the home tab's shop page. Adverts fetched from the backend fill a
 * three-page ViewPager that advances on a timer, and the tiles open ScSpAct, ScFcAct or ScDpAct
 * with extras built from that data. Without the backend, the page shows a toast and its tiles open
 * nothing. Looper time is advanced by hand through shadowOf(Looper.getMainLooper()).idleFor, so
 * the timer's steps can be counted.
 */
package com.meldelix.main;

import static com.meldelix.TestSupport.idleFor;
import static com.meldelix.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.meldelix.TestSupport;
import com.meldelix.sc.ScDpAct;
import com.meldelix.sc.ScFcAct;
import com.meldelix.sc.ScSpAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home tab's shop page: adverts from the stand-in, the carousel, tiles and categories. */
@RunWith(RobolectricTestRunner.class)
public class SqDsActTest {

	MainAct act;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		act = Robolectric.buildActivity(MainAct.class).setup().get();
	}

	@After
	public void tearDown() {
		TestSupport.stopBackend();
	}

	/** The loaded placeholder picture (64 px wide), not the 32 px pub_noimg. */
	boolean showsPicture(int id) {
		ImageView v = (ImageView) act.findViewById(id);
		// A loaded picture is a BitmapDrawable 64 px wide, which tells it apart from the 32 px
		// default by width.
		return v.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 64;
	}

	@Test
	public void shopHomeShowsAdvertsAndOpensCategoriesAndShops() {
		final ViewPager vp = (ViewPager) act.findViewById(R.id.vp);
		// Waits for both the pager's adapter and the last tile's picture, so the advert data is in
		// place before the clicks.
		idleUntil(() -> vp.getAdapter() != null && showsPicture(R.id.img_sc_tj6));
		assertEquals(3, vp.getAdapter().getCount());
		int page = vp.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		// 3.5 s of looper time moves the carousel one page and wraps at the end: from page 2 the
		// next page is (2 + 1) % 3 = 0.
		assertEquals((page + 1) % 3, vp.getCurrentItem());

		act.findViewById(R.id.sc_jd).performClick();
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(ScSpAct.class.getName(), i.getComponent().getClassName());
		// The jd tile passes a Tag of 2 and the product-list request as extras.
		assertEquals("2", i.getStringExtra("Tag"));
		assertEquals("http://app.shop.example/app_service/product/select_plist.do?create_time=0&tag=1&isnew=1",
				i.getStringExtra("url"));
		act.findViewById(R.id.sc_fc).performClick();
		assertEquals(ScFcAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		act.findViewById(R.id.img_sc_tj1).performClick();
		i = shadowOf(act).getNextStartedActivity();
		assertEquals(ScDpAct.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringExtra("url").endsWith("select_merchant_list.do?lasttime=0&ad_no=1004"));
	}

	@Test
	public void theCarouselTurnsOnlyWhileTheScreenIsShown() {
		ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).create().start().resume();
		act = c.get();
		final ViewPager vp = (ViewPager) act.findViewById(R.id.vp);
		// the adverts arrive once the user has left
		c.pause().stop();
		idleUntil(() -> vp.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(0, vp.getCurrentItem());
		c.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
		// Once the activity is resumed, 3.6 s of looper time take the carousel to page 2.
		assertEquals(2, vp.getCurrentItem());
	}

	@Test
	public void noNetworkShowsItsToast() {
		TestSupport.stopBackend();
		act = Robolectric.buildActivity(MainAct.class).setup().get();
		// With the backend stopped, the shop page's load fails with this toast.
		idleUntil(() -> "当前网络不给力哦！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// no adverts: a recommended picture opens nothing
		act.findViewById(R.id.img_sc_tj1).performClick();
		// No adverts arrived, so the tile click queues no activity.
		assertNull(shadowOf(act).getNextStartedActivity());
		((android.widget.RadioButton) act.findViewById(R.id.rad_ds)).performClick();
		// The notices tab shows its own network toast, worded differently.
		idleUntil(() -> "网络不给力哦！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		idleFor(100);
	}
}
