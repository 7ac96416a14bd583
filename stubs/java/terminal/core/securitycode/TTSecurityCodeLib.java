/*
 * STAND-IN for the native anti-forgery (防伪码/税控码) security code library. The real library is a
 * native (JNI) component that is not in this tree and cannot be obtained; nothing here reproduces
 * its algorithm. Only the members TTSecurityCode calls exist. The results are derived from the
 * inputs (SHA-256), so equal inputs give equal codes and different invoices give different codes,
 * but they are not valid fiscal codes.
 */
package terminal.core.securitycode;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class TTSecurityCodeLib
{
	private static TTSecurityCodeLib m_instance = null;
	private String m_userCode = "";

	private TTSecurityCodeLib()
	{}

	public static TTSecurityCodeLib getInstanse()
	{
		if (m_instance == null)
		{
			m_instance = new TTSecurityCodeLib();
		}
		return m_instance;
	}

	/** 参数加密：返回参数串摘要的 40 位十六进制文本 */
	public String param_encrypt(String param)
	{
		return hex(digest(param)).substring(0, 40);
	}

	/** 装入用户码（前 len 个字符）；用户码为空时返回 -1 */
	public int init_sqm(String userCode, int len)
	{
		m_userCode = userCode == null ? "" : userCode.substring(0, Math.max(0, Math.min(len, userCode.length())));
		return m_userCode.length() == 0 ? -1 : 0;
	}

	/** 网络开票税控码：由用户码、税号、加密参数和金额（分）得出 20 位数字 */
	public String get_wlkp_skm(String taxId, int taxIdLen, String parm, int parmLen, int amountFen)
	{
		String input = m_userCode + "|" + taxId.substring(0, Math.min(taxIdLen, taxId.length())) + "|"
				+ parm.substring(0, Math.min(parmLen, parm.length())) + "|" + amountFen;
		byte[] d = digest(input);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 20; i++)
		{
			sb.append((d[i] & 0xff) % 10);
		}
		return sb.toString();
	}

	private static byte[] digest(String s)
	{
		try
		{
			return MessageDigest.getInstance("SHA-256").digest(s.getBytes(Charset.forName("UTF-8")));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b)
	{
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
		{
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}
}
