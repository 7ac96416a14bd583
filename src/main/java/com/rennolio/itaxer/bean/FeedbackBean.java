/*
 * Holds one feedback item: its id, category, title, time, unread flag, the user's text and the
 * reply, as plain fields set from outside.
 */
package com.rennolio.itaxer.bean;

/**
 * 意见反馈实体类
 */
public class FeedbackBean {

	private String id;//反馈id
	private String categoryName;//分类名称
	private String title;//标题
	/**
	 * Held in seconds as an int, so convert to long before multiplying by 1000 for
	 * millisecond-based time APIs; multiplying the int directly overflows, e.g. 1,500,000,000 *
	 * 1000 exceeds Integer.MAX_VALUE.
	 */
	private int time;//时间（秒）
	private int isUnread;//是否未读
	private String content;//反馈内容
	private String reply;//回复

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getIsUnread() {
		return isUnread;
	}

	public void setIsUnread(int isUnread) {
		this.isUnread = isUnread;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

}
