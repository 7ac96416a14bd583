package com.meltavan.threelayoutprocore.core;

import com.meltavan.threelayoutprocore.SystemConfig;

/**
 * 扩展数据，放在第一层协议的备份字段（BackupData）里。
 * 内容是客户端版本号（SystemConfig.version，即 general.properties 的 application.conf.version）
 * 的 ASCII 字节，长度由第一层的 BackupLen 给出；服务端可据此回 5001（客户端版本太低）。
 */
public class ExtendData {

	/** 客户端版本号 */
	private String version = SystemConfig.version;

	public ExtendData() {
	}

	/**
	 * @return 版本号的 ASCII 字节；未配置版本时为空数组
	 */
	public byte[] getBytes() {
		if (version == null) {
			return new byte[0];
		}
		byte[] b = new byte[version.length()];
		for (int i = 0; i < b.length; i++) {
			char c = version.charAt(i);
			// 非 ASCII 字符写成 '?'，保证字节数等于字符数
			b[i] = (byte) (c < 128 ? c : '?');
		}
		return b;
	}
}
