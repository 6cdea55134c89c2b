/*
 * Sends a JSON object as a UTF-8 body in an HTTP POST with Basic authentication, a fixed
 * User-Agent and a JSON content type, and returns the raw response. Each call builds a new
 * DefaultHttpClient, and the caller reads the response entity.
 */
package com.cyrotor.android.lib;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class HTTPPost {
	 /**
	  * These are static, so every later doPost in the process uses whatever values are set here.
	  */
	 public static String serverUser="YOUR_SERVER_USER";
	 public static String serverPwd="YOUR_SERVER_PASSWORD";
	 
	 public static String userAgent="Android-AAM";
	 
	public HttpResponse doPost(String serverUrl, JSONObject c)
			throws ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(serverUrl);
		StringEntity s = new StringEntity(c.toString(), "UTF-8");

		// The encoded result of Utility.Base64 is sent after "Basic " in the Authorization header.
		String encode_authentication = Utility.Base64(serverUser, serverPwd);
		httppost.addHeader("User-Agent", userAgent);
		httppost.addHeader("Authorization", "Basic " + encode_authentication);
		httppost.addHeader("Content-Type", "application/json");

		httppost.setEntity(s);

		HttpResponse response = httpclient.execute(httppost);
		return response;
	}
}
