/*
 * Callbacks for AsyncTaskGetMethod: same shape, but the request takes only a url.
 */
package com.elnebex.kitkat.webservices;

public interface AsyncTaskInterfaceGetMethiod {
	public void startProcess();
	public Integer processGoingOn(String url) throws Exception;
	public Integer endProcess(int result);
}
