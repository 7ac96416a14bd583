/*
 * Maps a JSON array of tax objects, in order, to TaxBean instances with id, name and online flag.
 * A non-object element makes listBuilder throw AppException.
 */
package com.rennolio.itaxer.bean.parser;

import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.bean.TaxBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxParser extends JsonParser<TaxBean> {

	@Override
	public List<TaxBean> listBuilder(JSONArray jsonArray) throws AppException {
		List<TaxBean> list = new ArrayList<TaxBean>();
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
	public TaxBean builder(JSONObject jsonObject) throws AppException {
		TaxBean bean = new TaxBean();
		bean.setId(jsonObject.optString("tax_id"));
		bean.setName(jsonObject.optString("tax_name"));
		// is_online is stored in its string form, so a numeric 1 arrives as "1" and a missing key
		// as "".
		bean.setOnline(jsonObject.optString("is_online"));

		return bean;
	}
}
