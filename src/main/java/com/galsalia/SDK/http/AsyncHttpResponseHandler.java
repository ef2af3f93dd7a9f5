package com.galsalia.SDK.http;

import org.apache.http.Header;

import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 请求回调：onStart、onFinish 与 onSuccess(状态码, 内容)、onFailure(异常, 内容)
 */
public class AsyncHttpResponseHandler extends TextHttpResponseHandler {

	public void onSuccess(int statusCode, String content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		onSuccess(statusCode, responseString);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		onFailure(throwable, responseString);
	}
}
