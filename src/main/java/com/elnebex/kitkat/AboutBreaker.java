/*
 * Shows an about screen: it picks a layout by exact screen size, styles its text with fonts from
 * the assets folder, prepares a bundled raw video that plays when the play button is tapped, and
 * sends taps and the back key to other fragments in the item_detail container. The language stored
 * under "loginData" decides which side the navigation drawer opens from. The static
 * ProfilePhotoPath is emptied on each view creation, and onResume replaces this fragment with
 * BreakerCamera whenever it finds that path non-empty. Before each replacement, nullObjects drops
 * the fragment's references to its views and helpers.
 */
package com.elnebex.kitkat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.FileAttachPopUpUtils;

public class AboutBreaker extends Fragment implements View.OnClickListener {
	/**
	 * Screen size in pixels of the default display, read in onCreateView and used both to choose a
	 * layout and to size the conditions dialog.
	 */
	private int width, height;
	Typeface tf;
	ImageView mImageViewMenu,mImageViewLogo,mImageViewAdd,mImageView;
	Button mButtonPlay;
	View root;

	Typeface item;
	TextView mTextView,mTextViewtext1, mTextViewText2, mTextView2Conditions;
	private String lang = "";
	private Dialog poup_dialog;

	/**
	 * Static, so it is shared by every instance of this fragment; onResume redirects to
	 * BreakerCamera with it whenever it holds any non-empty value.
	 */
	public static String ProfilePhotoPath = "";

	VideoView video_player_view;
	MediaController media_Controller;
	DisplayMetrics dm;
	SurfaceView sur_View;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		
		if(root != null){
			root =null;
		}
		
		// The layout choice needs an exact match: 480x800 gets frg_about480, 720x1184 gets
		// frg_about_720, and any other size, such as 1080x1920, falls through to frg_about.
		if (width == 480 && height == 800) { 
			root = inflater.inflate(R.layout.frg_about480, container, false);
		}else if (width == 720 && height == 1184) {
			root = inflater.inflate(R.layout.frg_about_720, container, false);
		}else{
		root = inflater.inflate(R.layout.frg_about, container, false);
		}

		// This compares references, not content. It holds only while lang is still the initial
		// literal; a missing language reads as "EN", the login screen's default.
		if (lang == "") {
			lang = getActivity()
					.getSharedPreferences("loginData", 0)
					.getString("language", "EN");
		}

		mTextView = (TextView) root.findViewById(R.id.textView1);
		mImageViewMenu = (ImageView) root.findViewById(R.id.imageViewPopup);
		mImageViewLogo = (ImageView) root.findViewById(R.id.imageViewMainLogo);
		mImageViewAdd = (ImageView) root.findViewById(R.id.imageViewCapture);
		video_player_view = (VideoView) root.findViewById(R.id.video_player_view);
		mButtonPlay = (Button) root.findViewById(R.id.buttonPlay);
		mImageView = (ImageView) root.findViewById(R.id.img);
		mTextViewtext1 = (TextView) root.findViewById(R.id.textView2);
		mTextViewText2 = (TextView) root.findViewById(R.id.textView3);
		mImageViewMenu.setOnClickListener(this);
		mImageViewLogo.setOnClickListener(this);
		mImageViewAdd.setOnClickListener(this);
		mButtonPlay.setOnClickListener(this);

		mTextView2Conditions = (TextView) root.findViewById(R.id.textView4);
		// OR-ing in UNDERLINE_TEXT_FLAG underlines the conditions link while keeping every paint
		// flag already set.
		mTextView2Conditions.setPaintFlags(mTextView2Conditions
				.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/header.ttf");
		item = Typeface.createFromAsset(getActivity().getAssets(),"fonts/item.ttf");
		mTextView.setTypeface(tf);
		mTextViewtext1.setTypeface(item);
		mTextViewText2.setTypeface(item);
		mTextView2Conditions.setTypeface(item);

		mTextView2Conditions.setOnClickListener(this);
		// Emptied here so that a path left over from an earlier visit does not trigger the
		// redirect in onResume.
		ProfilePhotoPath = "";
		// Must run after video_player_view has been looked up, because getInit attaches the
		// controller and video source to it.
		getInit();
		
		// Back key returns to the main screen
		root.setFocusableInTouchMode(true);
		root.requestFocus();
		root.setOnKeyListener(new android.view.View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				int action = event.getAction();
				// Every back event is consumed while BackKeyPressed is false, but only ACTION_UP
				// navigates; ACTION_DOWN returns true and does nothing, so the key never reaches
				// the activity. The flag is raised during the transaction and lowered right after
				// it.
				if (keyCode == KeyEvent.KEYCODE_BACK && !AppConstant.BackKeyPressed) {
					switch (action) {
					case KeyEvent.ACTION_UP:
						AppConstant.BackKeyPressed = true;
						nullObjects();
						BottomFragment gal = new BottomFragment();
						getActivity().getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.item_detail, gal)
								.addToBackStack("my_fragment").commit();
						AppConstant.BackKeyPressed = false;
						return true;
					}
					return true;
				} else {
					return false;
				}
			}
		});
		return root;

	}
	
	public void getInit(){
		// Translucent window format lets the video surface, which is drawn on top of the window,
		// show correctly.
		getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);

		media_Controller = new MediaController(getActivity());
		@SuppressWarnings("deprecation")
		Uri video = Uri.parse("android.resource://"
				+ getActivity().getPackageName() + "/" + R.raw.kitkat);
		video_player_view.setMediaController(media_Controller);
		video_player_view.setVideoURI(video);
		video_player_view.setZOrderOnTop(true);
		video_player_view.requestFocus();
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imageViewPopup:
				// The comparison ignores case, so "en" or "EN" opens the drawer from the start
				// edge; any other language opens it from the end edge.
				if ("EN".equalsIgnoreCase(lang)){
					MainActivity.mDrawerLayout.openDrawer(Gravity.START);
				}else {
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

		case R.id.imageViewCapture:
			Intent intentt = new Intent(getActivity(), FileAttachPopUpUtils.class);
				startActivity(intentt);
			break;
		case R.id.buttonPlay:
			// Starting playback hides the play button and the placeholder image and shows the
			// player in their place.
			video_player_view.start();
			mButtonPlay.setVisibility(View.INVISIBLE);
			mImageView.setVisibility(View.INVISIBLE);
			video_player_view.setVisibility(View.VISIBLE);
			
			break;
			
		case R.id.buttonBoard:
			nullObjects();
			BottomFragment board = new BottomFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, board)
					.commit();
			break;
		case R.id.textView4:
			poup_dialog = new Dialog(getActivity());
			poup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			poup_dialog.setContentView(R.layout.abt_popup);
			LinearLayout ll = (LinearLayout) poup_dialog.findViewById(R.id.llayout);
			ViewGroup.LayoutParams param = ll.getLayoutParams();
			// The dialog's content is 80% of the screen on each axis: on 720x1184 that is 576 by
			// 947 pixels, since 947.2 is truncated by the int cast.
			param.width = (int) calcWidth(80);
			param.height = (int) calcHeight(80);
			// A ColorDrawable with color 0 is fully transparent, so only the dialog layout's own
			// background is visible.
			poup_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			poup_dialog.setCanceledOnTouchOutside(true);
			 // This local variable hides the field of the same name; only the dialog's text view
			 // is styled here.
			 TextView mTextView = (TextView) poup_dialog.findViewById(R.id.textView3);
			 Typeface hint = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/hint.ttf");
			 // Text is set to 14sp on screens 480 or 720 pixels wide, the widths that have their
			 // own layouts.
			 if(width == 480 || width == 720){
				 mTextView.setTextSize(14);
			 }
			 mTextView.setTypeface(hint);
			 mTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
			 poup_dialog.show();
			
			break;

		default:
			break;
		}
	}
	/**
	 * Returns the given percentage of the screen width, e.g. calcWidth(80) on a 480-pixel-wide
	 * screen gives 384.
	 */
	float calcWidth(float per) {
		float densiWidth = (width * per) / 100;
		return densiWidth;
	}

	float calcHeight(float per) {
		float densiHeight = (height * per) / 100;
		return densiHeight;
	}
	/**
	 * Clears only the listed fields; the buttons, mTextViewtext1, mTextViewText2,
	 * mTextView2Conditions and item stay referenced.
	 */
	private void nullObjects() {
		if (mTextView != null) {
			mTextView = null;
		}
		if (tf != null) {
			tf = null;
		}
		if (mImageViewMenu != null) {
			mImageViewMenu = null;
		}
		if (mImageViewLogo != null) {
			mImageViewLogo = null;
		}
		if (mImageViewAdd != null) {
			mImageViewAdd = null;
		}
		if (video_player_view != null) {
			video_player_view = null;
		}
		if (dm != null) {
			dm = null;
		}
		if (sur_View != null) {
			sur_View = null;
		}
		if (media_Controller != null) {
			media_Controller = null;
		}
		if (root != null) {
			root = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Compared ignoring case against the empty string, so any non-empty path replaces this
		// fragment and passes the path as the "img_path" argument.
		if(!ProfilePhotoPath.equalsIgnoreCase("")){
		nullObjects();
		BreakerCamera top = new BreakerCamera();
		Bundle b1 = new Bundle();
		b1.putString("img_path", ProfilePhotoPath);
		top.setArguments(b1);
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.item_detail, top).commit();
	}
	}
}
