/*
 * Exercises the Create and Share screens under Robolectric against the test API server. It covers
 * picking one of four category pictures, captioning it, sharing it to Facebook and the server, and
 * the failure paths. Helpers read the category row, whose children are small layouts holding a
 * picture and then a title. share signs in and lands on the Share screen for a chosen picture.
 * Checks read stored breaks and breakers from TestSupport.server() and Facebook posts from
 * Request.uploads, which each test that checks uploads clears first.
 */
package com.elnebex.kitkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.ApiServer;

import com.facebook.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Create a break: pick a category picture, caption it, share it. */
@RunWith(RobolectricTestRunner.class)
public class CreateBreakTest {

	/** The category row of the Create screen once all four pictures have loaded. */
	static LinearLayout loadedRow(MainActivity main) throws Exception {
		final LinearLayout row = (LinearLayout) main.findViewById(R.id.mygallery);
		// The row is ready only when it has four children and every picture has a drawable;
		// checking each drawable as well as the count waits for pictures still loading.
		TestSupport.waitFor(() -> {
			for (int i = 0; i < row.getChildCount(); i++)
				if (picture(row, i).getDrawable() == null)
					return false;
			return row.getChildCount() == 4;
		});
		return row;
	}

	static ImageView picture(LinearLayout row, int i) {
		return (ImageView) ((LinearLayout) row.getChildAt(i)).getChildAt(0);
	}

	static String title(LinearLayout row, int i) {
		return ((TextView) ((LinearLayout) row.getChildAt(i)).getChildAt(1)).getText().toString();
	}

	static Bitmap bitmap(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Signs in, opens Create from the home board and taps picture i: the Share screen. */
	static MainActivity share(String fbId, int i) throws Exception {
		MainActivity main = TestSupport.login(fbId, "Sara", true);
		TestSupport.click(main.findViewById(R.id.item_detail), R.id.imageViewCreate);
		picture(loadedRow(main), i).performClick();
		// Idling the main looper runs the work the click queued on the main thread, such as the
		// switch to the Share screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestSupport.shown(main) instanceof ShareBreakerFragment);
		return main;
	}

	@Test
	public void pickCaptionAndShareShowsSuccessAndServerHoldsBreak() throws Exception {
		MainActivity main = TestSupport.login("2100001", "Sara", true);
		TestSupport.click(main.findViewById(R.id.item_detail), R.id.imageViewCreate);
		LinearLayout row = loadedRow(main);
		assertEquals("HUNGRY", title(row, 0));
		assertEquals("SLEEPY", title(row, 1));
		// The Share screen must show this very Bitmap object, not a copy, which assertSame checks.
		Bitmap template = bitmap(picture(row, 1));
		picture(row, 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(TestSupport.shown(main) instanceof ShareBreakerFragment);
		assertSame(template, bitmap((ImageView) main.findViewById(R.id.imageViewPic)));
		((EditText) main.findViewById(R.id.editTextTopCaption)).setText("عندما يرن الجرس");
		((EditText) main.findViewById(R.id.editTextBottomCaption)).setText("وقت الوجبة");
		// Typing in the caption fields updates topText and bottomText at once.
		assertEquals("عندما يرن الجرس", ((TextView) main.findViewById(R.id.topText)).getText().toString());
		assertEquals("وقت الوجبة", ((TextView) main.findViewById(R.id.bottomText)).getText().toString());
		Request.uploads.clear();
		TestSupport.click(main, R.id.buttonShare);
		TestSupport.waitFor(() -> TestSupport.shown(main) instanceof SuccessActivity);

		ApiServer.Breaker breaker = TestSupport.breaker(main);
		ApiServer.Break brk = null;
		for (ApiServer.Break b : TestSupport.server().breaks.values())
			if (b.breakerId.equals(breaker.id))
				brk = b;
		// The second picture, SLEEPY, is stored as category 2, and the breaker's own category
		// follows it.
		assertEquals("2", brk.categoryId);
		assertEquals("عندما يرن الجرس", brk.upper);
		assertEquals("وقت الوجبة", brk.lower);
		assertTrue(brk.textImage.endsWith(".jpeg") && brk.plainImage.endsWith(".jpeg"));
		// The break keeps two distinct JPEG names, textImage and plainImage.
		assertNotEquals(brk.textImage, brk.plainImage);
		assertEquals("2", breaker.categoryId);
		assertEquals(1, Request.uploads.size());
		assertEquals("I am breaker", Request.uploads.get(0).getString("message"));
		// Exactly one Facebook upload goes out, with the fixed message and the token TestSupport
		// issues for this Facebook id.
		assertEquals("token-2100001", Request.uploads.get(0).getString("access_token"));

		// From the success screen, Create leads back to the category row.
		TestSupport.click(main, R.id.buttonCreate);
		assertTrue(TestSupport.shown(main) instanceof CreateBreakerFragment);
	}

	@Test
	public void nextSharesTheDefaultPictureOnceThePicturesHaveLoaded() throws Exception {
		MainActivity main = TestSupport.login("2100006", "Sara", true);
		TestSupport.click(main.findViewById(R.id.item_detail), R.id.imageViewCreate);
		LinearLayout first = loadedRow(main);
		// Opened again, the screen finds the pictures loaded and takes the first as its default.
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Drawer position 2 opens Create again with the pictures already in place.
		drawer.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		loadedRow(main);
		TestSupport.click(main, R.id.buttonNext);

		assertTrue(TestSupport.shown(main) instanceof ShareBreakerFragment);
		// The Share screen gets the Bitmap of the first picture from the first load, the same
		// object.
		assertSame(bitmap(picture(first, 0)), bitmap((ImageView) main.findViewById(R.id.imageViewPic)));
	}

	@Test
	public void arabicUserGetsArabicTitlesFromDrawerItem() throws Exception {
		MainActivity main = TestSupport.login("2100002", "Omar", false);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Passing false to login gives an Arabic user; the drawer entry view is built so the click
		// carries a real view.
		drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout row = loadedRow(main);
		assertEquals("جائع", title(row, 0));
		assertEquals("نعسان", title(row, 1));
		assertEquals("ملول", title(row, 2));
		assertEquals("سعيد", title(row, 3));
	}

	/** On a 600-wide screen the pictures use the breaker_ll1_* sizes. */
	@Test
	@Config(qualifiers = "w600dp-h1024dp")
	public void nextAndPreviousMoveTheRowByOnePicture() throws Exception {
		MainActivity main = TestSupport.login("2100003", "Sara", true);
		TestSupport.click(main.findViewById(R.id.item_detail), R.id.imageViewCreate);
		LinearLayout row = loadedRow(main);
		TestSupport.frames(main);
		HorizontalScrollView scroll = (HorizontalScrollView) main.findViewById(R.id.scroll);
		// One step is the distance between the left edges of two neighbouring pictures, so Next
		// should scroll exactly that far and Previous back to 0.
		int step = row.getChildAt(1).getLeft() - row.getChildAt(0).getLeft();

		TestSupport.click(main, R.id.next_img);
		waitForScroll(scroll, step);
		TestSupport.click(main, R.id.previous_img);
		waitForScroll(scroll, 0);
	}

	@Test
	public void leavingWhileTheRowScrollsKeepsTheAppUp() throws Exception {
		MainActivity main = TestSupport.login("2100007", "Sara", true);
		TestSupport.click(main.findViewById(R.id.item_detail), R.id.imageViewCreate);
		loadedRow(main);
		Throwable[] thrown = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler catches exceptions thrown on any thread that has no handler of its
		// own; the old one is put back in finally so other tests are unaffected.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
		try {
			// Next, then the logo at once, while the row is still moving.
			main.findViewById(R.id.next_img).performClick();
			main.findViewById(R.id.imageViewMainLogo).performClick();
			// The sleep gives the scroll started by Next time to run on after the screen has
			// changed, and idling runs whatever it posted to the main looper.
			Thread.sleep(700);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(thrown[0]);
		// The logo leads to the home board.
		assertTrue(TestSupport.shown(main) instanceof BottomFragment);
	}

	static void waitForScroll(HorizontalScrollView scroll, int x) throws Exception {
		try {
			TestSupport.waitFor(() -> scroll.getScrollX() == x);
		} catch (AssertionError e) {
			assertEquals(x, scroll.getScrollX());
		}
	}

	@Test
	public void refusedAddbreakKeepsUserOnShareScreen() throws Exception {
		MainActivity main = share("2100004", 0);
		((EditText) main.findViewById(R.id.editTextTopCaption)).setText("Top");
		ApiServer server = TestSupport.server();
		// The server no longer knows this breaker, so it refuses the break.
		synchronized (server) {
			server.breakers.remove(TestSupport.breaker(main).id);
		}
		int breaks = server.breaks.size();
		TestSupport.click(main, R.id.buttonShare);
		TestSupport.answered();

		assertTrue(TestSupport.shown(main) instanceof ShareBreakerFragment);
		assertEquals("Top", ((EditText) main.findViewById(R.id.editTextTopCaption)).getText().toString());
		// Nothing is stored and the caption survives, so the user can share again.
		assertEquals(breaks, server.breaks.size());
		// The user is told, and the loading dialog is gone.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Break refused", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraButtonTakesNewOrExistingPhotoAndSharesItAsShown() throws Exception {
		MainActivity main = share("2100005", 0);
		ImageView pic = (ImageView) main.findViewById(R.id.imageViewPic);

		// A new photo: the camera app returns its small picture.
		TestSupport.click(main, R.id.buttonCam);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.textViewCaptureNewPic).performClick();
		// Choosing an option closes the chooser dialog first.
		assertFalse(dialog.isShowing());
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		// The camera answers with its small picture in the "data" extra, and that very Bitmap is
		// shown.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertSame(photo, bitmap(pic));

		// A picture the media store still lists after its file has gone: its EXIF cannot be read.
		TestSupport.MediaStoreProvider.picked = new File(main.getCacheDir(), "gone.jpg").getPath();
		Robolectric.setupContentProvider(TestSupport.MediaStoreProvider.class, MediaStore.AUTHORITY);
		TestSupport.click(main, R.id.buttonCam);
		ShadowDialog.getLatestDialog().findViewById(R.id.textViewExistingPIc).performClick();
		Intent gone = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(gone, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		// An unreadable EXIF must not crash the app or leave the Share screen.
		assertTrue(TestSupport.shown(main) instanceof ShareBreakerFragment);

		// An existing photo, taken upright with the phone turned: stored 80x50, EXIF rotate 90.
		final File file = new File(main.getCacheDir(), "IMG_0001.jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		TestSupport.MediaStoreProvider.picked = file.getPath();
		Robolectric.setupContentProvider(TestSupport.MediaStoreProvider.class, MediaStore.AUTHORITY);
		TestSupport.click(main, R.id.buttonCam);
		ShadowDialog.getLatestDialog().findViewById(R.id.textViewExistingPIc).performClick();
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// EXIF rotate 90 turns the stored 80x50 picture into one shown 50 wide and 80 high.
		assertEquals(50, bitmap(pic).getWidth());
		assertEquals(80, bitmap(pic).getHeight());

		Request.uploads.clear();
		TestSupport.click(main, R.id.buttonShare);
		TestSupport.waitFor(() -> TestSupport.shown(main) instanceof SuccessActivity);
		// The Facebook upload carries the rotated 50x80 picture, as shown on screen.
		Bitmap posted = Request.uploads.get(0).getParcelable("picture");
		assertEquals(50, posted.getWidth());
		assertEquals(80, posted.getHeight());
		// The picture without captions is the new one too.
		ApiServer.Break brk = null;
		for (ApiServer.Break b : TestSupport.server().breaks.values())
			if (b.breakerId.equals(TestSupport.breaker(main).id))
				brk = b;
		// The plain image is fetched from the URL the server stored; its width shows that the
		// rotated photo replaced the category picture.
		assertEquals(50, ImageIO.read(new URL(brk.plainImage)).getWidth());
	}
}
