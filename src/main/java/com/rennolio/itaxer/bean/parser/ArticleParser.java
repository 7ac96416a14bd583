/*
 * Turns a JSON array of article objects into ArticleBean instances, in array order: listBuilder
 * hands each element to builder, which copies four string keys into the bean's public fields.
 */
package com.rennolio.itaxer.bean.parser;

import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.bean.ArticleBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleParser extends JsonParser<ArticleBean> {

	@Override
	public List<ArticleBean> listBuilder(JSONArray jsonArray)
			throws AppException {
		List<ArticleBean> list = new ArrayList<ArticleBean>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				// A non-object element makes getJSONObject throw, so the loop stops and the error
				// surfaces as AppException with no partial list.
				list.add(builder(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return list;
	}

	@Override
	public ArticleBean builder(JSONObject jsonObject) throws AppException {
		ArticleBean bean = new ArticleBean();
		bean.articleId = jsonObject.optString("article_id");
		bean.title = jsonObject.optString("title");
		bean.content = jsonObject.optString("content");
		bean.url = jsonObject.optString("url");
		return bean;
	}

}
