/*
 * Packs text into a self-describing Base64 envelope and unpacks it again. encryptXmlString makes a
 * random 24-character 3DES key, splits it at a random point, and writes the version tag, the key
 * length and the front part's length (both as two hex characters), then the front key part, the
 * cipher text and the rest of the key. decryptXmlString reads the same layout: header fields from
 * the front, the key tail from the end, and the cipher text from between them. Both methods print
 * any exception and return the empty string in that case.
 */
package com.fenletro.app.zxing.jilin;

import android.util.Base64;

import java.util.Random;

import org.apache.http.util.ByteArrayBuffer;

public class Triple3DESBLL {

	/**
	 * Five UTF-8 bytes long, which is the fixed width decryptXmlString reads back and compares
	 * against.
	 */
	private static String _3DESVer = "1.001";
	private static String _CharSet = "UTF-8";
	/**
	 * DESedeKeySpec needs at least 24 key bytes; 24 also fits the two-hex-character length field
	 * as "18".
	 */
	private static int _passwordLen = 24;

	// Layout: version, key length (hex), length of key part A (hex), key part A, cipher text, key part B
	public static String encryptXmlString(String xmlStirng) {
		String encryptXmlString = "";
		ByteArrayBuffer byteBuffer = new ByteArrayBuffer(2048);
		String passWord = TripleDESUtil.getCharAndNumr(_passwordLen);

		String passWordLen = TripleDESUtil
				.tenTosixteen(String.valueOf(_passwordLen));
		String passWordA = "";
		String passWordB = "";
		String passWordALen = "";

		Random random = new Random();
		// nextInt(24) yields 0 to 23, so part A may be empty and part B always holds at least one
		// character; for example 10 gives header "0a", A = first 10 chars and B = last 14.
		int _passWordALen = random.nextInt(_passwordLen);
		passWordALen = TripleDESUtil.tenTosixteen(String.valueOf(_passWordALen));
		passWordA = passWord.substring(0, _passWordALen);
		passWordB = passWord.substring(_passWordALen, _passwordLen);
		try {
			byteBuffer.append(_3DESVer.getBytes(_CharSet), 0,
					_3DESVer.getBytes(_CharSet).length);
			byteBuffer.append(passWordLen.getBytes(_CharSet), 0,
					passWordLen.getBytes(_CharSet).length);
			byteBuffer.append(passWordALen.getBytes(_CharSet), 0,
					passWordALen.getBytes(_CharSet).length);
			byteBuffer.append(passWordA.getBytes(_CharSet), 0,
					passWordA.getBytes(_CharSet).length);

			// encryptMode returns Base64 text bytes, so the middle section is ASCII, and the whole
			// buffer is Base64-encoded once more below.
			byte[] exmlArr = TripleDESUtil.encryptMode(passWord,
					xmlStirng.getBytes());
			byteBuffer.append(exmlArr, 0, exmlArr.length);
			byteBuffer.append(passWordB.getBytes(_CharSet), 0,
					passWordB.getBytes(_CharSet).length);
			encryptXmlString = Base64.encodeToString(byteBuffer.toByteArray(),
					0, byteBuffer.toByteArray().length, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptXmlString;
	}
	public static String decryptXmlString(String enxmlString) {
		String xmlString = "";
		byte[] encryptXmlArr = Base64.decode(enxmlString,Base64.DEFAULT);
		int count = encryptXmlArr.length ;
		int index = 0 ;
		try {
			byte[] _3DESVersionArr  = new byte[5]; 
			System.arraycopy(encryptXmlArr, index, _3DESVersionArr, 0, 5);
			index = index + 5;
			String _3DESVersion = new String(_3DESVersionArr,_CharSet);
			// A payload without the expected version prefix is returned as its decoded bytes read
			// as UTF-8 text, not decrypted.
			if(!_3DESVersion.equals(_3DESVer)){
				xmlString = new String(encryptXmlArr,_CharSet) ;
			}else{
				byte[] _passWordLenArr =  new byte[2];
				System.arraycopy(encryptXmlArr, index, _passWordLenArr, 0, 2);
				index = index + 2;
				// The two hex characters are read as a key length, e.g. "18" becomes 24.
				int _passWordLen = Integer.valueOf(TripleDESUtil.sixteenToten(new String(_passWordLenArr,_CharSet)));
				byte[] _passWordALenArr = new byte[2];
				System.arraycopy(encryptXmlArr, index, _passWordALenArr, 0, 2);
				String passWordALen = new String(_passWordALenArr,_CharSet);
				index = index + 2;
				int _passWordALen = Integer.valueOf(TripleDESUtil.sixteenToten(passWordALen));
				int _passWordBLen = _passWordLen - _passWordALen;
				byte[] _passWordAArr = new byte[_passWordALen];
				System.arraycopy(encryptXmlArr, index, _passWordAArr, 0, _passWordALen);
				String passWordA = new String(_passWordAArr,_CharSet);
				index = index + _passWordALen ;
				byte[] _passWordBArr = new byte[_passWordBLen];
				// Part B is read from the tail of the buffer because its start is only known from
				// the total length.
				System.arraycopy(encryptXmlArr, count-_passWordBLen, _passWordBArr, 0, _passWordBLen);
				String passWordB = new String(_passWordBArr,_CharSet);
				String passWord = passWordA + passWordB ;
				// The cipher text is whatever lies between the header plus part A and the tail;
				// e.g. count 100 with A of 10 gives index 19, and B of 14 leaves 67 bytes.
				byte[] _exmlArr = new byte[count-index-_passWordBLen];
				System.arraycopy(encryptXmlArr, index, _exmlArr, 0, count-index-_passWordBLen);
				// decryptMode strips the inner Base64 before decrypting; the plaintext bytes are
				// turned into text with the platform default charset.
				xmlString = new String(TripleDESUtil.decryptMode(passWord, _exmlArr));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlString;
	}

}
