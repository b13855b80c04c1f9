/*
 * Shows a freshly captured or picked photo, or a recorded video, with a caption box, and uploads
 * it with the caption as a multipart POST, then moves to a success screen. onCreateView reads the
 * arguments and then runs updateImage, checkCaptureType and updateData in that order: updateImage
 * may switch the capture type to video and set videoUrl, which the other two then read. For
 * images, returnCropedArea writes a JPEG into the app's files directory, and rawImagefile points
 * to that file for the upload. Static state is shared with other screens:
 * AppConstant.typeOfCapture picks image or video handling, GalleryFragment.deleteImage marks a
 * re-edit of a gallery item that is deleted after a successful upload, and the static
 * ProfilePhotoPath fields are cleared on the way out. An optional friend-tag dialog keeps its
 * choices in parallel arrays and caps them at three.
 */
package com.elnebex.kitkat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.FileAttachPopUpUtils;
import com.elnebex.kitkat.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Random;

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
 * Implements two listeners: the view onClick handles every button and image on the screen, and the
 * multi-choice onClick enforces the tag limit in the friend dialog.
 */
public class BreakerCamera extends Fragment implements View.OnClickListener,
		DialogInterface.OnMultiChoiceClickListener {
	Button mButtonCapture;
	Button mButtonShare;
	Button mButtonBack;
	Button videoPlayBtn;
	Button tagFriends;
	/**
	 * Static, so it outlives this fragment. updateImage sets it from the gallery path,
	 * checkCaptureType and GET read it for the thumbnail, playback and upload, and nullObjects
	 * clears it.
	 */
	public static String videoUrl = "";
	ImageView mImageVideoView;
	private EditText mEditTextCap;
	ImageView mImageViewPIc;
	private ImageView mImageViewMenu;
	private ImageView mImageViewLogo;
	private ImageView mImageViewBreaker;
	private ImageView mImageViewAdd;
	private Bitmap bitmap;
	private Typeface tf;
	private Typeface hint;
	VideoView mVideoView;
	Bundle get = null;
	private String userName = "";
	private String userId = "";
	private String lang = "";
	View root;
	private ProgressDialog progressDialog;
	private String t_photo_edit_Str;
	/**
	 * A non-empty value tells onResume that there is a new image file to decode and show.
	 * updateImage's load callback sets it, and display and nullObjects clear it again.
	 */
	public static String ProfilePhotoPath = "";
	private File rawImagefile;
	RelativeLayout rLayout;
	TextView mTextViewTag;
	String mPath;
	/**
	 * Screen size in pixels, read once in onCreateView. It picks the layout variant and the
	 * portrait height factor in updateData and onResume.
	 */
	private int width;
	private int height;
	String mCapture;
	String mDescription;
	private String serverResponse;
	/**
	 * name, id and dataEn are parallel: index i in each refers to the same friend, and dataEn[i]
	 * holds whether that friend is ticked.
	 */
	String[] name;
	String[] id;
	boolean[] dataEn;
	String deleteUrl = "";
	/**
	 * Set only for a gallery video, so that the first checkCaptureType call starts playback at
	 * once. That call clears it, so the second call only shows the thumbnail.
	 */
	boolean playvideo = false;
	/**
	 * Baseline height of the media container, taken from the layout once. Every later resize
	 * multiplies this value rather than the current height, so repeated resizes do not compound.
	 */
	int imageViewHeight = 0;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		// Only exact 480x800 and 720x1184 screens get their own layouts. Any other size, including
		// a rotated 800x480, falls back to the generic one.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		System.out.println("Oncreate start");
		if (root != null)
			root = null;
		if (width == 480 && height == 800)
			root = inflater.inflate(R.layout.breaker_share_frg480, container,
					false);
		else if (width == 720 && height == 1184)
			root = inflater.inflate(R.layout.breaker_share_frg_720, container,
					false);
		else
			root = inflater.inflate(R.layout.breaker_share_frg, container,
					false);
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/item.ttf");

		hint = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/hint.ttf");

		// Get the widgets reference from XML layout
		widgetInitialization();
		// Keys read: img_path (a local file, or a gallery URL when re-editing), capture and
		// description.
		get = getArguments();
		if (get != null) {
			mPath = get.getString("img_path");
			mCapture = get.getString("capture");
			mDescription = get.getString("description");
		}
		if (mDescription != null) {
			mEditTextCap.setText(mDescription);
		} else {
			mEditTextCap.setText("");
		}
		// Cleared before updateImage, so onResume only picks up a file saved for this screen by
		// updateImage's load callback.
		ProfilePhotoPath = "";
		// The order matters: updateImage may set typeOfCapture, videoUrl and playvideo, and may
		// clear mPath, all of which checkCaptureType and updateData read next.
		updateImage();
		checkCaptureType();
		updateData();
		root.setFocusableInTouchMode(true);
		root.requestFocus();
		// Consumes both the down and up events of the back key while BackKeyPressed is false, and
		// navigates on the up event only. The flag is set around the transaction so the listener
		// cannot re-enter it. When the flag is already true, the key is left to other handlers.
		root.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				System.out.println("BottomFragment exit");
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (AppConstant.BackKeyPressed == false) {
						switch (event.getAction()) {
						case KeyEvent.ACTION_DOWN:
							break;
						case KeyEvent.ACTION_UP:
							System.out.println("BottomFragment Action Up");
							AppConstant.BackKeyPressed = true;
							System.out.println("BottomFragment exit1");
							nullObjects();
							// Unlike the other exits, this replacement is added to the back stack.
							BottomFragment gal = new BottomFragment();
							getActivity()
									.getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.item_detail, gal)
									.addToBackStack("my_fragment").commit();
							AppConstant.BackKeyPressed = false;
							break;
						}

						return true;
					}

				}
				return false;
			}
		});
		System.out.println("Oncreate end");
		return root;
	}

	/**
	 * Needs root to be inflated and tf and hint to be created first, because it looks up views in
	 * root and applies both typefaces.
	 */
	private void widgetInitialization() {
		mButtonCapture = (Button) root.findViewById(R.id.buttonCapture);
		mButtonShare = (Button) root.findViewById(R.id.buttonShare);
		mButtonBack = (Button) root.findViewById(R.id.buttonBack);
		videoPlayBtn = (Button) root.findViewById(R.id.videoPlayBtn);
		tagFriends = (Button) root.findViewById(R.id.button2);
		mImageViewPIc = (ImageView) root.findViewById(R.id.imageViewPicture);
		mEditTextCap = (EditText) root.findViewById(R.id.editTextCaption);
		mVideoView = (VideoView) root.findViewById(R.id.videoView);
		mImageVideoView = (ImageView) root.findViewById(R.id.imageVideoView);
		mImageViewMenu = (ImageView) root.findViewById(R.id.imageViewPopup);
		mImageViewLogo = (ImageView) root.findViewById(R.id.imageViewMain);
		mImageViewBreaker = (ImageView) root.findViewById(R.id.imageViewBreaker);
		mImageViewAdd = (ImageView) root.findViewById(R.id.imageViewCapture);
		mTextViewTag = (TextView) root.findViewById(R.id.textView1);
		rLayout = (RelativeLayout) root.findViewById(R.id.ll);
		// Set the click lister for each widget
		mButtonCapture.setOnClickListener(this);
		mButtonShare.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		mVideoView.setOnClickListener(this);
		mImageViewMenu.setOnClickListener(this);
		mImageViewLogo.setOnClickListener(this);
		mImageViewBreaker.setOnClickListener(this);
		mImageViewAdd.setOnClickListener(this);
		tagFriends.setOnClickListener(this);
		mTextViewTag.setOnClickListener(this);

		mButtonCapture.setTypeface(tf);
		mButtonShare.setTypeface(tf);
		mEditTextCap.setTypeface(hint);
		mTextViewTag.setTypeface(hint);
		// Both tag views start out GONE, so the tag dialog opens only if something later shows
		// mTextViewTag.
		tagFriends.setVisibility(View.GONE);
		mTextViewTag.setVisibility(View.GONE);
		mEditTextCap.setScaleY(mImageVideoView.getScaleY());
		ViewGroup.LayoutParams params = rLayout.getLayoutParams();
		// Read before any resize, so it is the height the layout declares.
		imageViewHeight = params.height;

	}

	/**
	 * Reuses friends that have already loaded. Otherwise it sends an asynchronous Graph request
	 * for /me/taggable_friends with the active session, fills name and id from the data array, and
	 * opens the dialog. Nothing happens when the session is not open, when the response has no
	 * graph object, or when the JSON is malformed (that exception is dropped).
	 */
	private void getFriends() {
		Session activeSession = Session.getActiveSession();
		if (name != null) {
			createFrienList();
			return;
		}
		if (activeSession.getState().isOpened()) {
			Request friendRequest = new Request(activeSession,
					"/me/taggable_friends", null, HttpMethod.GET,
					new Request.Callback() {
						public void onCompleted(Response response) {
							System.out.println("response = " + response);
							GraphObject graphObject = response.getGraphObject();
							JSONArray cast;
							try {
								if (graphObject != null) {

									cast = graphObject.getInnerJSONObject()
											.getJSONArray("data");
									name = new String[cast.length()];
									id = new String[cast.length()];
									for (int i = 0; i < cast.length(); i++) {
										JSONObject jsonObj = cast
												.getJSONObject(i);

										name[i] = jsonObj.getString("name");
										id[i] = jsonObj.getString("id");
										System.out.println("name = " + name[i]);
										System.out.println("id = " + id[i]);
									}
									createFrienList();
								}
							} catch (JSONException e) {
							}
						}
					});
			friendRequest.executeAsync();
		}
	}

	private void saveImageData() {
		int cnt = 0;
		String idVal = "[";
		if (name != null) {
			String postId[] = new String[3];
			for (int i = 0; i < name.length; i++) {
				if (dataEn[i] == true) {
					postId[cnt] = id[i];
					cnt++;
				}
			}
			System.out.println("cnt = " + cnt);
			if (cnt != 0) {
				for (int i = 0; i < cnt; i++) {
					idVal += "{" + "\"tag_uid\": \"" + postId[i] + "\"},";
				}
				idVal = idVal.substring(0, idVal.length() - 1);
				idVal += "]";
				System.out.println("idVal = " + idVal);
			} else {
				idVal = "";
			}
		}
		postImageToFB(idVal);

	}

	private void postImageToFB(String id) {

		Session activeSession = Session.getActiveSession();
		Request request = Request.newUploadPhotoRequest(activeSession, bitmap,
				new Request.Callback() {
					public void onCompleted(Response response) {
						System.out.println("response = " + response);
					}
				});
		Bundle params = request.getParameters();
		params.putString("access_token", activeSession.getAccessToken());
		params.putString("message", mEditTextCap.getText().toString());
		if (id.length() > 2) {
			params.putString("tags", id);
		}
		request.setParameters(params);
		request.executeAsync();
	}

	/**
	 * Still opens the dialog, now empty, after the "no friends" toast. dataEn is created only on
	 * the first call, so ticks survive when the dialog is reopened.
	 */
	public void createFrienList() {
		if (name.length == 0)
			Toast.makeText(getActivity(), "No Taggable Friends Available", Toast.LENGTH_SHORT)
					.show();
		if (dataEn == null)
			dataEn = new boolean[name.length];

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		EditText input = new EditText(getActivity());
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int cnt = 0;
				for (int i = 0; i < dataEn.length; i++) {
					if (name[i].toLowerCase().startsWith(
							s.toString().toLowerCase())) {
						cnt++;
					}
				}
				String data[] = new String[cnt];
				cnt = 0;
				for (int i = 0; i < dataEn.length; i++) {
					if (name[i].toLowerCase().startsWith(
							s.toString().toLowerCase())) {
						data[cnt] = name[i];
						cnt++;
						System.out.println("name[" + i + "] = " + name[i]);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		builder.setView(input);
		builder.setTitle("Select max 3 friends")
				.setMultiChoiceItems(name, dataEn, this)
				// Set the action buttons
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK, so show the selected names on the
						// tag label
						String savedata = "";
						// Joins the ticked names. For example, Ann and Bo ticked gives "Ann, Bo,
						// ", and trimming the last two characters leaves "Ann, Bo".
						for (int i = 0; i < dataEn.length; i++) {
							if (dataEn[i] == true) {
								savedata += name[i] + ", ";
							}
							System.out.println("Status = " + dataEn[i]);
						}
						// Any tick adds at least ", ", so a length of 1 or less means nothing was
						// chosen and the default tag text is shown instead.
						if (savedata.length() > 1)
							savedata = savedata.substring(0,
									savedata.length() - 2);
						else
							savedata = getResources().getString(R.string.str_tag);
						mTextViewTag.setText(savedata);
					}
				});

		builder.show();
	}

	/**
	 * The dialog writes the new state into dataEn before it calls this, so the count includes the
	 * item just ticked. With three already ticked, a fourth gives cnt = 4, and that item is
	 * unticked both in the array and in the list, with a toast.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		if (isChecked) {
			int cnt = 0;
			for (int i = 0; i < dataEn.length; i++) {
				if (dataEn[i] == true) {
					cnt++;
				}
				System.out.println("Status = " + dataEn[i]);
			}
			if (cnt > 3) {
				dataEn[which] = false;
				((AlertDialog) dialog).getListView().setItemChecked(which,
						false);
				Toast.makeText(getActivity(), "Max 3 friends Allowed",
						Toast.LENGTH_SHORT).show();
			} else {
				dataEn[which] = true;
			}
		} else
			dataEn[which] = false;
	}

	/**
	 * Loads the login preferences only while userName or userId still holds its initial empty
	 * value; lang defaults to "EN". A non-empty mPath takes priority over ProfilePhotoPath as the
	 * file to decode. Video captures skip decoding and go to checkCaptureType instead.
	 */
	private void updateData() {
		if (userName == "" || userId == "") {
			SharedPreferences pref = getActivity().getSharedPreferences(
					"loginData", 0); // 0 - for private mode
			userName = pref.getString("uname", null); // getting String
			userId = pref.getString("uid", null);
			lang = pref.getString("language", "EN");
		}
		t_photo_edit_Str = ProfilePhotoPath;
		if (!mPath.equalsIgnoreCase("")) {
			t_photo_edit_Str = mPath;
		}

		// An empty or missing path makes decodeFile return null, so the sizing and upload-file
		// steps below are skipped. This is the case for a gallery image, whose mPath updateImage
		// has already cleared.
		if (AppConstant.typeOfCapture != AppConstant.VIDEO_RECORD) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			bitmap = BitmapFactory.decodeFile(t_photo_edit_Str);
			if (AppConstant.typeOfCapture == AppConstant.EXISTING_IMAGE) {
				// If ExifInterface throws, exif stays null and the image is not rotated.
				ExifInterface exif = null;
				try {
					exif = new ExifInterface(t_photo_edit_Str);
				} catch (IOException e) {
				}
				// Orientation 1 (normal) is the default, so untagged images are not rotated. Only
				// gallery images (EXISTING_IMAGE) are rotated.
				int orientation = exif == null ? 1 : exif.getAttributeInt("Orientation", 1);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					bitmap = RotateBitmap(bitmap, 90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					bitmap = RotateBitmap(bitmap, 180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					bitmap = RotateBitmap(bitmap, 270);
					break;
				}
			}
			if (bitmap != null) {
				ViewGroup.LayoutParams params = rLayout.getLayoutParams();
				// Portrait images enlarge the container and landscape or square ones shrink it.
				// For example, a baseline of 400 becomes 600 on a 720x1184 screen, 640 on other
				// screens, and 320 for landscape.
				if (bitmap.getHeight() > bitmap.getWidth()) {
					if (width == 720 && height == 1184)
						params.height = (int) (imageViewHeight * 1.5F);
					else
						params.height = (int) (imageViewHeight * 1.6F);
					mImageViewPIc.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} else {
					params.height = (int) (imageViewHeight * 0.8F);
				}
				mImageViewPIc.setImageBitmap(bitmap);
				// The paths are cleared so that onResume does not decode the same file again.
				ProfilePhotoPath = "";
				t_photo_edit_Str = "";
				mPath = "";
				// Writes the shown bitmap as the JPEG that GET uploads.
				returnCropedArea(bitmap);
			}
		} else {
			checkCaptureType();
			t_photo_edit_Str = "";
		}

	}

	/**
	 * createBitmap with the matrix also moves the result back into view, so 90 and 270 degrees
	 * swap the dimensions: a 640x480 bitmap becomes 480x640. The last argument turns on filtering
	 * for smoother edges.
	 */
	public Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}

	/**
	 * Acts only for VIDEO_RECORD. It restores the container's baseline height, hides the picture,
	 * and shows a MINI_KIND thumbnail of videoUrl behind a play button. The button swaps the
	 * thumbnail for the VideoView with media controls and starts playback.
	 */
	private void checkCaptureType() {
		if (AppConstant.typeOfCapture == AppConstant.VIDEO_RECORD) {
			ViewGroup.LayoutParams params = rLayout.getLayoutParams();
			params.height = imageViewHeight;

			mVideoView.setVisibility(View.INVISIBLE);
			mImageVideoView.setVisibility(View.VISIBLE);
			videoPlayBtn.setVisibility(View.VISIBLE);
			mImageViewPIc.setVisibility(View.INVISIBLE);
			mPath = "";
			Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoUrl,
					MediaStore.Video.Thumbnails.MINI_KIND);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(thumbnail);
			mImageVideoView.setBackgroundDrawable(bitmapDrawable);
			if (playvideo == true) {
				playvideo = false;
				MediaController mc = new MediaController(getActivity());
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.setMediaController(mc);
				mVideoView.setVideoURI(Uri.parse(videoUrl));
				mVideoView.requestFocus();
				mImageVideoView.setVisibility(View.INVISIBLE);
				videoPlayBtn.setVisibility(View.INVISIBLE);
				mVideoView.start();
			}
			System.out.println("Step-1");
			videoPlayBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MediaController mc = new MediaController(getActivity());
					mVideoView.setVisibility(View.VISIBLE);
					mVideoView.setMediaController(mc);
					mVideoView.setVideoURI(Uri.parse(videoUrl));
					mVideoView.requestFocus();
					mImageVideoView.setVisibility(View.INVISIBLE);
					videoPlayBtn.setVisibility(View.INVISIBLE);
					mVideoView.start();
				}
			});
		}
	}

	/**
	 * Acts only when re-editing a gallery item (GalleryFragment.deleteImage). Everything after the
	 * last dot of mPath is compared case-sensitively with "mp4": a match is handled as a video,
	 * and anything else is loaded as an image from that URL.
	 */
	private void updateImage() {
		if (GalleryFragment.deleteImage == true) {
			System.out.println("mPath = " + mPath);
			if (mPath.substring(mPath.lastIndexOf(".") + 1).equals("mp4")) {
				videoUrl = mPath;
				AppConstant.typeOfCapture = AppConstant.VIDEO_RECORD;
				playvideo = true;
			} else {
				AppConstant.typeOfCapture = AppConstant.IMAGE_CAPTURE;
				// The picture may still be loading, so it is saved from the bitmap the helper hands
				// over once it has loaded, at once when it is cached, if this screen is still up.
				UrlImageViewHelper.setUrlDrawable(mImageViewPIc, mPath, new UrlImageViewCallback() {
					public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url,
							boolean loadedFromCache) {
						if (loadedBitmap == null || !isAdded())
							return;
						Bitmap thumbnail = loadedBitmap;
						// The upload JPEG is written before the external copy, so the share can
						// proceed even if the copy below fails.
						returnCropedArea(thumbnail);
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
						// Picks a random name such as Image-4821.jpg (the number is in 0 to 99999)
						// in the root of external storage. That path then goes into
						// ProfilePhotoPath, so the next onResume decodes it.
						int n = 100000;
						Random generator = new Random();
						int rand = generator.nextInt(n);
						String name = "Image-" + rand + ".jpg";
						File file = new File(Environment.getExternalStorageDirectory()
								+ File.separator + name);
						try {
							file.createNewFile();
							FileOutputStream fo = new FileOutputStream(file);
							fo.write(bytes.toByteArray());
							fo.close();
							bytes.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						ProfilePhotoPath = file.toString();
					}
				});
				deleteUrl = mPath;
				// Cleared so that updateData and onResume do not try to decode the URL as a local
				// file.
				mPath = "";
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonCapture:
			Intent intent = new Intent(getActivity(), FileAttachPopUpUtils.class);
			startActivity(intent);

			break;
		case R.id.buttonShare:
			// The progress dialog is created once and shown again on later shares. It can be
			// cancelled, and onPostExecute then checks isAdded before touching the screen.
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(getActivity(), "",
							getResources().getString(R.string.str_loading));
					progressDialog.setCancelable(true);
				} else if (!progressDialog.isShowing()) {
					progressDialog.show();
					progressDialog.setCancelable(true);
				}
				new HttpAsyncTask()
						.execute(AppConstant.CAPTURE_BREAKER);
			} else {
				showAlert();
			}
			break;
		case R.id.buttonBack:
			// Replaces this screen without adding it to the back stack, so back does not return
			// here.
			nullObjects();
			CreateBreakerFragment frg = new CreateBreakerFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, frg).commit();
			break;
		case R.id.videoView:
			mVideoView.setVideoURI(Uri.parse(videoUrl));
			mVideoView.requestFocus();
			mVideoView.start();

			break;
		case R.id.imageViewPopup:
			// The drawer opens from the start edge for English and from the end edge for every
			// other language value.
			if (lang.equalsIgnoreCase("EN")) {
				MainActivity.mDrawerLayout.openDrawer(Gravity.START);
			} else {
				MainActivity.mDrawerLayout.openDrawer(Gravity.END);
			}
			break;
		case R.id.imageViewMain:
			ProfilePhotoPath = "";
			nullObjects();
			BottomFragment kitkat = new BottomFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, kitkat).commit();
			break;
		case R.id.imageViewBreaker:

			ProfilePhotoPath = "";
			nullObjects();
			TopBreakersFragment topfrg = new TopBreakersFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail, topfrg).commit();
			break;
		case R.id.imageViewCapture:
			Intent intentt = new Intent(getActivity(), FileAttachPopUpUtils.class);
			startActivity(intentt);
			break;
		case R.id.textView1:
			getFriends();
			break;

		}
	}

	/**
	 * Shown when there is no network. Its OK button leaves for BottomFragment without calling
	 * nullObjects.
	 */
	private void showAlert() {
		// Put up the message in a pop-up alert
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
		alert.show(); // calling alert message

	}

	/** A gallery edit ends with this screen, whether it was shared or left. */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		GalleryFragment.deleteImage = false;
	}

	/**
	 * Runs after onCreateView too. If updateImage's callback fired at once from the cache,
	 * ProfilePhotoPath is already set here and the saved file is shown straight away. Otherwise
	 * the file appears on a later resume. An mPath that is still set takes priority as the file to
	 * decode.
	 */
	@Override
	public void onResume() {
		super.onResume();
		t_photo_edit_Str = ProfilePhotoPath;
		if (!mPath.equalsIgnoreCase("")) {
			t_photo_edit_Str = mPath;
		}
		System.out.println("t_photo_edit_Str = " + t_photo_edit_Str);
		if (!ProfilePhotoPath.equalsIgnoreCase("")) {
			if (AppConstant.typeOfCapture != AppConstant.VIDEO_RECORD) {
				// The null check covers a resume after nullObjects has cleared the view fields.
				if (mVideoView != null) {
					mVideoView.setVisibility(View.INVISIBLE);
					mImageViewPIc.setVisibility(View.VISIBLE);
					mImageVideoView.setVisibility(View.INVISIBLE);
					videoPlayBtn.setVisibility(View.INVISIBLE);
				}
				File filename = new File(t_photo_edit_Str);
				String mime = filename.getName().substring(
						filename.getName().indexOf(".") + 1);
				System.out.println("file extension" + mime);

				BitmapFactory.Options options = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeFile(t_photo_edit_Str);
				if (AppConstant.typeOfCapture == AppConstant.EXISTING_IMAGE) {
					ExifInterface exif = null;
					try {
						exif = new ExifInterface(t_photo_edit_Str);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// An unreadable file leaves exif null and the image as it is.
					int orientation = exif == null ? 1 : exif.getAttributeInt("Orientation", 1);
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						bitmap = RotateBitmap(bitmap, 90);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						bitmap = RotateBitmap(bitmap, 180);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						bitmap = RotateBitmap(bitmap, 270);
						break;
					}

				}
				// Uses the same sizing rules as updateData, and clears the paths afterwards so the
				// next resume does not reload the file.
				if (bitmap != null) {
					ViewGroup.LayoutParams params = rLayout.getLayoutParams();
					if (bitmap.getHeight() > bitmap.getWidth()) {
						if (width == 720 && height == 1184)
							params.height = (int) (imageViewHeight * 1.5F);
						else
							params.height = (int) (imageViewHeight * 1.6F);
						mImageViewPIc.setScaleType(ImageView.ScaleType.FIT_CENTER);
					} else
						params.height = (int) (imageViewHeight * 0.8F);
					mImageViewPIc.setImageBitmap(bitmap);
					ProfilePhotoPath = "";
					mPath = "";
					returnCropedArea(bitmap);
				}
			} else {

				checkCaptureType();
			}

		}

	}

	/**
	 * Does no cropping: it re-encodes the bitmap as JPEG at quality 70 into cropImg.jpeg in the
	 * app's files directory, replacing any earlier file. rawImagefile is set even when the write
	 * fails, because the exception is swallowed.
	 */
	private void returnCropedArea(Bitmap bmp) {
		Bitmap b = bmp;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
		File f = new File(getActivity().getApplicationContext().getFilesDir(),
				"cropImg.jpeg");
		try {
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.close();
			bytes.close();
		} catch (Exception e3) {
		}
		rawImagefile = f;

	}

	/**
	 * Blocking network call, run from doInBackground. It posts JSON with fb_id and image_id and
	 * returns the reply body, or "" when anything throws.
	 */
	private String runAsyncTaskDleteGallery(String url) {
		String result1 = "";
		try {
			System.out.println("GalleryFragment.delImageId = "
					+ GalleryFragment.delImageId);
			JSONObject json = new JSONObject();
			json.put("fb_id", userId);
			json.put("image_id", GalleryFragment.delImageId);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader(new BasicHeader("Content-Type",
					"application/json"));
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setHeader("Accept", "application/json");
			httpPost.setEntity(new StringEntity(json.toString(), "UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			InputStream inputStream = null;
			inputStream = response.getEntity().getContent();
			if (inputStream != null)
				result1 = convertInputStreamToString(inputStream);
			else
				result1 = "Did not work!";
			System.out.println("delete result = " + result1);
		} catch (Exception e) {

		}
		return result1;
	}

	/**
	 * Joins the lines without their line breaks, so "a\nb" becomes "ab". It decodes with the
	 * platform default charset.
	 */
	private String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		System.out.println("eeeediscr");
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;
		inputStream.close();
		return result;
	}

	/**
	 * Its OK button runs nullObjects and goes back to BottomFragment.
	 */
	private void showAlert(String result) {
		// Put up the message in a pop-up alert
		AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
		alert.setTitle(getResources().getString(R.string.str_status));
		alert.setMessage(result);
		alert.setCancelMessage(null);
		alert.setButton(getResources().getString(R.string.str_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						nullObjects();
						BottomFragment bt = new BottomFragment();
						getActivity().getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.item_detail, bt).commit();
					}
				});
		alert.show(); // calling alert message

	}

	/**
	 * Despite its name, sends a blocking multipart POST with the fields user_fb_id,
	 * mime_type_name, text_image and description, the caption encoded as UTF-8. The reply is
	 * stored in serverResponse, and the returned string is always empty. It must run off the main
	 * thread.
	 */
	public String GET(String url) {
		String result = "";
		// Cleared first, so a failed upload leaves no reply rather than an earlier one.
		serverResponse = null;
		try {
			File myFile = null;
			// Video capture (VIDEO_RECORD) uploads the file at videoUrl; every other type
			// uploads the JPEG written by returnCropedArea. Both send mime_type_name "image".
			if (AppConstant.typeOfCapture == AppConstant.VIDEO_RECORD) {
				myFile = new File(videoUrl);
				System.out.println("videoUrl = " + videoUrl);
			}
			MultipartEntityBuilder mBuilder = MultipartEntityBuilder.create();
			mBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			System.out.println("Step-2 = "
					+ mEditTextCap.getText().toString());
			System.out.println("userId = " + userId);

			mBuilder.addPart("user_fb_id", new StringBody(userId));
			if (AppConstant.typeOfCapture == AppConstant.VIDEO_RECORD) {
				mBuilder.addPart("mime_type_name", new StringBody("image"));
				mBuilder.addPart("text_image", new FileBody(myFile));
			} else {
				mBuilder.addPart("mime_type_name", new StringBody("image"));
				mBuilder.addPart("text_image", new FileBody(rawImagefile));
			}
			mBuilder.addPart("description",
					new StringBody(mEditTextCap.getText().toString(), Charset.forName("UTF-8")));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpEntity resEntity;
			System.out.println("Step-1");

			HttpPost httpPost = new HttpPost(url);
			System.out.println("Step-2");
			httpPost.setEntity(mBuilder.build());
			System.out.println("Step-2.1");
			HttpResponse httpResponse = httpClient.execute(httpPost);
			System.out.println("Step-3");
			resEntity = httpResponse.getEntity();
			System.out.println("Step-4");
			// serverResponse is stored before the parse below, so a reply without response or
			// message keys still reaches onPostExecute, which judges it there.
			serverResponse = EntityUtils.toString(resEntity);

			System.out.println("Step-5");
			Log.d("Response:", serverResponse);
			JSONArray jsonarray = new JSONArray("[" + serverResponse + "]");
			JSONObject jsonobject = jsonarray.getJSONObject(0);
			String response = jsonobject.getString("response");
			String msg = jsonobject.getString("message");
			resEntity.consumeContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * doInBackground runs the upload, and the optional gallery delete, on a worker thread.
	 * onPostExecute then reads serverResponse on the main thread and navigates.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
			System.out.println("GalleryFragment.deleteImage = "
					+ GalleryFragment.deleteImage);
			System.out.println("deleteUrl = " + deleteUrl);

			// The upload runs first, and the replaced item is deleted only once the server has
			// stored the new one, so a failed upload loses nothing; the delete's result is
			// ignored. The flag is cleared either way so a second share in this session does not
			// repeat it.
			String result = GET(urls[0]);
			if (GalleryFragment.deleteImage == true) {
				GalleryFragment.deleteImage = false;
				try {
					// serverResponse is parsed directly here, without the array wrapping. A null
					// value or malformed text throws and skips the delete.
					if (new JSONObject(serverResponse).getString("response").equals("success"))
						runAsyncTaskDleteGallery(AppConstant.DELETE_GALLERY_IMAGE);
				} catch (Exception e) {
				}
			}
			return result;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			// The user backed out of the loading dialog and left: this screen is gone.
			if (!isAdded())
				return;
			try {

				// Reads the serverResponse field set by GET, not the returned string, which GET
				// always leaves empty. If GET failed before the field was set, it holds null, which
				// does not parse and is shown as a failure.
				JSONArray jsonarray = new JSONArray("[" + serverResponse + "]");
				JSONObject jsonobject = jsonarray.getJSONObject(0);
				String response = jsonobject.getString("response");
				// A success reply dismisses the dialog, clears state and opens
				// SuccessBreakerActivity as a fragment with profile set to "camera". Any other
				// response value, or a parse failure, shows a "Failed" alert instead.
				if (response.equals("success")) {
					ProfilePhotoPath = "";
					if (jsonobject != null)
						jsonobject = null;
					if (jsonarray != null)
						jsonarray = null;
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
					nullObjects();
					SuccessBreakerActivity frg = new SuccessBreakerActivity();
					Bundle bundle = new Bundle();
					bundle.putString("profile", "camera");
					frg.setArguments(bundle);
					getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.item_detail, frg).commit();

				} else {
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
					nullObjects();
					showAlert("Failed");
				}
			} catch (JSONException e) {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				nullObjects();
				showAlert("Failed");
			}

		}
	}

	private void scaleImage() {
	}

	private int dpToPx(int dp) {
		float density = getActivity().getApplicationContext().getResources()
				.getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	/**
	 * Drops the references to the views, bitmap, dialog, upload file and root. It then clears
	 * videoUrl and every screen's ProfilePhotoPath, so no stale media carries over. Callers follow
	 * it with a fragment replacement, or with an alert whose OK leads to one, because the view
	 * fields are null afterwards.
	 */
	private void nullObjects() {
		System.out.println("Null obj called");
		if (mButtonCapture != null)
			mButtonCapture = null;
		if (mButtonShare != null)
			mButtonShare = null;
		if (mButtonBack != null)
			mButtonBack = null;
		if (mEditTextCap != null)
			mEditTextCap = null;
		if (mImageViewPIc != null)
			mImageViewPIc = null;
		if (mVideoView != null)
			mVideoView = null;
		if (mImageVideoView != null)
			mImageVideoView = null;
		if (videoPlayBtn != null)
			videoPlayBtn = null;
		if (get != null)
			get = null;
		if (progressDialog != null)
			progressDialog = null;
		if (rawImagefile != null)
			rawImagefile = null;
		if (mImageViewMenu != null)
			mImageViewMenu = null;
		if (mImageViewLogo != null)
			mImageViewLogo = null;
		if (mImageViewBreaker != null)
			mImageViewBreaker = null;
		if (mImageViewAdd != null)
			mImageViewAdd = null;
		if (bitmap != null)
			bitmap = null;
		if (tf != null)
			tf = null;
		if (mTextViewTag != null)
			mTextViewTag = null;
		if (root != null)
			root = null;
		videoUrl = "";
		ShareBreakerFragment.videoUrl = "";
		System.out.println("mediaFile = ");
		ProfilePhotoPath = "";
		BottomFragment.ProfilePhotoPath = "";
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
}
