/*
 * Sends an SMS through the default SmsManager, obtained once when the class loads.
 */
package terminal.core.utils;

import android.telephony.SmsManager;

import java.util.List;

public class TTSmsSender
{
	private static SmsManager mSmsManager = SmsManager.getDefault();
	
	public static void Send(String phone_no, String strMessage)
	{		
		// Above 70 characters (one UCS-2 SMS), the text is split and each part sent as a separate
		// message, without sent or delivery intents.
		if (strMessage.length() > 70)
		{
			List<String> contents = mSmsManager.divideMessage(strMessage);
			int count = contents.size();
			for (int i = 0; i < count; i++)
			{				
				mSmsManager.sendTextMessage(phone_no, null, contents.get(i), null, null);				
			}
		}else
		{			
			mSmsManager.sendTextMessage(phone_no, null, strMessage, null, null);			
		}	
	}
}
