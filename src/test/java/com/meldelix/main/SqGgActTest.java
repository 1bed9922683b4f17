/*
 * Robolectric tests of the notices screen shown under rad_ds. It lists notices in listView1,
 * newest first, using rows of several layouts, shows two pinned notices above the list, and opens
 * the SqGg_XxAct detail with its picture grid and gallery dialog. setUp waits until the list
 * exists and has an adapter, since the notices load asynchronously. The last test stops the
 * backend and then sends SqGgAct's rshandler a reply built in the test, to check the list and
 * pinned rows when there are no notices.
 */
package com.meldelix.main;

import static com.meldelix.TestSupport.idleFor;
import static com.meldelix.TestSupport.idleUntil;
import static com.meldelix.TestSupport.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meldelix.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab's notices: the list by date, the pinned rows and a notice's detail. */
@RunWith(RobolectricTestRunner.class)
public class SqGgActTest {

	MainAct act;
	ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		act = Robolectric.buildActivity(MainAct.class).setup().get();
		((RadioButton) act.findViewById(R.id.rad_ds)).performClick();
		idleUntil(() -> act.findViewById(R.id.listView1) != null
				&& ((ListView) act.findViewById(R.id.listView1)).getAdapter() != null);
		list = (ListView) act.findViewById(R.id.listView1);
	}

	@After
	public void tearDown() {
		TestSupport.stopBackend();
	}

	View row(int position) {
		// Builds the view afresh from the adapter with no view to reuse, so any position can be
		// read without scrolling.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void noticesShowByDateWithTheirPictures() {
		// newest first: 12-14 (two, the first without a picture), 12-12 (three pictures, none), 12-10
		assertEquals(8, list.getAdapter().getCount());
		assertTrue(shownText(row(0)).contains("2026-12-14"));
		assertTrue(shownText(row(1)).contains("电梯年检安排"));
		assertTrue(shownText(row(3)).contains("2026-12-12"));
		assertTrue(shownText(row(6)).contains("2026-12-10"));
		// Row 4 shows a third picture, while row 7's third picture is GONE.
		assertEquals(View.VISIBLE, row(4).findViewById(R.id.img_gg_item3_img3).getVisibility());
		assertEquals(View.GONE, row(7).findViewById(R.id.img_gg_item3_img3).getVisibility());
		// rows of every type are recycled, and a recycled row is filled again
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		idleFor(100);
		// Row 7's view is handed in for reuse at position 4, so the adapter must refill its title
		// and show the third picture again.
		View recycled = list.getAdapter().getView(4, row(7), list);
		assertTrue(shownText(recycled).contains("社区迎新年活动报名"));
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.img_gg_item3_img3).getVisibility());
		assertEquals("关于小区冬季供暖的通知", ((TextView) act.findViewById(R.id.txt_gg_top_title)).getText());
		assertEquals("电梯年检安排", ((TextView) act.findViewById(R.id.txt_gg_top_title1)).getText());

		act.findViewById(R.id.img_gg_close_topgg).performClick();
		// The close button hides the whole pinned block.
		assertFalse(act.findViewById(R.id.layout_gg_top_zdxx).isShown());
	}

	@Test
	public void aNoticeOpensWithItsPicturesAndGallery() {
		// Clicking row 4 starts SqGg_XxAct, and the detail screen is then built from that same
		// intent.
		list.performItemClick(row(4), 4, 4);
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(SqGg_XxAct.class.getName(), i.getComponent().getClassName());
		SqGg_XxAct xx = Robolectric.buildActivity(SqGg_XxAct.class, i).setup().get();
		assertEquals("社区迎新年活动报名", ((TextView) xx.findViewById(R.id.txt_gg_xx_tetle)).getText());
		assertTrue(((TextView) xx.findViewById(R.id.txt_gg_xx_date1)).getText().toString().startsWith("2026-12-12"));
		GridView grid = (GridView) xx.findViewById(R.id.grid_gg_ggxx);
		assertEquals(3, grid.getAdapter().getCount());
		// Tapping the second of three pictures opens a gallery dialog on page 1 with the counter
		// 2/3.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		idleFor(100);
		Dialog gallery = ShadowDialog.getLatestDialog();
		assertEquals("2/3", ((TextView) gallery.findViewById(R.id.txt_img_count)).getText());
		assertEquals(1, ((ViewPager) gallery.findViewById(R.id.vpg)).getCurrentItem());
		// the same notice without its large pictures: a tap opens no gallery
		xx = Robolectric.buildActivity(SqGg_XxAct.class, new Intent(i).putExtra("bigimg", "")).setup().get();
		grid = (GridView) xx.findViewById(R.id.grid_gg_ggxx);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		idleFor(100);
		// No new dialog was shown, so the latest one is still the earlier gallery.
		assertSame(gallery, ShadowDialog.getLatestDialog());

		act.findViewById(R.id.layout_gg_top_zdxx).performClick();
		// The first pinned row opens the notice it shows and passes its title.
		assertEquals("关于小区冬季供暖的通知", shadowOf(act).getNextStartedActivity().getStringExtra("title"));
	}

	@Test
	public void pinnedRowsOpenWhatTheyShowAndNoNoticesListNone() throws Exception {
		TestSupport.stopBackend();
		// A fresh activity is built with the backend down, so the notices request fails.
		act = Robolectric.buildActivity(MainAct.class).setup().get();
		((RadioButton) act.findViewById(R.id.rad_ds)).performClick();
		idleUntil(() -> "网络不给力哦！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// nothing received yet
		act.findViewById(R.id.layout_gg_top_zdxx).performClick();
		// No pinned notice has been received yet, so the pinned row starts nothing.
		assertNull(shadowOf(act).getNextStartedActivity());
		// a reply with no notices and only the second pinned one
		SqGgAct gg = (SqGgAct) act.getFragmentManager().findFragmentById(R.id.fragments_contents_forsc);
		// Sends a message with what 1 and a parsed reply straight to the fragment's handler: no
		// notices and one pinned entry with top 2, which fills the second pinned slot.
		gg.rshandler.obtainMessage(1, new JSONObject("{\"flag\":\"1\",\"datas\":[],\"topbulletin\":[{\"id\":2,"
				+ "\"title\":\"电梯年检安排\",\"author\":\"物业服务中心\",\"create_time\":1797243000,\"top\":2}]}")).sendToTarget();
		idleFor(100);
		list = (ListView) act.findViewById(R.id.listView1);
		// An empty datas array leaves the list with no rows.
		assertEquals(0, list.getAdapter().getCount());
		act.findViewById(R.id.layout_gg_top_zdxx).performClick();
		// The first slot received no notice, so it still starts nothing.
		assertNull(shadowOf(act).getNextStartedActivity());
		act.findViewById(R.id.layout_gg_top_zdxx1).performClick();
		assertEquals("电梯年检安排", shadowOf(act).getNextStartedActivity().getStringExtra("title"));
	}
}
