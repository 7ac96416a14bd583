/*
 * Holds one entry of the expert ranking: avatar, name, query count, total queried amount and rank,
 * all kept as the strings supplied.
 */
package com.rennolio.itaxer.bean;

/**
 * 达人榜实体类
 */
public class DarenBean {

	private String icon;//头像
	private String name;//名称
	/**
	 * Counts and amounts stay as strings, so sorting or summing needs parsing first; string order
	 * differs from numeric order, e.g. "9" sorts after "10".
	 */
	private String query_times;//查询次数
	private String total_amount;//查询总金额
	private String rank;//排名

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQuery_times() {
		return query_times;
	}

	public void setQuery_times(String query_times) {
		this.query_times = query_times;
	}

	public String getTotal_amount() {
		return total_amount;
	}

	public void setTotal_amount(String total_amount) {
		this.total_amount = total_amount;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

}
