/*
 * Lets the user caption a picture and share it. The picture comes from the fragment arguments or
 * from the camera or gallery, and the two caption boxes are mirrored onto preview text. On share,
 * the picture is written to app storage twice, once plain and once with the captions drawn on. The
 * captioned bitmap is also posted to the active Facebook session's photos with up to three tagged
 * friends, while both files go in one multipart POST on an AsyncTask whose JSON reply picks
 * between the success screen and a toast. mBitmap, the two file fields and serverResponse are
 * shared by the click handler, the background upload and its result handler, and navigation
 * replaces this fragment inside R.id.item_detail.
 */
package com.elnebex.kitkat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.FileAttachPopUpUtils;
import com.elnebex.kitkat.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is picked in onCreateView and the widgets are wired in widgetInitialization. onClick
 * then dispatches each tap registered there to a navigation, the friend picker, the photo chooser
 * or the share flow.
 */
public class ShareBreakerFragment extends Fragment implements View.OnClickListener{

	private Button 						mButtonBack,mButtonShare,mButtonCam,mButtonTag;
	private ImageView 					mImageViewPic,mImageViewMenu,mImageViewLogo,mImageViewBreaker,mImageViewAdd;
	/**
	 * The current picture, set from the default_img argument and then replaced by camera or
	 * gallery results. Both upload files and the Facebook photo are drawn from it, so it must be
	 * non-null when sharing.
	 */
	Bitmap								mBitmap;
	private EditText 					mEditTextTopCap,mEditTextBottomCap;
	private TextView 					mTextViewtop,mTextViewBottom;
	TextView 							mTextViewTag;
	Bundle								get;
	/**
	 * rawImagefile holds the caption-free JPEG and cropImage the captioned one; GET sends them as
	 * plain_image and text_image.
	 */
	private File						rawImagefile,cropImage;
	private ProgressDialog 				progressDialog;
	/**
	 * serverResponse is written by GET on the background thread and read by onPostExecute;
	 * breakerId and img_path come from the arguments.
	 */
	private String 						t_photo_edit_Str,userName="",userId="",serverResponse,breakerId,img_path;
	/**
	 * Static, so it outlives this instance; onCreateView clears ProfilePhotoPath, and onResume
	 * leaves for BreakerCamera when it is non-empty.
	 */
	public static String 				videoUrl = "",ProfilePhotoPath = "";
	private Button 						videoPlayBtn ;
	private VideoView 					mVideoView;
	private ImageView 					mImageVideoView;
	private Dialog 						popup;
	LinearLayout 						linaer;
	RelativeLayout 						rLayout;
	private Typeface 					item;
	/**
	 * name and id are parallel arrays from the taggable-friends reply, with index i in both being
	 * the same friend. dataEn holds the checked flag for each index and is created once, so
	 * choices persist between dialogs.
	 */
	String[] name,id;
	boolean[] dataEn;
	boolean playvideo = false;
	private String lang;
	/**
	 * Screen size in pixels, compared with exact values to pick a layout and a height factor.
	 */
	private int width,height;
	View root;
	/**
	 * Height of the preview container as set by the layout, kept as the base for the resizing
	 * factors in onActivityResult.
	 */
	int imageViewHeight = 0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// Exact pixel matches choose a tuned layout: 480x800 and 720x1184 each have their own, and
		// any other size uses the default one.
		Point size = new Point();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		display.getSize(size);
		width = size.x;
		height = size.y;

		if(root != null){
			root = null;
		}


		if(width == 480 && height == 800){
			root = inflater.inflate(R.layout.breakercam_frg480, container, false);
		}
		else if(width == 720 && height == 1184){
			root = inflater.inflate(R.layout.breakercam_frg_720, container, false);
		}

		else{
			root = inflater.inflate(R.layout.breakercam_frg, container, false);
		}

		// Must run after root is inflated, since every lookup goes through root.
		widgetInitialization();

		get = this.getArguments();
		if(get != null)
		{
			// createRawFile, a few steps below, compresses this bitmap, so the arguments must
			// carry default_img.
			mBitmap = get.getParcelable("default_img");
			img_path = get.getString("img_url");
			System.out.println("img_path = "+img_path);
			breakerId = get.getString("breaker_id");
			mImageViewPic.setImageBitmap(mBitmap);
		}
		// Cleared on each creation, so onResume hands off only for a path set after this screen
		// was built.
		ProfilePhotoPath = "";
		updateData();
		createRawFile();
		// Focus is needed for the key listener on root to receive the back key.
		root.setFocusableInTouchMode(true);
		root.requestFocus();
		root.setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				// Both the down and up events of back are consumed, so the activity never sees
				// them, and only the up event navigates to CreateBreakerFragment. While the shared
				// BackKeyPressed flag is true, the key falls through unhandled.
				if( keyCode == KeyEvent.KEYCODE_BACK && AppConstant.BackKeyPressed == false  )
				{
					switch( event.getAction() )
					{
					case KeyEvent.ACTION_DOWN:
						break;

					case KeyEvent.ACTION_UP:

						// The flag is raised before the replace and lowered straight after, within
						// the same call.
						AppConstant.BackKeyPressed = true;

						nullObjects();

						CreateBreakerFragment fragment = new CreateBreakerFragment();

						getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, fragment).commit();

						AppConstant.BackKeyPressed=false;

						break;
					}
					return true;
				}
				return false;
			}
		});
		return root;
	}

	/**
	 * Reads login data from the private loginData preferences; userName starts as "", so the first
	 * call loads it. A missing uname or uid gives null, and a missing language gives EN, which
	 * onClick compares to choose the drawer side.
	 */
	private void updateData() {

		if (userName == "" || userId == "" || lang == "") {
			SharedPreferences pref = getActivity().getSharedPreferences("loginData", Activity.MODE_PRIVATE);
			userName = pref.getString("uname", null);
			userId = pref.getString("uid", null);
			lang = pref.getString("language", "EN");
		}
	}
	/**
	 * Rewrites rawImageBreaker.jpeg in internal storage from mBitmap at JPEG quality 100, deleting
	 * the old file first. It is called at creation and again on share, so the file follows a
	 * picture replaced later; only IOException is caught.
	 */
	private void createRawFile() {
		if(rawImagefile != null){
			rawImagefile = null;
		}
		rawImagefile = new File(getActivity().getApplicationContext().getFilesDir(),"rawImageBreaker.jpeg");

		try{
			if(rawImagefile.exists()){rawImagefile.delete();}
			rawImagefile.createNewFile();

			Bitmap bitmap = mBitmap;

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] bitmapdata = bos.toByteArray();

			FileOutputStream fos = new FileOutputStream(rawImagefile);
			fos.write(bitmapdata);
			fos.flush();
			fos.close();
		}catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Looks up every widget from root, routes taps to onClick, applies the three asset fonts and
	 * hides the tag button and tag text.
	 */
	private void widgetInitialization(){

		mButtonCam 		= (Button)root.findViewById(R.id.buttonCam);	
		mImageViewPic 	= (ImageView)root.findViewById(R.id.imageViewPic);	
		mButtonBack 	= (Button)root.findViewById(R.id.buttonBack);	
		mEditTextTopCap	= (EditText)root.findViewById(R.id.editTextTopCaption);
		mEditTextBottomCap	= (EditText)root.findViewById(R.id.editTextBottomCaption);
		mTextViewtop    = (TextView)root.findViewById(R.id.topText);
		mTextViewBottom = (TextView)root.findViewById(R.id.bottomText);
		mButtonShare 	= (Button)root.findViewById(R.id.buttonShare);
		mImageViewMenu = (ImageView)root.findViewById(R.id.imageViewPopup);
		mImageViewLogo = (ImageView)root.findViewById(R.id.imageViewMain);
		mImageViewBreaker = (ImageView)root.findViewById(R.id.imageViewBreaker);
		mImageViewAdd = (ImageView)root.findViewById(R.id.imageViewCapture);
		videoPlayBtn = (Button) root.findViewById(R.id.videoPlayBtn);
		mVideoView = (VideoView) root.findViewById(R.id.videoView);
		mImageVideoView =(ImageView) root.findViewById(R.id.imageVideoView);
		mTextViewTag  =(TextView) root.findViewById(R.id.textView1);
		mButtonTag  =(Button) root.findViewById(R.id.button2);
		rLayout = (RelativeLayout) root.findViewById(R.id.ll);


		mButtonCam.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		mButtonShare.setOnClickListener(this);
		mImageViewMenu.setOnClickListener(this);
		mImageViewLogo.setOnClickListener(this);
		mImageViewBreaker.setOnClickListener(this);
		mImageViewAdd.setOnClickListener(this);
		mTextViewTag .setOnClickListener(this);
		mEditTextTopCap.setTextColor(Color.parseColor("#BDBDBD"));
		mEditTextBottomCap.setTextColor(Color.parseColor("#BDBDBD"));



		item = Typeface.createFromAsset(getActivity().getAssets(), "fonts/item.ttf");
		Typeface tf1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/header.ttf");
		Typeface hint = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hint.ttf");	



		mButtonBack.setTypeface(tf1);
		mEditTextTopCap.setTypeface(hint);
		mEditTextBottomCap.setTypeface(hint);
		mTextViewtop.setTypeface(item);
		mTextViewBottom.setTypeface(item);
		mButtonCam.setTypeface(item);
		mButtonShare.setTypeface(item);
		mTextViewTag.setTypeface(hint);

		mButtonTag.setVisibility(View.GONE);


		mTextViewTag .setVisibility(View.GONE);

		// The container's layout height is read here, before any picture changes it, so it stays
		// the base for later resizing.
		ViewGroup.LayoutParams  params = rLayout.getLayoutParams();
		imageViewHeight = params.height;

		
		mEditTextTopCap.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Non-empty text is copied as it changes; afterTextChanged copies every time, so
				// clearing the box also clears the preview.
				if(arg0.length() != 0){
		            mTextViewtop.setText(mEditTextTopCap .getText().toString());

				}

				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {	
				     mTextViewtop.setText(mEditTextTopCap .getText().toString());
			}
		});
		
		mEditTextBottomCap.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Same mirroring for the bottom caption onto mTextViewBottom.
				if(arg0.length() != 0){
		            mTextViewBottom.setText(mEditTextBottomCap .getText().toString());

				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				mTextViewBottom.setText(mEditTextBottomCap .getText().toString());
				
			}
		});


	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.imageViewCapture:
			Intent intentt = new Intent(getActivity(), FileAttachPopUpUtils.class);
			startActivity(intentt);
			break;

		case R.id.imageViewBreaker:

			nullObjects();

			TopBreakersFragment topfrg = new TopBreakersFragment();
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, topfrg).commit();

			break;

		case R.id.imageViewMain:

			nullObjects();

			BottomFragment kitkat = new BottomFragment();
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, kitkat).commit();
			break;

		case R.id.textView1:

			getFriends();

			break;

		case R.id.imageViewPopup:

			// English opens the drawer from the start edge, and any other language from the end.
			if (lang.equalsIgnoreCase("EN")) {
				MainActivity.mDrawerLayout.openDrawer(Gravity.START);
			}
			else{
				MainActivity.mDrawerLayout.openDrawer(Gravity.END);
			}
			break;


		// Unlike the logo, breaker list and back-key exits, this one keeps the field references.
		case R.id.buttonBack:

			CreateBreakerFragment frg = new CreateBreakerFragment();
			getFragmentManager().beginTransaction().replace(R.id.item_detail, frg).commit();
			break;

		case R.id.buttonShare:

			if(NetworkUtils.isNetworkAvailable(getActivity())){

				// The dialog is created once and reused. It is cancelable, so the user can dismiss
				// it while the upload goes on, which is why onPostExecute checks isAdded.
				if(progressDialog == null ){
					progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.str_loading));
					progressDialog.setCancelable(true);
				} else if (!progressDialog.isShowing()) {
					progressDialog.show();
					progressDialog.setCancelable(true);
				}

				// The captioned file and the caption-free one are written here before the upload
				// task starts, because GET reads both on the background thread; a new photo may
				// have replaced the picture since the screen opened.
				createRawFile();
				// returnCropedArea draws the captions onto a copy of mBitmap and writes
				// cropImg.jpeg on each call, returning that file even if the write failed.
				if(returnCropedArea()!= null){
					cropImage = returnCropedArea();
				}

				// The Facebook photo post starts before the server upload; each runs
				// asynchronously, so neither waits for the other.
				saveImageData(returnCropedBMP());

				// GET runs on a worker thread with this URL and fills serverResponse for
				// onPostExecute.
				new HttpAsyncTask().execute(AppConstant.SUBMIT_BREAKER);
			}
			else{
				// Without a network nothing is written or sent, and the alert's OK leaves for
				// BottomFragment.
				showAlert();
			}

			break;

		case R.id.buttonCam:
			capturePic();
			break;
		default:
			break;
		}
	}
	/**
	 * Shows a title-less chooser dialog. The camera uses request code 1 and the gallery 2, the
	 * codes onActivityResult branches on, and each choice dismisses the dialog after starting its
	 * activity.
	 */
	private void capturePic() {

		popup = new Dialog(getActivity());
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		popup.setContentView(R.layout.dlg_breaker);
		popup.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		if(popup != null){
			popup.show();
		}
		TextView txCam = (TextView)popup.findViewById(R.id.textViewCaptureNewPic);
		TextView txGal = (TextView)popup.findViewById(R.id.textViewExistingPIc);
		TextView txcancel = (TextView)popup.findViewById(R.id.textViewCancel);

		txCam.setTypeface(item);
		txGal.setTypeface(item);
		txcancel.setTypeface(item);

		txCam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 1);
				popup.dismiss();


			}
		});
		txGal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 2);
				popup.dismiss();
			}
		});

		txcancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popup.dismiss();
			}
		});

	}



	/**
	 * Shows the friend picker but fetches the list only once. If name is set, the cached arrays
	 * are reused; otherwise /me/taggable_friends is requested asynchronously on the active session
	 * and the picker opens from its callback. With a session that is not open, nothing happens.
	 */
	private void getFriends() {

		Session session = Session.getActiveSession();

		if(name != null){
			createFrienList();
		}
		else{
			if (session.getState().isOpened()) {

				Request friendRequest = new Request(session, "/me/taggable_friends", null,HttpMethod.GET, new Request.Callback() {
					public void onCompleted(Response response) {

						System.out.println("response = "+response);
						GraphObject graphObject = response.getGraphObject();
						JSONArray array;

						try {
							// A reply without a graph object leaves name null, so the next tap
							// asks again.
							if(graphObject != null){
								JSONObject jsonobject = graphObject.getInnerJSONObject();
								array = jsonobject.getJSONArray("data");

								// Both arrays are sized by the reply, so dataEn, later created
								// with name.length, matches them index for index.
								name = new String[array.length()];
								id = new String[array.length()];

								for (int i = 0; i < array.length(); i++) {

									JSONObject jsonObj = array.getJSONObject(i);

									name[i] = (jsonObj.getString("name"));
									id[i] = (jsonObj.getString("id"));
									System.out.println("name = "+name[i]);
									System.out.println("id = "+id[i]);

								}
								createFrienList();
							}
						} catch (JSONException e) {
							// a malformed friend list is ignored
						}

					}
				});
				friendRequest.executeAsync();
			}
		}
	}
	/**
	 * Builds the tags parameter from the checked friends and posts the bitmap. Two checked ids A
	 * and B give [{"tag_uid": "A"},{"tag_uid": "B"}], with the last comma cut before the bracket
	 * is closed. With no list fetched, idVal stays "["; with none checked, it becomes "". Both are
	 * shorter than three characters, so postImageToFB sends no tags.
	 */
	private void saveImageData(Bitmap bitmap){
		String idVal = "[";
		int cnt = 0;
		if(name != null){
			// Room for three ids matches the limit of three the picker enforces.
			String postId[] = new String[3];
			for(int i=0;i<name.length;i++){
				if(dataEn[i]){
					postId[cnt] = id[i];
					cnt++;
				}
			}
			System.out.println("cnt = "+cnt);
			if(cnt!=0){
				for(int i=0;i<cnt;i++){

					idVal += "{\"tag_uid\": \"" + postId[i]+"\"},"; 
				}
				idVal= idVal.substring(0, idVal.length() - 1);
				idVal = idVal +"]";
				System.out.println("idVal = "+idVal);
			}
			else{
				idVal = "";
			}
		}
		postImageToFB(idVal,bitmap);
	}
	/**
	 * Uploads the bitmap as a photo through the active session with a fixed message and the
	 * session's token. Tags are added only when id is longer than two characters. The callback
	 * only prints the reply, so a failed post changes nothing on screen.
	 */
	private void postImageToFB(String id , Bitmap bitmap) {

		Session session = Session.getActiveSession();
		Request request = Request.newUploadPhotoRequest(session, bitmap,
				new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				System.out.println("response = "+response);
			}
		});
		Bundle params = request.getParameters();
		params.putString("access_token", session.getAccessToken());
		params.putString("message",	"I am breaker");
		if(id.length()>2){
			params.putString("tags", id);
		}
		request.setParameters(params);
		request.executeAsync();
	}
	/**
	 * Shows a multi-choice dialog over name with dataEn as its checked state, so earlier choices
	 * reappear checked.
	 */
	public void createFrienList(){
		if(dataEn == null){
			dataEn = new boolean[name.length];

		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select max 3 friends")
		.setMultiChoiceItems(name,dataEn, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {
				// Counts every checked entry; above three, the new one is unchecked in both dataEn
				// and the list view and a toast is shown.
				if(isChecked){

					int cnt = 0;

					for(int i=0;i<dataEn.length;i++){
						if(dataEn[i]){
							cnt++;
						}
						System.out.println("Status = "+dataEn[i]);
					}
					if (cnt > 3) {
						dataEn[which] = false;
						((AlertDialog) dialog).getListView().setItemChecked(which, false);
						Toast.makeText(getActivity(), "Max 3 friends Allowed", Toast.LENGTH_SHORT).show();
					   } 
					else {
						dataEn[which] = true;


					}

				}
				else {
					dataEn[which] = false;
				}


			}
		})

		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {	

			@Override
			public void onClick(DialogInterface dialog, int id) {

				// Checked names joined as "A, B, " lose their last two characters, giving "A, B".
				// With none checked the string is empty, and str_tag is shown instead.
				String savedata = "";


				for(int i=0;i<dataEn.length;i++){
					if(dataEn[i]){
						savedata =savedata + name[i]+", ";
					}
					System.out.println("Status = "+dataEn[i]);
				}
				if(savedata.length()>1){
					savedata = savedata.substring(0, savedata.length() - 2);
				}
				else
				{
					savedata = getResources().getString(R.string.str_tag);
				}
				mTextViewTag.setText(savedata);


			}});
		builder.show();

	}
	/**
	 * Reports a missing network. The alert's one button replaces this screen with BottomFragment
	 * without calling nullObjects.
	 */
	private void showAlert(){
		AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
		alert.setTitle(getResources().getString(R.string.str_status));
		alert.setMessage(getResources().getString(R.string.str_ntw));
		alert.setCancelMessage(null);
		alert.setButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				BottomFragment bt = new BottomFragment();
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, bt).commit();
			}          
		});
		alert.show();
	}

	/**
	 * Draws mBitmap onto a new ARGB_8888 bitmap of the same size, then both captions centred
	 * horizontally in anti-aliased text of size 20. The top baseline sits at y 35 and the bottom
	 * at height minus 20, so for a 640x480 picture the captions sit at (320, 35) and (320, 460).
	 */
	private File returnCropedArea() {

		Bitmap b=Bitmap.createBitmap(mBitmap);
		View v = new View(getActivity().getApplicationContext());
		v.setLayoutParams(new ViewGroup.LayoutParams(b.getWidth(), b.getHeight()));

		int a = v.getWidth();
		System.out.print("w = "+a);

		v.setDrawingCacheEnabled(true);
		Bitmap bmp=Bitmap.createBitmap(mBitmap.getWidth(),mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bmp);
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#CC0000"));
		paint.setTextSize(20);
		paint.setTypeface(item);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawBitmap(mBitmap, 0, 0, paint);
		canvas.drawText(mEditTextTopCap.getText().toString(), b.getWidth()/2, 35, paint);
		canvas.drawText(mEditTextBottomCap.getText().toString(), b.getWidth()/2,b.getHeight()- paint.getTextSize(), paint);
		v.draw(canvas);
		v.buildDrawingCache();
		canvas.save();


		// cropImg.jpeg in internal storage is overwritten at quality 100; on failure the trace is
		// printed and the File is still returned.
		Bitmap toDisk = bmp;
		File f = new File(getActivity().getApplicationContext().getFilesDir(),"cropImg.jpeg");
		try {

			FileOutputStream out = new FileOutputStream(f);
			toDisk.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;		
	}
	/**
	 * Same drawing as returnCropedArea, but without anti-aliasing and without writing a file; this
	 * bitmap goes to the Facebook upload.
	 */
	private Bitmap returnCropedBMP() {

		Bitmap b=Bitmap.createBitmap(mBitmap);
		View v = new View(getActivity().getApplicationContext());
		v.setLayoutParams(new ViewGroup.LayoutParams(b.getWidth(), b.getHeight()));

		int a = v.getWidth();

		System.out.print("w = "+a);

		v.setDrawingCacheEnabled(true);

		Bitmap bmp=Bitmap.createBitmap(mBitmap.getWidth(),
				mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bmp);

		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#CC0000"));
		paint.setTextSize(20);
		paint.setTypeface(item);
		paint.setTextAlign(Paint.Align.CENTER);

		canvas.drawBitmap(mBitmap, 0, 0, paint);
		canvas.drawText(mEditTextTopCap.getText().toString(), b.getWidth()/2, 35, paint);
		canvas.drawText(mEditTextBottomCap.getText().toString(), b.getWidth()/2,b.getHeight() - paint.getTextSize(), paint);

		v.draw(canvas);
		v.buildDrawingCache();
		canvas.save();

		return bmp;		
	}

	/**
	 * Runs on the AsyncTask worker. It sends the user id, both image files, the breaker id and the
	 * two captions as UTF-8 in one BROWSER_COMPATIBLE multipart POST, with the four colour and
	 * border fields empty. The reply is stored in serverResponse; the returned string is always
	 * empty, so callers read the field.
	 */
	public String GET(String url){

		String result = "";

		try{
			@SuppressWarnings("unused")
			String top_txt = mEditTextTopCap.getText().toString().trim();

			@SuppressWarnings("unused")
			String bottom_txt = mEditTextBottomCap.getText().toString().trim();


			System.out.println("Step-1");
			MultipartEntityBuilder mBuilder = MultipartEntityBuilder.create();
			mBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			System.out.println("Step-2 = "+mBuilder);

			// Both files must exist, since createRawFile and returnCropedArea wrote them on the UI
			// thread before execute.
			mBuilder.addPart("user_fb_id",new StringBody(userId));
			mBuilder.addPart("text_image", new FileBody(cropImage));
			mBuilder.addPart("plain_image", new FileBody(rawImagefile));
			mBuilder.addPart("break_category_id",new StringBody(breakerId));
			mBuilder.addPart("upper_text",new StringBody(mEditTextTopCap.getText().toString(), Charset.forName("UTF-8")));
			mBuilder.addPart("lower_text",new StringBody(mEditTextBottomCap.getText().toString(), Charset.forName("UTF-8")));
			mBuilder.addPart("upper_text_color",new StringBody(""));
			mBuilder.addPart("upper_text_border",new StringBody(""));
			mBuilder.addPart("lower_text_color",new StringBody(""));
			mBuilder.addPart("lower_text_border",new StringBody(""));

			DefaultHttpClient httpClient = new DefaultHttpClient();			
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(mBuilder.build());		 
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity resEntity = httpResponse.getEntity();
			serverResponse = (EntityUtils.toString(resEntity));

			System.out.println("Step-4.3");

			// Wrapping the body in brackets lets a single JSON object be read as element zero of
			// an array.
			JSONArray array = new JSONArray("["+ serverResponse +"]");
			JSONObject jsonobject = array.getJSONObject(0);
			@SuppressWarnings("unused")
			String res = jsonobject.getString("response");
			@SuppressWarnings("unused")
			String rawpath = jsonobject.getString("message");

			resEntity.consumeContent();
		}

		catch(Exception e){
			// Any failure, network or JSON, is only printed, and serverResponse keeps whatever it
			// held.
			e.printStackTrace();
		}

		return result;
	} 
	/**
	 * Carries the share upload off the UI thread and turns the reply into navigation or a message.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		@Override
		protected String doInBackground(String... urls) {

			return GET(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The user backed out of the loading dialog and left: this screen is gone.
			if (!isAdded())
				return;
			JSONArray array;

			JSONObject jsonobject;
			try {

				// Parses serverResponse rather than result, which GET leaves empty. If nothing was
				// stored, the text is "[null]", so getJSONObject(0) throws and control reaches the
				// catch below.
				array = new JSONArray("["+ serverResponse +"]");
				jsonobject = array.getJSONObject(0);
				String result1 = jsonobject.getString("response");
				String message = jsonobject.getString("message");

				System.err.println("~~~~jsonobject~~~~~~~~"+jsonobject);

				// Only the exact string success counts, and the dialog is closed before leaving
				// for SuccessActivity.
				if (result1.equals("success")) {

					if( progressDialog != null )
					{
						if( progressDialog.isShowing() )
						{
							progressDialog.dismiss();
						}

					}
					SuccessActivity act = new SuccessActivity();

					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, act).commit();

				}
				else {
					// A refusal closes the loading dialog and shows the server's message; the break
					// stays on this screen.
					if( progressDialog != null && progressDialog.isShowing() )
					{
						progressDialog.dismiss();
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {

				// A reply that is not the expected JSON just closes the dialog, with no message to
				// the user.
				if( progressDialog != null )
				{
					if( progressDialog.isShowing() )
					{
						progressDialog.dismiss();
					}

				}
				e.printStackTrace();
			}	
		}
	}

	/**
	 * Rotates about the origin and lets createBitmap re-fit the result with filtering, so 90 or
	 * 270 degrees turns a 640x480 bitmap into 480x640.
	 */
	public Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),source.getHeight(), matrix, true);
	}
	/**
	 * Handles the chooser's two request codes; any result other than RESULT_OK, such as a cancel,
	 * leaves the picture as it is.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				// Without an output file, the camera app returns only a small bitmap in the data
				// extra, and that bitmap becomes the picture to share.
				Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
				if(mBitmap != null){
					mBitmap = null;
				}
				mBitmap = thumbnail;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
				Random rnd = new Random();
				int n = 100000;
				int rand = rnd.nextInt(n);
				// A copy is written to the root of external storage as Image-N.jpg, with N from 0
				// to 99999.
				String name = "Image-" + rand + ".jpg";


			
				File file = new File(

						Environment.getExternalStorageDirectory()
						+ File.separator + name
						);

				try {
					file.createNewFile();
					FileOutputStream fo = new FileOutputStream(file);
					fo.write(bytes.toByteArray());
					fo.close();
					bytes.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

               
				if (thumbnail != null) {
					
					ViewGroup.LayoutParams  params = rLayout.getLayoutParams();
				
				// Resizes the preview container from the base height: portrait pictures get 1.5
				// times it on a 720x1184 screen and 1.8 elsewhere, while landscape or square ones
				// get 0.8. With a base of 400, that gives 600, 720 or 320.
				if(thumbnail.getHeight() > thumbnail.getWidth()){
						if(width == 720 && height == 1184){
							params.height = (int)(imageViewHeight * 1.5f);
						}
						else{
							params.height = (int)(imageViewHeight * 1.8f);
						}
					mImageViewPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				else{
					params.height = (int)(imageViewHeight * 0.8f);
				}

					mImageViewPic.setImageBitmap(thumbnail);
				}

			}
			if (requestCode == 2) {

				Uri selectedImage = data.getData();

				String[] filePath = { MediaStore.Images.Media.DATA };
				// Only the file path column is asked for, because the bitmap and its EXIF data are
				// both read from that path. A provider with no cursor, no row or no such column
				// leaves the path empty.
				String picturePath = "";
				Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null,null);
				if (c != null) {
					int columnIndex = c.getColumnIndex(filePath[0]);
					if (c.moveToFirst() && columnIndex >= 0 && !c.isNull(columnIndex)) {
						picturePath = c.getString(columnIndex);
					}
					c.close();
				}

				Bitmap thumbnail = (BitmapFactory.decodeFile(picturePath));
				// A picture that cannot be read leaves the one shown, and shared, as it is.
				if (thumbnail == null) {
					return;
				}
				if(mBitmap != null){
					mBitmap = null;
				}
				int orientation = 0;
				ExifInterface exif = null;

				try {
					exif = new ExifInterface(picturePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A missing tag or unreadable EXIF gives 1, the normal orientation, so the image is
				// left as it is.
				orientation = exif == null ? 1 : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);


				// The rotated copy is what gets shown and shared.
				switch (orientation) {
				// Other orientation values, such as mirrored ones, fall through and leave the
				// bitmap unrotated.
				case ExifInterface.ORIENTATION_ROTATE_90:
					thumbnail = RotateBitmap(thumbnail, 90);
					// Notice that the height and width of thumbnail switches with
					// respect to each other

					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					thumbnail = RotateBitmap(thumbnail, 180);

					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					thumbnail = RotateBitmap(thumbnail, 270);
					// Notice that the height and width of thumbnail switches with
					// respect to each other

					break;
				}
				mBitmap = thumbnail;

				// Same sizing as the camera branch, applied to the rotated bitmap, so a picture
				// turned by 90 degrees is sized by its upright shape.
				if (thumbnail != null) {
					ViewGroup.LayoutParams  params = rLayout.getLayoutParams();
					
					if(thumbnail.getHeight() > thumbnail.getWidth()){
						if(width == 720 && height == 1184){
							params.height = (int)(imageViewHeight * 1.5f);
						}
						else{
							params.height = (int)(imageViewHeight * 1.8f);
						}
						mImageViewPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
					else{
						params.height = (int)(imageViewHeight * 0.8f);
					}

					mImageViewPic.setImageBitmap(thumbnail);
					
				}

			}	
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if(!ProfilePhotoPath.equalsIgnoreCase("")){
			nullObjects();

			BreakerCamera top = new BreakerCamera();
			Bundle b = new Bundle();
			b.putString("img_path", ProfilePhotoPath);
			top.setArguments(b);
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, top).commit();

		}

	}
	/**
	 * Drops the view, bitmap, file, dialog, font and root references before the logo, breaker
	 * list, back-key and onResume exits, while name, id, dataEn and the user strings stay.
	 * Afterwards, anything reading these fields on this instance finds null.
	 */
	private void nullObjects(){

		if(mButtonCam != null){
			mButtonCam = null;}
		if(mImageViewPic != null){
			mImageViewPic = null;}
		if(mButtonBack != null){
			mButtonBack = null;}
		if(mEditTextTopCap != null){
			mEditTextTopCap = null;}
		if(mEditTextBottomCap != null){
			mEditTextBottomCap = null;}
		if(mTextViewtop != null){
			mTextViewtop = null;}
		if(mTextViewBottom != null){
			mTextViewBottom = null;}
		if(mButtonShare != null){
			mButtonShare = null;}
		if(get != null){
			get = null;}
		if(mBitmap != null){
			mBitmap = null;}
		if(rawImagefile != null){
			rawImagefile = null;}	
		if(progressDialog != null){
			progressDialog = null;}
		if(cropImage != null){
			cropImage = null;}
		if(mImageViewMenu != null){
			mImageViewMenu = null;}
		if(mImageViewLogo != null){
			mImageViewLogo = null;}
		if(mImageViewBreaker != null){
			mImageViewBreaker = null;}
		if(mImageViewAdd != null){
			mImageViewAdd = null;}	
		if(videoPlayBtn != null){
			videoPlayBtn = null;}
		if(mVideoView != null){
			mVideoView = null;}
		if(mImageVideoView != null){
			mImageVideoView = null;}
		if(popup != null){
			popup = null;}
		if(linaer != null){
			linaer = null;}
		if(rLayout != null){
			rLayout = null;}
		if(item != null){
			item = null;}
		if(mTextViewTag != null){
			mTextViewTag = null;}
		if(root != null){
			root = null;}		
	}
}
