/*
 * Shows a sideways-scrolling row of breaker pictures loaded from a server and lets the user pick
 * one to pass to the sharing screen. onCreateView chooses a layout by screen size, wires the
 * widgets and starts BreakerAsynchTask. That task's background step posts the saved language
 * through GETType, and its UI step builds one card per JSON item with insertPhoto. The arrow
 * buttons animate the row through startScrolling, while a card tap or the Next button opens
 * ShareBreakerFragment with the chosen bitmap, URL and id. Several navigations call nullObjects
 * first to drop the views and typefaces this fragment holds.
 */
package com.elnebex.kitkat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.FileAttachPopUpUtils;
import com.elnebex.kitkat.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

public class CreateBreakerFragment extends Fragment implements OnClickListener {
	LinearLayout myGallery;

	/**
	 * Values of the JSON item currently being added; insertPhoto reads title from this field
	 * rather than from a parameter, so onPostExecute must set it before each call.
	 */
	public String id, title, img;
	/**
	 * Screen size in pixels from onCreateView; exact matches on 480x800, width 720 and width 600
	 * pick fixed sizes in onCreateView, startScrolling and insertPhoto.
	 */
	private int width, height;

	HorizontalScrollView mHorizontalScrollView;
	private ImageView mImageViewMenu, mImageViewLogo, mImageViewBreaker, mImageViewAdd;
	/**
	 * Static, so another screen can set it while this fragment is not in front; onCreateView
	 * clears it, and onResume navigates to BreakerCamera when it is non-empty.
	 */
	public static String ProfilePhotoPath = "";
	private Typeface tf1, item;
	ProgressDialog progressDialog;
	/**
	 * Parallel arrays indexed by card position, sized in onPostExecute to the JSON array length;
	 * each image view's id equals its index here.
	 */
	private ImageView[] imageView;
	private String[] breakerId, breakerImgUrl;
	/**
	 * Default selection used by the Next button, taken by insertPhoto from the first card whose
	 * picture is already present when it is built.
	 */
	private String selectedBreakerId,selectedBreakerImgUrl;
	private Bitmap selectedBitmap;
	Button mImageViewNxtImage, mImageViewPrevImage, mButtonNext;
	private TextView[] text;
	private TextView header1, header2, header3;
	View root;
	HorizontalScrollView hsv;
	ViewTreeObserver.OnScrollChangedListener onScrollListener;

	int currIndex = 500;
	/**
	 * Keeps the default selection on the first such card; later cards never replace it.
	 */
	boolean imageSetDone = false;
	/**
	 * Empty until onCreateView reads the saved preference; GETType later rewrites it to "en" or
	 * "ar".
	 */
	private String lang = "";

	    
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		if (root != null) {
			root = null;
		}
		// The 480x800 and 720x1184 screens get their own layouts, while startScrolling and
		// insertPhoto test width 720 alone, so a 720-wide screen of another height uses the
		// default layout with the 720 card sizes.
		if (width == 480 && height == 800)
		{
			root = inflater.inflate(R.layout.create_breaker480, container, false);
		}else if (width == 720 && height == 1184)
		{
			root = inflater.inflate(R.layout.create_breaker_720, container, false);
		}else
		{
			root = inflater.inflate(R.layout.create_breaker, container, false);
		}
		
		widgetInitialization();
		ProfilePhotoPath = "";
		if(lang == "")
		{
		SharedPreferences EL = getActivity().getSharedPreferences("loginData",Context.MODE_PRIVATE);
		// With no language saved, English is taken, as on the login screen.
		lang = EL.getString("language", "EN");
		}

			// Without a network the request is never made and the alert sends the user back to
			// BottomFragment.
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				new BreakerAsynchTask()
				.execute(AppConstant.GET_BREAKER);
			}
			else {
				showAlert();
			}
			
			// The root must be focusable and focused, or its key listener never receives the back
			// key.
			root.setFocusableInTouchMode(true);
			root.requestFocus();
			root.setOnKeyListener( new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode,
						android.view.KeyEvent event) {

				// While the shared flag is false, back is consumed for every action: the down
				// event is swallowed and only the up event replaces this screen with
				// BottomFragment on the back stack.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& !AppConstant.BackKeyPressed) {

					int action = event.getAction();
					switch (action) {
					case KeyEvent.ACTION_UP:

						AppConstant.BackKeyPressed = true;
						BottomFragment gal = new BottomFragment();
						getActivity().getSupportFragmentManager()
						.beginTransaction().replace(R.id.item_detail, gal).addToBackStack("my_fragment").commit();
						AppConstant.BackKeyPressed = false;
						return true;

					}
					return true;
				}
				return false;
			}
		});
		
			return root;	
	}
	
	private void showAlert() {
		// create alert dialog
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		// set title
		alertDialog.setTitle(getResources().getString(R.string.str_status));
		// set dialog message
		alertDialog.setMessage(getResources().getString(R.string.str_ntw));
		alertDialog.setCancelMessage(null);
		// OK replaces this screen with BottomFragment without adding it to the back stack, since
		// the gallery could not load.
		alertDialog.setButton(getResources().getString(R.string.str_ok),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,
							int which) {
						BottomFragment bt = new BottomFragment();
							getActivity()
									.getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.item_detail, bt)
									.commit();
					}
			});
		// show alert
		alertDialog.show();
	}

	private void widgetInitialization() {
		myGallery = (LinearLayout) root.findViewById(R.id.mygallery);
		hsv = (HorizontalScrollView) root.findViewById(R.id.scroll);
		mButtonNext = (Button) root.findViewById(R.id.buttonNext);

		mHorizontalScrollView = (HorizontalScrollView) root
				.findViewById(R.id.scroll);

		mImageViewMenu = (ImageView) root.findViewById(R.id.imageViewPopup);
		mImageViewLogo = (ImageView) root.findViewById(R.id.imageViewMainLogo);
		mImageViewBreaker = (ImageView) root
				.findViewById(R.id.imageViewBreaker);

		mImageViewAdd = (ImageView) root.findViewById(R.id.imageViewCapture);

		mImageViewNxtImage = (Button) root.findViewById(R.id.next_img);
		mImageViewPrevImage = (Button) root.findViewById(R.id.previous_img);
		
		header1 = (TextView) root.findViewById(R.id.create_breaker_header1);
		header2 = (TextView) root.findViewById(R.id.create_breaker_header2);
		header3 = (TextView) root.findViewById(R.id.create_breaker_header3);
		
		// All these views share this fragment's onClick, which dispatches on the view id.
		mButtonNext.setOnClickListener(this);		
		
		mImageViewMenu.setOnClickListener(this);
		mImageViewLogo.setOnClickListener(this);
		mImageViewBreaker.setOnClickListener(this);
		mImageViewAdd.setOnClickListener(this);
		
		// item styles the arrow buttons and card captions; tf1 styles the headers and the Next
		// button.
		item = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/item.ttf");
		tf1 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/header.ttf");
		mButtonNext.setTypeface(tf1);

		header1.setTypeface(tf1);
		header2.setTypeface(tf1);
		header3.setTypeface(tf1);
		
		mImageViewNxtImage.setTypeface(item);
		mImageViewPrevImage.setTypeface(item);

		mImageViewNxtImage.setOnClickListener(this);
		mImageViewPrevImage.setOnClickListener(this);

	}

	public void startScrolling(final int type) {
		// The thread keeps its own reference to the row, which nullObjects may clear while it
		// runs, and hands each step to the UI thread that owns the view.
		final HorizontalScrollView hsv = this.hsv;
		Thread th = new Thread() {
			@Override
			public void run() {
				// imgWidth is one card plus its 5-pixel side margins, e.g. 450 + 10 = 460 on
				// 480x800, giving five steps of 92 pixels; on width 720, 700 + 10 = 710 gives
				// steps of 142.
				final int pixelAmount;
				float imgWidth;
				int cnt = 0;
				
				if (width == 480 && height == 800)
					imgWidth =460;
				else if (width == 720)
						imgWidth =710;
				else if (width == 600)
				{
					imgWidth =  getResources().getInteger(R.integer.breaker_ll1_width)+ 10 ;
				}else
					imgWidth =  getResources().getInteger(R.integer.breaker_ll_width)+ 10 ;
				
				// scroll one item width in five steps
				pixelAmount =(int) (imgWidth/5);
				
				// Five posts 100 ms apart give a half-second slide; each step reads scrollX when
				// it runs, so the steps add up, forward for type 0 and back otherwise.
				while (cnt < 5) {
					hsv.post(new Runnable() {
						public void run() {
							if (type == 0)
								hsv.scrollTo(hsv.getScrollX() + pixelAmount,
										hsv.getScrollY());
							else
								hsv.scrollTo(hsv.getScrollX() - pixelAmount,
										hsv.getScrollY());
						}
					});
					cnt++;
					try {
						// An interrupt is ignored and the loop keeps going until all five steps
						// are posted.
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}

		};
		th.start();
	}

	/**
	 * Builds one vertical card (framed picture above the upper-cased title) for position i,
	 * records its id and URL in the parallel arrays, and returns the card for the caller to add to
	 * the gallery; the image arrays must already be sized past i.
	 */
	@SuppressLint("NewApi")
	View insertPhoto(final String path, final int i, final String id) {
		
		LinearLayout layout = new LinearLayout(getActivity());

		LinearLayout.LayoutParams l1r1;
		if (width == 480 && height == 800){
			l1r1 = new LayoutParams(450, 290);
		}else if (width == 720){
			l1r1 = new LayoutParams(700, 470);
		}else if (width == 600){
			l1r1 = new LayoutParams(
					getResources().getInteger(R.integer.breaker_ll1_width),
					getResources().getInteger(R.integer.breaker_ll1_height));
		}
		else
		{
			l1r1 = new LayoutParams(
					getResources().getInteger(R.integer.breaker_ll_width),
					getResources().getInteger(R.integer.breaker_ll_height));
			
		}
		// These side margins are the 10 pixels startScrolling adds to the card width.
		l1r1.setMargins(5, 0, 5, 0);
		layout.setLayoutParams(l1r1);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setOrientation(LinearLayout.VERTICAL);

		layout.setBackgroundResource(R.drawable.frame_bg);

		imageView[i] = new ImageView(getActivity());
		LinearLayout.LayoutParams layoutParams; 
		if (width == 480 && height == 800)
		{
			layoutParams = new LayoutParams(450, 230);
			layoutParams.setMargins(0, 0, 0, 2);
		}else if (width == 720){
			layoutParams = new LayoutParams(700, 380);
			layoutParams.setMargins(0, 0, 0, 0);
		}
		else
		{
			if (width == 600)
			{
				layoutParams = new LayoutParams(
						getResources().getInteger(R.integer.breaker_img1_width),
						getResources()
								.getInteger(R.integer.breaker_img1_height));

			}else{
				layoutParams = new LayoutParams(
						getResources().getInteger(R.integer.breaker_img_width),
						getResources()
								.getInteger(R.integer.breaker_img_height));
				
			}
			layoutParams.setMargins(0, 0, 0, 2);
		}
		imageView[i].setLayoutParams(layoutParams);
		imageView[i].setScaleType(ScaleType.FIT_XY);
		// The click listener uses this id as the array index, so it must equal i.
		imageView[i].setId(i);

		breakerId[i] = id;
		breakerImgUrl[i] = path;
		
		text[i] = new TextView(getActivity());
		LinearLayout.LayoutParams param;
		if (width == 480 && height == 800)
		{
			text[i].setTextSize(13);
			param = new LinearLayout.LayoutParams(300, LayoutParams.WRAP_CONTENT);
			param.setMargins(3, 0, 3, 2);
		}else if (width == 720){
			text[i].setTextSize(12);
			param = new LinearLayout.LayoutParams(540,60);
			param.setMargins(3, 0, 3, 2);
		}
		else
		{
			text[i].setTextSize(getResources().getInteger(
					R.integer.breaker_textsize));
			if (width == 600)
			{
				param = new LinearLayout.LayoutParams(
						getResources().getInteger(
								R.integer.breaker_text1_width),
						getResources().getInteger(
								R.integer.breaker_text1_height));
				
			}else{
				param = new LinearLayout.LayoutParams(
						getResources().getInteger(R.integer.breaker_text_width),
						getResources().getInteger(
								R.integer.breaker_text_height));
				
			}
			param.setMargins(3, 5, 3, 2); 
		}
		text[i].setLayoutParams(param);
		text[i].setTextColor(Color.parseColor("#EC2227"));
		text[i].setGravity(Gravity.CENTER);
		text[i].setTypeface(item);

		// The picture is fetched by URL into the view, so its drawable may still be absent when
		// the card is built; the default selection and the tap handler both check for it.
		UrlImageViewHelper.setUrlDrawable(imageView[i], path);
		 text[i].setText(title.toUpperCase());
		imageView[i].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				 // A tap on a card whose picture has no drawable yet does nothing; otherwise its
				 // bitmap, URL and id go to ShareBreakerFragment, which joins the back stack.
				 int i = v.getId();
				 Bitmap bitmap = null;
				if(imageView[i].getDrawable() != null){
					bitmap = ((BitmapDrawable) imageView[i].getDrawable()).getBitmap();
				}
				if(bitmap != null){
				  selectedBreakerId =breakerId[i];
				  selectedBreakerImgUrl = breakerImgUrl[i];
				  ShareBreakerFragment frg = new ShareBreakerFragment();
				  Bundle bundle = new Bundle();
			      bundle.putParcelable("default_img", bitmap);
			      bundle.putString("img_url", selectedBreakerImgUrl);
			      bundle.putString("breaker_id", selectedBreakerId);
			      frg.setArguments(bundle);
			      getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, frg).addToBackStack("my_fragment").commit();
				}
			}
		});
		
        // Only the first card already showing a picture at build time becomes the default; if none
        // does, Next stays inactive.
        if(imageView[i].getDrawable() != null && !imageSetDone){
        	imageSetDone = true;
        	selectedBitmap = ((BitmapDrawable) imageView[i].getDrawable()).getBitmap();
        	selectedBreakerId =breakerId[i];
			selectedBreakerImgUrl = breakerImgUrl[i];
        }
		layout.addView(imageView[i]);
		layout.addView(text[i]);

		return layout;
	}
	
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.imageViewCapture:

			 Intent intent = new Intent(getActivity(), FileAttachPopUpUtils.class) ;
             startActivity(intent);
			break;

		case R.id.imageViewBreaker:
			nullObjects();
			TopBreakersFragment topfrg = new TopBreakersFragment();
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.item_detail, topfrg)
					.commit();
			break;

		case R.id.imageViewPopup:
			// English opens the drawer from the start edge, any other language from the end; the
			// case-insensitive match still holds after GETType lowers lang to "en".
			if (lang.equalsIgnoreCase("EN")) {
				MainActivity.mDrawerLayout
						.openDrawer(Gravity.START);
			} else {
				MainActivity.mDrawerLayout
						.openDrawer(Gravity.END);
			}
			
			break;
		
		case R.id.imageViewMainLogo:
			nullObjects();
			BottomFragment kitkat = new BottomFragment();
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.item_detail, kitkat)
					.commit();
			break;
			
		case R.id.buttonNext:
			// Next hands on the default selection's picture, as a tap does; with no default
			// chosen it does nothing, as a tap on a picture that has not loaded.
			Bitmap bitmap = selectedBitmap;
			if (bitmap == null)
				break;
			nullObjects();
			 ShareBreakerFragment frg = new ShareBreakerFragment();
			 Bundle bundle = new Bundle();
		     bundle.putParcelable("default_img", bitmap);
		     bundle.putString("img_url", selectedBreakerImgUrl);
		     bundle.putString("breaker_id", selectedBreakerId);
		     frg.setArguments(bundle);
		     getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, frg).addToBackStack("my_fragment").commit();
			break;

		case R.id.next_img:
			startScrolling(0);
			break;
		case R.id.previous_img:
			startScrolling(1);
			break;
		}
	}

	/**
	 * Runs on the background thread: posts {"lang": "en"} or {"lang": "ar"} as JSON to url1 and
	 * returns the reply body, or "" if any step throws, which onPostExecute treats as a failed
	 * load.
	 */
	public String GETType(String url1) {
		InputStream inputStream = null;
		String result1 = "";
		try {

			if (lang.equalsIgnoreCase("EN")) {
				lang = "en";
			} else {
				lang = "ar";
			}
			JSONObject json = new JSONObject();
			json.put("lang", lang);
			HttpPost httpPost = new HttpPost(url1);
			httpPost.setHeader(new BasicHeader("Content-Type",
					"application/json"));
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setHeader("Accept", "application/json");

			httpPost.setEntity(new StringEntity(json.toString(), "UTF-8"));

			// make POST request to the given URL
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpPost);

			inputStream = httpResponse.getEntity().getContent();
			result1 = convertInputStreamToString(inputStream);

		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}

		return result1;
	}

	/**
	 * Joins the lines with no separator, which leaves JSON intact; the stream is closed once it is
	 * read through.
	 */
	private String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result1 = "";
		while ((line = bufferedReader.readLine()) != null)
			result1 += line;

		inputStream.close();
		return result1;

	}

	/**
	 * Loads the breaker list: shows a loading dialog, fetches in the background, then fills the
	 * gallery on the UI thread.
	 */
	private class BreakerAsynchTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// A dialog left from an earlier run is shown again rather than creating a second one.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), "",
					getResources()
					.getString(R.string.str_loading));
				progressDialog.setCancelable(true);
			} else if (!progressDialog.isShowing()) {
				progressDialog.show();

				progressDialog.setCancelable(true);
			}

		}

		@Override
		protected String doInBackground(String... urls) {

			// Only the first URL is used.
			return GETType(urls[0]);
		}

		@Override
		protected void onPostExecute(String result1) {
			
			System.out.println("result1 = " + result1);
			try{
				// An empty or blank reply, which GETType returns when the request fails, adds
				// nothing to the gallery and brings up the network alert; the loading dialog is
				// still dismissed below.
				if (result1.trim().length() > 0){
				// The reply must be a JSON array of objects with id, title and image_url; an empty
				// array adds nothing and raises no alert.
				JSONArray json = new JSONArray(result1);
				imageView = new ImageView[json.length()];
				text = new TextView[json.length()];
				breakerId = new String[json.length()];
				breakerImgUrl = new String[json.length()];
				for (int i = 0; i < json.length(); i++) {
					JSONObject jsonf = json.getJSONObject(i);
					id = jsonf.getString("id");
					title = jsonf.getString("title");
					img = jsonf.getString("image_url");
					myGallery.addView(insertPhoto(img, i, id));
					System.out.println("result" + result1);
				}
			} else {
				showAlert();
			}
			if (progressDialog != null
					&& progressDialog.isShowing()) {
				progressDialog.dismiss();
				}
			}catch(Exception e){
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A non-empty path (this class only ever sets it to "") opens BreakerCamera with that
		// path, without adding it to the back stack.
		if (!ProfilePhotoPath.equalsIgnoreCase("")){
			nullObjects();
			BreakerCamera top = new BreakerCamera();
			Bundle b = new Bundle();
			b.putString("img_path", ProfilePhotoPath);
			top.setArguments(b);
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.item_detail, top)
					.commit();
		}
		   
	}
	
	/**
	 * Drops this fragment's references to its views, dialog and typefaces before it is replaced;
	 * the views themselves are left as they are.
	 */
	private void nullObjects(){
		
	if(myGallery!= null){
		     myGallery = null;
	}
	
	if(hsv != null){
		hsv = null;
    }
	if(onScrollListener!= null){
		onScrollListener = null;
    }
	if(mButtonNext!= null){
		mButtonNext = null;
    }
	
	if(progressDialog!= null){
		progressDialog  = null;
    }
	if(mHorizontalScrollView!= null){
		mHorizontalScrollView  = null;
    }
	// Entries are cleared but the array itself is kept, so its length still matches the card
	// count.
	if(text != null){
		for(int i =0;i < text.length;i++){
			if(text[i]!= null) {
				text[i] = null;
			}
		}
	}
	
	if(mImageViewMenu!= null){
		mImageViewMenu  = null;
    }
	if(mImageViewLogo!= null){
		mImageViewLogo  = null;
    }
	if(mImageViewBreaker!= null){
		mImageViewBreaker  = null;
    }
	if(mImageViewAdd!= null){
		mImageViewAdd  = null;
    }
	if(mImageViewNxtImage!= null){
		mImageViewNxtImage = null;
    }
	if(mImageViewPrevImage!= null){
		mImageViewPrevImage = null;
    }
	if(item!= null){
		item = null;
    }
	if(tf1!= null){
		tf1 = null;
    }
	if(root!= null){
		root = null;
    }
}

}
