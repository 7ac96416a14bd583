package terminal.core.utils;

import android.util.Log;

/**
 * 调试日志：输出到 logcat，标签为 TTLog
 */
public class TTLog
{
	private static final String TAG = "TTLog";

	public static void dvbtLog(String msg)
	{
		// Log.d 不接受 null 消息
		Log.d(TAG, msg == null ? "null" : msg);
	}
}
