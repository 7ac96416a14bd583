/*
 * Holds the push service binding: app id, user id and channel id as plain strings; appid has a
 * setter but no getter here.
 */
package com.rennolio.itaxer.bean;

/**
 * 推送绑定信息实体类
 */
public class PushBindBean {

	private String appid;//推送应用id
	private String userId;//推送用户id
	private String channelId;//推送通道id

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

}
