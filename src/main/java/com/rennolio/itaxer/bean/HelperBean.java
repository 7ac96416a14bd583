/*
 * Holds one tax-helper article as used for favourites, tips and category listings: titles, ids,
 * content, time, tax office name, url and praise count. It implements Serializable so a whole bean
 * can be put into an Intent extra and read back on the other side. Every field is a String, which
 * Java serialization handles with no extra code.
 */
package com.rennolio.itaxer.bean;

import java.io.Serializable;

/**
 * 办税助手文章实体类（收藏、提示、分类内容），需在Intent中传递
 */
public class HelperBean implements Serializable {

	/**
	 * Fixed at 1L so serialized instances still read back after compatible field changes; changing
	 * it makes data written with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String title;//标题
	private String category_id;//分类id
	private String article_id;//文章id
	private String articleTitle;//文章标题
	private String content;//内容
	private String ctime;//时间
	private String tax_name;//税局名称
	private String url;//文章地址
	private String praiseCount;//点赞数

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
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

	public String getTax_name() {
		return tax_name;
	}

	public void setTax_name(String tax_name) {
		this.tax_name = tax_name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

}
