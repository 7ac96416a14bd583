/*
 * Holds a tax office's id, name and code, plus an online flag that is stored as the raw string and
 * exposed as a boolean through isOnline.
 */
package com.rennolio.itaxer.bean;

/**
 * 税局实体类
 */
public class TaxBean {

	private String id;//税局id
	private String name;//税局名称
	private String tax_code;//税局代码
	private String online;//是否在线（"1"为在线）

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTax_code() {
		return tax_code;
	}

	public void setTax_code(String tax_code) {
		this.tax_code = tax_code;
	}

	/**
	 * 服务器返回的is_online为"1"时表示在线
	 */
	public boolean isOnline() {
		// Calling equals on the literal keeps this null-safe: an unset field gives false, as does
		// any value other than exactly "1", such as "01" or " 1".
		return "1".equals(online);
	}

	public void setOnline(String online) {
		this.online = online;
	}

}
