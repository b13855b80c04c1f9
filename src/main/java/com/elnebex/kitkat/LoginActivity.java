/*
 * Signs a user in with Facebook and then on the app server, then opens MainActivity. A login click
 * with the network up records the language and opens a Facebook session. Once the session is open,
 * the /me reply fills userId and userName and starts AsyncTaskClass. Through AsyncTaskInterface,
 * startProcess shows a loading dialog, processGoingOn posts the login and keeps breakerId, and
 * endProcess saves the four values to the "loginData" preferences and moves on, or shows the
 * alert.
 */
package com.elnebex.kitkat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.utils.NetworkUtils;
import com.elnebex.kitkat.webservices.AsyncTaskClass;
import com.elnebex.kitkat.webservices.AsyncTaskInterface;
import com.elnebex.kitkat.webservices.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*
 * Launcher screen: signs in with Facebook, logs the breaker in on the server (act=login), keeps
 * the login data and opens MainActivity.
 */
public class LoginActivity extends Activity implements AsyncTaskInterface {

	private Button mLoginButton;
	private ToggleButton mEnButton;
	private ProgressDialog progressDialog;
	/**
	 * userId and userName come from the Facebook /me reply, language from the toggle at click time
	 * and breakerId from the server reply; endProcess saves all four.
	 */
	private String userName, userId, language, breakerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Only the exact pixel sizes 480x800 and 720x1184 get their own layouts; any other size,
		// including the same screen turned sideways, uses activity_login.
		if (size.x == 480 && size.y == 800) {
			setContentView(R.layout.activity_login480);
		} else if (size.x == 720 && size.y == 1184) {
			setContentView(R.layout.activity_login720);
		} else
			setContentView(R.layout.activity_login);

		mEnButton = (ToggleButton) findViewById(R.id.enButton);
		mLoginButton = (Button) findViewById(R.id.login_button);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					// Checked means English; anything else is Arabic.
					language = mEnButton.isChecked() ? "EN" : "AR";
					// Passing true lets the SDK show its login UI; the callback runs on session
					// state changes, and only an opened session goes on to read the user.
					Session.openActiveSession(LoginActivity.this, true, new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state, Exception exception) {
							if (session.isOpened()) {
								getFacebookUser(session);
							}
						}
					});
				} else {
					showAlert();
				}
			}
		});
	}

	/**
	 * Reads the signed-in Facebook user and then logs the breaker in on the server.
	 */
	private void getFacebookUser(Session session) {
		new Request(session, "/me", null, HttpMethod.GET, new Request.Callback() {
			public void onCompleted(Response response) {
				GraphObject user = response.getGraphObject();
				// A null graph object means the /me call gave no user, so the login stops here
				// with the alert.
				if (user == null) {
					showAlert();
					return;
				}
				// optString gives an empty string rather than throwing when a field is missing, so
				// the server may receive an empty fb_id or name.
				userId = user.getInnerJSONObject().optString("id");
				userName = user.getInnerJSONObject().optString("name");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("fb_id", userId));
				nvps.add(new BasicNameValuePair("name", userName));
				nvps.add(new BasicNameValuePair("language", language));
				new AsyncTaskClass(LoginActivity.this, AppConstant.FBLOGIN, nvps).execute();
			}
		}).executeAsync();
	}

	@Override
	public void startProcess() {
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.str_loading));
	}

	/**
	 * Throws unless the server answers success with a breaker_id, so endProcess gets 1.
	 */
	@Override
	public Integer processGoingOn(String url, List<NameValuePair> nvps) throws Exception {
		JSONObject reply = new JSONParser(this, url, nvps).getResponseObject();
		// getString throws when response or breaker_id is missing, so a malformed reply fails the
		// same way as a refusal.
		if (!reply.getString("response").equals("success")) {
			throw new Exception("login refused");
		}
		breakerId = reply.getString("breaker_id");
		return 0;
	}

	@Override
	public Integer endProcess(int result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// 0 is what processGoingOn returns after a success reply; any other result shows the
		// alert.
		if (result == 0) {
			SharedPreferences.Editor editor = getSharedPreferences("loginData", MODE_PRIVATE).edit();
			editor.putString("uname", userName);
			editor.putString("uid", userId);
			editor.putString("language", language);
			editor.putString("breakIdUser", breakerId);
			// commit writes synchronously, so the values are stored before MainActivity starts.
			editor.commit();
			startActivity(new Intent(this, MainActivity.class));
			// finish removes the login screen, so Back from MainActivity does not return to it.
			finish();
		} else {
			showAlert();
		}
		return result;
	}

	/**
	 * The same status dialog, with the str_ntw message, serves for no network, an empty Facebook
	 * reply and a failed server login; OK only dismisses it.
	 */
	private void showAlert() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(getResources().getString(R.string.str_status));
		alert.setMessage(getResources().getString(R.string.str_ntw));
		alert.setButton(getResources().getString(R.string.str_ok),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alert.show();
	}
}
