/*
 * Holds the account data used for registration and login: server-side user id, access token and
 * its expiry, user name, hashed password, sex and telephone. Every field is a String set from
 * outside, with no validation.
 */
package com.rennolio.itaxer.bean;

/**
 * 用户账户信息实体类（注册、登录）
 */
public class UserBean {

	private String userServerId;//服务器端用户id
	private String userToken;//访问令牌
	private String userName;//用户名
	/**
	 * Holds the hashed value, so any comparison with user input must hash the input the same way
	 * first.
	 */
	private String userPassword;//密码（md5）
	private String userSex;//性别
	private String userTelephone;//手机号
	/**
	 * Kept as the string supplied; this class has no getter for it and does not check it against
	 * the current time.
	 */
	private String userExpires;//令牌有效期

	public String getUserServerId() {
		return userServerId;
	}

	public void setUserServerId(String userServerId) {
		this.userServerId = userServerId;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getUserTelephone() {
		return userTelephone;
	}

	public void setUserTelephone(String userTelephone) {
		this.userTelephone = userTelephone;
	}

	public void setUserExpires(String userExpires) {
		this.userExpires = userExpires;
	}

}
