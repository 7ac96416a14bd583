/*
 * Parses one step of a guided chat. builder reads the step's header fields. When items is an
 * array, it converts each element through messageListBuilder and messageBuilder into EChatMessage
 * objects, and which fields get filled depends on the item type. Types "1" and "4" are handled;
 * other types keep only their type.
 */
package com.rennolio.itaxer.bean.parser;

import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.bean.EchatMsgBean;
import com.rennolio.itaxer.bean.EchatMsgBean.EChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EchatMsgParser extends JsonParser<EchatMsgBean> {

	@Override
	public List<EchatMsgBean> listBuilder(JSONArray jsonArray)
			throws AppException {
		return null;
	}

	@Override
	public EchatMsgBean builder(JSONObject jsonObject) throws AppException {
		EchatMsgBean bean = new EchatMsgBean();
		bean.setStep(jsonObject.optString("step"));
		bean.setCategoryId(jsonObject.optString("category_id"));
		bean.setWelcomeContent(jsonObject.optString("welcome_content"));
		bean.setContentHeader(jsonObject.optString("content_header"));
		bean.setContentFooter(jsonObject.optString("content_footer"));

		// Items are parsed only when the key holds a non-null array. If the key is absent, null or
		// not an array, setMessageList is never called and the bean's message list is left as it
		// was.
		if (!jsonObject.isNull("items")) {
			JSONArray items = jsonObject.optJSONArray("items");
			if (items != null) {
				List<EChatMessage> messageList = messageListBuilder(items);
				bean.setMessageList(messageList);
			}
		}
		return bean;
	}

	private List<EchatMsgBean.EChatMessage> messageListBuilder(
			JSONArray jsonArray) throws AppException {
		List<EchatMsgBean.EChatMessage> list = new ArrayList<EchatMsgBean.EChatMessage>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Items keep their JSON order; a non-object item stops the whole list with
				// AppException.
				list.add(messageBuilder(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return list;
	}

	private EchatMsgBean.EChatMessage messageBuilder(JSONObject jsonObject)
			throws AppException {
		EChatMessage msgBean = new EChatMessage();
		/*
		 * {"step":2, "category_id":"16", "welcome_content":"您家近三年内是否买入或处置过房产？",
		 * "content_header":"", "content_footer":"",
		 * "items":[{"type":1,"category_id":69,"content":"买房日期","value":"2014-05-01"},
		 * {"type":1,"category_id":70,"content":"买房价值","value":"1500000"},
		 * {"type":1,"category_id":71,
		 * "content":"卖房日期","value":"2014-09-18"},{"type"
		 * :1,"category_id":72,"content":"卖房价值","value":"1800000"}] }
		 */
		String type = jsonObject.optString("type");
		// optString renders the numeric type from the sample, 1, as "1", which is what the string
		// comparisons below match.
		msgBean.setType(type);
		if ("1".equals(type)) {
			msgBean.setCategoryId(jsonObject.optString("category_id"));
			msgBean.setContent(jsonObject.optString("content"));
			msgBean.setValue(jsonObject.optString("value"));

		} else if ("4".equals(type)) {
			// For type "4" the article id is taken from the category_id key.
			msgBean.setArticleId(jsonObject.optString("category_id"));
			msgBean.setArticleTitle(jsonObject.optString("article_title"));
			msgBean.setUrl(jsonObject.optString("url"));

		}
		return msgBean;
	}
}
