// Stand-in for the Tencent QQ connect SDK (no registry serves it): the keys of a login answer.
package com.tencent.connect.common;

public class Constants {

	public static final String PARAM_ACCESS_TOKEN = "access_token";
	public static final String PARAM_OPEN_ID = "openid";
	public static final String PARAM_EXPIRES_IN = "expires_in";
}
