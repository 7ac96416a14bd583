/*
 * Triple-DES helpers for the envelope format. encryptMode and decryptMode derive a DESede key from
 * a UTF-8 password and run DESede/ECB/PKCS5Padding; encryptMode hands back Base64 text bytes,
 * which is the form decryptMode expects as input. The other static helpers build random
 * alphanumeric keys, convert lengths between decimal and two-digit hex strings, and format bytes
 * as colon-separated hex. A new Cipher is created on each call, so no cipher state is shared
 * between callers.
 */
package com.rennolio.itaxer.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class TripleDESUtil {
	private static final String Algorithm = "DESede"; // 定义 加密算法

	/**
	 * 作用：3des加密
	 * @param password 密钥
	 * @param src 数据源
	 * @return byte[] 加密后经base64编码的数组
	 * */
	public static byte[] encryptMode(String password, byte[] src)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalStateException,
			IllegalBlockSizeException, BadPaddingException {
		DESedeKeySpec dks = null;
		try {
			// The key spec reads the first 24 bytes, so the password must encode to at least 24
			// UTF-8 bytes or construction throws InvalidKeyException.
			dks = new DESedeKeySpec(password.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(Algorithm);
		SecretKey securekey = null;
		try {
			securekey = keyFactory.generateSecret(dks);
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		// cipher is not thread safe
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, securekey);
		byte[] b = cipher.doFinal(src);
		String encryptXmlString = Base64.encodeToString(b, 0,
				b.length, Base64.DEFAULT);
		// Returns the ciphertext as Base64 characters rather than raw bytes, and decryptMode
		// decodes that form first.
		return encryptXmlString.getBytes();
	}

	/**
	 * 作用：3des解密
	 * 
	 * @param password
	 *            :秘钥
	 * @param src
	 *            :以3des方式加密并经base64编码的数据
	 * @return byte[]:解密后的数组
	 */
	public static byte[] decryptMode(String password, byte[] src)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalStateException,
			IllegalBlockSizeException, BadPaddingException {
		// The input is Base64 text, and this line reverses that encoding before decryption.
		byte[] bs = Base64.decode(new String(src), Base64.DEFAULT);
		DESedeKeySpec dks = null;
		try {
			dks = new DESedeKeySpec(password.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(Algorithm);
		SecretKey securekey = null;
		try {
			securekey = keyFactory.generateSecret(dks);
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, securekey);
		return cipher.doFinal(bs);
	}

	/** 字节码转16进制字符串 */
	public static String byte2hex(byte[] b) {
		StringBuffer hs = new StringBuffer("");
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF avoids sign extension, so byte -1 becomes "ff" and not "ffffffff";
			// one-digit results are zero-padded, e.g. {0x0A, 0xFF} gives "0A:FF".
			String stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1) {
				hs.append("0").append(stmp);
			} else {
				hs.append(stmp);
			}
			if (n < b.length - 1) {
				hs.append(":");
			}
		}
		return hs.toString().toUpperCase();
	}

	/** 获取一个固定长度包含字符、数字的字符串 */
	public static String getCharAndNumr(int length) {
		String val = "";
		Random random = new SecureRandom();
		String charOrNum;
		for (int i = 0; i < length; i++) {
			// Each position is a letter or a digit with even odds; letters start from 65 or 97,
			// giving upper- or lower-case A to Z.
			charOrNum = (random.nextInt(2) % 2 == 0) ? "char" : "num";
			if ("char".equalsIgnoreCase(charOrNum)) {
				int temp = random.nextInt(2) % 2 == 0 ? 65 : 97;
				val += (char) (random.nextInt(26) + temp);
			} else if ("num".equalsIgnoreCase(charOrNum)) {
				val += String.valueOf(random.nextInt(10));
			}
		}
		return val;
	}

	// 十进制转十六进制，至少两位
	public static String tenTosixteen(String tenNumber) {
		String str = Integer.toHexString(Integer.parseInt(tenNumber));
		// Pads to at least two digits: 5 gives "05" and 24 gives "18"; values above 255 give three
		// or more digits.
		while (str.length() < 2) {
			str = "0" + str;
		}
		return str;
	}

	// 十六进制转十进制
	public static String sixteenToten(String sixNumber) {
		// Parses base 16 and returns decimal text, e.g. "0a" becomes "10"; non-hex input throws
		// NumberFormatException.
		return "" + Integer.valueOf(sixNumber, 16);
	}

	public static void test() {
		try {
			byte[] enbyte = encryptMode("1234567890abcdasdfgh1234",
					"qwqeqe".getBytes());
			System.out.println("加密后是>>>  " + new String(enbyte, "UTF-8"));
			byte[] debyte = decryptMode("1234567890abcdasdfgh1234", enbyte);
			System.out.println("解密后是>>>  " + new String(debyte, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
