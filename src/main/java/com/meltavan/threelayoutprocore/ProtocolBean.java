/*
 * Plain holder that pairs the request type with the business XML for Communicate. Both fields
 * start as "".
 */
package com.meltavan.threelayoutprocore;

/**
 * 一次请求的内容：请求类型（8 位，见 reqtype.ReqType）和业务数据（XML 文本）。
 * Communicate 把它打成三层协议包。
 */
public class ProtocolBean {

	/** 请求类型，例如 "01311100" */
	private String reqType = "";

	/** 业务数据，按平台默认字符集转为字节后放入第二层 */
	private String transData = "";

	public String getReqType() {
		return reqType;
	}

	public void setReqType(String reqType) {
		this.reqType = reqType;
	}

	public String getTransData() {
		return transData;
	}

	public void setTransData(String transData) {
		this.transData = transData;
	}
}
