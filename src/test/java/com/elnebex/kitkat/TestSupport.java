package com.elnebex.kitkat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import backend.ApiServer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Starts the backend stand-in once per JVM and drives the app as a user does. */
public class TestSupport {

	/**
	 * One server per JVM, created lazily and never stopped, so state from earlier tests stays;
	 * tests keep apart by using distinct Facebook ids.
	 */
	static ApiServer server;

	static ApiServer server() throws Exception {
		if (server == null) {
			// Port 0 takes any free port. The seed folder is resolved against the working
			// directory.
			server = new ApiServer(0, new File("stubs/backend"));
			System.setProperty("kitkat.api", server.url());
		}
		return server;
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second limit. The main looper is drained before each check, so results that
		// background threads post run between checks, which are 20 ms apart.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Signs in from the launcher screen and returns the main screen it opens. */
	static MainActivity login(String fbId, String name, boolean english) throws Exception {
		server();
		System.setProperty("facebook.user.id", fbId);
		System.setProperty("facebook.user.name", name);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((ToggleButton) login.findViewById(R.id.enButton)).setChecked(english);
		login.findViewById(R.id.login_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The launcher screen finishes once sign-in has gone through, so the test waits
				// for that.
				return login.isFinishing();
			}
		});
		// Robolectric records the started intent without launching it, so MainActivity is built
		// from it here.
		Intent next = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** Draws frames for a while, as the display does, so animations such as the drawer's settle. */
	static void frames(android.app.Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// The decor must already have a non-zero size, because createBitmap throws on a zero width
		// or height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 10; i++) {
			// Ten frames 100 ms apart advance the looper clock by one second in all.
			decor.draw(new Canvas(bitmap));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The screen the main activity shows. */
	static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.item_detail);
	}

	/** The signed-in breaker as the backend stand-in holds it. */
	static ApiServer.Breaker breaker(MainActivity main) throws Exception {
		ApiServer server = server();
		// The same lock that serve() holds while it dispatches a request.
		synchronized (server) {
			return server.breakers.get(main.getSharedPreferences("loginData", 0).getString("breakIdUser", null));
		}
	}

	/** The device's Back key. */
	static void pressBack(MainActivity main) {
		// A press is a down event then an up event; frames() then lets what it starts settle.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(main);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's media store: it scans what a recorder writes and finds a picked picture's file. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Returned for every query; a test sets it before the pick.
		 */
		static String picked;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Every method is treated as a scan: arg is a file path, handed back as a file Uri under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The projection must have exactly one column, because MatrixCursor.addRow throws when
			// the row length differs.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { picked });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Waits until the app's requests so far are answered, then runs what they hand back to the screen. */
	static void answered() throws Exception {
		// An empty task queued behind the app's AsyncTasks on the serial executor. Once it has
		// run, every task queued before it has finished.
		FutureTask<Void> after = new FutureTask<Void>(new Runnable() {
			public void run() {
			}
		}, null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		// Throws TimeoutException after ten seconds.
		after.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user taps start, cancels the wait and taps leave while the server holds the reply; then the reply comes. */
	static void leaveBeforeReply(MainActivity main, View start, int leave) throws Exception {
		// While this lock is held, every api.cgi request stalls in serve(), so no reply can arrive
		// until the block ends.
		synchronized (server()) {
			start.performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The request has reached the server once some thread is blocked inside
					// ApiServer.
					for (Thread t : Thread.getAllStackTraces().keySet())
						if (t.getState() == Thread.State.BLOCKED && Arrays.toString(t.getStackTrace()).contains("ApiServer"))
							return true;
					return false;
				}
			});
			// Cancels the progress dialog shown for the held request.
			ShadowDialog.getLatestDialog().cancel();
			click(main.findViewById(R.id.item_detail), leave);
		}
		// With the lock released, the held reply goes out and is handled after the screen was
		// left.
		answered();
		// The late reply must not change the screen shown.
		assertTrue(shown(main) instanceof BottomFragment);
	}
}
