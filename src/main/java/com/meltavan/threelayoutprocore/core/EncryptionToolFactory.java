/*
 * Exposes the second-layer version flags, the maximum data length from SystemConfig, and one
 * shared EncryptionTool.
 */
package com.meltavan.threelayoutprocore.core;

import com.meltavan.threelayoutprocore.SystemConfig;

/**
 * 加密工具工厂：给出第二层的版本标识常量和解析工具实例。
 * 本版本只支持明文（不加密），压缩方式为“明文”或 GZIP。
 */
public class EncryptionToolFactory {

	/** 压缩标识：明文，不压缩。其他任何值表示 GZIP 压缩 */
	public static final String plainCompressVer = "0";

	/** 网络版本（加密标识）：明文，不加密 */
	public static final String plainEncryptVer = "0";

	/** 网络版本（加密标识）：加密。本版本不实现加密，此标识的数据按明文处理 */
	public static final String ENCRYPTVER = "1";

	/** 第二层原始数据、业务数据允许的最大字节数，取自 general.properties 的 protocol.max.data.len */
	public static final long MAXDATALENGTH = SystemConfig.protocolMaxDatalen;

	/**
	 * EncryptionTool's parse methods are static, so this instance holds no state and sharing it
	 * has no side effects.
	 */
	private static final EncryptionTool tool = new EncryptionTool();

	private EncryptionToolFactory() {
	}

	/**
	 * @return 解析工具实例
	 */
	public static EncryptionTool getEncryptionToolInstance() {
		return tool;
	}
}
