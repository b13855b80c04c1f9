/*
 * Drives the login screen, the home board's drawer and logout under Robolectric against the test
 * backend that TestSupport holds. Most tests sign in through TestSupport.login, whose last
 * argument decides the language: true stores "EN" and opens the drawer from the start edge, while
 * false opens it from the end edge. A refused login is forced by an empty Facebook id property,
 * which keeps the app on LoginActivity. Each logout path must clear the stored login data, start
 * LoginActivity and finish MainActivity.
 */
package com.elnebex.kitkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.GravityCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginOpensHomeBoardAndStoresLoginData() throws Exception {
		MainActivity main = TestSupport.login("2000001", "Lina", true);

		SharedPreferences prefs = main.getSharedPreferences("loginData", 0);
		assertEquals("Lina", prefs.getString("uname", null));
		assertEquals("2000001", prefs.getString("uid", null));
		assertEquals("EN", prefs.getString("language", null));
		String breakerId = prefs.getString("breakIdUser", null);
		// The breaker id stored on the device must map back to the server's breaker with the same
		// Facebook id, which ties the local preferences to server state.
		assertEquals("2000001", TestSupport.server().breakers.get(breakerId).fbId);
		assertTrue(TestSupport.shown(main) instanceof BottomFragment);
		assertEquals("Lina", ((TextView) main.findViewById(R.id.textViewName)).getText().toString());

		TestSupport.click(main.findViewById(R.id.item_detail), R.id.imageViewMenu);
		TestSupport.frames(main);
		assertTrue(MainActivity.mDrawerLayout.isDrawerOpen(GravityCompat.START));
	}

	@Test
	public void refusedLoginStaysOnLoginScreenWithAlert() throws Exception {
		// The backend is started before LoginActivity is built, because the login button sends its
		// request there.
		TestSupport.server();
		// The server refuses a login without a Facebook id.
		System.setProperty("facebook.user.id", "");
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_button).performClick();
		// ProgressDialog is an AlertDialog, so while the request is pending the latest alert is
		// the loading dialog; waiting until it is replaced means the server has answered.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		});
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.str_ntw), shadowOf(alert).getMessage().toString());
		assertFalse(login.isFinishing());
		// With no started activity and no stored uid, a refused login leaves nothing behind.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(login.getSharedPreferences("loginData", 0).getString("uid", null));
	}

	@Test
	public void logoutReturnsToLoginScreen() throws Exception {
		MainActivity main = TestSupport.login("2000002", "Omar", false);
		// Arabic opens the drawer from the end edge.
		TestSupport.click(main.findViewById(R.id.item_detail), R.id.imageViewMenu);
		TestSupport.frames(main);
		assertTrue(MainActivity.mDrawerLayout.isDrawerOpen(GravityCompat.END));

		TestSupport.click(main, R.id.logOut);

		// getAll().isEmpty() shows that logout clears every key in loginData, not just the uid.
		assertTrue(main.getSharedPreferences("loginData", 0).getAll().isEmpty());
		assertNull(Session.getActiveSession());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeWithoutStoredLanguageOpensDrawerInEnglish() throws Exception {
		// A push notification opens the home screen after a logout left no login data.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The activity is built directly rather than through TestSupport.login, so there is no
		// stored language, and the drawer is still expected to open from the start edge.
		TestSupport.click(main.findViewById(R.id.item_detail), R.id.imageViewMenu);
		TestSupport.frames(main);
		assertTrue(MainActivity.mDrawerLayout.isDrawerOpen(GravityCompat.START));
	}

	@Test
	public void logoutWithoutSessionStillReturnsToLoginAndUnregisters() throws Exception {
		// Both logout controls: the drawer's logout text and its Logout entry (position 7).
		for (int way = 0; way < 2; way++) {
			// Appending the loop index gives 2000010 and then 2000011, so each pass signs in as a
			// separate breaker.
			MainActivity main = TestSupport.login("200001" + way, "Sami", true);
			// Setting the flag first means the last assertion of the loop proves that logout
			// itself clears it.
			GCMRegistrar.setRegisteredOnServer(main, true);
			// The app was opened again from a push notification: no session is active.
			Session.getActiveSession().closeAndClearTokenInformation();
			if (way == 0)
				TestSupport.click(main, R.id.logOut);
			else
				shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(7);

			Intent next = shadowOf(main).getNextStartedActivity();
			assertNotNull(next);
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(main.isFinishing());
			assertFalse(GCMRegistrar.isRegisteredOnServer(main));
		}
	}
}
