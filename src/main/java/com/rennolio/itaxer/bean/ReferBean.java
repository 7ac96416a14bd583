/*
 * Holds one entry of the user's consultation list: session id, title, reply content, time, and
 * read and replied flags, all as strings set from outside.
 */
package com.rennolio.itaxer.bean;

/**
 * 我的咨询实体类
 */
public class ReferBean {

	private String session_id;//会话id
	private String title;//标题
	private String content;//回复内容
	private String ctime;//时间
	/**
	 * isread and isreply are strings, so checks must compare text with equals rather than test a
	 * boolean; null means the value was never set.
	 */
	private String isread;//是否已读
	private String isreply;//是否已回复

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getIsreply() {
		return isreply;
	}

	public void setIsreply(String isreply) {
		this.isreply = isreply;
	}

}
