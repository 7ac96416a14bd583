/*
 * Reads a single invoice JSON object into an InvoiceBean, copying eight keys as strings, including
 * price and ctime. No number parsing or validation happens here, and missing keys become empty
 * strings.
 */
package com.rennolio.itaxer.bean.parser;

import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.bean.InvoiceBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceParser extends JsonParser<InvoiceBean> {


	@Override
	public List<InvoiceBean> listBuilder(JSONArray jsonArray) throws AppException {
		return null;
	}

	@Override
	public InvoiceBean builder(JSONObject jsonObject) throws AppException {
		InvoiceBean bean = new InvoiceBean();
		bean.setInvoiceCode(jsonObject.optString("invoice_code"));
		bean.setInvoiceNo(jsonObject.optString("invoice_no"));
		bean.setSalesName(jsonObject.optString("sales_name"));
		bean.setSalesCode(jsonObject.optString("sales_code"));
		bean.setBuyerName(jsonObject.optString("buyer_name"));
		bean.setCtime(jsonObject.optString("ctime"));
		// price stays text, so any amount formatting is left to whoever reads the bean.
		bean.setPrice(jsonObject.optString("price"));
		bean.setMessage(jsonObject.optString("message"));
		return bean;
	}
}
