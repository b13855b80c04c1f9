/*
 * Holds app-wide values in static fields: the capture-type codes, mutable flags that screens read
 * and write across the app, and the server endpoint URLs. Each endpoint is built from one base
 * host plus a fixed script path and an act value.
 */
package com.elnebex.kitkat.utils;

public class AppConstant {
	
	/**
	 * typeOfCapture takes one of these four codes. EXISTING_IMAGE is also the request code for the
	 * image picker in FileAttachPopUpUtils, so it must stay apart from 1 and 200, the photo and
	 * video request codes there; otherwise a pick result would run the photo or video branch of
	 * onActivityResult.
	 */
	public static final int NONE = -1;
	public static final int IMAGE_CAPTURE = 0;
	public static final int VIDEO_RECORD = 1;
	public static final int EXISTING_IMAGE = 2;
	
	/**
	 * Mutable and shared: starts as NONE and is set by FileAttachPopUpUtils just before it starts
	 * the camera, recorder or picker.
	 */
	public static int typeOfCapture = NONE;
	
	public static boolean BackKeyPressed = false;
	public static String SAVE_ALARM_TONE="saveAlarmTone";
	
	public static String GCM_REG_ID="";
	
	public static boolean MessageScreenOpen = false;
	
	/**
	 * Starts at -1, which matches neither MESSAGE nor NEARBRAKER.
	 */
	public static int fromScreen = -1;
	public static final int MESSAGE = 1;
	public static final int NEARBRAKER = 0;
	
	/**
	 * Every endpoint differs only in the act query parameter. The host comes from the system
	 * property kitkat.api, so a run can point the app at another server.
	 */
	public static final String API = System.getProperty("kitkat.api", "https://www.breaker-api.example");
	/**
	 * These strings are joined once, when the class initializes, so kitkat.api must be set before
	 * AppConstant is first used; changing it later leaves every URL on the earlier host.
	 */
	public static final String FBLOGIN = API + "/eng/siteadmin/api.cgi?act=login";
	public static final String GALLERY = API + "/eng/siteadmin/api.cgi?act=listbreakergallery";
	public static final String CAPTURE_BREAKER = API + "/eng/siteadmin/api.cgi?act=addbreakergallery";
	public static final String CAPTURE_BREAKER1 = API + "/eng/siteadmin/api.cgi?act=addbreakervideo";
	public static final String DELETE_GALLERY_IMAGE = API + "/eng/siteadmin/api.cgi?act=deletegalleryimage";
	public static final String BREAKER_NEAR_YOU = API + "/eng/siteadmin/api.cgi?act=nearbybreakers";
	public static final String TOP_BREAKER_OF_WEEK = API + "/eng/siteadmin/api.cgi?act=topbreakers";
	public static final String UPDATE_PROFILE = API + "/eng/siteadmin/api.cgi?act=updatebreaker";
	public static final String GET_BREAKER = API + "/eng/siteadmin/api.cgi?act=breakertypes";
	public static final String SUBMIT_BREAKER = API + "/eng/siteadmin/api.cgi?act=addbreak";
	public static final String GETMESSAGES = API + "/eng/siteadmin/api.cgi?act=getmsgall";
	public static final String GETMESSAGECONVERSATION = API + "/eng/siteadmin/api.cgi?act=getconversation";
	public static final String SEND_MESSAGE = API + "/eng/siteadmin/api.cgi?act=addmessage";
	public static final String GETPROFILE = API + "/eng/siteadmin/api.cgi?act=getprofile";
	public static final String LIKE_BREAKER = API + "/eng/siteadmin/api.cgi?act=like";
	public static final String UNLIKE_BREAKER = API + "/eng/siteadmin/api.cgi?act=unlike";
	public static final String ADDNUGDE = API + "/eng/siteadmin/api.cgi?act=addnudge";
	public static final String ADTOKEN = API + "/eng/siteadmin/api.cgi?act=addbreakertoken";
	public static final String UPDATE_LOCATION = API + "/eng/siteadmin/api.cgi?act=updatelocation";

}
