/*
 * Maps a JSON array of chat messages to ChatMsgBean objects in array order, each built by builder
 * from five string keys. A non-object array element makes listBuilder throw AppException.
 */
package com.rennolio.itaxer.bean.parser;

import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.bean.ChatMsgBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgParser extends JsonParser<ChatMsgBean> {

	@Override
	public List<ChatMsgBean> listBuilder(JSONArray jsonArray)
			throws AppException {
		List<ChatMsgBean> list = new ArrayList<ChatMsgBean>();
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
	public ChatMsgBean builder(JSONObject jsonObject) throws AppException {
		ChatMsgBean bean = new ChatMsgBean();
		// Every key is read with optString, so absent keys give "" and numeric values arrive as
		// their decimal text, ctime included.
		bean.setUserId(jsonObject.optString("user_id"));
		bean.setTaxId(jsonObject.optString("tax_id"));
		bean.setQuestionId(jsonObject.optString("question_id"));
		bean.setContent(jsonObject.optString("content"));
		bean.setDate(jsonObject.optString("ctime"));
		return bean;
	}

}
