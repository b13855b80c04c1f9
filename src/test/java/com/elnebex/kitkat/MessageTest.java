package com.elnebex.kitkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.ApiServer;

import com.elnebex.kitkat.utils.AppConstant;
import com.google.android.gcm.GCMRegistrar;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages list, chat, nudges and push. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@After
	public void stopPolling() throws Exception {
		// The chat's refresh thread polls while this static flag is set; let it end before the next test.
		MessageDetails.fetchDataFromBackground = false;
		// The polling threads are anonymous classes of MessageDetails, found by name and given up
		// to 5 s each.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(MessageDetails.class.getName() + "$"))
				t.join(5000);
	}

	static String id(MainActivity main) {
		return main.getSharedPreferences("loginData", 0).getString("breakIdUser", null);
	}

	/** What another breaker's phone sends to the backend. */
	static void post(String act, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().url()
				+ "/eng/siteadmin/api.cgi?act=" + act).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// Reading the response is what completes the request.
		c.getInputStream().close();
	}

	static void message(String from, String to, String text) throws Exception {
		post("addmessage", new JSONObject().put("breaker_id", from).put("to_user_breaker_id", to)
				.put("message", text).put("os", "A").put("message_id", "0"));
	}

	/** Waits until the list shows at least the given rows and returns it. */
	static ListView rows(final MainActivity main, final int id, final int count) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) main.findViewById(id);
				// The list is null until its screen is shown.
				return list != null && list.getChildCount() >= count;
			}
		});
		return (ListView) main.findViewById(id);
	}

	/** The home board's messages tile; returns the list once it shows its first row. */
	static ListView messages(MainActivity main) throws Exception {
		TestSupport.click(main.findViewById(R.id.item_detail), R.id.imageViewMsg);
		return rows(main, R.id.swipe_lv_list, 1);
	}

	/** Taps a row and waits until the chat has loaded the conversation (its loading dialog is gone). */
	static void openChat(final MainActivity main, View tapped) throws Exception {
		tapped.performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The chat is the screen on top and its loading dialog has closed.
				return TestSupport.shown(main) instanceof MessageDetails && !ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
	}

	/** The chat bubbles as shown, each marked with the side it sits on. */
	static String bubbles(MainActivity main) {
		TestSupport.frames(main);
		ListView list = (ListView) main.findViewById(R.id.list);
		String s = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			int gravity = ((LinearLayout) row.findViewById(R.id.Message1)).getGravity();
			// A left-aligned bubble is the peer's, marked "<"; any other is the user's own, marked
			// ">". For example, ">hi Bea <مرحبا علي".
			s += ((gravity & Gravity.LEFT) == Gravity.LEFT ? "<" : ">")
					+ ((TextView) row.findViewById(R.id.SingleMessage)).getText() + " ";
		}
		return s.trim();
	}

	static void send(final MainActivity main, String text) throws Exception {
		((EditText) main.findViewById(R.id.chatTxt)).setText(text);
		TestSupport.click(main, R.id.btnSend);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The input is cleared once the message has been sent.
				return ((EditText) main.findViewById(R.id.chatTxt)).getText().length() == 0;
			}
		});
	}

	/** Plays GCM: hands an intent to the app's GCMIntentService, as the system does. */
	static void deliver(Intent intent) {
		// onHandleIntent is called directly, so the push is handled before this returns.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	static void push(String fromId, String fromName, String text) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("message", text);
		intent.putExtra("breaker_id", fromId);
		intent.putExtra("breaker_name", fromName);
		deliver(intent);
	}

	static int lastBadge() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest badge broadcast counts; -1 means none was sent.
		for (int i = sent.size() - 1; i >= 0; i--)
			if (sent.get(i).getAction().equals("android.intent.action.BADGE_COUNT_UPDATE"))
				return sent.get(i).getIntExtra("badge_count", -1);
		return -1;
	}

	@Test
	public void twoBreakersExchangeMessagesAndEachSeesTheOthers() throws Exception {
		MainActivity bea = TestSupport.login("8100002", "Bea", true);
		ApiServer.Breaker b = TestSupport.server().breakers.get(id(bea));
		b.lat = 25.0;
		b.lng = 55.0;
		// Counted before, so the +1 check ignores messages from other tests.
		int stored = TestSupport.server().messages.size();

		// Ali finds Bea nearby and writes first; a blank message is not sent.
		MainActivity ali = TestSupport.login("8100001", "Ali", true);
		// Ali stands where Bea is, so she is the nearest of all breakers the server holds.
		BottomFragment.latitude = 25.0;
		BottomFragment.longitude = 55.0;
		// The alarm tile opens the nearby breakers list, with Bea nearest.
		TestSupport.click(ali.findViewById(R.id.item_detail), R.id.imageViewAlarm);
		openChat(ali, rows(ali, R.id.swipe_lv_list, 1).getChildAt(0));
		((EditText) ali.findViewById(R.id.chatTxt)).setText("   ");
		// A blank message adds no bubble and is not stored.
		TestSupport.click(ali, R.id.btnSend);
		assertEquals("", bubbles(ali));
		send(ali, "hi Bea");
		assertEquals(">hi Bea", bubbles(ali));
		assertEquals(stored + 1, TestSupport.server().messages.size());
		TestSupport.pressBack(ali);
		assertTrue(TestSupport.shown(ali) instanceof NearBreakerFragment);

		// Bea finds Ali in her messages, reads him and answers.
		bea = TestSupport.login("8100002", "Bea", true);
		ListView list = messages(bea);
		assertEquals("Ali", TestSupport.text(list.getChildAt(0), R.id.name));
		openChat(bea, list.getChildAt(0).findViewById(R.id.front));
		assertEquals("<hi Bea", bubbles(bea));
		send(bea, "مرحبا علي");
		TestSupport.pressBack(bea);
		assertTrue(TestSupport.shown(bea) instanceof MessageFragment);

		// Ali sees the answer.
		ali = TestSupport.login("8100001", "Ali", true);
		openChat(ali, messages(ali).getChildAt(0).findViewById(R.id.front));
		assertEquals(">hi Bea <مرحبا علي", bubbles(ali));
	}

	@Test
	public void openChatRefreshesAboutEvery15Seconds() throws Exception {
		String ali = id(TestSupport.login("8200001", "Ali", true));
		MainActivity bea = TestSupport.login("8200002", "Bea", true);
		message(ali, id(bea), "one");
		View row = messages(bea).getChildAt(0);
		// Timed from before the chat opens, so the 15 s lower bound cannot pass early.
		long opened = System.currentTimeMillis();
		openChat(bea, row.findViewById(R.id.front));
		assertEquals("<one", bubbles(bea));
		message(ali, id(bea), "two");

		ListView chat = (ListView) bea.findViewById(R.id.list);
		while (chat.getAdapter().getCount() < 2) {
			// Fail if no refresh brings the second message within 25 s.
			assertTrue("no refresh", System.currentTimeMillis() - opened < 25000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(System.currentTimeMillis() - opened >= 15000);
		assertEquals("<one <two", bubbles(bea));
	}

	/** Taps a nudge button and returns the server's nudge once the app has shown the answer. */
	static ApiServer.Nudge nudgeAfterTap(View button, String from, String to) throws Exception {
		// Clear old toasts, so the wait below sees only this tap's answer.
		ShadowToast.reset();
		button.performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("Successfully Poked.", ShadowToast.getTextOfLatestToast());
		for (ApiServer.Nudge n : TestSupport.server().nudges)
			if (n.fromId.equals(from) && n.toId.equals(to))
				return n;
		return null;
	}

	@Test
	public void nudgeFromListAndFromChat() throws Exception {
		String ali = id(TestSupport.login("8300001", "Ali", true));
		MainActivity bea = TestSupport.login("8300002", "Bea", true);
		String me = id(bea);
		message(ali, me, "hey");

		// The row's nudge button pokes; a second tap takes the poke back.
		View row = messages(bea).getChildAt(0);
		// Status "1" is a poke and "0" takes it back.
		assertEquals("1", nudgeAfterTap(row.findViewById(R.id.swipe_button2), me, ali).status);
		// A refused tap changes nothing, so the next one still takes the poke back.
		refusedTap(row.findViewById(R.id.swipe_button2), ali);
		assertEquals("0", nudgeAfterTap(row.findViewById(R.id.swipe_button2), me, ali).status);

		// In the chat the nudge button pokes again, starting from the row's state.
		openChat(bea, row.findViewById(R.id.front));
		assertEquals("1", nudgeAfterTap(bea.findViewById(R.id.btnNudge), me, ali).status);
		refusedTap(bea.findViewById(R.id.btnNudge), ali);
		assertEquals("0", nudgeAfterTap(bea.findViewById(R.id.btnNudge), me, ali).status);
	}

	/** Taps a nudge button while the server does not know the peer, so it refuses the nudge. */
	static void refusedTap(View button, String peer) throws Exception {
		ApiServer server = TestSupport.server();
		ApiServer.Breaker gone;
		// Server threads read this map too, so change it only while holding the server's lock.
		synchronized (server) {
			gone = server.breakers.remove(peer);
		}
		button.performClick();
		// Wait for the refused reply before the peer is put back.
		TestSupport.answered();
		synchronized (server) {
			server.breakers.put(peer, gone);
		}
	}

	@Test
	public void pushRaisesUnreadCountOnListAndOpeningChatClearsIt() throws Exception {
		String ali = id(TestSupport.login("8400001", "Ali", true));
		String cem = id(TestSupport.login("8400003", "Cem", true));
		MainActivity bea = TestSupport.login("8400002", "Bea", true);
		message(ali, id(bea), "are you there?");
		push(ali, "Ali", "are you there?");
		message(ali, id(bea), "hello?");
		push(ali, "Ali", "hello?");
		// Cem's message comes with no push, so the badge stays at Ali's two pushes.
		message(cem, id(bea), "yo");
		assertEquals(2, lastBadge());
		NotificationManager nm = (NotificationManager) bea.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification shows the latest push.
		Notification note = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Ali", shadowOf(note).getContentTitle().toString());
		assertEquals("hello?", shadowOf(note).getContentText().toString());
		boolean displayed = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			displayed |= "DISPLAY_MESSAGE".equals(i.getAction()) && "hello?".equals(i.getStringExtra("message"));
		assertTrue(displayed);

		// Cem wrote last, so Ali's row comes second; only it carries the count.
		ListView list = messages(bea);
		rows(bea, R.id.swipe_lv_list, 2);
		assertEquals("Cem", TestSupport.text(list.getChildAt(0), R.id.name));
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.badgeCnt).getVisibility());
		View row = list.getChildAt(1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.badgeCnt).getVisibility());
		assertEquals("2", TestSupport.text(row, R.id.badgeCnt));

		openChat(bea, row.findViewById(R.id.front));
		// Opening Ali's chat resets the badge to 0.
		assertEquals(0, lastBadge());
		TestSupport.pressBack(bea);
		row = rows(bea, R.id.swipe_lv_list, 2).getChildAt(1);
		assertEquals("Ali", TestSupport.text(row, R.id.name));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.badgeCnt).getVisibility());
	}

	@Test
	public void deviceTokenReachesServerOnce() throws Exception {
		String ali = id(TestSupport.login("8500001", "Ali", true));
		MainActivity bea = TestSupport.login("8500002", "Bea", true);
		String me = id(bea);
		message(ali, me, "hi");
		Application app = RuntimeEnvironment.getApplication();

		// The first chat registers the device with GCM, which hands the id to the service.
		openChat(bea, messages(bea).getChildAt(0).findViewById(R.id.front));
		// Hand the registration intent that GCMRegistrar started to the service, as GCM would.
		deliver(shadowOf(app).getNextStartedService());
		String regId = GCMRegistrar.getRegistrationId(app);
		assertEquals(regId, TestSupport.server().tokens.get(me));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		// The next chat neither registers again nor resends the id.
		TestSupport.server().tokens.remove(me);
		TestSupport.pressBack(bea);
		openChat(bea, rows(bea, R.id.swipe_lv_list, 1).getChildAt(0).findViewById(R.id.front));
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(TestSupport.server().tokens.get(me));
	}

	@Test
	public void logoutTakesTokenBackAndNextChatSendsItAgain() throws Exception {
		String ali = id(TestSupport.login("8600001", "Ali", true));
		MainActivity bea = TestSupport.login("8600002", "Bea", true);
		final String me = id(bea);
		message(ali, me, "hi");
		Application app = RuntimeEnvironment.getApplication();
		openChat(bea, messages(bea).getChildAt(0).findViewById(R.id.front));
		deliver(shadowOf(app).getNextStartedService());
		String regId = TestSupport.server().tokens.get(me);

		// After a restart only the device holds the id.
		AppConstant.GCM_REG_ID = "";
		bea = TestSupport.login("8600002", "Bea", true);
		TestSupport.click(bea, R.id.logOut);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !TestSupport.server().tokens.containsKey(me);
			}
		});
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));

		// Signed in again, the device keeps its GCM id and the next chat sends it to the server.
		bea = TestSupport.login("8600002", "Bea", true);
		openChat(bea, messages(bea).getChildAt(0).findViewById(R.id.front));
		assertNull(shadowOf(app).getNextStartedService());
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return TestSupport.server().tokens.containsKey(me);
			}
		});
		assertEquals(regId, TestSupport.server().tokens.get(me));
	}

	@Test
	public void withoutNetworkListAndChatAlertAndReturnHome() throws Exception {
		String ali = id(TestSupport.login("8700001", "Ali", true));
		MainActivity bea = TestSupport.login("8700002", "Bea", true);
		message(ali, id(bea), "hi");
		ConnectivityManager cm = (ConnectivityManager) bea.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// No active network reads as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		TestSupport.click(bea.findViewById(R.id.item_detail), R.id.imageViewMsg);
		okOnNetworkAlert(bea);

		// The network is back only long enough to load the list, then cut again before the row is
		// tapped.
		shadowOf(cm).setActiveNetworkInfo(network);
		View row = messages(bea).getChildAt(0);
		shadowOf(cm).setActiveNetworkInfo(null);

		row.findViewById(R.id.front).performClick();
		okOnNetworkAlert(bea);
		// Leaving the chat by the alert ends its refresh thread.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread t : Thread.getAllStackTraces().keySet())
					if (t.getClass().getName().startsWith(MessageDetails.class.getName() + "$"))
						return false;
				return true;
			}
		});
	}

	static void okOnNetworkAlert(MainActivity main) {
		TestSupport.frames(main);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.str_ntw), shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.frames(main);
		assertTrue(TestSupport.shown(main) instanceof BottomFragment);
	}

	@Test
	public void leavingBeforeTheServerAnswersKeepsTheAppRunning() throws Exception {
		String ali = id(TestSupport.login("8800001", "Ali", true));
		MainActivity bea = TestSupport.login("8800002", "Bea", true);
		message(ali, id(bea), "hi");
		ApiServer server = TestSupport.server();
		// While the backend is held it answers nothing: Bea backs out of the list's loading dialog and taps the logo.
		TestSupport.leaveBeforeReply(bea, bea.findViewById(R.id.imageViewMsg), R.id.imageViewMainLogo);

		// In the chat she sends a message and taps the breaker icon at once.
		openChat(bea, messages(bea).getChildAt(0).findViewById(R.id.front));
		// The server is held inside this block, so both taps happen before the send gets a reply.
		synchronized (server) {
			((EditText) bea.findViewById(R.id.chatTxt)).setText("bye");
			TestSupport.click(bea, R.id.btnSend);
			TestSupport.click(bea.findViewById(R.id.item_detail), R.id.imageViewBreaker);
		}
		TestSupport.answered();
		assertTrue(TestSupport.shown(bea) instanceof TopBreakersFragment);

		// She nudges, backs out of the wait dialog and taps the logo.
		TestSupport.click(bea.findViewById(R.id.item_detail), R.id.imageViewMainLogo);
		openChat(bea, messages(bea).getChildAt(0).findViewById(R.id.front));
		TestSupport.leaveBeforeReply(bea, bea.findViewById(R.id.btnNudge), R.id.imageViewMainLogo);
	}

	/** Waits until the view shows the 300 px wide cat2.png (the default picture is 96 px wide). */
	static void picture(final ImageView view) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 300;
			}
		});
	}

	@Test
	public void listRowAndChatShowTheBreakersPicture() throws Exception {
		String ali = id(TestSupport.login("8900001", "Ali", true));
		ApiServer.Breaker breaker = TestSupport.server().breakers.get(ali);
		// Addresses no other test loads, so the picture is not in the image cache yet.
		breaker.profileImage = TestSupport.server().url() + "/seed/cat2.png?8900001";
		MainActivity bea = TestSupport.login("8900002", "Bea", true);
		message(ali, id(bea), "hi");
		picture((ImageView) messages(bea).getChildAt(0).findViewById(R.id.image));

		// Ali takes a new picture; Bea opens his chat before her list has loaded it.
		breaker.profileImage += "b";
		TestSupport.click(bea.findViewById(R.id.item_detail), R.id.imageViewMainLogo);
		openChat(bea, messages(bea).getChildAt(0).findViewById(R.id.front));
		// The chat's own picture, in imageView1, shows the new one.
		picture((ImageView) bea.findViewById(R.id.imageView1));
	}
}
