/*
 * Checks the About screen reached from the drawer: its texts, the bundled video and its play
 * button, and the terms popup.
 */
package com.elnebex.kitkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutFromDrawerPlaysVideoAndOpensTerms() throws Exception {
		MainActivity main = TestSupport.login("8000001", "Abby", true);
		// The menu icon on the home board opens the drawer; entry 5 is then About.
		TestSupport.click(main.findViewById(R.id.item_detail), R.id.imageViewMenu);
		TestSupport.frames(main);
		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(5);
		TestSupport.frames(main);
		assertTrue(TestSupport.shown(main) instanceof AboutBreaker);
		assertEquals(main.getString(R.string.str_abt_breaker), ((TextView) main.findViewById(R.id.textView2)).getText().toString());
		assertEquals(main.getString(R.string.str_abt_content), ((TextView) main.findViewById(R.id.textView3)).getText().toString());

		VideoView video = (VideoView) main.findViewById(R.id.video_player_view);
		ShadowVideoView player = shadowOf(video);
		// The video is the raw kitkat resource, addressed by package name and resource id.
		assertEquals("android.resource://com.elnebex.kitkat/" + R.raw.kitkat, player.getVideoURIString());
		TestSupport.click(main, R.id.buttonPlay);
		// Play starts the video, shows it and hides the play button.
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.buttonPlay).getVisibility());

		// Tapping textView4 opens a dialog holding the terms string.
		TestSupport.click(main, R.id.textView4);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals(main.getString(R.string.str_cond), ((TextView) popup.findViewById(R.id.textView3)).getText().toString());
	}
}
