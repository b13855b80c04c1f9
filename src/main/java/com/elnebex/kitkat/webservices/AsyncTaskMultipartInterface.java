/*
 * Declares start and end progress callbacks and two request callbacks, one sending name-value
 * pairs and one a prepared multipart entity. Both request callbacks may throw.
 */
package com.elnebex.kitkat.webservices;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

public interface AsyncTaskMultipartInterface {
	public void startProgress();
	public Integer progressGoingOnNameValuePairs(String url,List<NameValuePair> nvps) throws Exception;
	public Integer progressGoingOnMultipart(String url,MultipartEntity reqEntity) throws Exception;
	public Integer endProgress(int result);
}
