package com.meltavan.threelayoutprocore.utils;

import java.util.zip.CRC32;

/**
 * 第一层协议包的 CRC 校验。
 * 包的最后 4 个字节是前面全部字节的 CRC32 值（网络字节序，高位在前）。
 */
public class CRCUtil {

	/** CRC 占用的字节数 */
	public static final int CRC_LEN = 4;

	/**
	 * 计算 data[off, off+len) 的 CRC32，返回 4 字节网络字节序。
	 */
	public static byte[] getCRC(byte[] data, int off, int len) {
		CRC32 crc = new CRC32();
		crc.update(data, off, len);
		return TranslateUtil.int2NetBytes((int) crc.getValue());
	}

	/**
	 * 校验整包：最后 4 个字节须等于前面所有字节的 CRC32。
	 *
	 * @param data 带 CRC 尾的整包
	 * @return 校验通过返回 true；null 或不足 4 字节返回 false
	 */
	public static boolean checkCRC(byte[] data) {
		if (data == null || data.length < CRC_LEN) {
			return false;
		}
		int len = data.length - CRC_LEN;
		byte[] crc = getCRC(data, 0, len);
		for (int i = 0; i < CRC_LEN; i++) {
			if (crc[i] != data[len + i]) {
				return false;
			}
		}
		return true;
	}
}
