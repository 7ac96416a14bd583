/*
 * Handles uncaught exceptions for the whole process. It renders the thread name and stack trace to
 * text, logs it, appends it to a timestamped file under the app's files/crash directory, and then
 * passes the exception on to the handler that was installed before. init must be called once, with
 * a Context, before the file step can run. Without a Context, only the logcat line is written.
 */
package com.fenletro.app.zxing.handle;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃的线程名和堆栈写入应用私有目录 files/crash/crash-yyyyMMdd-HHmmss.log，
 * 并打到 logcat，然后交还给原来的默认处理器（由它结束进程）。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance = null;

	private Context mContext;

	/** 安装前的默认处理器 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 安装为默认的未捕获异常处理器。重复调用只更新 Context，不会把自己串成自己的下家。
	 */
	public synchronized void init(Context context) {
		// Keeps the application context, which lives as long as the process, not the caller's
		// context. A null context leaves mContext null, and saveToFile then does nothing.
		mContext = context == null ? null : context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Only the first installation records the previous default handler. Later calls see this
		// object already installed and keep the original mDefaultHandler.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("thread: " + thread.getName());
		ex.printStackTrace(pw);
		// The PrintWriter must be closed (flushed) before sw is read, so that the whole trace is
		// in text.
		pw.close();
		String text = sw.toString();
		Log.e(TAG, text);
		// The log and the file are written before delegating, because the previous handler may end
		// the process.
		saveToFile(text);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveToFile(String text) {
		if (mContext == null) {
			return;
		}
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			// If the directory cannot be created, the crash is not saved and no error is logged.
			if (!dir.exists() && !dir.mkdirs()) {
				return;
			}
			// The name has one-second resolution. Because the writer opens in append mode, two
			// crashes in the same second go into the same file, one after the other.
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
			FileWriter fw = new FileWriter(new File(dir, "crash-" + time + ".log"), true);
			fw.write(text);
			fw.close();
		} catch (Exception e) {
			// Any failure while writing is swallowed here, so the crash still reaches the previous
			// handler.
			Log.e(TAG, "保存崩溃日志失败", e);
		}
	}
}
