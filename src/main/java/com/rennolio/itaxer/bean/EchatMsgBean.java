/*
 * Models one reply from the smart-consultation service. step and categoryId place the reply in the
 * guided dialogue, welcomeContent, contentHeader and contentFooter frame the text, and messageList
 * holds the entries shown beneath it. Each entry is a nested EChatMessage that is either a
 * selectable option or an article link, told apart by its type string. Every field is set one by
 * one with no checks or defaults, so anything not set stays null.
 */
package com.rennolio.itaxer.bean;

import java.util.List;

/**
 * 智能咨询服务器返回实体类
 */
public class EchatMsgBean {

	private String step;//当前步骤
	private String categoryId;//分类id
	private String welcomeContent;//欢迎语
	private String contentHeader;//内容头
	private String contentFooter;//内容尾
	/**
	 * Holds the same list instance passed to setMessageList, so later changes the caller makes to
	 * that list show through getMessageList.
	 */
	private List<EChatMessage> messageList;//选项或文章列表，无items时为null

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getWelcomeContent() {
		return welcomeContent;
	}

	public void setWelcomeContent(String welcomeContent) {
		this.welcomeContent = welcomeContent;
	}

	public String getContentHeader() {
		return contentHeader;
	}

	public void setContentHeader(String contentHeader) {
		this.contentHeader = contentHeader;
	}

	public void setContentFooter(String contentFooter) {
		this.contentFooter = contentFooter;
	}

	public List<EChatMessage> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<EChatMessage> messageList) {
		this.messageList = messageList;
	}

	/**
	 * 智能咨询返回的一个选项或文章
	 */
	public static class EChatMessage {

		private String type;//类型（1选项 4文章）
		/**
		 * Each entry has its own categoryId, kept apart from the reply-level categoryId above;
		 * setting one does not change the other.
		 */
		private String categoryId;//分类id
		private String content;//选项内容
		private String value;//选项输入值
		private String articleId;//文章id
		private String articleTitle;//文章标题
		private String url;//文章地址

		public void setType(String type) {
			this.type = type;
		}

		public String getCategoryId() {
			return categoryId;
		}

		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getArticleId() {
			return articleId;
		}

		public void setArticleId(String articleId) {
			this.articleId = articleId;
		}

		public String getArticleTitle() {
			return articleTitle;
		}

		public void setArticleTitle(String articleTitle) {
			this.articleTitle = articleTitle;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

	}

}
