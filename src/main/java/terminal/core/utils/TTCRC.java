/*
 * Computes checksums over strings, int arrays and character lists, each method standalone except
 * crcxdata, which chains the Character overload of CRC16 across a list. The methods differ in
 * polynomial, bit order, initial value and output form: a hex string, appended bytes, or a
 * two-element list. None keeps state between calls.
 */
package terminal.core.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public class TTCRC
{
	/**
	 * Returns the java.util.zip CRC-32 of the default-charset bytes as lowercase hex;
	 * Long.toHexString drops leading zeros, so the result can be shorter than eight characters.
	 */
	public static String CRC32(String data)
	{
		CRC32 crc32 = new CRC32();
		crc32.update(data.getBytes());
		return Long.toHexString(crc32.getValue());
	}
	
	/**
	 * Reflected CRC-16 with initial value 0xFFFF and polynomial 0xA001 (the Modbus form). It
	 * returns a new array two longer than the input, holding a copy of the data followed by the
	 * CRC low byte, then the high byte. Each element is expected to be a byte value 0–255.
	 */
	public static int[] CRC16(int data[])
	{
		int temdata[] = new int[data.length + 2];
		int xda, xdapoly;
		int i, j, xdabit;
		xda = 0xFFFF;
		xdapoly = 0xA001;
		for (i = 0; i < data.length; i++)
		{
			xda ^= data[i];
			for (j = 0; j < 8; j++)
			{
				xdabit = xda & 0x01;
				xda >>= 1;
				if (xdabit == 1)
					xda ^= xdapoly;
			}
		}
		System.arraycopy(data, 0, temdata, 0, data.length);
		temdata[temdata.length - 2] = xda & 0xff;
		temdata[temdata.length - 1] = xda >> 8;
		return temdata;
	}
	
	public static String CRC_CCITT_Kermit(String str)
	{
		int rrrc = 0x0000;
		String tmpBalance = str;
		int High, Low;
		// 原数组转换: the first six characters are packed as three BCD bytes
		for (int j = 1; j <= 3; j++)
		{
			High = 0;
			if (Character.isDigit(tmpBalance.charAt(j * 2 - 2)))
				High = Integer.parseInt(tmpBalance.charAt(j * 2 - 2) + "");
			Low = 0;
			if (Character.isDigit(tmpBalance.charAt(j * 2 - 1)))
				Low = Integer.parseInt(tmpBalance.charAt(j * 2 - 1) + "");
			High = ((High & 0xFF) << 4) | Low;
			int deldata = High & 0xff;
			// Feeds the byte LSB first into the top of the right-shifting register, with reflected
			// polynomial 0x8408.
			for (int i = 1; i <= 8; i++)
			{
				int c15 = 0;
				c15 = 1 & rrrc;
				rrrc >>= 1;
				if ((1 & deldata) != 0)
					rrrc = rrrc | 0x8000;
				if (c15 != 0)
					rrrc = rrrc ^ 0x8408;
				deldata >>= 1;
			}
		}
		
		// Sixteen zero bits flush the register after the data bits have been shifted in.
		for (int i = 1; i <= 16; i++)
		{
			int c15 = 0;
			c15 = 1 & rrrc;
			rrrc >>= 1;
			if (c15 != 0)
				rrrc = rrrc ^ 0x8408;
		}
		// Swaps the two bytes; bits pushed above bit 15 are ignored because only four hex digits
		// are taken below.
		rrrc = ((rrrc >> 8) | (rrrc << 8));
		int tmpInt = rrrc;
		String tmpStr = "";
		String tmpChar="";
		// Builds four uppercase hex digits, least significant first, so the result is always
		// zero-padded to four characters.
		for(int i=1;i<=4;i++) {
			tmpChar="";
			int CharInt=tmpInt%16;
			if(CharInt>9) {
				switch(CharInt) {
				case 10:
					tmpChar="A";
					break;
				case 11:
					tmpChar="B";
					break;
				case 12:
					tmpChar="C";
					break;
				case 13:
					tmpChar="D";
					break;
				case 14:
					tmpChar="E";
					break;
				case 15:
					tmpChar="F";
					break;
				}
			}else {
				tmpChar=Integer.toString(CharInt);
			}
			tmpInt=tmpInt/16;
			tmpStr=tmpChar+tmpStr;
		}
		System.out.println("tmpStr:"+tmpStr);
		return tmpStr;
	}
	
	/**
	 * MSB-first CRC-16 with polynomial 0x1021. A flag of 1, 2 or 3 sets the initial value to
	 * 0x0000, 0xFFFF or 0x1D0F; any other flag leaves it 0.
	 */
	public static String CRC_CCITT(int flag,String str) {
		int crc = 0;
		int polynomial = 0x1021;
		byte[] bytes=str.getBytes();
		switch(flag) {
		case 1:
			crc = 0x0000;
			break;
		case 2:
			crc = 0xFFFF;
			break;
		case 3:
			crc = 0x1D0F;
			break;
		}
		
		for (int index = 0; index < bytes.length; index++) {
		    byte b = bytes[index];
		    for (int i = 0; i < 8; i++) {
		        boolean bit = ((b >> (7-i) & 1) == 1);
		        // Bits above 15 build up in crc during the loop but are never tested, and the mask
		        // after the loop removes them.
		        boolean c15 = ((crc >> 15 & 1) == 1);
		        crc <<= 1;
		        if (c15 ^ bit) crc ^= polynomial;
		    }
		}
		 
		crc &= 0xffff;
		// Lowercase hex without leading zeros.
		return Integer.toHexString(crc);
	}
	
	/**
	 * One byte step of an MSB-first CRC with polynomial 0x8005, taking the low byte of data. Sign
	 * extension copies the byte's current top bit into bit 15, which is compared with bit 15 of
	 * the register.
	 */
	public static short CRC16(Character data, short crcReg)
	{
		byte tempData = (byte) (data & 0x00ff);
		short tempReg = crcReg;
		for (int i = 8; i > 0; i--)
		{
			if (((tempData ^ tempReg) & 0x8000) != 0)
			{
				tempReg = (short) ((tempReg << 1) ^ 0x8005);
			} else
			{
				tempReg = (short) (tempReg << 1);
			}
			tempData <<= 1;
		}
		return tempReg;
	}
	
	/**
	 * Chains the step above from an initial register of 0 over the first crcLen characters. It
	 * returns [high byte, low byte], [0, 0] when crcLen is 0, and null when crcLen exceeds the
	 * list size.
	 */
	public static List<Character> crcxdata(int crcLen, List<Character> dataList)
	{
		List<Character> crc = new ArrayList<Character>();
		int len = dataList.size();
		if (crcLen <= len)
		{
			short tmpCrc = 0;
			for (int i = 0; i < crcLen; i++)
			{
				tmpCrc = CRC16(dataList.get(i), tmpCrc);
			}
			tmpCrc = (short) (0xffff & tmpCrc);
			crc.add((char) ((tmpCrc >> 8) & 0xff)); // 保留 8-15
			crc.add((char) (tmpCrc & 0xff)); // 保留 0 -7
			return crc;
		} else
		{
			return null;
		}
	}
}
