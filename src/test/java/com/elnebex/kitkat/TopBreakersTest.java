package com.elnebex.kitkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.ApiServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Top breakers of the week and liking them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class TopBreakersTest {

	/**
	 * Static, so ids stay unique across tests that share the one server: "top1", "top2", and so
	 * on.
	 */
	private static int made;

	/** A break of the breaker with this Facebook id, made days ago and liked by the given users. */
	private static String addBreak(String fbId, int days, String... likedBy) throws Exception {
		ApiServer server = TestSupport.server();
		synchronized (server) {
			ApiServer.Break k = new ApiServer.Break();
			k.id = "top" + (++made);
			// If no breaker has this Facebook id, breakerId stays null; the failing-list test
			// relies on that.
			for (ApiServer.Breaker b : server.breakers.values())
				if (b.fbId.equals(fbId))
					k.breakerId = b.id;
			k.categoryId = "1";
			k.upper = "up";
			k.lower = "down";
			k.textImage = server.url() + "/seed/cat1.png";
			k.plainImage = k.textImage;
			// The 24L keeps the arithmetic in long. For example, 8 days is 691,200,000 ms before
			// now.
			k.createdAt = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
			server.breaks.put(k.id, k);
			for (String user : likedBy)
				server.likes.add(k.id + "|" + user);
			return k.id;
		}
	}

	private static String[] fans(int n) {
		String[] ids = new String[n];
		for (int i = 0; i < n; i++)
			ids[i] = "fan" + i;
		return ids;
	}

	/** Waits for the top breakers list to show rows, and returns it. */
	private static ListView openedList(final MainActivity main) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) main.findViewById(R.id.list);
				// The footer alone is one child, so more than one means at least one break row is
				// on screen.
				return list != null && list.getChildCount() > 1;
			}
		});
		return (ListView) main.findViewById(R.id.list);
	}

	/** The row on screen showing this likes text for this name, or null. */
	private static View row(ListView list, String name, String likes) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView n = (TextView) row.findViewById(R.id.textViewName);
			if (n != null && n.getText().toString().equals(name)
					&& TestSupport.text(row, R.id.textViewLikes).equals(likes))
				return row;
		}
		return null;
	}

	private static int icon(View row) {
		// The icon is identified by the drawable resource it was created from.
		return shadowOf(row.findViewById(R.id.imageView1).getBackground()).getCreatedFromResId();
	}

	private static View waitRow(final MainActivity main, final String name, final String likes) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row((ListView) main.findViewById(R.id.list), name, likes) != null;
			}
		});
		return row((ListView) main.findViewById(R.id.list), name, likes);
	}

	@Test
	public void homeTileListsBreaksOfTwoUsersInLikeOrderAndMoreAddsOlderOnes() throws Exception {
		// Rana signs in first so her breaker exists for addBreak; the main screen used is Sami's.
		TestSupport.login("6000001", "Rana", true);
		MainActivity main = TestSupport.login("6000002", "Sami", true);
		String[] many = fans(40);
		// Sami's own Facebook id among the likers marks Rana's break as liked by him.
		addBreak("6000001", 0, "fan1", "fan2", "6000002");
		addBreak("6000002", 1, "fan1", "fan2", "fan3", "fan4");
		// 40 likes but 8 days old: first of all breaks, yet outside the week.
		addBreak("6000001", 8, many);
		// Breaks of the week enough to fill more than the week's ten.
		for (int i = 0; i < 9; i++)
			addBreak("6000002", 6);

		TestSupport.click(main.findViewById(R.id.item_detail), R.id.imageViewTop);
		ListView list = openedList(main);

		View sami = row(list, "Sami", "4 Likes");
		View rana = row(list, "Rana", "3 Likes");
		// Four likes sort above three.
		assertTrue(list.indexOfChild(sami) < list.indexOfChild(rana));
		assertEquals("Hungry", TestSupport.text(rana, R.id.textViewDesc));
		// Sami liked Rana's break, not his own.
		assertEquals(R.drawable.like, icon(rana));
		assertEquals(R.drawable.unlike, icon(sami));
		// The week's list leaves out the 8 days old break.
		assertNull(row(list, "Rana", "40 Likes"));
		// The footer is the one row more.
		assertEquals(11, list.getAdapter().getCount());

		TopBreakersFragment top = (TopBreakersFragment) TestSupport.shown(main);
		top.btnLoadMore.performClick();
		final ListView shown = list;
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The 3 + 9 = 12 breaks in all plus the footer make 13.
				return shown.getAdapter().getCount() > 12;
			}
		});
		// The list lands on the newly shown rows: scroll back to the top.
		list.setSelection(0);
		View old = waitRow(main, "Rana", "40 Likes");
		// Over all breaks, the 40-like one sorts above Sami's 4.
		assertTrue(list.indexOfChild(old) < list.indexOfChild(row(list, "Sami", "4 Likes")));
	}

	@Test
	public void likeThenUnlikeChangesCountAndIcon() throws Exception {
		MainActivity main = TestSupport.login("6000003", "Hadi", true);
		String id = addBreak("6000003", 0, "fan1", "fan2", "fan3", "fan4");
		// Drawer item 4 opens the top breakers.
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Both the position and the id are 4.
		drawer.performItemClick(null, 4, 4);
		openedList(main);

		View row = waitRow(main, "Hadi", "4 Likes");
		assertEquals(R.drawable.unlike, icon(row));
		row.findViewById(R.id.imageView1).performClick();
		row = waitRow(main, "Hadi", "5 Likes");
		assertEquals(R.drawable.like, icon(row));
		// The like is stored under the user's own Facebook id.
		assertTrue(TestSupport.server().likes.contains(id + "|6000003"));

		row.findViewById(R.id.imageView1).performClick();
		row = waitRow(main, "Hadi", "4 Likes");
		assertEquals(R.drawable.unlike, icon(row));
		assertFalse(TestSupport.server().likes.contains(id + "|6000003"));
	}

	@Test
	public void refusedSecondLikeChangesNothing() throws Exception {
		// The same user on two devices: both show the break not yet liked.
		MainActivity first = TestSupport.login("6000004", "Nour", true);
		String id = addBreak("6000004", 0, "fan1", "fan2", "fan3", "fan4", "fan5");
		TestSupport.click(first.findViewById(R.id.item_detail), R.id.imageViewBreaker);
		View stale = waitRow(first, "Nour", "5 Likes");
		// Signing in again with the same Facebook id reuses the same breaker.
		MainActivity second = TestSupport.login("6000004", "Nour", true);
		TestSupport.click(second.findViewById(R.id.item_detail), R.id.imageViewBreaker);
		waitRow(second, "Nour", "5 Likes").findViewById(R.id.imageView1).performClick();
		waitRow(second, "Nour", "6 Likes");

		// The stale screen's like is the second one: the server refuses it.
		stale.findViewById(R.id.imageView1).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the refused like's request has ended.
				return !progressShowing();
			}
		});
		// The stale screen keeps 5 likes and the unlike icon, while the server still holds the
		// like made on the second device.
		View row = waitRow(first, "Nour", "5 Likes");
		assertEquals(R.drawable.unlike, icon(row));
		assertTrue(TestSupport.server().likes.contains(id + "|6000004"));
	}

	@Test
	public void moreAfterTwoFailedLoadsLoadsAgain() throws Exception {
		MainActivity main = TestSupport.login("6000006", "Walid", true);
		addBreak("6000006", 0);
		// A most-liked break whose breaker is gone makes the stand-in fail the list: 500 and no body.
		String orphan = addBreak("6000099", 0, fans(50));
		// The orphan is removed in finally so that a failed step does not leave later top lists
		// failing for other tests sharing the server.
		try {
			TestSupport.click(main.findViewById(R.id.item_detail), R.id.imageViewTop);
			TopBreakersFragment top = (TopBreakersFragment) TestSupport.shown(main);
			// The first load fails.
			waitNoProgress();
			top.btnLoadMore.performClick();
			// The load more fails as well.
			waitNoProgress();
		} finally {
			synchronized (TestSupport.server()) {
				TestSupport.server().breaks.remove(orphan);
			}
		}
		((TopBreakersFragment) TestSupport.shown(main)).btnLoadMore.performClick();
		openedList(main);
	}

	static void waitNoProgress() throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progressShowing();
			}
		});
	}

	/**
	 * Only the latest dialog is checked; an earlier one still showing is not seen.
	 */
	static boolean progressShowing() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}
}
