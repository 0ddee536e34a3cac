/*
 * Runs SettingAlarmSqlAdapter against the Robolectric application: it inserts two reminders, then
 * reads them back, updates one and deletes one. The counts assume each test starts with no stored
 * reminders. A second test checks that the browsing-history adapter can still insert and read its
 * rows after the alarm adapter has opened the database.
 */
package com.garteno.huatuo.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garteno.huatuo.browsinghistory.SettingBrowsingHistorySqlAdapter;
import com.garteno.huatuo.model.AlarmClockModel;
import com.garteno.huatuo.model.BrowsingHistoryModel;

/** Reminders stored in HuaTuoSql.db (ALARMCLOCK) and read back, updated and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SettingAlarmSqlAdapterTest {

	@Test
	public void storesReadsUpdatesAndDeletesReminders() {
		SettingAlarmSqlAdapter db = new SettingAlarmSqlAdapter(RuntimeEnvironment.getApplication());
		db.insertDate(new AlarmClockModel(20, 30, "铃声", "content://m/1", 2, "晚饭后", "两粒", "2014-05-06"));
		db.insertDate(new AlarmClockModel(7, 5, "铃声2", "content://m/2", 0, "早饭前", "一粒", "2014-05-07"));

		List<AlarmClockModel> all = db.findByAll();
		assertEquals(2, all.size());
		// Of the two inserts, 7:05 sorts ahead of 20:30.
		AlarmClockModel first = all.get(0); // sorted by hour
		assertEquals(7, first.getHour());
		assertEquals(5, first.getMinute());
		assertEquals("早饭前", first.getTheme());
		assertEquals("content://m/2", first.getMusicUri());
		assertEquals("2014-05-07", first.getDate());

		AlarmClockModel evening = db.findById(all.get(1).getId());
		assertEquals("两粒", evening.getContent());
		assertEquals(2, evening.getRepeat());
		evening.setRepeat(3);
		// Moving the evening reminder to hour 6 puts it ahead of the 7:05 one. The check at 222
		// relies on this.
		evening.setHour(6);
		db.updateById(evening);
		assertEquals(3, db.findById(evening.getId()).getRepeat());
		assertEquals(evening.getId(), db.findByAll().get(0).getId());

		// Deleting the 7:05 reminder leaves only the updated one.
		db.deleteDate(first.getId());
		assertNull(db.findById(first.getId()));
		assertEquals(1, db.findByAll().size());
	}

	@Test
	public void bothTablesLiveInTheSameDatabase() {
		// Built only so that the alarm adapter opens the database before the history adapter does.
		new SettingAlarmSqlAdapter(RuntimeEnvironment.getApplication());
		SettingBrowsingHistorySqlAdapter history = new SettingBrowsingHistorySqlAdapter(
				RuntimeEnvironment.getApplication());
		BrowsingHistoryModel m = new BrowsingHistoryModel();
		m.setProdId("9");
		history.insertDate(m);
		assertEquals("9", history.findByAll().get(0).getProdId());
	}

	@Test
	public void unknownIdIsNull() {
		// No reminder is stored, so id "42" matches nothing.
		assertNull(new SettingAlarmSqlAdapter(RuntimeEnvironment.getApplication()).findById("42"));
	}
}
