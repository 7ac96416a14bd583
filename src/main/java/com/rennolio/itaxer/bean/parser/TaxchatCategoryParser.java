/*
 * Maps a JSON array of chat categories, in array order, to TaxChatCategoryBean objects holding id
 * and title.
 */
package com.rennolio.itaxer.bean.parser;

import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.bean.TaxChatCategoryBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxchatCategoryParser extends JsonParser<TaxChatCategoryBean> {

	@Override
	public List<TaxChatCategoryBean> listBuilder(JSONArray jsonArray) throws AppException {
		List<TaxChatCategoryBean> list = new ArrayList<TaxChatCategoryBean>();
		try {
			// A null array gives an empty list instead of failing on length(); a non-object
			// element still ends in AppException.
			if (jsonArray == null) {
				return list;
			}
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
	public TaxChatCategoryBean builder(JSONObject jsonObject) throws AppException {
		TaxChatCategoryBean bean = new TaxChatCategoryBean();
		// Both keys are read with optString, so missing ones become empty strings.
		bean.setId(jsonObject.optString("id"));
		bean.setTitle(jsonObject.optString("title"));
		return bean;
	}
}
