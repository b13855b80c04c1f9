/*
 * Robolectric tests for the profile screen: open it from the drawer or the profile link, wait for
 * the server's profile to fill the form, edit it, press Update, then check both the screen that
 * follows and the breaker record on the server. Every test goes through the loaded, select and
 * update helpers; update returns once the app has left ProfileFragment or shows an alert whose
 * message is "Failed". Location state is set through the shadow LocationManager before the form
 * reads it, and server records are changed under the server's monitor, as in the other tests in
 * this package.
 */
package com.elnebex.kitkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import backend.ApiServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My profile: getprofile fills the form, Update sends it with the picture through updatebreaker. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** Waits until the profile form has loaded (its loading dialog is gone) and returns the form. */
	private static View loaded(final MainActivity main) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.shown(main) instanceof ProfileFragment && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return main.findViewById(R.id.item_detail);
	}

	private static String selected(View form, int id) {
		return ((Spinner) form.findViewById(id)).getSelectedItem().toString();
	}

	private static void select(View form, int id, String value) {
		Spinner spinner = (Spinner) form.findViewById(id);
		// Selects every item equal to value; with no match the spinner silently keeps its
		// selection, so a misspelled value shows up only in a later assertion.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).equals(value))
				spinner.setSelection(i);
	}

	private static void update(final MainActivity main, View form) throws Exception {
		TestSupport.click(form, R.id.update);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf turns a missing alert message into "null" instead of throwing, so
				// a success alert without a message simply keeps the wait going.
				return !(TestSupport.shown(main) instanceof ProfileFragment)
						|| alert.isShowing() && "Failed".equals(String.valueOf(shadowOf(alert).getMessage()));
			}
		});
	}

	private static LocationManager gps(MainActivity main, boolean on) {
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		return lm;
	}

	@Test
	public void editedProfileIsUpdatedAndReadBackOnSecondOpening() throws Exception {
		// The Arabic name also checks that non-ASCII text survives the trip to the server and back
		// into the form.
		MainActivity main = TestSupport.login("6100001", "مايا", true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.05);
		fix.setLongitude(31.25);
		// The later assertions on me.lat and me.lng show this location reached the server after
		// checkBox1 was ticked.
		shadowOf(gps(main, true)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		// Drawer item 6 opens My profile.
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
		View form = loaded(main);
		assertEquals("مايا", TestSupport.text(form, R.id.textViewUsername));
		// A fresh account has an empty date and shows the spinner's first item, the "Gender" hint.
		assertEquals("", TestSupport.text(form, R.id.editTextDateofJoin));
		assertEquals("Gender", selected(form, R.id.gender));

		TestSupport.click(form, R.id.editTextDateofJoin);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 is May, which is why the form later reads back
		// "1990-5-17".
		picker.updateDate(1990, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) form.findViewById(R.id.editTextDescription)).setText("أستريح عند الظهر");
		((EditText) form.findViewById(R.id.editTextCity)).setText("القاهرة");
		select(form, R.id.country, "Egypt");
		select(form, R.id.gender, "Female");
		TestSupport.click(form, R.id.checkBox1);
		update(main, form);

		// On success the screen shown is SuccessBreakerActivity, with the profilesuccess drawable
		// as the background of imageView1.
		assertTrue(TestSupport.shown(main) instanceof SuccessBreakerActivity);
		assertEquals(R.drawable.profilesuccess, shadowOf(main.findViewById(R.id.imageView1).getBackground())
				.getCreatedFromResId());
		ApiServer.Breaker me = TestSupport.breaker(main);
		assertEquals(30.05, me.lat, 1e-9);
		assertEquals(31.25, me.lng, 1e-9);
		// Update also uploaded a picture, stored under a name ending in ".jpeg", and left the name
		// as it was.
		assertTrue(me.profileImage.endsWith(".jpeg"));
		assertEquals("مايا", me.name);

		// The drawer's profile link opens the form again, filled from the server.
		TestSupport.click(main, R.id.profile);
		form = loaded(main);
		// The date comes back without zero padding on the month.
		assertEquals("1990-5-17", TestSupport.text(form, R.id.editTextDateofJoin));
		assertEquals("أستريح عند الظهر", TestSupport.text(form, R.id.editTextDescription));
		assertEquals("القاهرة", TestSupport.text(form, R.id.editTextCity));
		assertEquals("Egypt", selected(form, R.id.country));
		assertEquals("Female", selected(form, R.id.gender));

		TestSupport.click(form, R.id.cancelprof);
		assertTrue(TestSupport.shown(main) instanceof BottomFragment);
	}

	@Test
	public void gpsOffAsksForLocationSettingsAndKeepsTheStoredLocation() throws Exception {
		MainActivity main = TestSupport.login("6100002", "Karim", true);
		ApiServer.Breaker me = TestSupport.breaker(main);
		// The stored location is written directly on the server record; with GPS off, Update must
		// leave it at 24.5, 46.5.
		synchronized (TestSupport.server()) {
			me.lat = 24.5;
			me.lng = 46.5;
		}
		gps(main, false);
		TestSupport.click(main, R.id.profile);
		View form = loaded(main);

		// Ticking checkBox1 with the provider off raises the location settings alert instead of
		// reading a location.
		TestSupport.click(form, R.id.checkBox1);
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.str_enable_location), shadowOf(settings).getMessage().toString());
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next.getAction());

		// Update still succeeds after the settings screen was started, and the server's location
		// stays as it was.
		update(main, form);
		assertTrue(TestSupport.shown(main) instanceof SuccessBreakerActivity);
		assertEquals(24.5, me.lat, 1e-9);
		assertEquals(46.5, me.lng, 1e-9);
	}

	@Test
	public void refusedUpdateShowsFailedAlertThenHome() throws Exception {
		MainActivity main = TestSupport.login("6100003", "Dina", true);
		TestSupport.click(main, R.id.profile);
		View form = loaded(main);
		// The account is gone from the server by the time the user sends the form.
		synchronized (TestSupport.server()) {
			TestSupport.server().breakers.remove(TestSupport.breaker(main).id);
		}

		// With the account gone the update is refused; the app stays on ProfileFragment with the
		// "Failed" alert, and only its OK button goes home.
		update(main, form);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Failed", shadowOf(alert).getMessage().toString());
		assertTrue(TestSupport.shown(main) instanceof ProfileFragment);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestSupport.shown(main) instanceof BottomFragment);
	}

	@Test
	public void leavingWhileTheProfileLoadsOrUpdatesGoesHome() throws Exception {
		MainActivity main = TestSupport.login("6100004", "Hala", true);
		// Two cases: leaving through cancelprof while the profile is loading, then through the
		// logo while an update is under way.
		TestSupport.leaveBeforeReply(main, main.findViewById(R.id.profile), R.id.cancelprof);
		TestSupport.click(main, R.id.profile);
		TestSupport.leaveBeforeReply(main, loaded(main).findViewById(R.id.update), R.id.imageViewMainLogo);
	}

	@Test
	public void datePickerOpenWhileTheScreenTurnsStillSetsADate() throws Exception {
		MainActivity main = TestSupport.login("6100005", "Nour", true);
		TestSupport.click(main, R.id.profile);
		TestSupport.click(loaded(main), R.id.editTextDateofJoin);
		// recreate rebuilds the activity while the date picker is open; the picker must be showing
		// again afterwards.
		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The picker's owner is asked for the activity because main no longer holds the screen
		// after recreate; setting the date ends on the home board.
		assertTrue(TestSupport.shown((MainActivity) picker.getOwnerActivity()) instanceof BottomFragment);
	}
}
