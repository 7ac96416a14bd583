/*
 * Maps a JSON array of article categories, in order, to TaxchatArticleCategoryBean objects holding
 * id and title as strings. A non-object element stops listBuilder with AppException, and missing
 * keys become empty strings.
 */
package com.rennolio.itaxer.bean.parser;

import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.bean.TaxchatArticleCategoryBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxchatArticleCategoryParser extends JsonParser<TaxchatArticleCategoryBean> {

	@Override
	public List<TaxchatArticleCategoryBean> listBuilder(JSONArray jsonArray) throws AppException {
		List<TaxchatArticleCategoryBean> list = new ArrayList<TaxchatArticleCategoryBean>();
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
	public TaxchatArticleCategoryBean builder(JSONObject jsonObject) throws AppException {
		TaxchatArticleCategoryBean bean = new TaxchatArticleCategoryBean();
		// optString turns a numeric id into its decimal text.
		bean.setId(jsonObject.optString("id"));
		bean.setTitle(jsonObject.optString("title"));
		return bean;
	}

}
