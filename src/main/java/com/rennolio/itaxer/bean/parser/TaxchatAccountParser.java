/*
 * Builds TaxchatAccountBean objects from JSON and orders them nearest first. When the static list
 * activity has a current position, builder fills each bean and stores its great-circle distance in
 * kilometres to the account's coordinates. listBuilder then sorts by that distance. The distance
 * field is shared across builder calls on one parser instance.
 */
package com.rennolio.itaxer.bean.parser;

import com.baidu.mapapi.model.LatLng;
import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.activity.TaxchatAccountListActivity;
import com.rennolio.itaxer.bean.TaxchatAccountBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxchatAccountParser extends JsonParser<TaxchatAccountBean> {

	private double distance;

	@Override
	public List<TaxchatAccountBean> listBuilder(JSONArray jsonArray) throws AppException {
		List<TaxchatAccountBean> list = new ArrayList<TaxchatAccountBean>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(builder(jsonArray.getJSONObject(i)));
				// The list is sorted again after every add, so it is in ascending distance order
				// at each step and at the end. Collections.sort is stable, so equal distances keep
				// their JSON order.
				Collections.sort(list, disComparator);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return list;
	}

	@Override
	public TaxchatAccountBean builder(JSONObject jsonObject) throws AppException {
		TaxchatAccountBean bean = new TaxchatAccountBean();
		bean.setId(jsonObject.optString("taxchat_id"));
		bean.setName(jsonObject.optString("taxchat_name"));
		bean.setIcon(jsonObject.optString("icon"));
		bean.setFirstLetter(jsonObject.optString("first_letter"));
		bean.setTitle(jsonObject.optString("title"));
		bean.setUnreadCount(jsonObject.optInt("unread_count"));
		// isadded is 0 when the key is absent or not numeric.
		bean.setIsadded(jsonObject.optInt("isadded", 0));
		bean.setLatitude(jsonObject.optDouble("latitude"));
		bean.setLongitude(jsonObject.optDouble("longitude"));
		LatLng targetLatLng = new LatLng(bean.getLatitude(), bean.getLongitude());


		// A new distance is computed only while TaxchatAccountListActivity.activity is set and has
		// a position (a failed fix leaves currentLatLng null).
		if (TaxchatAccountListActivity.activity != null && TaxchatAccountListActivity.activity.currentLatLng != null)
			distance = getDistance(TaxchatAccountListActivity.activity.currentLatLng, targetLatLng);
		// Without a fresh position the bean gets whatever distance the field last held, which is
		// 0.0 on a new parser.
		bean.setDistance(distance);

		if (!jsonObject.isNull("publish_time")) {
			bean.setTime(jsonObject.optString("publish_time"));
		}
		return bean;

	}

	/**
	 * 比较两个点的距离
	 * 
	 * @param l1
	 * @param l2
	 * @return 距离（千米）
	 */
	private double getDistance(LatLng l1, LatLng l2) {
		// 角度转弧度
		double rl1 = 0.017453292519943295 * l1.latitude;
		double rl2 = 0.017453292519943295 * l2.latitude;
		double rg1 = 0.017453292519943295 * l1.longitude;
		double rg2 = 0.017453292519943295 * l2.longitude;
		// This is the spherical law of cosines. For two points one degree of latitude apart on one
		// meridian, the acos term is 0.017453 radians, which gives about 111.19 km.
		double distance = 0;
		// 地球半径 6371 千米
		distance = 6371.0
				* Math.acos(Math.sin(rl1) * Math.sin(rl2) + Math.cos(rl1) * Math.cos(rl2) * Math.cos(rg2 - rg1));
		return distance;
	}

	// 按距离升序排序
	Comparator<TaxchatAccountBean> disComparator = new Comparator<TaxchatAccountBean>() {
		@Override
		public int compare(TaxchatAccountBean m1, TaxchatAccountBean m2) {
			return m1.getDistance() > m2.getDistance() ? 1 : m1.getDistance() < m2.getDistance() ? -1 : 0;
		}
	};

}
