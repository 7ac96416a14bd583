/*
 * Mutable holder for the inputs of one invoice check. It is filled through its setters, then read
 * by Shanghai.buildRequest and copied into the result. DiquBase.checkAt overwrites the code and
 * number on it. Setters accept null, and Shanghai turns null into "" through orEmpty.
 */
package com.fenletro.app.zxing.jilin;

/**
 * 一次查验请求的全部输入。所有字段初始为空串，未设置的字段按空串发送。
 */
public class MoreRequestInfo {
	private String Fpdm = "";// 发票代码
	private String Fphm = "";// 发票号码
	private String FWM = "";// 防伪码
	private String JE = "";// 开票金额
	private String Rq = "";// 开票日期
	private String EWM = "";// 二维码内容
	private String CXFS = "";// 查询方式，"0" 表示按二维码查询
	private String YZM = "";// 验证码（地区网站查验用）
	private String MC = "";// 开票方名称（地区网站查验用）
	private String SWDJH = "";// 开票方税务登记号（地区网站查验用）

	public String getFpdm() {
		return Fpdm;
	}

	public void setFpdm(String fpdm) {
		Fpdm = fpdm;
	}

	public String getFphm() {
		return Fphm;
	}

	public void setFphm(String fphm) {
		Fphm = fphm;
	}

	public String getFWM() {
		return FWM;
	}

	public void setFWM(String fWM) {
		FWM = fWM;
	}

	public String getJE() {
		return JE;
	}

	public void setJE(String jE) {
		JE = jE;
	}

	public String getRq() {
		return Rq;
	}

	public void setRq(String rq) {
		Rq = rq;
	}

	public String getEWM() {
		return EWM;
	}

	public void setEWM(String eWM) {
		EWM = eWM;
	}

	public String getCXFS() {
		return CXFS;
	}

	public void setCXFS(String cXFS) {
		CXFS = cXFS;
	}

	/**
	 * YZM, MC and SWDJH can only be read here, so in this class they stay at their initial "".
	 */
	public String getYZM() {
		return YZM;
	}

	public String getMC() {
		return MC;
	}

	public String getSWDJH() {
		return SWDJH;
	}
}
