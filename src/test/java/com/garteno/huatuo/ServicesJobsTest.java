/*
 * Exercises service screens under Robolectric against the shop server held by ShopRule. These
 * cover the pharmacist talks list and article, the notice page, the consultation chat address and
 * leave messages, medication reminders with their AlarmManager alarms and alert screen, the hourly
 * next-time calculation, and a page template's footer. Screens are chained with follow, which
 * takes the intent one activity started and builds the target from it. Lists are read through
 * rows, which renders each adapter row into text. reset runs before each test, and once mid-test
 * to act as a process restart: it clears the signed-in user and both alarm-helper references, then
 * registers media info for the ringtone so MediaPlayer can prepare it.
 */
package com.garteno.huatuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;
import com.garteno.huatuo.alarmclock.AlarmAlert;
import com.garteno.huatuo.alarmclock.AlarmHelper;
import com.garteno.huatuo.model.AlarmClockModel;
import com.garteno.huatuo.utils.HuatuoApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Pharmacist talks, notice, consultation and leave message; medication reminders and their alarm; the page template. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
	/**
	 * One hour in milliseconds, for the time-window and next-day checks.
	 */
	private static final long HOUR = 60 * 60 * 1000L;
	/**
	 * The ringtone the picker returns; reset registers a 1000 ms duration for it so playback can
	 * start.
	 */
	private static final Uri SONG = Uri.parse("content://media/internal/audio/media/7");
	@Rule
	public ShopRule shop = new ShopRule();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		HuatuoApplication.getInstance().setUserInfo(null);
		// a fresh process: no alarm helper yet
		ReflectionHelpers.setStaticField(AlarmHelper.class, "alarmHelper", null);
		com.garteno.huatuo.alarmclock.AlarmManager.mAlarmHelper = null;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SONG), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}


	private static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Consumes the next started activity, checks that it targets the expected class, then
		// creates and resumes that screen with the same intent and extras.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** Each row of the list as the user sees it: the texts of the given views, joined by "|". */
	private static List<String> rows(ListView list, int... ids) {
		List<String> rows = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// Unwrapping the header adapter leaves out pull-to-refresh headers and footers, so the
		// rows returned are data rows only.
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		// A list with no adapter yet yields an empty result, so waits can poll this before data
		// arrives.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time, so the texts
			// reflect the current data.
			View row = a.getView(i, null, list);
			StringBuilder b = new StringBuilder();
			for (int id : ids) b.append(b.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
			rows.add(b.toString());
		}
		return rows;
	}

	private static String loaded(Activity a, int webView) {
		// The HTML string most recently passed to loadDataWithBaseURL on that WebView.
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadDataWithBaseURL().data;
	}

	// ------------------------------------------------------------------ pharmacist

	@Test
	public void talksListedPagedSearchedAndOpened() throws Exception {
		PharmacistSpeakActivity speak = Robolectric.buildActivity(PharmacistSpeakActivity.class).setup().get();
		AbPullListView list = speak.findViewById(R.id.lv_pharmacist_speak_list);
		TextView search = speak.findViewById(R.id.et_pharmacist_speak_search_text), hint = speak.findViewById(R.id.tv_hint);
		// The first page holds 10 talks, and the search box is prefilled.
		ShopRule.waitFor(() -> rows(list, R.id.titleText).size() == 10 && search.getText().length() > 0);
		assertEquals("感冒", search.getText().toString());
		assertEquals("感冒了该怎么用药|2024-01-10 09:00:00", rows(list, R.id.titleText, R.id.tv_date).get(0));

		// the next page is added below; past the last page the footer stops loading
		list.getFooterView().performClick();
		ShopRule.waitFor(() -> rows(list, R.id.titleText).size() == 12);
		assertEquals("中成药也有副作用", rows(list, R.id.titleText).get(11));
		list.getFooterView().performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, list.getFooterView().getChildAt(0).getVisibility());
		assertEquals("载入更多", ((TextView) list.getFooterView().getChildAt(1)).getText().toString());

		// One hit lists only that talk. No hit shows the hint and hides the list. A later hit
		// hides the hint and shows the list again.
		search.setText("血压");
		speak.findViewById(R.id.iv_pharmacist_speak_search_btn).performClick();
		ShopRule.waitFor(() -> rows(list, R.id.titleText).equals(Arrays.asList("如何正确测量血压")));
		search.setText("不存在的药");
		speak.findViewById(R.id.iv_pharmacist_speak_search_btn).performClick();
		ShopRule.waitFor(() -> hint.getVisibility() == View.VISIBLE);
		assertEquals("没有您要的搜索结果", hint.getText().toString());
		assertEquals(View.GONE, list.getVisibility());
		search.setText("感冒");
		speak.findViewById(R.id.iv_pharmacist_speak_search_btn).performClick();
		ShopRule.waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, hint.getVisibility());
		assertEquals(Arrays.asList("感冒了该怎么用药"), rows(list, R.id.titleText));

		// one opened: its decoded article, images fitted to the screen
		list.performItemClick(null, 1, 0); // position 0 is the pull-to-refresh header
		PharmacistSpeakDetailsActivity details = follow(speak, PharmacistSpeakDetailsActivity.class);
		assertEquals("感冒了该怎么用药", ((TextView) details.findViewById(R.id.tv_pharmacist_speak_title)).getText().toString());
		String html = loaded(details, R.id.tv_pharmacist_speak_content);
		assertTrue(html, html.contains("普通感冒多为病毒感染，注意休息、多喝水，对症用药。"));
		// The article HTML points images at the shop server's base URL and adds a 100% width rule,
		// so images fit the screen.
		assertTrue(html, html.contains("src=\"" + shop.server.baseUrl() + "/img/talk1.png\"") && html.contains("img{ width:100%"));
	}

	@Test
	public void noticePageShowsTheShopsNotice() throws Exception {
		// as the promotion row of a product page opens it
		Intent notice = new Intent(app, PharmacistSpeakDetailsActivity.class).putExtra("status", "1");
		PharmacistSpeakDetailsActivity page = Robolectric.buildActivity(PharmacistSpeakDetailsActivity.class,
				new Intent(notice).putExtra("id", "1")).setup().get();
		TextView title = page.findViewById(R.id.tv_pharmacist_speak_title);
		ShopRule.waitFor(() -> title.getText().length() > 0);
		assertEquals("春节期间发货安排", title.getText().toString());
		assertEquals("公告", ((TextView) page.findViewById(R.id.tv_gonggao_title)).getText().toString());
		assertTrue(loaded(page, R.id.tv_pharmacist_speak_content).contains("春节期间（2月9日至2月17日）订单将于2月18日起陆续发货。"));

		Robolectric.buildActivity(PharmacistSpeakDetailsActivity.class, new Intent(notice).putExtra("id", "9")).setup();
		// An unknown id gives a toast and no content.
		ShopRule.waitFor(() -> "公告不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void consultationChatAndLeaveMessagesSentAndListed() throws Exception {
		PharmacistConsultationActivity consult = Robolectric.buildActivity(PharmacistConsultationActivity.class).setup().get();
		consult.findViewById(R.id.tv_pharmacist_consultation_leave_message).performClick();
		PharmacistConsultationListActivity chat = follow(consult, PharmacistConsultationListActivity.class);
		String guestUrl = shadowOf((WebView) chat.findViewById(R.id.wb_pharmacist_consulting)).getLastLoadedUrl();
		// Signed out, the chat address has no uid parameter, and submitting a leave message asks
		// the user to sign in.
		assertTrue(guestUrl, guestUrl.startsWith("https://download.ntalker.com/t2d2/mobilechat.html?") && !guestUrl.contains("uid="));
		consult.findViewById(R.id.tv_pharmacist_consultation_advisory).performClick();
		LeaveMessageAdvisoryActivity leave = follow(consult, LeaveMessageAdvisoryActivity.class);
		((TextView) leave.findViewById(R.id.feedbackText)).setText("孕妇能吃感冒药吗");
		leave.findViewById(R.id.submitBtn).performClick();
		assertEquals("请登录...", ShadowToast.getTextOfLatestToast());

		ShopRule.signIn("1001");
		consult.findViewById(R.id.tv_pharmacist_consultation_leave_message).performClick();
		chat = follow(consult, PharmacistConsultationListActivity.class);
		// Signing in appends the uid and the user name to the same chat address.
		assertEquals(guestUrl + "&uid=YOUR_UID_PREFIX_1001&uname=test",
				shadowOf((WebView) chat.findViewById(R.id.wb_pharmacist_consulting)).getLastLoadedUrl());

		String[] messages = { "孕妇能吃感冒药吗", "维生素C每天吃多少" };
		for (String message : messages) {
			consult.findViewById(R.id.tv_pharmacist_consultation_advisory).performClick();
			leave = follow(consult, LeaveMessageAdvisoryActivity.class);
			TextView text = leave.findViewById(R.id.feedbackText);
			// Text of spaces only is rejected like empty text. The screen finishes only after a
			// real message has been submitted.
			text.setText("  ");
			leave.findViewById(R.id.submitBtn).performClick();
			assertEquals("请填写留言...", ShadowToast.getTextOfLatestToast());
			text.setText(message);
			leave.findViewById(R.id.submitBtn).performClick();
			LeaveMessageAdvisoryActivity sent = leave;
			ShopRule.waitFor(() -> sent.isFinishing());
			assertEquals("提交成功，药师会尽快回复您", ShadowToast.getTextOfLatestToast());
		}
		// Answers the consultation at index 0. In the list below, the reply shows on the earlier
		// message, which is listed second after the later one.
		shop.server.shop().replyConsultation(0, "请在医生指导下用药");

		consult.findViewById(R.id.tv_pharmacist_consultation_advisory).performClick();
		leave = follow(consult, LeaveMessageAdvisoryActivity.class);
		ListView list = leave.findViewById(R.id.lv_leave_message);
		ShopRule.waitFor(() -> list.getAdapter() != null);
		int[] ids = { R.id.tv_user_name, R.id.tv_content, R.id.tv_isreply };
		assertEquals(Arrays.asList("test|维生素C每天吃多少|进行中", "test|孕妇能吃感冒药吗|已回复"), rows(list, ids));
		View answered = list.getAdapter().getView(1, null, list);
		View reply = answered.findViewById(R.id.rl_service_reply);
		// The reply row stays hidden until the user's message row is clicked.
		assertEquals(View.GONE, reply.getVisibility());
		answered.findViewById(R.id.rl_user_leave_message).performClick();
		assertEquals(View.VISIBLE, reply.getVisibility());
		assertEquals("请在医生指导下用药", ((TextView) answered.findViewById(R.id.tv_customer_service_reply)).getText().toString());
	}

	// ------------------------------------------------------------------ medication reminders

	private static void scrollTo(NumberPicker picker, int value) {
		// setValueInternal is NumberPicker's private setter; passing true notifies the
		// value-change listener, as a scroll by the user does.
		ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker, "setValueInternal",
				ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
	}

	/** Fills the add/edit screen as the user does and confirms. */
	private void fill(MedicationReminderAddActivity add, Calendar at, String theme, String content) {
		scrollTo(add.findViewById(R.id.wheel_medication_reminder_hour), at.get(Calendar.HOUR_OF_DAY));
		scrollTo(add.findViewById(R.id.wheel_medication_reminder_minute), at.get(Calendar.MINUTE));
		((TextView) add.findViewById(R.id.et_medication_reminder_theme)).setText(theme);
		((TextView) add.findViewById(R.id.et_medication_reminder_content)).setText(content);
		// Choosing the third repeat option, then returning SONG as the ringtone picker's result,
		// fills every field the confirm step reads.
		add.findViewById(R.id.et_medication_reminder_repeat).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 每天
		add.findViewById(R.id.et_medication_reminder_music).performClick();
		Intent picker = shadowOf(add).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, SONG));
		add.findViewById(R.id.tv_medication_reminder_confirm).performClick();
		// If the save fails, the latest toast text becomes the assertion message.
		assertTrue(ShadowToast.getTextOfLatestToast(), add.isFinishing());
	}

	private List<Long> armed() {
		List<Long> times = new ArrayList<Long>();
		// Trigger times of every alarm scheduled with the system AlarmManager, in its order.
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) times.add(a.getTriggerAtMs());
		return times;
	}

	/** The row of the reminder list that shows this content. */
	private static View row(ListView list, String content) {
		// The first row whose content text matches is returned; a missing row fails the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (content.equals(((TextView) row.findViewById(R.id.tv_medication_reminder_content)).getText().toString())) return row;
		}
		throw new AssertionError("no row " + content);
	}

	/** A whole minute this many minutes from now. */
	private static Calendar in(int minutes) {
		// Seconds and milliseconds are zeroed: at 10:15:42, in(120) gives 12:15:00, matching what
		// the hour and minute pickers can express.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Opens a reminder for editing, moves it to another time with other content, and saves it. */
	private static void edit(Activity show, View row, Calendar at, String content) {
		row.findViewById(R.id.tv_medication_reminder_update).performClick();
		MedicationReminderAddActivity edit = follow(show, MedicationReminderAddActivity.class);
		// In edit mode the confirm button carries the edit label, so this checks the screen opened
		// for editing and not for adding.
		assertEquals("修改", ((TextView) edit.findViewById(R.id.tv_medication_reminder_confirm)).getText().toString());
		scrollTo(edit.findViewById(R.id.wheel_medication_reminder_hour), at.get(Calendar.HOUR_OF_DAY));
		scrollTo(edit.findViewById(R.id.wheel_medication_reminder_minute), at.get(Calendar.MINUTE));
		((TextView) edit.findViewById(R.id.et_medication_reminder_content)).setText(content);
		edit.findViewById(R.id.tv_medication_reminder_confirm).performClick();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void remindersAddedEditedFiredAndDeleted() throws Exception {
		// Two, three and four hours ahead, so all three times stay in the future during the test.
		Calendar morning = in(120), evening = in(180), moved = in(240); // all daily

		ActivityController<MedicationReminderShowActivity> showRun = Robolectric.buildActivity(MedicationReminderShowActivity.class).setup();
		MedicationReminderShowActivity show = showRun.get();
		ListView list = show.findViewById(R.id.medication_reminder_list);
		assertEquals(View.VISIBLE, show.findViewById(R.id.tv_medication_reminder_null).getVisibility());
		show.findViewById(R.id.medication_reminder_add_reminder).performClick();
		MedicationReminderAddActivity add = follow(show, MedicationReminderAddActivity.class);
		// Confirming an empty form shows a toast and keeps the screen open.
		add.findViewById(R.id.tv_medication_reminder_confirm).performClick();
		assertEquals("请输入主题...", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		fill(add, morning, "早饭后", "两粒");
		show.findViewById(R.id.medication_reminder_add_reminder).performClick();
		fill(follow(show, MedicationReminderAddActivity.class), evening, "晚饭后", "一粒");
		// Pausing and resuming makes the list screen reload its reminders. Only the earliest
		// reminder is armed, even with two saved.
		showRun.pause().resume();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(Arrays.asList(morning.getTimeInMillis()), armed()); // the earliest only

		row(list, "一粒").findViewById(R.id.rl_medication_reminder_details).performClick();
		MedicationReminderSettingActivity details = follow(show, MedicationReminderSettingActivity.class);
		assertEquals("晚饭后", ((TextView) details.findViewById(R.id.tv_medication_reminder_theme)).getText().toString());
		assertEquals("每天", ((TextView) details.findViewById(R.id.tv_medication_reminder_repeat)).getText().toString());

		// the armed one moved later: the other is armed instead
		edit(show, row(list, "两粒"), moved, "两粒，饭后半小时");
		// Moving the armed reminder later arms the other one in its place.
		showRun.pause().resume();
		assertEquals(Arrays.asList(evening.getTimeInMillis()), armed());
		// the other moved to the next minute; it fires then: CallAlarm opens the alert, which plays the sound and arms the next
		while (Calendar.getInstance().get(Calendar.SECOND) >= 45) Thread.sleep(200); // time to save it before it is due
		Calendar soon = in(1);
		edit(show, row(list, "一粒"), soon, "一粒，温水送服");
		showRun.pause().resume();
		assertEquals(Arrays.asList(soon.getTimeInMillis()), armed());
		while (System.currentTimeMillis() < soon.getTimeInMillis()) Thread.sleep(200);
		// After real time passes the due minute, sending the next alarm's PendingIntent does what
		// the alarm firing does; idling delivers it, and it starts AlarmAlert.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
		Intent fired = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmAlert.class.getName(), fired.getComponent().getClassName());
		AlarmAlert alert = Robolectric.buildActivity(AlarmAlert.class, fired).setup().get();
		assertEquals("晚饭后", ((TextView) alert.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("一粒，温水送服", ((TextView) alert.findViewById(R.id.dialog_content)).getText().toString());
		MediaPlayer player = ReflectionHelpers.getField(alert, "player");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(DataSource.toDataSource(app, SONG), shadowOf(player).getDataSource());
		// The alert plays the chosen sound and arms the next reminder in line, the one moved to
		// four hours ahead.
		assertTrue(armed().contains(moved.getTimeInMillis()));
		alert.findViewById(R.id.dialog_button_cancel).performClick();
		assertTrue(alert.isFinishing());

		// deleted after the app was restarted: the alarm goes with it, and the other one is armed again (tomorrow, daily)
		reset();
		show = Robolectric.buildActivity(MedicationReminderShowActivity.class).setup().get();
		ListView again = show.findViewById(R.id.medication_reminder_list);
		TextView editBtn = show.findViewById(R.id.tv_medication_reminder_eidt);
		editBtn.performClick();
		assertEquals("确定", editBtn.getText().toString());
		View delete = row(again, "两粒，饭后半小时").findViewById(R.id.tv_medication_reminder_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_tv_confirm).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, again.getAdapter().getCount());
		// Deleting the armed reminder arms the remaining daily one, whose time today has passed,
		// for the same minute tomorrow, exactly 24 hours later.
		assertEquals(Arrays.asList(soon.getTimeInMillis() + 24 * HOUR), armed());
		row(again, "一粒，温水送服").findViewById(R.id.tv_medication_reminder_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_tv_confirm).performClick();
		ShadowLooper.idleMainLooper();
		// With no reminders left, the list is hidden, the empty label shows and no alarm remains.
		assertEquals(View.GONE, again.getVisibility());
		assertEquals(View.VISIBLE, show.findViewById(R.id.tv_medication_reminder_null).getVisibility());
		assertTrue(armed().isEmpty());
	}

	@Test
	public void hourlyReminderFiresAtTheNextOccurrenceOfItsMinute() {
		// For each offset, the minute is taken one past or one before the current minute, and "+
		// 60" keeps it non-negative: at 10:00, offset -1 gives (0 - 1 + 60) % 60 = 59. The
		// computed time must lie after now and within one hour, and fall on that minute.
		for (int offset : new int[] { 1, -1 }) { // this hour's minute still ahead, or just gone
			long now = System.currentTimeMillis();
			Calendar c = Calendar.getInstance();
			int minute = (c.get(Calendar.MINUTE) + offset + 60) % 60;
			long t = new AlarmClockModel(0, minute, "m", "u", 1, "t", "c", null).getTimeTimeMillis();
			c.setTimeInMillis(t);
			assertTrue("offset " + offset, t > now && t <= now + HOUR);
			assertEquals(minute, c.get(Calendar.MINUTE));
		}
	}

	// ------------------------------------------------------------------ page template

	@Test
	public void testCartPageFootButtonsLeadBackToTheMainScreen() {
		TestCartActivity page = Robolectric.buildActivity(TestCartActivity.class).setup().get();
		assertTrue(page.findViewById(R.id.base_body) instanceof ViewGroup);
		// The footer button starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the
		// page. It starts no other activity.
		page.findViewById(R.id.base_foot_more).performClick();
		Intent main = shadowOf(page).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(page.isFinishing());
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
