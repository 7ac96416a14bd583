/*
 * Holds one message entry for a company: a numeric id and flags plus title, description and time
 * strings. All of them are exposed through getters and setters with no logic. The int fields start
 * at 0 and the String fields at null until set.
 */
package com.rennolio.itaxer.bean;

import java.io.Serializable;

/**
 * Only silences the compiler warning about the missing serialVersionUID. The runtime still derives
 * one from the class structure, so adding or removing a member changes it.
 */
@SuppressWarnings("serial")
public class CompanyBean implements Serializable{
	
	private int id;
	private String notify_id;
	private String companyName;
	private int is_unread; // 是否未读
	private int isend;
	
	private String messageTitle;
	private String messageDescription;
	private String messageTime;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNotify_id() {
		return notify_id;
	}
	public void setNotify_id(String notify_id) {
		this.notify_id = notify_id;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public int getIs_unread() {
		return is_unread;
	}
	public void setIs_unread(int is_unread) {
		this.is_unread = is_unread;
	}
	
	public int getIsend() {
		return isend;
	}
	public void setIsend(int isend) {
		this.isend = isend;
	}
	
	/**
	 * This accessor and the messageDescription pair below use a lowercase m after get or set, so
	 * callers must use these exact names.
	 */
	public String getmessageTitle() {
		return messageTitle;
	}
	public void setmessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}
	
	public String getmessageDescription() {
		return messageDescription;
	}
	public void setmessageDescription(String messageDescription) {
		this.messageDescription = messageDescription;
	}
	
	public String getMessageTime() {
		return messageTime;
	}
	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}
}
