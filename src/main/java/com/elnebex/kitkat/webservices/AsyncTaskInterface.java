/*
 * Callbacks AsyncTaskClass drives: start and end on the UI thread, the request itself on a worker
 * thread.
 */
package com.elnebex.kitkat.webservices;

import java.util.List;

import org.apache.http.NameValuePair;

public interface AsyncTaskInterface {
	public void startProcess();
	public Integer processGoingOn(String url,List<NameValuePair> nvps) throws Exception;
	public Integer endProcess(int result);
}
