/*
 * Sends an HTTP request when constructed and keeps the response body, parsed as a JSONObject, for
 * getResponseObject. The constructor picks the request: GET for a url alone, DELETE when a third
 * string is given, a URL-encoded POST for name-value pairs, a multipart POST built from pairs when
 * a boolean is added, or a POST of a ready multipart entity. Caught network, read and parse errors
 * are printed and leave the result null. The requests run synchronously, so construction belongs
 * on a background thread such as an AsyncTask's doInBackground.
 */
package com.elnebex.kitkat.webservices;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * Stays null until a response parses as JSON; getResponseObject returns it as is, so callers
	 * must check for null.
	 */
	private JSONObject mResponseObj = null;
	private Context mContext = null;

	public JSONParser(Activity context, String url) {
		this.mContext = context;
		// retrieveGetStream returns null for any status other than 200 or on an IOException.
		// convertStreamToString turns that null into "", new JSONObject("") throws JSONException,
		// and the result stays null.
		InputStream source = retrieveGetStream(url);
		String responceString = null;
		try {
			responceString = convertStreamToString(source);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (responceString != null) {
			try {
				mResponseObj = new JSONObject(responceString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public JSONParser(Context context, String url ,String delete) {
		this.mContext = context;
		// Same flow as the GET constructor but with an HTTP DELETE, so a non-200 reply also ends
		// with a null result.
		InputStream source = retrieveDeletetStream(url);
		String responceString = null;
		try {
			responceString = convertStreamToString(source);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (responceString != null) {
			try {
				mResponseObj = new JSONObject(responceString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public JSONParser(Context context, String url,
			List<NameValuePair> nvps) {
		this.mContext = context;
		// Sends the pairs as a UTF-8 URL-encoded POST body; see getResponceDataFromUrl.
		getResponceDataFromUrl(url, nvps);
	}

	public JSONParser(Context context, String url,
			List<NameValuePair> nvps,boolean type) {
		this.mContext = context;
		// Sends the pairs as a multipart POST that uploads the files named by file and book
		// entries; see getResponceData.
		getResponceData(url, nvps, type);
	}

	public JSONParser(Context context, String Url, MultipartEntity reqEntity) {
		this.mContext = context;

		String responseString = null;
		// Unlike retrieveStream, this client gets no timeouts and the status code is not checked,
		// so an error reply with a JSON body still parses.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Url);

		httppost.setEntity(reqEntity);
		HttpResponse response = null;

		try {
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// If execute threw, response is null and the result stays null.
		if (response == null)
			return;
		HttpEntity resEntity = response.getEntity();
		try {
			responseString = EntityUtils.toString(resEntity);
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (responseString != null) {
			try {
				mResponseObj = new JSONObject(responseString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void getResponceDataFromUrl(String url, List<NameValuePair> nvps) {
		// retrieveStream does not check the status code, so any reply body is parsed; a failed
		// request gives a null stream, an empty string and a null result.
		InputStream source = retrieveStream(url, nvps);

		String responceString = null;
		try {
			responceString = convertStreamToString(source);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (responceString != null) {
			try {
				mResponseObj = new JSONObject(responceString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void getResponceData(String url, List<NameValuePair> nvps,
			boolean Type) {

		String responseString = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		// count numbers the generated file parts and rises for every file and book path, so file
		// part names can skip numbers. For example, file="a.jpg,b.jpg", book="c.pdf", file="d.jpg"
		// give parts file0, file1, book, file3.
		int count = 0;
		for (int i = 0; i < nvps.size(); i++) {
			if (nvps.get(i).getName().equalsIgnoreCase("file")
					|| nvps.get(i).getName().equalsIgnoreCase("book")) {
				// The value is split on commas, so one entry can name several paths, and a path
				// containing a comma is cut in two.
				String[] paramsa = nvps.get(i).getValue().split(",");
				for (int j = 0; j < paramsa.length; j++) {
					if (nvps.get(i).getName().equalsIgnoreCase("book")) {
						// Every book path is added under the same part name book, so several book
						// files arrive as repeated parts.
						entity.addPart("book", new FileBody(new File(paramsa[j])));
					} else {
						entity.addPart("file" + count, new FileBody(new File(
								paramsa[j])));
					}
					count++;
				}
			} else {
				try {
					// All other pairs become UTF-8 text parts under their own names.
					entity.addPart(nvps.get(i).getName(), new StringBody(nvps
							.get(i).getValue(), Charset.forName("UTF-8")));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		}

		httppost.setEntity(entity);
		HttpResponse response = null;

		try {
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// A failed execute leaves response null and the result null, as in the multipart
		// constructor.
		if (response == null)
			return;
		HttpEntity resEntity = response.getEntity();
		try {
			responseString = EntityUtils.toString(resEntity);
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (responseString != null) {
			try {
				mResponseObj = new JSONObject(responseString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public JSONObject getResponseObject() {
		return mResponseObj;
	}

	// POST
	private InputStream retrieveStream(String url, List<NameValuePair> nvps) {

		HttpParams myParams = new BasicHttpParams();
		// 20000 ms for both connecting and waiting on the socket; only this POST path sets
		// timeouts.
		HttpConnectionParams.setConnectionTimeout(myParams, 20000);
		HttpConnectionParams.setSoTimeout(myParams, 20000);
		HttpClient httpclient = new DefaultHttpClient(myParams);
		InputStream sourceTemp = null;
		try {
			HttpPost httppost = new HttpPost(url.toString());
			// UrlEncodedFormEntity encodes the pairs as application/x-www-form-urlencoded in
			// UTF-8.
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			// The stream is returned unread; convertStreamToString later reads and closes it.
			sourceTemp = entity.getContent();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sourceTemp;
	}

	// GET
	private InputStream retrieveGetStream(String url) {
		InputStream getResponseStream = null;
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(url);
		try {

			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode();
			// Only a 200 reply yields a stream; any other code returns null and leaves the body
			// unread.
			if (statusCode == 200) {
				HttpEntity getResponseEntity = getResponse.getEntity();
				getResponseStream = getResponseEntity.getContent();
			}
		} catch (IOException e) {
			// On an IOException the request is aborted to release the connection, and the method
			// returns null.
			getRequest.abort();
		}
		return getResponseStream;
	}

	//Delete
	private InputStream retrieveDeletetStream(String url) {
		InputStream getResponseStream = null;
		DefaultHttpClient client = new DefaultHttpClient();
		HttpDelete getRequest= new HttpDelete(url);
		try {

			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity getResponseEntity = getResponse.getEntity();
				getResponseStream = getResponseEntity.getContent();
			}
		} catch (IOException e) {
			getRequest.abort();
		}
		return getResponseStream;
	}

	/**
	 * Reads the stream line by line with the platform default charset and ends each line with \n,
	 * so "a\r\nb" becomes "a\nb\n". A null stream gives "". A read error is printed and the text
	 * read so far is returned. A non-null stream is closed in the finally block.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {

		StringBuilder sb = new StringBuilder();
		String line = null;
		if (is != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Executes any request with a fresh client and logs the status line and body under the REST
	 * tag. It returns the body text, or null when there is no entity or execute fails with a
	 * protocol or I/O error.
	 */
	private static String excuteRequest(HttpRequestBase httpget) {
		String result = null;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse response = httpclient.execute(httpget);
			Log.i("REST", response.getStatusLine().toString());
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				try {
					result = convertStreamToString(instream);
					Log.i("REST", result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				instream.close();
			}
		} catch (ClientProtocolException e) {
			Log.w("REST", "" + e.getMessage());
		} catch (IOException e) {
			Log.w("REST", "" + e.getMessage());
		}
		return result;
	}
}
