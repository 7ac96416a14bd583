/*
 * Uploads an optional file together with signed text fields as one multipart POST and parses the
 * JSON reply. The constructor signs the map and fills a MultipartEntityBuilder. addStringBody
 * re-signs and rebuilds the builder whenever a field is added. Volley later calls getBody, which
 * builds the entity and keeps it in httpentity. getBodyContentType then reads the content type,
 * which carries the multipart boundary, from that same entity, so getBody has to run before it.
 */
package com.rennolio.itaxer.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.Md5Util;
import com.rennolio.itaxer.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：文件上传请求（multipart）
 */
public class MultipartRequest extends Request<JSONObject>{
	
	private static final String FILE_PART_NAME = "file";

	private final Listener<JSONObject> mListener;
	private final File mFilePart;
	private final Map<String, String> mMap;
	MultipartEntityBuilder entity = MultipartEntityBuilder.create();
	HttpEntity httpentity;

	public MultipartRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, File file,
			Map<String, String> map) {
		super(Method.POST, url, errorListener);
		// A 35000 ms timeout with one retry and backoff 1, so the single retry waits 35000 + 35000
		// × 1 = 70000 ms.
		setRetryPolicy(new DefaultRetryPolicy(35000, 1, 1f));
		mListener = listener;
		mFilePart = file;
		String str = StringUtil.convertMapKeyValue(map);
		String sig = str+URLs.CLIENT_SECRET;
		sig = Md5Util.getMD5Str(sig);
		map.put("sig", sig);
		mMap = map;
		entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		buildMultipartEntity();
		Logger.d("TAG", "post request url:"+ url);
	}

	public void addStringBody(String param, String value) {
		// The old "sig" is removed first so it does not feed into the new signature, which is then
		// computed over every field including the added one.
		mMap.remove("sig");
		mMap.put(param, value);
		String sig = StringUtil.convertMapKeyValue(mMap)+URLs.CLIENT_SECRET;
		mMap.put("sig", Md5Util.getMD5Str(sig));
		// A fresh builder is needed because parts accumulate in a builder; refilling the old one
		// would send the file and every field twice.
		entity = MultipartEntityBuilder.create();
		entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		buildMultipartEntity();
	}

	private void buildMultipartEntity() {
		// A null file gives a text-only request; otherwise the file part is always named "file"
		// and comes before the text fields.
		if (mFilePart != null) {
			entity.addPart(FILE_PART_NAME, new FileBody(mFilePart));
		}
		for (Map.Entry<String, String> entry : mMap.entrySet()) {
			// Every field, "sig" included, goes as a UTF-8 text/plain part.
			entity.addTextBody(entry.getKey(), entry.getValue(), ContentType.create("text/plain", "UTF-8"));
		}
	}

	@Override
	public String getBodyContentType() {
		return httpentity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			httpentity = entity.build();
			httpentity.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
			// getBody may only throw AuthFailureError, so the write failure is wrapped in one and
			// the request fails.
			throw new AuthFailureError("IOException writing multipart body", e);
		}
		return bos.toByteArray();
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

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}

}
