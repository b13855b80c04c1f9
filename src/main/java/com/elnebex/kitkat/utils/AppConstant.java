package com.elnebex.kitkat.utils;

/**
 * Shared app-wide state and server endpoints. The mutable statics here are process-global, so
 * every screen reads and writes the same values and they reset only when the process restarts.
 */
public class AppConstant {
	
	/**
	 * NONE means no capture mode has been chosen yet. IMAGE_CAPTURE, VIDEO_RECORD and
	 * EXISTING_IMAGE record which source FileAttachPopUpUtils last launched.
	 */
	public static final int NONE = -1;
	public static final int IMAGE_CAPTURE = 0;
	public static final int VIDEO_RECORD = 1;
	/**
	 * EXISTING_IMAGE doubles as the request code for the gallery picker, so its value must stay
	 * distinct from the other request codes FileAttachPopUpUtils handles.
	 */
	public static final int EXISTING_IMAGE = 2;
	
	/**
	 * Set just before a capture or pick intent starts, so later screens can tell which kind of
	 * media the shared path points at.
	 */
	public static int typeOfCapture = NONE;
	
	public static boolean BackKeyPressed = false;
	public static String SAVE_ALARM_TONE="saveAlarmTone";
	
	public static String GCM_REG_ID="";
	
	public static boolean MessageScreenOpen = false;
	
	/**
	 * Holds MESSAGE or NEARBRAKER, or -1 when neither has been set.
	 */
	public static int fromScreen = -1;
	public static final int MESSAGE = 1;
	public static final int NEARBRAKER = 0;
	
	/**
	 * Every endpoint differs only in the act query parameter. A host change has to be made on each
	 * of these lines.
	 */
	public static final String FBLOGIN = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=login";
	public static final String GALLERY = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=listbreakergallery";
	public static final String CAPTURE_BREAKER = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=addbreakergallery";
	public static final String CAPTURE_BREAKER1 = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=addbreakervideo";
	public static final String DELETE_GALLERY_IMAGE = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=deletegalleryimage";
	public static final String BREAKER_NEAR_YOU = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=nearbybreakers";
	public static final String TOP_BREAKER_OF_WEEK = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=topbreakers";
	public static final String UPDATE_PROFILE = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=updatebreaker";
	public static final String GET_BREAKER = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=breakertypes";
	public static final String SUBMIT_BREAKER = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=addbreak";
	public static final String GETMESSAGES = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=getmsgall";
	public static final String GETMESSAGECONVERSATION = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=getconversation";
	public static final String SEND_MESSAGE = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=addmessage";
	public static final String GETPROFILE = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=getprofile";
	public static final String LIKE_BREAKER = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=like";
	public static final String UNLIKE_BREAKER = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=unlike";
	public static final String ADDNUGDE = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=addnudge";
	public static final String ADTOKEN = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=addbreakertoken";
	public static final String UPDATE_LOCATION = "https://www.breaker-api.example/eng/siteadmin/api.cgi?act=updatelocation";

}
