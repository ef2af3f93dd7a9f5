/*
 * Thin wrappers over the loopj HTTP client. The public get and post methods each build a new
 * AsyncHttpClient for every request. Within this class, the two static clients are reached only
 * through getClient, which chooses between them by whether the calling thread has a Looper.
 */
package com.elvevio.jingin.util;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class HttpAsyncUtil {
	public static AsyncHttpClient syncHttpClient = new SyncHttpClient(); 
	public static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	public static void get(String urlString, RequestParams params,
			JsonHttpResponseHandler res) {
		new AsyncHttpClient().get( urlString, params, res);
	}

	public static void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		new AsyncHttpClient().get(urlString, params, res);
	}

	public static void post(String urlString, RequestParams params,
			JsonHttpResponseHandler res) {
		new AsyncHttpClient().post(urlString, params, res);
	}
	private static AsyncHttpClient getClient() {
        // Threads without a Looper get the sync client,
        // others the async client
        if (Looper.myLooper() == null) 
        {
            // SyncHttpClient runs the request on the calling thread and returns only after the
            // handler has been called.
            return syncHttpClient;            
        }
        else 
        {
        	return asyncHttpClient;
        }
            
    }
}
