/*
 * Holds the status codes exchanged with the server as string constants, plus a map from each code
 * to its Chinese description that is filled once when the class is loaded. Communicate compares
 * the first-layer response code with Response_Success and treats any other value as a business
 * failure. It builds its request package with Response_Failed. A staticMap lookup for a code that
 * was never put returns null.
 */
package com.meltavan.threelayoutprocore;

import java.util.HashMap;
import java.util.Map;

/**
 * StatusConstants: 响应状态码常量类
 *
 * 该类定义了请求和响应过程中的状态码和错误码：
 * - "0000": 处理成功
 * - "1000": 处理中
 * - "9999": 处理失败（通用错误）
 * - "2000": 请求成功
 * - "3000": 受理处理异常
 * - "4000": CRC 校验失败
 * - "5000": 请求数据非法
 * - "6000": 不支持的请求方法
 * - "8000": 机器编号无效
 */
public class StatusConstants {

	// ==================== 处理状态码 ====================

	/**
	 * 处理成功
	 */
	public final static String Response_Success = "0000";

	/**
	 * 处理中
	 */
	public final static String Response_OnOperation = "1000";

	/**
	 * 处理失败
	 */
	public final static String Response_Failed = "9999";
	
	// ==================== 成功状态码（2000）====================

	/**
	 * 请求成功
	 */
	public final static String Request_Success = "2000";

	// ==================== 异常状态码（3000 - 3002）====================

	/**
	 * 受理处理异常
	 */
	public final static String Request_Exception = "3000";

	/**
	 * 无效的请求序号
	 */
	public final static String Response_InvalidRequestNo = "3001";

	/**
	 * 发票已经开具
	 */
	public final static String Response_FpExist = "3002";

	// ==================== 校验异常码（4000 - 4001）====================

	/**
	 * CRC 校验失败
	 */
	public final static String Request_CrcFault = "4000";

	/**
	 * 数据协议格式匹配异常
	 */
	public final static String Request_JsDataLenException = "4001";

	// ==================== 数据有效性异常（5000 - 5001）====================

	/**
	 * 请求数据非法
	 */
	public final static String Request_DataEffectiveException = "5000";

	/**
	 * 客户端版本太低
	 */
	public final static String Request_BadClientVer = "5001";

	// ==================== 请求方法异常（6000）====================

	/**
	 * 不支持的请求方法
	 */
	public final static String Request_InvalidMethod = "6000";

	// ==================== 机器或业务异常（8000 - 8001）====================

	/**
	 * 机器编号无效
	 */
	public final static String Request_IllegalJQBM = "8000";

	/**
	 * 发票重复开具
	 */
	public final static String Request_DuplicateInvoice = "8001";

	// ==================== 服务器异常码（6001）====================

	/**
	 * 服务器忙
	 */
	public final static String Request_SERVER_BUSY = "6001";

	// ==================== 状态码映射表 ====================

	/**
	 * 状态码映射表
	 * 包含所有定义的状态码及其中文描述
	 */
	public static final Map staticMap = new HashMap();
	
	/**
	 * Every constant above has one matching put here, written as a literal rather than the
	 * constant. If a code's value changes, it must also change in this block, or looking up its
	 * description returns null.
	 */
	static
	{
		// 成功和处理中状态
		staticMap.put("0000", "处理成功");
		// Marks a request that is still being handled, not a final result.
		staticMap.put("1000", "处理中");
		staticMap.put("9999", "处理失败");

		// 请求成功
		staticMap.put("2000", "请求成功");

		// 请求异常
		staticMap.put("3000", "受理处理异常");
		staticMap.put("3001", "无效的请求序号");
		staticMap.put("4000", "CRC校验失败");

		// 数据异常
		staticMap.put("5000", "请求数据非法");
		// Unlike the short messages around it, this description carries upgrade instructions for
		// an outdated client.
		staticMap.put("5001", "客户端版本太低,请登录国税网站下载最新(升级专用)客户端，进行覆盖安装");

		// 协议和机器异常
		staticMap.put("6000", "不支持的请求方法");
		staticMap.put("8000", "机器编号无效");
		staticMap.put("8001", "发票重复开具");

		// 服务器异常
		staticMap.put("6001", "服务器忙,请稍后重试");
		// Entries out of numeric order are harmless, since a HashMap lookup depends only on the
		// key.
		staticMap.put("3002", "发票已经开具");
		staticMap.put("4001", "数据协议格式匹配异常");

	}
}
