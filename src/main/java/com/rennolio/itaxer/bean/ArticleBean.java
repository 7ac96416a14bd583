package com.rennolio.itaxer.bean;

/**
 * 知识库文章实体类
 */
public class ArticleBean {
	public String articleId;//文章id
	public String title;//标题
	public String content;//内容
	public String url;//文章地址
}
