/*
 * Sends a first-layer protocol packet as the body of an HTTP POST and returns the raw response
 * body. The Communicate class in the three-layer library calls it through IhttpPost. The address
 * is either fixed at construction or rebuilt from settings on every send, so changes made in
 * settings take effect on the next request. The failure field is reset on each send and records
 * only I/O errors. Shanghai reads it after an exception to tell network trouble from protocol or
 * format errors.
 */
package com.fenletro.app.zxing.jilin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meltavan.threelayoutprocore.IhttpPost;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.activity.SetUrlActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 查验请求的 HTTP 传输：把第一层协议整包作为请求体 POST 出去（Content-Type:
 * application/octet-stream），HTTP 200 的响应体原样作为响应包返回。
 *
 * 地址默认取自应用的默认 SharedPreferences 中 SetUrlActivity 编辑的三项：
 * server_ip（默认 http://tax-server.example）、server_port（默认 8008）、
 * server_path（默认 /fpcy/fpcyservice），拼成 server_ip + ":" + server_port + server_path；
 * 取不到应用实例时用这三项的默认值。也可以在构造时直接给出完整地址。
 */
public class FpcyHttpPost implements IhttpPost {

	/**
	 * Both values are in milliseconds: 10 s to connect and 20 s to read the reply.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/** 固定地址；为 null 时每次发送前从设置读取 */
	private final String fixedUrl;

	/** 最近一次发送的网络错误（连不上、超时、HTTP 非 200）；成功或尚未发送时为 null */
	private IOException failure = null;

	/** 地址取自应用设置 */
	public FpcyHttpPost() {
		this.fixedUrl = null;
	}

	/** 地址固定为 url */
	public FpcyHttpPost(String url) {
		this.fixedUrl = url;
	}

	/**
	 * @return 最近一次发送的网络错误，没有则为 null
	 */
	public IOException getFailure() {
		return failure;
	}

	/**
	 * @return 本次发送的完整地址
	 */
	public String getUrl() {
		// A fixed URL is used exactly as given, without the trimming, scheme or slash handling
		// below.
		if (fixedUrl != null) {
			return fixedUrl;
		}
		String ip = SetUrlActivity.DEF_SERVER_IP;
		String port = SetUrlActivity.DEF_SERVER_PORT;
		String path = SetUrlActivity.DEF_SERVER_PATH;
		Context context = EtaxApplication.getInstance();
		if (context != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			ip = sp.getString(SetUrlActivity.SYSNAME_SERVERIP, ip);
			port = sp.getString(SetUrlActivity.SYSNAME_SERVERPORT, port);
			path = sp.getString(SetUrlActivity.SYSNAME_SERVERPATH, path);
		}
		ip = ip == null ? "" : ip.trim();
		port = port == null ? "" : port.trim();
		path = path == null ? "" : path.trim();
		// A blank saved IP falls back to the default rather than producing a URL with no host. A
		// blank port is simply left out, along with its colon.
		if (ip.length() == 0) {
			ip = SetUrlActivity.DEF_SERVER_IP;
		}
		// 设置里可以只写主机名
		if (ip.indexOf("://") < 0) {
			ip = "http://" + ip;
		}
		// Trailing slashes are stripped so that the path always supplies the single slash before
		// it.
		while (ip.endsWith("/")) {
			ip = ip.substring(0, ip.length() - 1);
		}
		if (path.length() > 0 && !path.startsWith("/")) {
			path = "/" + path;
		}
		return ip + (port.length() > 0 ? ":" + port : "") + path;
	}

	@Override
	public byte[] PostData(byte[] requestData) throws Exception {
		// Cleared first so that getFailure describes this call, not an earlier one.
		failure = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(getUrl()).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// The body length is known in advance, so it is sent with a Content-Length header
			// instead of being buffered or chunked.
			conn.setFixedLengthStreamingMode(requestData.length);
			OutputStream os = conn.getOutputStream();
			os.write(requestData);
			os.flush();
			os.close();
			int code = conn.getResponseCode();
			// A non-200 status is turned into an IOException so that the catch below records it as
			// a network failure.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("服务器返回HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			// Only IOExceptions are recorded; any other exception propagates with failure left
			// null. The exception is rethrown so the caller also sees it.
			failure = e;
			throw e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
