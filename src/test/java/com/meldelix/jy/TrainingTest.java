/*
 * Robolectric tests of the education screens: the school list JyPxAct, reached from MainAct's
 * service tab, and the detail screen JyPx_XxAct with its image gallery dialog. Each test starts
 * the backend before it and stops it after, so the list data comes from there. openList waits for
 * the list adapter before any row is read, and the tests then wait on adapter identity or on shown
 * text to know when a load has finished.
 */
package com.meldelix.jy;

import static com.meldelix.TestSupport.pull;
import static com.meldelix.TestSupport.fromMainAct;
import static com.meldelix.TestSupport.idleFor;
import static com.meldelix.TestSupport.idleUntil;
import static com.meldelix.TestSupport.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.meldelix.TestSupport;
import com.meldelix.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		TestSupport.stopBackend();
	}

	/** Service hall → 教育 → JyPxAct, with its list shown. */
	JyPxAct openList() {
		JyPxAct act = fromMainAct(R.id.rad_sqt, R.id.txt_sqt_jy, JyPxAct.class);
		ListView list = (ListView) act.findViewById(R.id.list_jy);
		idleUntil(() -> list.getAdapter() != null);
		// An adapter alone is not enough: the extra 100 ms lets the list lay out its rows before
		// getChildAt reads them.
		idleFor(100);
		return act;
	}

	@Test
	public void listShowsSchoolsAndPullRefreshes() {
		JyPxAct act = openList();
		ListView list = (ListView) act.findViewById(R.id.list_jy);
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		// shownText gives each shown text followed by a newline, so the row's name, summary,
		// address and three short labels read in that order.
		assertEquals("启航英语培训中心\n少儿及成人英语，小班教学。\n社区商业街2楼\n英语\n少儿\n小班\n", shownText(row));
		assertEquals("http://app.service.example/hgy_app_service/Edu_IMG/smallimg/qh1.jpg",
				((NetworkImageView) row.findViewById(R.id.img_jy)).getImageURL());
		// Scrolling to the fourth row makes it the last laid-out child, whose text is checked.
		list.setSelection(3);
		idleFor(100);
		assertTrue(shownText(list.getChildAt(list.getChildCount() - 1)).endsWith("数学\n小学\n初中\n同步\n辅导\n"));
		list.setSelection(0);
		idleFor(100);

		// The count is 4 again after a reload, so a new adapter object is the only sign here that
		// the refresh finished.
		ListAdapter before = list.getAdapter();
		pull(act.findViewById(R.id.pullToRefreshView1_jy), 400);
		idleUntil(() -> list.getAdapter() != before);
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void aPullThatFailsEndsSoThatTheNextPullReloads() throws Exception {
		JyPxAct act = openList();
		ListView list = (ListView) act.findViewById(R.id.list_jy);
		View pullView = act.findViewById(R.id.pullToRefreshView1_jy);
		// With the backend stopped the first pull fails; the test passes only if that pull ended
		// its refresh, because the second pull must set a new adapter.
		TestSupport.stopBackend();
		pull(pullView, 400);
		idleFor(1000);
		TestSupport.startBackend();
		ListAdapter before = list.getAdapter();
		pull(pullView, 400);
		idleUntil(() -> list.getAdapter() != before);
	}

	@Test
	public void rowOpensDetailWithContentAndGallery() {
		JyPxAct act = openList();
		ListView list = (ListView) act.findViewById(R.id.list_jy);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Robolectric records the started intent without opening it, so the detail activity is
		// built from that intent.
		Intent i = shadowOf(act).getNextStartedActivity();
		JyPx_XxAct xx = Robolectric.buildActivity(JyPx_XxAct.class, i).setup().get();
		TextView content = (TextView) xx.findViewById(R.id.txt_jy_xx);
		idleUntil(() -> content.getText().length() > 0);
		assertTrue(content.getText().toString().startsWith("启航英语开设少儿英语"));
		assertTrue(shownText(xx.getWindow().getDecorView()).contains(
				"启航英语培训中心\n\n\n\n\n\n少儿及成人英语，小班教学。\n0101234001\n13912340001\nqihang@school.example\n社区商业街2楼\n"));

		GridView grid = (GridView) xx.findViewById(R.id.grid_jyxx);
		idleFor(100);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("http://app.service.example/hgy_app_service/Edu_IMG/smallimg/qh2.jpg",
				((NetworkImageView) grid.getChildAt(1).findViewById(R.id.networkimage)).getImageURL());
		// Tapping the second image still opens the pager at the first big image, and the counter
		// reads position plus one over the count: 1/3 here, 3/3 after moving to index 2.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		idleFor(100);
		assertEquals("1/3", ((TextView) d.findViewById(R.id.txt_img_count)).getText().toString());
		ViewPager pager = (ViewPager) d.findViewById(R.id.vpg);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("http://app.service.example/hgy_app_service/Edu_IMG/bigimg/qh1.jpg",
				((NetworkImageView) pager.getChildAt(0).findViewById(R.id.networkimage)).getImageURL());
		pager.setCurrentItem(2);
		assertEquals("3/3", ((TextView) d.findViewById(R.id.txt_img_count)).getText().toString());
		d.findViewById(R.id.image_back_zl).performClick();
		assertFalse(d.isShowing());
	}
}
