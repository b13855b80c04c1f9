/*
 * Shows a transparent activity whose only content is a dialog with four choices: take a photo,
 * record a video, pick an existing image, or cancel. Each capture choice records its kind in
 * AppConstant.typeOfCapture and starts a system activity for a result. onActivityResult turns that
 * result into a file path, writes it into the static ProfilePhotoPath field of every listed
 * screen, then dismisses the dialog and finishes. The obButtonClick flag stops a second photo or
 * video launch while one is pending and is cleared when any result comes back. Any dismissal of
 * the dialog finishes the activity through its dismiss listener.
 */
package com.elnebex.kitkat.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.TextView;

import com.elnebex.kitkat.AboutBreaker;
import com.elnebex.kitkat.BottomFragment;
import com.elnebex.kitkat.Break_Alarm;
import com.elnebex.kitkat.BreakerCamera;
import com.elnebex.kitkat.CreateBreakerFragment;
import com.elnebex.kitkat.GalleryFragment;
import com.elnebex.kitkat.MainActivity;
import com.elnebex.kitkat.MessageDetails;
import com.elnebex.kitkat.MessageFragment;
import com.elnebex.kitkat.NearBreakerFragment;
import com.elnebex.kitkat.ProfileFragment;
import com.elnebex.kitkat.R;
import com.elnebex.kitkat.ShareBreakerFragment;
import com.elnebex.kitkat.SuccessActivity;
import com.elnebex.kitkat.SuccessBreakerActivity;
import com.elnebex.kitkat.TopBreakersFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class FileAttachPopUpUtils extends Activity{
	private Dialog popup;
	private TextView mTextViewNewPic ;
	private TextView mTextViewNewVideo ;
	private TextView mTextViewexistingPic;
	private TextView mTextViewCancel;
	/**
	 * Set by getOutputMediaFile, rebuilt in onActivityResult from the same fixed name, and reset
	 * to null after a video result.
	 */
	private File mediaFile=null;
	public static final int MEDIA_TYPE_VIDEO = 2;
	
	final Rect r = new Rect();
	final long LONG_PRESS_TIMOUT = ViewConfiguration.getLongPressTimeout();

	private Typeface tf,tf1;
	/**
	 * Set true when a capture or pick starts; the photo and video listeners do nothing while it is
	 * true. onActivityResult and any touch on Cancel set it back to false.
	 */
	boolean obButtonClick = false;
	private Uri fileUri;
    /**
     * Kept apart from 1 (photo) and AppConstant.EXISTING_IMAGE (pick) so onActivityResult can tell
     * the three results apart.
     */
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The activity draws nothing itself: no title and a transparent window, so only the dialog
		// shows over the previous screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup = new Dialog(FileAttachPopUpUtils.this);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(R.layout.dlg_capture_pic);
        popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
		if (popup != null) {
			popup.show();
		}
		
		tf = Typeface.createFromAsset(FileAttachPopUpUtils.this.getAssets(), "fonts/item.ttf");
		tf1 = Typeface.createFromAsset(FileAttachPopUpUtils.this.getAssets(), "fonts/header.ttf");
		
		mTextViewNewPic = (TextView) popup.findViewById(R.id.textViewCaptureNewPic);
		mTextViewNewVideo = (TextView) popup.findViewById(R.id.textViewCaptureNewVedio);
		mTextViewexistingPic = (TextView) popup.findViewById(R.id.textViewExistingPIc);
		mTextViewCancel = (TextView) popup.findViewById(R.id.textViewCancel);
		
		mTextViewNewPic.setTypeface(tf);
		mTextViewNewVideo.setTypeface(tf);
		mTextViewexistingPic.setTypeface(tf);
		mTextViewCancel.setTypeface(tf);
		
		mTextViewexistingPic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				obButtonClick = true;
				MessageDetails.fetchDataFromBackground = false;
				AppConstant.typeOfCapture = AppConstant.EXISTING_IMAGE;
				// The picked image comes back under request code AppConstant.EXISTING_IMAGE and is
				// turned into a file path in onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK,
						   android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent,AppConstant.EXISTING_IMAGE );
				
				
			}
		});
		mTextViewNewVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!obButtonClick)
				{
					obButtonClick = true;
					MessageDetails.fetchDataFromBackground = false;
					AppConstant.typeOfCapture = AppConstant.VIDEO_RECORD;
					// The recorder is told to write to the fixed path from getOutputMediaFileUri,
					// so every recording targets the same file.
					Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO); // create a file to save the video
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);  // set the video file name
					// A quality of 0 asks for low quality, and the duration limit is in seconds,
					// so a recording is capped at one minute.
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
					// start the Video Capture Intent
					startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
					
				}
				
			}
		});
		mTextViewNewPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!obButtonClick)
				{
					obButtonClick = true;
					AppConstant.typeOfCapture = AppConstant.IMAGE_CAPTURE;
					// No EXTRA_OUTPUT is given, so the camera returns only a small bitmap in the
					// result's "data" extra, which onActivityResult saves to a file.
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// request code 1 is handled as a new photo in onActivityResult
					startActivityForResult(takePictureIntent, 1);
				}
			}
		});
		// Any down, move or up event on Cancel dismisses the dialog and finishes at once;
		// returning false leaves the event unconsumed.
		mTextViewCancel.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Cleared on every touch event, before the action is even looked at.
				obButtonClick = false;
				MainActivity.capture = false;
				int action = event.getAction();
				v.getHitRect(r);
				
				float x = event.getX() + r.left;
				float y = event.getY() + r.top;

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					popup.dismiss();
					finish();
			        
					break;
				case MotionEvent.ACTION_MOVE:
					 popup.dismiss();
					finish();
					
					break;
				case MotionEvent.ACTION_UP:
					
					
					popup.dismiss();
					finish();
					
					break;
				}

				return false;
			}
		});
		mTextViewCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.capture = false;
				popup.dismiss();
				finish();
			}
		});
		// Whether the dialog goes away through a button, a cancel or onActivityResult, this
		// listener finishes the activity.
		popup.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				 
				finish();
			}
		});
		 
	}
	/** Create a file Uri for saving an image or video */
	private Uri getOutputMediaFileUri(int type){
	      // Wraps the fixed file path from getOutputMediaFile as a file Uri for the recorder's
	      // EXTRA_OUTPUT.
	      return Uri.fromFile(getOutputMediaFile(type));
	}

	/** Create a File for saving an image or video */
	private File getOutputMediaFile(int type){
	    // To be safe, you should check that the SDCard is mounted
	    // using Environment.getExternalStorageState() before doing this.
	    Random random = new Random();
		int  i = 100000;
		int randomNumber = random.nextInt(i);
	    // The name is fixed, so every call returns the same path at the external storage root,
	    // which onActivityResult rebuilds to find the recording.
	    String mImageName = "Video" + "my"+".mp4";

	    mediaFile = new File(Environment.getExternalStorageDirectory() + File.separator + mImageName);
	    return mediaFile;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every result, including a cancelled one. The guard flag is cleared so the user
		// can choose again, and when resultCode is not RESULT_OK no branch below runs, leaving the
		// dialog open.
		obButtonClick = false;
		// From here on a touch outside the dialog no longer cancels it.
		popup.setCanceledOnTouchOutside(false);
		AppConstant.MessageScreenOpen = false;
        
        MessageDetails.fetchDataFromBackground = false;
		System.out.println("resultCode = "+resultCode);
		// The video branch is checked first; a video result that is not RESULT_OK falls through
		// both conditions and is ignored.
		if(requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK)
		{
			String mImageName = "Video" + "my"+".mp4";
			mediaFile = new File(Environment.getExternalStorageDirectory() + File.separator + mImageName);
			// If no file exists at the fixed path, no path is published, yet the dialog is still
			// dismissed and the activity finished.
			if(mediaFile.exists())
			{
				// Only BreakerCamera and ShareBreakerFragment get videoUrl, while every listed
				// screen gets the same path as ProfilePhotoPath.
				BreakerCamera.videoUrl = mediaFile.toString();
				ShareBreakerFragment.videoUrl = mediaFile.toString();
				System.out.println("mediaFile = "+mediaFile.toString());
				BreakerCamera.ProfilePhotoPath = mediaFile.toString();
				BottomFragment.ProfilePhotoPath = mediaFile.toString();
				ShareBreakerFragment.ProfilePhotoPath = mediaFile.toString();
				MainActivity.ProfilePhotoPath = mediaFile.toString();
				CreateBreakerFragment.ProfilePhotoPath = mediaFile.toString();
				GalleryFragment.ProfilePhotoPath = mediaFile.toString();
				MessageFragment.ProfilePhotoPath = mediaFile.toString();
				NearBreakerFragment.ProfilePhotoPath = mediaFile.toString();
				ProfileFragment.ProfilePhotoPath = mediaFile.toString();
				TopBreakersFragment.ProfilePhotoPath = mediaFile.toString();
				SuccessActivity.ProfilePhotoPath = mediaFile.toString();
				SuccessBreakerActivity.ProfilePhotoPath = mediaFile.toString();
				MessageDetails.ProfilePhotoPath = mediaFile.toString();
				AboutBreaker.ProfilePhotoPath = mediaFile.toString();
				Break_Alarm.ProfilePhotoPath = mediaFile.toString();
			}
			
			mediaFile = null;
			popup.dismiss();
			finish();
			System.out.println("Video Done");
		}
		else if (resultCode == RESULT_OK) {
			// Request code 1 is the photo launch; this branch expects data and its extras to be
			// present, as the camera returns them when no output file was requested.
			if (requestCode == 1) {
				Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
				System.out.println("thumbnail W = " + thumbnail.getWidth() + ", thumbnail H = "+ thumbnail.getHeight());
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();

				// Quality 100 is the highest JPEG setting, and the whole encoded image is held in
				// memory until it is written below.
				thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

				Random random = new Random();
				int i = 100000;
				// nextInt(100000) yields 0 to 99999, so a draw of 4821 names the file
				// Image-4821.jpg.
				int randomNumber = random.nextInt(i);
				// don't use same file name
				String name = "Image-" + randomNumber + ".jpg";

				File destination = new File(Environment
						.getExternalStorageDirectory()
						+ File.separator + name);

				// On devices whose primary storage is not removable, the image is saved in the
				// app-private images directory instead, which only this app may write to.
				if (Environment.isExternalStorageRemovable()) {

				} else {
					System.out.println("no External card");
					ContextWrapper cw = new ContextWrapper(this);
					// Create imageDir
					File directory = cw.getDir("images", Context.MODE_PRIVATE);
					destination = new File(directory.getPath() + File.separator
							+ name);
				}
				// Stays empty if creating or writing the file throws, and that value is what gets
				// published below.
				String fileURl = "";
				try {
					destination.createNewFile();
					FileOutputStream fo = new FileOutputStream(destination);
					fo.write(bytes.toByteArray());
					fo.close();
					fileURl = destination.toString();
				} catch (IOException e) {

					e.printStackTrace();
				}

				// The bitmap's bytes are already in the stream, so its pixel memory is released
				// before the paths are set.
				thumbnail.recycle();
				BreakerCamera.ProfilePhotoPath = fileURl;
				BottomFragment.ProfilePhotoPath = fileURl;
				ShareBreakerFragment.ProfilePhotoPath = fileURl;
				MainActivity.ProfilePhotoPath = fileURl;
				CreateBreakerFragment.ProfilePhotoPath = fileURl;
				GalleryFragment.ProfilePhotoPath = fileURl;
				MessageFragment.ProfilePhotoPath = fileURl;
				NearBreakerFragment.ProfilePhotoPath = fileURl;
				ProfileFragment.ProfilePhotoPath = fileURl;
				TopBreakersFragment.ProfilePhotoPath = fileURl;
				SuccessActivity.ProfilePhotoPath = fileURl;
				SuccessBreakerActivity.ProfilePhotoPath = fileURl;
				MessageDetails.ProfilePhotoPath = fileURl;
				AboutBreaker.ProfilePhotoPath = fileURl;
				Break_Alarm.ProfilePhotoPath = fileURl;
				
				popup.dismiss();
				finish();
			}else if (requestCode == AppConstant.EXISTING_IMAGE) {
				
				Uri selectedImage = data.getData();
		        String[] filePath = { MediaStore.Images.Media.DATA };
		        // This resolves the content Uri to a file path through the DATA column. A provider
		        // with no cursor, no row or no such column leaves the path empty, which no screen shows.
		        String picturePath = "";
		        Cursor c = getContentResolver().query(selectedImage,filePath, null, null, null);
		        if (c != null) {
		        	int columnIndex = c.getColumnIndex(filePath[0]);
		        	if (c.moveToFirst() && columnIndex >= 0 && !c.isNull(columnIndex)) {
		        		picturePath = c.getString(columnIndex);
		        	}
		        	c.close();
		        }

				BreakerCamera.ProfilePhotoPath = picturePath;
				BottomFragment.ProfilePhotoPath = picturePath;
				ShareBreakerFragment.ProfilePhotoPath = picturePath;
				MainActivity.ProfilePhotoPath = picturePath;
				CreateBreakerFragment.ProfilePhotoPath = picturePath;
				GalleryFragment.ProfilePhotoPath = picturePath;
				MessageFragment.ProfilePhotoPath = picturePath;
				NearBreakerFragment.ProfilePhotoPath = picturePath;
				ProfileFragment.ProfilePhotoPath = picturePath;
				TopBreakersFragment.ProfilePhotoPath = picturePath;
				SuccessActivity.ProfilePhotoPath = picturePath;
				SuccessBreakerActivity.ProfilePhotoPath = picturePath;
				MessageDetails.ProfilePhotoPath = picturePath;
				AboutBreaker.ProfilePhotoPath = picturePath;
				Break_Alarm.ProfilePhotoPath = picturePath;
				
				popup.dismiss();
				finish();
				
				
			}else if (requestCode == AppConstant.IMAGE_CAPTURE) {
				BreakerCamera.ProfilePhotoPath = "";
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

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the dialog also fires its dismiss listener, which finishes the activity.
		if (popup != null) {
			popup.cancel();
			popup.setCanceledOnTouchOutside(false);
			popup.dismiss();
			finish();
		}
	
		
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first, then the dialog is cancelled and dismissed the same way
		// as in onDestroy.
		super.onBackPressed();
		if (popup != null) {
			popup.cancel();
			popup.setCanceledOnTouchOutside(false);
			popup.dismiss();
			finish();
		}
	
		
	}
	
}
