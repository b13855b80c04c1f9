/*
 * Shows the signed-in user's gallery as a two-column grid and lets them preview, edit or delete
 * each entry. onCreateView picks a layout by exact screen size, reads the language and uid from
 * the "loginData" preferences, and, when online, starts AsyncTaskGetGallery. That task posts the
 * uid, fills three index-aligned arrays (media paths, ids, descriptions) and hands them to
 * MyAdapter, while each mp4 entry is downloaded on its own thread and swapped to a local path. A
 * confirmed delete posts the id through HttpAsyncTaskDeleteGallery, which rebuilds the arrays
 * without that index. Navigation away calls nullObjects, and both tasks stop early once gridview
 * is null.
 */
package com.elnebex.kitkat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.FileAttachPopUpUtils;
import com.elnebex.kitkat.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFragment extends Fragment implements OnClickListener{

	/**
	 * Header images; onCreateView routes all four clicks to onClick.
	 */
	private ImageView mImageViewMenu,mImageViewLogo,mImageViewBreaker,mImageViewAdd;
	GridView gridview;
	private Typeface tf,tf1;
	/**
	 * Index-aligned with img_id: galleryImageArray holds a remote URL or, once a video is saved,
	 * its local path.
	 */
	private String[] img_description, galleryImageArray;

	private String userId;
	private int width,height;
	ProgressDialog progressDialog;
	TextView mTextView;
	View root;
	/**
	 * The holder of the row getView handled last, shared across rows rather than kept per row.
	 */
	MyAdapter.UserHolder holder=null;
	private String[] img_id;
	private String lang="";
	/**
	 * Id of the entry chosen in the delete or edit confirmation; runAsyncTaskDleteGallery sends it
	 * as image_id.
	 */
	static String delImageId="";
	/**
	 * Set true when an edit is confirmed, just before BreakerCamera replaces this screen.
	 */
	public static boolean deleteImage=false;
	/**
	 * Cleared in onCreateView; if it is non-empty by onResume, the screen switches to
	 * BreakerCamera with this path.
	 */
	public static String ProfilePhotoPath="";
	/**
	 * Position confirmed for deletion; the delete task drops this index from all three arrays.
	 */
	int deleteImageIdx;

	/**
	 * Layouts match only exact sizes: 480x800 and 720x1184 get their own, and anything else, such
	 * as 1080x1920, takes the default. The same test is repeated in getView and in the preview
	 * dialog.
	 */
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Display display = getActivity().getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		if(root!=null)
		{
			root=null;

		}

		if(width==480&&height==800)
		{root = inflater.inflate(R.layout.frg_gallery480, container, false);

		}
		else if (width==720&&height==1184)
		{root = inflater.inflate(R.layout.frg_gallery_720, container, false);

		}

		else
		{root = inflater.inflate(R.layout.frg_gallery, container, false);

		}
		// Cleared on every creation, so the onResume that follows a fresh view does not redirect
		// at once.
		ProfilePhotoPath="";




		// Reads the stored language only while lang still holds its initial value; with none
		// saved, English is taken, as on the login screen.
		if(lang=="")
		{
			lang = getActivity().getSharedPreferences
					("loginData",Context.MODE_PRIVATE).
					getString("language","EN");
		}

		gridview = (GridView)root. findViewById(R.id.gridview);
		mImageViewMenu=(ImageView)root.findViewById(R.id.imageViewPopup);
		mImageViewLogo=(ImageView)root.findViewById(R.id.imageViewMainLogo);
		mImageViewBreaker=(ImageView)root.findViewById(R.id.imageViewBreaker);
		mImageViewAdd=(ImageView)root.findViewById(R.id.imageViewCapture);
		mTextView=(TextView)root.findViewById(R.id.gallery);

		mImageViewMenu.setOnClickListener(this);
		mImageViewLogo.setOnClickListener(this);
		mImageViewBreaker.setOnClickListener(this);
		mImageViewAdd.setOnClickListener(this);
		tf=Typeface.createFromAsset(getActivity().getAssets(), "fonts/item.ttf");
		tf1=Typeface.createFromAsset(getActivity().getAssets(), "fonts/header.ttf");
		mTextView.setTypeface(tf1);


		userId=getActivity().getSharedPreferences("loginData"
				,Context.MODE_PRIVATE).getString("uid", null);
		// Two columns on every layout variant.
		gridview.setNumColumns(2);
		// Offline, no fetch is made; the alert's OK button leaves for BottomFragment.
		if(NetworkUtils.isNetworkAvailable(getActivity())){
			new  AsyncTaskGetGallery().
			execute(AppConstant.GALLERY);
		}
		else
		{
			showAlert();
		}

		// The root must be focusable and hold focus, or the back key never reaches the listener
		// below.
		root.setFocusableInTouchMode(true);
		root.requestFocus();
		root.setOnKeyListener( new OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				// Both down and up events of the back key are consumed while the flag is clear,
				// but only ACTION_UP navigates, so one press replaces the screen once. Unlike the
				// other exits, this one adds the replacement to the back stack.
				if( keyCode == KeyEvent.KEYCODE_BACK && !AppConstant.BackKeyPressed )
				{
					switch( event.getAction() )
					{
					case KeyEvent.ACTION_UP :
						AppConstant.BackKeyPressed=true;
						nullObjects();
						BottomFragment gal=new BottomFragment();
						getActivity().getSupportFragmentManager().beginTransaction().
						replace(R.id.item_detail, gal).addToBackStack("my_fragment").commit();
						AppConstant.BackKeyPressed=false;
						return true;
					}
					return true;
				}
				return false;
			}
		} );
		return root;
	}

	/**
	 * Network-missing dialog; OK clears the view fields and replaces this screen with
	 * BottomFragment, without adding it to the back stack.
	 */
	private void showAlert() {

		AlertDialog alert=new AlertDialog.Builder(getActivity()).create();
		alert.setTitle(getResources().getString(R.string.str_status));
		alert.setMessage(getResources().getString(R.string.str_ntw));
		alert.setCancelMessage(null);
		alert.setButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				nullObjects();
				BottomFragment bt=new BottomFragment();
				getActivity().getSupportFragmentManager().beginTransaction().
				replace(R.id.item_detail, bt).commit();

			}
		});
		alert.show();

	}


	/**
	 * Runs on the worker thread of HttpAsyncTaskDeleteGallery. It posts {"fb_id", "image_id"} as
	 * JSON and returns the body. Any exception gives "", and a missing stream gives "Did not
	 * work!", which the delete task's JSON parse rejects.
	 */
	private String runAsyncTaskDleteGallery(String url) {
		String result1="";
		try {
			JSONObject json = new JSONObject();
			json.put("fb_id", userId);
			json.put("image_id", delImageId);

			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader(new BasicHeader("Content-Type", "application/json"));
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setHeader("Accept", "application/json");

			httpPost.setEntity(new StringEntity(json.toString(), "UTF-8"));

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			if (inputStream != null) {
				result1 = convertInputStreamToString(inputStream);

			} 
			else
			{
				result1 = "Did not work!";
			}
			System.out.println("delete result = "+result1);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result1;

	}

	/**
	 * Lines are joined with their line breaks dropped, so a body sent as "{" and "}" on two lines
	 * comes back as "{}". The stream is closed after the last line.
	 */
	private String convertInputStreamToString(InputStream inputStream)throws
	IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		System.out.println("eeeediscr");
		String result="";
		String line="";
		while((line=bufferedReader.readLine())!=null){
			result += line;
		}
		inputStream.close();
		return result;

	}



	/**
	 * Fetches the gallery list off the UI thread and fills the grid on it. The progress dialog is
	 * the fragment-wide one that the delete task and the video preview also use.
	 */
	public class AsyncTaskGetGallery extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog left from an earlier task is reused; it is only shown again if it is
			// hidden.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), "", 
						getResources().getString(R.string.str_loading));
				progressDialog.setCancelable(true);
			}else if(!progressDialog.isShowing()){
				progressDialog.show();
				progressDialog.setCancelable(true);
			}
		}

		@Override
		protected String doInBackground(String... urls) {
			// GET is the gallery request below; only the first URL is used.
			return GET(urls[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A user who backed out of the loading dialog and left has no grid to fill.
			if(gridview == null)
			{
				return;
			}

			// An empty result, which GET returns on any exception, skips parsing and only
			// dismisses the dialog.
			String res=result;
			System.out.println("result"+result);
			if(res.trim().length()>0)
			{
				String Response=null;
				JSONObject jsonf = null;

				try {
					jsonf = new JSONObject(res);
				} catch (JSONException e2) {
					e2.printStackTrace();
					// A body that is not JSON is read as one without fields.
					jsonf = new JSONObject();
				}
				try {
					// A missing "response" field leaves Response null, so the gallery is not
					// shown.
					Response=jsonf.getString("response");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// The gallery is shown only when the server reports success; any other response,
				// or none, just dismisses the dialog below.
				if("success".equals(Response)){
					JSONArray dataArray=null;
					try {
						dataArray=jsonf.getJSONArray("gallery");
					} catch (JSONException e1) {
						e1.printStackTrace();
						// A success without a gallery shows an empty one.
						dataArray=new JSONArray();
					}
					// All three arrays share the gallery's length, so a position from the grid
					// indexes each of them.
					galleryImageArray =new String[dataArray.length()];
					img_id =new String[dataArray.length()];
					img_description =new String[dataArray.length()];

					for (int i = 0; i < dataArray.length(); i++) {
						try {
							final int pos = i;
							JSONObject obj=dataArray.getJSONObject(pos);
							System.out.println("~~~~~~~~~~~~~"+jsonf.length());
							// Read first so that an item lacking its image throws before the id or
							// description is stored.
							obj.getString("gallery_image");
							img_id[pos]=obj.getString("image_id");
							img_description[pos]=obj.getString("description");
							galleryImageArray[pos]=obj.getString("gallery_image");

							// The text after the last dot, compared case-sensitively: "…/clip.mp4"
							// gives "mp4", while "…/clip.MP4" does not match. A URL with no dot
							// yields the whole string.
							String extension = galleryImageArray[pos].substring(galleryImageArray[pos].lastIndexOf(".")+1);
							if(extension.equals("mp4"))
							{										    				
								// Named by position, so item 3 is saved as VID_GAL_3.mp4,
								// overwriting any earlier file for that index.
								final String saveVideo = "VID_GAL_"+pos+".mp4";
								// The thread keeps the list and the grid it was started for, as a
								// delete or leaving the screen may replace or clear the fields.
								final String[] items = galleryImageArray;
								final GridView grid = gridview;
								Thread thread = new Thread(){

									public void run() {
										// A non-null file replaces the remote URL in place, and the
										// grid, told on the UI thread, then builds the thumbnail
										// and plays video from the local path.
										File mediaFile = downloadFile(items[pos], saveVideo);
										if(mediaFile != null){
											System.out.println("mediaFile.getAbsolutePath() = "+mediaFile.getAbsolutePath());
											items[pos] = mediaFile.getAbsolutePath();
											grid.post(new Runnable() {
												public void run() {
													((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
												}
											});
										}
									}
								};
								// The list is shown at once; the video is saved locally meanwhile.
								thread.start();

							}

							System.out.println("galleryImageArray["+pos+"] = "+galleryImageArray[pos]);
						} catch (JSONException e) {
							e.printStackTrace();
							// An item without its fields is shown with no picture.
							galleryImageArray[i]="";
						}
					}

					// Each mp4 entry holds its original URL until its download has saved the file,
					// and keeps it if the download fails.
					gridview .setAdapter(new MyAdapter(getActivity(), galleryImageArray,img_description));

					if (progressDialog.isShowing() && progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}


			// Closes the dialog on every outcome, including the empty and non-success ones.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		/**
		 * Downloads with a GET into the root of external storage under saveFileName, replacing any
		 * file of that name, and returns the file or null on failure.
		 */
		public File downloadFile(String dwnload_file_path, String saveFileName) {
			// A failed download returns null, so the entry keeps its remote URL.
			File mediaFile = null;
			try {
				URL url = new URL(dwnload_file_path);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				// connect
				urlConnection.connect();
				// set the path where we want to save the file
				mediaFile = new File(Environment.getExternalStorageDirectory() + File.separator + saveFileName);
				// if file already exists Delete the file
				if(mediaFile.exists())
				{
					mediaFile.delete();
				}

				// A malformed URL throws before mediaFile is assigned, so that path also returns
				// null.
				FileOutputStream fileOutput = new FileOutputStream(mediaFile);
				// Stream used for reading the data from the internet
				InputStream inputStream = urlConnection.getInputStream();
				// create a buffer...
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				// read returns -1 at the end of the stream, which ends the loop; data is copied in
				// chunks of up to 1024 bytes.
				while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
					fileOutput.write(buffer, 0, bufferLength);
				}
				// close the output stream when complete //
				fileOutput.close();

			} catch (final MalformedURLException e) {

			} catch (final IOException e) {
				mediaFile = null;
			} catch (final Exception e) {
				System.out.println("Error = "+e.getMessage());;
				mediaFile = null;
			}
			return  mediaFile;
		}

		/**
		 * Posts {"fb_id": userId} as JSON to the given URL and returns the body. It returns "" on
		 * any exception and "Did not work!" when the response has no stream.
		 */
		public String GET(String url){
			String result1="";
			try {
				JSONObject json = new JSONObject();
				json.put("fb_id", userId);

				HttpPost httpPost = new HttpPost(url);
				httpPost.setHeader(new BasicHeader("Content-Type", "application/json"));
				httpPost.setHeader("Content-type", "application/json");
				httpPost.setHeader("Accept", "application/json");
				httpPost.setEntity(new StringEntity(json.toString(), "UTF-8"));

				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpPost);
				InputStream inputStream = httpResponse.getEntity().getContent();
				if (inputStream != null) {
					result1 = convertInputStreamToString(inputStream);
				} 
				else
					result1 = "Did not work!";

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result1;
		}
	}


	/**
	 * Binds the parallel arrays to grid rows and opens a preview dialog with edit and delete
	 * actions for a tapped item.
	 */
	public class MyAdapter extends BaseAdapter
	{
		private Context mContext;
		ImageView img;
		String[] galleryArray ,img_description;
		Button mDelete,mbtnEdit,editBtn;
		String extension[];
		private Dialog poup_dialog;
		VideoView videoView;


		/**
		 * The adapter keeps the caller's array, not a copy, so in-place path swaps by the download
		 * threads are seen on the next getView. Extensions are worked out once here, from the
		 * values held at construction.
		 */
		public MyAdapter(Context activity, String[] galleryArray, String[] img_description) {
			this.mContext=activity;
			this.galleryArray=galleryArray;
			this.img_description=img_description;
			extension = new String[galleryArray.length];

			for(int i=0;i<galleryArray.length;i++)
			{
				System.out.println("galleryArray[i] = "+galleryArray[i]);
				extension[i] = galleryArray[i].substring(galleryArray[i].lastIndexOf(".")+1);
				System.out.println("extension[i] = "+extension[i]);
			}
		}
		@Override
		public int getCount() {
			return galleryArray.length;
		}

		/**
		 * Items are identified only by position; callers index the fragment's arrays directly.
		 */
		@Override
		public Object getItem(int arg0) {
			return arg0 ;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Rows are inflated only when no recycled view is given; otherwise the holder stored in
		 * the tag is reused. Videos get a thumbnail built from their current path, which is the
		 * local file once the download thread has called notifyDataSetChanged. Other entries are
		 * loaded from their URL.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int pos = position;
			View row = convertView;

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(convertView == null){
				if(width==480&&height==800)
				{
					row= inflater.inflate(R.layout.gallery_grid_item480, parent, false);
				}
				else if(width==720&&height==1184)
				{
					row= inflater.inflate(R.layout.gallery_grid_item_720, parent, false);
				}
				else
				{
					row= inflater.inflate(R.layout.gallery_grid_item, parent, false);

				}
				holder=new UserHolder();
				holder.mImageViewPic=(ImageView)row.findViewById(R.id.image);
				holder.mTextViewDesc=(TextView)row.findViewById(R.id.textViewDescription);
				holder.deleteBtn=(Button)row.findViewById(R.id.buttondelete);
				row.setTag(holder);
			}
			else
			{
				holder= (UserHolder)row. getTag();
			}
			holder.mTextViewDesc.setText(img_description[position]);
			holder.mTextViewDesc.setTypeface(tf);
			if(extension[pos].trim().equals("mp4"))
			{
				Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(galleryArray[position], Thumbnails.MINI_KIND);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(thumbnail); 
				holder.mImageViewPic.setBackgroundDrawable(bitmapDrawable);
			}

			else
			{
				UrlImageViewHelper.setUrlDrawable(holder.mImageViewPic, galleryArray[position]);
			}
			System.out.println("file extension"+extension);


			// A new preview dialog is built on each tap; any bitmap left in the previous one's
			// image view is cleared first.
			holder.mImageViewPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (img != null) {
						img.setImageBitmap(null);
					}
					poup_dialog = new Dialog(getActivity());
					poup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					if(width==480&&height==800)
					{
						poup_dialog.setContentView(R.layout.gallery_preview480);
					}
					else
					{
						poup_dialog.setContentView(R.layout.gallery_preview);
					}
					poup_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					poup_dialog.setCanceledOnTouchOutside(true);

					img = (ImageView) poup_dialog.findViewById(R.id.imageViewPreview);
					videoView = (VideoView) poup_dialog.findViewById(R.id.videoViewPreview);
					if(extension[pos].trim().equals("mp4"))
					{
						// Reuses the fragment-wide progress dialog; onPrepared dismisses it once
						// the video can start.
						if (progressDialog == null) {
							progressDialog = ProgressDialog.show(poup_dialog.getContext(), "",
									getActivity().getResources().getString(R.string.str_loading));
							progressDialog.setCancelable(true);
						}else if(!progressDialog.isShowing()){
							progressDialog.show();
							progressDialog.setCancelable(true);
						}
						img.setVisibility(View.INVISIBLE);
						videoView.setVisibility(View.VISIBLE);
						MediaController mc = new MediaController(getActivity());
						videoView.setMediaController(mc);
						// Plays whatever path the entry holds: the remote URL until its download
						// finishes, then the local file.
						videoView.setVideoURI(Uri.parse(galleryArray[pos]));
						videoView.requestFocus();

						videoView.setOnPreparedListener(new OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {

								progressDialog.dismiss();
								videoView.setBackgroundDrawable(null);
								videoView.start();
							}
						});
					}
					else
					{
						videoView.setVisibility(View.INVISIBLE);
						img.setVisibility(View.VISIBLE);
						UrlImageViewHelper.setUrlDrawable(img, galleryArray[pos]);

					}
					mDelete = (Button) poup_dialog.findViewById(R.id.buttonDelete);
					TextView 
					mTextView=(TextView)poup_dialog.findViewById(R.id.textMsg);
					TextView 
					mTextViewEdit=(TextView)poup_dialog.findViewById(R.id.textView1);
					TextView 
					mTextViewDelete=(TextView)poup_dialog.findViewById(R.id.textView2);
					mTextView.setText(img_description[pos]);
					mbtnEdit = (Button)poup_dialog.
							findViewById(R.id.buttonedit);
					mDelete.setTypeface(tf);
					mTextView.setTypeface(tf);
					mTextViewEdit.setTypeface(tf);
					mTextViewDelete.setTypeface(tf);
					mbtnEdit.setTypeface(tf);
					mDelete.setTypeface(tf);
					// The edit and delete captions act like their buttons, so either one opens the
					// same confirmation.
					mTextViewEdit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							alertEdit(pos);
						}
					});
					mTextViewDelete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							alertMessgae(pos);

						}
					});
					mDelete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							System.out.println("Position = "+pos);
							alertMessgae(pos);
						}

					});
					mbtnEdit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							alertEdit(pos);

						}
					});

					if (poup_dialog != null && poup_dialog.isShowing()) {
						poup_dialog.dismiss();
						img.setImageBitmap(null);
					} else {
						poup_dialog.show();
					}
				}
			});
			// The delete button in the row skips the preview and asks for confirmation directly.
			holder.deleteBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertMessgae(pos);
				}
			});

			// The edit button is looked up on every bind instead of being kept in the holder.
			editBtn=(Button)row.findViewById(R.id.buttonedit);
			editBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertEdit(pos);
				}
			});
			return row;
		}

		/**
		 * Yes records the entry's id and position, starts the delete request and closes any open
		 * preview. Offline, showAlert is shown instead, and its OK leaves the screen. No does
		 * nothing.
		 */
		protected void alertMessgae(final int pos) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
					case DialogInterface.BUTTON_POSITIVE:{
						System.out.println("Position = "+pos);
						delImageId=img_id[pos];
						deleteImageIdx=pos;
						System.out.println("delImageId = "+delImageId);
						if(NetworkUtils.isNetworkAvailable(getActivity())){
							HttpAsyncTaskDeleteGallery st1=new HttpAsyncTaskDeleteGallery();	
							st1.execute(AppConstant.DELETE_GALLERY_IMAGE);
							if (poup_dialog != null && poup_dialog.isShowing()) {
								poup_dialog.dismiss();
							}
						}

						else
						{
							showAlert();
						}

					}

					break;

					case DialogInterface.BUTTON_NEGATIVE:{

					}
					break;
					}
				}

			};
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getResources().getString(R.string.str_sure_todelete))
			.setPositiveButton(getResources().getString(R.string.str_yes),dialogClickListener)
			.setNegativeButton(getResources().getString(R.string.str_no), dialogClickListener).show();
		}

		/**
		 * Caches a row's child views so recycled rows skip findViewById.
		 */
		class UserHolder {
			ImageView mImageViewPic;
			TextView mTextViewDesc;
			Button deleteBtn;
		}
	
		/**
		 * Yes passes the entry's current path and description to BreakerCamera and replaces this
		 * screen without adding it to the back stack. For a video whose download has finished,
		 * that path is the local file.
		 */
		private void alertEdit(final int pos) {

			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
					case DialogInterface.BUTTON_POSITIVE:{
						deleteImage=true;
						delImageId=img_id[pos];

						BreakerCamera bc=new BreakerCamera();
						Bundle b=new Bundle();
						b.putString("img_path", galleryImageArray[pos]);
						b.putString("description", img_description[pos]);
						bc.setArguments(b);
						getActivity().getSupportFragmentManager().
						beginTransaction().
						replace(R.id.item_detail, bc).commit();
						if (poup_dialog != null && poup_dialog.isShowing()) {
							poup_dialog.dismiss();

						}
					}

					break;

					case DialogInterface.BUTTON_NEGATIVE:{

					}
					break;
					}
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getActivity().getResources().
					getString(R.string.str_edit_qus))
					.setPositiveButton(getActivity().getResources()
							.getString(R.string.str_yes),dialogClickListener)
							.setNegativeButton(getActivity().getResources()
									.getString(R.string.str_no), dialogClickListener).show();

		}
	}

	/**
	 * Sends the delete request, then rebuilds the grid on success. It shares the progress dialog
	 * with the gallery task.
	 */
	private class HttpAsyncTaskDeleteGallery extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), "", 
						getResources().getString(R.string.str_loading));
				progressDialog.setCancelable(true);
			}else if(!progressDialog.isShowing()){
				progressDialog.show();
				progressDialog.setCancelable(true);
			}

		}
		@Override
		protected String doInBackground(String... urls) {

			// delImageId was set by the confirmation before execute, so it is sent as it stood at
			// that point.
			return runAsyncTaskDleteGallery(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("Result------ ="+result);
			// A user who backed out of the loading dialog and left has no grid to update.
			if(gridview == null)
			{
				return;
			}
			// A body that is not JSON, or lacks "response", lands in the catch, which only closes
			// the dialog.
			try {
				if(result.trim().length()>0)
				{
					JSONObject obj = new JSONObject(result);
					String Response=obj.getString("response");
					if(Response.equals("success"))
					{
						// Copies every index but deleteImageIdx, shifting later ones down. With 4
						// items and index 1 deleted, 0 stays at 0, 1 is dropped, 2 moves to 1 and
						// 3 to 2, leaving 3 items.
						int lenth=img_id.length-1;
						String[] loc_img_id= new String[lenth];
						String[] loc_img_description= new String[lenth];
						String[] loc_galleryImageArray= new String[lenth];
						System.out.println("Len = "+lenth);
						System.out.println("img_id.length = "+img_id.length);
						
						for(int i=0;i<img_id.length ;i++ )
						{
							System.out.println("i = "+i);
							System.out.println("deleteImageIdx = "+deleteImageIdx);
							if(i<deleteImageIdx)
							{
								System.out.println("if ");
								loc_img_id[i]=img_id[i];
								loc_img_description[i]=img_description[i];
								loc_galleryImageArray[i]=galleryImageArray[i];
							}
							
							else if(i>deleteImageIdx)
							{
								System.out.println("else");
								loc_img_id[i-1]=img_id[i];
								loc_img_description[i-1]=img_description[i];
								loc_galleryImageArray[i-1]=galleryImageArray[i];

							}
							
						}
						img_id= new String[lenth];
						img_description= new String[lenth];
						galleryImageArray= new String[lenth];
						img_id=loc_img_id;
						img_description=loc_img_description;
						galleryImageArray=loc_galleryImageArray;

						// A new adapter recomputes the extensions from the shortened arrays.
						gridview .setAdapter(new MyAdapter(getActivity(), galleryImageArray,img_description));
						System.out.println("Step-5");


					}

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
	 * Handles the header images: the capture image opens FileAttachPopUpUtils as an activity,
	 * while the breaker image and the logo replace this screen without the back stack.
	 */
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId())
		{
		case R.id.imageViewCapture:

			Intent intentt = new Intent(getActivity(), FileAttachPopUpUtils.class);
			startActivity(intentt);
			break;
		case R.id.imageViewBreaker: 
			nullObjects();
			TopBreakersFragment topfrg=new TopBreakersFragment();
			getActivity().getSupportFragmentManager().beginTransaction().
			replace(R.id.item_detail, topfrg).commit();
			break;

		case R.id.imageViewPopup:
			// The drawer opens from the start side when the language is EN and from the end side
			// for any other language.
			if(lang.equalsIgnoreCase("EN"))
			{
				MainActivity.mDrawerLayout.openDrawer(Gravity.START);
			}
			else
			{
				MainActivity.mDrawerLayout.openDrawer(Gravity.END);
			}
			break;
		case R.id.imageViewMainLogo:
			nullObjects();
			BottomFragment kitkat=new BottomFragment();
			getActivity().getSupportFragmentManager().beginTransaction().
			replace(R.id.item_detail, kitkat).commit();
			break;
		default:
			break;	
		}
	}
	/**
	 * Runs after every return to this fragment, so a path set while another activity was open
	 * leads straight to BreakerCamera.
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
			getActivity().getSupportFragmentManager().
			beginTransaction().
			replace(R.id.item_detail, top).commit();
		}
	}


	/**
	 * Drops the references to the views, dialog and fonts before this screen is replaced. A null
	 * gridview is what makes a task that finishes later return without touching the grid. The
	 * progress dialog reference is dropped but not dismissed.
	 */
	private void nullObjects()
	{
		if(progressDialog != null)
		{progressDialog=null;
		}	
		if(gridview != null)
		{gridview=null;
		}
		if(holder != null)
		{holder=null;
		}
		if(mImageViewMenu != null)
		{mImageViewMenu=null;
		}
		if(mImageViewLogo != null)
		{mImageViewLogo=null;
		}	
		if(mImageViewBreaker != null)
		{mImageViewBreaker=null;
		}
		if(mImageViewAdd != null)
		{mImageViewAdd=null;
		}
		if(mTextView != null)
		{mTextView=null;
		}
		if(tf != null)
		{tf=null;
		}
		if(tf1 != null)
		{tf1=null;
		}
		if(root != null)
		{root=null;
		}
	}


}
