/*
 * Stores six viewed products with set timestamps. It checks that findByAll returns only five of
 * them, in strictly falling timestamp order, with every field read back intact. It then deletes by
 * id and deletes everything.
 */
package com.garteno.huatuo.browsinghistory;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garteno.huatuo.model.BrowsingHistoryModel;

/** Viewed products stored in HuaTuoSql.db (BROWSINGHISTORY): the five newest come back, newest first. */
@RunWith(RobolectricTestRunner.class)
public class SettingBrowsingHistorySqlAdapterTest {

	private static BrowsingHistoryModel viewed(String id, int time) {
		BrowsingHistoryModel m = new BrowsingHistoryModel();
		m.setProdId(id);
		m.setProdName("药" + id);
		m.setProdPrice("12.50");
		m.setProdMktPrice("15.00");
		m.setTimeStamp(time);
		return m;
	}

	@Test
	public void keepsFiveNewestFirst() {
		SettingBrowsingHistorySqlAdapter db = new SettingBrowsingHistorySqlAdapter(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 6; i++) {
			// p1 to p5 get timestamps 1001 to 1005, and p6 gets 1000. So p6 is the one left out,
			// and p5 comes first.
			db.insertDate(viewed("p" + i, i < 6 ? 1000 + i : 1000)); // the last one viewed is the oldest
		}
		List<BrowsingHistoryModel> list = db.findByAll();
		assertEquals(5, list.size());
		for (int i = 1; i < list.size(); i++) {
			// A strict comparison also shows that no two returned rows share a timestamp.
			assertEquals(true, list.get(i - 1).getTimeStamp() > list.get(i).getTimeStamp());
		}
		BrowsingHistoryModel newest = list.get(0);
		assertEquals("p5", newest.getProdId());
		assertEquals("药p5", newest.getProdName());
		assertEquals("12.50", newest.getProdPrice());
		assertEquals("15.00", newest.getProdMktPrice());

		// Once p5 (1005) is gone, p4 (1004) leads.
		db.deleteDate(newest.getId() + "");
		assertEquals("p4", db.findByAll().get(0).getProdId());
		// The overload with no arguments clears the whole table.
		db.deleteDate();
		assertEquals(0, db.findByAll().size());
	}

}
