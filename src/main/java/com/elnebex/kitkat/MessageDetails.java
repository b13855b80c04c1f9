/*
 * Shows one chat conversation between the logged-in user and another user, whose name, icon, nudge
 * state and ids arrive in the fragment arguments. onCreateView picks a layout by screen size,
 * reads the user's id and language from the loginData preferences, and starts a
 * MessageConversation load. It also clears this conversation's unread state in SQLiteMessage, sets
 * the launcher badge, registers for GCM, and starts a thread that repeats the load every 15
 * seconds while the static fetchDataFromBackground flag stays true. Sending and nudging run
 * AsyncTasks that POST JSON built from the shared fields breakerIdUser, toBreakerId, nudegeStatus,
 * nudgeIdx and the text box. The back key, both header icons and the network alert's button clear
 * fetchDataFromBackground to stop polling, and the key and icons also call nullObjects to drop
 * view references.
 */
package com.elnebex.kitkat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.elnebex.kitkat.adapter.ChatArrayAdapter;
import com.elnebex.kitkat.customview.RoundImageView;
import com.elnebex.kitkat.pojo.ChatMessage;
import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.FileAttachPopUpUtils;
import com.elnebex.kitkat.utils.NetworkUtils;
import com.elnebex.kitkat.utils.SQLiteMessage;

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
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetails extends Fragment implements OnClickListener {

	private ImageView mImageViewMenu;
	private ImageView mImageViewLogo;
	private ImageView mImageViewBreaker;
	private ImageView mImageViewAdd;
	/**
	 * Static, so every polling thread of every instance shares it: a loop sets it true for each
	 * one-second sleep and false afterwards, and a newly started thread waits until it reads
	 * false.
	 */
	private static boolean isRunning=false;
	Bundle get;
	TextView mTextViewName;
	EditText chatText;
	Button mSendBtn;
	Button mNudgeBtn;
	private Typeface item;
	RoundImageView icon;
	private ChatArrayAdapter adp;
	ListView list;
	ProgressDialog progressDialog;
	AlertDialog.Builder builder;
	private int height, width;
	/**
	 * Empty until updateData reads it from preferences; it becomes null if the breakIdUser
	 * preference is missing, since that read defaults to null.
	 */
	String breakerIdUser = "";
	String breakerName;
	String breakerIcom;
	String nudegeStatus;
	String nudgeIdx;
	String toBreakerId,messageId;
	AsyncTask<Void, Void, Void> mRegisterTask=null;
	String cat_name, regId="";
	TextView mTextView;
	String[] breakerIdConv;
	String [] messageConv;
	/**
	 * Sent as message_id in every send request built by GETType.
	 */
	String messageIdxtoSend="0";
	private Typeface tf1;
	/**
	 * currConvList is the message count of the latest response; prevConvList is how many of those
	 * the adapter already holds, which lets a poll append only new rows.
	 */
	int currConvList=0,prevConvList=0;
	private String lang="";
	/**
	 * Static flag that keeps the polling loop alive; while true, MessageConversation loads without
	 * showing the loading dialog.
	 */
	public static boolean fetchDataFromBackground=false;
	SQLiteMessage sqlitemessage;
	String breakerMessage;
	/**
	 * Static; a non-empty value seen in onResume replaces this screen with BreakerCamera, passing
	 * the path as img_path.
	 */
	public static String ProfilePhotoPath = "";
	View root;
	/**
	 * Counts completed one-second sleeps of the polling loop; reaching 15 triggers a reload and
	 * resets it.
	 */
	int threadCnt=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Marks the chat screen as open; the back key and the two header icons set it false again.
		AppConstant.MessageScreenOpen=true;
		//getting the current phone dimension to set a different layout xml
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		android.graphics.Point size = new android.graphics.Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		// Only the exact sizes 480x800 and 720x1184 get dedicated layouts; any other size, for
		// example 1080x1920, uses message_details.
		if (width == 480 && height == 800) {
			root = inflater.inflate(R.layout.message_details480, container,false);
		} else if (width == 720 && height == 1184) {
			root = inflater.inflate(R.layout.message_details_720, container,
					false);
		} else {
			root = inflater.inflate(R.layout.message_details, container, false);
		}
		// Cleared on each view creation so onResume redirects to the camera only for a path set
		// after this screen was built.
		ProfilePhotoPath="";
		if(lang=="")
			lang=getActivity().getSharedPreferences("loginData", getActivity().getApplicationContext().MODE_PRIVATE).getString("language", "EN");
		// Must follow the inflation above because every view is looked up in root; updateData
		// fills breakerIdUser before any request sends it.
		widgetInitialization();
		updateData();
		get = getArguments();
		if (get != null) {
			breakerName = get.getString("Breaker_Name");
			cat_name = get.getString("category_name");
			breakerIcom = get.getString("Breaker_Icon");
			nudegeStatus = get.getString("Nudge_Status");
			nudgeIdx = get.getString("Nudge_Id");
			toBreakerId=get.getString("To_Breaker_Id");

			mTextViewName.setText(breakerName.toUpperCase());
			// The literal text "null" from the arguments is replaced by a single space.
			if (cat_name.equalsIgnoreCase("null")) {
				cat_name = " ";
			}
			Drawable myDrawable=null;

			// A non-empty icon URL is loaded through UrlImageViewHelper into the icon shown; an
			// empty one falls back to the default picture.
			if (!breakerIcom.equals("")) {
				UrlImageViewHelper.setUrlDrawable(icon, breakerIcom);
				myDrawable = icon.getDrawable();
			} else {
				myDrawable=getActivity().getResources().getDrawable(R.drawable.defaultpic);
			}
			nudegeStatus.equals("1");
			icon.setImageDrawable(myDrawable);
			System.out.println("nudegeStatus = " + nudegeStatus);

		}

		// Opened before the network check because both branches and the badge count below read the
		// database.
		sqlitemessage=new SQLiteMessage(getActivity());
		sqlitemessage.openDB();
		if(NetworkUtils.isNetworkAvailable(getActivity()))
		{
			// Started before fetchDataInbackGround sets the polling flag, so this first load
			// normally shows the loading dialog.
			new MessageConversation().execute(AppConstant.GETMESSAGECONVERSATION);

		//checking whether the conversation is already present in the SQLlite
		if(sqlitemessage.getBreakerCnt()>0)
		{
			// Ids are compared trimmed and case-insensitively, so a stored " 42" matches a
			// toBreakerId of "42".
			String[] getId=sqlitemessage.getAllBreakerId();
			int idx1=-1;
			for (int i = 0; i < getId.length; i++) {
				if (getId[i].trim().equalsIgnoreCase(toBreakerId.trim())) {
					idx1=i;
					break;
				}
			}
			if(idx1>=0)
			{
				//if already present and the converstation screen is openned,then we make the message status to old
				sqlitemessage.updateMessageRec("",toBreakerId.trim(),0);
			}
			
		}	
		}
		else
		{
			showAlert();
		}
		// Per-conversation badge counts are summed for the app badge; for example counts {2, 0, 3}
		// set a badge of 5.
		int[] getBadge=sqlitemessage.getAllBadgeCnt();
		int sum=0;
		for (int i = 0; i < getBadge.length; i++) {
			sum+=getBadge[i];
		}
		// Registers mHandleMessageReceiver, which onDestroyView unregisters, so the two must stay
		// paired per view.
		checkRegId();
		GCMIntentService.setBadge(getActivity(), sum);
		fetchDataInbackGround();

		// The root must be focusable and focused to receive the back key through the listener
		// below.
		root.setFocusableInTouchMode(true);
		root.requestFocus();
		root.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						// While BackKeyPressed is false both the down and up events of the back
						// key are consumed (handled is true), but only ACTION_UP navigates; when
						// it is true the key passes on to the activity.
						if (!AppConstant.BackKeyPressed) {
							final int action = event.getAction();
							switch (action) {
							case KeyEvent.ACTION_UP:
								// Raised before the fragment switch and lowered at the end of the
								// same call.
								AppConstant.BackKeyPressed=true;
								AppConstant.MessageScreenOpen=false;
									// fromScreen selects where back returns: MESSAGE to the message
									// list, NEARBRAKER to the nearby breakers list, any other value stays
									// here.
									if (AppConstant.fromScreen == AppConstant.MESSAGE) {
										nullObjects();
										MessageFragment msg = new MessageFragment();
										getActivity()
												.getSupportFragmentManager()
												.beginTransaction()
												.replace(R.id.item_detail, msg)
												.addToBackStack("my_fragment")
												.commit();
									} else if (AppConstant.fromScreen == AppConstant.NEARBRAKER) {
										nullObjects();
										NearBreakerFragment nbf = new NearBreakerFragment();
										getActivity()
												.getSupportFragmentManager()
												.beginTransaction()
												.replace(R.id.item_detail, nbf)
												.addToBackStack("my_fragment")
												.commit();
									}
									// Polling stops on every back press, including when fromScreen
									// matches neither screen and no switch happens.
									AppConstant.BackKeyPressed=false;
									fetchDataFromBackground=false;
								break;
							}
							handled = true;
						}
					}
				}
				return handled;
			}
		});
		return root;
	}

	//Using Threads we always fetch data from the server on a interval of 15 seconds
	public void fetchDataInbackGround()
	{
		// Runs off the main thread; each pass sleeps one second and counts it, so the load fires
		// about every 15 seconds until fetchDataFromBackground is cleared.
		Thread th=new Thread(){
			public void run(){
				fetchDataFromBackground=true;
				// Waits while another polling loop is inside a sleep, before this thread enters
				// its own loop.
				while(isRunning){
					try {
 						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				while(fetchDataFromBackground){
					isRunning=true;
					try {
						Thread.sleep(1000);
						// An interrupted sleep skips this increment, so it does not count toward
						// the 15.
						threadCnt++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(threadCnt>=15)
					{
						threadCnt=0;
						// Re-checked because the user may have left during the sleep; a load
						// started after leaving would touch released views.
						if(fetchDataFromBackground)
						{
							new MessageConversation().execute(AppConstant.GETMESSAGECONVERSATION);
							isRunning=false;
						}
					}
					isRunning=false;
				}
			}	
		};
		th.start();
	}
	
	//Shows the Alert if no internet connection available
	private void showAlert() {
		AlertDialog alert = new AlertDialog.Builder(
				getActivity()).create();
		// The alert can be dismissed only with its button, which leaves for BottomFragment.
		alert.setTitle(getResources().getString(R.string.str_status));
		alert.setMessage(getResources().getString(R.string.str_ntw));
		alert.setCancelMessage(null);
		alert.setButton(getResources().getString(R.string.str_ok), new AlertDialog.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
                // Leaving the screen stops polling, as the other ways out do.
                fetchDataFromBackground=false;
                BottomFragment bt = new BottomFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, bt).commit();
            }
          });
		alert.show();
	}
	
	//Service call to fetch the Messages from the server for a respective breaker ID
	public String GETMessageConversation(String url1) {
		// Runs on the MessageConversation background thread; POSTs {from_breaker_id,
		// to_breaker_id} and returns the response body, or "" on any exception, which
		// MessageConversation treats as a failed load.
		InputStream inputStream=null;
		String result="";
		try {
			JSONObject json = new JSONObject();
			json.put("from_breaker_id", breakerIdUser);
			json.put("to_breaker_id", toBreakerId);

			HttpPost post = new HttpPost(url1);
			post.setHeader(new BasicHeader("Content-Type", "application/json"));
			post.setHeader("Content-type", "application/json");
			post.setHeader("Accept", "application/json");
			// Set the Json object to the POST object
			post.setEntity(new StringEntity(json.toString(), "UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(post);
			inputStream = httpResponse.getEntity().getContent();
			 result=convertInputStreamToString(inputStream);
		} catch (Exception e) {
		}
		return result;

	}
	
	//fetching the breaker Id of a logged in user from the SharedPreferences
	private void updateData() {
		// Reads the preference only while the id is still empty, so a value read earlier in this
		// instance is kept.
		if (breakerIdUser == "") {
			breakerIdUser = getActivity()
					.getSharedPreferences("loginData", getActivity().getApplicationContext().MODE_PRIVATE)
					.getString("breakIdUser", null);
			System.out.println("breakerIdUser = " + breakerIdUser);
		}
	}
	
	//Widget Initialization
	private void widgetInitialization()
	{
		mImageViewMenu = (ImageView) root.findViewById(R.id.imageViewPopup);
		mImageViewLogo = (ImageView) root.findViewById(R.id.imageViewMainLogo);
		mImageViewBreaker = (ImageView) root
				.findViewById(R.id.imageViewBreaker);
		mImageViewAdd = (ImageView) root.findViewById(R.id.imageViewCapture);
		mTextViewName = (TextView) root.findViewById(R.id.name);
		mSendBtn = (Button) root.findViewById(R.id.btnSend);
		mNudgeBtn= (Button) root.findViewById(R.id.btnNudge);
		chatText = (EditText) root.findViewById(R.id.chatTxt);
		list = (ListView) root.findViewById(R.id.list);
		mTextView = (TextView) root.findViewById(R.id.textView1);
		// Uses the application context; MessageConversation replaces this adapter with a new one
		// when the first response arrives.
		adp = new ChatArrayAdapter(getActivity()
				.getApplicationContext(), R.layout.chat);
		icon = (RoundImageView)root.findViewById(R.id.imageView1);

		mImageViewMenu.setOnClickListener(this);
		mImageViewLogo.setOnClickListener(this);
		mImageViewBreaker.setOnClickListener(this);
		mImageViewAdd.setOnClickListener(this);
		
		//setting fonts to the widgets
		item = Typeface.createFromAsset(getActivity().getAssets(),"fonts/item.ttf");
		tf1 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/header.ttf");
		Typeface hint = Typeface.createFromAsset(getActivity().getAssets(),"fonts/hint.ttf");
		chatText.setTypeface(hint);
		mTextViewName.setTypeface(item);
		mTextViewName.setTextColor(Color.WHITE);
		mTextView.setTypeface(item);
		mSendBtn.setTypeface(item);
		
		//SendMessage button OnClickListner
		mSendBtn.setOnClickListener(new SendMesageOnClick());
		
		//NudgeButton OnClickListener for POKE a breaker in the messages screen
		mNudgeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendNudge();
			}
		});

		//Setting adapter to the listview to display the data
		list.setAdapter(adp);
		adp.notifyDataSetChanged();
	
	}

	//Click Listener for Nudge Button, invokes the nudge asynctask
	private void sendNudge() {
		new AddNugdeAsyncTask().execute(AppConstant.ADDNUGDE);
	}
	
	
	//Send Nudge call to server
	private class AddNugdeAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shares progressDialog with MessageConversation; it is created on first use and later
			// reshown.
			if ((progressDialog == null)) {
				progressDialog = ProgressDialog.show(getActivity(), "", getResources()
						.getString(R.string.str_wait));
				progressDialog.setCancelable(true);
			} else if (!progressDialog.isShowing()) {
				progressDialog.show();
				progressDialog.setCancelable(true);
			}

		}

		@Override
		protected String doInBackground(String... urls) {
			// GET flips nudegeStatus before sending, so the request carries the new state.
			return GET(urls[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				System.out.println("result = "+result);
				// The response must hold both "response" and "nudge_id"; an empty or non-JSON
				// result, or a missing key, lands in the catch, which only closes the dialog and
				// keeps the status GET flipped.
				JSONObject jsonobject = new JSONObject(result);
				String result1 = jsonobject.getString("response");
				String nudgeId = jsonobject.getString("nudge_id");
				System.out.println("result1 = "+result1);
				System.out.println("nudgeId = "+nudgeId);
				// Kept so the next nudge request sends the id the server returned.
				nudgeIdx =nudgeId;
				System.out.println("nudge_id[nudgeClickPos] = "+nudgeIdx);
				if(result1.equals("success"))
					Toast.makeText(getActivity(), "Successfully Poked.", Toast.LENGTH_SHORT).show();
				else {
					// A refusal takes back the status toggled before the request.
					nudegeStatus = nudegeStatus.equals("1") ? "0" : "1";
					Toast.makeText(getActivity(), result1, Toast.LENGTH_SHORT).show();
				}
				if((progressDialog!=null)&&(progressDialog.isShowing()))
					progressDialog.dismiss();
			} catch (Exception e) {
				if((progressDialog!=null)&&(progressDialog.isShowing()))
					progressDialog.dismiss();
			}
		}
			
	}
	
	/**
	 * Flips nudegeStatus before building the body: "0" becomes "1" and any other value becomes
	 * "0"; a null status throws inside the try and the method returns "".
	 */
	public String GET(String url) {
		InputStream inputStream=null;
		String result = "";
		try {
			System.out.println("from_BreakerId = "+breakerIdUser);
			System.out.println("to_BreakerId = "+toBreakerId);
			System.out.println("status = "+nudegeStatus);
			System.out.println("nudgeidx = "+nudgeIdx);
			if(nudegeStatus.equals("0"))
				nudegeStatus="1";
			else
				nudegeStatus="0";
			System.out.println("nudegeStatus 1 = "+nudegeStatus);

			JSONObject json = new JSONObject();
			// The body sends the user, the other user, os "A", the flipped status and the current
			// nudge id.
			json.put("breaker_id", breakerIdUser);
			json.put("to_user_breaker_id", toBreakerId);
			json.put("os", "A");
			json.put("status", nudegeStatus);		
			json.put("nudge_id", nudgeIdx);
		
			HttpPost post = new HttpPost(url);
			post.setHeader(
					new BasicHeader("Content-Type", "application/json"));
			post.setHeader("Content-type", "application/json");
			post.setHeader("Accept", "application/json");
			// Set the Json object to the POST object
			post.setEntity(new StringEntity(json.toString(), "UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(post);
			inputStream = httpResponse.getEntity().getContent();
			
			// "Did not work!" is not JSON, so AddNugdeAsyncTask's parse fails and it only closes
			// the dialog.
			if (inputStream != null)
				result=convertInputStreamToString(inputStream);
			else
				result = "Did not work!";
		} catch (Exception e) {
		}
		return result;

	}
	
	//Check for the GCM, to find whether the device is already Registered and update it to the server
	private void checkRegId() {
		// Stores the user's id for the GCM helpers before registration can use it.
		CommonUtilities.breakerId = breakerIdUser;
		 GCMRegistrar.checkDevice(getActivity().getApplicationContext());
		  GCMRegistrar.checkManifest(getActivity().getApplicationContext());
		  getActivity().registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
		  regId = GCMRegistrar.getRegistrationId(getActivity());
		  System.out.println("regId"+regId);
		  // An empty registration id starts device registration; an existing id not yet known to
		  // the server is sent to it from a background task with this user's id.
		  if (regId.equals("")) {
		  GCMRegistrar.register(getActivity(), CommonUtilities.SENDER_ID);
		  }else if (!GCMRegistrar.isRegisteredOnServer(getActivity())) {
		   mRegisterTask = new AsyncTask<Void, Void, Void>() {
		   @Override
		   protected Void doInBackground(Void... params) {
		    ServerUtilities.register(getActivity(), "Sample User", breakerIdUser, regId);
		    return null;
		   }
		 
		   @Override
		   protected void onPostExecute(Void result) {
		   }
		 
		  };
		  mRegisterTask.execute(null, null, null);
		 }
	}
	
	//Receiver for receiving the incoming broadcase message
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the pushed message extra and wakes the device briefly by acquiring then
            // releasing the wake lock.
            intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(getActivity().getApplicationContext());
            WakeLocker.release();
        }
    };
 
    //Method to send the Message to the server for a respective conversation
    private void sendMessage() {
    	// Whitespace-only input is ignored; the text is shown at once as the user's own message
    	// (false, as MessageConversation uses for breakerIdUser) before the server answers.
    	if(!chatText.getText().toString().trim().equalsIgnoreCase(""))
    	{
	        adp.add(new ChatMessage(false,chatText.getText().toString()));
			// The box is not cleared here because GETType reads chatText on the background thread;
			// sendMessageAsynchTask clears it in onPostExecute.
			new sendMessageAsynchTask().execute(AppConstant.SEND_MESSAGE);
    	}
    }
    
    //Click listener for the Buttons available inside this fragment
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imageViewBreaker:
			// Leaving through a header icon stops polling and drops view references before the
			// replacement.
			fetchDataFromBackground=false;
			AppConstant.MessageScreenOpen=false;
			nullObjects();
			TopBreakersFragment topfrg=new TopBreakersFragment();
        	getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, topfrg).commit(); 
			break;

		case R.id.imageViewCapture:
			Intent intentt=new Intent(getActivity(),FileAttachPopUpUtils.class);
			startActivity(intentt);
			break;

		case R.id.imageViewPopup:
			// "EN" opens the drawer from START; any other language opens it from END.
			if(lang.equalsIgnoreCase("EN"))
				MainActivity.mDrawerLayout.openDrawer(Gravity.START);
			else
				MainActivity.mDrawerLayout.openDrawer(Gravity.END);
			break;

		case R.id.imageViewMainLogo:
			fetchDataFromBackground=false;
			AppConstant.MessageScreenOpen=false;
			nullObjects();
			BottomFragment kitkat=new BottomFragment();
        	getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, kitkat).commit(); 
			break;

		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A non-empty photo path, set while the attach activity was open, sends the user to
		// BreakerCamera with that image.
		if((!ProfilePhotoPath.equalsIgnoreCase("")))
		{
			nullObjects();
			BreakerCamera top=new BreakerCamera();
			Bundle b=new Bundle();
			b.putString("img_path", ProfilePhotoPath);
			top.setArguments(b);
        	getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, top).commit(); 
		}
	
	}
	
	//Asyntask for sending the Message to the server
	private class sendMessageAsynchTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... urls) {
			return GETType(urls[0]);
		}

		@Override
		protected void onPostExecute(String result1) {
			try {
				// The response is only checked to parse as a JSON array; its content is not used
				// and parse errors are ignored.
				if (result1.trim().length() > 0) {
					 new JSONArray(result1);
					System.out.println("result"+result1);
					}

			} catch (Exception e) {
			}
			// Cleared whether the response parsed or not; chatText is null once nullObjects ran,
			// when the user left this screen before the answer came.
			if (chatText != null)
				chatText.setText("");
		}
	}
	
	//Asynctask for displaying Message Conversation between a breaker in this listView
		private class MessageConversation extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is shown only for loads outside polling, so background refreshes stay
				// silent.
				if ((progressDialog == null)&&(fetchDataFromBackground==false)) {
					progressDialog = ProgressDialog.show(getActivity(),"",getResources().getString(R.string.str_loading));
					progressDialog.setCancelable(true);
				} else if((progressDialog != null)&&(progressDialog.isShowing() == false)&&(fetchDataFromBackground==false)) {
					if(fetchDataFromBackground==false)
					{
					progressDialog.show();
					progressDialog.setCancelable(true);
					}
				}

			}

			@Override
			protected String doInBackground(String... urls) {
				return GETMessageConversation(urls[0]);
			}

			@Override
			protected void onPostExecute(String result1) {
				System.out.println("MessageConversation = "+result1);
				try {
					// An empty response leaves the list untouched; for a load that shows the loading
					// dialog (not a background poll) it closes the dialog and shows the network
					// alert.
					if (result1.trim().length() > 0) {
						JSONArray json= new JSONArray(result1);
						breakerIdConv=new String[json.length()];
						messageConv=new String[json.length()];
							currConvList=json.length();
							System.out.println("currConvList = "+currConvList);
							System.out.println("prevConvList = "+prevConvList);
							// First response: a fresh adapter and all rows are added. Example: 3
							// messages add rows 0 to 2 and prevConvList becomes 3; a later poll
							// with 3 adds nothing; one with 5 differs, so prevConvList resets to 0
							// and all 5 are re-added to a new adapter.
							if(prevConvList==0)
							{
								prevConvList=0;
								adp=new ChatArrayAdapter(getActivity().getApplicationContext(),R.layout.chat);
								list.setAdapter(adp);
							}
							else
							{
								if(prevConvList!=currConvList)
								{
									prevConvList=0;	
									adp=new ChatArrayAdapter(getActivity().getApplicationContext(),R.layout.chat);
									list.setAdapter(adp);
								}
							}
							// Rows from the other user are added as true and the user's own as
							// false; a from_id matching neither id is skipped.
							for (int i = prevConvList; i < json.length(); i++) {
							JSONObject jsonf=json.getJSONObject(i);
							breakerIdConv[i]=jsonf.getString("from_id");
							messageConv[i]=jsonf.getString("message");
							if(breakerIdConv[i].equals(toBreakerId))
							{
								adp.add(new ChatMessage(true, messageConv[i])); 
							}
							else if(breakerIdConv[i].equals(breakerIdUser))
							{
								adp.add(new ChatMessage(false,messageConv[i]));
							}
							
							}
							prevConvList=currConvList;
							System.out.println("prevConvList1 = "+prevConvList);
						if((progressDialog!=null)&&(progressDialog.isShowing()))
							progressDialog.dismiss();
					}
					else if((progressDialog!=null)&&(progressDialog.isShowing()))
					{
						progressDialog.dismiss();
						showAlert();
					}

				} catch (Exception e) {
					if((progressDialog!=null)&&(progressDialog.isShowing()))
						progressDialog.dismiss();
				}
			}
		}

		
		
		// Service call for send message
		public String GETType(String url1) {
			// Runs on the sendMessageAsynchTask background thread and reads chatText there; POSTs
			// sender, receiver, message, os "A" and message_id, returning the body or "" after
			// logging a failure.
			InputStream inputStream=null;
			String result="";
			try {
				System.out.println("breakerIdUser = "+breakerIdUser);
				System.out.println("toBreakerId = "+toBreakerId);
				System.out.println("messageIdxtoSend = "+messageIdxtoSend);
				JSONObject json = new JSONObject();
				json.put("breaker_id", breakerIdUser);
				json.put("to_user_breaker_id", toBreakerId);
				json.put("message", chatText.getText().toString());
				json.put("os", "A");		
				json.put("message_id", messageIdxtoSend);
			
				HttpPost post = new HttpPost(url1);
				post.setHeader(
						new BasicHeader("Content-Type", "application/json"));
				post.setHeader("Content-type", "application/json");
				post.setHeader("Accept", "application/json");
				// Set the Json object to the POST object
				post.setEntity(new StringEntity(json.toString(), "UTF-8"));
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(post);
				inputStream = httpResponse.getEntity().getContent();
				 result=convertInputStreamToString(inputStream);
				 System.out.println("sendMessageAsynchTask = "+result);
			} catch (Exception e) {
				Log.d("sendMessageAsynchTask error", "" + e.getLocalizedMessage());
			}
			return result;

		}
		
		/**
		 * readLine drops line breaks, so a body split over lines such as "[" and "{...}]" is
		 * joined into "[{...}]", which JSON parsing still accepts; the reader uses the platform
		 * default charset.
		 */
		private String convertInputStreamToString(InputStream inputStream) throws IOException{
	        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
	        String result = "";
	        String line = "";
	        while((line = bufferedReader.readLine()) != null)
	            result += line;
	        inputStream.close();
	        return result;

	    }
			
		@Override
		public void onDestroyView() {
			// Stops a pending GCM server registration, then unregisters the receiver; a failure
			// such as an unregistered receiver is logged and teardown continues.
			if (mRegisterTask != null) {
				 mRegisterTask.cancel(true);
				 }			
			try {
				 getActivity().unregisterReceiver(mHandleMessageReceiver);
				 GCMRegistrar.onDestroy(getActivity());
				 } catch (Exception e) {
				 Log.e("UnRegister Receiver Error", "> " + e.getMessage());
				 }

			super.onDestroyView();
		}
		
		//Method to nullify the objects
		private void nullObjects() {
			// Drops references to views, dialogs, the adapter and the database helper so the
			// screen can be collected after it is replaced; called just before each switch away
			// from this screen.
			if(mImageViewMenu!=null)
				mImageViewMenu=null;
			if(mImageViewLogo!=null)
				mImageViewLogo=null;
			if(mImageViewBreaker!=null)
				mImageViewBreaker=null;
			if(mImageViewAdd!=null)
				mImageViewAdd=null;
			if(get!=null)
				get=null;
			if(mTextViewName!=null)
				mTextViewName=null;
			if(chatText!=null)
				chatText=null;
			if(mSendBtn!=null)
				mSendBtn=null;	
		   if(mNudgeBtn!=null)
				mNudgeBtn=null;
			if(list!=null)
				list=null;
			if(icon!=null)
				icon=null;
			adp.nullObjects();
			if(adp!=null)
				adp=null;
			if(progressDialog!=null)
				progressDialog=null;		
			if(builder!=null)
				builder=null;
			if(mRegisterTask!=null)
				mRegisterTask=null;
			if(mTextView!=null)
				mTextView=null;
			if(tf1!=null)
			    tf1=null; 
			if(item!=null)
				item=null;
			if(sqlitemessage!=null)
				sqlitemessage=null;
			if(root!=null)
				root=null;
		}
		
		/**
		 * Routes the send button to sendMessage.
		 */
		private class SendMesageOnClick implements OnClickListener {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		}
		
}
