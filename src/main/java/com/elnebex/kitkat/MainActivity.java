/*
 * Hosts the app's main screen: a side navigation drawer next to one content frame (item_detail)
 * whose fragment is swapped when a drawer item is clicked. onCreate loads the saved login data,
 * applies the English or Arabic locale, picks layouts by exact screen size, then wires up the
 * drawer list, its toggle and the profile and logout labels. selectItem maps a drawer position to
 * a fragment, the photo-capture activity, or logout, and closes the drawer at the end. The static
 * capture flag and ProfilePhotoPath carry the capture result back to onResume, which then opens
 * BreakerCamera.
 */
package com.elnebex.kitkat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.widget.ProfilePictureView;
import com.google.android.gcm.GCMRegistrar;
import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.FileAttachPopUpUtils;
import com.elnebex.kitkat.utils.NetworkUtils;

import java.util.Locale;

/*
 * This is the MainActivity which contains BottomFragment, Side Navigation Drawer fragmnet
 */
@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity {

	/*
	 * User data and views
	 */
	private String userName = "";
	private String userId = "";

	/**
	 * Language code from the login preferences; "EN" sends onDrawerSlide down the positive-offset
	 * path, and any other value takes the mirrored one.
	 */
	private String lang = "";
	private String breakerId = "";
	private ProfilePictureView mImageViewUserPic;
	TextView mTextViewName, mTextViewLogout, mTextViewprofile;
	/**
	 * Screen size in pixels, set in onCreate; only the exact pairs 480x800 and 720x1184 select the
	 * special layouts.
	 */
	private int width, height;

	private CharSequence mTitle;
	private String[] mPlanetTitles;
	private CharSequence mDrawerTitle;
	/**
	 * Content frame that onDrawerSlide shifts sideways; it is static, so the frame moved is the
	 * one from the most recently created activity.
	 */
	static FrameLayout frame;
    /**
     * Checked by onResume after a capture; onCreate resets it to empty, so only a path set after
     * that can open BreakerCamera.
     */
    public static String ProfilePhotoPath ="";
	/*
	 * Drawer views
	 */
	static DrawerLayout mDrawerLayout;
	static ListView mDrawerList;
	static RelativeLayout mDrawerRelativeLayout;
	TextView mTextViewBreakerType;
	static ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Offset last applied on devices below API 11, used as the start of the next zero-length
	 * translate animation.
	 */
	static float lastTranslate = 0.0f;

	/**
	 * Set when the capture item is chosen and cleared in the next onResume, so each capture's
	 * photo path is acted on once.
	 */
	public static boolean capture = false;

	/*
	 * Icons for the drawer items
	 */
	private int[] item_icon = { R.drawable.ic_breakers_board,
			R.drawable.ic_capture_breakers, R.drawable.ic_create_breakers,
			R.drawable.ic_nearby_breakres, R.drawable.ic_top_breakers,
			R.drawable.ic_about_breakers,  R.drawable.ic_my_profile,R.drawable.ic_logout,
			R.drawable.icon_alarm};
  
	/**
	 * Item font from assets, also applied to every drawer row by SwipeArrayAdapter, so it is
	 * loaded before the adapter is set.
	 */
	Typeface tf;
	private Typeface logout;
	private Locale locale;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any language value other than "EN" switches the app to Arabic below; a missing one reads
		// as "EN", the login screen's default.
		super.onCreate(savedInstanceState);

		System.out.println("onCreate");
		
		// Must run before the locale block and before the name label is filled, since both read
		// the fields it loads.
		updateData();
		// Logout unregisters this id: the one the device keeps, also after a restart.
		AppConstant.GCM_REG_ID = GCMRegistrar.getRegistrationId(this);

		if (lang != null) {
			if (lang.equalsIgnoreCase("EN")) {
				locale = new Locale("en");
				Locale.setDefault(locale);
				// Updating the base context's resources before setContentView makes the layouts
				// and string arrays loaded below use the chosen locale.
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext()
						.getResources()
						.updateConfiguration(
								config,
								getBaseContext().getResources()
										.getDisplayMetrics());
				
			} else {
				locale = new Locale("ar");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext()
						.getResources()
						.updateConfiguration(
								config,
								getBaseContext().getResources()
										.getDisplayMetrics()); 
			
			}
		}

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// getSize fills size with the display width and height in pixels for the current
		// orientation.
		display.getSize(size);
		width = size.x;
		height = size.y;

		// Only an exact 480x800 match uses the alternate root layout; every other size, including
		// a rotated 800x480, gets the default one.
		if (width == 480 && height == 800) {
			setContentView(R.layout.main480);
		} else
			setContentView(R.layout.main);

		ProfilePhotoPath = "";
		mDrawerRelativeLayout = (RelativeLayout) findViewById(R.id.left_drawerll);
		frame = (FrameLayout) findViewById(R.id.item_detail);		
		BottomFragment kitkat = new BottomFragment();
		// The frame starts with BottomFragment; on a fresh start, selectItem(0) below replaces it
		// with one that carries position 0.
		getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, kitkat).commit();
		mTitle = mDrawerTitle = getTitle();
		if (mPlanetTitles != null)
			mPlanetTitles = null;
		// The adapter indexes these titles and item_icon by the same position, so this array must
		// not hold more entries than the nine icons.
		mPlanetTitles = getResources().getStringArray(R.array.drawer_Array);
		if (mDrawerLayout != null)
			mDrawerLayout = null;
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (mDrawerList != null)
			mDrawerList = null;
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		if (mTextViewprofile != null)
			mTextViewprofile = null;
		mTextViewprofile = (TextView) findViewById(R.id.profile);
		if (mImageViewUserPic != null)
			mImageViewUserPic = null;
		mImageViewUserPic = (ProfilePictureView) findViewById(R.id.userPic);

		if (mTextViewName != null)
			mTextViewName = null;
		mTextViewName = (TextView) findViewById(R.id.textViewName);
		if (mTextViewLogout != null)
			mTextViewLogout = null;
		mTextViewLogout = (TextView) findViewById(R.id.logOut);
		if (mTextViewBreakerType != null)
			mTextViewBreakerType = null;
		mTextViewBreakerType = (TextView) findViewById(R.id.textViewDescription);

		// Needs mImageViewUserPic to be found first and userId to be loaded by updateData.
		updateImage();
		
		if (tf != null)
			tf = null;
		tf = Typeface.createFromAsset(this.getAssets(), "fonts/item.ttf");
		if (logout != null)
			logout = null;
		logout = Typeface.createFromAsset(this.getAssets(), "fonts/header.ttf");
		
		mTextViewName.setTypeface(logout);
		mTextViewBreakerType.setTypeface(tf);
		mTextViewLogout.setTypeface(tf);
		mTextViewprofile.setTypeface(tf);

		mTextViewName.setText(userName);

		mTextViewLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cleared before leaving, as most screen changes in this class do.
				MessageDetails.fetchDataFromBackground = false;
				if (NetworkUtils
						.isNetworkAvailable(getApplicationContext())) {
				// Logout order: wipe the saved login data, close any Facebook session, open
				// LoginActivity, finish this activity, then unregister from push messaging using
				// the id read in onCreate. finish() does not stop this method, so the unregister
				// call still runs; an exception skips the remaining steps and is only printed.
				try {
					SharedPreferences mPreferences = getSharedPreferences(
							"loginData", MODE_PRIVATE);
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.clear().commit();
					// Only an active session is closed; without one (e.g. the app was opened from
					// a push notification) the user still goes to the login screen.
					if (Session.getActiveSession() != null) {
						Session.getActiveSession()
								.closeAndClearTokenInformation();
					}
					Intent myIntent = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivity(myIntent);
					finish();
					ServerUtilities.unregister(getApplicationContext(),
							AppConstant.GCM_REG_ID);
				} catch (Exception e) {
					System.out.println("erro = " + e.getMessage());
				}
				} else {
				   // When offline nothing is cleared, and the alert's OK button puts
				   // BottomFragment back in the frame.
				   showAlert();
		    	}
			}
		});
		
		mTextViewprofile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDetails.fetchDataFromBackground=false;
				// Same result as drawer position 6 in selectItem.
				ProfileFragment kitkat = new ProfileFragment();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail, kitkat).commit();
				mDrawerLayout.closeDrawer(mDrawerRelativeLayout);
			}
		});

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		// set up the drawer's list view with items and click listener

		if (width == 480 && height == 800) {
			// Row layout chosen by exact screen size, like the root layout in onCreate.
			mDrawerList.setAdapter(new SwipeArrayAdapter(this,
					R.layout.drawer_list_item480, mPlanetTitles, item_icon));
		} else if (width == 720 && height == 1184) {
			mDrawerList.setAdapter(new SwipeArrayAdapter(this,
					R.layout.drawer_list_item720, mPlanetTitles, item_icon));
		} else
			mDrawerList.setAdapter(new SwipeArrayAdapter(this,
					R.layout.drawer_list_item, mPlanetTitles, item_icon));

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		// The toggle must exist before it is set as the drawer listener and before onPostCreate
		// calls syncState on it.
		createDrawerToggle();

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		if (savedInstanceState == null) {
			selectItem(0);
		}
	}

	/**
	 * Method: It is used for showing alert message
	 */
	private void showAlert() {
		// Network-error dialog; with setCancelMessage(null), cancelling sends nothing, so only the
		// OK button resets the frame to BottomFragment.
		AlertDialog alert = new AlertDialog.Builder(MainActivity.this)
				.create();
		alert.setTitle(getResources().getString(R.string.str_status));
		alert.setMessage(getResources().getString(R.string.str_ntw));
		alert.setCancelMessage(null);
		alert.setButton(getResources().getString(R.string.str_ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BottomFragment bt = new BottomFragment();
						getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.item_detail, bt).commit();
					}
				});
		alert.show();
	}
	
	/**
	 * Method: It is used updating the data
	 */
	private void updateData() {
		// Loads from the "loginData" preferences that logout clears; name and id become null if
		// absent, language falls back to "EN" and breakerId to empty.
		if (userName == "" || userId == "" || lang == "") {
			SharedPreferences pref = getApplicationContext()
					.getSharedPreferences("loginData", MODE_PRIVATE);

			userName = pref.getString("uname", null);
			userId = pref.getString("uid", null);
			lang = pref.getString("language", "EN");
			breakerId = pref.getString("breakIdUser", "");
		}
	}
	/**
	 * Method: Method for updating the user image
	 */
	private void updateImage() {
		// The Facebook profile picture for userId is shown only while a session is open; otherwise
		// a null id clears the picture.
		Session session = Session.getActiveSession();
		boolean enableButtons = (session != null && session.isOpened());
		if (enableButtons) {
			mImageViewUserPic.setProfileId(userId);
		} else {
			mImageViewUserPic.setProfileId(null);
		}
	}
	
	/**
	 * Method: creates the drawer toggle that slides the content along with the drawer
	 */
	public void createDrawerToggle() {
		// Uses the menu drawable as the app-icon indicator; the two strings are the toggle's open
		// and close descriptions.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.menu, R.string.drawer_open, R.string.drawer_close) {

			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Shifts the content frame by the drawer's visible width so the content moves
				// along with the drawer. Example: a 300 px list at slideOffset 0.5 gives 150 for
				// "EN" and -150 otherwise, the sign moving the content the opposite way.
				float moveFactor;
				if (lang.equalsIgnoreCase("EN")) {
					moveFactor = (mDrawerList.getWidth() * slideOffset);
					// API 11 and later use setTranslationX; older versions fake the move with a
					// zero-length animation from lastTranslate, which keeps its end position
					// through setFillAfter.
					if (Build.VERSION.SDK_INT >= 11) {
						frame.setTranslationX(moveFactor);
					} else {
						TranslateAnimation anim = new TranslateAnimation(
								lastTranslate, moveFactor, 0.0f, 0.0f);
						anim.setDuration(0);
						anim.setFillAfter(true);
						frame.startAnimation(anim);

						lastTranslate = moveFactor;
					}
				} else {
					moveFactor = (mDrawerList.getWidth() * (-1 * slideOffset));
					if (Build.VERSION.SDK_INT >= 11) {
						frame.setTranslationX(moveFactor);
					} else {
						TranslateAnimation anim = new TranslateAnimation(
								lastTranslate, moveFactor, 0.0f, 0.0f);
						anim.setDuration(0);
						anim.setFillAfter(true);
						frame.startAnimation(anim);
						lastTranslate = moveFactor;
					}
				}
			}
		};
	}

	/* The click listener for ListView in the navigation drawer */

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/*
	 * Custom Adapter for Drawer-Navigation
	 */
    public class SwipeArrayAdapter extends ArrayAdapter<String> 
    {
		Context mContext;
		private String[] item;
		private int[] imgae_icon;
		int resource;
		public SwipeArrayAdapter(Context mContext, int resource, String[] item,
				int[] imgae_icon) {
			// No list is passed to the superclass, so getCount is overridden to report the titles
			// array length and getView reads the arrays directly.
			super(mContext, resource);
			this.mContext = mContext;
			this.item = item;
			this.resource = resource;
			this.imgae_icon = imgae_icon;
		}

		@Override
		public int getCount() 
		{
			return item.length;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row stores its views in a UserHolder tag and a reused row
			// takes them back from it, which avoids repeated findViewById calls.
			UserHolder holderuser = null;

			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				row = inflater.inflate(resource, parent, false);

				holderuser = new UserHolder();
				holderuser.mTextView = (TextView) row.findViewById(R.id.text1);
				holderuser.mImageViewIcon = (ImageView) row
						.findViewById(R.id.imgeicon);
				row.setTag(holderuser);

			} else {
				holderuser = (UserHolder) row.getTag();
			}
			if (item != null) {
				holderuser.mTextView.setText(item[position]);
				// Indexes the icon array with the same position, so it needs an entry for every
				// title.
				holderuser.mImageViewIcon
						.setBackgroundResource(imgae_icon[position]);
			}
            
			// The font is applied on every bind, recycled rows included.
			holderuser.mTextView.setTypeface(tf);
			return row;
		}

		class UserHolder 
		{
			TextView mTextView;
			ImageView mImageViewIcon;
		}
	}

	/*
	 * Method for instantiating the fragments based on drawer click
	 */
	private void selectItem(int position)
	{
		// Positions follow the order of R.array.drawer_Array and item_icon: board, capture,
		// create, nearby, top, about, profile, logout, alarm. Positions are not tested in numeric order,
		// and position 4 is handled last.
		if (position == 0)
		{

			// Both flags are cleared before the frame is swapped, as in the other fragment
			// branches; the capture branch leaves them untouched.
			MessageDetails.fetchDataFromBackground=false;
			AppConstant.MessageScreenOpen= false;
			BottomFragment fragment = new BottomFragment();
			Bundle args = new Bundle();
			// Passes the drawer position to BottomFragment, which is always 0 in this branch.
			args.putInt(BottomFragment.ARG_PLANET_NUMBER, position);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, fragment).commit();
		}
		 else if (position == 1) {
				// Marks a pending capture; onResume opens BreakerCamera once this activity comes
				// back with ProfilePhotoPath set.
				capture = true;
					Intent intent= new Intent(this,FileAttachPopUpUtils.class);
					startActivity(intent);
			}
		else if (position == 2) {
			MessageDetails.fetchDataFromBackground=false;
			AppConstant.MessageScreenOpen= false;
			CreateBreakerFragment fragment = new CreateBreakerFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, fragment).commit();
		} else if (position == 3) {
			MessageDetails.fetchDataFromBackground=false;
			AppConstant.MessageScreenOpen= false;
			NearBreakerFragment fragment = new NearBreakerFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, fragment).commit();
		}else if (position == 5) {
				MessageDetails.fetchDataFromBackground=false;
				AppConstant.MessageScreenOpen= false;
				AboutBreaker top = new AboutBreaker();
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, top).commit();
  			 } else if (position == 8) {
				MessageDetails.fetchDataFromBackground=false;
				AppConstant.MessageScreenOpen= false;
				Break_Alarm alarm = new Break_Alarm();
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, alarm).commit();
  			 } else if (position == 6) {
  				MessageDetails.fetchDataFromBackground=false;
				ProfileFragment kitkat = new ProfileFragment();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail, kitkat).commit();
				// The drawer is closed again at the end of this method, so this call repeats that
				// step.
				mDrawerLayout.closeDrawer(mDrawerRelativeLayout);
			}
			else if (position == 4) {
			MessageDetails.fetchDataFromBackground=false;
			AppConstant.MessageScreenOpen= false;
			TopBreakersFragment top = new TopBreakersFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, top).commit();
		}  else if (position == 7) {
			MessageDetails.fetchDataFromBackground=false;
			// Same logout sequence as the logout label's listener in onCreate.
			if (NetworkUtils
					.isNetworkAvailable(getApplicationContext())) {
			try {
				SharedPreferences mPreferences = getSharedPreferences(
						"loginData", MODE_PRIVATE);
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.clear().commit();
				if (Session.getActiveSession() != null) {
					Session.getActiveSession()
							.closeAndClearTokenInformation();
				}
				Intent myIntent = new Intent(MainActivity.this,
						LoginActivity.class);
				startActivity(myIntent);
				finish();
				ServerUtilities.unregister(getApplicationContext(),
						AppConstant.GCM_REG_ID);
			} catch (Exception e) {
				System.out.println("erro = " + e.getMessage());
			}
			} else {
			   showAlert();
	    	}
		}
		// Runs for every position, including after finish() in logout and after the offline alert
		// is shown.
		mDrawerLayout.closeDrawer(mDrawerRelativeLayout);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		// Requires a window with an action bar; the title is also kept in mTitle.
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the state is restored so the drawer indicator matches whether the drawer is
		// open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the toggle refresh its indicator after a configuration change.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// Other menu items are not handled here and are not passed to the superclass.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (capture) {
			capture = false; 
			// A capture that left no path does nothing beyond clearing the flag.
			if (ProfilePhotoPath != null && !ProfilePhotoPath.equalsIgnoreCase("")) {
				 BreakerCamera top = new BreakerCamera();
				 Bundle b = new Bundle();
			     b.putString("img_path", ProfilePhotoPath);
			     b.putString("capture", "1");
				 top.setArguments(b);
				 // commitAllowingStateLoss does not throw if the activity state has already been
				 // saved; the transaction may then be lost if the activity is recreated.
				 getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, top).commitAllowingStateLoss();
			}
		}
	}
}
