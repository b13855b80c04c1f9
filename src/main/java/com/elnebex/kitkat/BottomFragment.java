/*
 * Serves as the app's home screen: a grid of image buttons, each of which either swaps another
 * screen into the item_detail container or starts the attachment activity. Before inflating, it
 * applies the locale from the stored "language" preference and picks a layout by the exact screen
 * size. It also reads the GPS fix once per process and, when the network is up, posts the user's
 * id and coordinates as JSON to the location endpoint on a background task. Most navigation first
 * calls nullObjects, which drops view references and resets the static ProfilePhotoPath of many
 * screens; onResume sends a non-empty ProfilePhotoPath on to the camera screen.
 */
package com.elnebex.kitkat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.AppLocationService;
import com.elnebex.kitkat.utils.FileAttachPopUpUtils;
import com.elnebex.kitkat.utils.LocationAddress;
import com.elnebex.kitkat.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class BottomFragment extends Fragment implements View.OnClickListener {
	public static final String ARG_PLANET_NUMBER = "planet_number";
	GridView grid;
	View root;
	private ImageView mImageViewCam, mImageViewgallery, mImageViewMsg,
			mImageViewCreate, mImageViewAlam, mImageViewTop, mImageViewMenu,
			mImageViewLogo, mImageViewBreaker, mImageViewAdd;
	AlertDialog.Builder builder;
	/**
	 * Static, so every instance and the upload body share the last fix; 0.0 means no fix yet, and
	 * the upload is skipped while either coordinate is 0.
	 */
	public static double latitude = 0.0;
	public static double longitude = 0.0;
	private int width, height;
	/**
	 * The empty string marks that the preference has not been read yet.
	 */
	private String lang = "";
	ProgressDialog progressDialog;
	/**
	 * Sent as breaker_id in the location upload. It stays "" until updateData runs and becomes
	 * null when the preference has no "breakIdUser" entry.
	 */
	String breakerIdUser = "";
	private Dialog capture_dialog;
	/**
	 * Static, so other code can set it while this screen is paused; a non-empty value is consumed
	 * by onResume.
	 */
	public static String ProfilePhotoPath = "";
	AppLocationService appLocationService;
	/**
	 * Static, so once it is set, later instances skip the GPS read and upload for the rest of the
	 * process.
	 */
	private static boolean latLongsent = false;
	TextView mTextViewHeader, mTextViewCamera, mTextViewGallery,
			mtTextViewMessage, mTextViewBreaker, mTextViewAlarm,
			mTextViewTopBreaker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The == test compares references, so only the untouched "" initializer triggers the read;
		// once a stored value has replaced it, the preferences are never reread for this instance.
		if (lang == "") {
			SharedPreferences spreference = getActivity()
					.getSharedPreferences("loginData",
							getActivity().getApplicationContext()
									.MODE_PRIVATE);
			// With no language stored (e.g. opened from a push notification after a logout) this
			// reads "EN", the login screen's default.
			lang = spreference.getString("language", "EN");
		}
		if (lang != null) {
			// Only "EN" (any case) selects English; every other stored value, such as "AR",
			// selects Arabic.
			if (lang.equalsIgnoreCase("EN")) {
				Locale locale = new Locale("en");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				// The configuration must be updated before the layout is inflated below, so that
				// the inflated views load their strings in the chosen language.
				getActivity()
						.getBaseContext()
						.getResources()
						.updateConfiguration(
								config,
								getActivity().getBaseContext()
										.getResources()
										.getDisplayMetrics());
			} else {
				Locale locale = new Locale("ar");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getActivity()
						.getBaseContext()
						.getResources()
						.updateConfiguration(
								config,
								getActivity().getBaseContext()
										.getResources()
										.getDisplayMetrics());
			}
		}

		// getSize gives the usable display size in pixels for the current orientation, so the same
		// device reports swapped values when rotated.
		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		// Loads breakerIdUser before updatelatLong can start the upload that reads it.
		updateData();
		/**** get current location **/
		if (!latLongsent) {
			appLocationService = new AppLocationService(getActivity());
			updatelatLong();
		}

		if (root != null) {
			root = null;
		}
		// Only exact matches pick a dedicated layout: 480x800 and 720x1184 do, but a rotated
		// 800x480 or a 1080x1920 screen falls back to activity_main.
		if (width == 480 && height == 800) {
			root = inflater.inflate(R.layout.activity_main480, container,
					false);
		} else if (width == 720 && height == 1184) {
			root = inflater.inflate(R.layout.activity_main_720, container,
					false);
		} else {
			root = inflater.inflate(R.layout.activity_main, container,
					false);
		}

		// Looks every view up in root, so it must run after inflation, and every id must exist in
		// all three layouts.
		widgetInitialization();

		// The root must hold focus, or the Back key event never reaches this listener.
		root.setFocusableInTouchMode(true);
		root.requestFocus();
		root.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& !AppConstant.BackKeyPressed) {
					// Only ACTION_UP opens the confirm dialog, but the method returns true for
					// ACTION_DOWN as well, so the system never handles Back on this screen.
					int action = event.getAction();
					switch (action) {
					case KeyEvent.ACTION_UP:
						AppConstant.BackKeyPressed = true;
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									// Yes clears the shared state and closes the hosting activity;
									// No only closes the dialog.
									nullObjects();
									getActivity().finish();
									break;

								case DialogInterface.BUTTON_NEGATIVE:
									dialog.dismiss();
									break;
								}
							}
						};

						builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(getResources().getString(
								R.string.str_sure))
								.setPositiveButton(getResources()
										.getString(R.string.str_yes),
										dialogClickListener)
								.setNegativeButton(
										getResources().getString(
												R.string.str_no),
										dialogClickListener).show();
						// show() returns at once, so the flag goes back to false before the user
						// answers.
						AppConstant.BackKeyPressed = false;
						break;

					}
					return true;
				}
				return false;
			}
		});

		return root;

	}

	private void updateData() {
		// Reads the id only while the field still holds its "" initializer; after a read, even a
		// null result, this branch is not taken again.
		if (breakerIdUser == "") {
			SharedPreferences spreference = getActivity()
					.getSharedPreferences(
							"loginData",
							getActivity().getApplicationContext()
									.MODE_PRIVATE);
			breakerIdUser = spreference.getString("breakIdUser", null);
			System.out.println("breakerIdUser = " + breakerIdUser);
		}
	}

	private void widgetInitialization() {

		mImageViewCam = (ImageView) root.findViewById(R.id.imageViewCam);
		mImageViewgallery = (ImageView) root.findViewById(R.id.imageViewGallery);
		mImageViewMsg = (ImageView) root.findViewById(R.id.imageViewMsg);
		mImageViewCreate = (ImageView) root.findViewById(R.id.imageViewCreate);
		mImageViewAlam = (ImageView) root.findViewById(R.id.imageViewAlarm);
		mImageViewTop = (ImageView) root.findViewById(R.id.imageViewTop);
		mImageViewMenu = (ImageView) root.findViewById(R.id.imageViewMenu);
		mImageViewLogo = (ImageView) root.findViewById(R.id.imageViewMain);
		mImageViewBreaker = (ImageView) root.findViewById(R.id.imageViewBreaker);
		mImageViewAdd = (ImageView) root.findViewById(R.id.imageViewCapture);

		mTextViewHeader = (TextView) root.findViewById(R.id.textView1);
		mTextViewCamera = (TextView) root.findViewById(R.id.textView2);
		mTextViewGallery = (TextView) root.findViewById(R.id.textView3);
		mtTextViewMessage = (TextView) root.findViewById(R.id.textView4);
		mTextViewBreaker = (TextView) root.findViewById(R.id.textView5);
		mTextViewAlarm = (TextView) root.findViewById(R.id.textView6);
		mTextViewTopBreaker = (TextView) root.findViewById(R.id.textView7);

		mImageViewCam.setOnClickListener(this);
		mImageViewgallery.setOnClickListener(this);
		mImageViewMsg.setOnClickListener(this);
		mImageViewCreate.setOnClickListener(this);
		mImageViewAlam.setOnClickListener(this);
		mImageViewTop.setOnClickListener(this);
		mImageViewMenu.setOnClickListener(this);
		mImageViewLogo.setOnClickListener(this);
		mImageViewBreaker.setOnClickListener(this);
		mImageViewAdd.setOnClickListener(this);

		// Both fonts are loaded from the assets on every call, because this runs each time the
		// view is inflated.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/header.ttf");
		Typeface item = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/item.ttf");
		mTextViewHeader.setTypeface(tf);
		mTextViewCamera.setTypeface(item);
		mTextViewGallery.setTypeface(item);
		mtTextViewMessage.setTypeface(item);
		mTextViewBreaker.setTypeface(item);
		mTextViewAlarm.setTypeface(item);
		mTextViewTopBreaker.setTypeface(item);

	  
	}

	/**
	 * Dispatches on the clicked view's id. Every fragment switch replaces item_detail and adds the
	 * transaction to the back stack under "my_fragment", so Back returns to this screen.
	 */
	@Override
	public void onClick(View v) {
		System.out.println("v.getId() = "+v.getId());
		System.out.println("R.id.imageViewAlarm = "+R.id.imageViewAlarm);
		switch (v.getId()) {
		// The capture and camera buttons both start the same attachment activity and keep this
		// screen's state.
		case R.id.imageViewCapture:
			Intent intentt=new Intent(getActivity(),FileAttachPopUpUtils.class);
			startActivity(intentt);
			break;
		case R.id.imageViewMenu:
			// EN opens the drawer from the start edge, anything else from the end edge for
			// right-to-left layouts.
			if (lang.equalsIgnoreCase("EN")) {
				MainActivity.mDrawerLayout.openDrawer(Gravity.START);
			} else {
				MainActivity.mDrawerLayout.openDrawer(Gravity.END);
			}

			break;
		// The breaker and top buttons both open TopBreakersFragment.
		case R.id.imageViewBreaker:
			nullObjects();
			TopBreakersFragment topfrg = new TopBreakersFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, topfrg)
					.addToBackStack("my_fragment").commit();
			break;
		// The logo only resets shared state and opens nothing.
		case R.id.imageViewMain:
			nullObjects();
			break;

		case R.id.imageViewCreate:
			nullObjects();
			CreateBreakerFragment create = new CreateBreakerFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, create)
					.addToBackStack("my_fragment").commit();
			break;

		case R.id.imageViewCam:
             Intent intent=new Intent(getActivity(),FileAttachPopUpUtils.class);
             startActivity(intent);
			break;
		case R.id.imageViewMsg:
			nullObjects();
			MessageFragment msg = new MessageFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, msg)
					.addToBackStack("my_fragment").commit();

			break;
		case R.id.imageViewGallery:
			nullObjects();
			GalleryFragment gal = new GalleryFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, gal)
					.addToBackStack("my_fragment").commit();

			break;
		case R.id.imageViewTop:
			nullObjects();
			TopBreakersFragment topbreaker = new TopBreakersFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, topbreaker)
					.addToBackStack("my_fragment").commit();

			break;
		case R.id.imageViewAlarm:
			nullObjects();
			NearBreakerFragment.ProfilePhotoPath = "";
			NearBreakerFragment ba = new NearBreakerFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, ba)
					.addToBackStack("my_fragment").commit();
			break;
		// These two ids belong to capture_dialog: the first closes it and opens BreakerCamera, the
		// second only closes it.
		case R.id.textViewCaptureNewPic:

			capture_dialog.dismiss();
			nullObjects();
			BreakerCamera top = new BreakerCamera();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, top)
					.addToBackStack("my_fragment").commit();
			break;

		case R.id.textViewCancel:
			capture_dialog.dismiss();
			break;
		}
	}

	/**
	 * The GPS provider check comes after the location read, so when GPS is off the coordinates
	 * keep their old values, 0.0 on first use, and the settings prompt is shown instead.
	 */
	public void updatelatLong() {
		Location nwLocation = appLocationService.getLocation("gps");
        nwLocation = appLocationService.getLocation("gps");
		LocationManager locationManger = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		if (!locationManger.isProviderEnabled("gps")) {
			showSettingsAlert();
		} else {
			System.out.println("location = "+nwLocation);
			if (nwLocation != null) {
				latitude = nwLocation.getLatitude();
				longitude = nwLocation.getLongitude();

				// The reverse-geocoding result comes back later as a Message handled by
				// GeocoderHandler.
				LocationAddress locationAddress = new LocationAddress();
				locationAddress.getAddressFromLocation(latitude, longitude,
						getActivity(), new GeocoderHandler());
			}
		}
		System.out.println("latitude = " + latitude);
		System.out.println("longitude = " + longitude);
		// The flag is set whenever the network is available, even if no fix was read. For example,
		// with GPS off and the network on, latLongsent becomes true but nothing is uploaded, and
		// no later instance tries again.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			latLongsent = true;
			if (latitude != 0 && longitude != 0) {
				UpdateLocationAsynchTask up = new UpdateLocationAsynchTask();
				up.execute(new String[] { AppConstant.UPDATE_LOCATION });
			}
		}

	}

	private class GeocoderHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			String locationAddress;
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
	 * Wraps the location POST: it shows a cancelable progress dialog, runs GETType off the UI
	 * thread, then dismisses the dialog.
	 */
	private class UpdateLocationAsynchTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog field is reused across runs: it is created the first time and shown again
			// if it was hidden.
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
		protected String doInBackground(String... params) {
			// params[0] is the endpoint URL; updatelatLong passes AppConstant.UPDATE_LOCATION.
			return GETType(params[0]);

		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("result1 = " + result);
			// The server reply is only logged; on any failure it is "".
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Sends a POST with the body {"breaker_id", "latitude", "longitude"} and returns the response
	 * body as text. Any exception from building the JSON, the network or reading the reply is
	 * logged, and "" is returned.
	 */
	public String GETType(String url) {
		InputStream inputStream = null;
		String result = "";
		try {
			// build JSON body
			JSONObject json = new JSONObject();
			// org.json drops the key when the value is null, so a missing stored id leaves
			// breaker_id out of the body.
			json.put("breaker_id", breakerIdUser);
			json.put("latitude", latitude);
			json.put("longitude", longitude);

			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader(new BasicHeader("Content-Type",
					"application/json"));
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setHeader("Accept", "application/json");
			httpPost.setEntity(new StringEntity(json.toString()));

			// A new client is built for each request.
			HttpClient httpclient = new DefaultHttpClient();

			// make POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httpPost);

			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// convert inputstream to string
			result = convertInputStreamToString(inputStream);

		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}

		return result;
	}

	// convert inputstream to String
	private String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		// Joins lines without separators, so the reply "a\nb" becomes "ab". A read error returns
		// whatever text was joined up to that point.
		String result = "";
		try {
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line = "";
			while ((line = bufferedReader.readLine()) != null)
				result += line;

			inputStream.close();
			return result;

		} catch (Exception e) {
			return result;
		}

	}

	/**
	 * The OK button replaces item_detail with a fresh BottomFragment without adding a back stack
	 * entry.
	 */
	private void showAlert() {
		AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
		alert.setTitle(getResources().getString(R.string.str_status));
		alert.setMessage(getResources().getString(R.string.str_ntw));
		alert.setCancelMessage(null);
		alert.setButton(getResources().getString(R.string.str_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						BottomFragment bt = new BottomFragment();
						getActivity().getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.item_detail, bt).commit();

					}
				});
		alert.show();
	}

	/**
	 * "Set" opens the system location settings; cancel only closes the prompt.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		alertDialog.setTitle(getResources().getString(R.string.str_setting));
		alertDialog.setMessage(getResources().getString(
				R.string.str_enable_location));
		alertDialog.setPositiveButton(
				getResources().getString(R.string.str_set),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// The alert outlives the first board, which MainActivity replaces at once.
						((Dialog) dialog).getContext().startActivity(intent);
					}
				});

		alertDialog.setNegativeButton(
				getResources().getString(R.string.str_cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}

	/**
	 * Drops this screen's references to the dialog, the builder, most views and root. It also
	 * resets the static photo paths of this and the other screens, plus
	 * ShareBreakerFragment.videoUrl, so a pending picture or video is not carried into the next
	 * screen.
	 */
	private void nullObjects() {
		if (capture_dialog != null)
			capture_dialog = null;
		if (builder != null)
			builder = null;
		if (mImageViewMenu != null)
			mImageViewMenu = null;
		if (mImageViewLogo != null)
			mImageViewLogo = null;
		if (mImageViewBreaker != null)
			mImageViewBreaker = null;
		if (mImageViewAdd != null)
			mImageViewAdd = null;

		if (mTextViewHeader != null)
			mTextViewHeader = null;
		if (mTextViewCamera != null)
			mTextViewCamera = null;
		if (mTextViewGallery != null)
			mTextViewGallery = null;
		if (mtTextViewMessage != null)
			mtTextViewMessage = null;
		if (mTextViewBreaker != null)
			mTextViewBreaker = null;
		if (mTextViewAlarm != null)
			mTextViewAlarm = null;
		if (mTextViewTopBreaker != null)
			mTextViewTopBreaker = null;

		if (grid != null)
			grid = null;
		if (root != null)
			root = null;
		ShareBreakerFragment.videoUrl = "";
		System.out.println("mediaFile = ");
		BreakerCamera.ProfilePhotoPath = "";
		ProfilePhotoPath = "";
		ShareBreakerFragment.ProfilePhotoPath = "";
		MainActivity.ProfilePhotoPath = "";
		CreateBreakerFragment.ProfilePhotoPath = "";
		GalleryFragment.ProfilePhotoPath = "";
		MessageFragment.ProfilePhotoPath = "";
		NearBreakerFragment.ProfilePhotoPath = "";
		ProfileFragment.ProfilePhotoPath = "";
		TopBreakersFragment.ProfilePhotoPath = "";
		SuccessActivity.ProfilePhotoPath = "";
		SuccessBreakerActivity.ProfilePhotoPath = "";
		MessageDetails.ProfilePhotoPath = "";
		AboutBreaker.ProfilePhotoPath = "";
		Break_Alarm.ProfilePhotoPath = "";
			}
	
	@Override
	public void onResume() {
		super.onResume();
		// An empty path means no picture is waiting, so nothing happens.
		if (ProfilePhotoPath.equalsIgnoreCase("")) {

		} else {
			BreakerCamera top = new BreakerCamera();
			// The path is copied into the arguments under "img_path" before nullObjects runs,
			// because that call resets ProfilePhotoPath to "".
			Bundle bundle = new Bundle();
			bundle.putString("img_path", ProfilePhotoPath);
			top.setArguments(bundle);
			nullObjects();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, top)
					.addToBackStack("my_fragment").commit();
			ProfilePhotoPath = "";
		}

	}
}
