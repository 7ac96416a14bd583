/*
 * Started service that fetches the message list for one tax id and broadcasts it. onCreate reads
 * the access token and server user id from shared preferences once. Each onStart with a non-null
 * intent reads tax_id and starts a thread that queues a Volley POST to /v2/Tax/get_message_list.
 * When the response code is 0, the items array is parsed into ChatHistoryBean objects and
 * broadcast as GET_REPLY_SUCCESS under reply_message; request errors are only logged. onBind
 * returns null, so the service is started rather than bound.
 */
package com.rennolio.itaxer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.bean.ChatHistoryBean;
import com.rennolio.itaxer.bean.parser.ChatHistoryParser;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReplyPollingService extends Service {
	public static final String ACTION ="com.rennolio.itaxer.service.ReplyPollingService";
	public static final String GET_REPLY_SUCCESS = "com.itaxer.reply.msg";
	private SharedPreferencesUtils spUtils;
	private String token;
	private String userId;
	private String taxId;
	private List<ChatHistoryBean> mHistoryList = new ArrayList<ChatHistoryBean>();
	private EtaxApplication app;
	
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		app = (EtaxApplication) getApplication();
		// Read only at creation, so a token saved later is not seen until the service is created
		// again.
		token = spUtils.getString("userToken");
		userId = spUtils.getString("userServerId");
	}
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent starts no request.
		if (intent != null) {
			taxId = intent.getStringExtra("tax_id");
			PollingThread pt = new PollingThread();
			pt.start();
			
		}
	}
	
	private void getReplyMessage(String taxId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", token);
		map.put("user_id", userId);
		map.put("tax_id", taxId);
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/get_message_list"),
				foreachRequestSuccessListener(), foreachRequestErrorListener(), map);
		RequestManager.addRequest(request);
	}
	
	private Response.Listener<JSONObject> foreachRequestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject jsonObj) {
				// A missing code defaults to -1 and is handled as a failure, so nothing is
				// broadcast.
				int code = jsonObj.optInt("code", -1);
				if (code == 0) {
					ChatHistoryParser parser = new ChatHistoryParser();
					try {
						mHistoryList = parser.listBuilder(jsonObj.optJSONArray("items"));
						Intent intent = new Intent(ReplyPollingService.GET_REPLY_SUCCESS);
						// The cast relies on listBuilder returning an ArrayList whose beans are
						// Parcelable.
						intent.putParcelableArrayListExtra("reply_message", (ArrayList<? extends Parcelable>) mHistoryList);
						sendBroadcast(intent);
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	private Response.ErrorListener foreachRequestErrorListener() {
		return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("error","error");
			}
		};
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	class PollingThread extends Thread {
		/**
		 * Copies taxId when the thread is constructed, so a later onStart that overwrites the
		 * field does not change the id this thread sends.
		 */
		private final String mTaxId = taxId;
		
		@Override
		public void run() {
			getReplyMessage(mTaxId);
		}
	}
}
