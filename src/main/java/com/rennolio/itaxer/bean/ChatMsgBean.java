/*
 * Carries the server's reply to a consultation question as plain string fields with no checks or
 * defaults. questionId, content and date can be read back here, while userId and taxId have
 * setters only.
 */
package com.rennolio.itaxer.bean;

/**
 * 在线咨询提问返回实体类
 */
public class ChatMsgBean {

	private String userId;//用户id
	private String taxId;//税局id
	private String questionId;//问题id
	private String content;//内容
	private String date;//时间

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTaxId(String taxId) {
		this.taxId = taxId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
