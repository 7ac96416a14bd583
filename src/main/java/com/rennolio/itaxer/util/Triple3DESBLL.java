/*
 * Packs an XML string into a self-describing encrypted envelope and unpacks it again.
 * encryptXmlString draws a fresh 24-character key and encrypts with TripleDESUtil.encryptMode; it
 * then writes version, key length, split point, first key part, ciphertext and second key part
 * into one buffer, which is Base64-encoded. decryptXmlString walks that layout by byte offsets,
 * rebuilds the key from both ends and calls TripleDESUtil.decryptMode. Both depend on the fixed
 * version width and the two-character hex length fields, and both return an empty string when an
 * exception is caught.
 */
package com.rennolio.itaxer.util;

import android.util.Base64;

import java.util.Random;

import org.apache.http.util.ByteArrayBuffer;

/*
 * 作用：   3DES加密报文
 		        1.将密码拆成随机长度为a，b两个段
  		       2.用完整密码对内容进行加密得到加密内容C
  		       3. 组成一段内容，版本号+密码长度(16进制)+密码A长度（16进制）+A+C+B做base64编码
 */
public class Triple3DESBLL {

	/**
	 * Must stay 24: DESedeKeySpec needs 24 key bytes, and the generated key is ASCII, so 24
	 * characters give 24 UTF-8 bytes; its hex form "18" also has to fit the two-character field
	 * that decrypt reads.
	 */
	private static int _passwordLen = 24;// 密码长度

	/* 3DES参数 */
	private static String _CharSet = "UTF-8";// 字符编码
	private static String _3DESVer = "1.001";// 3DS密码加密版本号

	public static String encryptXmlString(String exmlString) {
		String encrySrc = "";
		ByteArrayBuffer _baCommBody = new ByteArrayBuffer(2048);
		// 步骤1
		String _password = TripleDESUtil.getCharAndNumr(_passwordLen);
		String _passwordLenH = TripleDESUtil
				.tenTosixteen(String.valueOf(_passwordLen));

		Random _ran = new Random();

		// Split point is 0 to 23, so part A may be empty and part B always holds at least one
		// character; e.g. 10 gives A as the first 10 characters, B as the last 14, and header
		// field "0a".
		int _passWordALen = _ran.nextInt(_passwordLen);
		String _passWordALenH = TripleDESUtil.tenTosixteen(String
				.valueOf(_passWordALen));
		String _passWordA = _password.substring(0, _passWordALen);// 密码A
		String _passWordB = _password.substring(_passWordALen, _passwordLen);// 密码B
		try {
			_baCommBody.append(_3DESVer.getBytes(_CharSet), 0,
					_3DESVer.getBytes(_CharSet).length);
			_baCommBody.append(_passwordLenH.getBytes(_CharSet), 0,
					_passwordLenH.getBytes(_CharSet).length);
			_baCommBody.append(_passWordALenH.getBytes(_CharSet), 0,
					_passWordALenH.getBytes(_CharSet).length);
			_baCommBody.append(_passWordA.getBytes(_CharSet), 0,
					_passWordA.getBytes(_CharSet).length);
			// 步骤2
			byte[] bEcryptby = TripleDESUtil.encryptMode(_password,
					exmlString.getBytes());
			// The appended ciphertext is already Base64 text from encryptMode, so the envelope
			// nests Base64 inside Base64.
			_baCommBody.append(bEcryptby, 0, bEcryptby.length);

			_baCommBody.append(_passWordB.getBytes(_CharSet), 0,
					_passWordB.getBytes(_CharSet).length);

			// 整体进行base64编码
			encrySrc = Base64.encodeToString(_baCommBody.toByteArray(),
					0, _baCommBody.toByteArray().length, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrySrc;
	}

	public static String decryptXmlString(String _bodyXml) {
		String m_xmlString = "";
		byte[] _byteSource = Base64.decode(_bodyXml, Base64.DEFAULT);
		int _byteLen = _byteSource.length;
		int _pos = 0;
		try {
			/* 读取3DES版本号 */
			byte[] _bufVer = new byte[_3DESVer.length()];
			System.arraycopy(_byteSource, _pos, _bufVer, 0, _bufVer.length);
			_pos += _bufVer.length;
			String _3DesVerRecv = new String(_bufVer, _CharSet);
			// Input that does not start with the expected version is treated as plain text and
			// returned decoded as-is.
			if (!_3DesVerRecv.equals(_3DESVer)) {
				m_xmlString = new String(_byteSource, _CharSet);
				return m_xmlString;
			}

			/* 读取密码长度 */
			int _passwordLImpl = 2;// 解析密码长度2字节
			byte[] _bufPassLen = new byte[_passwordLImpl];
			System.arraycopy(_byteSource, _pos, _bufPassLen, 0,
					_bufPassLen.length);
			_pos += _bufPassLen.length;
			String _passLenH = new String(_bufPassLen, _CharSet);
			int _passLenL = Integer.valueOf(TripleDESUtil
					.sixteenToten(_passLenH));

			/* 读密码A长度 */
			int _passALenImpl = 2;
			byte[] _bufPassALen = new byte[_passALenImpl];
			System.arraycopy(_byteSource, _pos, _bufPassALen, 0,
					_bufPassALen.length);
			_pos += _bufPassALen.length;
			String _passALenH = new String(_bufPassALen, _CharSet);
			int _passALen = Integer.valueOf(TripleDESUtil
					.sixteenToten(_passALenH));

			int _passBLen = _passLenL - _passALen;

			// 读密码A
			byte[] _bufPassA = new byte[_passALen];
			System.arraycopy(_byteSource, _pos, _bufPassA, 0, _bufPassA.length);
			String _passwordA = new String(_bufPassA, _CharSet);

			// Offset of the ciphertext is 5 + 2 + 2 + A length, e.g. 19 when A has 10 characters.
			_pos = _3DESVer.length() + _passwordLImpl + _passALenImpl
					+ _passALen;

			// 读密码B

			byte[] _bufPassB = new byte[_passBLen];
			// Part B is read from the tail, since its length is the total key length minus the A
			// length.
			System.arraycopy(_byteSource, _byteLen - _passBLen, _bufPassB, 0,
					_bufPassB.length);
			String _passwordB = new String(_bufPassB, _CharSet);

			// 组成密码
			String _password = _passwordA + _passwordB;

			// 读xml密文
			byte[] _bufExml = new byte[_byteLen - _pos - _passBLen];
			System.arraycopy(_byteSource, _pos, _bufExml, 0, _byteLen - _pos
					- _passBLen);

			// 解密

			byte[] _exmlBytes = TripleDESUtil.decryptMode(_password, _bufExml);

			// 解密后的xml报文
			m_xmlString = new String(_exmlBytes);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return m_xmlString;
	}

}
