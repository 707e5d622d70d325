/*
 * Wraps the three remote save calls, createAuth, updateData and getData, as form POSTs through one
 * asynchronous HTTP client. Each public method packs its arguments into request parameters and
 * passes them to post. post reads the configured root on every call, so SNSConfigManager must
 * already hold a context.
 */
package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Sends the remote data calls to the server root in the app's settings (kRemoteDataServerRoot)
 * and hands each reply to its handler as it came.
 */
public class SNSRemoteDataHelper {

	private static SNSRemoteDataHelper gHelper = null;

	/**
	 * One client for the life of the singleton, shared by all three calls.
	 */
	private final AsyncHttpClient client = new AsyncHttpClient();

	public static SNSRemoteDataHelper getHelper(){
		if(gHelper == null){
			gHelper = new SNSRemoteDataHelper();
		}
		return gHelper;
	}

	public void createRemoteDataAuth(String uuid, String type, String password, String key,
			boolean autoCreate, AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("uuid", uuid);
		params.put("type", type);
		params.put("password", password);
		params.put("key", key);
		// The flag goes to the server as "1" or "0".
		params.put("autoCreate", autoCreate ? "1" : "0");
		post("createAuth", params, handler);
	}

	public void updateRemoteData(String token, String data, String secret, int exp, String key,
			AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("data", data);
		params.put("secret", secret);
		// exp is sent as its decimal text, for example 150 as "150".
		params.put("exp", String.valueOf(exp));
		params.put("key", key);
		post("updateData", params, handler);
	}

	public void getRemoteData(String token, String type, String secret, String uuid, String key,
			String version, AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		params.put("secret", secret);
		params.put("uuid", uuid);
		params.put("key", key);
		params.put("version", version);
		post("getData", params, handler);
	}

	// RequestParams leaves out the parameters that are null.
	private void post(String call, RequestParams params, AsyncHttpResponseHandler handler){
		String root = SNSConfigManager.getConfigManager().getSystemInfoValue("kRemoteDataServerRoot");
		// The call name is appended directly to the root, so a root ending in "/" followed by
		// createAuth gives the root then createAuth; the root must carry its own trailing
		// separator.
		client.post(root + call, params, handler);
	}
}
