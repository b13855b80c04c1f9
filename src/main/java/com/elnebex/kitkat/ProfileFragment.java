/*
 * An Android fragment that shows and edits the signed-in user's profile. onCreateView picks a
 * layout by exact screen size, binds the widgets, reads the login preferences and starts
 * AddProfileDetails, which posts the stored breaker id and fills the form and the fallback
 * coordinates from the reply. The update button starts HttpAsyncTask, whose background call writes
 * the profile picture to a JPEG file and posts it with the form fields as multipart data; a
 * "success" reply swaps in SuccessBreakerActivity. Both tasks share one progressDialog. Leaving
 * the screen calls nullObjects first, and the task callbacks check root or isAdded so a late reply
 * does not touch a dropped form.
 */
package com.elnebex.kitkat;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.widget.ProfilePictureView;
import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.AppLocationService;
import com.elnebex.kitkat.utils.FileAttachPopUpUtils;
import com.elnebex.kitkat.utils.LocationAddress;
import com.elnebex.kitkat.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener only for the header images, the capture image and the cancel button; the
 * update button, date field and checkbox get their own listeners in widgetInitialization.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {
	View root;
	private TextView mTextViewUserName, mTextViewGPS;
	private EditText mEditTextDOJ, mEditTextDOB, mEditTextDescription;
	private Button mButtonUpdate,mButtonCancle;
	private Spinner mSpinnerCountry, mSpinnerGender;
	private CheckBox mCheckBox;
	/**
	 * Static, so it outlives this instance; onCreateView clears it, and onResume leaves for
	 * BreakerCamera with this path whenever it is non-empty.
	 */
	public static String ProfilePhotoPath="";
	private ProfilePictureView mImageViewUserPic;
	AppLocationService appLocationService;
	EditText mEditTextCity;
	private Typeface item, tf1, hint;
	private String breakerId;
	private ImageView mImageViewMenu, mImageViewLogo, mImageViewBreaker, mImageViewAdd;
	private File rawImagefile;
	public ProgressDialog progressDialog;
	public String serverResponse;

	ArrayAdapter<String> adp_CITY, adp_COUNTRY, adp_GENDER;
	int adp_CITYPos = -1, adp_COUNTRYPos = -1, adp_GENDERPos = -1;

	String[] gender = {"Male", "Female"};

	/**
	 * Screen size in pixels, read once in onCreateView only to choose the layout.
	 */
	private int width;
	private int height;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is chosen by exact pixel match: 480x800 inflates frg_profile480, 720x1184
		// inflates frg_profile_720, and any other size, such as 1080x1920, falls back to
		// frg_profile.
		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		if (root != null) {
			root = null;
		}
		if (width == 480 && height == 800) {
			root = inflater.inflate(R.layout.frg_profile480, container, false);
		}else if (width == 720 && height == 1184) {
			root = inflater.inflate(R.layout.frg_profile_720, container, false);
		}
		else{
			root = inflater.inflate(R.layout.frg_profile, container, false);
		}
		// Order matters: widgets must be bound from the new root before the spinners get adapters,
		// updateData writes the user name into the bound text view, and updateImage needs the
		// userId that updateData loads.
		widgetInitialization();
		// Cleared so the onResume that follows creation does not jump straight to the camera
		// screen with a path left from an earlier visit.
		ProfilePhotoPath = "";
		// Language is read from the preferences only while the field still holds its initial empty
		// literal. If the "language" key is absent, lang is "EN", the login screen's default.
		if(lang=="")
		{
			SharedPreferences prefs = getActivity().getSharedPreferences("loginData",
					Context.MODE_PRIVATE);
			lang=prefs.getString("language", "EN");
		}
		appLocationService = new AppLocationService(getActivity());
		setSpinnerDAta();
		updateData();
		updateImage();
		
		// Without a network the profile is not loaded, and the alert's OK button replaces this
		// screen with BottomFragment.
		if(NetworkUtils.isNetworkAvailable(getActivity())){
			new AddProfileDetails().execute(AppConstant.GETPROFILE);
			
		}else
		{
			showAlert();
		}
		// The root must hold focus for its key listener to receive the back key.
		root.setFocusableInTouchMode(true);
	    root.requestFocus();
	    root.setOnKeyListener(new View.OnKeyListener()
	    {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event)
	        {

	            if( keyCode == KeyEvent.KEYCODE_BACK )
	            {
	        		// BackKeyPressed blocks a second back navigation while one is in progress: it
	        		// is set before the transaction and reset after commit. While it is set the
	        		// key is not consumed and goes on to the activity; ACTION_DOWN is consumed but
	        		// does nothing.
	        		if(!AppConstant.BackKeyPressed)
					 {
					switch (event.getAction())  
		            {  
		                case KeyEvent.ACTION_UP:  
		                
		                	AppConstant.BackKeyPressed=true;
		                	// Fields are cleared before the replace so any task still running sees
		                	// root as null and drops its result.
		                	nullObjects();
		                	BottomFragment gal=new BottomFragment();
		    	      		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail,
		    	                gal).addToBackStack("my_fragment").commit();
		    	      		AppConstant.BackKeyPressed=false;
		    	      		break;
		            }
					// The back key is consumed for every action while no back navigation is running
					return true;
					   }
	                
	            }

	            
	            return false;
	        }
	    });

		return root;

	}

	/**
	 * Scans every item and keeps the last position whose item equals the string. When nothing
	 * matches it returns 0, which in this fragment's adapters is the entry hidden from the
	 * drop-down.
	 */
	private int getIndex(Spinner spinner, String myString) {
		int index = 0;
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(myString)) {
				index = i;
			}
		}
		return index;
	}
	
	/**
	 * Runs on AddProfileDetails' background thread. Posts {"breaker_id": breakerId} as JSON and
	 * returns the whole body as one string. Any exception returns "" and a missing content stream
	 * returns "Did not work!"; neither parses as a JSON array, so the caller goes to its
	 * JSONException branch and only dismisses the dialog.
	 */
	public String GETProfileDetails(String url){
		String result = "";
		HttpResponse httpResponse = null;
		InputStream inputStream = null;
		JSONObject json = new JSONObject();
		
			try {
				
				System.out.println("breakerId = "+breakerId);
				json.put("breaker_id", breakerId);
				HttpPost httpPost = new HttpPost(url);
				httpPost.setHeader(new BasicHeader("Content-Type", "application/json"));
				httpPost.setHeader("Content-type", "application/json");
				httpPost.setHeader("Accept", "application/json");
				httpPost.setEntity(new StringEntity(json.toString(), "UTF-8"));
				HttpClient httpclient = new DefaultHttpClient();
				httpResponse = httpclient.execute(httpPost);
				inputStream = httpResponse.getEntity().getContent();

				if (inputStream != null) {

					result = convertInputStreamToString(inputStream);

				} else {

					result = "Did not work!";

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		
		
		return result;
	}

	/**
	 * Reads with the platform default charset and closes the stream only after reading completes.
	 */
	private String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		System.out.println("eeeediscr");
		String line = "";
		String result = "";
		// readLine strips line terminators, so a body of two lines "[{" and "}]" becomes "[{}]";
		// this is harmless for JSON.
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}


	/**
	 * Both start as the empty literal, which updateData's reference checks rely on.
	 */
	private String userName = "", userId = "";

	/**
	 * The reference checks hold on a new instance, whose fields start as the literal, so the first
	 * view reads uname, uid and breakIdUser from the "loginData" preferences, each defaulting to
	 * "".
	 */
	private void updateData() {
		if(userName=="" || userId=="" || breakerId=="")
		{
			SharedPreferences prefs = getActivity().getSharedPreferences("loginData",
					Context.MODE_PRIVATE);
			userName = prefs.getString("uname", "");
			userId=prefs.getString("uid", "");
			breakerId=prefs.getString("breakIdUser", "");
			mTextViewUserName.setText(userName);
		}
	}
	
	private void setSpinnerDAta() {
		// Position 0 of each array can show as the closed spinner's value but is never offered in
		// the drop-down list, because getDropDownView returns a zero-height, GONE view for it.
		adp_COUNTRY = new ArrayAdapter<String>(getActivity(),
				R.layout.profile_spinner_item,
				getResources().getStringArray(R.array.Country_array)) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = null;
				if (position == 0) {
					TextView tv = new TextView(getContext());
					tv.setHeight(0);
					tv.setVisibility(View.GONE);
					v = tv;
				} else {
					// Pass convertView as null to prevent reuse of special case
					// views
					v = super.getDropDownView(position, null, parent);
				}
				// Hide the drop-down scroll bar; this does not prevent scrolling
				parent.setVerticalScrollBarEnabled(false);
				return v;
			}
		};

		mSpinnerCountry.setAdapter(adp_COUNTRY);
		
		// Same hidden-first-entry adapter as the country spinner, over the gender array.
		adp_GENDER = new ArrayAdapter<String>(getActivity(),
				R.layout.profile_spinner_item,
				getResources().getStringArray(R.array.Gender1_array)) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = null;
				if (position == 0) {
					TextView tv = new TextView(getContext());
					tv.setHeight(0);
					tv.setVisibility(View.GONE);
					v = tv;
				} else {
					// Pass convertView as null to prevent reuse of special case
					// views
					v = super.getDropDownView(position, null, parent);
				}
				// Hide the drop-down scroll bar; this does not prevent scrolling
				parent.setVerticalScrollBarEnabled(false);
				return v;
			}
		};
		mSpinnerGender.setAdapter(adp_GENDER);
	}



	private void widgetInitialization() {
		mSpinnerCountry = (Spinner) root.findViewById(R.id.country);
		// Halves whatever drop-down width the layout gives: 600 px becomes 300. The local width
		// shadows the screen-width field.
		float densityMultiplier = 0.5f;
		int width = (int) (mSpinnerCountry.getDropDownWidth() * densityMultiplier);
		mSpinnerCountry.setDropDownWidth(width);
		mSpinnerGender = (Spinner) root.findViewById(R.id.gender);
		mImageViewUserPic = (ProfilePictureView) root.findViewById(R.id.imageViewProfilePic);
		mTextViewUserName = (TextView) root.findViewById(R.id.textViewUsername);
		mEditTextDOJ = (EditText) root.findViewById(R.id.editTextDateofJoin);
		mEditTextDOB = (EditText) root.findViewById(R.id.editTextDateofBirth);
		mEditTextDescription = (EditText) root
				.findViewById(R.id.editTextDescription);
		mCheckBox = (CheckBox) root.findViewById(R.id.checkBox1);
		mButtonUpdate = (Button) root.findViewById(R.id.update);
		mTextViewGPS = (TextView) root.findViewById(R.id.textViewGps);
		mEditTextCity=(EditText)root.findViewById(R.id.editTextCity);
		mImageViewMenu = (ImageView) root.findViewById(R.id.imageViewPopup);
		mImageViewLogo = (ImageView) root.findViewById(R.id.imageViewMainLogo);
		mImageViewBreaker = (ImageView) root
				.findViewById(R.id.imageViewBreaker);
		mImageViewAdd = (ImageView) root.findViewById(R.id.imageViewCapture);
		mButtonCancle= (Button)root.findViewById(R.id.cancelprof);
		// Limits typing to 20 characters; GET also trims the city before sending it.
		int maxLength = 20;
		mEditTextCity.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

		mImageViewMenu.setOnClickListener(this);
		mImageViewLogo.setOnClickListener(this);
		mImageViewBreaker.setOnClickListener(this);
		mImageViewAdd.setOnClickListener(this);
		mButtonCancle.setOnClickListener(this);

		item = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/item.ttf");
		tf1 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/header.ttf");
		hint = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/hint.ttf");

		mTextViewUserName.setTypeface(tf1);
		mEditTextDOJ.setTypeface(hint);
		mEditTextDOB.setTypeface(hint);
		mTextViewGPS.setTypeface(item);
		mButtonUpdate.setTypeface(item);
		mButtonCancle.setTypeface(item);
		mEditTextDescription.setTypeface(hint);
		mEditTextCity.setTypeface(hint);

		// Without a network the alert's OK replaces this screen with BottomFragment, discarding
		// unsent edits.
		mButtonUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(NetworkUtils.isNetworkAvailable(getActivity())){
					new HttpAsyncTask().execute(AppConstant.UPDATE_PROFILE);
					
				}else
				{
					showAlert();
				}	
			}
		});

		// mEditTextDOJ is the field that round-trips the birth date: AddProfileDetails fills it
		// from dateofbirth and GET sends it as date_of_birth.
		mEditTextDOJ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DialogFragment newFragment1 = new DatePickerFragment(mEditTextDOJ);
				newFragment1.show(getFragmentManager(), "datePicker");
			}
		});
		// Acts only when the click leaves the box ticked; unticking keeps any coordinates already
		// read. The location from the second getLocation call is the one used. With GPS disabled
		// the settings dialog is shown instead, and with no fix the coordinates stay as they were,
		// so GET falls back to the server values while they are 0.0.
		mCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mCheckBox.isChecked()) {
					appLocationService.getLocation("gps");

					Location location1 = appLocationService
							.getLocation("gps");
					LocationManager lm = (LocationManager) getActivity()
							.getSystemService(Context.LOCATION_SERVICE);
					boolean isGPSEnabled = lm
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
					if (!isGPSEnabled) {
						showSettingsAlert();
					} else {
						if (location1 != null) {
							latitude = location1.getLatitude();
							longitude = location1.getLongitude();
							LocationAddress locationAddress = new LocationAddress();
							locationAddress.getAddressFromLocation(latitude, longitude,
									getActivity(), new GeocoderHandler());
						}

					}
				}
			}
		});

	}
	
	/**
	 * The no-argument constructor, which the system uses to re-create the picker after the screen
	 * turns, leaves editText null; the date then has no field to go to.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		public EditText editText;
		TextView sample;
		public DatePickerFragment() {
		}

		public DatePickerFragment(EditText setTimeView) {
			editText = setTimeView;
		}
		DatePicker dpResult;

		/**
		 * The picker opens on the current day; blocking descendant focus stops the keyboard from
		 * editing the picker's fields directly.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog dpDlg = new DatePickerDialog(getActivity(), this,
					year, month, day);
			dpResult = dpDlg.getDatePicker();
			dpResult.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
			return dpDlg;
		}

		/**
		 * DatePicker months are zero-based, so picker month 0 is written as 1; parts are not
		 * zero-padded, so day 5 is written "5", not "05".
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			if (editText != null)
				editText.setText(String.valueOf(year) + "-"
						+ String.valueOf(month + 1) + "-" + String.valueOf(day));

		}
	}

	/**
	 * Network alert; OK replaces this screen with BottomFragment without adding to the back stack.
	 */
	private void showAlert(){
		AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
	    alert.setTitle(getResources().getString(R.string.str_status));
	    alert.setMessage(getResources().getString(R.string.str_ntw));
	    alert.setCancelMessage(null);
	    alert.setButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	    	  
	    	BottomFragment bt=new BottomFragment();
	  	  	getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail,
	                bt).commit();
	      }
	    });
	    alert.show();
	}
	
	/**
	 * Same dialog with a caller-supplied message; HttpAsyncTask passes "Failed".
	 */
	private void showAlert(String result){
		AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
	    alert.setTitle(getResources().getString(R.string.str_status));
	    alert.setMessage(result);
	    alert.setCancelMessage(null);
	    alert.setButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	    	  
	    	BottomFragment bt=new BottomFragment();
	  	  	getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail,
	                bt).commit();
	      }
	    });
	    alert.show();
	}

	/**
	 * Sends a multipart POST despite the name, and runs on HttpAsyncTask's background thread. A
	 * coordinate still at its default becomes the string "0.0" and is replaced by the value from
	 * the profile load, which stays "" if that load never finished. If the picture's first child
	 * is not an ImageView holding a BitmapDrawable, the exception skips the request and the method
	 * returns "".
	 */
	public String GET(String url) {

		String result = "";
		String longi = String.valueOf(longitude);
		String lati = String.valueOf(latitude);
		if (lati.equals("0.0")) {
			lati = latFromServer;
		}
		if (longi.equals("0.0")) {
			longi = longFromServer;
		}
		HttpResponse httpResponse = null;
		try {
			System.out.println("Step-1");
			MultipartEntityBuilder mBuilder=MultipartEntityBuilder.create();
			mBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			ImageView fbImage=(ImageView)mImageViewUserPic.getChildAt(0);
			Bitmap bitmap = ((BitmapDrawable) fbImage.getDrawable()).getBitmap();
			// Writes the picture to cropImg.jpeg and sets rawImagefile, which the profile_image
			// part below attaches; this call must come before that part is built.
			returnCropedArea(bitmap);
			mBuilder.addPart("name",new StringBody(userName, Charset.forName("UTF-8")));
			mBuilder.addPart("fb_id",new StringBody(userId));
			mBuilder.addPart("date_of_birth",new StringBody(mEditTextDOJ.getText().toString()));
			mBuilder.addPart("about_user",new StringBody(mEditTextDescription.getText().toString(), Charset.forName("UTF-8")));
			mBuilder.addPart("gender",new StringBody(mSpinnerGender.getSelectedItem().toString(), Charset.forName("UTF-8")));
			mBuilder.addPart("city",new StringBody(mEditTextCity.getText().toString().trim(), Charset.forName("UTF-8")));
			mBuilder.addPart("country",new StringBody(mSpinnerCountry.getSelectedItem().toString(), Charset.forName("UTF-8")));
			mBuilder.addPart("longitude",new StringBody(longi));
			mBuilder.addPart("latitude",new StringBody(lati));
			mBuilder.addPart("profile_image", new FileBody(rawImagefile));
			DefaultHttpClient httpClient = new DefaultHttpClient();
		    HttpPost httpPost = new HttpPost(url);
		    httpPost.setEntity(mBuilder.build());
		    httpResponse = httpClient.execute(httpPost);
		    HttpEntity resEntity = httpResponse.getEntity();
	        
		    // Kept in a field because onPostExecute parses serverResponse, not the returned
		    // result. While it is still null, onPostExecute parses "[null]", getJSONObject throws,
		    // and only the dialog is dismissed.
		    serverResponse = EntityUtils.toString(resEntity);
			Log.d("Response:", serverResponse);
			// Wrapping the body in brackets lets a single JSON object parse as a one-element
			// array.
			JSONArray jsonarray = new JSONArray("[" + serverResponse + "]");
			JSONObject jsonobject = jsonarray.getJSONObject(0);
			result = jsonobject.getString("response");
			jsonobject.getString("message");

			resEntity.consumeContent();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return result;
	}
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created once and reused by both tasks; a dialog already showing is
			// left alone, and whichever task finishes first dismisses it.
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
			return GET(urls[0]);
		}


		@Override
		protected void onPostExecute(String result) {
			// The user left while the update was sent: this screen is gone.
			if (!isAdded())
				return;
			try {
				System.out.println("result = " + serverResponse);
				JSONArray jsonarray = new JSONArray("["+serverResponse+"]");
				JSONObject jsonobject = jsonarray.getJSONObject(0);
				// Any reply other than "success" shows "Failed", whose OK also leaves for
				// BottomFragment.
				if(jsonobject.getString("response").equals("success"))
				{
					SuccessBreakerActivity frg=new SuccessBreakerActivity();
		  			Bundle bundle = new Bundle();
		  			bundle.putString("profile", "sucess");
		  			frg.setArguments(bundle);
		  			getFragmentManager().beginTransaction().replace(R.id.item_detail,
			                frg).commit();
				}
				else
				{
					showAlert("Failed");
				}
				
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			} catch (JSONException e) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

		}
	}

	/**
	 * Expects a JSON array whose first object holds the profile. The five getString calls run
	 * before any field is set, so a missing key among them leaves the form untouched; a missing
	 * category or coordinate key fails after the form is filled and leaves the server coordinates
	 * as they were.
	 */
	private class AddProfileDetails extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), "",
						getResources().getString(R.string.str_wait));
				progressDialog.setCancelable(true);
			} else if (!progressDialog.isShowing()) {
				progressDialog.show();
				progressDialog.setCancelable(true);
			}
		}

		@Override
		protected String doInBackground(String... urls) {
			return GETProfileDetails(urls[0]);
		}


		@Override
		protected void onPostExecute(String result) {
			// The user left while the profile loaded: nullObjects dropped the form.
			if (root == null)
				return;

			String dob, about, country, city, gender, breakertype;
			try {
				System.out.println("result = " + result);
				JSONArray jsonarray = new JSONArray(result);
				JSONObject jsonobject = jsonarray.getJSONObject(0);
				dob = jsonobject.getString("dateofbirth");
				about = jsonobject.getString("about");
				country = jsonobject.getString("country");
				city = jsonobject.getString("city");
				gender = jsonobject.getString("gender");

				if(dob==null)
					dob="";
				mEditTextDOJ.setText(dob);
				mEditTextDescription.setText(about);
				// A gender absent from the adapter selects index 0, the hidden entry.
				mSpinnerGender.setSelection(getIndex(mSpinnerGender, gender));
				// Blank server values for country and city leave the current selection and text in
				// place.
				if(!country.trim().equalsIgnoreCase(""))
				mSpinnerCountry.setSelection(getIndex(mSpinnerCountry, country));
				if(!city.trim().equalsIgnoreCase(""))
				mEditTextCity.setText(city);
				// Any language other than "en", in any case, reads the break_category_ar key.
				if (lang.equalsIgnoreCase("en")) {
					breakertype = jsonobject.getString("break_category_en");
				} else {
					breakertype = jsonobject.getString("break_category_ar");
				}
				if (breakertype.equalsIgnoreCase("null")) {
				}
				// Kept as strings for GET, which sends them when the device has no coordinates of
				// its own.
				latFromServer = jsonobject.getString("latitude");
				longFromServer = jsonobject.getString("longitude");

				
				
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			} catch (JSONException e) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}


		}
	}

	/**
	 * Stay 0.0 until the checkbox gets a fix; GET treats an exact 0.0 as having no fix.
	 */
	double latitude, longitude;

	private String lang = "";
	String latFromServer = "", longFromServer = "";

	/**
	 * The settings button opens the system location settings; nothing is re-read on return, so the
	 * location is read again only on the next click that leaves the box ticked.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		// Setting Dialog Title
		alertDialog.setTitle(getResources().getString(R.string.str_setting));

		// Setting Dialog Message
		alertDialog
				.setMessage(getResources().getString(R.string.str_enable_location));

		// On pressing Settings button
		alertDialog.setPositiveButton(getResources().getString(R.string.str_set),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						getActivity().startActivity(intent);
					}
				});

		// on pressing cancel button
		alertDialog.setNegativeButton(getResources().getString(R.string.str_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		// Opens the attachment activity; when it closes, onResume runs and moves to BreakerCamera
		// only if ProfilePhotoPath was set meanwhile.
		case R.id.imageViewCapture:
		{
			Intent intentt = new Intent(getActivity(),
					FileAttachPopUpUtils.class);
			startActivity(intentt);
		}
			break;
		// The three cases that leave this screen clear the fields first; opening the drawer keeps
		// the fragment.
		case R.id.imageViewBreaker:

			nullObjects();
			TopBreakersFragment topfrg = new TopBreakersFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, topfrg).commit();

			break;

		case R.id.imageViewPopup:

			// The drawer opens from the start side for English and from the end side otherwise.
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

		case R.id.cancelprof:
			nullObjects();
			BottomFragment home = new BottomFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, home).commit();
			break;

		default:
			break;
		}

	}
	/**
	 * A message with what equal to 1 carries the address under the "address" bundle key; any other
	 * value yields null.
	 */
	private class GeocoderHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			String locationAddress=null;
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
	  * With an open Facebook session the picture view shows the user's picture by userId, so
	  * updateData must have run; otherwise the profile id is set to null. GET later reads its
	  * bitmap from this view.
	  */
	 private void updateImage() {
			Session session = Session.getActiveSession();
			boolean enableButtons = (session != null && session.isOpened());
			 if (enableButtons ) {
				 mImageViewUserPic.setProfileId(userId);
			  }
			 else
			 {
				 mImageViewUserPic.setProfileId(null);
			 }
			
	 }
	 /**
	  * Crops nothing: the whole bitmap is compressed to JPEG at quality 100 in memory and replaces
	  * cropImg.jpeg in the app's files directory. rawImagefile is set even when the write failed,
	  * so the upload then carries whatever that file holds.
	  */
	 private void returnCropedArea(Bitmap bmp){
			
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			File f = new File(getActivity().getApplicationContext().getFilesDir(),"cropImg.jpeg");
			FileOutputStream fo = null;
			try {
				if(f.exists())
				{
					f.delete();
				}
				f.createNewFile();
				//write the bytes in file
				fo = new FileOutputStream(f);
				fo.write(bytes.toByteArray());
				fo.close();
			} catch (Exception e) {
				// A failed write still releases the file.
				try {
					if (fo != null)
						fo.close();
				} catch (IOException e1) {
				}
			}

			rawImagefile = f;
		}
	 /**
	  * The path is not cleared here; the next onCreateView of this fragment clears it.
	  */
	 @Override
		public void onResume() {
		 super.onResume();
		 if(!ProfilePhotoPath.equalsIgnoreCase(""))
		 {
			 nullObjects();
			 BreakerCamera top=new BreakerCamera();
			 Bundle b=new Bundle();
			 b.putString("img_path", ProfilePhotoPath);
			 top.setArguments(b);
	      	 getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail,
	                top).commit();
		 }
		}
	/**
	 * Only clears fields; no dialog is dismissed and no view is detached. A cleared root is the
	 * signal AddProfileDetails checks before touching the form.
	 */
	private void nullObjects()
	{
		if(mSpinnerCountry!=null)
		{
			mSpinnerCountry=null;
		}
		if(mSpinnerGender!=null)
		{
			mSpinnerGender=null;
		}
		if(adp_CITY!=null)
		{
			adp_CITY=null;
		}
		if(adp_COUNTRY!=null)
		{
			adp_COUNTRY=null;
		}
		if(adp_GENDER!=null)
		{
			adp_GENDER=null;
		}
		if(mImageViewUserPic!=null)
		{
			mImageViewUserPic=null;
		}
		if(mTextViewUserName!=null)
		{
			mTextViewUserName=null;
		}
		if(mEditTextDOJ!=null)
		{
			mEditTextDOJ=null;
		}
		if(mEditTextDOB!=null)
		{
			mEditTextDOB=null;
		}
		if(mEditTextDescription!=null)
		{
			mEditTextDescription=null;
		}
		if(mCheckBox!=null)
		{
			mCheckBox=null;
		}
		if(mButtonUpdate!=null)
		{
			mButtonUpdate=null;
		}
		if(mTextViewGPS!=null)
		{
			mTextViewGPS=null;
		}
		if(appLocationService!=null)
		{
			appLocationService=null;
		}
		if(mEditTextCity!=null)
		{
			mEditTextCity=null;
		}
		
		if(progressDialog!=null){
			progressDialog=null;
		}
		if(rawImagefile!=null)
		{
			rawImagefile=null;
		}
		if(mImageViewMenu!=null)
		{
			mImageViewMenu=null;
		}
		if(mImageViewLogo!=null)
		{
			mImageViewLogo=null;
		}
		if(mImageViewBreaker!=null)
		{
			mImageViewBreaker=null;
		}
		if(mImageViewAdd!=null)
		{
			mImageViewAdd=null;
		}
		if(root!=null)
		{
			root=null;
		}
		
		
	}
}
