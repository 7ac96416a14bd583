/*
 * Holds one online-consultation chat message as plain mutable fields with no validation or derived
 * state. Depending on type, content holds either the text itself or the address of an image or
 * voice file.
 */
package com.rennolio.itaxer.bean;

/**
 * 在线咨询聊天消息实体类（一条文字、图片或语音）
 */
public class ChatMsg {

	private String id;//所属问题id
	private String content;//内容（文字或图片、语音地址）
	private String type;//消息类型
	private String voiceTime;//语音时长
	private String date;//时间
	/**
	 * Starts as true, so a message counts as incoming unless setComMeg(false) is called; outgoing
	 * messages must clear it explicitly.
	 */
	private boolean isComMeg = true;//是否对方（税局）发来的消息

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(String voiceTime) {
		this.voiceTime = voiceTime;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isComMeg() {
		return isComMeg;
	}

	public void setComMeg(boolean isComMeg) {
		this.isComMeg = isComMeg;
	}

}
