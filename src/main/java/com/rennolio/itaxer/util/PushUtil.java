package com.rennolio.itaxer.util;

import android.content.Context;

/**
 * 功能：推送绑定状态
 */
public class PushUtil {

	// 配置中记录推送是否已绑定的键
	public static final String KEY_BIND = "bind_flag";

	/**
	 * 记录推送是否已绑定（注册成功后置为true）
	 */
	public static void setBind(Context context, boolean flag) {
		SharedPreferencesUtils.getSharedPreferencesUtil(context).setValue(KEY_BIND, flag);
	}

}
