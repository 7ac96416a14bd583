/*
 * Holds a tax-channel category id and title set from server data; the class exposes setters only.
 */
package com.rennolio.itaxer.bean;

/**
 * 税信分类实体类
 */
public class TaxChatCategoryBean {

	private String id;//分类id
	private String title;//分类名称

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
