/*
 * Left-pads numbers or strings with '0' to a fixed width and never truncates longer input.
 */
package terminal.core.utils;

public class TTNumOptFun
{
	/**
	 * Pads to eight digits: 123 gives "00000123", and a nine-digit number comes back unchanged.
	 */
	public static String GetStrInvNum(long invNum)
	{
		String strInvNum = String.valueOf(invNum);
		int InvNumLen = strInvNum.length();
		if (InvNumLen < 8)
		{
			for (int i = 0; i < 8 - InvNumLen; i++)
				strInvNum = "0" + strInvNum;
			return strInvNum;
		} else
			return strInvNum;
	}
	
	public static String GetStrLenNum(long invNum, int len)
	{
		String strInvNum = String.valueOf(invNum);
		int InvNumLen = strInvNum.length();
		if (InvNumLen < len)
		{
			for (int i = 0; i < len - InvNumLen; i++)
				strInvNum = "0" + strInvNum;
			return strInvNum;
		} else
			return strInvNum;
	}
	
	/**
	 * Pads any string, not only digits: ("7A", 4) gives "007A".
	 */
	public static String GetStrLenNum(String strData, int len)
	{
		String strInvNum = strData;
		int InvNumLen = strInvNum.length();
		if (InvNumLen < len)
		{
			for (int i = 0; i < len - InvNumLen; i++)
				strInvNum = "0" + strInvNum;
			return strInvNum;
		} else
			return strInvNum;
	}
}
