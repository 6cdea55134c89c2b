/*
 * Posts JSON requests to the web service and unwraps the JSON reply in several ways. Each service
 * call goes through getResponse, which adds the User-Agent, a Basic authorization header and a
 * UTF-8 JSON body. The header credentials are decrypted when the class loads. The _d wrappers read
 * the reply's "d" value, and the _dWcf ones read the "message" field or a named field. The
 * endpoint methods build a request object and append the operation name to URL. synchronizeUser
 * also caches the login token on success; getBitly instead calls a public link-shortening service
 * with a GET.
 */
package com.cyrotor.android.lib;

import android.content.Context;

import id.co.cyrotor.tools.StringEncryption;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CallJSON {

	/**
	 * Static fields initialise in declaration order, so the encrypted constants below are set
	 * before the decrypted fields that read them.
	 */
	static StringEncryption encrypt = new StringEncryption();
	public static String User = "b1740786f71207d327c42c98497663ab52ce84cdabed3fdcc60f4c0ba963ba51";
	public static String Pwd = "7d1f84b57ec78d9a362b4fe0c65869ae3ecb4de816651a20d9064c1dad58ff07";
	public static String uAgent = "9a826990be388f89e4b2e5caf4b1ed276849d3a076fa21dc02955f736db3ed4c";
	public static String serverUser = encrypt.getDecrypt(User);
	public static String serverPwd = encrypt.getDecrypt(Pwd);
	public static String userAgent = encrypt.getDecrypt(uAgent);

	/**
	 * Base service address, which the awo.service.url system property overrides; each instance has
	 * its own value, replaced by setURL or the String constructor.
	 */
	public String URL = System.getProperty("awo.service.url", "https://mobileapps.example/AAMSProductionV2/aamsservice.svc/"); 
	
	public CallJSON(){}

	public CallJSON(String url){
		this.URL = url;
	}
	
	public String getURL()
	{
		return URL;
	}

	public static CallJSON getInstance(String url){
		return new CallJSON(url);
	}
	
	public static CallJSON getInstance(){
		return new CallJSON();
	}
	public void setURL(String URL)
	{
		this.URL = URL;
	}

	/**
	 * Opens a new DefaultHttpClient on each call; failures are logged and rethrown, and callers
	 * read the entity with EntityUtils.toString.
	 */
	public HttpResponse getResponse(String serviceUrl, JSONObject request) throws Exception {
		StopWatch.AutoStart();
		HttpResponse response = null;
		try{
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(serviceUrl);
			httppost.addHeader("User-Agent", userAgent);
			httppost.addHeader("Authorization", "Basic "+ Utility.Base64(serverUser, serverPwd));
			httppost.addHeader("Content-Type", "application/json");
			httppost.setEntity(new StringEntity(request.toString(), "UTF-8"));
			response = httpclient.execute(httppost);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return response;
	}

	public String getResponseAsStringAfter_d(String serviceUrl, JSONObject request)	throws Exception {
		String temp;
		HttpResponse _response; _response = getResponse(serviceUrl, request);
		temp = EntityUtils.toString(_response.getEntity());
		JSONObject obj = new JSONObject(temp);
		// A JSON null in d reads as the string "null" and becomes a Java null; a missing d key
		// makes getString throw JSONException.
		return obj.getString("d").equals("null") ? null : obj.getString("d");
	}

	public String getResponseAsStringAfter_dWcf(String serviceUrl, JSONObject request) throws Exception {
		String temp;
		CallJSON ws = new CallJSON();
		// The fresh instance only carries the transport; serviceUrl is already complete, so that
		// instance's URL is never consulted.
		HttpResponse _response; _response = ws.getResponse(serviceUrl, request);
		temp = EntityUtils.toString(_response.getEntity());
		JSONObject obj = new JSONObject(temp);				
		return obj.getString("message");
	}
	
	public JSONObject getResponseAsObjectNoCollAfter_dWcf(String serviceUrl, JSONObject request) throws Exception{
		String temp;
		CallJSON ws = new CallJSON();
		HttpResponse _response; _response = ws.getResponse(serviceUrl, request);
		temp = EntityUtils.toString(_response.getEntity());
		JSONObject obj = new JSONObject(temp);
		return obj;
	}
	
	public JSONObject getResponseAsObjectAfter_dWcf(String serviceUrl, JSONObject request, String jsonObjResName) throws Exception{
		String temp;
		CallJSON ws = new CallJSON();
		HttpResponse _response; _response = ws.getResponse(serviceUrl, request);
		temp = EntityUtils.toString(_response.getEntity());
		JSONObject obj = new JSONObject(temp);
		// For example, a reply of {"message":"Success","car":{...}} with jsonObjResName "car"
		// returns the car object. A "Failed" reply returns the whole object so its other fields
		// stay readable, and any other message returns null.
		return obj.getString("message").equalsIgnoreCase("Success")? obj.getJSONObject(jsonObjResName):obj.getString("message").equalsIgnoreCase("Failed")?obj:null;
	}
	
	public JSONObject getResponseAsObjAfter_dWcf(String serviceUrl, JSONObject request) throws Exception {
		String temp;
		CallJSON ws = new CallJSON();
		HttpResponse _response; _response = ws.getResponse(serviceUrl, request);
		temp = EntityUtils.toString(_response.getEntity());
		JSONObject obj = new JSONObject(temp);
		return obj;
	}

	public JSONObject getResponseAsObjectAfter_d(String serviceUrl , JSONObject request) throws Exception {
			String temp;
			HttpResponse _response; _response = getResponse(serviceUrl, request);
			temp = EntityUtils.toString(_response.getEntity());
			JSONObject obj = new JSONObject(temp);
			return obj.getString("d").equals("null") ? null : obj.getJSONObject("d");
	}

	public JSONArray getResponseAsArrayAfter_d(String serviceUrl, JSONObject	request) throws Exception {
		String temp;
		HttpResponse _response; _response = getResponse(serviceUrl, request);
		temp = EntityUtils.toString(_response.getEntity());
		JSONObject obj = new JSONObject(temp);
		return obj.getString("d").equals("null") ? null : obj.getJSONArray("d");
	}

	public JSONArray getResponseAsArrayAfter_dWcf(String serviceUrl, JSONObject request , String jsonObjName) throws Exception {
		String temp;
		HttpResponse _response; _response = getResponse(serviceUrl, request);
		temp = EntityUtils.toString(_response.getEntity());
		JSONObject obj = new JSONObject(temp);
		JSONArray objbrand = new JSONArray();
		// A JSON null under the named field yields an empty array instead of null, so callers can
		// iterate without a null check.
		if(!obj.getString(jsonObjName).equals("null")){
			objbrand = obj.getJSONArray(jsonObjName);
		}
		return objbrand;
	}

	/**
	 * Each endpoint helper returns Object, but the value has the type of its wrapper: a JSONObject
	 * here and from getBrandListAwo, a JSONArray from getBrandList, and the whole reply from
	 * getModelList.
	 */
	public Object getNewsAllByBrandId(String lastSynchronizeDate, String brandId) throws Exception {
		JSONObject _request = new JSONObject();
		_request.put("lastSynchronizeDate", lastSynchronizeDate);
		_request.put("brandId", brandId);
		return getResponseAsObjectAfter_d(	URL+ "/GetNewsAllbyBrandId", _request);
	}
	
	public Object getBrandList(String isAuto2000) throws Exception {
		JSONObject _request = new JSONObject();
		_request.put("isAuto2000", isAuto2000);
		return getResponseAsArrayAfter_d(URL + "/GetBrandList", _request);

	}
	
	public Object getBrandListAwo(String lastSynchronizeDate) throws Exception {
		JSONObject _request = new JSONObject();
		_request.put("lastSynchronizeDate", lastSynchronizeDate);
		return getResponseAsObjectAfter_d(URL + "/GetBrandListAWO", _request);
	}

	public Object getModelList(String brandId, String lastSynchDate) throws Exception {
		JSONObject _request = new JSONObject();
		_request.put("brandId", brandId);
		_request.put("lastSynchronizeDate", lastSynchDate);
			return getResponseAsObjAfter_dWcf(URL+ "/GetModelListWithCoverFlow", _request);
	}
	
	/**
	 * All three parameters are URL-encoded; the short link comes back only when the reply's
	 * status_code is 200, otherwise null.
	 */
	public static String getBitly(String loginAs, String apiKey, String urlToShorten) throws Exception{
		String url = "http://api.bitly.com/v3/shorten?"
			+ "login=" + URLEncoder.encode(loginAs,"UTF-8")
			+ "&apiKey=" + URLEncoder.encode(apiKey,"UTF-8")
			+ "&longUrl=" + URLEncoder.encode(urlToShorten,"UTF-8")
			+ "&format=json";

		HttpResponse response;
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		response = client.execute(httpget);
		String temp = EntityUtils.toString(response.getEntity());
		JSONObject obj = new JSONObject(temp);
		return obj.getInt("status_code") == 200 ? obj.getJSONObject("data").getString("url") : null;
	}
	public JSONObject synchronizeUser(String email, String password, String s_loggedFlag,Context act) throws Exception { 
		JSONObject response = null;
		try{
		JSONObject request = new JSONObject();
		request.put("email", email);
		// The password is sent only as its MD5 hash.
		request.put("password", Utility.md5(password));
		CallJSON ws = new CallJSON(URL);
		new Utility();
		response = ws.getResponseAsObjectNoCollAfter_dWcf(ws.getURL()+ "/Authenticate", request);
		// Only a Success message stores tokenLogin in the cache; other messages return the reply
		// unchanged for the caller to inspect.
		if(response.getString("message").equalsIgnoreCase("Success")){
			String tokenLogin = response.getString("tokenLogin");
			Utility.setTokenLoginToCache(act, tokenLogin);
		}
		}catch (NullPointerException  npe) {
			npe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return response ;
	}
}
