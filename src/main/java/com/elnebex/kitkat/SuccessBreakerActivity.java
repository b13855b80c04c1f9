/*
 * Builds a result screen whose message image depends on a profile argument and the saved language,
 * then sends the user onward. onCreateView chooses one of three layouts by exact screen size,
 * reads the arguments and the language preference, picks the image, binds five clickable views to
 * onClick and installs a back-key handler. Each route out replaces the item_detail container after
 * nullObjects drops the view references. Every click route except the drawer empties the public
 * static ProfilePhotoPath first, and onResume hands any non-empty path to BreakerCamera.
 */
package com.elnebex.kitkat;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.FileAttachPopUpUtils;

public class SuccessBreakerActivity extends Fragment implements OnClickListener {
	private Button mButton;
	private ImageView mImageViewAdd, mImageViewBreaker, mImageViewLogo,
			mImageViewMenu;
	ImageView mImageViewSuccess;
	/**
	 * One value shared by all instances, emptied in onCreateView and before each click that leaves
	 * this screen or starts the attach activity, so onResume only acts on a path stored after that
	 * point.
	 */
	public static String ProfilePhotoPath = "";
	private Bundle get;
	private int width, height;
	View root;
	/**
	 * Starts empty so the language preference is read only on the first onCreateView of an
	 * instance.
	 */
	private String lang = "";
	/**
	 * Holds the profile argument, or stays null when none was passed; only whether it equals
	 * sucess, ignoring case, affects the image.
	 */
	String successChecking;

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
		// 480x800 and 720x1184 screens get their own layouts
		if (width == 480 && height == 800) {
			root = inflater.inflate(R.layout.frg_success_breaker480, container,
					false);
		} else if(width == 720 && height == 1184) {
			root = inflater.inflate(R.layout.frg_success_breaker720, container,
					false);
		} else {
			root = inflater.inflate(R.layout.frg_success_breaker, container,
					false);
		}

		// Emptied before onResume runs for this view, so a path from an earlier visit does not
		// redirect straight to BreakerCamera.
		ProfilePhotoPath = "";
		// Arguments are optional; with none, successChecking stays null and the default image set
		// below remains.
		get = getArguments();
		if (get != null) {
			successChecking = get.getString("profile");
		}
		// Reference comparison with the literal; with no stored language, English is taken, as
		// on the login screen.
		if (lang == "") {
			lang = getActivity()
					.getSharedPreferences("loginData",
							getActivity().getApplicationContext().MODE_PRIVATE)
					.getString("language", "EN");
		}
		mButton = (Button) root.findViewById(R.id.buttonOk);
		mImageViewMenu = (ImageView) root.findViewById(R.id.imageViewPopup);
		mImageViewLogo = (ImageView) root.findViewById(R.id.imageViewMain);
		mImageViewBreaker = (ImageView) root.findViewById(R.id.imageViewBreaker);
		mImageViewAdd = (ImageView) root.findViewById(R.id.imageViewCapture);
		mImageViewSuccess = (ImageView) root.findViewById(R.id.imageView1);
		// Default image, kept whenever no profile argument was given, whatever the language.
		mImageViewSuccess.setBackgroundResource(R.drawable.shared_successfully_en);
		Typeface item = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/item.ttf");
		mButton.setTypeface(item);
		// Example: profile SUCESS with language AR picks successprofile; profile shared with
		// language en picks shared_successfully_en; any non-null value other than sucess counts as
		// the shared case.
		if (successChecking != null) {
			if (successChecking.equalsIgnoreCase("sucess")) {
				if (lang.equalsIgnoreCase("EN")) {
					mImageViewSuccess.setBackgroundResource(R.drawable.profilesuccess);
				} else {
					mImageViewSuccess.setBackgroundResource(R.drawable.successprofile);
				}
			} else {
				if (lang.equalsIgnoreCase("EN")) {
					mImageViewSuccess.setBackgroundResource(R.drawable.shared_successfully_en);
				} else {
					mImageViewSuccess.setBackgroundResource(R.drawable.shared_successfully_ar);
				}
			}

		}
		mButton.setOnClickListener(this);
		mImageViewMenu.setOnClickListener(this);
		mImageViewLogo.setOnClickListener(this);
		mImageViewBreaker.setOnClickListener(this);
		mImageViewAdd.setOnClickListener(this);

		// Being focusable in touch mode, together with requestFocus, lets the root view receive
		// the back-key events handled below.
		root.setFocusableInTouchMode(true);
		root.requestFocus();
		root.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Handled only while the shared AppConstant.BackKeyPressed flag is false; other
				// keys, or back while the flag is set, return false for default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& !AppConstant.BackKeyPressed) {

					switch (event.getAction()) {
					// Down events are consumed without action so the navigation runs once, on
					// release.
					case KeyEvent.ACTION_DOWN:
						break;
					case KeyEvent.ACTION_UP:
						// Unlike the click routes, this path leaves ProfilePhotoPath as it is and
						// records the change on the back stack under my_fragment, with the flag
						// raised only for the length of the transaction.
						AppConstant.BackKeyPressed = true;
						nullObjects();
						BottomFragment gal = new BottomFragment();
						getActivity()
								.getSupportFragmentManager()
								.beginTransaction().replace(R.id.item_detail, gal)
								.addToBackStack("my_fragment").commit();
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

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Emptied before the attach activity starts, so on return onResume reacts only to a path
		// stored after this click.
		case R.id.imageViewCapture:
			ProfilePhotoPath = "";
			Intent intentt = new Intent(getActivity(),
					FileAttachPopUpUtils.class);
			startActivity(intentt);
			break;

		case R.id.imageViewBreaker:
			ProfilePhotoPath = "";
			nullObjects();
			TopBreakersFragment topfrg = new TopBreakersFragment();
			getFragmentManager().beginTransaction()
					.replace(R.id.item_detail, topfrg).commit();
			break;

		case R.id.imageViewMain:
			ProfilePhotoPath = "";
			nullObjects();
			BottomFragment kitkat = new BottomFragment();
			getFragmentManager().beginTransaction()
					.replace(R.id.item_detail, kitkat).commit();
			break;

		// Opens the shared drawer from the left for EN in any letter case, otherwise from the
		// right; nothing is replaced, so the view references are kept.
		case R.id.imageViewPopup:
			if (lang.equalsIgnoreCase("EN")) {
				MainActivity.mDrawerLayout
						.openDrawer(Gravity.LEFT | Gravity.START);
			} else {
				MainActivity.mDrawerLayout
						.openDrawer(Gravity.RIGHT | Gravity.END);
			}
			break;

		// The OK button leads to the same BottomFragment as the logo, without a back-stack entry.
		case R.id.buttonOk:
			ProfilePhotoPath = "";
			nullObjects();
			BottomFragment frg = new BottomFragment();
			getFragmentManager().beginTransaction()
					.replace(R.id.item_detail, frg).commit();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A non-empty path hands off at once to BreakerCamera as its img_path argument; the static
		// field is not emptied here.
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

	/**
	 * Besides the widgets and root, drops the arguments bundle and the message image; each field
	 * ends null either way, so repeated calls are harmless.
	 */
	private void nullObjects() {
		if (mButton != null) {
			mButton = null;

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
		if (get != null) {
			get = null;

		}
		if (mImageViewSuccess != null) {
			mImageViewSuccess = null;

		}

		if (root != null) {
			root = null;
		}

	}

}
