/*
 * Shortcuts for showing toasts and spinner-style progress dialogs, plus a network-error toast for
 * Volley failures. Each show method displays its dialog at once and returns it, and callers pass
 * that dialog back to dissmissProgressDialog to close it.
 */
package com.rennolio.itaxer.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.changchun.R;

/**
 * 
 * Toast及进度条的辅助类
 * 
 * */
public class UIHelper {

	// 简化Toast显示的代码，封装为一个静态方法
	public static void ToastMessage(Context cont, String msg, int time) {
		Toast.makeText(cont, msg, time).show();
	}

	/**
	 * 对无网络连接进行判断，给出提示
	 * 
	 * @param context
	 * @param error
	 */
	public static void noNetworkTip(Context context, VolleyError error) {
		// Only connection and timeout errors produce the no-network toast; other Volley errors are
		// ignored here.
		if (error instanceof NoConnectionError
				|| error instanceof TimeoutError) {
			ToastMessage(context, context.getString(R.string.no_network),
					Toast.LENGTH_SHORT);
		}
	}

    // 显示进度条
    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog pdDialog = new ProgressDialog(context);
        pdDialog.setMessage("正在努力加载数据  ");
        // Cancelable, so the user can close it with Back; whoever holds the returned dialog should
        // not assume it is still showing.
        pdDialog.setCancelable(true);
        pdDialog.setIndeterminate(false);
        pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdDialog.show();
        return pdDialog;
    }

	// 自带消息的进度条
	public static ProgressDialog showProgressMessageDialog(Context context, String Message) {
		ProgressDialog pdDialog = new ProgressDialog(context);
		pdDialog.setMessage(Message);
		pdDialog.setCancelable(true);
		pdDialog.setIndeterminate(false);
		pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdDialog.show();
		return pdDialog;
	}

	// 显示下载进度条
	public static ProgressDialog showProgressDownloadDialog(Context context) {
		ProgressDialog pdDialog = new ProgressDialog(context);
		pdDialog.setMessage("正在下载，请稍后  ");
		pdDialog.setCancelable(true);
		pdDialog.setIndeterminate(false);
		pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdDialog.show();
		return pdDialog;
	}

	// 消除进度条
	public static void dissmissProgressDialog(ProgressDialog pdDialog) {
		// Null is accepted, so callers may pass a dialog that was never created.
		if(pdDialog != null) {
			pdDialog.dismiss();
		}
	}
}
