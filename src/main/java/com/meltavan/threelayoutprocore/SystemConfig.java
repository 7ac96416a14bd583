/*
 * Reads version, charset, data-length and protocol settings from /config/general.properties on the
 * classpath into public static fields, once, when the class is first used. Communicate takes
 * PROTOCOLVER and TRANSVER from here for each request header.
 */
package com.meltavan.threelayoutprocore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 系统配置类
 * 用于管理系统相关的配置参数，如版本号、字符集、协议数据长度限制等
 *
 */
@SuppressWarnings("unused")
public class SystemConfig
{
	/** 日志对象，用于记录初始化过程中的错误 */
	private static final Log log = LogFactory.getLog(SystemConfig.class);

	/** 系统版本号 */
	public static String version;

	/** 数据库字符集 */
	public static String dbCharset;

	/** 本地字符集 */
	public static String localCharset;

	/** XML文件字符集 */
	public static String xmlCharset;

	/** 协议数据最大长度 */
	public static long protocolMaxDatalen;

	/** 协议版本 */
	public static String PROTOCOLVER;

	/** 传输方式版本 */
	public static String TRANSVER;

	/** 默认操作人员代码 */
	public static String DEFAULT_CZRY_DM;
	/**
	 * 静态初始化块，在类加载时读取配置文件
	 * 配置文件来源：general.properties
	 */
	static{
		// 创建Properties对象用于读取配置文件
		Properties properties = new Properties();
		// Only IOException is caught, and it leaves every field at its default of null or 0. An
		// absent protocol.max.data.len makes the Long constructor throw, which fails class
		// initialization.
		try {
			// 从类路径读取general.properties配置文件
			InputStream in = SystemConfig.class.getResourceAsStream("/config/general.properties");
			try {
				// A missing resource yields a null stream, which makes load throw
				// NullPointerException rather than IOException.
				properties.load(in);
			} finally {
				// The finally block closes the stream even when load fails, and the null check
				// covers a missing resource.
				if (in != null) {
					in.close();
				}
			}

			// 读取系统版本号
			version = properties.getProperty("application.conf.version");
			// 读取数据库字符集配置
			dbCharset = properties.getProperty("application.conf.db.charset");
			// 读取本地字符集配置
			localCharset = properties.getProperty("application.conf.local.charset");
			// 读取XML文件字符集配置
			xmlCharset = properties.getProperty("application.conf.xml.charset");
			// 读取协议数据最大长度配置
			protocolMaxDatalen = new Long(properties.getProperty("protocol.max.data.len"));
			// 读取协议版本配置
			PROTOCOLVER = properties.getProperty("application.conf.protocolver");
			// 读取传输方式版本配置
			TRANSVER = properties.getProperty("application.conf.transver");
			// 读取默认操作员代码配置
			DEFAULT_CZRY_DM = properties.getProperty("application.default.czry_dm");
		} catch (IOException e) {
			// 记录配置文件读取失败的错误信息
			log.error("初始化系统参数错误:"+e.getMessage());
			// 记录异常堆栈信息
			log.error(SystemConfig.class, e);
		}

	}
}
