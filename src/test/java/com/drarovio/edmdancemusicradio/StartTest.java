/*
 * Checks the first screen: three tabs with their titles and highlight colours, and how the stored
 * station file is split across the three lists. STATIONS interleaves station1, station2 and
 * station3 elements, so each list must keep only its own tag, in document order: A1 and A2, then
 * B1, then C1.
 */
package com.drarovio.edmdancemusicradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static final String STATIONS = "<stations>"
			+ "<station1><name>A1</name><link>http://a1</link></station1>"
			+ "<station2><name>B1</name><link>http://b1</link></station2>"
			+ "<station1><name>A2</name><link>http://a2</link></station1>"
			+ "<station3><name>C1</name><link>http://c1</link></station3>"
			+ "</stations>";

	private static String row(MainActivity activity, int list, int position) {
		ListView listView = activity.findViewById(list);
		// Reads the Station behind the adapter rather than the row's text.
		return ((Station) listView.getAdapter().getItem(position)).getName();
	}

	@Test
	public void showsThreeTabsListingTheStoredStations() throws Exception {
		MainActivity activity = Launcher.launch(STATIONS);
		TabHost tabs = activity.getTabHost();
		assertEquals(3, tabs.getTabWidget().getTabCount());
		String[] titles = {"HOUSE ELECTRO", "TRANCE TECHNO", "OTHER STYLES"};
		for (int i = 0; i < 3; i++) {
			TextView title = tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			assertEquals(titles[i], title.getText().toString());
		}
		ListView list1 = activity.findViewById(R.id.listView1);
		assertEquals(2, list1.getCount());
		assertEquals("A1", row(activity, R.id.listView1, 0));
		assertEquals("A2", row(activity, R.id.listView1, 1));
		assertEquals(1, ((ListView) activity.findViewById(R.id.listView2)).getCount());
		assertEquals("B1", row(activity, R.id.listView2, 0));
		assertEquals("C1", row(activity, R.id.listView3, 0));
		// The first row of the first list starts out checked.
		assertTrue(list1.isItemChecked(0));
	}

	private static int background(TabHost tabs, int tab) {
		return ((ColorDrawable) tabs.getTabWidget().getChildAt(tab).getBackground()).getColor();
	}

	@Test
	public void switchingTabsMovesTheHighlight() throws Exception {
		TabHost tabs = Launcher.launch(STATIONS).getTabHost();
		// #0056bd marks the selected tab and #003a80 the others, so switching to tab 2 moves the
		// first colour from tab 0 to tab 2.
		assertEquals(Color.parseColor("#0056bd"), background(tabs, 0));
		tabs.setCurrentTab(2);
		assertEquals(Color.parseColor("#003a80"), background(tabs, 0));
		assertEquals(Color.parseColor("#0056bd"), background(tabs, 2));
	}

	@Test
	public void firstStartCopiesTheBundledStationList() throws Exception {
		MainActivity activity = Launcher.launch(null);
		// A null argument writes no file, so this file and the three stations in each list come
		// from the bundled list.
		assertTrue(new File(activity.getFilesDir(), "stations_edm.xml").exists());
		for (int list : new int[] {R.id.listView1, R.id.listView2, R.id.listView3}) {
			assertEquals(3, ((ListView) activity.findViewById(list)).getCount());
		}
		assertEquals("SomaFM Beat Blender", row(activity, R.id.listView1, 0));
	}
}
