/*
 * Converts a decimal amount string into Chinese capital numerals in yuan, jiao and fen. toChinese
 * rounds to whole fen, splits out the units, and builds the yuan part through intPart. intPart
 * recurses on 亿 and 万 sections, join adds one 零 when a section is short, and fourDigits writes
 * each section below ten thousand.
 */
package terminal.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额转中文大写（壹贰叁…，元角分）。
 * 不加“整”字，也不加正负号：调用方（TTInvTextContent）先去掉负号，再按分位自行补“整”/“负”。
 */
public class TTMoneyUtil
{
	private static final String DIGITS = "零壹贰叁肆伍陆柒捌玖";
	private static final String[] UNITS = { "", "拾", "佰", "仟" };

	/**
	 * @param amount 金额文本，如 "1234.05"，可带前导零；超过两位的小数四舍五入
	 * @return 如 "壹仟贰佰叁拾肆元零伍分"；零元为 "零元"
	 */
	public static String toChinese(String amount)
	{
		// The sign is dropped and half-up rounding gives whole fen, e.g. "1234.005" becomes
		// 123401. A non-numeric string throws NumberFormatException, and a value beyond long range
		// throws ArithmeticException.
		long fen = new BigDecimal(amount.trim()).abs().setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValueExact();
		long yuan = fen / 100;
		int jiao = (int) (fen / 10 % 10);
		int cent = (int) (fen % 10);

		StringBuilder sb = new StringBuilder();
		if (yuan > 0)
		{
			sb.append(intPart(yuan)).append("元");
		}
		if (jiao > 0)
		{
			sb.append(DIGITS.charAt(jiao)).append("角");
		}
		else if (cent > 0 && yuan > 0)
		{
			// Bridges a missing jiao, so 1234.05 gives 壹仟贰佰叁拾肆元零伍分. With no yuan, 0.05 gives just
			// 伍分.
			sb.append("零");
		}
		if (cent > 0)
		{
			sb.append(DIGITS.charAt(cent)).append("分");
		}
		return sb.length() == 0 ? "零元" : sb.toString();
	}

	// n > 0：按亿、万分节，节间缺位补一个“零”
	private static String intPart(long n)
	{
		if (n >= 100000000L)
		{
			return join(intPart(n / 100000000L) + "亿", n % 100000000L, 10000000L);
		}
		if (n >= 10000L)
		{
			return join(intPart(n / 10000L) + "万", n % 10000L, 1000L);
		}
		return fourDigits((int) n);
	}

	private static String join(String head, long rest, long full)
	{
		if (rest == 0)
		{
			return head;
		}
		// full is the smallest value that fills the section. So 100005000 gives 壹亿零伍仟, while
		// 123450000 gets no 零.
		return head + (rest < full ? "零" : "") + intPart(rest);
	}

	// 0 < n < 10000，如 1010 → 壹仟零壹拾
	private static String fourDigits(int n)
	{
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		for (int i = 3; i >= 0; i--)
		{
			int d = n / (int) Math.pow(10, i) % 10;
			if (d == 0)
			{
				// A zero only marks a pending 零 once a digit has been written. Leading zeros add
				// nothing, a run of zeros adds one, and trailing zeros are dropped.
				zero = sb.length() > 0;
				continue;
			}
			if (zero)
			{
				sb.append("零");
				zero = false;
			}
			sb.append(DIGITS.charAt(d)).append(UNITS[i]);
		}
		return sb.toString();
	}
}
