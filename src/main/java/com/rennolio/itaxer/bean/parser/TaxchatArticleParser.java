/*
 * Maps a JSON array of articles, in order, to TaxchatArticleBean objects. It copies the text
 * fields, the link and image URLs, and the creation time as a long.
 */
package com.rennolio.itaxer.bean.parser;

import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.bean.TaxchatArticleBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxchatArticleParser extends JsonParser<TaxchatArticleBean> {

	@Override
	public List<TaxchatArticleBean> listBuilder(JSONArray jsonArray)
			throws AppException {
		List<TaxchatArticleBean> list = new ArrayList<TaxchatArticleBean>();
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
	public TaxchatArticleBean builder(JSONObject jsonObject) throws AppException {
		TaxchatArticleBean bean = new TaxchatArticleBean();
		bean.setArticleId(jsonObject.optString("article_id"));
		bean.setTitle(jsonObject.optString("title"));
		bean.setContent(jsonObject.optString("content"));
		// optLong parses numeric strings as well, and a missing or unparsable ctime becomes 0.
		bean.setCtime(jsonObject.optLong("ctime"));
		// praise_count stays text, unlike ctime, so no numeric check is made on it.
		bean.setPraiseCount(jsonObject.optString("praise_count"));
		bean.setUrl(jsonObject.optString("url"));
		bean.setCategoryName(jsonObject.optString("category_name"));
		// The image URL comes from the key img_url.
		bean.setImageUrl(jsonObject.optString("img_url"));
		return bean;
	}

}
