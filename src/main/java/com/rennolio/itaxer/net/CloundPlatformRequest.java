/*
 * Builds signed form POST requests that carry the application's session cookie and returns the
 * reply as a JSONObject. postRequest signs the caller's map and stores it as the form parameters.
 * Volley then calls getHeaders, which attaches the cookie. It parses the reply on its worker
 * thread and passes the reply headers to the application for cookie checking. Finally it hands the
 * parsed object to the listener.
 */
package com.rennolio.itaxer.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.Md5Util;
import com.rennolio.itaxer.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：网络请求（携带会话Cookie）
 */
public class CloundPlatformRequest extends Request<JSONObject> {
	private static final String TAG = "CloundPlatformRequest";
	private Listener<JSONObject> mListener; 
	private Map<String, String> mMap;
	/**
	 * The application singleton is fetched when the request is built. It holds the session cookie
	 * that getHeaders adds and parseNetworkResponse checks.
	 */
	private EtaxApplication app = EtaxApplication.getInstance();

	private CloundPlatformRequest(int method, String url,
			ErrorListener listener) {
		super(method, url, listener);
	}

	public static CloundPlatformRequest postRequest(String url,
			Listener<JSONObject> listener, ErrorListener errorListener,
			Map<String, String> map) {
		// The signature is the MD5 of the converted parameters followed by CLIENT_SECRET, taken
		// before "sig" is added. The map must be non-null and mutable, since "sig" is written into
		// the caller's own map, which then becomes the form body.
		CloundPlatformRequest request = new CloundPlatformRequest(Method.POST,
				url, errorListener);
		request.mListener = listener;
		String encodekey = URLs.CLIENT_SECRET;
		String str = StringUtil.convertEncodeMapKeyValue(map);
		String sig = str + encodekey;
		sig = Md5Util.getMD5Str(sig);
		map.put("sig", sig);
		request.mMap = map;
		Logger.d(TAG, "post request url:" + url);
		return request;
	}


	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mMap;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = super.getHeaders();
		// Volley's default header map is an immutable empty map, so it is replaced with a HashMap
		// before any put, which would otherwise throw.
		if (headers == null || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		app.addSessionCookie(headers);  
		return headers;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result;
		try {
	        String jsonString = new String(response.data,
	                HttpHeaderParser.parseCharset(response.headers));
	        // This runs before JSON parsing, so cookie headers are checked even when the body
	        // turns out not to be valid JSON.
	        app.checkSessionCookie(response.headers);
	        result = Response.success(new JSONObject(jsonString),
	                HttpHeaderParser.parseCacheHeaders(response));
	    } catch (UnsupportedEncodingException e) {
	        result = Response.error(new ParseError(e));
	    } catch (JSONException je) {
	        result = Response.error(new ParseError(je));
	    }
		return result;
	}

}
