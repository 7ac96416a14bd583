/*
 * Collects verifiable input fields in a shared list, capitalises a name's first letter for
 * building get/set method names, and loads a verification XML document. The loader first tries the
 * name as a file path on disk, and only otherwise opens it from assets through a Context taken
 * from an Activity or a View. Any failure is logged and yields null, and the stream is closed in
 * every case.
 */
package terminal.core;

import android.content.Context;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import terminal.core.controls.TTVerifyEditText;
import terminal.core.utils.TTLog;

/**
 * TTView 的父类：收集各输入框的验证对象（targets），并读取验证配置 XML。
 */
public abstract class TTVerifyObserver {

	// 已注册的验证输入框，子类可逐个 runVerifies()
	protected List<TTVerifyEditText> targets = new ArrayList<TTVerifyEditText>();

	public void addTarget(TTVerifyEditText target) {
		targets.add(target);
	}

	// 首字母大写：name → Name，用于拼 get/set 方法名
	public String firstToUpper(String str) {
		if (str == null || str.length() == 0)
			return str;
		// For example, "name" becomes "N" + "ame" = "Name", and a one-letter "a" becomes "A".
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	/**
	 * 读取验证配置：存在该文件时按文件路径读，否则按 assets 中的名称读
	 * （Context 取自 Activity 或 View）。读不到或格式错误时返回 null。
	 */
	public Document createDocumentByfile(String fileName, Object viewOrActivity) {
		if (fileName == null || fileName.length() == 0)
			return null;
		InputStream in = null;
		try {
			File file = new File(fileName);
			if (file.exists()) {
				in = new FileInputStream(file);
			} else {
				Context context = null;
				if (viewOrActivity instanceof Context)
					context = (Context) viewOrActivity;
				else if (viewOrActivity instanceof View)
					context = ((View) viewOrActivity).getContext();
				// An argument that is neither a Context nor a View gives no Context, so null is
				// returned before assets are tried.
				if (context == null)
					return null;
				in = context.getAssets().open(fileName);
			}
			// The whole stream is parsed here, before the finally block closes it.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			TTLog.dvbtLog(e.toString());
			return null;
		} finally {
			// A failed close is swallowed so it cannot replace the document or null already being
			// returned.
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}
}
