/*
 * Robolectric tests for the home board's location upload and the nearby breakers list, run through
 * MainActivity against the ApiServer that TestSupport provides. Helpers put breakers straight into
 * the server's map under its monitor, sign in with a chosen GPS state and last known location, and
 * open the nearby list. The tests then click through rows and tiles and check both the screen and
 * the server records. BottomFragment.latitude, BottomFragment.longitude and
 * MessageDetails.fetchDataFromBackground are statics shared by all tests in the JVM, so
 * resetStatics clears them after each one. loginWithGps sets the location state before
 * TestSupport.login, so the home board built during login reads it.
 */
package com.elnebex.kitkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.ApiServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Location update on the home board, and the nearby breakers list with its nudges. */
@RunWith(RobolectricTestRunner.class)
public class NearBreakerTest {

	/**
	 * Runs after every test, so the statics one test sets start from zero in the next.
	 */
	@After
	public void resetStatics() {
		// Stops the chat screen's polling thread and drops this test's fix.
		MessageDetails.fetchDataFromBackground = false;
		BottomFragment.latitude = 0;
		BottomFragment.longitude = 0;
	}

	/** Signs in with the GPS on or off, holding the given fix, as on a fresh start of the app. */
	static MainActivity loginWithGps(String fbId, String name, double lat, double lng, boolean gpsOn) throws Exception {
		// latLongsent is a private static in BottomFragment, as setBoolean with a null target
		// shows; resetting it by reflection lets this login send a location again even after an
		// earlier test already sent one.
		Field sent = BottomFragment.class.getDeclaredField("latLongsent");
		sent.setAccessible(true);
		sent.setBoolean(null, false);
		BottomFragment.latitude = 0;
		BottomFragment.longitude = 0;
		// The shadow LocationManager is set before login so the home board created during login
		// sees the chosen provider state and last known location.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lng));
		return TestSupport.login(fbId, name, true);
	}

	static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// setTime gives the location the current time rather than the default of 0.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** A breaker whose location the server already holds. */
	static ApiServer.Breaker seedBreaker(String fbId, String name, Double lat, Double lng) throws Exception {
		ApiServer server = TestSupport.server();
		ApiServer.Breaker b = new ApiServer.Breaker();
		// The key is fbId prefixed with "n", so seeding the same fbId twice overwrites the earlier
		// entry in breakers instead of adding one.
		b.id = "n" + fbId;
		b.fbId = fbId;
		b.name = name;
		// lat and lng are Double so a null can model a breaker with no stored location (Nowhere
		// Nadia) or half of one (Half Hiba).
		b.lat = lat;
		b.lng = lng;
		// Writes take the server's monitor, as every server access in these tests does, so they
		// cannot interleave with other code holding that lock.
		synchronized (server) {
			server.breakers.put(b.id, b);
		}
		return b;
	}

	static List<ApiServer.Nudge> nudges(String from, String to) throws Exception {
		ApiServer server = TestSupport.server();
		List<ApiServer.Nudge> found = new ArrayList<ApiServer.Nudge>();
		// Collects every nudge from one breaker to another in list order; the tests use the count
		// to show that a second tap changes the existing nudge rather than adding one.
		synchronized (server) {
			for (ApiServer.Nudge n : server.nudges)
				if (n.fromId.equals(from) && n.toId.equals(to))
					found.add(n);
		}
		return found;
	}

	/** Opens the nearby list from the home board tile and waits for its rows. */
	static ListView openNearby(final MainActivity main) throws Exception {
		// The imageViewAlarm tile inside item_detail opens the list; the wait then polls until
		// swipe_lv_list exists and has an adapter, which the tests take as the rows having
		// arrived.
		TestSupport.click(main.findViewById(R.id.item_detail), R.id.imageViewAlarm);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) main.findViewById(R.id.swipe_lv_list);
				return list != null && list.getAdapter() != null;
			}
		});
		return (ListView) main.findViewById(R.id.swipe_lv_list);
	}

	static List<String> rowNames(ListView list) {
		// populateItems has the shadow lay the adapter's rows out as children, so getChildAt
		// works; callers run it again before each tap so the rows reflect the adapter's current
		// state.
		shadowOf(list).populateItems();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(TestSupport.text(list.getChildAt(i), R.id.name));
		return names;
	}

	/** Picks a distance; the spinner reports it on its next layout. */
	static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		// Idling the main looper for 100 ms runs that layout and the listener it triggers before
		// the caller checks the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static void waitForToast(final String text) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the newest toast is compared, so the wait ends as soon as any toast with
				// exactly this text is the latest one.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void homeBoardSendsTheGpsFixOnce() throws Exception {
		// London lies within one degree of the Greenwich meridian.
		MainActivity main = loginWithGps("7000001", "Fixed Fadi", 51.5072, -0.1276, true);
		final ApiServer.Breaker me = TestSupport.breaker(main);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return me.lat != null;
			}
		});
		// A 1e-9 tolerance allows only floating-point noise, so any rounding of the coordinates
		// would fail.
		assertEquals(51.5072, me.lat, 1e-9);
		assertEquals(-0.1276, me.lng, 1e-9);

		// The device moves; opening the home board again takes no new fix.
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(21.4858, 39.1925));
		// Going to the nearby list and back through the logo shows BottomFragment again, which is
		// where a second read would appear; the static latitude must still be the first value,
		// 51.5072, not 21.4858.
		openNearby(main);
		TestSupport.click(main, R.id.imageViewMainLogo);
		assertTrue(TestSupport.shown(main) instanceof BottomFragment);
		assertEquals(51.5072, BottomFragment.latitude, 1e-9);
	}

	@Test
	public void gpsOffShowsSettingsAlertAndSendsNothing() throws Exception {
		MainActivity main = loginWithGps("7000002", "Dark Dina", 30.0444, 31.2357, false);
		// With the provider off, login leaves a settings alert as the latest dialog, while the
		// static latitude stays 0 and the server record keeps a null lat, so nothing was sent.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.str_setting), shadowOf(alert).getTitle().toString());
		assertEquals(main.getString(R.string.str_enable_location), shadowOf(alert).getMessage().toString());
		assertEquals(0.0, BottomFragment.latitude, 0);
		assertNull(TestSupport.breaker(main).lat);

		// The positive button must start the system location settings screen; the looper is idled
		// so the click's work runs before the started intent is read.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void nearbyListsOthersNearestFirstAndSpinnerFilters() throws Exception {
		// Reykjavik, away from where other tests put their breakers.
		double lat = 64.1466, lng = -21.9426;
		// One degree of latitude is about 111 km, so 0.27 gives about 30 km and 0.018 about 2 km;
		// longitude is unchanged, so distance depends on latitude alone.
		seedBreaker("7000012", "Far Farid", lat + 0.27, lng); // about 30 km
		ApiServer.Breaker nour = seedBreaker("7000013", "Near Nour", lat + 0.018, lng); // about 2 km
		nour.profileImage = TestSupport.server().url() + "/seed/cat2.png";
		seedBreaker("7000014", "Nowhere Nadia", null, null);
		MainActivity main = loginWithGps("7000011", "Me Mona", lat, lng, true);
		ListView list = openNearby(main);

		List<String> names = rowNames(list);
		// Order is by distance, not seeding order: Far Farid was seeded first yet comes second,
		// and the signed-in breaker and the one without a location are left out.
		assertEquals("Near Nour", names.get(0));
		assertEquals("Far Farid", names.get(1));
		assertFalse(names.contains("Me Mona"));
		assertFalse(names.contains("Nowhere Nadia"));
		// Near Nour's picture comes from the server into her row.
		final ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.image);
		// The picture arrives later than the row, so the test polls until the ImageView has a
		// drawable.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return icon.getDrawable() != null;
			}
		});

		Spinner spinner = (Spinner) main.findViewById(R.id.spinnerDistance);
		// At 5 km only the 2 km breaker remains; at 50 km the 30 km one is listed again.
		select(spinner, 1); // 5KM
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Near Nour", rowNames(list).get(0));
		select(spinner, 4); // 50KM
		assertEquals(2, list.getAdapter().getCount());
		select(spinner, 0); // the hint leaves the list as it is
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void distancePickedAfterAFailedListChangesNothing() throws Exception {
		// A breaker with half a location makes the stand-in fail the list: 500 and no body.
		ApiServer.Breaker half = seedBreaker("7000042", "Half Hiba", 10.0, null);
		// The finally block removes Half Hiba even if an assertion fails, since the half location
		// could make the list fail for later tests sharing this server.
		try {
			MainActivity main = loginWithGps("7000041", "Lost Lama", 10.0, 10.0, true);
			TestSupport.click(main.findViewById(R.id.item_detail), R.id.imageViewAlarm);
			// A failed list never gets an adapter to wait for, so the test waits for the latest
			// dialog to close instead.
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !ShadowDialog.getLatestDialog().isShowing();
				}
			});
			select((Spinner) main.findViewById(R.id.spinnerDistance), 1);
			// Picking 5 km after the failure builds nothing: the ListView still has no adapter.
			assertNull(((ListView) main.findViewById(R.id.swipe_lv_list)).getAdapter());
		} finally {
			synchronized (TestSupport.server()) {
				TestSupport.server().breakers.remove(half.id);
			}
		}
	}

	@Test
	public void rowNudgeTogglesAndRowOpensChat() throws Exception {
		// Perth
		ApiServer.Breaker peer = seedBreaker("7000022", "Poked Pia", -31.94, 115.87);
		MainActivity main = loginWithGps("7000021", "Poker Pete", -31.95, 115.86, true);
		ListView list = openNearby(main);
		assertEquals("Poked Pia", rowNames(list).get(0));
		String me = TestSupport.breaker(main).id;

		// swipe_button2 is the row's nudge button; the first tap creates a nudge from me to the
		// peer with status "1".
		list.getChildAt(0).findViewById(R.id.swipe_button2).performClick();
		waitForToast("Successfully Poked.");
		ApiServer.Nudge nudge = nudges(me, peer.id).get(0);
		assertEquals("1", nudge.status);

		// Tapped again, the same nudge is turned off.
		ShadowToast.reset();
		rowNames(list);
		list.getChildAt(0).findViewById(R.id.swipe_button2).performClick();
		waitForToast("Successfully Poked.");
		assertEquals("0", nudge.status);
		// The same Nudge object read earlier now has status "0" and the count is still 1, so the
		// record was updated in place.
		assertEquals(1, nudges(me, peer.id).size());

		rowNames(list);
		// Tapping the row body opens MessageDetails for the peer with the peer id and the nudge's
		// current status and id as arguments; the header shows the name upper-cased.
		list.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment chat = TestSupport.shown(main);
		assertTrue(chat instanceof MessageDetails);
		Bundle args = chat.getArguments();
		assertEquals(peer.id, args.getString("To_Breaker_Id"));
		assertEquals("0", args.getString("Nudge_Status"));
		assertEquals(nudge.id, args.getString("Nudge_Id"));
		assertEquals("POKED PIA", ((TextView) main.findViewById(R.id.name)).getText().toString());
		// Waits until the chat screen has raised its polling flag, which shows the screen has
		// started.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MessageDetails.fetchDataFromBackground;
			}
		});
	}

	@Test
	public void failedOrRefusedNudgeIsToldAndTheRowKeepsItsState() throws Exception {
		// Cape Town
		ApiServer.Breaker peer = seedBreaker("7000032", "Gone Gala", -33.92, 18.42);
		MainActivity main = loginWithGps("7000031", "Left Lulu", -33.93, 18.43, true);
		ListView list = openNearby(main);
		assertEquals("Gone Gala", rowNames(list).get(0));
		String me = TestSupport.breaker(main).id;
		ApiServer server = TestSupport.server();
		// A nudge record without ends makes the stand-in fail: 500 and no body.
		ApiServer.Nudge broken = new ApiServer.Nudge();
		synchronized (server) {
			server.nudges.add(broken);
		}
		// The finally block takes the broken record out again whatever happens, since it could
		// make later nudge calls on the shared server fail.
		try {
			list.getChildAt(0).findViewById(R.id.swipe_button2).performClick();
			// A failed request is reported with the str_ntw string, not with the server's reply.
			waitForToast(main.getString(R.string.str_ntw));
		} finally {
			synchronized (server) {
				server.nudges.remove(broken);
			}
		}

		synchronized (server) {
			// With the peer gone the server refuses the nudge, and the app shows its "failure"
			// toast.
			server.breakers.remove(peer.id);
		}
		list.getChildAt(0).findViewById(R.id.swipe_button2).performClick();
		waitForToast("failure");

		// Both taps left the row unpoked, so the next one pokes.
		synchronized (server) {
			server.breakers.put(peer.id, peer);
		}
		// Because neither failed tap changed the row, this tap sends status "1" rather than "0".
		list.getChildAt(0).findViewById(R.id.swipe_button2).performClick();
		waitForToast("Successfully Poked.");
		assertEquals("1", nudges(me, peer.id).get(0).status);
	}
}
