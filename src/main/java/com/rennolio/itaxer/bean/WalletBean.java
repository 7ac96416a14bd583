/*
 * Holds one monthly entry of the invoice wallet: wallet id, month, year, category name, money
 * total and invoice count, all as strings.
 */
package com.rennolio.itaxer.bean;

/**
 * 发票钱包实体类
 */
public class WalletBean {

	private String wallet_id;//钱包id
	private String walletMonth;//月份
	private String walletYear;//年份
	private String walletContent;//分类名称
	private String amount;//月金额
	/**
	 * Both amount and total_amount are strings, so summing months means parsing each; a null or
	 * empty value makes Integer.parseInt or new BigDecimal throw.
	 */
	private String total_amount;//月票数

	public String getWallet_id() {
		return wallet_id;
	}

	public void setWallet_id(String wallet_id) {
		this.wallet_id = wallet_id;
	}

	public String getWalletMonth() {
		return walletMonth;
	}

	public void setWalletMonth(String walletMonth) {
		this.walletMonth = walletMonth;
	}

	public void setWalletYear(String walletYear) {
		this.walletYear = walletYear;
	}

	public String getWalletContent() {
		return walletContent;
	}

	public void setWalletContent(String walletContent) {
		this.walletContent = walletContent;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTotal_amount() {
		return total_amount;
	}

	public void setTotal_amount(String total_amount) {
		this.total_amount = total_amount;
	}

}
