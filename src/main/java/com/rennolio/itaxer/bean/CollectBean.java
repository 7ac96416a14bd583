/*
 * Holds one entry's identifiers, link and display text as String properties, and supplies the SQL
 * that creates the COLLECTBEAN table. That table has only four columns: ID, COLLECTTITLE,
 * COLLECTDESCRIPTION and COLLECTTIME. Only id and the three collect fields therefore have matching
 * columns.
 */
package com.rennolio.itaxer.bean;

import java.io.Serializable;

/**
 * 
 * Title: CollectBean
 * Description: 收藏bean
 * Fields:
 * 		favorite_id 	收藏id
 * 		article_id  	文章id
 * 		url  	        url
 * 		publisher   	发表者
 */
@SuppressWarnings("serial")
public class CollectBean implements Serializable {
	
	/**
	 * Held as a String, though the ID column created below is an auto-incrementing INTEGER.
	 */
	private String id;
	private String favorite_id;	
	private String article_id;		
	private String publisher;
	private String url;
	private String collectTitle;
	private String collectDescription;
	private String collectTime;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFavorite_id() {
		return favorite_id;
	}
	public void setFavorite_id(String favorite_id) {
		this.favorite_id = favorite_id;
	}
	public String getArticle_id() {
		return article_id;
	}
	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getCollectTitle() {
		return collectTitle;
	}
	public void setCollectTitle(String collectTitle) {
		this.collectTitle = collectTitle;
	}
	public String getCollectDescription() {
		return collectDescription;
	}
	public void setCollectDescription(String collectDescription) {
		this.collectDescription = collectDescription;
	}
	public String getCollectTime() {
		return collectTime;
	}
	public void setCollectTime(String collectTime) {
		this.collectTime = collectTime;
	}
	
	/**
	 * Builds the statement by appending fixed pieces. IF NOT EXISTS lets it run repeatedly without
	 * error, but it never changes a table that already exists, so new columns need a separate
	 * ALTER TABLE.
	 */
	public static String createCollectBeanTable() {
		StringBuffer collectSql = new StringBuffer();
		collectSql.append("CREATE TABLE IF NOT EXISTS COLLECTBEAN(");
		collectSql.append("  ID INTEGER PRIMARY KEY AUTOINCREMENT,");
		collectSql.append("  COLLECTTITLE  VARCHAR(32),");
		collectSql.append("  COLLECTDESCRIPTION  VARCHAR(32),");
		// The last column has no trailing comma, so a column added after it needs one appended
		// here first.
		collectSql.append("  COLLECTTIME  VARCHAR(32)");
		collectSql.append(")");
		return collectSql.toString();
	}
}
