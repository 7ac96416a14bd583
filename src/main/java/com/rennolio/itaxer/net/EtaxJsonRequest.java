/*
 * Creates signed POST and GET requests that return a JSONObject, without any session cookie. Both
 * factories sign the caller's map in the same way: MD5 of the converted parameters plus
 * CLIENT_SECRET, added as "sig". The POST variant sends the map as form parameters. The GET
 * variant splices the map into the URL and leaves mMap null, so getParams returns null for it.
 * Volley parses the reply on its worker thread and hands the JSONObject to the listener.
 */
package com.rennolio.itaxer.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.Md5Util;
import com.rennolio.itaxer.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：网络请求
 */
public class EtaxJsonRequest extends Request<JSONObject> {
	private static final String TAG = "EtaxJsonRequest";
	private Listener<JSONObject> mListener; //响应回调
	private Map<String, String> mMap;

	private EtaxJsonRequest(int method, String url,
			ErrorListener listener) {
		super(method, url, listener);
	}

	/**
	 * post请求
	 */
	public static EtaxJsonRequest postRequest(String url,
			Listener<JSONObject> listener, ErrorListener errorListener,
			Map<String, String> map) {
		EtaxJsonRequest request = new EtaxJsonRequest(Method.POST, url,
				errorListener);
		// A 35000 ms timeout with zero retries and zero backoff means a POST is attempted once, so
		// a slow submission is not sent again.
		request.setRetryPolicy(new DefaultRetryPolicy(35000, 0, 0f));
		request.mListener = listener;
		String str = StringUtil.convertMapKeyValue(map);
		String sig = str + URLs.CLIENT_SECRET;
		sig = Md5Util.getMD5Str(sig);
		map.put("sig", sig);
		request.mMap = map;
		Logger.d(TAG, "post request url:" + url);
		return request;
	}

	/**
	 * get请求
	 */
	public static EtaxJsonRequest getRequest(String url,
			Listener<JSONObject> listener, ErrorListener errorListener,
			Map<String, String> map) {
		// The signature is computed before the URL is built, so "sig" is already in the map passed
		// to spliceURL. The caller's map is changed in place.
		String str = StringUtil.convertMapKeyValue(map);
		String sig = str + URLs.CLIENT_SECRET;
		sig = Md5Util.getMD5Str(sig);
		map.put("sig", sig);
		String s = StringUtil.spliceURL(url,map);
		// This logs the unsigned base URL, not the spliced URL s that is actually requested.
		Logger.d(TAG, "get request url:" + url);
		// No retry policy is set here, so GET requests keep Volley's default.
		EtaxJsonRequest request = new EtaxJsonRequest(Method.GET,s,errorListener);
		request.mListener = listener;
		return request;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mMap;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A fresh map is built on every call and no cookie is added, unlike the session-carrying
		// request in this package.
		Map<String, String> params = new HashMap<String, String>();
		params.put("Content-Type","application/x-www-form-urlencoded");
		return params;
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
