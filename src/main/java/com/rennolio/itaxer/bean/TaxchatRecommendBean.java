/*
 * Holds one multi-article recommendation: a lead item with image, title, summary and time, plus a
 * list of the TaxchatArticleBean entries that come with it.
 */
package com.rennolio.itaxer.bean;

import java.util.List;

/**
 * 税信推荐（多图文）实体类
 */
public class TaxchatRecommendBean {

	private String id;//文章id
	private String img;//图片地址
	private String title;//标题
	private String content;//摘要
	/**
	 * Publish time in seconds as an int; convert to long before multiplying by 1000, since the int
	 * product overflows.
	 */
	private int times;//发布时间（秒）
	/**
	 * Holds the same list passed to setList, not a copy, so later edits to that list show through
	 * getList; null until set.
	 */
	private List<TaxchatArticleBean> list;//附带的文章

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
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

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public List<TaxchatArticleBean> getList() {
		return list;
	}

	public void setList(List<TaxchatArticleBean> list) {
		this.list = list;
	}

}
