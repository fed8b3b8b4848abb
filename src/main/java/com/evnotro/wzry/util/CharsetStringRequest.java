/*
 * Hands the body to the listener as a UTF-8 string, whatever charset the server declares.
 */
package com.evnotro.wzry.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;

/**
 * A StringRequest that reads the reply as UTF-8.
 */
public class CharsetStringRequest extends StringRequest {

	public CharsetStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Decoding never fails here, so every reply that reaches parsing succeeds. Bytes that are
		// not valid UTF-8 become replacement characters, and Volley's cache headers are kept.
		return Response.success(new String(response.data, Charset.forName("UTF-8")),
				HttpHeaderParser.parseCacheHeaders(response));
	}
}
