/*
 * Builds chat history entries from JSON. listBuilder maps each array element through builder,
 * which reads the message fields and then goes down into content_list through contentListBuilder
 * and contentBuilder. Each entry gets its own list of content items. An element that is not a JSON
 * object, at either level, stops parsing with AppException.
 */
package com.rennolio.itaxer.bean.parser;

import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.bean.ChatHistoryBean;
import com.rennolio.itaxer.bean.ChatHistoryBean.ChatContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistoryParser extends JsonParser<ChatHistoryBean> {

	@Override
	public List<ChatHistoryBean> listBuilder(JSONArray jsonArray)
			throws AppException {
		List<ChatHistoryBean> list = new ArrayList<ChatHistoryBean>();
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
	public ChatHistoryBean builder(JSONObject jsonObject) throws AppException {
		// Missing scalar keys become "". A missing or non-array content_list becomes an empty
		// list, because contentListBuilder needs a non-null array.
		ChatHistoryBean bean = new ChatHistoryBean();
		bean.setQuestionId(jsonObject.optString("message_id"));
		// is_question is kept in its string form; nothing here converts it to a boolean.
		bean.setQuestionFlag(jsonObject.optString("is_question"));
		bean.setDate(jsonObject.optString("ctime"));
		bean.setUserId(jsonObject.optString("user_id"));
		JSONArray contentArray = jsonObject.optJSONArray("content_list");
		bean.setContentList(contentListBuilder(contentArray != null ? contentArray
				: new JSONArray()));
		return bean;
	}

	private List<ChatContent> contentListBuilder(JSONArray jsonArray)
			throws AppException {
		List<ChatContent> list = new ArrayList<ChatHistoryBean.ChatContent>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Content items keep their JSON order. A non-object item throws AppException out
				// of builder, so this history entry is not built.
				list.add(contentBuilder(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return list;

	}

	private ChatContent contentBuilder(JSONObject jsonObject)
			throws AppException {
		ChatContent bean = new ChatContent();
		bean.setContent(jsonObject.optString("content"));
		bean.setType(jsonObject.optString("type"));
		// The voice_time text gets two apostrophes appended, so 12 becomes "12''" and a missing
		// key gives just "''".
		bean.setVoiceTime(jsonObject.optString("voice_time") + "''");
		return bean;
	}

}
