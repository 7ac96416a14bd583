/*
 * Parses recommendation blocks. listBuilder maps each array element through builder, which reads
 * the block's own article fields and then its nested articles array. articleListBuilder and
 * articleBuilder turn that array into TaxchatArticleBean items. The outer and nested levels use
 * different keys for the same kinds of data.
 */
package com.rennolio.itaxer.bean.parser;

import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.bean.TaxchatArticleBean;
import com.rennolio.itaxer.bean.TaxchatRecommendBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxchatRemmendParser extends JsonParser<TaxchatRecommendBean> {

	@Override
	public List<TaxchatRecommendBean> listBuilder(JSONArray jsonArray)
			throws AppException {
		List<TaxchatRecommendBean> list = new ArrayList<TaxchatRecommendBean>();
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
	public TaxchatRecommendBean builder(JSONObject jsonObject)
			throws AppException {

		// articles must be present as an array; otherwise articleListBuilder throws AppException.
		TaxchatRecommendBean bean = new TaxchatRecommendBean();
		bean.setId(jsonObject.optString("article_id"));
		bean.setImg(jsonObject.optString("img_url"));
		bean.setTitle(jsonObject.optString("title"));
		bean.setContent(jsonObject.optString("content"));
		// ctime is read with optInt, so a missing or non-numeric value becomes 0.
		bean.setTimes(jsonObject.optInt("ctime"));
		bean.setList(articleListBuilder(jsonObject.optJSONArray("articles")));
		return bean;
	}

	private List<TaxchatArticleBean> articleListBuilder(JSONArray jsonArray)
			throws AppException {
		List<TaxchatArticleBean> list = new ArrayList<TaxchatArticleBean>();
		try {
			// Throwing JSONException here sends a missing or non-array articles value through the
			// same catch, so it surfaces as AppException just like a malformed item.
			if (jsonArray == null) throw new JSONException("articles is not an array");
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(articleBuilder(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return list;
	}

	private TaxchatArticleBean articleBuilder(JSONObject jsonObject)
			throws AppException {
		TaxchatArticleBean bean = new TaxchatArticleBean();
		bean.setArticleId(jsonObject.optString("article_id"));
		// Nested articles take their title and link from article_title and article_url, not from
		// title and url.
		bean.setTitle(jsonObject.optString("article_title"));
		bean.setUrl(jsonObject.optString("article_url"));
		return bean;
	}

}
