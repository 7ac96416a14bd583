/*
 * Triple-DES helpers in ECB mode with PKCS5 padding, keyed directly from the UTF-8 bytes of a
 * password string, plus the small string tools the envelope format uses. encryptMode yields the
 * cipher text as Base64 text bytes and decryptMode expects exactly that form back, so the two must
 * be used as a pair. The remaining helpers build random alphanumeric keys, format bytes as hex,
 * and convert numbers between decimal and hex strings.
 */
package com.fenletro.app.zxing.jilin;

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

	private static final String Algorithm = "DESede";

	/**
	 * DESedeKeySpec uses the first 24 bytes of the password and rejects shorter ones with
	 * InvalidKeyException; the result is the Base64.DEFAULT text of the cipher bytes
	 * (line-wrapped, newline-terminated), returned as bytes.
	 */
	public static byte[] encryptMode(String password, byte[] src)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalStateException,
			IllegalBlockSizeException, BadPaddingException {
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
		// The transformation has to match the one in decryptMode or decryption fails with a
		// padding or block-size error.
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, securekey);
		byte[] b = cipher.doFinal(src);
		String encryptXmlString = Base64.encodeToString(b, 0, b.length,
				Base64.DEFAULT);
		return encryptXmlString.getBytes();
	}

	/**
	 * src must be Base64 text as produced by encryptMode; it is decoded first, and the raw
	 * plaintext bytes are returned, with a wrong key usually surfacing as BadPaddingException.
	 */
	public static byte[] decryptMode(String password, byte[] src)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalStateException,
			IllegalBlockSizeException, BadPaddingException {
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

	/**
	 * Writes two uppercase hex digits per byte separated by colons, e.g. {0x0f, (byte) 0xa0} gives
	 * "0F:A0"; an empty array gives "".
	 */
	public static String byte2hex(byte[] b) {
		StringBuffer hs = new StringBuffer("");
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF keeps negative bytes in 0 to 255, so -1 becomes "ff" rather than
			// "ffffffff".
			stmp = Integer.toHexString(b[n] & 0XFF);
			if (stmp.length() == 1)
				hs.append("0").append(stmp);
			else {
				hs.append(stmp);
			}
			if (n < b.length - 1) {
				hs.append(":");
			}
		}
		return hs.toString().toUpperCase();
	}

	/**
	 * Each position is a SecureRandom coin flip between a letter and a digit, so about half the
	 * characters are digits; a length of 0 returns "".
	 */
	public static String getCharAndNumr(int length) {
		String val = "";
		Random random = new SecureRandom();
		for (int i = 0; i < length; i++) {
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
			if ("char".equalsIgnoreCase(charOrNum)) {
				// 65 and 97 are the code points of 'A' and 'a'; adding 0 to 25 picks an upper- or
				// lowercase letter with equal odds.
				int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
				val += (char) (choice + random.nextInt(26));
			} else if ("num".equalsIgnoreCase(charOrNum)) {
				val += String.valueOf(random.nextInt(10));
			}
		}
		return val;
	}

	/**
	 * Parses a decimal string and returns lowercase hex left-padded to at least two characters,
	 * e.g. "24" gives "18" and "5" gives "05"; values above 255 give more than two characters.
	 */
	public static String tenTosixteen(String tenNumber) {
		String str = Integer.toHexString(Integer.parseInt(tenNumber));
		while (str.length() < 2) {
			str = "0" + str;
		}
		return str;
	}

	/**
	 * Inverse of tenTosixteen, e.g. "18" gives "24"; a non-hex string throws
	 * NumberFormatException.
	 */
	public static String sixteenToten(String sixNumber) {
		return "" + Integer.valueOf(sixNumber, 16);
	}

	/**
	 * Round-trips a short string through encryptMode and decryptMode with a fixed 24-character key
	 * and prints both results.
	 */
	public static void test() {
		try {
			byte[] enbyte = TripleDESUtil.encryptMode("1234567890abcdasdfgh1234", "qwqeqe".getBytes());
			System.out.println("\ufffd\ufffd\ufffd\u073a\ufffd\ufffd\ufffd>>>  " + new String(enbyte, "UTF-8"));

			byte[] debyte = TripleDESUtil.decryptMode("1234567890abcdasdfgh1234", enbyte);
			System.out.println("\ufffd\ufffd\ufffd\u073a\ufffd\ufffd\ufffd>>>  " + new String(debyte, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
