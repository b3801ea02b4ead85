package com.h.app.base;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reply handler for the app's server calls. Every reply is one JSON object carrying
 * "success": true|false and "msg"; onSuccess routes it to onSucessTrue or onSucessFalse by that
 * flag. Transport and parse failures still arrive at the library's onFailure methods.
 */
public abstract class YxhdJsonHttpResponse extends JsonHttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		// An empty body parses to null; it is treated as a failed reply with no msg.
		if (response == null) {
			response = new JSONObject();
		}
		if (response.optBoolean("success", false)) {
			onSucessTrue(statusCode, headers, response);
		} else {
			onSucessFalse(statusCode, headers, response);
		}
	}

	public abstract void onSucessTrue(int statusCode, Header[] headers, JSONObject response);

	public abstract void onSucessFalse(int statusCode, Header[] headers, JSONObject response);
}
