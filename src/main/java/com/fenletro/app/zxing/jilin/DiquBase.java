/*
 * Defines the contract each region checker fulfils: getPic for an optional captcha image and
 * doPost for one invoice check. It also holds two helpers, driven by system properties, that
 * subclasses delegate to. checkAt sends the check through Shanghai over an FpcyHttpPost fixed to
 * the configured URL. picAt downloads and decodes an image.
 */
package com.fenletro.app.zxing.jilin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rennolio.itaxer.bean.CheckResultBean;
import com.rennolio.itaxer.bean.CheckResultBeanList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 地区查验的基类，InvExamMng 按发票代码前缀选出具体地区。
 *
 * 代码里没有写出服务地址的地区（北京地税/国税、河北地税、上海地税）用 checkAt/picAt：
 * 服务地址取自系统属性（属性名见 PropertyDiqu），按 Shanghai 的三层协议查验；
 * 没有配置地址时不发请求，直接返回 9999。
 */
public abstract class DiquBase {

	/**
	 * 取验证码图片，没有验证码时返回 null。
	 */
	public abstract Bitmap getPic();

	/**
	 * 查验一张发票。
	 */
	public abstract CheckResultBean doPost(String fpdm, String fphm, MoreRequestInfo moreInfo);

	/**
	 * 用三层协议向系统属性 urlProperty 给出的地址查验，返回第一条结果。
	 */
	protected CheckResultBean checkAt(String urlProperty, String fpdm, String fphm,
			MoreRequestInfo moreInfo) {
		// Reads a JVM system property, not the app's SharedPreferences. It must be set in-process
		// before any check is made.
		String url = System.getProperty(urlProperty);
		// A blank address gives a failure row that holds the code and number, with no network
		// call. moreInfo is left untouched in that case.
		if (url == null || url.trim().length() == 0) {
			CheckResultBean result = new CheckResultBean();
			result.setFPDM(fpdm);
			result.setFPHM(fphm);
			result.setCX_RESULT_DM(CheckResultBean.CX_RESULT_DM_FAIL);
			result.setCX_RESULT_DETAIL("未配置查验服务地址（" + urlProperty + "）");
			return result;
		}
		// Writes the code and number into the caller's moreInfo, so they override whatever was
		// there before.
		moreInfo.setFpdm(fpdm);
		moreInfo.setFphm(fphm);
		// A new transport and a new Shanghai are built per call. Shanghai.check always returns at
		// least one row, so get(0) always has an element.
		CheckResultBeanList list = new Shanghai(new FpcyHttpPost(url.trim())).check(moreInfo);
		return list.get_lpxxList().get(0);
	}

	/**
	 * 下载系统属性 picProperty 给出地址的验证码图片；未配置或下载失败返回 null。
	 */
	protected Bitmap picAt(String picProperty) {
		String url = System.getProperty(picProperty);
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url.trim()).openConnection();
			// Both timeouts are 6000 ms. This is shorter than the 10 s connect and 20 s read that
			// FpcyHttpPost uses.
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			is = conn.getInputStream();
			// BitmapFactory returns null when the bytes are not a decodable image. Such a response
			// yields null, the same as a network error.
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream and the connection are released on both the success path and the error
			// path.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}
}
