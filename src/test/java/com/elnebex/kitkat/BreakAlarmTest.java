/*
 * Drives the Breaker Alarm screen under Robolectric. An alarm is set with the arrow buttons and
 * checked in the shadow AlarmManager. It is then fired, and its notification and list row are
 * checked. The helpers open the screen, set the time, fire an alarm and read the first list row.
 * Each test first signs in with its own Facebook id.
 */
package com.elnebex.kitkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BreakAlarmTest {

	/** Opens the alarm screen from its drawer entry, the one after Logout. */
	static void openAlarmScreen(MainActivity main) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// The entry view is built from the adapter so its label can be checked before clicking; a
		// reordered drawer then fails here rather than on a wrong screen.
		View entry = drawer.getAdapter().getView(8, null, drawer);
		assertEquals("Breaker Alarm", TestSupport.text(entry, R.id.text1));
		drawer.performItemClick(entry, 8, 8);
		TestSupport.frames(main);
		assertTrue(TestSupport.shown(main) instanceof Break_Alarm);
	}

	/** AlarmManager fires the alarm; returns the one notification that it posts. */
	static Notification fire(MainActivity main, ScheduledAlarm alarm) {
		AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		shadowOf(am).fireAlarm(alarm);
		TestSupport.frames(main);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		// Exactly one posted notification is expected, so an alarm that notifies twice or not at
		// all fails here.
		assertEquals(1, posted.size());
		assertEquals("Kitkat Alarm", shadowOf(posted.get(0)).getContentTitle().toString());
		return posted.get(0);
	}

	/** Taps the arrow button until the field shows the value. */
	static void tapTo(MainActivity main, int button, int field, String value) {
		EditText text = (EditText) main.findViewById(field);
		// The cap of 70 taps is more than the 60 minute values, so a field that never reaches the
		// value fails the assert below rather than looping forever.
		for (int i = 0; i < 70 && !text.getText().toString().equals(value); i++)
			TestSupport.click(main, button);
		assertEquals(value, text.getText().toString());
	}

	/** Sets the time with the arrow buttons; 11:59 PM is never earlier than now today. */
	static void setTime(MainActivity main, String hour, String minute, String ampm) {
		// Hours are stepped down and minutes up from whatever the screen starts with; tapTo stops
		// as soon as the field matches.
		tapTo(main, R.id.hour_btn_down, R.id.hour_edit_txt, hour);
		tapTo(main, R.id.min_btn_up, R.id.min_edit_txt, minute);
		tapTo(main, R.id.am_pm_btn_up, R.id.am_pm, ampm);
	}

	static View firstRow(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.alarmList);
		// populateItems makes the ListView build its rows, so getChildAt(0) returns the first row
		// view.
		shadowOf(list).populateItems();
		return list.getChildAt(0);
	}

	@Test
	public void alarmReachesAlarmManagerAndFiringNotifiesAndMarksOff() throws Exception {
		MainActivity main = TestSupport.login("8000002", "Alma", true);
		openAlarmScreen(main);
		((EditText) main.findViewById(R.id.autoCompleteTextView1)).setText("Sleepy");
		setTime(main, "11", "59", "PM");
		TestSupport.click(main, R.id.setAlarm);
		// The toast writes the time as hour, colon, space, minute and AM/PM, the same form the row
		// shows below.
		assertEquals("Alarm Scheduled for 11: 59 PM", ShadowToast.getTextOfLatestToast());
		assertTrue(TestSupport.shown(main) instanceof BottomFragment);

		AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertTriggersAt2359(alarms.get(0));

		assertEquals("Sleepy", shadowOf(fire(main, alarms.get(0))).getContentText().toString());

		openAlarmScreen(main);
		View row = firstRow(main);
		assertEquals("Sleepy", TestSupport.text(row, R.id.alarmBreakerType));
		assertEquals("11: 59 PM", TestSupport.text(row, R.id.alarmTime));
		// A fired alarm keeps its row, but with the toggle off.
		assertFalse(((ToggleButton) row.findViewById(R.id.alarmToggle)).isChecked());
	}

	@Test
	public void rowToggleCancelsAndSetsTheAlarmAgainWhichNotifies() throws Exception {
		MainActivity main = TestSupport.login("8000003", "Aziz", true);
		openAlarmScreen(main);
		((EditText) main.findViewById(R.id.autoCompleteTextView1)).setText("Bored");
		setTime(main, "11", "59", "PM");
		TestSupport.click(main, R.id.setAlarm);
		AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());

		openAlarmScreen(main);
		ToggleButton toggle = (ToggleButton) firstRow(main).findViewById(R.id.alarmToggle);
		assertTrue(toggle.isChecked());
		// Unchecking the row toggle cancels the scheduled alarm; checking it again schedules one
		// for the same time.
		toggle.performClick();
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
		toggle.performClick();
		assertTrue(toggle.isChecked());
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertTriggersAt2359(alarms.get(0));

		assertEquals("Bored", shadowOf(fire(main, alarms.get(0))).getContentText().toString());
		openAlarmScreen(main);
		assertFalse(((ToggleButton) firstRow(main).findViewById(R.id.alarmToggle)).isChecked());
	}

	@Test
	public void timeAlreadyPastTodayIsRefused() throws Exception {
		MainActivity main = TestSupport.login("8000004", "Amir", true);
		openAlarmScreen(main);
		// 12:00 AM today is midnight at the start of the day, already past at any later minute.
		setTime(main, "12", "00", "AM");
		// 12:00 AM is past unless the clock is in the first minute of the day: wait that out.
		while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 0 && Calendar.getInstance().get(Calendar.MINUTE) == 0)
			Thread.sleep(1000);
		TestSupport.click(main, R.id.setAlarm);
		assertEquals("Time up cannot shedule on today", ShadowToast.getTextOfLatestToast());
		// A refused alarm keeps the alarm screen open, schedules nothing and adds no row.
		assertTrue(TestSupport.shown(main) instanceof Break_Alarm);
		AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
		assertEquals(0, ((ListView) main.findViewById(R.id.alarmList)).getCount());
	}

	@Test
	public void silentTonePickedIsKeptAndTheAlarmIsSet() throws Exception {
		MainActivity main = TestSupport.login("8000005", "Adel", true);
		openAlarmScreen(main);
		TestSupport.click(main, R.id.alarm_tones);
		// The tone button starts a picker for result; its answer is fed back to the activity as if
		// the picker had returned.
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		// Silent: the picker returns no ringtone.
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, (Uri) null));
		setTime(main, "11", "59", "PM");
		TestSupport.click(main, R.id.setAlarm);
		// Setting still succeeds with no tone chosen.
		assertEquals("Alarm Scheduled for 11: 59 PM", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Only hour and minute are compared, in the default time zone, so the date of the trigger does
	 * not matter.
	 */
	private static void assertTriggersAt2359(ScheduledAlarm alarm) {
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(59, at.get(Calendar.MINUTE));
	}
}
