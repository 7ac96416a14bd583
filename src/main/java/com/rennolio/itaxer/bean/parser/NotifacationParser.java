/*
 * Meets the JsonParser contract without reading any JSON: listBuilder returns a new empty list and
 * builder a new default Notifacation, whatever the input.
 */
package com.rennolio.itaxer.bean.parser;

import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.bean.NotifacationList.Notifacation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifacationParser extends JsonParser<Notifacation> {

	@Override
	public List<Notifacation> listBuilder(JSONArray jsonArray)
			throws AppException {
		return new ArrayList<Notifacation>();
	}

	@Override
	public Notifacation builder(JSONObject jsonObject) throws AppException {
		return new Notifacation();
	}
}
