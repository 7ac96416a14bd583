package com.meltavan.threelayoutprocore.utils;

/**
 * 字节与数值之间的转换。多字节数值一律按网络字节序（高位在前）。
 */
public class TranslateUtil {

	/**
	 * 单个字节转为长度 1 的字节数组。
	 */
	public static byte[] byte2Bytes(Byte b) {
		return new byte[] { b.byteValue() };
	}

	/**
	 * int 转 4 字节网络字节序，例如 300 -> 00 00 01 2C。
	 */
	public static byte[] int2NetBytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16),
				(byte) (value >>> 8), (byte) value };
	}

	/**
	 * 把字节数组当作无符号大端数，返回它的十六进制文本（小写，无前导零）。
	 * 例如 {0x00} -> "0"，{0x01} -> "1"，{0x00,0x1A} -> "1a"。
	 * 第二层用它读回网络版本和压缩标识，所以 0..9 的标识读回的文本与写入时相同。
	 */
	public static String Hex2Str(byte[] b) {
		return Long.toHexString(Hex2Dec(b));
	}

	/**
	 * 把最多 8 个字节当作无符号大端数转为 long，例如 00 00 01 2C -> 300。
	 */
	public static long Hex2Dec(byte[] b) {
		long v = 0;
		if (b == null) {
			return v;
		}
		for (int i = 0; i < b.length; i++) {
			v = (v << 8) | (b[i] & 0xFF);
		}
		return v;
	}
}
