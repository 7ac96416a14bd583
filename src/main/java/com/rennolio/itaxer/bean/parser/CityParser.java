/*
 * Maps a JSON array of city objects, in order, to CityBean instances holding id, name and first
 * letter, all as strings. Any non-object element stops parsing with AppException.
 */
package com.rennolio.itaxer.bean.parser;

import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.bean.CityBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityParser extends JsonParser<CityBean> {
	@Override
	public List<CityBean> listBuilder(JSONArray jsonArray) throws AppException {
		List<CityBean> list = new ArrayList<CityBean>();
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
	public CityBean builder(JSONObject jsonObject) throws AppException {
		CityBean bean = new CityBean();
		bean.setCityId(jsonObject.optString("city_id"));
		// The display name comes from the key name, not city_name.
		bean.setCityName(jsonObject.optString("name"));
		// first_letter is copied unchanged; its length and case are not checked here.
		bean.setFirstLetter(jsonObject.optString("first_letter"));
		return bean;
	}
}
