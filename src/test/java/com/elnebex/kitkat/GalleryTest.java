package com.elnebex.kitkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import backend.ApiServer;

import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.FileAttachPopUpUtils;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** Capture (photo, video, existing picture) shared to the gallery, and the gallery itself. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Before
	public void setUp() throws Exception {
		// AppConstant reads the server's address when it loads, so the server comes first.
		TestSupport.server();
		// Static fields survive from one test to the next in the same JVM, so each test resets
		// them before anything reads them.
		AppConstant.typeOfCapture = AppConstant.NONE;
		GalleryFragment.deleteImage = false;
		BreakerCamera.videoUrl = "";
		MainActivity.capture = false;
		// Content URIs under the media store authority resolve through the test provider, which
		// answers with the path in MediaStoreProvider.picked.
		Robolectric.setupContentProvider(TestSupport.MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	@Test
	public void capturedPhotoIsSharedAndShownInGallery() throws Exception {
		// Each test signs in with its own Facebook id, and items() picks out the server rows by
		// that id, so rows left by other tests never count.
		MainActivity main = TestSupport.login("4000001", "Sara", true);
		capturePhoto(main, main.findViewById(R.id.imageViewCam));
		share(main, "على الشاطئ");
		assertTrue(TestSupport.shown(main) instanceof SuccessBreakerActivity);
		// items() lists newest first, so index 0 is the row this share just made.
		assertTrue(items("4000001").get(0).url.endsWith(".jpeg"));

		TestSupport.click(main, R.id.buttonOk);
		GridView grid = openGallery(main);
		// The grid holds only the row shared above.
		assertEquals(1, grid.getChildCount());
		assertEquals("على الشاطئ", TestSupport.text(grid.getChildAt(0), R.id.textViewDescription));
	}

	@Test
	public void deleteAsksThenRemovesOnlyThatItem() throws Exception {
		MainActivity main = TestSupport.login("4000003", "Huda", true);
		// "older" is seeded before "newer", so the grid and items() both list "newer" at index 0.
		seed("4000003", "older");
		seed("4000003", "newer");
		final GridView grid = openGallery(main);
		assertEquals("newer", TestSupport.text(grid.getChildAt(0), R.id.textViewDescription));
		assertEquals("older", TestSupport.text(grid.getChildAt(1), R.id.textViewDescription));

		grid.getChildAt(0).findViewById(R.id.buttondelete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.str_sure_todelete), shadowOf(ask).getMessage().toString());
		// No keeps both rows on the server.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(2, items("4000003").size());

		// Yes, from the preview this time.
		grid.getChildAt(0).findViewById(R.id.image).performClick();
		// The preview's delete button is R.id.buttonDelete, which is a different view from the
		// grid row's R.id.buttondelete.
		tap(R.id.buttonDelete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete answers on another thread, so wait for the adapter to shrink, then lay the
		// grid out again before reading its first row.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		});
		TestSupport.frames(main);
		assertEquals("older", TestSupport.text(grid.getChildAt(0), R.id.textViewDescription));
		assertEquals(1, items("4000003").size());
		assertEquals("older", items("4000003").get(0).description);
	}

	@Test
	public void videoIsListedAsVideoAndAPhotoEditedAfterItIsReplaced() throws Exception {
		MainActivity main = TestSupport.login("4000002", "Yusuf", true);
		String photoId = seed("4000002", "first try");
		// Drawer position 1 starts the attach screen, as startedCapture checks.
		TestSupport.click(main.findViewById(R.id.item_detail), R.id.imageViewMenu);
		TestSupport.frames(main);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		FileAttachPopUpUtils popup = startedCapture(main);
		tap(R.id.textViewCaptureNewVedio);
		IntentForResult recorder = shadowOf(popup).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.intent.getAction());
		// The recorder writes where it was told to.
		Uri output = recorder.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No recorder runs here, so the test writes the clip itself to the path the app passed in
		// EXTRA_OUTPUT.
		FileOutputStream out = new FileOutputStream(output.getPath());
		out.write("a short clip".getBytes());
		out.close();
		// The result intent is empty, so the app can only find the clip through the output URI it
		// chose.
		shadowOf(popup).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent());
		back(main);

		share(main, "My clip");
		assertTrue(TestSupport.shown(main) instanceof SuccessBreakerActivity);
		assertTrue(items("4000002").get(0).url.endsWith(".mp4"));

		TestSupport.click(main, R.id.buttonOk);
		GridView grid = openGallery(main);
		assertEquals("My clip", TestSupport.text(grid.getChildAt(0), R.id.textViewDescription));
		grid.getChildAt(0).findViewById(R.id.image).performClick();
		// A video item opens its preview with the video view showing.
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.videoViewPreview).getVisibility());
		ShadowDialog.getLatestDialog().dismiss();

		// The photo, edited after the video, opens with its caption and sharing replaces it.
		ImageView image = (ImageView) grid.getChildAt(1).findViewById(R.id.image);
		// The edit reads the picture from this view, so it must be fetched before the tap.
		loaded(image);
		image.performClick();
		assertEquals("first try", TestSupport.text(ShadowDialog.getLatestDialog().findViewById(R.id.textMsg), R.id.textMsg));
		tap(R.id.buttonedit);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.str_edit_qus), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Run what the Yes button posted, so the share screen is up with the old caption.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("first try", ((EditText) main.findViewById(R.id.editTextCaption)).getText().toString());
		share(main, "second try");
		assertTrue(TestSupport.shown(main) instanceof SuccessBreakerActivity);
		List<ApiServer.GalleryItem> left = items("4000002");
		assertEquals(2, left.size());
		assertEquals("second try", left.get(0).description);
		assertTrue(left.get(0).url.endsWith(".jpeg"));
		// The edited item comes back with a new id, and the count is still 2, so the old row was
		// replaced rather than kept.
		assertFalse(photoId.equals(left.get(0).id));
		assertEquals("My clip", left.get(1).description);

		// An edit given up with Back: a new photo is then shared as new, and the item stays.
		TestSupport.click(main, R.id.buttonOk);
		grid = openGallery(main);
		loaded((ImageView) grid.getChildAt(0).findViewById(R.id.image));
		grid.getChildAt(0).findViewById(R.id.buttonedit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Yes to the edit opens the share screen; Back then drops the edit and returns to the home
		// board.
		assertTrue(TestSupport.shown(main) instanceof BreakerCamera);
		TestSupport.pressBack(main);
		assertTrue(TestSupport.shown(main) instanceof BottomFragment);
		capturePhoto(main, main.findViewById(R.id.imageViewCam));
		share(main, "third try");
		assertTrue(TestSupport.shown(main) instanceof SuccessBreakerActivity);
		left = items("4000002");
		// After the dropped edit the new photo adds a third row and replaces nothing.
		assertEquals(3, left.size());
		assertEquals("third try", left.get(0).description);
		assertEquals("second try", left.get(1).description);
	}

	@Test
	public void pickedPictureIsShownForSharing() throws Exception {
		MainActivity main = TestSupport.login("4000004", "Dana", true);
		File file = new File(main.getFilesDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(file);
		// The file is a 30 by 20 JPEG, so a width of 30 at the end proves this file was decoded.
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The test provider answers the picked row with this file's path.
		TestSupport.MediaStoreProvider.picked = file.getPath();

		pick(main, main.findViewById(R.id.imageViewCapture), Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));

		assertTrue(TestSupport.shown(main) instanceof BreakerCamera);
		ImageView shown = (ImageView) main.findViewById(R.id.imageViewPicture);
		assertEquals(30, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void picturesWithNoReadableFileKeepTheAppUp() throws Exception {
		MainActivity main = TestSupport.login("4000008", "Hala", true);
		// From a provider that knows no file for it: the attach screen just closes.
		pick(main, main.findViewById(R.id.imageViewCapture), Uri.parse("content://com.example.cloud/photos/7"));
		// A URI outside the media store gives no file, and the app lands back on the home board.
		assertTrue(TestSupport.shown(main) instanceof BottomFragment);

		// One the media store still lists after its file has gone, so its EXIF cannot be read:
		// first from the home board, then from the share screen it opens.
		TestSupport.MediaStoreProvider.picked = new File(main.getFilesDir(), "gone.jpg").getPath();
		Uri gone = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8");
		pick(main, main.findViewById(R.id.imageViewCapture), gone);
		assertTrue(TestSupport.shown(main) instanceof BreakerCamera);
		// The same missing file, picked again from the share screen's own capture button.
		pick(main, main.findViewById(R.id.buttonCapture), gone);
		assertTrue(TestSupport.shown(main) instanceof BreakerCamera);
		TestSupport.pressBack(main);
		assertTrue(TestSupport.shown(main) instanceof BottomFragment);
	}

	@Test
	public void photoEditedAfterItsPictureLeftMemoryIsLoadedAndReplaced() throws Exception {
		MainActivity main = TestSupport.login("4000009", "Salma", true);
		String photoId = seed("4000009", "at noon");
		GridView grid = openGallery(main);
		loaded((ImageView) grid.getChildAt(0).findViewById(R.id.image));
		// The device has since let the picture go from memory, so the edit screen loads it again.
		UrlImageViewHelper.remove(TestSupport.server().gallery.get(photoId).url);
		grid.getChildAt(0).findViewById(R.id.buttonedit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestSupport.shown(main) instanceof BreakerCamera);
		// Once loaded, the picture is kept for sharing.
		TestSupport.waitFor(() -> !BreakerCamera.ProfilePhotoPath.equals(""));
		share(main, "at dusk");
		assertTrue(TestSupport.shown(main) instanceof SuccessBreakerActivity);
		List<ApiServer.GalleryItem> left = items("4000009");
		assertEquals(1, left.size());
		assertEquals("at dusk", left.get(0).description);
		// The uploaded file is read back over HTTP, and its 300 px width shows that the reloaded
		// picture itself was shared.
		assertEquals(300, ImageIO.read(new URL(left.get(0).url)).getWidth());
	}

	@Test
	public void galleryIsShownWhileAVideoIsStillDownloading() throws Exception {
		MainActivity main = TestSupport.login("4000010", "Reem", true);
		// A slow host for the clip: it answers when the test lets it, or after 5 s.
		ServerSocket host = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		CountDownLatch letGo = new CountDownLatch(1);
		AtomicBoolean answered = new AtomicBoolean();
		new Thread(() -> {
			try (Socket s = host.accept()) {
				// The timeout lets the thread end even if the test fails before it counts down.
				letGo.await(5, TimeUnit.SECONDS);
				answered.set(true);
				// This is a minimal HTTP/1.0 reply; Content-Length 4 matches the 4 bytes of
				// "clip".
				s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 4\r\n\r\nclip".getBytes());
			} catch (Exception e) {
			}
		}).start();
		String id = seed("4000010", "slow clip");
		// The seeded row now points at the slow host.
		TestSupport.server().gallery.get(id).url = "http://127.0.0.1:" + host.getLocalPort() + "/clip.mp4";

		GridView grid = openGallery(main);
		// The grid is already filled while the clip's download is still held.
		assertFalse(answered.get());
		assertEquals("slow clip", TestSupport.text(grid.getChildAt(0), R.id.textViewDescription));
		// Edited before it is saved, the clip can't be uploaded: the share fails and the item stays.
		grid.getChildAt(0).findViewById(R.id.buttonedit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		share(main, "slow clip, edited");
		// The edit's share finds no saved clip to upload, so the alert says "Failed" and the old
		// row stays.
		assertEquals("Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, items("4000010").size());
		// Releasing the host lets the download finish and be saved.
		letGo.countDown();
		// The saved clip then takes the URL's place.
		TestSupport.waitFor(() -> ((GalleryFragment.MyAdapter) grid.getAdapter()).galleryArray[0].endsWith("VID_GAL_0.mp4"));
		// This closes the port once the saved clip has replaced the URL.
		host.close();
	}

	@Test
	public void refusedUploadShowsFailedAndGoesHome() throws Exception {
		MainActivity main = TestSupport.login("4000005", "Rami", true);
		capturePhoto(main, main.findViewById(R.id.imageViewCapture));
		// The account is gone on the server, which then refuses the upload.
		String id = main.getSharedPreferences("loginData", 0).getString("breakIdUser", null);
		// With no breaker for this id, the server refuses the upload.
		ApiServer.Breaker gone = TestSupport.server().breakers.remove(id);

		share(main, "lost");
		// Put the breaker back before items(), which looks up the owner of every gallery row.
		TestSupport.server().breakers.put(id, gone);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Failed", shadowOf(alert).getMessage().toString());
		assertTrue(items("4000005").isEmpty());
		// OK on the failure alert goes back to the home board.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestSupport.shown(main) instanceof BottomFragment);
	}

	@Test
	public void emptyGalleryShowsNoItems() throws Exception {
		MainActivity main = TestSupport.login("4000006", "Noor", true);
		GridView grid = openGallery(main);
		assertEquals(0, grid.getAdapter().getCount());
		// With no items the loading dialog is closed, and no other dialog replaces it.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void leavingBeforeTheServerAnswersKeepsTheAppUp() throws Exception {
		MainActivity main = TestSupport.login("4000011", "Maha", true);
		seed("4000011", "kept");
		// Each request is held up at the server while the user backs out of the loading dialog
		// and goes home: the list, then a delete.
		TestSupport.leaveBeforeReply(main, main.findViewById(R.id.imageViewGallery), R.id.imageViewMainLogo);
		GridView grid = openGallery(main);
		grid.getChildAt(0).findViewById(R.id.buttondelete).performClick();
		TestSupport.leaveBeforeReply(main, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE),
				R.id.imageViewMainLogo);
	}

	@Test
	public void cancelClosesTheDialogAndLeavesTheScreen() throws Exception {
		MainActivity main = TestSupport.login("4000007", "Lama", true);
		openGallery(main);
		FileAttachPopUpUtils popup = openCapture(main, main.findViewById(R.id.imageViewCapture));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel closes both the dialog and the attach screen; back() then resumes the gallery,
		// which stays on top.
		tap(R.id.textViewCancel);
		assertFalse(dialog.isShowing());
		assertTrue(popup.isFinishing());
		back(main);
		assertTrue(TestSupport.shown(main) instanceof GalleryFragment);
	}

	/** Taps a view of the dialog on top. */
	private static void tap(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// The click may post work to the main looper; idling runs it before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an existing picture from a capture entry; the chooser hands back the given one. */
	private static void pick(MainActivity main, View entry, Uri chosen) {
		FileAttachPopUpUtils popup = openCapture(main, entry);
		tap(R.id.textViewExistingPIc);
		IntentForResult picker = shadowOf(popup).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		// The chooser's answer carries the chosen URI as its data.
		shadowOf(popup).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(chosen));
		assertTrue(popup.isFinishing());
		back(main);
	}

	/** Waits until a gallery picture has been fetched and shown: an edit reads it from the view. */
	private static void loaded(final ImageView image) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});
	}

	/** The user's gallery rows on the server, newest first. */
	private static List<ApiServer.GalleryItem> items(String fbId) throws Exception {
		ApiServer server = TestSupport.server();
		List<ApiServer.GalleryItem> found = new ArrayList<ApiServer.GalleryItem>();
		// Prepending reverses the server map's order. A row whose owner is missing from breakers
		// throws here, so the map must be complete whenever this runs.
		for (ApiServer.GalleryItem g : server.gallery.values())
			if (server.breakers.get(g.ownerId).fbId.equals(fbId))
				found.add(0, g);
		return found;
	}

	/** A gallery row on the server, showing one of the seed pictures. */
	private static String seed(String fbId, String description) throws Exception {
		ApiServer server = TestSupport.server();
		ApiServer.GalleryItem g = new ApiServer.GalleryItem();
		// The nanoTime suffix keeps ids distinct when the same description is seeded twice.
		g.id = description + System.nanoTime();
		// The user must already be signed in, so that a breaker with this Facebook id exists to
		// own the row.
		for (ApiServer.Breaker b : server.breakers.values())
			if (b.fbId.equals(fbId))
				g.ownerId = b.id;
		g.description = description;
		// The picture is served by the test server itself.
		g.url = server.url() + "/seed/cat1.png";
		server.gallery.put(g.id, g);
		return g.id;
	}

	/** Takes a new photo from a capture entry; the share screen then shows it. */
	private static void capturePhoto(MainActivity main, View entry) {
		FileAttachPopUpUtils popup = openCapture(main, entry);
		tap(R.id.textViewCaptureNewPic);
		IntentForResult camera = shadowOf(popup).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera hands back only a 60 by 80 bitmap in the "data" extra and no file.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888));
		shadowOf(popup).receiveResult(camera.intent, Activity.RESULT_OK, photo);
		assertTrue(popup.isFinishing());
		back(main);
	}

	/** Taps a capture entry: the attach screen comes up in front of the main screen. */
	private static FileAttachPopUpUtils openCapture(MainActivity main, View entry) {
		entry.performClick();
		return startedCapture(main);
	}

	private static FileAttachPopUpUtils startedCapture(MainActivity main) {
		// Robolectric records the start but does not run it. Pause the main screen and build the
		// attach screen from the same intent, as the system would.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FileAttachPopUpUtils.class.getName(), intent.getComponent().getClassName());
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		return Robolectric.buildActivity(FileAttachPopUpUtils.class, intent).setup().get();
	}

	/** The attach screen has finished: the main screen comes to the front again. */
	private static void back(MainActivity main) {
		// Resume the main screen that the attach screen covered, then run whatever its result
		// posted.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Captions what the share screen shows and shares it, waiting for the upload to end. */
	private static void share(MainActivity main, String caption) throws Exception {
		assertTrue(TestSupport.shown(main) instanceof BreakerCamera);
		((EditText) main.findViewById(R.id.editTextCaption)).setText(caption);
		// The progress dialog is taken before the looper runs: a quick reply may already have
		// replaced it with the result's alert.
		main.findViewById(R.id.buttonShare).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		// The share is over once the progress dialog taken above is no longer showing.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
	}

	/** Taps the home board's gallery tile and waits for the grid to be filled and laid out. */
	private static GridView openGallery(MainActivity main) throws Exception {
		TestSupport.click(main, R.id.imageViewGallery);
		final GridView grid = (GridView) main.findViewById(R.id.gridview);
		// The adapter is set only once the list has arrived; frames() then lays the grid out so
		// its rows exist as children.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		TestSupport.frames(main);
		return grid;
	}
}
