/*
 * Starts the app the way a launcher would and prints its first screen to standard output. It
 * prints the URL of the server from TestSupport, resolves the launcher activity from the package
 * manager's launch intent, builds it through Robolectric's full setup lifecycle, then walks the
 * view tree with print.
 */
package com.elnebex.kitkat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): the host's part of starting the app. Starts the backend stand-in,
 * launches the manifest's launcher activity as Android does and prints what is on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("backend stand-in: " + TestSupport.server().url());
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent names the manifest's launcher activity, and Class.forName loads that
		// class by name, so no activity is named here.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		System.out.println("On screen: " + type.getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
	}

	private void print(View view, String indent) {
		// A view that is invisible or gone is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Ids of 0 or below have no resource entry and print as empty; a view is printed only if
		// it is a TextView or has an id, but its children are visited either way.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView || !id.isEmpty()) {
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
