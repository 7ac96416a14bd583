/*
 * Holds one article category tab: id, title and position, set through setters or all at once by
 * the three-argument constructor.
 */
package com.rennolio.itaxer.bean;

/**
 * 税信文章分类实体类
 */
public class TaxchatArticleCategoryBean {

	private String id;//分类id
	private String title;//分类名称
	/**
	 * Set only through the three-argument constructor; beans built with the no-argument
	 * constructor keep position 0.
	 */
	private int position;//在分类栏中的位置

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public TaxchatArticleCategoryBean() {
	}

	public TaxchatArticleCategoryBean(String id, String title, int position) {
		this.id = id;
		this.title = title;
		this.position = position;
	}

}
