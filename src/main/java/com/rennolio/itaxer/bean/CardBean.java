/*
 * Carries one company's identity and bank details as seven String properties. Each property has
 * its own getter and setter that do no checks. Every property is null until its setter runs, and a
 * setter stores null or empty text unchanged. Being Serializable lets a whole instance be written
 * to a byte stream and restored from it.
 */
package com.rennolio.itaxer.bean;

import java.io.Serializable;

/**
 * 
 * Title: CardBean
 * Description: 钱包bean
 * Fields:
 * 		card_id	 		卡id
 * 		company_name 	公司名字
 * 		taxpayer_code 	纳税人识别号
 * 		register_address  注册地址
 * 		phone_number	电话号码
 * 		account_bank     	开户行账号
 * 		bank_name			银行名字
 */
public class CardBean implements Serializable {
	/**
	 * Fixed at 1 so the serialized form stays compatible. Changing it makes data written under the
	 * old value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String card_id;	
	private String company_name;
	private String taxpayer_code;
	private String register_address;
	private String phone_number;
	private String account_bank;
	private String bank_name;
	
	public String getCard_id() {
		return card_id;
	}
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
	
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	
	public String getTaxpayer_code() {
		return taxpayer_code;
	}
	public void setTaxpayer_code(String taxpayer_code) {
		this.taxpayer_code = taxpayer_code;
	}
	
	public String getRegister_address() {
		return register_address;
	}
	public void setRegister_address(String register_address) {
		this.register_address = register_address;
	}
	
	public String getPhone_number() {
		return phone_number;
	}
	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}
	
	public String getAccount_bank() {
		return account_bank;
	}
	public void setAccount_bank(String account_bank) {
		this.account_bank = account_bank;
	}
	public String getBank_name() {
		return bank_name;
	}
	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}
}
