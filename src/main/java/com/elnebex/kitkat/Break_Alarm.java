/*
 * Shows a screen for setting break alarms: a 12-hour clock picker, a name field with saved
 * suggestions, a tone picker and the list of alarms already set. All of it is backed by one
 * SQLitealarmbreaker helper opened in onCreateView. Setting an alarm writes a row to the alarm
 * list and schedules an AlarmReceiver broadcast with AlarmManager whose request code is that row's
 * id, so a later swipe on the row can cancel the broadcast by the same id and delete the row. The
 * arrays breakerType, time, toggleStatus and alarmId are parallel copies of the alarm table that
 * feed AlarmAdaptor, and they are reloaded after each insert or delete. Every path that leaves the
 * screen calls nullObjects first, which closes the database and drops the view references.
 */
package com.elnebex.kitkat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnebex.kitkat.adapter.AlarmAdaptor;
import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.FileAttachPopUpUtils;
import com.elnebex.kitkat.utils.SQLitealarmbreaker;

import java.util.Calendar;
import java.util.TimeZone;

public class Break_Alarm extends Fragment implements View.OnClickListener{
	private AutoCompleteTextView autoComplete = null;
	/**
	 * Image path that onResume checks; when it is non-empty the screen is swapped for
	 * BreakerCamera with that path. Being static, its value outlives this fragment instance.
	 */
	public static String ProfilePhotoPath="";
	private SQLitealarmbreaker sqlliteAlarmBreaker;
	private EditText  hourTxtView,minTxtView,ampmTxtView,alarmTonesTxtView;
	private Button favButton,hourUpButton,hourDownButton,minUpButton,minDownButton,ampmUpButton,ampmDownButton,setAlarmButton;
	private ImageView mImageViewMenu,mImageViewLogo,mImageViewAdd;
	ListView list;
	public Uri alarmTone;
	private Typeface tf,item;
	View root;
	private int width,height;
	/**
	 * Saved breaker names offered as suggestions by autoComplete; stays null when the table has no
	 * rows at creation time.
	 */
	private String breakers[];
	private AlarmAdaptor adt;
	/**
	 * Parallel arrays read from the alarm table: index i of each, together with alarmId[i],
	 * describes the same list row, and AlarmAdaptor and deleteRow rely on them staying aligned.
	 */
	private String breakerType[],time[],toggleStatus[];
	private int alarmId[];
	/**
	 * Id for the next alarm row, also used as its PendingIntent request code; after each load it
	 * is one more than alarmId[0], and 0 when the list is empty.
	 */
	int alarmListIdx=0;
	/**
	 * Bounds for the hour and minute fields; the arrow buttons wrap around at these values.
	 */
	final int MIN_HOUR=1;
	final int MAX_HOUR=12;
	final int MIN_MIN=0;
	final int MAX_MIN=59;
	final String AM="AM";
	final String PM="PM";
	/**
	 * Language code from prefs; EN opens the drawer from the start edge, and any other value opens
	 * it from the end edge.
	 */
	private String lang="";
	TextView mTextViewAlarm;

	@Override
	public View onCreateView(final LayoutInflater inflater,final ViewGroup container,Bundle savedInstanceState) {
		// Screen size in pixels picks one of three layouts: an exact 480x800 or 720x1184 match
		// gets its own layout, and any other size gets the default one.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		if(root != null){
			root=null;
		}
		if(width ==480  && height == 800){
			root = inflater.inflate(R.layout.alarm_break480, container, false);	
		}else 	if(width ==720  && height == 1184){
			root = inflater.inflate(R.layout.alarm_break_720, container, false);                
		}else{
			root = inflater.inflate(R.layout.alarm_break, container, false);
		}
		// The language is read from prefs only once per instance; a missing one reads as "EN", the
		// login screen's default.
		if(lang=="")
		lang=getActivity().getSharedPreferences("loginData", getActivity().getApplicationContext().MODE_PRIVATE).getString("language","EN");

		// The helper is opened here and closed only in nullObjects, so every method below needs
		// onCreateView to have run first.
		sqlliteAlarmBreaker=new SQLitealarmbreaker(getActivity());
		sqlliteAlarmBreaker.openDB();		
		tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/header.ttf");		
		item = Typeface.createFromAsset(getActivity().getAssets(),"fonts/item.ttf");

		widgetInitialization();	
		// Suggestions start after one typed character; with no saved breakers the field has no
		// adapter until the favourite button adds one.
		if(sqlliteAlarmBreaker.getRowCnt()>0)
		{
			breakers=sqlliteAlarmBreaker.getAllBreakers();		
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, breakers);
			autoComplete.setAdapter(adapter);
			autoComplete.setThreshold(1);
		}
		// Both calls need widgetInitialization to have found the picker fields and the list.
		updateData();
		updateDb();
		root.setFocusableInTouchMode(true);
		root.requestFocus();
		root.setOnKeyListener( new View.OnKeyListener()
		{        
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				boolean flag=false;
				// Only ACTION_UP navigates, but both the down and up events of the back key are
				// consumed so the activity does not also handle them. While BackKeyPressed is
				// true, a back key is passed on instead.
				if( keyCode == KeyEvent.KEYCODE_BACK && !AppConstant.BackKeyPressed)
				{ 
					switch( event.getAction() ){
					case KeyEvent.ACTION_UP:
						AppConstant.BackKeyPressed=true;
						// nullObjects runs before the replace, so this fragment's fields are null
						// from here on.
						nullObjects();
						BottomFragment gal = new BottomFragment();
						getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, gal)
						.addToBackStack("my_fragment").commit(); //Updating the layout with a tag so that it can be popped back using this "my_fragment" tag.
						AppConstant.BackKeyPressed=false;
						break;
					}
					flag=true;//true to consume the event, false not to
				} 
				return(flag);
			}
		});

		return root;
	}

	/**
	 * Loads the alarm table into the parallel arrays and the list, and wires the swipe-to-delete
	 * handlers; with no alarm rows the list gets no adapter and no handlers.
	 */
	private void updateDb() {
		if(sqlliteAlarmBreaker!=null){     			
			System.out.println("sqlliteAlarmBreaker.getNumOfAlarmListCnt( = "+sqlliteAlarmBreaker.getNumOfAlarmListCnt());

			if(sqlliteAlarmBreaker.getNumOfAlarmListCnt()>0)
			{
				breakerType=sqlliteAlarmBreaker.getAllBreakertype();
				time=sqlliteAlarmBreaker.getAllBreakerTime();
				toggleStatus=sqlliteAlarmBreaker.getAllBreakerStatus();
				alarmId=sqlliteAlarmBreaker.getIdx();	
				// Example: if getIdx returns {7, 3}, the next alarm gets id 8.
				alarmListIdx=alarmId[0]+1;
				System.out.println("len = "+sqlliteAlarmBreaker.getNumOfAlarmListCnt());
				adt=new AlarmAdaptor(getActivity(),breakerType,time,toggleStatus,alarmId);
				list.setAdapter(adt);
				adt.notifyDataSetChanged();
				// A row is deleted only when the touch that produced the click was a horizontal
				// swipe; a plain tap does nothing. The swipe state comes from the shared
				// mSwipeDetected field that SwipeDetector writes.
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
						System.out.println("Pos = "+position);
						if((mSwipeDetected == Action.LR) || (mSwipeDetected == Action.RL)){									    		    		 
							deleteRow(position);
						}
					}
				});
				list.setOnTouchListener(new SwipeDetector());        				

			}
		}   
	}

	/**
	 * Fills the picker with the current local time. Calendar.HOUR is the 0-11 hour of the 12-hour
	 * clock, padded to two digits, so 9:05 PM gives 09, 05 and PM.
	 */
	private void updateData() {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		int hour = cal.get(Calendar.HOUR);
		int minute =  cal.get(Calendar.MINUTE);
		int am_pm = cal.get(Calendar.AM_PM);
		String hourtxt=""+hour;
		String mintxt=""+minute;

		if(hour<10)
		{
			hourtxt="0"+hour;
		}
		if(minute<10)
		{
			mintxt="0"+minute;
		}		
		String am_pm_txt;
		if(am_pm == Calendar.AM){
			am_pm_txt = AM;
		}else{
			am_pm_txt = PM;
		}
		hourTxtView.setText(hourtxt);
		minTxtView.setText(mintxt);


		ampmTxtView.setText(am_pm_txt);
	}

	/**
	 * Last gesture seen by SwipeDetector and read by the list's item click handler; reset to None
	 * on each new touch.
	 */
	private Action mSwipeDetected = Action.None;

	public enum Action {
		LR, // Left to Right
		RL, // Right to Left
		TB, // Top to bottom
		BT, // Bottom to Top
		None // when no action was detected
	}

	/**
	 * Classifies a touch on the list by how far it has moved from the down point; more than
	 * MIN_DISTANCE pixels on an axis counts as a swipe.
	 */
	public class SwipeDetector implements View.OnTouchListener {

		private static final int MIN_DISTANCE = 100;
		private static final String logTag = "SwipeDetector";
		private float downX, downY, upX, upY;

		public boolean swipeDetected() {
			return mSwipeDetected != Action.None;
		}

		public Action getAction() {
			return mSwipeDetected;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
				mSwipeDetected = Action.None;
				return false; // allow other events like Click to be processed
			}
			case MotionEvent.ACTION_MOVE: {
				upX = event.getX();
				upY = event.getY();

				// Deltas are down minus current, so a finger moving right gives a negative deltaX:
				// down at x=50 and a move to x=200 gives -150, which is past 100, so LR.
				// Horizontal movement is checked first, and vertical movement counts only while
				// the horizontal distance stays within 100 pixels.
				float deltaX = downX - upX;
				float deltaY = downY - upY;

				// horizontal swipe detection
				if (Math.abs(deltaX) > MIN_DISTANCE) {
					// left or right
					if (deltaX < 0) {
						// Returning true consumes the move, so the list does not scroll during a
						// horizontal swipe.
						mSwipeDetected = Action.LR;
						return true;
					}
					if (deltaX > 0) {
						mSwipeDetected = Action.RL;
						return true;
					}
				} else

					// vertical swipe detection 
					if (Math.abs(deltaY) > MIN_DISTANCE){
						// top or down
						if (deltaY < 0) {
							// Vertical swipes are recorded but not consumed, which leaves
							// scrolling to the list.
							mSwipeDetected = Action.TB;
							return false;
						}
						if (deltaY > 0) { 
							mSwipeDetected = Action.BT;
							return false; 
						}
					}
				return false; // no swipe horizontally and no swipe vertically
			}
			}
			return false;
		}
	}

	/**
	 * Finds every view in root, sends the arrow, set, menu, logo and add clicks to onClick, and
	 * applies the two fonts; it must run after root is inflated and the typefaces are loaded.
	 */
	private void widgetInitialization() {
		autoComplete=(AutoCompleteTextView)root.findViewById(R.id.autoCompleteTextView1);
		favButton=(Button)root.findViewById(R.id.favBtn);
		hourUpButton=(Button)root.findViewById(R.id.hour_btn_up);
		hourDownButton=(Button)root.findViewById(R.id.hour_btn_down);
		minUpButton=(Button)root.findViewById(R.id.min_btn_up);
		minDownButton=(Button)root.findViewById(R.id.min_btn_down);
		ampmUpButton=(Button)root.findViewById(R.id.am_pm_btn_up);
		ampmDownButton=(Button)root.findViewById(R.id.am_pm_btn_down);
		setAlarmButton=(Button)root.findViewById(R.id.setAlarm);
		hourTxtView=(EditText)root.findViewById(R.id.hour_edit_txt);
		minTxtView=(EditText)root.findViewById(R.id.min_edit_txt);
		ampmTxtView=(EditText)root.findViewById(R.id.am_pm);
		alarmTonesTxtView=(EditText)root.findViewById(R.id.alarm_tones);
		mImageViewMenu=(ImageView)root.findViewById(R.id.imageViewPopup);
		mImageViewLogo=(ImageView)root.findViewById(R.id.imageViewMain);
		mImageViewAdd=(ImageView)root.findViewById(R.id.imageViewCapture);
		mTextViewAlarm=(TextView)root.findViewById(R.id.textView1);
		list=(ListView)root.findViewById(R.id.alarmList);
		hourUpButton.setOnClickListener(this);
		hourDownButton.setOnClickListener(this);
		minUpButton.setOnClickListener(this);
		minDownButton.setOnClickListener(this);
		ampmUpButton.setOnClickListener(this);
		ampmDownButton.setOnClickListener(this);
		setAlarmButton.setOnClickListener(this);
		mImageViewMenu.setOnClickListener(this);
		mImageViewLogo.setOnClickListener(this);
		mImageViewAdd.setOnClickListener(this);	

		autoComplete.setTypeface(item);
		hourTxtView.setTypeface(item);
		minTxtView.setTypeface(item);
		ampmTxtView.setTypeface(item);
		alarmTonesTxtView.setTypeface(item);
		mTextViewAlarm.setTypeface(tf);


		// Any edit sets the star back to ic_star, so ic_star1 shows only until the text changes
		// after a save.
		autoComplete.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				favButton.setBackgroundResource(R.drawable.ic_star);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The picker result comes back to onActivityResult under request code 1.
		alarmTonesTxtView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				startActivityForResult(intent,1);
			}
		});

		// Saves the typed name as a breaker unless a saved one matches it after trimming both;
		// blank text does nothing. The suggestion adapter is rebuilt from the table after an
		// insert, and the star switches to ic_star1 whether or not a row was added.
		favButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				boolean isExist=false;
				if(!autoComplete.getText().toString().trim().equals("")){
					if(sqlliteAlarmBreaker.getRowCnt()>0)
					{
						for(int i=0;i<breakers.length;i++)
						{
							if(breakers[i].trim().equals(autoComplete.getText().toString().trim())){
								isExist=true;
							}
						}		


					}
					if(!isExist){
						sqlliteAlarmBreaker.insertBreaker(autoComplete.getText().toString());
						breakers=sqlliteAlarmBreaker.getAllBreakers();		
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, breakers);
						autoComplete.setAdapter(adapter);
						autoComplete.setThreshold(1);
					}
					favButton.setBackgroundResource(R.drawable.ic_star1);
				}
			}
		});


	}

	/**
	 * Dispatches clicks by view id for the views registered in widgetInitialization.
	 */
	@Override
	public void onClick(View v) {
		int val;
		switch(v.getId()){		
		case R.id.imageViewCapture:	


			// Opens FileAttachPopUpUtils as a separate activity; this fragment stays in place.
			Intent intentt = new Intent(getActivity(),	FileAttachPopUpUtils.class);
			startActivity(intentt);
			break;
		case R.id.imageViewMain:
			nullObjects();
			// Unlike the back key path, this replace is not added to the back stack.
			BottomFragment kitkat=    new BottomFragment();
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, kitkat).commit();
			break;

		case R.id.imageViewPopup:

			if(lang.equalsIgnoreCase("EN")){
				MainActivity.mDrawerLayout.openDrawer(Gravity.START);
			}else{
				MainActivity.mDrawerLayout.openDrawer(Gravity.END);
			}
			break;

		// This button lowers the minute by one and wraps from 00 to 59: 05 gives 04, and 00 gives
		// 59. An empty field becomes 00, and values below 10 are padded to two digits.
		case R.id.min_btn_up:
			if(minTxtView.getText().toString().equalsIgnoreCase(""))
			{
				minTxtView.setText("00");
			}else{
				val=Integer.parseInt(minTxtView.getText().toString());
				if(val>MIN_MIN)
				{
					val=val-1;
					String hourtxt=""+val;
					if(val<10)
					{
						hourtxt="0"+val;
					}
					minTxtView.setText(hourtxt);
				}else{
					minTxtView.setText(""+MAX_MIN);
				}
				System.out.println("Val = "+val);
			}
			break;
		// Raises the minute, wrapping 59 to 00: 58 gives 59, and 59 gives 00.
		case R.id.min_btn_down:
			if(minTxtView.getText().toString().equalsIgnoreCase(""))
			{
				minTxtView.setText("00");
			}else{
				val=Integer.parseInt(minTxtView.getText().toString());
				if(val<MAX_MIN)
				{
					val=val+1;
					String hourtxt=""+val;
					if(val<10)
					{
						hourtxt="0"+val;
					}
					minTxtView.setText(hourtxt);
				}else{
					minTxtView.setText("00");
				}
				System.out.println("Val = "+val);
			}
			break;
		// Lowers the hour within 1 to 12: 02 gives 01, and 01 gives 12; an empty field becomes 01.
		case R.id.hour_btn_up:
			if(hourTxtView.getText().toString().equalsIgnoreCase(""))
			{
				hourTxtView.setText("01");
			}else{
				val=Integer.parseInt(hourTxtView.getText().toString());
				if(val>MIN_HOUR)
				{
					val=val-1;
					String hourtxt=""+val;
					if(val<10)
					{
						hourtxt="0"+val;
					}
					hourTxtView.setText(hourtxt);
				}else{
					hourTxtView.setText(""+MAX_HOUR);
				}
				System.out.println("Val = "+val);
			}
			break;
		// Raises the hour: 11 gives 12, and 12 gives 01.
		case R.id.hour_btn_down:
			if(hourTxtView.getText().toString().equalsIgnoreCase(""))
			{
				hourTxtView.setText("01");
			}else{
				val=Integer.parseInt(hourTxtView.getText().toString());
				if(val<MAX_HOUR)
				{
					val=val+1;
					String hourtxt=""+val;
					if(val<10)
					{
						hourtxt="0"+val;
					}
					hourTxtView.setText(hourtxt);
				}else{
					hourTxtView.setText("01");
				}
				System.out.println("Val = "+val);
			}
			break;
		// Both buttons toggle the same way: AM in any case becomes PM, and any other text,
		// including empty, becomes AM.
		case R.id.am_pm_btn_up:
		case R.id.am_pm_btn_down:
			String ampm=ampmTxtView.getText().toString().trim();
			System.out.println("ampm = "+ampm);
			if(ampm.equalsIgnoreCase(AM))
			{
				ampmTxtView.setText(PM);
			}else{
				ampmTxtView.setText(AM);
			}
			break;
		// On success the screen returns to BottomFragment; a time already past today shows a toast
		// and keeps the picker open.
		case R.id.setAlarm:
			boolean status=shuduleAlarm();//scheduling Alarm by time
			if(status){
				nullObjects();
				BottomFragment ba=    new BottomFragment();
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, ba).commit();
			}else{
				Toast.makeText(getActivity(), "Time up cannot shedule on today", Toast.LENGTH_LONG).show();
			}
			break;
		}


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case(1):{
			if(resultCode == getActivity().RESULT_OK){
				// Request code 1 is the ringtone picker started from the tone field; the picked
				// URI arrives in EXTRA_RINGTONE_PICKED_URI, null when the user picks silent.
				alarmTone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				System.out.println("alarmTone = "+alarmTone);
				Ringtone ringTone = RingtoneManager.getRingtone(getActivity(), alarmTone);				
				// Silent gives no ringtone to name.
				if(ringTone != null)
					alarmTonesTxtView.setText(ringTone.getTitle(getActivity()));
				// saveURI runs even when the picked tone is silent.
				saveURI(alarmTone);
			}
		}
		break;

		}
	}

	/**
	 * Keeps a single tone row: with none stored it inserts one, and otherwise it overwrites the
	 * existing row keyed by the first value getAllTones returns. The row holds the tone string,
	 * the typed name (or No Message when blank) and alarmListIdx, the id the next alarm will get.
	 */
	public void saveURI(Uri uri){


		System.out.println("uri = "+uri);
		String temp_uri="";
		String temp_message=autoComplete.getText().toString();

		// Silent (a null uri) is stored as "", which the receiver plays as the default sound.
		if(uri != null)
			temp_uri=uri.toString();


		if(temp_message.trim().equalsIgnoreCase(""))
			temp_message="No Message";	

		int cnt=sqlliteAlarmBreaker.getToneCnt();
		System.out.println("cnt B = "+cnt);
		if(cnt==0)
			sqlliteAlarmBreaker.insertTone(temp_uri,temp_message,alarmListIdx);

		else{
			String data[] = sqlliteAlarmBreaker.getAllTones();
			sqlliteAlarmBreaker.updateAlarmTone(temp_uri, temp_message, data[0],alarmListIdx);

		}		


		// Reads back the tone count and stored breaker for logging only; this local breakers
		// shadows the field.
		cnt=sqlliteAlarmBreaker.getToneCnt();
		String breakers[]=sqlliteAlarmBreaker.getToneBreaker();		
		System.out.println("cnt A = "+cnt);
		System.out.println("breakers[0] = "+breakers[0]);
	}

	/**
	 * Turns the picker into a 24-hour time today and schedules it. It returns false without
	 * writing anything when that time is earlier than now, so alarms are set only for later today.
	 */
	private boolean shuduleAlarm() {
		Calendar cal_now = Calendar.getInstance();
		int currHour=cal_now.get(Calendar.HOUR_OF_DAY);
		int currMin= cal_now.get(Calendar.MINUTE);
		int calsec=cal_now.get(Calendar.SECOND);

		System.out.println("currHour = "+currHour);
		System.out.println("currMin = "+currMin);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

		// The fields take no typing (alarm_break layouts): only the clock and the arrow buttons
		// fill them, always with a number.
		int hour=Integer.parseInt(hourTxtView.getText().toString());
		int minute=Integer.parseInt(minTxtView.getText().toString());
		// 12 o'clock is hour 0 of its half of the day
		if(hour==MAX_HOUR)
		{
			hour=0;
		}
		// PM adds 12 after the 12-to-0 step: 12 AM gives 0, 12 PM gives 12, and 03 PM gives 15.
		if(ampmTxtView.getText().toString().trim().equalsIgnoreCase(PM))
		{
			hour=hour+12;
		}

		// Compared with the current 24-hour time: at 15:20, both 15:20 and later pass, while 15:19
		// and 14:59 fail. An equal minute passes, and the seconds copied from now place it at the
		// current second.
		if(hour<currHour)
		{
			return false;
		}else if((hour == currHour) && (minute < currMin))
		{

			return false;

		}
		System.out.println("hour = "+hour);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, calsec);

		String strBreakerType=autoComplete.getText().toString();
		if(strBreakerType.trim().equals(""))
		{
			strBreakerType="No Name";
		}
		System.out.println("alarmListIdx = "+alarmListIdx);
		// The row's id is alarmListIdx, the same number used below as the broadcast's request code
		// and idx extra, which lets cancelAlarm find it later. The time is stored as the picker
		// text, such as 03: 45 PM.
		sqlliteAlarmBreaker.insertAlarmList(strBreakerType, hourTxtView.getText()+": "+minTxtView.getText()+" "+ampmTxtView.getText(),"true",alarmListIdx);

		breakerType=sqlliteAlarmBreaker.getAllBreakertype(); 
		time=sqlliteAlarmBreaker.getAllBreakerTime();
		toggleStatus=sqlliteAlarmBreaker.getAllBreakerStatus();
		alarmId=sqlliteAlarmBreaker.getIdx(); 

		Intent intent = new Intent(getActivity(), AlarmReceiver.class);
		intent.putExtra("idx",alarmListIdx);				 
		// FLAG_CANCEL_CURRENT drops any pending broadcast already holding this request code before
		// creating the new one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), alarmListIdx, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmMgr = (AlarmManager)getActivity().getSystemService(getActivity().ALARM_SERVICE);

		// RTC_WAKEUP uses wall-clock time and wakes the device when it fires.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, (cal.getTimeInMillis()), pendingIntent);

		Toast.makeText(getActivity().getApplicationContext(), "Alarm Scheduled for "+hourTxtView.getText()+": "+minTxtView.getText()+" "+ampmTxtView.getText(),Toast.LENGTH_SHORT).show();

		// The arrays were reloaded after the insert, so the next id comes from the refreshed
		// alarmId.
		alarmListIdx=alarmId[0]+1;
		System.out.println("alarmId = "+alarmId[0])	;		
		adt=new AlarmAdaptor(getActivity(),breakerType,time,toggleStatus,alarmId);
		list.setAdapter(adt);

		adt.notifyDataSetChanged();					
		return true;
	}

	/**
	 * Both the cancel and the row removal read alarmId[pos] before the arrays are reloaded; after
	 * the reload, pos may name a different row. An empty table resets the arrays and sets the next
	 * id to 0.
	 */
	private void deleteRow(int pos) {
		cancelAlarm(pos);
		sqlliteAlarmBreaker.removeAlarmList(alarmId[pos]);
		if(sqlliteAlarmBreaker.getNumOfAlarmListCnt()>0){
			breakerType=sqlliteAlarmBreaker.getAllBreakertype();
			time=sqlliteAlarmBreaker.getAllBreakerTime();
			toggleStatus=sqlliteAlarmBreaker.getAllBreakerStatus();
			alarmId=sqlliteAlarmBreaker.getIdx();
			alarmListIdx=alarmId[0]+1;
		}else{
			breakerType=new String[0];
			time=new String[0];
			toggleStatus=new String[0];
			alarmId=new int[0];
			alarmListIdx=0;
		}
		adt=new AlarmAdaptor(getActivity(),breakerType,time,toggleStatus,alarmId);
		list.setAdapter(adt);
	}

	/**
	 * Rebuilds the broadcast set by shuduleAlarm from the same receiver class and request code.
	 * Extras are not part of PendingIntent matching, so leaving out idx still matches, and
	 * AlarmManager.cancel then drops that alarm.
	 */
	public void cancelAlarm(int pos){
		Intent intent = new Intent(getActivity(), AlarmReceiver.class); //the same as when scheduling
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), alarmId[pos], intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmMgr = (AlarmManager)getActivity().getSystemService(getActivity().ALARM_SERVICE);
		alarmMgr.cancel(pendingIntent);
	}

	/**
	 * Runs on first display too; when ProfilePhotoPath is non-empty, this screen is replaced at
	 * once by BreakerCamera with the path as its img_path argument.
	 */
	@Override
	public void onResume()
	{  // After a pause OR at startup
		super.onResume();
		if(!ProfilePhotoPath.equalsIgnoreCase(""))
		{
			nullObjects();
			BreakerCamera top = new BreakerCamera();
			Bundle args = new Bundle();				
			args.putString("img_path",ProfilePhotoPath);
			top.setArguments(args);
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail, top).commit();
		}			
	}
	/**
	 * Closes the database and clears the views, fonts and adapter this fragment holds, letting
	 * AlarmAdaptor clear its own references first. Callers use it just before replacing the
	 * fragment, because none of the handlers here work once these fields are null.
	 */
	private void nullObjects() {

		if(sqlliteAlarmBreaker != null){
			sqlliteAlarmBreaker.closeDB();
			sqlliteAlarmBreaker = null;
		}
		if(autoComplete != null){
			autoComplete = null;
		}
		if(tf != null){
			tf = null;
		}
		if(item != null){
			item = null;
		}
		if(favButton != null){
			favButton = null;
		}
		if(list != null){
			list = null;
		}
		if(hourUpButton != null){
			hourUpButton = null;
		}
		if(hourDownButton != null){
			hourDownButton = null;
		}
		if(minUpButton != null){
			minUpButton = null;
		}
		if(minDownButton != null){
			minDownButton = null;
		}
		if(ampmUpButton != null){
			ampmUpButton = null;
		}
		if(ampmDownButton != null){
			ampmDownButton = null;
		}
		if(setAlarmButton != null){
			setAlarmButton = null;
		}
		if(mImageViewMenu != null){
			mImageViewMenu = null;
		}
		if(mImageViewLogo != null){
			mImageViewLogo = null;
		}
		if(mImageViewAdd != null){
			mImageViewAdd = null;
		}
		if(hourTxtView != null){
			hourTxtView = null;
		}
		if(minTxtView != null){
			minTxtView = null;
		}
		if(ampmTxtView != null){
			ampmTxtView = null;
		}
		if(alarmTonesTxtView != null){
			alarmTonesTxtView = null;
		}
		if(adt != null){
			adt.nullObjects();
		}
		if(adt != null){
			adt = null;
		}
		if(root != null){
			root = null;
		}
	}




}
