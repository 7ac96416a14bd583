/*
 * Shows a non-cancelable progress dialog and runs the caller's blocking work on a new thread.
 * Then, on the UI thread, it closes the dialog and hands the collected error text to
 * progressDismiss. An exception from the work is logged and added to that text.
 */
package terminal.core.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import terminal.core.interf.ITTProgress;

/**
 * 进度对话框：progressRunnable 在后台线程执行（可阻塞，如蓝牙连接），
 * 完成后在 UI 线程关闭对话框并调用 progressDismiss(错误信息)。
 */
public class TTProgress
{
	public static void showDlg(final Activity activity, String msg, final ITTProgress progress)
	{
		final ProgressDialog dlg = new ProgressDialog(activity);
		dlg.setMessage(msg);
		dlg.setCancelable(false);
		dlg.show();

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final StringBuffer err = new StringBuffer();
				try
				{
					progress.progressRunnable(err);
				}
				catch (Exception e)
				{
					TTLog.dvbtLog(e.toString());
					err.append(e.toString());
				}
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Dismisses only while the dialog is still shown.
						if (dlg.isShowing())
						{
							dlg.dismiss();
						}
						progress.progressDismiss(err.toString());
					}
				});
			}
		}).start();
	}
}
