package com.rennolio.itaxer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 功能：应用配置的读写（单例，全部数据存在同一个SharedPreferences文件中）
 * 使用默认配置文件，SetUrlActivity的PreferenceScreen写入的值也能从这里读到
 */
public class SharedPreferencesUtils {

	private static SharedPreferencesUtils mSpUtil;

	private final Context mContext;
	private final SharedPreferences mSp;

	private SharedPreferencesUtils(Context context) {
		mContext = context;
		mSp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static synchronized SharedPreferencesUtils getSharedPreferencesUtil(Context context) {
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		// Application换了（例如重新创建进程）就重新取配置文件
		if (mSpUtil == null || mSpUtil.mContext != appContext) {
			mSpUtil = new SharedPreferencesUtils(appContext);
		}
		return mSpUtil;
	}

	/**
	 * 取字符串，不存在时返回""
	 */
	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defValue) {
		try {
			return mSp.getString(key, defValue);
		} catch (ClassCastException e) {
			// 同名键存的是其它类型时按字符串返回
			Object value = mSp.getAll().get(key);
			return value == null ? defValue : String.valueOf(value);
		}
	}

	public boolean getBoolean(String key, boolean defValue) {
		try {
			return mSp.getBoolean(key, defValue);
		} catch (ClassCastException e) {
			Object value = mSp.getAll().get(key);
			return value == null ? defValue : Boolean.parseBoolean(String.valueOf(value));
		}
	}

	public void setValue(String key, String value) {
		mSp.edit().putString(key, value).commit();
	}

	public void setValue(String key, boolean value) {
		mSp.edit().putBoolean(key, value).commit();
	}

	public void remove(String key) {
		mSp.edit().remove(key).commit();
	}

	/**
	 * 清空全部配置
	 */
	public void clear() {
		mSp.edit().clear().commit();
	}

}
