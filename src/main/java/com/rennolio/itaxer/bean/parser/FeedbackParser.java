/*
 * Converts feedback records from JSON into FeedbackBean objects. listBuilder maps each array
 * element through builder, which takes the text fields with optString and the time and unread flag
 * as ints.
 */
package com.rennolio.itaxer.bean.parser;

import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.bean.FeedbackBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackParser extends JsonParser<FeedbackBean> {

	@Override
	public List<FeedbackBean> listBuilder(JSONArray jsonArray)
			throws AppException {
		List<FeedbackBean> list = new ArrayList<FeedbackBean>();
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

	// {"category_name":"投诉 ","title":"投诉","opinion_content":
	// "接待人态度不好当他太忙了吗？不需要服务了吗？不需要做了吗？","ctime":"1421664426","s_uuid":"q","user_id":"2","opinion_id":"8"}

	@Override
	public FeedbackBean builder(JSONObject jsonObject) throws AppException {
		FeedbackBean bean = new FeedbackBean();
		bean.setId(jsonObject.optString("opinion_id"));
		bean.setCategoryName(jsonObject.optString("category_name"));
		bean.setTitle(jsonObject.optString("title"));
		// optInt also parses numeric strings, so the sample's "1421664426" becomes 1421664426; a
		// missing or non-numeric ctime becomes 0.
		bean.setTime(jsonObject.optInt("ctime"));
		// is_unread is absent from the sample above, and in that case it reads as 0.
		bean.setIsUnread(jsonObject.optInt("is_unread"));
		bean.setContent(jsonObject.optString("opinion_content"));
		bean.setReply(jsonObject.optString("opinion_reply"));

		return bean;
	}

}
