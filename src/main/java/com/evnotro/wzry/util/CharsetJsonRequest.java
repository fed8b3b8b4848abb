/*
 * Parses the reply as a JSONObject decoded as UTF-8, ignoring any charset in the Content-Type
 * header. It keeps Volley's cache headers so the answer is cached as the server allows.
 */
package com.evnotro.wzry.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * A JsonObjectRequest (GET when body is null) that reads the reply as UTF-8.
 */
public class CharsetJsonRequest extends JsonObjectRequest {

	public CharsetJsonRequest(String url, JSONObject body, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(url, body, listener, errorListener);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The whole body is decoded at once, so a reply of "{}" yields an empty JSONObject and
			// the success listener still runs.
			return Response.success(new JSONObject(new String(response.data, Charset.forName("UTF-8"))),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (JSONException e) {
			// Malformed JSON becomes a ParseError, which Volley hands to the error listener
			// instead of letting the exception escape.
			return Response.error(new ParseError(e));
		}
	}
}
