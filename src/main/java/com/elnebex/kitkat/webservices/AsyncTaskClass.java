/*
 * Runs one request callback off the UI thread and reports whether it threw. onPreExecute calls
 * startProcess on the UI thread, and doInBackground passes the url and pairs to processGoingOn on
 * a worker thread. onPostExecute then hands endProcess 0 if that call returned normally or 1 if it
 * threw.
 */
package com.elnebex.kitkat.webservices;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class AsyncTaskClass extends AsyncTask<Void, Void, Integer> {

	private AsyncTaskInterface mAsyntaskInterface = null;
	private final int sSsuccess = 0;
	private final int sUnsuccess = 1;
	private String mUrl = null;
	/**
	 * Stays an empty list when the url-only constructor is used, so that path never passes null
	 * pairs.
	 */
	List<NameValuePair> nvps = new ArrayList<NameValuePair>();

	public AsyncTaskClass(AsyncTaskInterface asyntaskInterface, String url) {
		mAsyntaskInterface = asyntaskInterface;
		mUrl = url;
	}

	public AsyncTaskClass(AsyncTaskInterface asyntaskInterface, String url,
			List<NameValuePair> nvps) {
		mAsyntaskInterface = asyntaskInterface;
		mUrl = url;
		this.nvps = nvps;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mAsyntaskInterface.startProcess();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Integer status = sSsuccess;

		try {

			// The Integer returned here is ignored; only whether the call throws decides the
			// status.
			mAsyntaskInterface.processGoingOn(mUrl, nvps);

		} catch (Exception e) {
			status = sUnsuccess;
			e.printStackTrace();
		}

		return status;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		mAsyntaskInterface.endProcess(result);
	}
}
