/*
 * Holds one tax-channel article: id, title, summary, url, category, image, praise count and
 * publish time, set field by field from outside.
 */
package com.rennolio.itaxer.bean;

/**
 * 税信文章实体类
 */
public class TaxchatArticleBean {

	private String articleId;//文章id
	private String title;//标题
	private String content;//摘要
	private String url;//文章地址
	private String categoryName;//分类名称
	private String imageUrl;//图片地址
	private String praiseCount;//点赞数
	/**
	 * A long count of seconds; multiply by 1000 for the milliseconds that java.util.Date and
	 * System.currentTimeMillis use, e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms, which fits
	 * a long but not an int.
	 */
	private long ctime;//发布时间（秒）

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

}
