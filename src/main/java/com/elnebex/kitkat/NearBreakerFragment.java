/*
 * Shows a swipeable list of nearby breakers fetched from a server, with a spinner that narrows the
 * list by distance. onCreateView picks a layout by exact screen size, reads the user id and
 * language from the "loginData" preferences, then starts BreakerNearyouAsynchTask, whose worker
 * thread posts JSON through GETType. On the main thread, onPostExecute splits the JSON array into
 * parallel String arrays, and swipeFunction binds them to a SwipeListAdapterNearBreaker. Spinner
 * picks rebuild the adapter from a filtered copy of those arrays. Every route to another fragment
 * except the network alert calls nullObjects first, which drops the views and the adapter.
 */
package com.elnebex.kitkat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.elnebex.kitkat.adapter.SwipeListAdapterNearBreaker;
import com.elnebex.kitkat.pojo.ItemRow;
import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.AppLocationService;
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

/**
 * Holds view references, the downloaded parallel arrays and the current adapter; all of these live
 * for a single shown view, since nullObjects clears them on navigation.
 */
public class NearBreakerFragment extends Fragment implements OnClickListener {

	private ImageView mImageViewMenu, mImageViewLogo, mImageViewBreaker,
			mImageViewAdd;
	/**
	 * An empty string means not loaded yet; updateData fills it once from preferences, and it must
	 * be set before GETType sends it.
	 */
	String breakerIdUser = "";
	ProgressDialog progressDialog;
	Spinner mSpinner;
	/**
	 * Index i in every array describes the same JSON element. All stay null until onPostExecute
	 * parses a response, which the spinner listener relies on by testing distance for null.
	 */
	String[] breakerId, breakerName, breakerFbid, breakerCatName, dateTime,
			distance, iconUrl, nudge_status, nudge_id;
	/**
	 * Raw pixel size from Display.getSize; layouts and convertDpToPixel match it only against
	 * exact pairs such as 480x800.
	 */
	private int width, height;
	View root;
	AppLocationService appLocationService;
	double latitude, longitude;
	TextView mTextView;
	SwipeListAdapterNearBreaker adapter;
	SwipeListView swipelistview;
	List<ItemRow> itemData;
	private ArrayAdapter<String> adp_Distance;
	/**
	 * Language code from preferences, defaulting to "EN"; it sets the drawer side and is sent
	 * lowercased in the request.
	 */
	private String lang = "";
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();

		display.getSize(size);
		width = size.x;
		height = size.y;

		if (root != null) {
			root = null;
		}

		// Only exact matches get the special layouts, so for example 1080x1920 or a rotated
		// 800x480 falls through to frg_near.
		if (width == 480 && height == 800) {
			root = inflater.inflate(R.layout.frg_near480, container, false);
		} else if (width == 720 && height == 1184) {
			root = inflater.inflate(R.layout.frg_near_720,
					container, false);
		} else {
			root = inflater.inflate(R.layout.frg_near, container, false);
		}
		// Clearing the shared static path here means onResume only forwards to BreakerCamera if
		// something sets the path after this view was built.
		ProfilePhotoPath = "";
		if(lang=="")
		{
			SharedPreferences userDet = getActivity().getSharedPreferences(
							"loginData", 0);
			lang = userDet.getString("language", "EN");
		}
		
		// **************screen size find in inches***********************
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		// Diagonal in inches from pixels over dpi, e.g. 720/320 = 2.25 and 1184/320 = 3.7, giving
		// sqrt(5.06 + 13.69) ≈ 4.33; the value is only printed.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);

		System.out.println("~~~~~~~~~screenInches" + screenInches);

		mSpinner = (Spinner) root.findViewById(R.id.spinnerDistance);

		appLocationService = new AppLocationService(getActivity());
		// Order matters: widgetInitialization needs the inflated root, and updateData must fill
		// breakerIdUser before the task's GETType reads it.
		widgetInitialization();
		updateData();

		if (NetworkUtils.isNetworkAvailable(this.getActivity())) {
			new BreakerNearyouAsynchTask()
					.execute(AppConstant.BREAKER_NEAR_YOU);
		} else {
			showAlert();
		}

		// The task's onPostExecute runs on the main thread only after onCreateView returns, so
		// swipelistview is set before swipeFunction uses it.
		swipelistview = (SwipeListView) root
				.findViewById(R.id.swipe_lv_list);

		adp_Distance = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_list_view, getResources()
						.getStringArray(R.array.distance_Array)) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v;
				// the first entry is the "Distance" hint and is hidden in the drop-down
				if (position == 0) {
					TextView tv = new TextView(getContext());
					tv.setHeight(0);
					tv.setVisibility(View.GONE);
					v = tv;
				} else {
					// Passing null instead of convertView keeps a recycled zero-height hint view
					// from being reused for a real entry.
					v = super.getDropDownView(position, null, parent);
				}
				parent.setVerticalScrollBarEnabled(false);
				return v;
			}
		};
		mSpinner.setAdapter(adp_Distance);

		// Attaching the adapter triggers an initial selection of position 0, which is the hint and
		// changes nothing.
		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {

				String selecteditem = mSpinner.getSelectedItem()
						.toString();

				// The hint entry at position 0 is matched by its text in either of the two shown
				// spellings; picking it, or any distance while no nearby list has been loaded,
				// leaves the current list as it is.
				if (selecteditem.trim().equalsIgnoreCase("Distance") || selecteditem.trim().equals("\u0627\u0644\u0645\u0633\u0627\u0641\u0629") || distance == null)
				{

				} else {

					// strip the two-character unit suffix to get the kilometre value
					String kmToFilter = selecteditem.substring(
							0, selecteditem.length() - 2);

					// Each entry in distance_Array must be an integer followed by exactly two
					// characters, e.g. "10km" becomes "10" and then 10, since parseInt accepts
					// nothing else.
					int km = Integer.parseInt(kmToFilter);

					// Two passes over distance: the first counts matches so the filtered arrays
					// can be sized exactly, and the second copies them in the same order.
					int length = 0;

					System.out.println("kmToFilter = "
							+ kmToFilter);


					// distance and the other parallel arrays are only filled once the nearby list
					// has been parsed; the check above keeps a selection made before that out of here.
					for (int i = 0; i < distance.length; i++) {
						System.out.println("distance[i] = "
								+ distance[i]);
						double value = Double
								.parseDouble(distance[i]);
						// The distance is truncated before the compare, so with km = 5 both "4.7"
						// (4) and "5.9" (5) are kept, while "6.1" (6) is dropped.
						if ((int) value <= km) {
							length++;
						}
					}

					System.out.println("kmToFilter = "
							+ kmToFilter);

					// Only the six arrays that swipeFunction takes are copied; breakerFbid and
					// dateTime are not filtered.
					String[] locbreakerId = new String[length];
					String[] locbreakerName = new String[length];
					String[] locbreakerCatName = new String[length];
					String[] lociconUrl = new String[length];
					String[] locnudge_status = new String[length];
					String[] locnudge_id = new String[length];

					int j = 0;

					for (int i = 0; i < distance.length; i++) {
						double value = Double
								.parseDouble(distance[i]);
						if ((int) value <= km) {
							locbreakerId[j] = breakerId[i];
							locbreakerName[j] = breakerName[i];
							locbreakerCatName[j] = breakerCatName[i];
							lociconUrl[j] = iconUrl[i];

							locnudge_status[j] = nudge_status[i];
							locnudge_id[j] = nudge_id[i];

							j++;
						}
						
						System.out.println("distance["
								+ i
								+ "] = "
								+ distance[i]);
					}
					// The full field arrays stay untouched, so a later pick of a larger distance
					// filters the complete list again and does not narrow the last result.
					swipeFunction(locbreakerId,
							locbreakerName,
							locbreakerCatName,
							lociconUrl,
							locnudge_status,
							locnudge_id);

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The root must hold focus for the key listener below to receive BACK.
		root.setFocusableInTouchMode(true);
		root.requestFocus();
		root.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// BackKeyPressed is true while a back press is already being handled
				if (keyCode == KeyEvent.KEYCODE_BACK && !AppConstant.BackKeyPressed) {
					switch (event.getAction()) {
					case KeyEvent.ACTION_UP:
						AppConstant.BackKeyPressed = true;
						// References are dropped before the replace, so the old list and adapter
						// are not kept alive by this fragment.
						nullObjects();
						Fragment gal = new BottomFragment();
						FragmentTransaction transaction = (getActivity()
								.getSupportFragmentManager())
								.beginTransaction();
						// Unlike the other navigation paths, this one adds the transaction to the
						// back stack.
						transaction
								.replace(R.id.item_detail, gal)
								.addToBackStack("my_fragment").commit();
						AppConstant.BackKeyPressed = false;

						break;

					default:
						break;
					}
					return true;
				} else
					return false;
			}
		});

		return root;
	}

	// Asynch Task-------------------------------------------

	private class BreakerNearyouAsynchTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// One dialog is reused across runs; nullObjects sets it to null, so the next run
			// creates a fresh one.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(
						getActivity(), "",
						getResources()
								.getString(
										R.string.str_loading));
				progressDialog.setCancelable(true);
			} else if (!progressDialog.isShowing()) {
				progressDialog.show();
				progressDialog.setCancelable(true);
			}

		}

		@Override
		protected String doInBackground(String... urls) {

			// Runs off the main thread; GETType returns "" on any failure, never null.
			return GETType(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// An empty body only dismisses the dialog and leaves any previous list in place.
				if (result.trim().length() > 0) {

					// A top-level JSON array is expected; an object, error text or a missing key
					// throws and ends in the catch below, which also just dismisses the dialog.
					JSONArray json = new JSONArray(result);


					System.out.println("result" + result);
					breakerId = new String[json.length()];
					breakerName = new String[json.length()];
					breakerFbid = new String[json.length()];
					breakerCatName = new String[json.length()];
					dateTime = new String[json.length()];
					distance = new String[json.length()];
					iconUrl = new String[json.length()];
					nudge_status = new String[json.length()];
					nudge_id = new String[json.length()];

					for (int i = 0; i < json.length(); i++) {

						JSONObject jsonf = json.getJSONObject(i);
						breakerId[i] = jsonf.getString("breaker_id");
						breakerName[i] = jsonf
								.getString("breaker_name");
						breakerFbid[i] = jsonf.getString("breaker_fbid");
						breakerCatName[i] = jsonf
								.getString("break_category_name");
						dateTime[i] = jsonf.getString("datetime");
						// The key is literally "distance(KM)", and each value must parse as a
						// double for the spinner filter.
						distance[i] = jsonf.getString("distance(KM)");
						iconUrl[i] = jsonf.getString("breaker_image");
						nudge_status[i] = jsonf
								.getString("nudge_status");
						nudge_id[i] = jsonf.getString("nudge_id");
						System.out.println("breakerId = "
								+ breakerId[i]);

					}

					// The full list is shown first, whatever the spinner currently selects.
					swipeFunction(breakerId,
							breakerName, breakerCatName,
							iconUrl, nudge_status, nudge_id);

					if (progressDialog != null) {
						if (progressDialog.isShowing()) {

							progressDialog.dismiss();
						}
					}

				} else {
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}
			} catch (Exception e) {

				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		}
	}

	/**
	 * Shown when there is no network; OK returns to BottomFragment without adding to the back
	 * stack.
	 */
	private void showAlert() {
		AlertDialog alert = new AlertDialog.Builder(getActivity())
				.create();
		alert.setTitle(getResources().getString(R.string.str_status));
		alert.setMessage(getResources().getString(R.string.str_ntw));
		alert.setCancelMessage(null);
		alert.setButton(getResources().getString(R.string.str_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						BottomFragment bt = new BottomFragment();
						FragmentTransaction transaction = (getActivity()
								.getSupportFragmentManager())
								.beginTransaction();
						transaction.replace(R.id.item_detail,
								bt).commit();

					}
				});
		alert.show();
	}

	/**
	 * Reads the user id only while it is still ""; if the key is missing, getString returns null,
	 * and null no longer equals "", so it is not read again.
	 */
	private void updateData() {

		if (breakerIdUser == "") {
			SharedPreferences userDet = getActivity().getSharedPreferences(
							"loginData", 0);
			breakerIdUser = userDet.getString("breakIdUser", null);
			System.out.println("breakerIdUser = " + breakerIdUser);
		}
	}

	private class GeocoderHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			String locationAddress;
			// Code 1 carries the address in the message data under "address"; any other code
			// yields null.
			switch (message.what) {
			case 1:
				Bundle bundle = message.getData();
				locationAddress = bundle.getString("address");
				break;
			default:
				locationAddress = null;
			}
		}
	}

	/**
	 * Must run after root is inflated; the four images send their clicks to onClick, and the
	 * header text gets the asset font.
	 */
	private void widgetInitialization() {
		mImageViewMenu = (ImageView) root
				.findViewById(R.id.imageViewPopup);
		mImageViewLogo = (ImageView) root
				.findViewById(R.id.imageViewMainLogo);
		mImageViewBreaker = (ImageView) root
				.findViewById(R.id.imageViewBreaker);
		mImageViewAdd = (ImageView) root
				.findViewById(R.id.imageViewCapture);

		mTextView = (TextView) root.findViewById(R.id.textView1);

		mImageViewMenu.setOnClickListener(this);
		mImageViewLogo.setOnClickListener(this);
		mImageViewBreaker.setOnClickListener(this);
		mImageViewAdd.setOnClickListener(this);
		Typeface tf1 = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/header.ttf");
		mTextView.setTypeface(tf1);
	}

	/**
	 * The parameters shadow the fields, so the arrays passed in (full or filtered) are the ones
	 * bound. A new adapter is built each call with the item layout matching the same exact screen
	 * sizes as onCreateView.
	 */
	private void swipeFunction(String[] breakerId, String[] breakerName,
			String[] breakerCatName, String[] ImageUrl,
			String[] nudge_status, String[] nudge_id) {
		System.out.println("mSpinner = " + mSpinner.getSelectedItem());

		itemData = new ArrayList<ItemRow>();
		if (width == 480 && height == 800) {
			adapter = new SwipeListAdapterNearBreaker(
					getActivity(),
					R.layout.near_breaker_item480, this,
					breakerId, breakerName, breakerCatName,
					ImageUrl, breakerIdUser, nudge_status,
					nudge_id);
		} else if (width == 720 && height == 1184) {
			adapter = new SwipeListAdapterNearBreaker(
					getActivity(),
					R.layout.near_breaker_item720, this,
					breakerId, breakerName, breakerCatName,
					ImageUrl, breakerIdUser, nudge_status,
					nudge_id);
		} else {
			adapter = new SwipeListAdapterNearBreaker(
					getActivity(),
					R.layout.near_breaker_item, this, breakerId,
					breakerName, breakerCatName, ImageUrl,
					breakerIdUser, nudge_status, nudge_id);
		}
		swipelistview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Scales dp by density over a divisor: 20 for 800x1280 and 800x1216, 80 otherwise. For
	 * example, 10 dp at densityDpi 320 gives 160 px or 40 px. Both language branches compute the
	 * same result.
	 */
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = null;
		float fpixels = 0;
		int pixels = 0;
		if(lang.equalsIgnoreCase("EN"))
		{
			 metrics = getResources().getDisplayMetrics();
			if (width == 800 && height == 1280) {
				fpixels = dp * (metrics.densityDpi / 20f);
			} else if ((width == 800 && height == 1216) ){
				fpixels = dp * (metrics.densityDpi / 20f);
			}else {
				fpixels = dp * (metrics.densityDpi / 80f);
			}
			
			pixels = (int) fpixels;

		}
		else
		{
			metrics = getResources().getDisplayMetrics();
			if (width == 800 && height == 1280) {
				fpixels = dp * (metrics.densityDpi / 20f);
			} else if ((width == 800 && height == 1216) ){
				fpixels = dp * (metrics.densityDpi / 20f);
			} else {
				fpixels = dp * (metrics.densityDpi / 80f);
			}
			pixels = (int) fpixels;

		}
		
		return pixels;
	}

	@Override
	public void onClick(View v) {

		// Capture starts FileAttachPopUpUtils as an activity; Breaker and Logo replace this
		// fragment without the back stack; Popup opens the shared drawer.
		switch (v.getId()) {

		case R.id.imageViewCapture:
			Intent intentt = new Intent(getActivity(),
					FileAttachPopUpUtils.class);
			this.startActivity(intentt);
			break;

		case R.id.imageViewBreaker:
			nullObjects();
			Fragment topfrg = new TopBreakersFragment();
			FragmentTransaction transaction = (getActivity()
					.getSupportFragmentManager())
					.beginTransaction();
			transaction.replace(R.id.item_detail, topfrg).commit();
			break;

		case R.id.imageViewPopup:
			// The drawer opens from the start edge for "EN" and from the end edge for any other
			// language.
			if (lang.equalsIgnoreCase("EN")) {
				 MainActivity.mDrawerLayout.openDrawer(Gravity.START);
			} else {
				 MainActivity.mDrawerLayout.openDrawer(Gravity.END);
			}
			break;

		case R.id.imageViewMainLogo:
			nullObjects();
			Fragment kitkat = new BottomFragment();
			FragmentTransaction transaction1 = (getActivity()
					.getSupportFragmentManager())
					.beginTransaction();
			transaction1.replace(R.id.item_detail, kitkat).commit();
			break;
		}

	}

	@SuppressWarnings("static-access")
	@Override
	public void onResume() {
		
		super.onResume();

		// A non-empty shared path, set while this fragment was paused, sends the user on to
		// BreakerCamera with the path under "img_path".
		if (!ProfilePhotoPath.equalsIgnoreCase("")) {

			nullObjects();
			Fragment top = new BreakerCamera();
			Bundle b = new Bundle();
			b.putString("img_path", ProfilePhotoPath);
			top.setArguments(b);
			FragmentTransaction transaction1 = (getActivity()
					.getSupportFragmentManager())
					.beginTransaction();
			transaction1.replace(R.id.item_detail, top).commit();

		}

	}

	/**
	 * Offers to open the system location settings; cancel only closes the dialog.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				getActivity());

		// Setting Dialog Title
		alertDialog
				.setTitle(getResources().getString(R.string.str_setting));

		// Setting Dialog Message
		alertDialog
				.setMessage(getResources().getString(
						R.string.str_enable_location));

		// On pressing Settings button
		alertDialog.setPositiveButton(
				getResources().getString(R.string.str_set),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						getActivity().startActivity(intent);
					}
				});

		// on pressing cancel button
		alertDialog.setNegativeButton(
				getResources().getString(R.string.str_cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Builds the request body from the user id, fixed zeros for category and activity, the static
	 * coordinates held by BottomFragment and the language. Any exception is logged and yields "".
	 */
	public String GETType(String url1) {
		InputStream inputStream = null;

		String result1 = "";
		try {

			// create JSON Object
			JSONObject json = new JSONObject();

			json.put("breaker_id", breakerIdUser);
			json.put("break_category_id", "0");
			json.put("activity", "0");
			json.put("latitude", BottomFragment.latitude);
			json.put("longitude", BottomFragment.longitude);
			json.put("lang", lang.toLowerCase().trim());

			// make POST request to the given URL
			HttpPost httpPost = new HttpPost(url1);

			httpPost.setHeader(new BasicHeader("Content-Type",
					"application/json"));
			// Both calls name the same header, so the second setHeader replaces the first value.
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setHeader("Accept", "application/json");

			StringEntity se = new StringEntity(json.toString());

			httpPost.setEntity(se);

			HttpClient httpclient = new DefaultHttpClient();

			// Execute POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httpPost);

			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// convert inputstream to string
			result1 = convertInputStreamToString(inputStream);

		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}

		return result1;

	}

	/**
	 * readLine drops line breaks, so a multi-line JSON reply is joined into one line, which still
	 * parses; decoding uses the platform default charset.
	 */
	private String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null) {
			result += line;
		}
		inputStream.close();
		return result;
	}

	
	/**
	 * Static, so it is shared by every instance and survives this fragment being replaced.
	 */
	public static String ProfilePhotoPath = "";

	/**
	 * Call this only when leaving: the spinner listener and swipeFunction use mSpinner and
	 * swipelistview, which are null afterwards. The adapter is asked to release its own references
	 * before it is dropped.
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

		if (mSpinner != null) {
			mSpinner = null;
		}

		if (adp_Distance != null) {
			adp_Distance = null;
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

		if (appLocationService != null) {

			appLocationService = null;
		}

		if (mTextView != null) {
			mTextView = null;
		}

		if (root != null) {
			root = null;
		}

	}

}
