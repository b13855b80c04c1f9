/*
 * Shows a swipeable list of message rows fetched from a server for the logged-in user.
 * onCreateView picks a layout by exact screen size, binds the header widgets, reads the stored
 * breaker id and starts MessageBreaker. That task posts the id and language through GETType and
 * fills itemData from the JSON array before swipeFunction attaches the adapter. With no network,
 * an alert sends the user back to BottomFragment. Each way of leaving through the logo, breaker
 * icon, back key or a pending photo path calls nullObjects first, which drops the cached views,
 * list data and dialog reference.
 */
package com.elnebex.kitkat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.elnebex.kitkat.adapter.SwipeListAdapter;
import com.elnebex.kitkat.pojo.ItemRow;
import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.FileAttachPopUpUtils;
import com.elnebex.kitkat.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragment extends Fragment implements View.OnClickListener {
	View root;
	private ImageView mImageViewMenu, mImageViewLogo, mImageViewBreaker,
			mImageViewAdd;
	private Typeface tf1;
	SwipeListView swipelistview;
	TextView mTextView;
	List<ItemRow> itemData;
	SwipeListAdapter adapter;
	ProgressDialog progressDialog;

	/**
	 * Static and public, so the value outlives this instance; onCreateView clears it, and onResume
	 * opens BreakerCamera with the path whenever it is non-empty.
	 */
	public static String ProfilePhotoPath = "";
	/**
	 * Parallel arrays sized to the JSON array, where index i in each describes the same row; they
	 * are reallocated on every non-empty response.
	 */
	private String[] breaker_Id, breaker_Name, category_Name, profile_image,
			nudge_status, nudge_id;
	String breakerIdUser = "";
	private String lang = "";
	/**
	 * Raw pixel size from Display.getSize, compared exactly against 480x800 and 720x1184 to choose
	 * layouts; any other size gets the default layout.
	 */
	private int width, height;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		if (root != null) {
			root = null;
		}

		// Only exact matches choose a sized layout: a 480x800 screen gets frg_messgae_nudge480,
		// while a 481x800 screen falls through to frg_messgae_nudge.
		if (width == 480 && height == 800) {
			root = inflater.inflate(R.layout.frg_messgae_nudge480, container,
					false);
		} else if (width == 720 && height == 1184) {
			root = inflater.inflate(R.layout.frg_messgae_nudge_720, container,
					false);
		} else {
			root = inflater.inflate(R.layout.frg_messgae_nudge, container,
					false);
		}

		swipelistview = (SwipeListView) root.findViewById(R.id.swipe_lv_list);

		ProfilePhotoPath = "";
		// lang is read once per fragment instance; a missing preference means English, the login
		// screen's default.
		if (lang == "") {
			lang = getActivity().getSharedPreferences("loginData",
					getActivity().getApplicationContext().MODE_PRIVATE)
					.getString("language", "EN");
		}

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixels divided by dpi give inches per axis; for example 720x1184 at 320 dpi gives 2.25
		// and 3.7, so the diagonal is sqrt(5.06 + 13.69), about 4.33. The value is only printed.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y); // Screen size
		System.out.println("~~~~~~~~~screenInches" + screenInches);

		// widgetInitialization must run before the task so itemData exists when onPostExecute
		// appends rows, and updateData must run first so GETType sends the stored id.
		widgetInitialization();
		updateData();
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			new MessageBreaker()
					.execute(AppConstant.GETMESSAGES);
		} else {
			showAlert();
		}

		// The key listener is on root, so root must be focusable and hold focus to receive the
		// back key.
		root.setFocusableInTouchMode(true);
		root.requestFocus();

		root.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Both down and up events of the back key return true, so the activity never
				// handles back itself; only ACTION_UP navigates. The shared BackKeyPressed flag
				// blocks re-entry while this handler runs.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& AppConstant.BackKeyPressed == false) {

					int action = event.getAction();
					switch (action) {
					case KeyEvent.ACTION_UP:

						AppConstant.BackKeyPressed = true;
						nullObjects();

						BottomFragment gal = new BottomFragment();
						getActivity()
								.getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.item_detail, gal)
								.addToBackStack("my_fragment").commit();
						AppConstant.BackKeyPressed = false;
						break;
					}
					return true;
				} else {
					return false;
				}
			}
		});
		return root;
	}

	/**
	 * Reads the id once per instance; it is null if the preference is missing, and JSONObject.put
	 * with a null value leaves the key out of the request.
	 */
	private void updateData() {
		if (breakerIdUser == "") {
			breakerIdUser = getActivity().getSharedPreferences("loginData",
					getActivity().getApplicationContext().MODE_PRIVATE)
					.getString("breakIdUser", null);
			System.out.println("breakerIdUser = " + breakerIdUser);
		}
	}

	/**
	 * OK replaces this fragment with BottomFragment without a back stack entry, after clearing
	 * references through nullObjects.
	 */
	private void showAlert() {
		AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
		alert.setTitle(getResources().getString(R.string.str_status));
		alert.setMessage(getResources().getString(R.string.str_ntw));
		alert.setCancelMessage(null);
		alert.setButton(getResources().getString(R.string.str_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						nullObjects();

						BottomFragment bt = new BottomFragment();
						getActivity().getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.item_detail, bt).commit();

					}
				});
		alert.show();
	}

	/**
	 * Needs root already inflated; every call replaces itemData with a new empty list.
	 */
	private void widgetInitialization() {
		mImageViewMenu = (ImageView) root.findViewById(R.id.imageViewPopup);
		mImageViewLogo = (ImageView) root.findViewById(R.id.imageViewMainLogo);
		mImageViewBreaker = (ImageView) root
				.findViewById(R.id.imageViewBreaker);
		mImageViewAdd = (ImageView) root.findViewById(R.id.imageViewCapture);
		mTextView = (TextView) root.findViewById(R.id.textView1);

		mImageViewMenu.setOnClickListener(this);
		mImageViewLogo.setOnClickListener(this);
		mImageViewBreaker.setOnClickListener(this);
		mImageViewAdd.setOnClickListener(this);
		itemData = new ArrayList<ItemRow>();

		tf1 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/header.ttf");
		mTextView.setTypeface(tf1);
	}

	/**
	 * The HTTP call runs in doInBackground, off the main thread; parsing and list updates run in
	 * onPostExecute on the main thread.
	 */
	private class MessageBreaker extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// One dialog is kept per fragment and reshown on later runs; being cancelable, back
			// dismisses it but does not stop the task.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), "",
						getResources().getString(R.string.str_loading));
				progressDialog.setCancelable(true);
			} else if (!progressDialog.isShowing()) {
				progressDialog.show();
				progressDialog.setCancelable(true);
			}
		}

		@Override
		protected String doInBackground(String... urls) {
			// Only the first URL is used; onCreateView passes AppConstant.GETMESSAGES.
			String result1 = GETType(urls[0]);
			return result1;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("result1 = " + result);

			// An empty result (network failure in GETType returns "") closes the progress dialog and
			// shows the network alert.
			try {
				if (result.trim().length() > 0) {
					// Every element must carry all six keys as strings, since getString throws on
					// a missing key; the catch below then ends parsing, rows added so far stay in
					// itemData, and swipeFunction is not reached.
					final JSONArray json = new JSONArray(result);
					breaker_Id = new String[json.length()];
					breaker_Name = new String[json.length()];
					category_Name = new String[json.length()];
					profile_image = new String[json.length()];
					nudge_status = new String[json.length()];
					nudge_id = new String[json.length()];

					for (int i = 0; i < json.length(); i++) {
						JSONObject jsonf = json.getJSONObject(i);
						System.out.println("~~mess~~~~~~~~" + json.length());
						breaker_Id[i] = jsonf.getString("breaker_id");
						breaker_Name[i] = jsonf.getString("breaker_name");
						category_Name[i] = jsonf
								.getString("break_category_name");
						profile_image[i] = jsonf.getString("profile_image");
						nudge_status[i] = jsonf.getString("nudge_status");
						nudge_id[i] = jsonf.getString("nudge_id");

						// Rows go into itemData, the same list the adapter receives in
						// swipeFunction, so later refreshes show them.
						itemData.add(new ItemRow(breaker_Id[i], breaker_Name[i],
								category_Name[i], profile_image[i],
								nudge_status[i], nudge_id[i]));
					}
					swipeFunction();
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
					showAlert();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The dialog field is null once nullObjects ran, when the user left this screen
				// before the answer came.
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

	/**
	 * Uses the same exact-size rule as onCreateView to pick the row layout, and hands this
	 * fragment to the adapter along with itemData.
	 */
	private void swipeFunction() {

		if (width == 480 && height == 800) {
			adapter = new SwipeListAdapter(getActivity(),
					R.layout.message_breaker_item480, this, itemData);
		} else if (width == 720 && height == 1184) {
			adapter = new SwipeListAdapter(getActivity(),
					R.layout.message_breaker_item720, this, itemData);
		} else {
			adapter = new SwipeListAdapter(getActivity(),
					R.layout.message_breaker_item, this, itemData);
		}

		// A tap only reattaches the same adapter and refreshes it; it opens no other screen.
		swipelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				System.out.println("Pos = " + position);
				swipelistview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
		swipelistview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Scales dp by densityDpi/20 on 800x1280 or 800x1216 screens and by densityDpi/80 elsewhere,
	 * with both language branches using the same factors; at 320 dpi, 10 dp gives 160 px on
	 * 800x1280 and 40 px on 720x1280, truncated by the int cast.
	 */
	public int convertDpToPixel(float dp) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = 0;
		if (lang.equalsIgnoreCase("EN")) {
			if (width == 800 && height == 1280) {
				px = dp * (metrics.densityDpi / 20.0f);
			} else if (width == 800 && height == 1216) {
				px = dp * (metrics.densityDpi / 20.0f);
			} else {
				px = dp * (metrics.densityDpi / 80.0f);
			}
		} else {
			if (width == 800 && height == 1280) {
				px = dp * (metrics.densityDpi / 20.0f);
			} else if (width == 800 && height == 1216) {
				px = dp * (metrics.densityDpi / 20.0f);
			} else {
				px = dp * (metrics.densityDpi / 80.0f);
			}
		}
		return (int) px;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imageViewPopup:
			// English opens the drawer from the start edge; any other language opens it from the
			// end edge.
			if (lang.equalsIgnoreCase("EN")) {
				MainActivity.mDrawerLayout.openDrawer(Gravity.START);
			} else {
				MainActivity.mDrawerLayout.openDrawer(Gravity.END);
			}
			break;

		case R.id.imageViewMainLogo:
			nullObjects();
			BottomFragment kitkat = new BottomFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, kitkat).commit();

			break;

		case R.id.imageViewBreaker:
			nullObjects();

			TopBreakersFragment topfrg = new TopBreakersFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, topfrg).commit();
			break;

		// This screen is left without nullObjects, so its state survives and onResume runs on
		// return.
		case R.id.imageViewCapture:
			Intent intentt = new Intent(getActivity(),
					FileAttachPopUpUtils.class);
			startActivity(intentt);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reattaching on resume redraws the list with the rows already loaded, without a new
		// request.
		if (adapter != null) {
			swipelistview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		// A non-empty path hands over to BreakerCamera, passing the path under the img_path
		// argument.
		if (!ProfilePhotoPath.equalsIgnoreCase("")) {
			nullObjects();
			BreakerCamera top = new BreakerCamera();
			Bundle b = new Bundle();
			b.putString("img_path", ProfilePhotoPath);
			top.setArguments(b);
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, top).commit();
		}
	}

	// Posts the user's breaker id and language as JSON and returns the raw response
	public String GETType(String url) {
		// Stays empty on any exception, which onPostExecute treats as a network failure.
		String result1 = "";
		try {
			JSONObject json = new JSONObject();
			json.put("breaker_id", breakerIdUser);
			// The stored code is sent lowercased and trimmed, so "EN" goes out as "en".
			json.put("lang", lang.toLowerCase().trim());

			HttpPost post = new HttpPost(url);
			post.setHeader(new BasicHeader("Content-Type", "application/json"));
			post.setHeader("Content-type", "application/json");
			post.setHeader("Accept", "application/json");
			post.setEntity(new StringEntity(json.toString(), "UTF-8"));

			HttpClient httpclient = new DefaultHttpClient();
			// A new client is built per call, and the status code is not checked, so an error body
			// is returned and parsed like data.
			HttpResponse httpResponse = httpclient.execute(post);

			InputStream inputStream = httpResponse.getEntity().getContent();

			result1 = convertInputStreamToString(inputStream);
		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}
		return result1;
	}

	/**
	 * readLine drops line breaks and lines are joined with no separator, which leaves JSON intact;
	 * on a read error the text read so far is returned.
	 */
	private String convertInputStreamToString(InputStream inputStream) {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		try {
			while ((line = bufferedReader.readLine()) != null)
				result += line;
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * adapter.nullObjects must run before the adapter reference is cleared; the progress dialog
	 * reference is dropped without dismissing the dialog.
	 */
	private void nullObjects() {
		if (swipelistview != null) {
			swipelistview = null;
		}

		if (adapter != null) {
			adapter.nullObjects();
		}

		if (adapter != null) {
			adapter = null;
		}

		if (itemData != null) {
			itemData = null;
		}
		if (mImageViewMenu != null) {
			mImageViewMenu = null;
		}
		if (mImageViewLogo != null) {
			mImageViewLogo = null;
		}
		if (mImageViewBreaker != null) {
			mImageViewBreaker = null;
		}
		if (mImageViewAdd != null) {
			mImageViewAdd = null;
		}

		if (progressDialog != null) {
			progressDialog = null;
		}

		if (mTextView != null) {
			mTextView = null;
		}

		if (root != null) {
			root = null;
		}
	}

}
