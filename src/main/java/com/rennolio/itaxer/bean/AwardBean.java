/*
 * Plain holder for one prize record: string fields plus an array of winning invoice numbers, with
 * getters and setters that store and return values as given.
 */
package com.rennolio.itaxer.bean;

/**
 * 中奖信息实体类
 */
public class AwardBean {

	private String awardId;//中奖id
	private String content;//内容
	private String date;//日期
	private String fphm;//发票号码
	private String isused;//是否已兑奖（1已兑）
	private String jxmc;//奖项名称
	private String[] array;//中奖发票号码组

	public String getAwardId() {
		return awardId;
	}

	public void setAwardId(String awardId) {
		this.awardId = awardId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFphm() {
		return fphm;
	}

	public void setFphm(String fphm) {
		this.fphm = fphm;
	}

	public String getIsused() {
		return isused;
	}

	public void setIsused(String isused) {
		this.isused = isused;
	}

	public String getJxmc() {
		return jxmc;
	}

	public void setJxmc(String jxmc) {
		this.jxmc = jxmc;
	}

	/**
	 * Returns the stored array itself, so a caller that changes it also changes this bean.
	 */
	public String[] getArray() {
		return array;
	}

	public void setArray(String[] array) {
		this.array = array;
	}

}
