/*
 * Converts bytes to and from standard BASE64 text held as ASCII bytes. encode walks the input
 * three bytes at a time through ALPHABET. decode strips whitespace, checks length and padding, and
 * maps each character back through the DECODE table built once in the static block. Both methods
 * are static, and the only state is the two tables, which are not changed after class loading.
 */
package com.meltavan.threelayoutprocore.utils;

/**
 * 标准 BASE64 编解码（RFC 4648 字母表，带 '=' 补位，不换行）。
 * 第二层协议整帧、第一层的响应描述 ResDes 都用它编码。
 */
public class Base64 {

	private static final byte[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.getBytes();

	/** 字符 -> 6 位值；-1 表示不是 BASE64 字符 */
	private static final int[] DECODE = new int[128];
	static {
		// Every entry starts at -1, so any character outside the alphabet is rejected by decode,
		// including '=', which is only let through by the padding check. The second loop then
		// fills in the 64 valid characters with their 6-bit values.
		for (int i = 0; i < DECODE.length; i++) {
			DECODE[i] = -1;
		}
		for (int i = 0; i < ALPHABET.length; i++) {
			DECODE[ALPHABET[i]] = i;
		}
	}

	/**
	 * 编码。每 3 个字节变 4 个字符，结尾不足 3 字节时用 '=' 补齐到 4 的倍数。
	 *
	 * @param data 原始字节，null 按空数组处理
	 * @return BASE64 文本的 ASCII 字节
	 */
	public static byte[] encode(byte[] data) {
		if (data == null) {
			data = new byte[0];
		}
		// The output size rounds up to whole 4-character groups: 2 input bytes give (2+2)/3*4 = 4,
		// 4 bytes give 8, and an empty input gives 0.
		byte[] out = new byte[(data.length + 2) / 3 * 4];
		int o = 0;
		int i = 0;
		while (i + 3 <= data.length) {
			int v = ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8) | (data[i + 2] & 0xFF);
			out[o++] = ALPHABET[(v >> 18) & 0x3F];
			out[o++] = ALPHABET[(v >> 12) & 0x3F];
			out[o++] = ALPHABET[(v >> 6) & 0x3F];
			out[o++] = ALPHABET[v & 0x3F];
			i += 3;
		}
		int rest = data.length - i;
		if (rest == 1) {
			int v = (data[i] & 0xFF) << 16;
			out[o++] = ALPHABET[(v >> 18) & 0x3F];
			out[o++] = ALPHABET[(v >> 12) & 0x3F];
			out[o++] = '=';
			out[o++] = '=';
		} else if (rest == 2) {
			int v = ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8);
			out[o++] = ALPHABET[(v >> 18) & 0x3F];
			out[o++] = ALPHABET[(v >> 12) & 0x3F];
			out[o++] = ALPHABET[(v >> 6) & 0x3F];
			out[o++] = '=';
		}
		return out;
	}

	/**
	 * 解码。空白字符（空格、回车、换行、制表符）被跳过；其他非 BASE64 字符、
	 * 长度不是 4 的倍数或 '=' 出现在中间都抛出 IllegalArgumentException。
	 *
	 * @param data BASE64 文本的字节，null 按空数组处理
	 * @return 原始字节
	 */
	public static byte[] decode(byte[] data) {
		if (data == null) {
			return new byte[0];
		}
		// 先去掉空白
		byte[] clean = new byte[data.length];
		int n = 0;
		for (int i = 0; i < data.length; i++) {
			byte b = data[i];
			if (b == ' ' || b == '\r' || b == '\n' || b == '\t') {
				continue;
			}
			clean[n++] = b;
		}
		if (n % 4 != 0) {
			throw new IllegalArgumentException("BASE64数据长度错误：" + n);
		}
		if (n == 0) {
			return new byte[0];
		}
		int pad = 0;
		// Only the last two characters can count as padding. A final group ending in "==" gives
		// pad 2, so a 4-character input yields 4/4*3-2 = 1 byte.
		if (clean[n - 1] == '=') {
			pad++;
			if (clean[n - 2] == '=') {
				pad++;
			}
		}
		byte[] out = new byte[n / 4 * 3 - pad];
		int o = 0;
		for (int i = 0; i < n; i += 4) {
			int v = 0;
			for (int j = 0; j < 4; j++) {
				byte c = clean[i + j];
				int d;
				// '=' is accepted only in the final group and only in its last pad positions.
				// Anywhere else it reaches the else branch and throws, because DECODE['='] is -1.
				if (c == '=' && i + 4 == n && j >= 4 - pad) {
					d = 0;
				} else if (c >= 0 && c < 128 && DECODE[c] >= 0) {
					d = DECODE[c];
				} else {
					throw new IllegalArgumentException("非法的BASE64字符：" + (char) (c & 0xFF));
				}
				v = (v << 6) | d;
			}
			out[o++] = (byte) (v >> 16);
			// These guards skip the bytes that padding stands for, so the final group writes 1
			// byte when pad is 2 and 2 bytes when pad is 1.
			if (o < out.length) {
				out[o++] = (byte) (v >> 8);
			}
			if (o < out.length) {
				out[o++] = (byte) v;
			}
		}
		return out;
	}
}
