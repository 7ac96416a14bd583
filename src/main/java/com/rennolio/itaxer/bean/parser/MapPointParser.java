/*
 * Maps a JSON array of map points to MapPoint objects in order. builder copies the name, address,
 * contact details and hours as strings and the coordinates as doubles.
 */
package com.rennolio.itaxer.bean.parser;

import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.bean.MapPointList.MapPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapPointParser extends JsonParser<MapPoint> {

	@Override
	public List<MapPoint> listBuilder(JSONArray jsonArray) throws AppException {
		List<MapPoint> list = new ArrayList<MapPoint>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(builder(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return list;
	}

	@Override
	public MapPoint builder(JSONObject jsonObject) throws AppException {
		MapPoint bean = new MapPoint();
		bean.setTaxName(jsonObject.optString("tax_name"));
		bean.setAddress(jsonObject.optString("address"));
		// optDouble gives NaN, not 0, for a missing or non-numeric latitude or longitude, so
		// callers see NaN coordinates in that case.
		bean.setLatitude(jsonObject.optDouble("latitude"));
		bean.setLongitude(jsonObject.optDouble("longitude"));
		// The phone number comes from the key tel.
		bean.setTelPhone(jsonObject.optString("tel"));
		bean.setWorkTime(jsonObject.optString("work_time"));
		bean.setWeixin(jsonObject.optString("weixin"));
		bean.setWeibo(jsonObject.optString("weibo"));

		return bean;
	}

}
