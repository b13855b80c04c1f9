/*
 * Runs processGoingOn(url) on a worker thread between startProcess and endProcess, which run on
 * the UI thread. endProcess receives 10 if processGoingOn returned normally and 11 if it threw.
 * The Integer that processGoingOn returns is ignored.
 */
package com.elnebex.kitkat.webservices;

import android.os.AsyncTask;

public class AsyncTaskGetMethod extends AsyncTask<Void, Void, Integer> {

	private AsyncTaskInterfaceGetMethiod mAsyntaskInterface = null;
	private final int sSsuccess = 10;
	private final int sUnsuccess = 11;
	private String mUrl = null;
	
	public AsyncTaskGetMethod(AsyncTaskInterfaceGetMethiod asyntaskInterface, String url) {
		mAsyntaskInterface = asyntaskInterface;
		mUrl = url;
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
			mAsyntaskInterface.processGoingOn(mUrl);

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
