/*
 * Builds a screen with a create button and four image views that send the user elsewhere.
 * onCreateView picks a layout by exact screen size, reads the saved language once, binds the five
 * clickable views to onClick and installs a back-key handler. Each route out replaces whatever
 * sits in the item_detail container, after nullObjects drops the fragment's view references. The
 * public static ProfilePhotoPath is emptied when the view is built and checked in onResume, where
 * a non-empty path sends the user to BreakerCamera with that path.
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

public class SuccessActivity extends Fragment implements OnClickListener {
	private Button mButton;
	private ImageView mImageViewAdd, mImageViewBreaker, mImageViewLogo,
			mImageViewMenu;
	/**
	 * One value shared by all instances; because onCreateView empties it, onResume only reacts to
	 * a path stored after the view was built.
	 */
	public static String ProfilePhotoPath = "";
	private int width, height;
	View root;
	/**
	 * Starts empty so the language preference is read only on the first onCreateView of an
	 * instance; later view rebuilds of the same instance keep the value already read.
	 */
	private String lang = "";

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
		// 480x800 screens get their own layout
		if (width == 480 && height == 800) {
			root = inflater.inflate(R.layout.frg_success480, container, false);
		} else {
			// Every other size, including near ones such as 480x854 or 720x1280, uses the default
			// layout; the match is on the exact width and height reported by getSize.
			root = inflater.inflate(R.layout.frg_success, container, false);
		}
		// Emptied before onResume runs for this view, so a path left from an earlier visit does
		// not redirect straight to BreakerCamera.
		ProfilePhotoPath = "";
		// Reference comparison against the literal; a fresh instance holds the same interned "" so
		// the read happens. If the preference is absent English is taken, as on the login screen.
		if (lang == "") {
			lang = getActivity()
					.getSharedPreferences("loginData",
							getActivity().getApplicationContext().MODE_PRIVATE)
					.getString("language", "EN");
		}

		mButton = (Button) root.findViewById(R.id.buttonCreate);
		mImageViewMenu = (ImageView) root.findViewById(R.id.imageViewPopup);
		mImageViewLogo = (ImageView) root.findViewById(R.id.imageViewMain);
		mImageViewBreaker = (ImageView) root.findViewById(R.id.imageViewBreaker);
		mImageViewAdd = (ImageView) root.findViewById(R.id.imageViewCapture);
		mButton.setOnClickListener(this);
		mImageViewMenu.setOnClickListener(this);
		mImageViewLogo.setOnClickListener(this);
		mImageViewBreaker.setOnClickListener(this);
		mImageViewAdd.setOnClickListener(this);

		// Being focusable in touch mode, together with requestFocus below, lets the root view
		// receive key events, which the back-key listener depends on.
		root.setFocusableInTouchMode(true);
		Typeface item = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/item.ttf");
		mButton.setTypeface(item);
		root.requestFocus();
		root.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only the back key is handled, and only while the shared
				// AppConstant.BackKeyPressed flag is false; other keys, or back while the flag is
				// set, return false and get default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& !AppConstant.BackKeyPressed) {

					switch (event.getAction()) {
					// Down events are consumed without action so the navigation happens once, on
					// release.
					case KeyEvent.ACTION_DOWN:
						break;
					case KeyEvent.ACTION_UP:
						// The flag is raised before the transaction and lowered right after commit
						// within this call; unlike the click routes, this one adds the change to
						// the back stack under my_fragment.
						AppConstant.BackKeyPressed = true;
						nullObjects();
						BottomFragment gal = new BottomFragment();
						getActivity()
								.getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.item_detail, gal)
								.addToBackStack("my_fragment").commit();
						AppConstant.BackKeyPressed = false;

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
		// Starts an activity instead of swapping fragments, so this fragment stays in place and
		// its onResume runs when the user comes back.
		case R.id.imageViewCapture:
			Intent intentt = new Intent(getActivity(),
					FileAttachPopUpUtils.class);
			startActivity(intentt);
			break;

		case R.id.imageViewBreaker:
			nullObjects();
			TopBreakersFragment topfrg = new TopBreakersFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, topfrg).commit();
			break;

		case R.id.imageViewMain:
			nullObjects();
			BottomFragment kitkat = new BottomFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, kitkat).commit();
			break;

		// Opens the shared drawer from the left when the language is EN in any letter case,
		// otherwise from the right; no navigation happens, so nullObjects is not called here.
		case R.id.imageViewPopup:
			if (lang.equalsIgnoreCase("EN")) {
				MainActivity.mDrawerLayout
						.openDrawer(Gravity.LEFT | Gravity.START);
			} else {
				MainActivity.mDrawerLayout
						.openDrawer(Gravity.RIGHT | Gravity.END);
			}
			break;

		case R.id.buttonCreate:
			nullObjects();
			CreateBreakerFragment frg = new CreateBreakerFragment();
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

		// A non-empty path makes this screen hand off at once to BreakerCamera, passing the path
		// as the img_path argument; the static field itself is left unchanged here.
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
	 * Each field ends null whether or not it was set, so repeated calls are harmless; these fields
	 * must not be used again in this instance until a new onCreateView assigns them.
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

		if (root != null) {
			root = null;
		}

	}

}
