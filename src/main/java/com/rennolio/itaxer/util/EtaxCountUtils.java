package com.rennolio.itaxer.util;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：功能使用次数统计（打开应用、进入各模块时上报一次）
 * 统计项：dakai 打开应用、tongzhi 通知、weizhi 位置、geren 个人中心、zhushou 税务助手、
 * shenbao 申报、shuixin 税信、zixun 小e咨询
 */
public class EtaxCountUtils {

	private static final String TAG = "EtaxCountUtils";

	private final Context mContext;
	private final EtaxApplication mApp;

	public EtaxCountUtils(Context context, EtaxApplication app) {
		this.mContext = context;
		this.mApp = app;
	}

	/**
	 * 上报一次统计，结果不影响界面（失败只记日志）
	 * @param type 统计项
	 */
	public void count(String type) {
		if (mContext == null || mApp == null || !StringUtil.isConnect(mContext)) {
			return;
		}
		SharedPreferencesUtils sp = SharedPreferencesUtils.getSharedPreferencesUtil(mContext);
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("user_id", sp.getString("userServerId"));
		map.put("city_id", sp.getString("city_id"));
		map.put("client_type", "2");
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
				URLs.getURL(mApp.getDomain(), URLs.GET_COUNT_URL),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Logger.d(TAG, "count response:" + response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.d(TAG, "count error:" + error);
					}
				}, map);
		RequestManager.addRequest(request);
	}

}
