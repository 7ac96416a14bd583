package com.rennolio.itaxer.bean.parser;

import com.rennolio.itaxer.AppException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器返回的JSON数据解析器基类
 *
 * @param <T> 解析得到的实体类
 */
public abstract class JsonParser<T> {

	/**
	 * 解析JSON数组为实体列表
	 */
	public abstract List<T> listBuilder(JSONArray jsonArray) throws AppException;

	/**
	 * 解析一个JSON对象为实体
	 */
	public abstract T builder(JSONObject jsonObject) throws AppException;
}
